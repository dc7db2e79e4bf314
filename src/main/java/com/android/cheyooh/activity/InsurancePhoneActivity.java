/*
 * Lists insurer phone entries read from the bundled asset "insurance" and parsed with
 * InsuranceListProto.InsuranceList.parseFrom. The entries are shown in a ListView whose item
 * clicks go to InsurancePhoneListItemClickListener, which gets the same adapter. The title bar
 * shows only a back indicator, which closes the screen.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.android.cheyooh.Models.InsuranceListProto;
import com.android.cheyooh.adapter.InsurancePhoneAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.listener.InsurancePhoneListItemClickListener;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class InsurancePhoneActivity extends Activity implements TitleBarLayout.TitleBarListener {
    private TitleBarLayout mTitleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.insurance_phone_page_layout);
        initTitle();
        initMainView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initTitle() {
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.showBackIndicator(true);
        mTitleLayout.showNavigation(false);
        mTitleLayout.setTitleBarListener(this);
        mTitleLayout.setTitleText(R.string.insurance_phone);
    }

    private void initMainView() {
        final ListView listview = (ListView) findViewById(R.id.insurance_phone_list);
        try {
            // If reading or parsing the asset throws an IOException, the error is printed and the
            // list is left without an adapter.
            final InsurancePhoneAdapter adapter = new InsurancePhoneAdapter(this, InsuranceListProto.InsuranceList
                    .parseFrom(getAssets().open("insurance")).getInsuranceList());
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new InsurancePhoneListItemClickListener(adapter));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Navigation is turned off in initTitle, and this callback does nothing.
     */
    @Override
    public void onNaviItemClick(int position) {

    }

}

/*
 * Shows a list of buying tips whose titles are read line by line from the asset "tips/index", and
 * opens a detail screen for the tapped tip. A row's position also picks the detail path: row n
 * passes "tips/n" to TipsDetailActivity under the key "path", so the order of lines in the index
 * decides which path each row opens. The activity saved in onAttach supplies the assets while the
 * view is built.
 */
package com.android.cheyooh.fragment.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.activity.usedcar.TipsDetailActivity;
import com.android.cheyooh.adapter.TipsAdapter;
import com.android.cheyooh.beijing.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 买车小贴士
 */
public class UsedCarTipsFragment extends Fragment implements AdapterView.OnItemClickListener{

    public static final String TAG = "UsedCarTipsFragment";

    /**
     * Inflated once and reused when onCreateView runs again.
     */
    private View mContentView = null;
    private Activity mActivity;
    private ListView mListView;
    private List<String> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = null;
        if(null != mContentView){
            ViewGroup p = (ViewGroup)mContentView.getParent();
            // The cached view is detached from its old parent before it is returned again, since a
            // view can have only one parent.
            if (p != null) p.removeView(mContentView);
            contentView = mContentView;
        }else{
            mContentView = inflater.inflate(
                    R.layout.usedcar_tips_fragment, container, false);
            initViews(mContentView);
            contentView = mContentView;
        }
        return contentView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for initViews, which runs from onCreateView after this attach step.
        mActivity = activity;
    }

    private void initViews(View v) {
        initTitle(v);
        mListView = (ListView)v.findViewById(R.id.usedcar_tips_list);
        mData = new ArrayList<String>();
        // Any read error is caught and printed; the list then shows the lines read up to that
        // point, possibly none.
        try {
            InputStream in = mActivity.getAssets().open("tips/index");
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // Each line becomes one row, in file order, empty lines included.
            while ((line = br.readLine()) != null) {
                mData.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListView.setAdapter(new TipsAdapter(getActivity(), mData));
        mListView.setOnItemClickListener(this);
    }

    private void initTitle(View v) {
        Button tv = (Button) v.findViewById(R.id.title_left_layout);
        tv.setVisibility(View.GONE);
        TextView title = (TextView) v.findViewById(R.id.title_text);
        title.setText(R.string.buy_usedcar_tips);

        Button button = (Button) v.findViewById(R.id.title_right_button);
        button.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
        Bundle bundle = new Bundle();
        // Example: tapping the fourth row (position 3) sends the path "tips/3".
        bundle.putString("path", "tips/" + position);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

}

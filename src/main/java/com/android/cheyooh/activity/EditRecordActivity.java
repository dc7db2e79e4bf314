/*
 * Hosts the two-page screen for creating or editing an accident record: a scene-evidence page and
 * a result page, switched by swiping or by the two tab buttons. initData either takes the record
 * passed in the "accident_record" extra or builds a new one with the current time and its own
 * directory. The fragments reach that same object through getAccidentRecordData. Leaving by the
 * back key or the title-bar back arrow always opens a dialog: save to AccidentRecordDatabase and
 * return RESULT_OK, discard and return RESULT_CANCELED, or stay on the screen.
 */
package com.android.cheyooh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.cheyooh.Models.AccidentRecordData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccidentRecordDatabase;
import com.android.cheyooh.fragment.AccidentResultFragment;
import com.android.cheyooh.fragment.SceneForensicsFragment;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 添加/编辑各种记录界面 
 */
public class EditRecordActivity extends FragmentActivity implements 
    View.OnClickListener, TitleBarLayout.TitleBarListener {
    public static final String TAG = "EditRecordActivity";
    
    private TitleBarLayout mTitleLayout;
    private ViewPager mViewPager;
    private Button mTab1;
    private Button mTab2;
    
    /**
     * Assigned in initData and not null after that, so fragments built later by the pager can rely
     * on it.
     */
    private AccidentRecordData mAccidentData; //数据对象
    
    private boolean mIsNewRecord = true; //是否为新建的记录
    
    /**
     * Pixels per dp, used to turn the tab padding from dp into pixels.
     */
    private float mDensity;
    
    private AccidentRecordDatabase mDatabase;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_record_layout);
        
        initTitle();
        // initData must run before initViews, so the record already exists when the pager's
        // adapter creates the fragments that read it.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);// 友盟统计
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Returns the held instance itself, so edits a fragment makes to it are what doSave later
     * writes.
     */
    public AccidentRecordData getAccidentRecordData() {
        return mAccidentData;
    }
    
    private void initTitle() {
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.showBackIndicator(true);
        mTitleLayout.showNavigation(false);
        mTitleLayout.setTitleBarListener(this);
        mTitleLayout.setTitleText(R.string.report_process);
    }
    
    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        
        mTab1 = (Button) findViewById(R.id.edit_record_layout_tab_1);
        mTab2 = (Button) findViewById(R.id.edit_record_layout_tab_2);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        
        mViewPager = (ViewPager) findViewById(R.id.edit_record_layout_view_pager);
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Restyles the tabs on every page change, whether it came from a swipe or from onClick
        // calling setCurrentItem, so the highlighted tab always matches the visible page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int index) {
                switch (index) {
                case 0:
                    mTab1.setBackgroundResource(R.drawable.blue_background);
                    mTab2.setBackgroundResource(R.drawable.gray_background);
                    break;
                case 1:
                    mTab1.setBackgroundResource(R.drawable.gray_background);
                    mTab2.setBackgroundResource(R.drawable.blue_background);
                    break;
                }
                
                // Padding is set again after each background change, because a new background
                // drawable can replace the view's padding. With density 1.5 this gives 22 px on
                // the left and 7 px on the right, since the int cast truncates 22.5 and 7.5.
                mTab1.setPadding((int)(15 * mDensity), 0, (int)(5 * mDensity), 0);
                mTab2.setPadding((int)(15 * mDensity), 0, (int)(5 * mDensity), 0);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
    private void initData() {
        mDatabase = AccidentRecordDatabase.instance(this);
        
        //获取传入的事故记录数据
        mAccidentData = (AccidentRecordData) getIntent()
            .getSerializableExtra("accident_record");
        
        // No extra means a new record, so a time and a storage directory are made here.
        if (mAccidentData == null) { //空，新事故记录
            mAccidentData = new AccidentRecordData();
            long currentTime = System.currentTimeMillis();
            mAccidentData.setTime(currentTime);
            
            Date date = new Date(currentTime);
            // The 14-digit, second-precision stamp names the record's directory, so two records
            // created in the same second get the same path and the existing directory is reused.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMddHHmmss", Locale.CHINA);
            String formatedDateTime = sdf.format(date);
            //新建一个存放事故记录的目录,以时间的格式命名
            String path = Config.RECORD_DIR + File.separator + formatedDateTime;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            mAccidentData.setRecordDataPath(path);
            mIsNewRecord = true;
        } else {
            mIsNewRecord = false;
        }
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 高16位非0表示请求来自Fragment，交给父类分发
        int requestType = requestCode >> 16;
        if (requestType != 0) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is reported as handled so the default finish does not run; the dialog decides
        // whether and how to close.
        boolean consumed = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            onGoback();
            break;
        default:
            consumed = super.onKeyDown(keyCode, event);
            break;
        }
        return consumed;
    }
    
    private void onGoback() {
        final TextDialog dlg = new TextDialog(this);
        dlg.setContent(R.string.confirm_save);
        dlg.showTitle(R.string.tip);
        // Yes saves and then finishes with RESULT_OK, No finishes with RESULT_CANCELED without
        // saving, and Cancel only closes the dialog and keeps the screen open.
        dlg.showButton1(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
                dlg.cancel();
                EditRecordActivity.this.setResult(RESULT_OK);
                EditRecordActivity.this.finish();
            }
        }).showButton3(getString(R.string.no), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.cancel();
                EditRecordActivity.this.setResult(RESULT_CANCELED);
                EditRecordActivity.this.finish();
            }
        }).showButton2(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        dlg.show();
    }
    
    /**
     * 保存
     */
    private void doSave() {
        //保存到数据库
        if (mDatabase.save(mAccidentData)) {
            Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
        
        if (mIsNewRecord) { //新的记录
        }
    }

    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.edit_record_layout_tab_1:
            // Changing the page here also fires onPageSelected, which updates the tab backgrounds.
            mViewPager.setCurrentItem(0);
            break;
        case R.id.edit_record_layout_tab_2:
            mViewPager.setCurrentItem(1);
            break;
        }
    }
    
    @Override
    public void onBackClick() {
        onGoback();
    }
    
    /**
     * Static, so it holds no reference to the activity; it always supplies exactly two pages.
     */
    private static class MyAdapter extends FragmentPagerAdapter {
        
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            return 2;
        }
        
        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;
            // Any index other than 0 gives the result page; with getCount at 2, that means index
            // 1.
            if (index == 0) {
                fragment = new SceneForensicsFragment();
            } else {
                fragment = new AccidentResultFragment();
            }
            return fragment;
        }
    }

    /**
     * Navigation is hidden in initTitle, so no navigation clicks need handling.
     */
    @Override
    public void onNaviItemClick(int index) {
    }

}

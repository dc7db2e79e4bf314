/*
 * Shows a list of questions whose answers open when tapped, using one of two fixed question sets
 * chosen by the "from" intent extra: the violation-agency set of 14 or the add/edit-car set of 6.
 * getData runs first because both initTitle and initViews branch on mFrom. Each tap opens the
 * answer through FAQAdapter and sends an analytics event that carries the question text.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.cheyooh.adapter.FAQAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助页面
 */
public class FAQActivity extends Activity implements
        AdapterView.OnItemClickListener {
    /**
     * Extra key and its accepted values; any value other than FROM_WZ gets the car question set
     * and the generic FAQ title.
     */
    public static final String FROM = "from";
    public static final int FROM_ADD_CAR = 0;
    public static final int FROM_EDIT_CAR = 1;
    public static final int FROM_WZ = 2;

    private FAQAdapter mAdapter;

    /**
     * Paired with mWzAnswerId by index, so answer i belongs to question i and the two arrays must
     * stay the same length.
     */
    private int[] mWzQuestionId = { // 违章代办，问题id
            R.string.wz_FAQ_1, R.string.wz_FAQ_2, R.string.wz_FAQ_3,
            R.string.wz_FAQ_4, R.string.wz_FAQ_5, R.string.wz_FAQ_6,
            R.string.wz_FAQ_7, R.string.wz_FAQ_8, R.string.wz_FAQ_9,
            R.string.wz_FAQ_10, R.string.wz_FAQ_11, R.string.wz_FAQ_12,
            R.string.wz_FAQ_13, R.string.wz_FAQ_14
    };

    private int[] mWzAnswerId = { // 违章代办，答案id
            R.string.wz_FAQ_1_answer, R.string.wz_FAQ_2_answer,
            R.string.wz_FAQ_3_answer, R.string.wz_FAQ_4_answer,
            R.string.wz_FAQ_5_answer, R.string.wz_FAQ_6_answer,
            R.string.wz_FAQ_7_answer, R.string.wz_FAQ_8_answer,
            R.string.wz_FAQ_9_answer, R.string.wz_FAQ_10_answer,
            R.string.wz_FAQ_11_answer, R.string.wz_FAQ_12_answer,
            R.string.wz_FAQ_13_answer, R.string.wz_FAQ_14_answer
    };

    /**
     * Paired with mEditCarAnswerIds by index in the same way; both hold 6 entries.
     */
    private int[] mEditCarQuestionIds = { // 添加和编辑车辆，问题id
            R.string.edit_FAQ_1, R.string.edit_FAQ_2, R.string.edit_FAQ_3,
            R.string.edit_FAQ_4, R.string.edit_FAQ_5, R.string.edit_FAQ_6
    };

    private int[] mEditCarAnswerIds = { // 添加和编辑车辆，答案id
            R.string.edit_FAQ_1_answer, R.string.edit_FAQ_2_answer,
            R.string.edit_FAQ_3_answer, R.string.edit_FAQ_4_answer,
            R.string.edit_FAQ_5_answer, R.string.edit_FAQ_6_answer,
    };

    /**
     * Passed to FAQAdapter, together with the same image resource, in both branches of initViews.
     */
    private int mWzFAQSpecialIndex = 1; // 需特殊处理的问题index
    private int mFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faq_layout);

        getData();
        initTitle();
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

    private void getData() {
        // With no extra the screen behaves as opened from adding a car.
        mFrom = getIntent().getIntExtra(FROM, FROM_ADD_CAR);
    }

    private void initTitle() {
        TitleBarLayout title = (TitleBarLayout) findViewById(R.id.title_layout);
        title.showBackIndicator(true);
        title.showNavigation(false);
        if (mFrom == FROM_WZ) {
            title.setTitleText(R.string.weizhangdaiban);
        } else {
            title.setTitleText(R.string.FAQ);
        }
        title.setTitleBarListener(new TitleBarLayout.TitleBarListener() {
            @Override
            public void onNaviItemClick(int index) {
            }

            @Override
            public void onBackClick() {
                FAQActivity.this.finish();
            }
        });
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.faq_layout_listview);
        if (mFrom == FROM_WZ) {
            mAdapter = new FAQAdapter(this, mWzQuestionId, mWzAnswerId,
                    mWzFAQSpecialIndex, R.drawable.introduce_jdc);
        } else {
            mAdapter = new FAQAdapter(this, mEditCarQuestionIds,
                    mEditCarAnswerIds, mWzFAQSpecialIndex,
                    R.drawable.introduce_jdc);
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes the same array the adapter was built from, so questionIds[position] is
        // the tapped question.
        mAdapter.showAnswer(position);
        // 统计每个问题的点击次数
        int[] questionIds = mFrom == FROM_WZ ? mWzQuestionId : mEditCarQuestionIds;
        String question = getString(questionIds[position]);
        // Only FROM_ADD_CAR gets "add :"; FROM_EDIT_CAR and FROM_WZ both use "edit :". For
        // example, tapping the first question after coming from adding a car sends "add :"
        // followed by the text of edit_FAQ_1.
        String prefix = "edit :";
        if (mFrom == FROM_ADD_CAR) {
            prefix = "add :";
        }
        MobclickAgent.onEvent(this, "1_4_6_1", prefix + question);
    }

}

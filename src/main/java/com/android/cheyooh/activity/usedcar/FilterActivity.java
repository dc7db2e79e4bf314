/*
 * Lets the user build a used-car search filter from seven rules: brand, price, region, level, age,
 * mileage range and gearbox. Each rule is a FilterData holding a display title and a value. Saved
 * rules are read from FilterRuleTable at creation, and each row opens a picker activity.
 * onActivityResult then copies the picked title and value into the matching rule and its text
 * view. Commit pushes the values into the UsedCarFilter singleton, saves them back to the table
 * and returns RESULT_OK; clear resets the rules, saves them and empties the singleton without
 * leaving the screen. A rule whose value is "-1" is drawn in the unselected colour, any other
 * value in the selected colour.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.FilterData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.FilterRuleTable;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.UsedCarFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends Activity implements OnClickListener {

    public static final int REQUEST_CODE = 1004;
    private static final String TAG = "FilterActivity";
    /**
     * One working rule per row. Their type strings, such as "brand" and "price", are the keys used
     * to match rows loaded from FilterRuleTable, and the same seven objects are handed to
     * saveFilters.
     */
    private FilterData mBrandRule;
    private FilterData mPriceRule;
    private FilterData mRegionRule;
    private FilterData mLevelRule;
    private FilterData mAgeRule;
    private FilterData mRangeRule;
    private FilterData mGearRule;

    private TextView mBrandText;
    private TextView mPriceText;
    private TextView mRegionText;
    private TextView mLevelText;
    private TextView mAgeText;
    private TextView mRangeText;
    private TextView mGearText;
    /**
     * Read from resources in onCreate; every text colour choice below picks between these two by
     * testing whether the rule value equals "-1".
     */
    private int mSelectedColor;
    private int mUnSelectedColor;
    /**
     * Option-type codes passed to OptionActivity. The FilterData it returns carries the same code
     * as its type, which is how onActivityResult tells the pickers apart. They are separate from
     * the storage type names set in initData.
     */
    private static final String FILTER_PRICE = "1";
    private static final String FILTER_LEVEL = "2";
    private static final String FILTER_AGE = "3";
    private static final String FILTER_RANGE = "4";
    private static final String FILTER_GEAR = "6";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_layout);
        Resources res = getResources();
        mSelectedColor = res.getColor(R.color.filter_text_select);
        mUnSelectedColor = res.getColor(R.color.filter_text_unselect);
        // The order matters: colours and text views must be ready, and rules loaded, before
        // updateUI reads all of them.
        initTitle();
        initViews();
        initData();
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        // The commit row and the seven rule rows all route to this activity's onClick, which
        // switches on the view id.
        findViewById(R.id.filter_layout_commit).setOnClickListener(this);
        findViewById(R.id.filter_layout_brand).setOnClickListener(this);
        findViewById(R.id.filter_layout_price).setOnClickListener(this);
        findViewById(R.id.filter_layout_region).setOnClickListener(this);
        findViewById(R.id.filter_layout_level).setOnClickListener(this);
        findViewById(R.id.filter_layout_age).setOnClickListener(this);
        findViewById(R.id.filter_layout_range).setOnClickListener(this);
        findViewById(R.id.filter_layout_gear).setOnClickListener(this);

        mBrandText = (TextView) findViewById(R.id.filter_layout_brand_text);
        mPriceText = (TextView) findViewById(R.id.filter_layout_price_text);
        mRegionText = (TextView) findViewById(R.id.filter_layout_region_text);
        mLevelText = (TextView) findViewById(R.id.filter_layout_level_text);
        mAgeText = (TextView) findViewById(R.id.filter_layout_age_text);
        mRangeText = (TextView) findViewById(R.id.filter_layout_range_text);
        mGearText = (TextView) findViewById(R.id.filter_layout_gear_text);
    }

    private void initData() {
        // Fresh rules are created first so every field exists even when nothing is stored; the
        // early return below leaves them as the constructor made them.
        mBrandRule = new FilterData("brand");
        mPriceRule = new FilterData("price");
        mRegionRule = new FilterData("region");
        mLevelRule = new FilterData("level");
        mAgeRule = new FilterData("age");
        mRangeRule = new FilterData("range");
        mGearRule = new FilterData("gear");

        FilterRuleTable tb = FilterRuleTable.instance(this);
        List<FilterData> filters = tb.loadFilters();
        if (filters == null || filters.size() == 0) {
            LogUtil.d(TAG, "no rules");
            return;
        }
        // Each stored entry overwrites the title and value of the rule whose type matches. Entries
        // with other types are ignored, and if one type appears twice the later entry wins.
        for (FilterData data : filters) {
            if (data.getType().equals("brand")) {
                mBrandRule.setTitle(data.getTitle());
                mBrandRule.setValue(data.getValue());
            } else if (data.getType().equals("price")) {
                mPriceRule.setTitle(data.getTitle());
                mPriceRule.setValue(data.getValue());
            } else if (data.getType().equals("region")) {
                mRegionRule.setTitle(data.getTitle());
                mRegionRule.setValue(data.getValue());
            } else if (data.getType().equals("level")) {
                mLevelRule.setTitle(data.getTitle());
                mLevelRule.setValue(data.getValue());
            } else if (data.getType().equals("age")) {
                mAgeRule.setTitle(data.getTitle());
                mAgeRule.setValue(data.getValue());
            } else if (data.getType().equals("range")) {
                mRangeRule.setTitle(data.getTitle());
                mRangeRule.setValue(data.getValue());
            } else if (data.getType().equals("gear")) {
                mGearRule.setTitle(data.getTitle());
                mGearRule.setValue(data.getValue());
            }
        }
    }

    /**
     * Refreshes all seven rows from the rule objects; getValue is dereferenced, so every rule
     * value must be non-null by this point.
     */
    private void updateUI() {
        mBrandText.setText(mBrandRule.getTitle());
        mPriceText.setText(mPriceRule.getTitle());
        mRegionText.setText(mRegionRule.getTitle());
        mLevelText.setText(mLevelRule.getTitle());
        mAgeText.setText(mAgeRule.getTitle());
        mRangeText.setText(mRangeRule.getTitle());
        mGearText.setText(mGearRule.getTitle());

        // "-1" marks a rule with no choice made: a value of "-1" gets mUnSelectedColor while "3"
        // gets mSelectedColor.
        mBrandText.setTextColor((mBrandRule.getValue().equals("-1")) ? mUnSelectedColor
                : mSelectedColor);
        mPriceText.setTextColor((mPriceRule.getValue().equals("-1")) ? mUnSelectedColor
                : mSelectedColor);
        mRegionText.setTextColor((mRegionRule.getValue().equals("-1")) ? mUnSelectedColor
                : mSelectedColor);
        mLevelText.setTextColor((mLevelRule.getValue().equals("-1")) ? mUnSelectedColor
                : mSelectedColor);
        mAgeText.setTextColor((mAgeRule.getValue().equals("-1")) ? mUnSelectedColor
                : mSelectedColor);
        mRangeText.setTextColor((mRangeRule.getValue().equals("-1")) ? mUnSelectedColor
                : mSelectedColor);
        mGearText.setTextColor((mGearRule.getValue().equals("-1")) ? mUnSelectedColor
                : mSelectedColor);
    }

    private void initTitle() {
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.title_left_layout);
        TextView titleTv = (TextView) findViewById(R.id.title_text);
        Button rightBtn = (Button) findViewById(R.id.title_right_button);
        titleTv.setText(R.string.advance_filter);
        rightBtn.setText(R.string.clear);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // clear
        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing resets every rule, redraws, persists the reset rules so the next launch
                // loads them, and empties the shared UsedCarFilter. The screen stays open and no
                // result is set.
                mBrandRule.resetValue();
                mPriceRule.resetValue();
                mRegionRule.resetValue();
                mLevelRule.resetValue();
                mAgeRule.resetValue();
                mRangeRule.resetValue();
                mGearRule.resetValue();
                updateUI();
                saveFilters();
                UsedCarFilter.instance().clear();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_layout_brand:
                // Each of the seven rule rows opens a picker for a result; the picked value
                // arrives in onActivityResult, keyed by that picker's REQUEST_CODE.
                UsedCarChooseActivity.startCarChoose(this, UsedCarChooseActivity.CHOOSE_TYPE_SERIES);
                break;
            case R.id.filter_layout_price:
                OptionActivity.startChooseOptions(this, getString(R.string.price), FILTER_PRICE);
                break;
            case R.id.filter_layout_region:
                CityChooseActivity.startCityChoose(this, "", CityChooseActivity.FROM_OTHRER);
                break;
            case R.id.filter_layout_level:
                OptionActivity.startChooseOptions(this, getString(R.string.car_level), FILTER_LEVEL);
                break;
            case R.id.filter_layout_age:
                OptionActivity.startChooseOptions(this, getString(R.string.car_age), FILTER_AGE);
                break;
            case R.id.filter_layout_range:
                OptionActivity.startChooseOptions(this, getString(R.string.car_range), FILTER_RANGE);
                break;
            case R.id.filter_layout_gear:
                OptionActivity.startChooseOptions(this, getString(R.string.gear), FILTER_GEAR);
                break;
            case R.id.filter_layout_commit:
                // save changes
                commitFilters();
                // Runs after commitFilters, so the table and the singleton hold the same values.
                // RESULT_OK is set only on this path; back and clear leave the default result.
                saveFilters();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as backing out of a picker, leaves all rules untouched.
        if (resultCode != Activity.RESULT_OK) {
            LogUtil.d(TAG, "cancel while choose option");
            return;
        }
        if (requestCode == UsedCarChooseActivity.REQUEST_CODE) {
            SparseArray<String> ret = UsedCarChooseActivity.getCarChooseResult(requestCode, resultCode, data);
            // Index 0 holds the chosen id and index 1 the display name. The name may hold several
            // parts joined by "##", and only the last is shown, so "A##B##C" becomes "C".
            String brandId = ret.get(0);
            String carName = ret.get(1);
            if (!TextUtils.isEmpty(brandId)) {
                String[] names = carName.split("##");
                String name = names[names.length - 1];
                mBrandText.setText(name);
                mBrandRule.setTitle(name);
                mBrandRule.setValue(brandId);
                mBrandText
                        .setTextColor((mBrandRule.getValue().equals("-1")) ? mUnSelectedColor
                                : mSelectedColor);
            } else {
                LogUtil.e(TAG, "brand choose error!");
            }
        } else if (requestCode == OptionActivity.REQUEST_CODE) {
            FilterData filter = OptionActivity
                    .getOptionChooseResult(requestCode, resultCode, data);
            // The picker echoes back the FILTER_* code it was started with, so the type selects
            // which of the five option rules receives the title and value; an unknown type changes
            // nothing.
            String type = filter.getType();
            if (type.equals(FILTER_PRICE)) {
                mPriceText.setText(filter.getTitle());
                mPriceRule.setTitle(filter.getTitle());
                mPriceRule.setValue(filter.getValue());
                mPriceText
                        .setTextColor((mPriceRule.getValue().equals("-1")) ? mUnSelectedColor
                                : mSelectedColor);
            } else if (type.equals(FILTER_LEVEL)) {
                mLevelText.setText(filter.getTitle());
                mLevelRule.setTitle(filter.getTitle());
                mLevelRule.setValue(filter.getValue());
                mLevelText
                        .setTextColor((mLevelRule.getValue().equals("-1")) ? mUnSelectedColor
                                : mSelectedColor);
            } else if (type.equals(FILTER_AGE)) {
                mAgeText.setText(filter.getTitle());
                mAgeRule.setTitle(filter.getTitle());
                mAgeRule.setValue(filter.getValue());
                mAgeText
                        .setTextColor((mAgeRule.getValue().equals("-1")) ? mUnSelectedColor
                                : mSelectedColor);
            } else if (type.equals(FILTER_RANGE)) {
                mRangeText.setText(filter.getTitle());
                mRangeRule.setTitle(filter.getTitle());
                mRangeRule.setValue(filter.getValue());
                mRangeText
                        .setTextColor((mRangeRule.getValue().equals("-1")) ? mUnSelectedColor
                                : mSelectedColor);
            } else if (type.equals(FILTER_GEAR)) {
                mGearText.setText(filter.getTitle());
                mGearRule.setTitle(filter.getTitle());
                mGearRule.setValue(filter.getValue());
                mGearText
                        .setTextColor((mGearRule.getValue().equals("-1")) ? mUnSelectedColor
                                : mSelectedColor);
            }
        } else if (requestCode == CityChooseActivity.REQUEST_CODE) {
            String[] city = CityChooseActivity.getCityChooseResult(requestCode, resultCode, data);
            // The result must be a two-element array with both entries set. Element 0 becomes the
            // shown title and element 1 the stored value; anything else is logged and ignored.
            if (city == null || city.length != 2 || city[0] == null || city[1] == null) {
                LogUtil.e(TAG, "city choose error!");
                return;
            }
            mRegionText.setText(city[0]);
            mRegionRule.setTitle(city[0]);
            mRegionRule.setValue(city[1]);
            mRegionText
                    .setTextColor((mRegionRule.getValue().equals("-1")) ? mUnSelectedColor
                            : mSelectedColor);
        }
    }

    /**
     * Writes all seven rules in a fixed order to FilterRuleTable. It is called from both commit
     * and clear, so whatever is on screen at that moment is what the next initData reloads.
     */
    private void saveFilters() {
        FilterRuleTable tb = FilterRuleTable.instance(this);
        List<FilterData> list = new ArrayList<FilterData>();
        list.add(mBrandRule);
        list.add(mPriceRule);
        list.add(mRegionRule);
        list.add(mLevelRule);
        list.add(mAgeRule);
        list.add(mRangeRule);
        list.add(mGearRule);
        tb.saveFilters(list);
    }

    /**
     * Brand is passed as a string, while the other six values are parsed with Integer.valueOf.
     * Each of those values must therefore be a decimal integer string such as "-1", or a
     * NumberFormatException is thrown before saveFilters runs.
     */
    private void commitFilters() {
        UsedCarFilter filter = UsedCarFilter.instance();
        filter.setBrandId(mBrandRule.getValue());
        filter.setPriceRange(Integer.valueOf(mPriceRule.getValue()));
        filter.setLocation(Integer.valueOf(mRegionRule.getValue()));
        filter.setLevel(Integer.valueOf(mLevelRule.getValue()));
        filter.setAgeRange(Integer.valueOf(mAgeRule.getValue()));
        filter.setMileRange(Integer.valueOf(mRangeRule.getValue()));
        filter.setGearBox(Integer.valueOf(mGearRule.getValue()));
    }
}

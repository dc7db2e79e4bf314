/*
 * Screen for adding a new car, built on BaseEditCarActivity's edit flow with add-specific hooks.
 * initData reads the saved current city from the "home_setting" preferences and, when the city
 * rule list parses, picks that city's rule; initViewsValue then prefills the vehicle-authority and
 * plate-region fields from it. The base class receives an empty UserCarInfo, an AddCarNetEngine
 * for saving, source type 0, and a Umeng event for each reported id.
 */
package com.android.cheyooh.activity;

import android.content.Context;
import android.os.Bundle;

import com.android.cheyooh.Models.CityRuleList;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.AddCarNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.umeng.analytics.MobclickAgent;

public class AddCarActivity extends BaseEditCarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_car_layout);
        initTitle(R.string.add_car);
    }

    @Override
    protected void initData() {
        String cityName = getSharedPreferences(
                "home_setting", Context.MODE_PRIVATE).
                getString("currentCity", "");
        // The city name falls back to an empty string when none is saved, and it is the lookup key
        // for the rule.
        CityRuleList hostCityLists = new CityRuleList(this, 1);
        if (hostCityLists.isParserSuccess()) {
            mCityRule = hostCityLists.getCityRule(cityName);
        }
    }

    @Override
    protected void initViewsValue() {
        // When no rule was found, both fields keep their layout values.
        if (mCityRule != null) {
            mVao = mCityRule.getName();
            mRegion = mCityRule.getShort_name();
            mVaoTv.setText(mVao);
            mLpnRegionTv.setText(mRegion);
        }
    }

    @Override
    protected UserCarInfo getCar() {
        return new UserCarInfo();
    }

    @Override
    protected BaseNetEngine getNetEngine() {
        // The engine wraps mCar, the car being edited by the base class.
        return new AddCarNetEngine(mCar);
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    protected void onUmengEvent(int id) {
        // Maps the ids the base class reports, including the values -2 and -1 that are not view
        // ids, to Umeng event keys; any other id sends nothing.
        switch (id) {
            case -2:
                MobclickAgent.onEvent(this, "1_4_2_1_2");
                break;
            case -1:
                MobclickAgent.onEvent(this, "1_4_2_1_1");
                break;
            case R.id.edit_car_vao_layout:
                MobclickAgent.onEvent(this, "1_4_1");
                break;
            case R.id.edit_car_lpn_region:
                MobclickAgent.onEvent(this, "1_4_2");
                break;
            case R.id.btn_save:
                MobclickAgent.onEvent(this, "1_4_5");
                break;
            case R.id.edit_car_look_faq:
                MobclickAgent.onEvent(this, "1_4_6", "add car");
                break;
        }
    }
}

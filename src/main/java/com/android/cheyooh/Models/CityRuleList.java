package com.android.cheyooh.Models;

import android.content.Context;
import android.text.TextUtils;

import com.android.cheyooh.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The query rules of the cities of one type (1: the cities whose violations can be queried), read
 * from the JSON array in the asset file city_rules.json that ships with the app.
 */
public class CityRuleList {
    private static final String TAG = "CityRuleList";
    private static final String ASSET = "city_rules.json";

    /**
     * Empty if reading failed; only isParserSuccess tells a failure from a type with no cities.
     */
    private final ArrayList<CityRule> mRules = new ArrayList<CityRule>();
    private boolean mParserSuccess;

    public CityRuleList(Context context, int type) {
        try {
            InputStream in = context.getAssets().open(ASSET);
            try {
                List<CityRule> all = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                        new TypeToken<List<CityRule>>() {
                        }.getType());
                for (CityRule rule : all) {
                    if (rule.getType() == type) {
                        mRules.add(rule);
                    }
                }
                // Set only after every rule has been filtered, so a failure anywhere leaves it
                // false.
                mParserSuccess = true;
            } finally {
                // Closed even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "city rules not read: " + e);
        }
    }

    public boolean isParserSuccess() {
        return mParserSuccess;
    }

    public ArrayList<CityRule> getList() {
        return mRules;
    }

    /** The rule of the city of that name ("深圳" also finds "深圳市"), or null. */
    public CityRule getCityRule(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // An exact match wins before the "市"-stripped comparison.
        for (CityRule rule : mRules) {
            if (name.equals(rule.getName())) {
                return rule;
            }
        }
        // Each side drops one trailing "市", so "深圳市" finds a rule named "深圳" and the other way
        // round.
        String bare = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        for (CityRule rule : mRules) {
            String ruleName = rule.getName();
            if (ruleName.endsWith("市")) {
                ruleName = ruleName.substring(0, ruleName.length() - 1);
            }
            if (bare.equals(ruleName)) {
                return rule;
            }
        }
        return null;
    }
}

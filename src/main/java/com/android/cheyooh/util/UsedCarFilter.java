package com.android.cheyooh.util;

/**
 * The used-car list's conditions, shared by the filter screen that sets them and the buy list that
 * sends them: brand (a brand, series or model id), the option codes of price, region (a city
 * code), level, age, mileage and gearbox, -1 (or "-1") meaning any; and the sort order, one-based
 * as the sort options are listed, 0 for the server's default.
 */
public class UsedCarFilter {
    private static UsedCarFilter sInstance;

    private String mBrandId;
    private int mPriceRange;
    private int mLocation;
    private int mLevel;
    private int mAgeRange;
    private int mMileRange;
    private int mGearBox;
    /**
     * Starts at 0 (the server's default); clear leaves it as it is.
     */
    private int mOrderBy;

    private UsedCarFilter() {
        // Every condition starts as any.
        clear();
    }

    /**
     * One shared instance, so the filter screen and the buy list see the same values.
     */
    public static synchronized UsedCarFilter instance() {
        if (sInstance == null) {
            sInstance = new UsedCarFilter();
        }
        return sInstance;
    }

    /** Sets every condition back to any; the sort order stays. */
    public void clear() {
        // The brand is text, so its "any" is "-1", not -1.
        mBrandId = "-1";
        mPriceRange = -1;
        mLocation = -1;
        mLevel = -1;
        mAgeRange = -1;
        mMileRange = -1;
        mGearBox = -1;
    }

    public String getBrandId() {
        return mBrandId;
    }

    /**
     * Setters take the values as given, without checking them.
     */
    public void setBrandId(String brandId) {
        mBrandId = brandId;
    }

    public int getPriceRange() {
        return mPriceRange;
    }

    public void setPriceRange(int priceRange) {
        mPriceRange = priceRange;
    }

    public int getLocation() {
        return mLocation;
    }

    public void setLocation(int location) {
        mLocation = location;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getAgeRange() {
        return mAgeRange;
    }

    public void setAgeRange(int ageRange) {
        mAgeRange = ageRange;
    }

    public int getMileRange() {
        return mMileRange;
    }

    public void setMileRange(int mileRange) {
        mMileRange = mileRange;
    }

    public int getGearBox() {
        return mGearBox;
    }

    public void setGearBox(int gearBox) {
        mGearBox = gearBox;
    }

    public int getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(int orderBy) {
        mOrderBy = orderBy;
    }
}

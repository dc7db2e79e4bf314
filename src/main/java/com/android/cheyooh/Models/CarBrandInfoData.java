/*
 * Carries one brand-list row across a Parcel. writeToParcel writes brandId, name, picUrl, type and
 * belongTo in that order, and CREATOR reads them back in the same order into the fields of a new
 * object. A Parcel holds no field names, so the two orders must stay matched; swapping one would
 * shift every later value.
 */
package com.android.cheyooh.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a car brand list: a section header (type 0) or a brand, series or model. belongTo is
 * the list index of the row's section header; picUrl is the brand's logo.
 */
public class CarBrandInfoData implements Parcelable {
    private String brandId;
    private String name;
    private String picUrl;
    private int type;
    /**
     * This index only has meaning in the list the row was built for; in any other list it points
     * at an unrelated row.
     */
    private int belongTo;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(int belongTo) {
        this.belongTo = belongTo;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandId);
        dest.writeString(name);
        dest.writeString(picUrl);
        dest.writeInt(type);
        dest.writeInt(belongTo);
    }

    public static final Creator<CarBrandInfoData> CREATOR = new Creator<CarBrandInfoData>() {
        @Override
        public CarBrandInfoData createFromParcel(Parcel source) {
            // A string that was null when written is read back as null.
            CarBrandInfoData data = new CarBrandInfoData();
            data.brandId = source.readString();
            data.name = source.readString();
            data.picUrl = source.readString();
            data.type = source.readInt();
            data.belongTo = source.readInt();
            return data;
        }

        @Override
        public CarBrandInfoData[] newArray(int size) {
            return new CarBrandInfoData[size];
        }
    };
}

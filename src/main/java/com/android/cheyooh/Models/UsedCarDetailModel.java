/*
 * Wraps a used car's detail as the server sends it, and collects it on the device. Collecting
 * flattens the detail into a UsedCarListItemModel row in CollectUsedCarTable, keyed by id, so that
 * a later check or delete can find it.
 */
package com.android.cheyooh.Models;

import android.content.Context;

import com.android.cheyooh.database.CollectUsedCarTable;

import java.util.ArrayList;

/**
 * A car's detail as the server gives it: status, pictures, main and further facts, the similar
 * cars and the seller's phone. It is collected as its list row in CollectUsedCarTable.
 */
public class UsedCarDetailModel {

    /**
     * Its constants match the three sale states shown on the detail.
     */
    public enum UsedCarStatus {
        /** On sale. */
        SELLING,
        /** Sold. */
        TRADING,
        /** Taken off the market. */
        CANCELED
    }

    private String id;
    /**
     * Nothing here sets it, so it may be null.
     */
    private UsedCarStatus status;
    private String phoneNumber;
    private String completion;
    private ArrayList<ImageModel> carImageList;
    private UsedCarDetailNormalInfo normalInfo;
    private UsedCarDetailMoreInfo moreInfo;
    private ArrayList<UsedCarDetailOtherCarInfo> samePriceList;
    private ArrayList<UsedCarDetailOtherCarInfo> sameLevelList;
    private ArrayList<UsedCarDetailOtherCarInfo> sameTrademarkList;

    public UsedCarStatus getStatus() {
        return status;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public ArrayList<ImageModel> getCarImageList() {
        return carImageList;
    }

    public UsedCarDetailNormalInfo getNormalInfo() {
        return normalInfo;
    }

    public UsedCarDetailMoreInfo getMoreInfo() {
        return moreInfo;
    }

    public ArrayList<UsedCarDetailOtherCarInfo> getSamePriceList() {
        return samePriceList;
    }

    public ArrayList<UsedCarDetailOtherCarInfo> getSameLevelList() {
        return sameLevelList;
    }

    public ArrayList<UsedCarDetailOtherCarInfo> getSameTrademarkList() {
        return sameTrademarkList;
    }

    /**
     * A lookup by id alone, so a collected row counts whatever its stored fields say.
     */
    public boolean isInCollect(Context context) {
        return CollectUsedCarTable.instance(context).exist(id);
    }

    public void addToCollect(Context context) {
        // Each collected field stays null when the part it comes from is missing, so a partial
        // detail can still be stored.
        String name = null;
        String price = null;
        String regDate = null;
        if (normalInfo != null) {
            name = normalInfo.getTitle();
            price = normalInfo.getPrePrice();
            regDate = normalInfo.getRegDate();
        }
        String mile = moreInfo != null ? moreInfo.getMileage() : null;
        // Only the first picture's thumbnail is kept as the row's icon, and the icon is null when
        // there are no pictures.
        String icon = carImageList != null && carImageList.size() > 0
                ? carImageList.get(0).getSmallImageUrl() : null;
        CollectUsedCarTable.instance(context).insert(new UsedCarListItemModel(id, name, mile,
                regDate, price, completion, icon));
    }

    public void deleteFromCollect(Context context) {
        CollectUsedCarTable.instance(context).delete(id);
    }
}

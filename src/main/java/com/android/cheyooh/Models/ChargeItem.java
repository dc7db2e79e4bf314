/*
 * Copies the fields of an AccountingModel, all but the user id, into a list row tagged with an
 * item type the caller chooses. writeToParcel and CREATOR move the seven fields in one fixed
 * order. The category crosses the parcel as its ConsumptionType value, an int, and is turned back
 * into the enum when read.
 */
package com.android.cheyooh.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the charge detail list: a date header (item type 0, the day's total in amount) or a
 * charge (item type 1, one record). Passed to ChargeInfoActivity as a parcelable extra.
 */
public class ChargeItem implements Parcelable {

    private int itemType;
    private String id;
    private String serverId;
    private double amount;
    private AccountingModel.ConsumptionType type;
    private String date;
    private String remark;

    public ChargeItem() {
    }

    /**
     * model must not be null. Later changes to the model's amount, type or date do not reach this
     * row, because the values are copied once here.
     */
    public ChargeItem(AccountingModel model, int itemType) {
        this.itemType = itemType;
        this.id = model.getId();
        this.serverId = model.getServerId();
        this.amount = model.getAmount();
        this.type = model.getType();
        this.date = model.getDate();
        this.remark = model.getRemark();
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getId() {
        return id;
    }

    public String getServerId() {
        return serverId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public AccountingModel.ConsumptionType getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(id);
        dest.writeString(serverId);
        dest.writeDouble(amount);
        // -1 stands for no category; ConsumptionType values run from 0 to 8, so -1 cannot clash
        // with one of them.
        dest.writeInt(type == null ? -1 : type.getValue());
        dest.writeString(date);
        dest.writeString(remark);
    }

    public static final Creator<ChargeItem> CREATOR = new Creator<ChargeItem>() {
        @Override
        public ChargeItem createFromParcel(Parcel source) {
            ChargeItem item = new ChargeItem();
            item.itemType = source.readInt();
            item.id = source.readString();
            item.serverId = source.readString();
            item.amount = source.readDouble();
            int type = source.readInt();
            // Any negative value reads back as null. A value of 0 or more goes through getType, so
            // 3 becomes REPAIR and an unknown 12 becomes OTHER.
            item.type = type < 0 ? null : AccountingModel.ConsumptionType.getType(type);
            item.date = source.readString();
            item.remark = source.readString();
            return item;
        }

        @Override
        public ChargeItem[] newArray(int size) {
            return new ChargeItem[size];
        }
    };
}

package com.android.cheyooh.Models;

/**
 * One accounting record (a note): what was spent, on which category, on which day (yyyy-MM-dd),
 * with a remark. id is the local row id; serverId is the id the server gave the note once it was
 * uploaded (null before); uid is the user the note belongs to (null when written logged out).
 */
public class AccountingModel {

    /**
     * The consumption categories; the value is the index into the consumption_type string array.
     */
    public enum ConsumptionType {
        /**
         * Each value must equal the index of its label in consumption_type; a new type needs a new
         * entry at the same index.
         */
        FUEL(0), PARKING(1), MAINTENANCE(2), REPAIR(3), WASH(4), INSURANCE(5), TOLL(6),
        FINE(7), OTHER(8);

        private final int mValue;

        ConsumptionType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The type of the given value, or OTHER for a value out of range. */
        public static ConsumptionType getType(int value) {
            // The match is by mValue, not by ordinal. Negative or unknown values give OTHER.
            for (ConsumptionType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    private String id;
    /**
     * A null serverId marks a note that has not been uploaded yet.
     */
    private String serverId;
    private String uid;
    private double amount;
    /**
     * This is null until set. ChargeItem parcels a null type as -1.
     */
    private ConsumptionType type;
    /**
     * Because yyyy-MM-dd has a fixed width, comparing these strings as text orders them by date.
     */
    private String date;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public ConsumptionType getType() {
        return type;
    }

    public void setType(ConsumptionType type) {
        this.type = type;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

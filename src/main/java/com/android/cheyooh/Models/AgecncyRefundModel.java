package com.android.cheyooh.Models;

/**
 * A refund request for a paid agency order: the bank, the province and city of its branch, the
 * card number and the card holder's name.
 */
public class AgecncyRefundModel {
    /**
     * The order the refund is asked for.
     */
    private String orderId;
    private String bankName;
    /**
     * The province and city of the card's bank branch, not the user's.
     */
    private String province;
    private String city;
    /**
     * Kept as text, so leading zeros and long card numbers survive.
     */
    private String cardNumber;
    private String name;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

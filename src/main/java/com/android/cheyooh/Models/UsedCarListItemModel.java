/*
 * Holds one used-car row as seven text values that the seven-argument constructor sets once and
 * the getters read back. With no setters, an instance made with the no-argument constructor keeps
 * every field null.
 */
package com.android.cheyooh.Models;

import java.io.Serializable;

/**
 * A row of a used-car list: the car's id, name, mileage, registration date, price, how complete
 * its information is, and its picture.
 */
public class UsedCarListItemModel implements Serializable {
    /**
     * An explicit serial version means Java serialization does not work one out from the class's
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Mileage, price and completion are kept as text exactly as passed in; nothing here parses or
     * checks them.
     */
    private String mile;
    private String registrationDate;
    private String price;
    private String completion;
    private String iconUrl;

    public UsedCarListItemModel() {
    }

    public UsedCarListItemModel(String id, String name, String mile, String registrationDate,
            String price, String completion, String iconUrl) {
        this.id = id;
        this.name = name;
        this.mile = mile;
        this.registrationDate = registrationDate;
        this.price = price;
        this.completion = completion;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMile() {
        return mile;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getPrice() {
        return price;
    }

    public String getCompletion() {
        return completion;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}

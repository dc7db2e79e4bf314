package com.android.cheyooh.Models;

/**
 * An agency order to submit: the contact's real name and phone number, and the ids of the picked
 * violations joined by commas (orderId).
 */
public class WzAgencyOrderReq {
    public String name;
    public String phoneNumber;
    public String orderId;
}

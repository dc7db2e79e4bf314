package com.android.cheyooh.network.resultdata;

/**
 * The most sought-after used cars, shown as the hot searches.
 */
public class HotSearchResultData extends UsedCarListResultData {
}

package com.android.cheyooh.network.resultdata;

/**
 * One page of the used cars a keyword finds.
 */
public class SearchResultData extends UsedCarListResultData {
}

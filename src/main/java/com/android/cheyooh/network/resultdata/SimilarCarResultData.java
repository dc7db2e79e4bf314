package com.android.cheyooh.network.resultdata;

/**
 * One page of the cars similar to a car.
 */
public class SimilarCarResultData extends UsedCarListResultData {
}

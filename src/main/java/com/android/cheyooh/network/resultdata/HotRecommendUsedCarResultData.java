package com.android.cheyooh.network.resultdata;

/**
 * One page of a city's hot recommended used cars.
 */
public class HotRecommendUsedCarResultData extends UsedCarListResultData {
}

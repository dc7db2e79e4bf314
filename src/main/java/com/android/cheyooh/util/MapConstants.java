package com.android.cheyooh.util;

/**
 * Settings the map screens share.
 */
public class MapConstants {
    /** The zoom level the map takes at the first location fix. */
    public static final float ZOOM = 15f;
}

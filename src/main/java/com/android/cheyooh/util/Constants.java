package com.android.cheyooh.util;

/**
 * Constants shared by several screens.
 */
public class Constants {

    /**
     * Sizes of the weather icons. The name is part of the drawable name:
     * weather_icon_&lt;size&gt;_&lt;picId&gt;.
     */
    public enum WeatherIconType {
        /**
         * Renaming a constant changes the drawable name looked up, so each name must match its
         * drawable files.
         */
        small, middle, large
    }
}

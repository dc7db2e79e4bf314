package com.android.cheyooh.Models;

/**
 * A kind of nearby service to search: its name, and the POI type code searched for it (empty:
 * the name is searched as a keyword).
 */
public class NearByServicePOI {
    public String searchName;
    /**
     * An empty value makes the search a keyword search for searchName.
     */
    public String poiValue;
}

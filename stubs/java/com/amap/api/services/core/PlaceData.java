// Part of the AMap stand-in: the places its POI search, geocoding and location device read, from the data file amap-poi.json on the class path (stubs/resources).
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class PlaceData {
    public static final class City {
        public String name;
        public String citycode;
        public String adcode;
        public double lat;
        public double lng;
    }

    public static final class Place {
        public String id;
        public String name;
        public String type;
        public String typecode;
        public String address;
        public String city;
        public double lat;
        public double lng;
    }

    public String device;
    public List<City> cities;
    public List<Place> pois;

    private static PlaceData sData;

    /** The data file, or null when it cannot be read (the searches then answer with an error code). */
    public static synchronized PlaceData get() {
        if (sData == null) {
            try (InputStream in = PlaceData.class.getResourceAsStream("/amap-poi.json")) {
                if (in != null) {
                    sData = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), PlaceData.class);
                }
            } catch (Exception e) {
                sData = null;
            }
        }
        return sData;
    }

    /** The city a search names by name ("北京" or "北京市"), citycode or adcode; null if none. */
    public City findCity(String q) {
        if (q == null || q.length() == 0) {
            return null;
        }
        for (City c : cities) {
            if (c.name.equals(q) || c.citycode.equals(q) || c.adcode.equals(q)
                    || (q.length() >= 2 && c.name.startsWith(q))) {
                return c;
            }
        }
        return null;
    }

    public City cityOf(Place p) {
        return findCity(p.city);
    }

    public Place findPlace(String id) {
        for (Place p : pois) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }
}

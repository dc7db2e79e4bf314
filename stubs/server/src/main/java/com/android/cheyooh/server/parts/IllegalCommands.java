// Part of the server replacement (stubs/server): violation hot spots near a position (by kind,
// with counts), roads with violation stickers near a position, and the ranking of a city's hot
// spots, from the seed data illegal.json.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IllegalCommands implements StubServer.Part {
    /** The radius asked for when a request names none, in metres. */
    static final int DEFAULT_RADIUS = 5000;
    private static final double EARTH_RADIUS = 6371000;

    @Override
    public void register(StubServer server) {
        JsonObject seed = server.seed("illegal");
        List<JsonObject> points = list(seed.getAsJsonArray("points"));
        List<JsonObject> roads = list(seed.getAsJsonArray("roads"));

        // The hot spots within the radius of lat/lng, most violations first, each with its kinds.
        server.on("illegal_point", req -> {
            double[] at = position(req);
            double radius = radius(req);
            List<Map<String, Object>> found = new ArrayList<>();
            for (JsonObject p : points) {
                double lat = p.get("lat").getAsDouble();
                double lng = p.get("lng").getAsDouble();
                if (distance(at[0], at[1], lat, lng) > radius) {
                    continue;
                }
                found.add(point(p));
            }
            found.sort(byCount());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("illegalPoints", found);
            return answer;
        });

        // The roads whose centre lies within the radius of lat/lng, most stickers first.
        server.on("illegal_road", req -> {
            double[] at = position(req);
            double radius = radius(req);
            List<Map<String, Object>> found = new ArrayList<>();
            for (JsonObject r : roads) {
                JsonArray start = r.getAsJsonArray("start");
                JsonArray end = r.getAsJsonArray("end");
                double centreLat = (start.get(0).getAsDouble() + end.get(0).getAsDouble()) / 2;
                double centreLng = (start.get(1).getAsDouble() + end.get(1).getAsDouble()) / 2;
                if (distance(at[0], at[1], centreLat, centreLng) > radius) {
                    continue;
                }
                Map<String, Object> road = new LinkedHashMap<>();
                road.put("roadName", r.get("roadName").getAsString());
                road.put("illegalCount", r.get("stickers").getAsInt());
                road.put("startLat", start.get(0).getAsDouble());
                road.put("startLng", start.get(1).getAsDouble());
                road.put("endLat", end.get(0).getAsDouble());
                road.put("endLng", end.get(1).getAsDouble());
                found.add(road);
            }
            found.sort(byCount());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("illegalRoads", found);
            return answer;
        });

        // All hot spots of the city, most violations first; a city without data has none.
        server.on("illegal_sort", req -> {
            String city = req.require("cityCode");
            List<Map<String, Object>> found = new ArrayList<>();
            for (JsonObject p : points) {
                if (p.get("city").getAsString().equals(city)) {
                    found.add(point(p));
                }
            }
            found.sort(byCount());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("illegalPoints", found);
            return answer;
        });
    }

    /**
     * A hot spot as the app reads it: lat and lng as text, the count, and each kind's share in
     * percent, largest first.
     */
    private static Map<String, Object> point(JsonObject p) {
        JsonObject types = p.getAsJsonObject("types");
        List<Map.Entry<String, Integer>> kinds = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, JsonElement> e : types.entrySet()) {
            kinds.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue().getAsInt()));
            total += e.getValue().getAsInt();
        }
        kinds.sort((a, b) -> b.getValue() - a.getValue());
        List<Map<String, Object>> typeList = new ArrayList<>();
        for (Map.Entry<String, Integer> k : kinds) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("des", k.getKey());
            t.put("percent", Math.round(k.getValue() * 100f / total));
            typeList.add(t);
        }
        Map<String, Object> point = new LinkedHashMap<>();
        // Written as Java writes a double, so the app's marker position reads back the same text.
        point.put("lat", String.valueOf(p.get("lat").getAsDouble()));
        point.put("lng", String.valueOf(p.get("lng").getAsDouble()));
        point.put("address", p.get("address").getAsString());
        point.put("illegalCount", total);
        point.put("illegalTypeList", typeList);
        return point;
    }

    private static Comparator<Map<String, Object>> byCount() {
        return (a, b) -> (Integer) b.get("illegalCount") - (Integer) a.get("illegalCount");
    }

    private static double[] position(StubServer.Request req) throws StubServer.Fail {
        try {
            double lat = Double.parseDouble(req.require("lat"));
            double lng = Double.parseDouble(req.require("lng"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new NumberFormatException();
            }
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(1, "位置不正确");
        }
    }

    private static double radius(StubServer.Request req) throws StubServer.Fail {
        int radius = req.intParam("radius", DEFAULT_RADIUS);
        if (radius <= 0) {
            throw new StubServer.Fail(1, "范围不正确");
        }
        return radius;
    }

    /** The great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }
}

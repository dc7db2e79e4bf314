// Part of the server replacement (stubs/server): the car brand list (brands, series, models) and
// the weather of a city, from the seed data city.json.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CityCommands implements StubServer.Part {
    static final int WEATHER_DAYS = 4;
    /** Weather kinds (picId) of rain and snow: no car wash before them. */
    static final List<String> WET = Arrays.asList("4", "7", "8", "14");

    @Override
    public void register(StubServer server) {
        JsonObject seed = server.seed("city");
        JsonArray brands = seed.getAsJsonArray("brands");
        JsonObject kinds = seed.getAsJsonObject("kinds");
        JsonObject climates = seed.getAsJsonObject("climates");
        JsonObject cities = seed.getAsJsonObject("cities");

        // brandId "-1": the brands alone; "": the brands as the top of a multi-level choice (type
        // 1 opens the next level); a brand's id: its series; a series' id: its models.
        server.on("car_brand", req -> {
            String id = req.param("brandId", "");
            Map<String, Object> answer = new LinkedHashMap<>();
            if (id.equals("-1") || id.isEmpty()) {
                answer.put("resultList", brandList(brands, id.isEmpty() ? 1 : 2));
                return answer;
            }
            for (JsonElement b : brands) {
                JsonObject brand = b.getAsJsonObject();
                if (brand.get("id").getAsString().equals(id)) {
                    answer.put("resultList", level(brand, brand.getAsJsonArray("series"), "models"));
                    return answer;
                }
                for (JsonElement s : brand.getAsJsonArray("series")) {
                    JsonObject series = s.getAsJsonObject();
                    if (series.get("id").getAsString().equals(id)) {
                        answer.put("resultList", level(series, series.getAsJsonArray("models"), null));
                        return answer;
                    }
                }
            }
            throw new StubServer.Fail(5, "没有这个品牌");
        });

        // Today and the next days of the city's climate; "date" (yyyy-MM-dd) stands for today.
        server.on("weather", req -> {
            String code = req.require("cityCode");
            JsonObject city = cities.getAsJsonObject(code);
            if (city == null) {
                throw new StubServer.Fail(6, "暂无该城市的天气");
            }
            LocalDate today = HomeCommands.date(req);
            JsonObject climate = climates.getAsJsonObject(city.get("climate").getAsString());
            JsonObject restrict = city.getAsJsonObject("restrict");
            List<String> picIds = new ArrayList<>();
            for (int i = 0; i < WEATHER_DAYS + 2; i++) {
                picIds.add(kindOf(climate, code, today.plusDays(i)));
            }
            List<Map<String, Object>> days = new ArrayList<>();
            for (int i = 0; i < WEATHER_DAYS; i++) {
                LocalDate date = today.plusDays(i);
                String picId = picIds.get(i);
                int month = date.getMonthValue() - 1;
                int shift = (int) Math.floorMod(date.toEpochDay() * 7 + code.hashCode(), 5L) - 2;
                int low = climate.getAsJsonArray("low").get(month).getAsInt() + shift;
                int high = climate.getAsJsonArray("high").get(month).getAsInt() + shift
                        - (WET.contains(picId) ? 2 : 0);
                boolean wetSoon = WET.contains(picId) || WET.contains(picIds.get(i + 1))
                        || WET.contains(picIds.get(i + 2));
                Map<String, Object> day = new LinkedHashMap<>();
                day.put("date", date.toString());
                day.put("picId", picId);
                day.put("describe", kinds.get(picId).getAsString());
                day.put("temperatureLow", String.valueOf(low));
                day.put("temperatureHight", String.valueOf(high));
                day.put("washCar", wetSoon ? "不宜洗车" : "适宜洗车");
                day.put("restrict", restrictOf(restrict, date));
                days.add(day);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("weatherDatas", days);
            return answer;
        });
    }

    /** The brands with a header row (type 0) before each first letter's brands. */
    private static List<Map<String, Object>> brandList(JsonArray brands, int brandType) {
        TreeMap<String, List<JsonObject>> byLetter = new TreeMap<>();
        for (JsonElement b : brands) {
            JsonObject brand = b.getAsJsonObject();
            byLetter.computeIfAbsent(brand.get("letter").getAsString(), k -> new ArrayList<>()).add(brand);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : byLetter.entrySet()) {
            int header = rows.size();
            rows.add(row(null, e.getKey(), 0, header));
            for (JsonObject brand : e.getValue()) {
                rows.add(row(brand.get("id").getAsString(), brand.get("name").getAsString(),
                        brandType, header));
            }
        }
        return rows;
    }

    /**
     * A header row with the parent's name, then the children: type 1 where a child has children
     * of its own (under childrenKey), else 2.
     */
    private static List<Map<String, Object>> level(JsonObject parent, JsonArray children, String childrenKey) {
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row(null, parent.get("name").getAsString(), 0, 0));
        for (JsonElement c : children) {
            JsonObject child = c.getAsJsonObject();
            boolean more = childrenKey != null && child.getAsJsonArray(childrenKey).size() > 0;
            rows.add(row(child.get("id").getAsString(), child.get("name").getAsString(), more ? 1 : 2, 0));
        }
        return rows;
    }

    private static Map<String, Object> row(String id, String name, int type, int belongTo) {
        Map<String, Object> row = new LinkedHashMap<>();
        if (id != null) {
            row.put("brandId", id);
        }
        row.put("name", name);
        row.put("type", type);
        row.put("belongTo", belongTo);
        return row;
    }

    /** The weather kind of a day: the climate's cycle, entered at a place that depends on the city. */
    private static String kindOf(JsonObject climate, String code, LocalDate date) {
        JsonArray cycle = climate.getAsJsonArray("cycle");
        return cycle.get((int) Math.floorMod(date.toEpochDay() + code.hashCode(), (long) cycle.size()))
                .getAsString();
    }

    private static String restrictOf(JsonObject restrict, LocalDate date) {
        DayOfWeek day = date.getDayOfWeek();
        if (restrict == null || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) {
            return "";
        }
        JsonElement tails = restrict.get(String.valueOf(day.getValue()));
        return tails == null ? "" : tails.getAsString();
    }
}

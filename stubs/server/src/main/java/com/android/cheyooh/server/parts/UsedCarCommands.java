// Part of the server replacement (stubs/server): the used-car market's browse side: the car list
// (paged, filtered, sorted), car detail with its pictures, similar cars, hot recommended cars of a
// city, hot searches and keyword search.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The cars live in the store "usedcars" (a synchronized List of JsonObject), seeded from
 * seed/usedcar.json; other parts (the sell part's publish) add cars to it. A car record has: id,
 * title, brandId, seriesId, modelId (ids of predata.db), brandName, seriesName, cityCode, cityName,
 * price (万元, a number), regDate ("yyyy-MM"), mileage (万公里, a number), level and gearbox (codes
 * of the filter options), status ("SELLING", "TRADING" or "CANCELED"; only SELLING cars are
 * listed), completion (percent), views, publishTime (ms), phone, the detail texts (origin,
 * outhentication, newCarPrice, outputVolume, gearboxName, carColor, useRange, annualExamination,
 * vehicleInsurance, quality, includeTransfer, carStruct, QQ, carParam, ownerDes, appraise) and
 * images: names of pictures served by uc_image. Picture bytes live in the store "usedcar_images"
 * (Map of name to bytes); a seed picture with no bytes there is drawn on request.
 */
public class UsedCarCommands implements StubServer.Part {
    static final int PAGE_SIZE = 10;
    static final int SAME_IN_DETAIL = 4;
    static final int HOT_SEARCH_COUNT = 8;

    private StubServer server;
    private List<JsonObject> cars;
    private Map<String, byte[]> images;
    private JsonObject ranges;

    @Override
    public void register(StubServer s) {
        server = s;
        JsonObject seed = s.seed("usedcar");
        ranges = seed.has("filters") ? seed.getAsJsonObject("filters") : new JsonObject();
        cars = s.store("usedcars", () -> {
            List<JsonObject> list = Collections.synchronizedList(new ArrayList<>());
            if (seed.has("cars")) {
                for (JsonElement e : seed.getAsJsonArray("cars")) {
                    list.add(e.getAsJsonObject());
                }
            }
            return list;
        });
        images = s.store("usedcar_images", ConcurrentHashMap::new);

        s.on("uc_car_list", req -> {
            List<JsonObject> found = selling(car -> matchesFilter(car, req));
            found.sort(order(req.intParam("orderBy", 0)));
            return page(found, req);
        });
        s.on("uc_car_detail", req -> {
            JsonObject car = find(req.require("car_id"));
            synchronized (car) {
                car.addProperty("views", intOf(car, "views") + 1);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("carDetail", detail(car));
            return answer;
        });
        s.on("uc_similar_cars", req -> {
            JsonObject car = find(req.require("car_id"));
            List<JsonObject> found = selling(similar(car, req.intParam("dataType", 0)));
            found.sort(order(0));
            return page(found, req);
        });
        s.on("uc_hot_recommend", req -> {
            String city = req.require("cityCode");
            List<JsonObject> found = selling(car -> city.equals(str(car, "cityCode")));
            found.sort(byViews());
            return page(found, req);
        });
        s.on("uc_hot_search", req -> {
            List<JsonObject> found = selling(car -> true);
            found.sort(byViews());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("carList", items(found.subList(0, Math.min(HOT_SEARCH_COUNT, found.size()))));
            return answer;
        });
        s.on("uc_search", req -> {
            String[] words = req.require("keyword").trim().toLowerCase(Locale.ROOT).split("\\s+");
            List<JsonObject> found = selling(car -> {
                String text = (str(car, "title") + " " + str(car, "brandName") + " "
                        + str(car, "seriesName") + " " + str(car, "cityName")).toLowerCase(Locale.ROOT);
                for (String w : words) {
                    if (!text.contains(w)) {
                        return false;
                    }
                }
                return true;
            });
            found.sort(order(0));
            return page(found, req);
        });
        s.on("uc_image", req -> {
            String name = req.require("name");
            byte[] data = images.get(name);
            if (data != null) {
                return data;
            }
            for (JsonObject car : snapshot()) {
                JsonArray names = car.getAsJsonArray("images");
                if (names != null && names.toString().contains("\"" + name + "\"")) {
                    return "big".equals(req.param("size")) ? NewsCommands.picture(name, 480, 360)
                            : NewsCommands.picture(name, 120, 90);
                }
            }
            throw new StubServer.Fail(4, "图片不存在");
        });
    }

    private List<JsonObject> snapshot() {
        synchronized (cars) {
            return new ArrayList<>(cars);
        }
    }

    private List<JsonObject> selling(Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject car : snapshot()) {
            if ("SELLING".equals(str(car, "status")) && filter.test(car)) {
                found.add(car);
            }
        }
        return found;
    }

    private JsonObject find(String id) throws StubServer.Fail {
        for (JsonObject car : snapshot()) {
            if (id.equals(str(car, "id"))) {
                return car;
            }
        }
        throw new StubServer.Fail(3, "该车源不存在");
    }

    /** The filter the app sends: brandId (brand, series or model), the option codes, -1 for any. */
    private boolean matchesFilter(JsonObject car, StubServer.Request req) {
        String brand = req.param("brandId", "-1");
        if (!"-1".equals(brand) && !brand.equals(str(car, "brandId"))
                && !brand.equals(str(car, "seriesId")) && !brand.equals(str(car, "modelId"))) {
            return false;
        }
        String city = req.param("location", "-1");
        if (!"-1".equals(city) && !city.equals(str(car, "cityCode"))) {
            return false;
        }
        int age = Calendar.getInstance().get(Calendar.YEAR)
                - Integer.parseInt(str(car, "regDate").substring(0, 4));
        return inRange("price", req.param("priceRange", "-1"), car.get("price").getAsDouble())
                && inRange("age", req.param("ageRange", "-1"), age)
                && inRange("mileage", req.param("mileRange", "-1"), car.get("mileage").getAsDouble())
                && sameCode(req.param("level", "-1"), str(car, "level"))
                && sameCode(req.param("gearBox", "-1"), str(car, "gearbox"));
    }

    /** ranges.{kind}.{code} is [low, high): a value in it matches; an unknown code matches nothing. */
    private boolean inRange(String kind, String code, double value) {
        if ("-1".equals(code)) {
            return true;
        }
        JsonObject kindRanges = ranges.getAsJsonObject(kind);
        if (kindRanges == null || !kindRanges.has(code)) {
            return false;
        }
        JsonArray r = kindRanges.getAsJsonArray(code);
        return value >= r.get(0).getAsDouble() && value < r.get(1).getAsDouble();
    }

    private static boolean sameCode(String code, String carCode) {
        return "-1".equals(code) || code.equals(carCode);
    }

    /** 0 similar price (within a fifth), 1 the same level, 2 the same brand; never the car itself. */
    private static Predicate<JsonObject> similar(JsonObject car, int type) {
        String id = str(car, "id");
        double price = car.get("price").getAsDouble();
        return other -> {
            if (id.equals(str(other, "id"))) {
                return false;
            }
            switch (type) {
                case 0:
                    return Math.abs(other.get("price").getAsDouble() - price) <= price / 5;
                case 1:
                    return str(car, "level").equals(str(other, "level"));
                default:
                    return str(car, "brandId").equals(str(other, "brandId"));
            }
        };
    }

    /**
     * The app's sort choices (sort_type_array, one-based): 1 newest published, 2 price low to high,
     * 3 price high to low, 4 youngest first, 5 least mileage; anything else newest published.
     */
    private static Comparator<JsonObject> order(int orderBy) {
        Comparator<JsonObject> newest = Comparator.comparingLong(c -> -c.get("publishTime").getAsLong());
        Comparator<JsonObject> c;
        switch (orderBy) {
            case 2:
                c = Comparator.comparingDouble(car -> car.get("price").getAsDouble());
                break;
            case 3:
                c = Comparator.comparingDouble(car -> -car.get("price").getAsDouble());
                break;
            case 4:
                c = Comparator.comparing((JsonObject car) -> str(car, "regDate")).reversed();
                break;
            case 5:
                c = Comparator.comparingDouble(car -> car.get("mileage").getAsDouble());
                break;
            default:
                return newest;
        }
        return c.thenComparing(newest);
    }

    private static Comparator<JsonObject> byViews() {
        return Comparator.comparingInt((JsonObject c) -> -intOf(c, "views"))
                .thenComparing(order(0));
    }

    /** One zero-based page of list items: currentPage, totalPage, carList. */
    private Map<String, Object> page(List<JsonObject> found, StubServer.Request req) throws StubServer.Fail {
        int page = req.intParam("pageIndex", 0);
        int totalPage = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (page < 0 || (page > 0 && page >= totalPage)) {
            throw new StubServer.Fail(5, "没有更多车源了");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("currentPage", page);
        answer.put("totalPage", totalPage);
        answer.put("carList", items(found.subList(Math.min(found.size(), page * PAGE_SIZE),
                Math.min(found.size(), (page + 1) * PAGE_SIZE))));
        return answer;
    }

    private List<Map<String, Object>> items(List<JsonObject> list) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonObject car : list) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", str(car, "id"));
            item.put("name", str(car, "title"));
            item.put("mile", number(car.get("mileage").getAsDouble()) + "万公里");
            item.put("registrationDate", str(car, "regDate"));
            item.put("price", number(car.get("price").getAsDouble()) + "万");
            item.put("completion", intOf(car, "completion") + "%");
            item.put("iconUrl", imageUrl(car, 0, "small"));
            items.add(item);
        }
        return items;
    }

    private Map<String, Object> detail(JsonObject car) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", str(car, "id"));
        d.put("status", str(car, "status"));
        d.put("phoneNumber", str(car, "phone"));
        d.put("completion", intOf(car, "completion") + "%");
        List<Map<String, String>> pictures = new ArrayList<>();
        int count = car.has("images") ? car.getAsJsonArray("images").size() : 0;
        for (int i = 0; i < count; i++) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("smallImageUrl", imageUrl(car, i, "small"));
            p.put("bigImageUrl", imageUrl(car, i, "big"));
            pictures.add(p);
        }
        d.put("carImageList", pictures);
        Map<String, String> normal = new LinkedHashMap<>();
        normal.put("title", str(car, "title"));
        normal.put("prePrice", number(car.get("price").getAsDouble()) + "万");
        normal.put("regDate", str(car, "regDate"));
        normal.put("cityName", str(car, "cityName"));
        normal.put("origin", str(car, "origin"));
        normal.put("outhentication", str(car, "outhentication"));
        d.put("normalInfo", normal);
        Map<String, String> more = new LinkedHashMap<>();
        for (String k : new String[] {"newCarPrice", "outputVolume", "gearboxName", "carColor",
                "useRange", "annualExamination", "vehicleInsurance", "quality", "includeTransfer",
                "carStruct", "QQ", "carParam", "ownerDes", "appraise"}) {
            more.put(k.equals("gearboxName") ? "gearbox" : k, str(car, k));
        }
        more.put("mileage", number(car.get("mileage").getAsDouble()) + "万公里");
        d.put("moreInfo", more);
        d.put("samePriceList", others(car, 0));
        d.put("sameLevelList", others(car, 1));
        d.put("sameTrademarkList", others(car, 2));
        return d;
    }

    private List<Map<String, String>> others(JsonObject car, int type) {
        List<JsonObject> found = selling(similar(car, type));
        found.sort(order(0));
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonObject o : found.subList(0, Math.min(SAME_IN_DETAIL, found.size()))) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("carId", str(o, "id"));
            m.put("img", imageUrl(o, 0, "small"));
            m.put("carName", str(o, "title"));
            m.put("price", number(o.get("price").getAsDouble()) + "万");
            list.add(m);
        }
        return list;
    }

    private String imageUrl(JsonObject car, int index, String size) {
        if (!car.has("images") || car.getAsJsonArray("images").size() <= index) {
            return "";
        }
        return server.base() + "uc_image?name="
                + car.getAsJsonArray("images").get(index).getAsString() + "&size=" + size;
    }

    private static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}

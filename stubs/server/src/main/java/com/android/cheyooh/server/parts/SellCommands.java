// Part of the server replacement (stubs/server): the used-car market's sell side: publishing a car
// with its photos (new or edited), the user's own cars, deleting one and marking one as sold.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A published car joins the cars of the store "usedcars" (see UsedCarCommands for the keys the buy
 * side reads) as SELLING, with "seller" (the uid) and "form" (the publish form's fields under the
 * names of the app's SellCarsModel), so the buy list shows it and the seller's list gives the form
 * back. Its photos (p0.jpg to p5.jpg of the zip carPhotos; p0.jpg is required) go to the store
 * "usedcar_images" as "s{id}_{n}". Names of brands, series and models come from predata's text
 * (scripts/data/predata.txt), the ids of which the app sends. Seller statuses: 1 selling, 2 sold
 * (the buy side's TRADING), 4 out of date (CANCELED).
 */
public class SellCommands implements StubServer.Part {
    static final int PAGE_SIZE = 10;
    private static final String[] REQUIRED = {"brandId", "includeTransfer", "prePrice", "mileage",
            "cityCode", "carColor", "owner", "phone", "regDate", "useRange", "annualExamination",
            "vehicleInsurance", "vehicleLicense", "registrationCertificate", "invoice", "contactTime"};
    private static final String[] OPTIONAL = {"QQ", "ownerDes"};

    private StubServer server;
    private List<JsonObject> cars;
    private Map<String, byte[]> images;
    private JsonObject seed;
    /** id of a brand, series, year or model of predata: the names from the brand down. */
    private final Map<String, List<String>> names = new HashMap<>();
    private final Map<String, String> cityNames = new HashMap<>();
    private int nextId = 5001;

    @Override
    public void register(StubServer s) {
        server = s;
        seed = s.seed("sell");
        cars = s.store("usedcars", () -> Collections.synchronizedList(new ArrayList<>()));
        images = s.store("usedcar_images", ConcurrentHashMap::new);
        readPredata(s.seedFile("../../../scripts/data/predata.txt"));
        readCities(s.seedFile("../../../scripts/data/cities.txt"));

        s.on("uc_publish_car", req -> {
            String uid = req.requireUser();
            for (String k : REQUIRED) {
                req.require(k);
            }
            String carId = req.param("car_id");
            JsonObject car = carId == null ? null : own(carId, uid);
            List<byte[]> photos = photos(req.files.get("carPhotos"));
            synchronized (this) {
                if (car == null) {
                    car = new JsonObject();
                    car.addProperty("id", String.valueOf(nextId++));
                    car.addProperty("seller", uid);
                    car.addProperty("views", 0);
                    cars.add(car);
                }
            }
            fill(car, req, photos);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("carId", car.get("id").getAsString());
            return answer;
        });
        s.on("uc_sale_list", req -> {
            String uid = req.requireUser();
            List<JsonObject> mine = new ArrayList<>();
            synchronized (cars) {
                for (JsonObject car : cars) {
                    if (uid.equals(UsedCarCommands.str(car, "seller"))) {
                        mine.add(car);
                    }
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("publishTime").getAsLong(),
                    a.get("publishTime").getAsLong()));
            int page = req.intParam("pageIndex", 0);
            int totalPage = (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            if (page < 0 || (page > 0 && page >= totalPage)) {
                throw new StubServer.Fail(5, "没有更多车源了");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject car : mine.subList(page * PAGE_SIZE,
                    Math.min(mine.size(), (page + 1) * PAGE_SIZE))) {
                list.add(saleItem(car));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("currentPage", page);
            answer.put("totalPage", totalPage);
            answer.put("carList", list);
            return answer;
        });
        s.on("uc_delete_car", req -> {
            JsonObject car = own(req.require("car_id"), req.requireUser());
            cars.remove(car);
            JsonArray pics = car.getAsJsonArray("images");
            for (int i = 0; pics != null && i < pics.size(); i++) {
                images.remove(pics.get(i).getAsString());
            }
            return null;
        });
        s.on("uc_switch_to_sold", req -> {
            JsonObject car = own(req.require("car_id"), req.requireUser());
            synchronized (car) {
                if (!"SELLING".equals(UsedCarCommands.str(car, "status"))) {
                    throw new StubServer.Fail(7, "只有出售中的车源可以标为已售");
                }
                car.addProperty("status", "TRADING");
            }
            return null;
        });
    }

    /** The user's own car of that id. */
    private JsonObject own(String id, String uid) throws StubServer.Fail {
        synchronized (cars) {
            for (JsonObject car : cars) {
                if (id.equals(UsedCarCommands.str(car, "id"))) {
                    if (!uid.equals(UsedCarCommands.str(car, "seller"))) {
                        throw new StubServer.Fail(6, "这不是您发布的车源");
                    }
                    return car;
                }
            }
        }
        throw new StubServer.Fail(3, "该车源不存在");
    }

    /** The photos p0.jpg to p5.jpg of the uploaded zip, in that order; p0.jpg must be there. */
    private static List<byte[]> photos(byte[] zip) throws StubServer.Fail, IOException {
        if (zip == null) {
            throw new StubServer.Fail(1, "缺少车辆照片");
        }
        byte[][] found = new byte[6][];
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                String name = new File(e.getName()).getName();
                if (name.matches("p[0-5]\\.jpg")) {
                    found[name.charAt(1) - '0'] = StubServer.readAll(in);
                }
            }
        }
        if (found[0] == null) {
            throw new StubServer.Fail(1, "请上传车头照片");
        }
        List<byte[]> list = new ArrayList<>();
        for (byte[] b : found) {
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    private void fill(JsonObject car, StubServer.Request req, List<byte[]> photos) throws StubServer.Fail {
        String brandId = req.param("brandId");
        double price = number(req, "prePrice");
        double mileage = number(req, "mileage");
        JsonObject form = new JsonObject();
        for (String k : REQUIRED) {
            form.addProperty(k, req.param(k));
        }
        for (String k : OPTIONAL) {
            form.addProperty(k, req.param(k, ""));
        }
        String title;
        String gearbox;
        String outputVolume;
        synchronized (car) {
            if ("-2".equals(brandId)) {
                title = req.require("brandName");
                gearbox = req.param("gearbox", "-1");
                outputVolume = req.param("outputVolume", "");
                car.addProperty("brandName", "");
                car.addProperty("seriesName", "");
                car.addProperty("seriesId", "");
                car.addProperty("modelId", "");
                form.addProperty("gearbox", gearbox);
                form.addProperty("outputVolume", outputVolume);
            } else {
                List<String> path = names.get(brandId);
                if (path == null) {
                    throw new StubServer.Fail(8, "没有这个车型");
                }
                title = String.join(" ", path.subList(Math.min(1, path.size() - 1), path.size()));
                gearbox = title.contains("手动") ? "1" : "0";
                outputVolume = "";
                car.addProperty("brandName", path.get(0));
                car.addProperty("seriesName", path.size() > 1 ? path.get(1) : "");
                car.addProperty("seriesId", path.size() >= 2 ? up(brandId, path.size() - 2) : "");
                car.addProperty("modelId", path.size() == 4 ? brandId : "");
                brandId = up(brandId, path.size() - 1);
            }
            form.addProperty("brandName", title);
            String city = req.param("cityCode");
            form.addProperty("cityName", cityNames.getOrDefault(city, ""));
            car.addProperty("title", title);
            car.addProperty("brandId", brandId);
            car.addProperty("cityCode", city);
            car.addProperty("cityName", cityNames.getOrDefault(city, ""));
            car.addProperty("price", price);
            car.addProperty("mileage", mileage);
            car.addProperty("regDate", req.param("regDate"));
            car.addProperty("level", levelOf(UsedCarCommands.str(car, "seriesId")));
            car.addProperty("gearbox", gearbox);
            car.addProperty("gearboxName", "0".equals(gearbox) ? "自动" : "1".equals(gearbox) ? "手动" : "");
            car.addProperty("status", "SELLING");
            car.addProperty("completion", completion(req, photos.size()));
            car.addProperty("publishTime", System.currentTimeMillis());
            car.addProperty("phone", req.param("phone"));
            car.addProperty("origin", "个人");
            car.addProperty("outhentication", "未验证");
            car.addProperty("newCarPrice", "");
            car.addProperty("outputVolume", outputVolume);
            car.addProperty("carColor", option("colors", req.intParam("carColor", -1)));
            car.addProperty("useRange", dateText(req.param("useRange")));
            car.addProperty("annualExamination", dateText(req.param("annualExamination")));
            car.addProperty("vehicleInsurance", dateText(req.param("vehicleInsurance")));
            car.addProperty("quality", "");
            car.addProperty("includeTransfer", option("includeTransfer", req.intParam("includeTransfer", -1)));
            car.addProperty("carStruct", "");
            car.addProperty("QQ", req.param("QQ", ""));
            car.addProperty("carParam", "");
            car.addProperty("ownerDes", req.param("ownerDes", ""));
            car.addProperty("appraise", "");
            JsonArray old = car.getAsJsonArray("images");
            for (int i = 0; old != null && i < old.size(); i++) {
                images.remove(old.get(i).getAsString());
            }
            JsonArray pics = new JsonArray();
            String id = car.get("id").getAsString();
            for (int i = 0; i < photos.size(); i++) {
                String name = "s" + id + "_" + i + "_" + System.nanoTime();
                images.put(name, photos.get(i));
                pics.add(name);
            }
            car.add("images", pics);
            car.add("form", form);
        }
    }

    /** A car of the seller's list: the form's fields, id, status, picture and validity. */
    private JsonObject saleItem(JsonObject car) {
        synchronized (car) {
            JsonObject item = car.getAsJsonObject("form").deepCopy();
            item.addProperty("id", UsedCarCommands.str(car, "id"));
            String status = UsedCarCommands.str(car, "status");
            item.addProperty("status", "TRADING".equals(status) ? 2 : "CANCELED".equals(status) ? 4 : 1);
            JsonArray pics = car.getAsJsonArray("images");
            item.addProperty("iconUrl", pics == null || pics.size() == 0 ? ""
                    : server.base() + "uc_image?name=" + pics.get(0).getAsString());
            long until = car.get("publishTime").getAsLong()
                    + seed.get("validityDays").getAsLong() * 24L * 3600 * 1000;
            item.addProperty("validity", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(until)));
            return item;
        }
    }

    private static double number(StubServer.Request req, String key) throws StubServer.Fail {
        try {
            double v = Double.parseDouble(req.param(key));
            if (v >= 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // Answered below.
        }
        throw new StubServer.Fail(1, "参数" + key + "不是数字");
    }

    /** The app sends "1970" or "1970-01" for a date already past. */
    private static String dateText(String date) {
        return date.startsWith("1970") ? "已过期" : date;
    }

    private String option(String list, int index) {
        JsonArray names = seed.getAsJsonArray(list);
        return index >= 0 && index < names.size() ? names.get(index).getAsString() : "";
    }

    /**
     * The publish form's own measure: 5 for each required field (a certificate only when it is
     * 有, 1), 3 for the contact time (the app sends "null" when none was chosen) and each of the
     * others, 4 a photo.
     */
    private static int completion(StubServer.Request req, int photos) {
        int c = (REQUIRED.length - 4) * 5 + photos * 4;
        for (String k : new String[] {"vehicleLicense", "registrationCertificate", "invoice"}) {
            if ("1".equals(req.param(k))) {
                c += 5;
            }
        }
        if (!"null".equals(req.param("contactTime"))) {
            c += 3;
        }
        for (String k : OPTIONAL) {
            if (!req.param(k, "").isEmpty()) {
                c += 3;
            }
        }
        return c;
    }

    /** The level of a series, as a seeded car of that series has it. */
    private String levelOf(String seriesId) {
        synchronized (cars) {
            for (JsonObject car : cars) {
                if (!seriesId.isEmpty() && seriesId.equals(UsedCarCommands.str(car, "seriesId"))
                        && !UsedCarCommands.str(car, "level").isEmpty()) {
                    return UsedCarCommands.str(car, "level");
                }
            }
        }
        return "";
    }

    /** The id levels up: each level below a brand adds two digits. */
    private static String up(String id, int levels) {
        return id.substring(0, id.length() - 2 * levels);
    }

    private void readPredata(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            int[] count = new int[4];
            String[] ids = new String[4];
            List<String> path = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String t = line.trim();
                if (t.startsWith("brand ")) {
                    String[] p = t.split(" ", 4);
                    ids[0] = p[1];
                    path = new ArrayList<>(Arrays.asList(p[3]));
                    names.put(ids[0], path);
                    count[1] = 0;
                } else if (t.startsWith("series ") && ids[0] != null) {
                    ids[1] = ids[0] + String.format("%02d", ++count[1]);
                    path = new ArrayList<>(Arrays.asList(names.get(ids[0]).get(0), t.substring(7)));
                    names.put(ids[1], path);
                    count[2] = 0;
                } else if (t.matches("\\S+款: .*") && ids[1] != null) {
                    String year = t.substring(0, t.indexOf(':'));
                    ids[2] = ids[1] + String.format("%02d", ++count[2]);
                    List<String> series = names.get(ids[1]);
                    names.put(ids[2], Arrays.asList(series.get(0), series.get(1), year));
                    int m = 0;
                    for (String model : t.substring(t.indexOf(':') + 1).split(";")) {
                        names.put(ids[2] + String.format("%02d", ++m),
                                Arrays.asList(series.get(0), series.get(1), year, model.trim()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void readCities(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] p = line.trim().split("\\s+");
                if (p.length >= 3 && !line.startsWith("#") && p[1].matches("\\d+")) {
                    cityNames.put(p[1], p[0]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

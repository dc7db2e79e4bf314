// Part of the server replacement (stubs/server): the user's cars (add, edit, delete) and the
// violation query with its captcha round, parameter errors and the msgIds the app received.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class CarCommands implements StubServer.Part {
    /** Segments a..g of each digit, as bits 0..6, for the captcha image. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();

    private StubServer server;
    private final Map<String, JsonObject> rules = new LinkedHashMap<>();
    private final Map<String, JsonObject> policeCars = new LinkedHashMap<>();
    private final Set<String> captchaCities = new HashSet<>();
    private final Set<String> acceptCities = new HashSet<>();
    private final Map<String, String> tmbSites = new LinkedHashMap<>();

    /** The cars kept for each user (by uid) under the app's car field names; shared with the other parts. */
    public static Map<String, List<Map<String, Object>>> cars(StubServer server) {
        return server.store("cars", ConcurrentHashMap::new);
    }

    /** Each plate's violations (the app's TrafficViolation fields); the agency part orders them. */
    public static Map<String, List<Map<String, Object>>> violations(StubServer server) {
        return server.store("violations", ConcurrentHashMap::new);
    }

    /** Each answered query by requestId: lpn, vao and uid (when logged in). */
    public static Map<String, Map<String, String>> queries(StubServer server) {
        return server.store("violationQueries", ConcurrentHashMap::new);
    }

    /** The msgIds of violations the app reported as received. */
    public static Set<String> notified(StubServer server) {
        return server.store("violationNotified", ConcurrentHashMap::newKeySet);
    }

    /** Open captcha rounds by sid: the code and the query's parameters. */
    public static Map<String, Map<String, String>> captchaRounds(StubServer server) {
        return server.store("captchaRounds", ConcurrentHashMap::new);
    }

    @Override
    public void register(StubServer s) {
        server = s;
        Map<String, Map<String, String>> rounds = captchaRounds(s);
        readRules();
        JsonObject seed = s.seed("car");
        Map<String, List<Map<String, Object>>> violations = violations(s);
        if (seed.has("cars")) {
            for (JsonElement e : seed.getAsJsonArray("cars")) {
                JsonObject car = e.getAsJsonObject();
                String lpn = car.get("lpn").getAsString();
                policeCars.put(lpn, car);
                List<Map<String, Object>> list = Collections.synchronizedList(new ArrayList<>());
                for (JsonElement v : car.getAsJsonArray("violations")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = s.gson().fromJson(v, LinkedHashMap.class);
                    m.put("lpn", lpn);
                    list.add(m);
                }
                violations.put(lpn, list);
            }
        }
        addAll(seed, "captchaCities", captchaCities);
        addAll(seed, "acceptCities", acceptCities);
        if (seed.has("tmbSites")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tmbSites").entrySet()) {
                tmbSites.put(e.getKey(), e.getValue().getAsString());
            }
        }

        Map<String, List<Map<String, Object>>> cars = cars(s);
        s.on("uc_add_car", req -> {
            List<Map<String, Object>> list = userList(cars, req.requireUser());
            String lpn = req.require("lpn");
            req.require("vao");
            synchronized (list) {
                if (find(list, lpn, null) != null) {
                    throw new StubServer.Fail(32, "该车辆已添加");
                }
                Map<String, Object> car = new LinkedHashMap<>();
                String carId = req.param("carId", "car" + nextId.getAndIncrement());
                car.put("carId", carId);
                car.put("illegalCount", "");
                car.put("points", "");
                car.put("fine", "");
                fill(car, req);
                list.add(car);
                return Collections.singletonMap("carId", carId);
            }
        });

        s.on("uc_edit_car", req -> {
            List<Map<String, Object>> list = userList(cars, req.requireUser());
            String lpn = req.require("lpn");
            synchronized (list) {
                Map<String, Object> car = find(list, req.param("oldLpn", lpn), req.param("carId"));
                if (car == null) {
                    throw new StubServer.Fail(33, "该车辆不存在");
                }
                Map<String, Object> other = find(list, lpn, null);
                if (other != null && other != car) {
                    throw new StubServer.Fail(32, "该车辆已添加");
                }
                fill(car, req);
                return null;
            }
        });

        s.on("uc_del_car", req -> {
            List<Map<String, Object>> list = userList(cars, req.requireUser());
            String lpn = req.require("lpn");
            if (!list.removeIf(c -> lpn.equals(c.get("lpn")))) {
                throw new StubServer.Fail(33, "该车辆不存在");
            }
            return null;
        });

        s.on("wz_query", req -> {
            Map<String, String> params = new LinkedHashMap<>(req.params);
            String vao = req.require("vao");
            req.require("lpn");
            if (captchaCities.contains(vao)) {
                String sid = "s" + nextId.getAndIncrement();
                params.put("code", String.format("%04d", random.nextInt(10000)));
                if (req.user() != null) {
                    params.put("uid", req.user());
                }
                rounds.put(sid, params);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("resultType", 3);
                String base = server.base();
                answer.put("captchaImageUrl", base + "wz_captcha_image?sid=" + sid);
                answer.put("responseUrl", base + "wz_query_captcha?sid=" + sid);
                return answer;
            }
            return query(params, req.user());
        });

        s.on("wz_captcha_image", req -> {
            Map<String, String> round = rounds.get(req.require("sid"));
            if (round == null) {
                throw new StubServer.Fail(34, "验证码已过期");
            }
            return captchaImage(round.get("code"));
        });

        s.on("wz_query_captcha", req -> {
            Map<String, String> round = rounds.get(req.require("sid"));
            if (round == null) {
                throw new StubServer.Fail(34, "验证码已过期");
            }
            if (!round.get("code").equals(req.param("captcha"))) {
                throw new StubServer.Fail(35, "验证码错误");
            }
            rounds.remove(req.param("sid"));
            return query(round, round.get("uid"));
        });

        s.on("wz_notify", req -> {
            Set<String> received = notified(s);
            for (String id : req.require("msgIds").split(",")) {
                if (!id.isEmpty()) {
                    received.add(id);
                }
            }
            return null;
        });
    }

    /** The query once any captcha is passed: a parameter error, an accepted query or the violations. */
    private Object query(Map<String, String> params, String uid) throws StubServer.Fail {
        String lpn = params.get("lpn");
        String vao = params.get("vao");
        JsonObject rule = rules.get(vao);
        if (rule == null || rule.get("type").getAsInt() != 1) {
            throw new StubServer.Fail(30, "暂不支持" + vao + "的违章查询");
        }
        String reason = checkNumbers(rule, params, policeCars.get(lpn));
        if (reason != null) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("resultType", 2);
            answer.put("reason", reason);
            for (String key : new String[] {"vin", "vfn", "rn", "owner"}) {
                answer.put(key, params.getOrDefault(key, ""));
            }
            answer.put("rule", rule);
            return answer;
        }
        if (acceptCities.contains(vao)) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("resultType", 1);
            answer.put("errorTip", "查询已受理，结果将稍后推送给您");
            return answer;
        }
        List<Map<String, Object>> found = new ArrayList<>(violations(server).getOrDefault(lpn, Collections.emptyList()));
        int fine = 0;
        int points = 0;
        boolean canAgency = false;
        for (Map<String, Object> v : found) {
            fine += ((Number) v.get("penalty")).intValue();
            points += Math.max(0, ((Number) v.get("points")).intValue());
            canAgency |= ((Number) v.get("status")).intValue() != 1;
        }
        String requestId = "r" + nextId.getAndIncrement();
        Map<String, String> query = new LinkedHashMap<>();
        query.put("lpn", lpn);
        query.put("vao", vao);
        if (uid != null) {
            query.put("uid", uid);
        }
        queries(server).put(requestId, query);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultType", 0);
        answer.put("trafficViolationList", found);
        answer.put("requestId", requestId);
        answer.put("canAgency", canAgency);
        if (tmbSites.containsKey(vao)) {
            answer.put("tmbSite", tmbSites.get(vao));
        }
        if (uid != null) {
            List<Map<String, Object>> list = userList(cars(server), uid);
            synchronized (list) {
                Map<String, Object> car = find(list, lpn, params.get("carId"));
                if (car == null && "1".equals(params.get("needSynCar"))) {
                    car = new LinkedHashMap<>();
                    car.put("carId", params.getOrDefault("carId", "car" + nextId.getAndIncrement()));
                    list.add(car);
                }
                if (car != null) {
                    for (String key : new String[] {"lpn", "vao", "vin", "vfn", "rn", "owner"}) {
                        car.put(key, params.getOrDefault(key, ""));
                    }
                    car.put("illegalCount", String.valueOf(found.size()));
                    car.put("points", String.valueOf(points));
                    car.put("fine", String.valueOf(fine));
                }
                if ("1".equals(params.get("needSynCar"))) {
                    answer.put("cars", new ArrayList<>(list));
                }
            }
        }
        return answer;
    }

    /**
     * Why the numbers do not do for the city's rule (each needed one present, of the rule's length,
     * and matching the police's record of the plate where there is one), or null.
     */
    private static String checkNumbers(JsonObject rule, Map<String, String> params, JsonObject known) {
        String[][] fields = {{"vin", "发动机号"}, {"vfn", "车架号"}, {"rn", "登记证书编号"}};
        for (String[] f : fields) {
            int n = rule.get(f[0]).getAsInt();
            if (n == 0) {
                continue;
            }
            String value = params.getOrDefault(f[0], "").toUpperCase();
            if (value.isEmpty()) {
                return "请填写" + f[1];
            }
            if (n > 0 && value.length() != n) {
                return f[1] + "应为后" + n + "位";
            }
            if (known != null) {
                String record = known.get(f[0]).getAsString().toUpperCase();
                boolean same = n < 0 ? record.equals(value) : record.endsWith(value);
                if (!same) {
                    return f[1] + "与车牌号不符";
                }
            }
        }
        if (rule.get("owner").getAsInt() != 0) {
            String owner = params.getOrDefault("owner", "");
            if (owner.isEmpty()) {
                return "请填写车主姓名";
            }
            if (known != null && !known.get("owner").getAsString().equals(owner)) {
                return "车主姓名与车牌号不符";
            }
        }
        return null;
    }

    /** A PNG of the code's digits drawn as segments. */
    private static byte[] captchaImage(String code) throws IOException {
        int w = 12 + code.length() * 18;
        BufferedImage img = new BufferedImage(w, 32, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, w, 32, 0xffffff);
        for (int i = 0; i < code.length(); i++) {
            int seg = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + i * 18;
            int[][] rects = {{x + 2, 4, 8, 2}, {x + 10, 6, 2, 9}, {x + 10, 17, 2, 9}, {x + 2, 26, 8, 2},
                    {x, 17, 2, 9}, {x, 6, 2, 9}, {x + 2, 15, 8, 2}};
            for (int b = 0; b < 7; b++) {
                if ((seg & (1 << b)) != 0) {
                    fill(img, rects[b][0], rects[b][1], rects[b][2], rects[b][3], 0x303f9f);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                img.setRGB(i, j, rgb);
            }
        }
    }

    private void readRules() {
        File file = server.seedFile("../../../src/main/assets/city_rules.json");
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject rule = e.getAsJsonObject();
                rules.put(rule.get("name").getAsString(), rule);
            }
        } catch (IOException e) {
            throw new IllegalStateException("city rules not found: " + file, e);
        }
    }

    private static void fill(Map<String, Object> car, StubServer.Request req) {
        for (String key : new String[] {"lpn", "vao", "vin", "vfn", "rn", "owner"}) {
            car.put(key, req.param(key, ""));
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String lpn, String carId) {
        for (Map<String, Object> car : list) {
            if (lpn != null && lpn.equals(car.get("lpn"))
                    || carId != null && !carId.isEmpty() && carId.equals(car.get("carId"))) {
                return car;
            }
        }
        return null;
    }

    private static void addAll(JsonObject seed, String name, Set<String> into) {
        if (seed.has(name)) {
            for (JsonElement e : seed.getAsJsonArray(name)) {
                into.add(e.getAsString());
            }
        }
    }

    /** A user's list (by uid) in a store of lists by user, made on first use. */
    static List<Map<String, Object>> userList(Map<String, List<Map<String, Object>>> all, String uid) {
        return all.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }
}

// Part of the server replacement (stubs/server): the home screen's banner pages of a city, the
// activities running now in each place the app shows one, the tools added to the tool box, a
// city's weather with its oil prices, and the uninstall survey page with the reasons sent; from the
// seed data home.json (with the News part's activities, the Soft part's apps and the City part's
// weather) and the date.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeCommands implements StubServer.Part {
    /** The places of activities and the answer field of each. */
    private static final String[][] PLACES = {{"leftMiddle", "leftMiddleActivityModel"},
            {"rightMiddle", "rightMiddleActivityModel"}, {"bottom", "activityModel"},
            {"wz", "wzActivityModel"}};

    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        JsonObject seed = s.seed("home");
        Map<String, JsonObject> activities = byId(s.seed("news").getAsJsonArray("activities"));
        Map<String, JsonObject> apps = byId(s.seed("soft").getAsJsonArray("apps"));

        List<String> pics = new ArrayList<>();
        pics.add(seed.get("weatherPic").getAsString());
        pics.add(seed.get("oilPic").getAsString());
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            pics.add(e.getAsJsonObject().get("pic").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("tools")) {
            pics.add(e.getAsJsonObject().get("image").getAsString());
        }
        for (String name : pics) {
            s.on("home_pic/" + name, req -> NewsCommands.picture(name, 480, 200));
        }

        // The weather and oil pages, then the ads shown in the city today.
        s.on("home_banner", req -> {
            String code = req.require("cityCode");
            LocalDate date = date(req);
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(banner(1, homePic(seed.get("weatherPic").getAsString()), null));
            list.add(banner(2, homePic(seed.get("oilPic").getAsString()), null));
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                JsonArray cities = b.getAsJsonArray("cities");
                if (!running(b, date) || (cities != null && !cities.toString().contains("\"" + code + "\""))) {
                    continue;
                }
                int type = b.get("type").getAsInt();
                String click = type == 3 ? apps.get(b.get("app").getAsString()).get("dlUrl").getAsString()
                        : activityUrl(b.get("activity").getAsString());
                list.add(banner(type, homePic(b.get("pic").getAsString()), click));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("dataList", list);
            return answer;
        });

        // For each place, the first activity of the seed running today; a place without one is left out.
        s.on("home_activity", req -> {
            LocalDate date = date(req);
            Map<String, Object> answer = new LinkedHashMap<>();
            for (String[] place : PLACES) {
                for (JsonElement e : seed.getAsJsonArray("places")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("place").getAsString().equals(place[0]) && running(p, date)) {
                        answer.put(place[1], activity(activities.get(p.get("activity").getAsString())));
                        break;
                    }
                }
            }
            return answer;
        });

        s.on("tools", req -> {
            LocalDate date = date(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("tools")) {
                JsonObject t = e.getAsJsonObject();
                if (running(t, date)) {
                    Map<String, Object> tool = new LinkedHashMap<>();
                    tool.put("type", 0);
                    tool.put("name", t.get("name").getAsString());
                    tool.put("imageUrl", homePic(t.get("image").getAsString()));
                    tool.put("url", activityUrl(t.get("activity").getAsString()));
                    list.add(tool);
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("toolModel", list);
            return answer;
        });

        // The City part's weather of the city, and the oil prices of its province on the date.
        s.on("weather_oil", req -> {
            String code = req.require("cityCode");
            LocalDate date = date(req);
            StubServer.Handler weather = server.handler("weather");
            if (weather == null) {
                throw new StubServer.Fail(6, "暂无该城市的天气");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = new LinkedHashMap<>((Map<String, Object>) weather.handle(req));
            answer.put("oilDatas", oil(seed.getAsJsonObject("oil"), code, date));
            return answer;
        });

        // The page a browser opens once the app is uninstalled; the reason its form sends is kept.
        List<Map<String, String>> surveys = s.store("uninstallSurveys",
                () -> Collections.synchronizedList(new ArrayList<>()));
        s.on("uninstall_survey", req -> {
            if (req.param("reason") != null) {
                surveys.add(new LinkedHashMap<>(req.params));
                return "<html><head><meta charset=\"utf-8\"></head><body><p>感谢您的反馈</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8);
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>卸载调查</title></head><body>"
                    + "<h2>您已卸载行车助手 " + req.param("version", "") + "</h2><p>请告诉我们卸载的原因：</p>"
                    + "<form action=\"uninstall_survey\"><input type=\"hidden\" name=\"version\" value=\""
                    + req.param("version", "") + "\"/><input type=\"radio\" name=\"reason\" value=\"1\"/>用不到"
                    + "<input type=\"radio\" name=\"reason\" value=\"2\"/>查询不准"
                    + "<input type=\"radio\" name=\"reason\" value=\"3\"/>占用空间"
                    + "<input type=\"submit\" value=\"提交\"/></form></body></html>";
            return html.getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The prices on the date: the province's prices on baseDate plus the changes made since. */
    private static List<Map<String, Object>> oil(JsonObject oil, String code, LocalDate date) {
        List<Map<String, Object>> list = new ArrayList<>();
        JsonObject prices = code.length() < 2 ? null
                : oil.getAsJsonObject("provinces").getAsJsonObject(code.substring(0, 2));
        if (prices == null) {
            return list;
        }
        LocalDate base = LocalDate.parse(oil.get("baseDate").getAsString());
        BigDecimal gasoline = BigDecimal.ZERO;
        BigDecimal diesel = BigDecimal.ZERO;
        for (JsonElement e : oil.getAsJsonArray("changes")) {
            JsonObject c = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(c.get("date").getAsString());
            if (day.isAfter(base) && !day.isAfter(date)) {
                gasoline = gasoline.add(c.get("gasoline").getAsBigDecimal());
                diesel = diesel.add(c.get("diesel").getAsBigDecimal());
            }
        }
        for (Map.Entry<String, JsonElement> e : prices.entrySet()) {
            BigDecimal change = e.getKey().startsWith("0") ? diesel : gasoline;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", e.getKey());
            o.put("price", e.getValue().getAsBigDecimal().add(change).setScale(2).toPlainString());
            list.add(o);
        }
        return list;
    }

    private Map<String, Object> activity(JsonObject act) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("activityName", act.get("activityName").getAsString());
        m.put("activityPic", server.base() + "news_pic/" + act.get("activityPic").getAsString());
        m.put("acticityUrl", activityUrl(act.get("id").getAsString()));
        return m;
    }

    private static Map<String, Object> banner(int type, String pic, String click) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("picUrl", pic);
        if (click != null) {
            m.put("clickUrl", click);
        }
        return m;
    }

    /** Whether the date lies between the entry's from and to (both included). */
    private static boolean running(JsonObject entry, LocalDate date) {
        return !date.isBefore(LocalDate.parse(entry.get("from").getAsString()))
                && !date.isAfter(LocalDate.parse(entry.get("to").getAsString()));
    }

    /** The request's "date" (yyyy-MM-dd) or today. */
    static LocalDate date(StubServer.Request req) throws StubServer.Fail {
        try {
            return req.param("date") == null ? LocalDate.now() : LocalDate.parse(req.param("date"));
        } catch (DateTimeParseException e) {
            throw new StubServer.Fail(1, "日期格式错误");
        }
    }

    private static Map<String, JsonObject> byId(JsonArray array) {
        Map<String, JsonObject> map = new HashMap<>();
        if (array != null) {
            for (JsonElement e : array) {
                map.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        }
        return map;
    }

    private String activityUrl(String id) {
        return server.base() + "activity_page?id=" + id;
    }

    private String homePic(String name) {
        return server.base() + "home_pic/" + name;
    }
}

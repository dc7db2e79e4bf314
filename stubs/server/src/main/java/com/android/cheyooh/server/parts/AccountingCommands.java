// Part of the server replacement (stubs/server): the user's accounting notes (upload with server
// ids, list, delete), the sync of the user's cars, and maintenance knowledge from the seed data.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class AccountingCommands implements StubServer.Part {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final AtomicInteger nextNoteId = new AtomicInteger(1);
    private final AtomicInteger nextCarId = new AtomicInteger(1);

    /** The notes kept for each user (by uid): serverId, amount, type, date, remark. */
    public static Map<String, List<Map<String, Object>>> notes(StubServer server) {
        return server.store("notes", ConcurrentHashMap::new);
    }

    @Override
    public void register(StubServer server) {
        JsonObject seed = server.seed("accounting");
        Map<String, List<Map<String, Object>>> notes = notes(server);
        if (seed.has("notes")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("notes").entrySet()) {
                List<Map<String, Object>> list = CarCommands.userList(notes, e.getKey());
                for (JsonElement n : e.getValue().getAsJsonArray()) {
                    JsonObject o = n.getAsJsonObject();
                    list.add(note(o, "n" + nextNoteId.getAndIncrement()));
                }
            }
        }
        List<JsonObject> knowledges = new ArrayList<>();
        if (seed.has("knowledges")) {
            for (JsonElement e : seed.getAsJsonArray("knowledges")) {
                knowledges.add(e.getAsJsonObject());
            }
        }

        server.on("uc_upload_note", req -> {
            List<Map<String, Object>> list = CarCommands.userList(notes, req.requireUser());
            JsonArray sent = array(req.require("notes"));
            List<Map<String, Object>> added = new ArrayList<>();
            List<Map<String, Object>> ids = new ArrayList<>();
            for (JsonElement e : sent) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("amount") || o.get("amount").getAsDouble() < 0) {
                    throw new StubServer.Fail(20, "金额不正确");
                }
                if (!o.has("date") || !DATE.matcher(o.get("date").getAsString()).matches()) {
                    throw new StubServer.Fail(21, "日期不正确");
                }
                String serverId = "n" + nextNoteId.getAndIncrement();
                added.add(note(o, serverId));
                Map<String, Object> id = new LinkedHashMap<>();
                id.put("id", o.get("id").getAsString());
                id.put("serverId", serverId);
                ids.add(id);
            }
            list.addAll(added);
            return Collections.singletonMap("notes", ids);
        });

        server.on("uc_note_list", req ->
                Collections.singletonMap("notes", new ArrayList<>(CarCommands.userList(notes, req.requireUser()))));

        server.on("uc_del_note", req -> {
            List<Map<String, Object>> list = CarCommands.userList(notes, req.requireUser());
            String id = req.require("noteId");
            if (!list.removeIf(n -> id.equals(n.get("serverId")))) {
                throw new StubServer.Fail(22, "该记录不存在");
            }
            return null;
        });

        Map<String, List<Map<String, Object>>> cars = CarCommands.cars(server);
        server.on("uc_syn_car", req -> {
            List<Map<String, Object>> list = CarCommands.userList(cars, req.requireUser());
            JsonArray sent = array(req.param("cars", "[]"));
            synchronized (list) {
                for (JsonElement e : sent) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> car = server.gson().fromJson(e, LinkedHashMap.class);
                    String lpn = (String) car.get("lpn");
                    if (lpn == null || lpn.isEmpty()) {
                        throw new StubServer.Fail(23, "车牌号不能为空");
                    }
                    car.remove("local");
                    car.remove("type");
                    Object carId = car.get("carId");
                    if (carId == null || carId.toString().isEmpty()) {
                        car.put("carId", "c" + nextCarId.getAndIncrement());
                    }
                    list.removeIf(c -> lpn.equals(c.get("lpn")) || car.get("carId").equals(c.get("carId")));
                    list.add(car);
                }
                return Collections.singletonMap("cars", new ArrayList<>(list));
            }
        });

        server.on("maintenance_knowledge", req -> {
            String brandId = req.param("brandId", null);
            List<Map<String, Object>> answer = new ArrayList<>();
            for (JsonObject k : knowledges) {
                if (brandId == null) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("brandId", k.get("brandId").getAsString());
                    item.put("title", k.get("title").getAsString());
                    answer.add(item);
                } else if (brandId.equals(k.get("brandId").getAsString())) {
                    answer.add(server.gson().fromJson(k, LinkedHashMap.class));
                }
            }
            if (brandId != null && answer.isEmpty()) {
                throw new StubServer.Fail(30, "没有找到相关的保养知识");
            }
            return Collections.singletonMap("knowledges", answer);
        });
    }

    private static Map<String, Object> note(JsonObject o, String serverId) {
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("serverId", serverId);
        note.put("amount", o.get("amount").getAsDouble());
        note.put("type", o.has("type") ? o.get("type").getAsInt() : 8);
        note.put("date", o.get("date").getAsString());
        note.put("remark", o.has("remark") && !o.get("remark").isJsonNull() ? o.get("remark").getAsString() : "");
        return note;
    }

    private static JsonArray array(String json) throws StubServer.Fail {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubServer.Fail(1, "数据格式不正确");
        }
    }
}

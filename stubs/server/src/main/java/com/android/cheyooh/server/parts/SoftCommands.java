// Part of the server replacement (stubs/server): statistics, channel stats, recommended apps and
// the download of the packages and icons that list names.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoftCommands implements StubServer.Part {
    static final int PAGE_SIZE = 5;

    /** Every statistic and channel report received, in order. */
    public final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void register(StubServer server) {
        server.store("statistics", () -> statistics);
        JsonObject seed = server.seed("soft");
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            apps.add(e.getAsJsonObject());
        }
        server.on("statistic", req -> {
            req.require("event");
            statistics.add(new LinkedHashMap<>(req.params));
            return null;
        });
        server.on("channel_stats", req -> {
            statistics.add(new LinkedHashMap<>(req.params));
            return null;
        });
        server.on("recommend_soft", req -> {
            int page = req.intParam("pageIndex", 0);
            int totalPage = (apps.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            if (page < 0 || page >= Math.max(totalPage, 1)) {
                throw new StubServer.Fail(3, "没有这一页");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("currentPage", page);
            answer.put("totalPage", totalPage);
            answer.put("softList", apps.subList(page * PAGE_SIZE, Math.min(apps.size(), (page + 1) * PAGE_SIZE)));
            return answer;
        });
        // A package or icon named in the list: a small file or picture made from its name.
        server.on("download", req -> {
            String file = req.require("file");
            for (JsonObject app : apps) {
                if (app.get("picUrl").getAsString().endsWith("file=" + file)) {
                    return NewsCommands.picture(file, 96, 96);
                }
                if (app.get("dlUrl").getAsString().endsWith("file=" + file)) {
                    return ("PK package " + file + " of " + app.get("title").getAsString())
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            throw new StubServer.Fail(4, "文件不存在");
        });
    }
}

// Part of the server replacement (stubs/server): the user centre's commands: the push tags a device
// reports (its id, city and user) and the counts of what is new for the user.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCentreCommands implements StubServer.Part {

    /** A device push messages can be sent to: its id, the user on it and the city it is tagged with. */
    public static class PushDevice {
        public String device;
        public String uid;
    }

    /** The devices by id (or "uid:" and the user's id where the device gave none). */
    public static Map<String, PushDevice> devices(StubServer server) {
        return server.store("pushDevices", ConcurrentHashMap::new);
    }

    @Override
    public void register(StubServer server) {
        Map<String, PushDevice> devices = devices(server);

        server.on("push_user_tag", req -> {
            String device = req.param("device", null);
            String uid = req.user();
            if (device == null && uid == null) {
                throw new StubServer.Fail(1, "缺少设备标识");
            }
            String key = device != null ? device : "uid:" + uid;
            PushDevice d = devices.computeIfAbsent(key, k -> new PushDevice());
            d.device = device;
            d.uid = uid;
            return null;
        });

        server.on("new_notify", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            String uid = req.user();
            AccountCommands.User u = uid == null ? null : AccountCommands.users(server).get(uid);
            m.put("newReply", u == null ? 0 : u.newReply);
            m.put("newArticle", todaysArticles(server));
            return m;
        });
    }

    /** The news articles dated today. */
    private static int todaysArticles(StubServer server) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        JsonObject news = server.seed("news");
        int n = 0;
        if (news.has("articles")) {
            for (JsonElement e : news.getAsJsonArray("articles")) {
                JsonElement date = e.getAsJsonObject().get("date");
                if (date != null && !date.isJsonNull() && date.getAsString().startsWith(today)) {
                    n++;
                }
            }
        }
        return n;
    }
}

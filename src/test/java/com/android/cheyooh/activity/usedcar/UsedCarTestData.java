package com.android.cheyooh.activity.usedcar;

import com.android.cheyooh.TestServer;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/** The server's used cars, as the tests read them. */
final class UsedCarTestData {
    private UsedCarTestData() {
    }

    static List<JsonObject> cars() {
        // start() returns the running server. The list is the server's live store, shared with its
        // threads.
        return TestServer.start().store("usedcars", null);
    }

    static JsonObject car(String id) {
        // Held while scanning so server threads can't change the list mid-loop. An unknown id
        // throws IllegalArgumentException.
        synchronized (cars()) {
            for (JsonObject c : cars()) {
                if (c.get("id").getAsString().equals(id)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException(id);
    }

    /** The price as the app shows it, e.g. "4.8万". */
    static String price(JsonObject car) {
        // Example: "4.80" gives "4.8万". toPlainString keeps 10.0 as "10万" rather than "1E+1万".
        return new BigDecimal(car.get("price").getAsString()).stripTrailingZeros().toPlainString() + "万";
    }
}

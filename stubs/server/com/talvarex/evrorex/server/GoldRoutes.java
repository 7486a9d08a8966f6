/*
 * The gold calls the API stand-in (ApiServer) serves for jobs 19-21 and 25: the gold plans a user holds, gold lite's
 * magazines and the referral check of a device. A plan is held only where a store or a test stored it: an entry
 * "sku:start" (start in epoch seconds) in the user's "gold", whose sku the catalogue's "gold_plans" describes
 * (type "1" gold, "2" gold lite; its days, offline access and family sharing). The stand-in stores none itself.
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class GoldRoutes {

    private GoldRoutes() {
    }

    static void addAll(ApiServer server) {
        // job 20: adds a magazine to the gold lite plan that started at sd, while the plan has a free place
        server.route("isMagLite", call -> {
            String user = userId(call.param("uid"));
            JsonObject answer = new JsonObject(), plan = null;
            for (JsonObject held : plans(server, user))
                if ("2".equals(ApiServer.text(held, "type")) && ApiServer.text(held, "sd").equals(call.param("sd")) && active(held)) plan = held;
            JsonObject magazine = Routes.first(server.where("magazines", "id", call.param("mag_id")));
            List<String> magazines = server.stored(user, "gold lite");
            String refusal = plan == null ? "No active Gold Lite plan" : magazine.size() == 0 || !Routes.gold(magazine) ? "This magazine is not in Gold"
                    : magazines.size() >= Integer.parseInt(ApiServer.text(plan, "magazines")) ? "Your Gold Lite plan is full" : null;
            if (refusal == null) server.store(user, "gold lite", call.param("mag_id"), true);
            answer.addProperty("status", refusal == null ? "1" : "0");
            answer.addProperty("msg", refusal == null ? ApiServer.text(magazine, "name") + " is added to your Gold Lite" : refusal);
            return answer;
        });
        // job 21: a device that came through a referral (the data's "referrals", which a test's own call adds) has claimed
        // it; its gold lasts as long as the gold plans its account holds (0: none)
        server.route("verifyUser", call -> {
            JsonObject referral = Routes.first(server.where("referrals", "devId", call.param("devId")));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", call.param("devId").isEmpty() ? "0" : "1");
            if (referral.size() == 0 || call.param("devId").isEmpty()) return answer;
            long validTill = 0;
            for (JsonObject plan : plans(server, ApiServer.text(referral, "user_id")))
                validTill = Math.max(validTill, Long.parseLong(ApiServer.text(plan, "ed")));
            answer.addProperty("goldClaimed", "1");
            answer.addProperty("goldValidTill", validTill);
            return answer;
        });
    }

    /** The user id of a uuid that the stand-in gave ("uu" + id; the gold list and gold lite calls send it), or the id. */
    static String userId(String id) {
        return id.startsWith("uu") ? id.substring(2) : id;
    }

    /** The plans the user holds, each its catalogue plan with its start (sd) and end (ed), in epoch seconds. */
    static List<JsonObject> plans(ApiServer server, String user) {
        List<JsonObject> plans = new ArrayList<>();
        for (String entry : server.stored(userId(user), "gold")) {
            String[] held = entry.split(":");
            JsonObject plan = Routes.first(server.where("gold_plans", "sku", held[0])).deepCopy();
            if (plan.size() == 0 || held.length < 2) continue;
            plan.addProperty("sd", held[1]);
            plan.addProperty("ed", String.valueOf(Long.parseLong(held[1]) + 86400L * Long.parseLong(ApiServer.text(plan, "days"))));
            plan.addProperty("entry", entry);
            plans.add(plan);
        }
        return plans;
    }

    static boolean active(JsonObject plan) {
        return Long.parseLong(ApiServer.text(plan, "ed")) > System.currentTimeMillis() / 1000;
    }

    /** The user's active plan of the type that has the feature ("family", "offline"; "" for any), or null. */
    static JsonObject held(ApiServer server, String user, String type, String feature) {
        for (JsonObject plan : plans(server, user))
            if (active(plan) && type.equals(ApiServer.text(plan, "type")) && (feature.isEmpty() || "1".equals(ApiServer.text(plan, feature)))) return plan;
        return null;
    }

    /** Whether the user reads the (Gold) magazine with an active gold plan, or with a gold lite plan it was added to. */
    static boolean reads(ApiServer server, String user, String magazine) {
        return held(server, user, "1", "") != null || held(server, user, "2", "") != null && server.stored(userId(user), "gold lite").contains(magazine);
    }

    /**
     * A plan as the gold list (GetMagGold) gives it: gold's mids are its flags "android_ios_web_offline_family" (bought
     * on Android, where the stand-in's plans are stored), gold lite's mid and mids the magazines added to it.
     */
    static JsonObject goldItem(ApiServer server, String user, JsonObject plan) {
        JsonObject item = Routes.pick(plan, "type", "sd", "ed");
        item.addProperty("lud", ApiServer.text(plan, "sd"));
        String mids = "2".equals(ApiServer.text(plan, "type")) ? String.join(",", server.stored(userId(user), "gold lite"))
                : "1_0_0_" + ApiServer.text(plan, "offline") + "_" + ApiServer.text(plan, "family");
        item.addProperty("mid", "2".equals(ApiServer.text(plan, "type")) ? mids : "");
        item.addProperty("mids", mids);
        return item;
    }
}

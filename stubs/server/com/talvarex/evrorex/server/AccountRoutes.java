/*
 * The account calls the API stand-in (ApiServer) serves for jobs 19, 21-25 and 27-29: sign-in and registration
 * against the catalogue's "accounts", and what a signed-in user stores. The app sends e-mail, password and ids
 * in its own encrypted form (app.crypto.StringUtils), so the server reads and writes them in that form.
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.crypto.StringUtils;
import okhttp3.mockwebserver.MockResponse;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void addAll(ApiServer server) {
        addOrders(server);
        addParental(server);
        addFamily(server);
        addCoupons(server);
        addPrices(server);
        addPreferences(server);
        // job 22: does an account have this e-mail? With isOTP "1" the account's one-time code is sent (kept for it)
        server.route("userEmailAuth", call -> {
            JsonObject answer = new JsonObject(), account = account(server, StringUtils.decrypt(call.param("email")));
            answer.addProperty("status", account == null && "1".equals(call.param("isOTP")) ? "0" : "1");
            answer.addProperty("isUsrAvail", account == null ? "0" : "1");
            if (account == null) answer.addProperty("reason", "No account with this e-mail");
            else if ("1".equals(call.param("isOTP")))
                keepOne(server, ApiServer.text(account, "user_id"), "otp", String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000)));
            return answer;
        });
        // job 22: type 0 signs in with the e-mail's one-time code, type 5 with e-mail and password, type 4 registers
        server.route("userVerifyAuth", call -> {
            String email = StringUtils.decrypt(call.param("email"));
            String password = call.param("password").isEmpty() ? "" : StringUtils.decrypt(call.param("password"));
            JsonObject account = account(server, email);
            if ("0".equals(call.param("type"))) {
                String user = account == null ? "" : ApiServer.text(account, "user_id");
                if (call.param("otp").isEmpty() || !server.stored(user, "otp").contains(call.param("otp"))) {
                    JsonObject refused = new JsonObject();
                    refused.addProperty("status", "0");
                    refused.addProperty("msg", account == null ? "No account with this e-mail" : "Incorrect OTP");
                    return refused;
                }
                server.store(user, "otp", call.param("otp"), false);
                return user(account);
            }
            if ("4".equals(call.param("type")) && account == null) {
                account = new JsonObject();
                account.addProperty("user_id", String.valueOf(900 + server.list("accounts").size()));
                account.addProperty("email", email);
                account.addProperty("password", password);
                account.addProperty("name", call.param("name"));
                server.list("accounts").add(account);
                if (!server.data.has("accounts")) server.data.add("accounts", server.list("accounts"));
            } else if ("4".equals(call.param("type")) || account == null || !password.equals(ApiServer.text(account, "password"))) {
                JsonObject refused = new JsonObject();
                refused.addProperty("status", "0");
                refused.addProperty("msg", account == null ? "No account with this e-mail" : "4".equals(call.param("type"))
                        ? "This e-mail already has an account" : "Incorrect password");
                return refused;
            }
            return user(account);
        });
        // job 23: the account's password changes when its current one is given ("1"); a wrong one is refused ("-1")
        server.route("changePwd", call -> {
            JsonObject account = null, answer = new JsonObject();
            for (JsonElement item : server.list("accounts"))
                if (ApiServer.text(item, "user_id").equals(call.param("user_id"))) account = item.getAsJsonObject();
            boolean right = account != null && account.has("password") && ApiServer.text(account, "password").equals(call.param("curpass"));
            if (right) account.addProperty("password", call.param("newpass"));
            answer.addProperty("response", right ? "1" : "-1");
            return answer;
        });
        // job 22: a device signs in as a guest (the gold page's purchase for a signed-out user): its own guest account,
        // made on its first call; GuestLoginTask keeps the ids as they come
        server.route("guestAuth", call -> {
            if (call.param("udid").isEmpty()) return refusal("The device has no id");
            JsonObject guest = null;
            for (JsonElement account : server.list("accounts"))
                if (account.getAsJsonObject().has("guest") && call.param("udid").equals(ApiServer.text(account, "udid"))) guest = account.getAsJsonObject();
            if (guest == null) {
                guest = new JsonObject();
                guest.addProperty("user_id", String.valueOf(900 + server.list("accounts").size()));
                guest.addProperty("udid", call.param("udid"));
                guest.addProperty("guest", "1");
                if (!server.data.has("accounts")) server.data.add("accounts", server.list("accounts"));
                server.list("accounts").add(guest);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("userId", ApiServer.text(guest, "user_id"));
            answer.addProperty("uuid", "uu" + ApiServer.text(guest, "user_id"));
            answer.addProperty("token", "tk" + ApiServer.text(guest, "user_id"));
            return answer;
        });
        // job 22: a forgotten password: an account's e-mail is sent a reset link, another e-mail is refused
        server.route("forgotPass", call -> {
            JsonObject answer = new JsonObject();
            boolean known = !call.param("email").isEmpty() && account(server, call.param("email")) != null;
            answer.addProperty("status", known ? "1" : "0");
            answer.addProperty("msg", known ? "A link to reset your password has been sent to " + call.param("email") : "No account with this e-mail");
            return answer;
        });
    }

    /** job 19: an order placed before the store's billing flow; it stays unpaid until the store's purchase is synced. */
    static void addOrders(ApiServer server) {
        server.route("initPlaceOrder", call -> {
            String orderId = "GO" + (1000 + server.calls("initPlaceOrder").size());
            server.store(call.param("userId"), "orders", orderId + ":" + call.param("sku"), true);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "true");
            answer.addProperty("orderId", orderId);
            return answer;
        });
    }

    /** job 24: the user's parental PIN, which the server stores and checks, and the content rating it guards. */
    static void addParental(ApiServer server) {
        server.route("isSecurityCodeSet", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", true);
            answer.addProperty("isSecurityCodeSet", !server.stored(call.param("userId"), "pin").isEmpty());
            return answer;
        });
        server.route("setSecurityCode", call -> {
            String pin = call.param("pin");
            if (pin.length() != 4 || !pin.equals(call.param("confirmPin"))) return refusal("PIN not matched");
            keepOne(server, call.param("userId"), "pin", pin);
            return done("Your PIN is set");
        });
        server.route("validateSecurityCode", call -> {
            boolean right = server.stored(call.param("userId"), "pin").contains(call.param("securityCode"));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", right);
            if (!right) answer.addProperty("error", "Incorrect PIN");
            return answer;
        });
        server.route("setContentPreference", call -> {
            if (!server.stored(call.param("userId"), "pin").contains(call.param("pin"))) return refusal("Incorrect PIN");
            keepOne(server, call.param("userId"), "content_preference", call.param("contentPreference"));
            return done("Your preferences have been updated");
        });
    }

    /**
     * job 25: family sharing of a gold plan. The holder of an active gold plan with family sharing (GoldRoutes.held) is
     * a parent ("1") with the members stored, a member of someone's plan is a child ("2", the parent's e-mail), anyone
     * else must upgrade first ("3"). A parent removes a member (is_parent "1"), a member leaves the plan ("2").
     */
    static void addFamily(ApiServer server) {
        server.route("GetChild_v6", call -> {
            String user = call.param("uid");
            JsonObject answer = new JsonObject();
            com.google.gson.JsonArray childs = new com.google.gson.JsonArray();
            String parent = parentOf(server, user);
            if (GoldRoutes.held(server, user, "1", "family") != null) {
                answer.addProperty("type", "1");
                answer.addProperty("is_parent", "1");
                server.stored(user, "family").forEach(childs::add);
            } else if (parent != null) {
                answer.addProperty("type", "2");
                answer.addProperty("is_parent", "0");
                JsonObject parentAccount = null;
                for (JsonElement account : server.list("accounts"))
                    if (ApiServer.text(account, "user_id").equals(parent)) parentAccount = account.getAsJsonObject();
                childs.add(parentAccount == null ? "" : ApiServer.text(parentAccount, "email"));
            } else {
                answer.addProperty("type", "3");
                answer.addProperty("is_parent", "0");
            }
            answer.add("childs", childs);
            return answer;
        });
        server.route("InsertChild", call -> {
            JsonObject answer = new JsonObject();
            String parent = call.param("pid");
            // refused: "-9" without a family gold plan, "-7" for a member already in it, "-8" for a full family
            if (GoldRoutes.held(server, parent, "1", "family") == null) {
                answer.addProperty("flag", "-9");
                answer.addProperty("msg", "Family sharing needs an active gold plan");
            } else if (server.stored(parent, "family").contains(call.param("cemail"))) {
                answer.addProperty("flag", "-7");
                answer.addProperty("msg", "Already a member of this family plan");
            } else if (server.stored(parent, "family").size() >= 4) {
                answer.addProperty("flag", "-8");
                answer.addProperty("msg", "The family plan is full");
            } else {
                server.store(parent, "family", call.param("cemail"), true);
                answer.addProperty("flag", "1");
                answer.addProperty("msg", "Family member added");
            }
            return answer;
        });
        server.route("CancelSubscription", call -> {
            String user = call.param("uid"), parent = "2".equals(call.param("is_parent")) ? parentOf(server, user) : user;
            String member = "2".equals(call.param("is_parent")) ? email(server, user) : call.param("email");
            boolean removed = parent != null && member != null && server.stored(parent, "family").contains(member);
            if (removed) server.store(parent, "family", member, false);
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", user.isEmpty() ? "-6" : removed ? "1" : "0");
            answer.addProperty("msg", removed ? member + " is no longer on the family plan" : "Not on this family plan");
            return answer;
        });
    }

    /** The e-mail of the account with the user id, or null. */
    static String email(ApiServer server, String user) {
        for (JsonElement account : server.list("accounts"))
            if (ApiServer.text(account, "user_id").equals(user)) return ApiServer.text(account, "email");
        return null;
    }

    /** The user id of the gold holder whose family has the user's e-mail, or null. */
    static String parentOf(ApiServer server, String user) {
        String email = email(server, user);
        if (email == null || !server.data.has("user")) return null;
        for (String other : server.data.getAsJsonObject("user").keySet())
            if (server.stored(other, "family").contains(email)) return other;
        return null;
    }

    /**
     * job 21: a coupon the server holds is redeemed once by a signed-in user. The catalogue holds none: only a
     * test's own call adds one to the data's "coupons", so a run by hand is refused. It grants nothing itself.
     */
    static void addCoupons(ApiServer server) {
        server.route("availpromo", call -> {
            String user = call.param("uid");
            JsonObject answer = new JsonObject();
            JsonObject coupon = null;
            for (JsonElement item : server.where("coupons", "code", call.param("coupon_code"))) coupon = item.getAsJsonObject();
            if (user.isEmpty() || user.equals("0")) {
                answer.addProperty("status", "0");
                answer.addProperty("title", "Sign in first");
                answer.addProperty("msg", "Sign in to redeem a coupon");
            } else if (coupon == null || call.param("coupon_code").isEmpty()) {
                answer.addProperty("status", "0");
                answer.addProperty("title", "Invalid coupon");
                answer.addProperty("msg", "This coupon code is not valid");
            } else if (server.stored(user, "coupons").contains(ApiServer.text(coupon, "code"))) {
                answer.addProperty("status", "0");
                answer.addProperty("title", "Already redeemed");
                answer.addProperty("msg", "You have already redeemed this coupon");
            } else {
                server.store(user, "coupons", ApiServer.text(coupon, "code"), true);
                answer.addProperty("status", "1");
                answer.addProperty("title", ApiServer.text(coupon, "title"));
                answer.addProperty("msg", ApiServer.text(coupon, "msg"));
            }
            return answer;
        });
    }

    /**
     * Jobs 3, 19: the catalogue's exchange rates ("currencies": units of the currency a US dollar buys) and the gold
     * plans' prices ("gold_prices_usd") in the currency asked for ("cur", US dollars when unknown), each "symbol amount";
     * the upgrades open to the user's active gold plan (none without one).
     */
    static void addPrices(ApiServer server) {
        server.route("getCurrencyRate", call -> {
            com.google.gson.JsonArray rates = new com.google.gson.JsonArray();
            for (JsonElement currency : server.list("currencies")) {
                JsonObject rate = new JsonObject();
                rate.addProperty("currencyCode", ApiServer.text(currency, "code"));
                rate.addProperty("rate", ApiServer.text(currency, "rate"));
                rate.addProperty("dcr", String.valueOf(1 / Double.parseDouble(ApiServer.text(currency, "rate"))));
                rates.add(rate);
            }
            return rates;
        });
        server.route("getGoldSubsPrices", call -> {
            JsonObject currency = Routes.first(server.where("currencies", "code", call.param("cur")));
            if (call.param("cur").isEmpty() || currency.size() == 0) currency = Routes.first(server.where("currencies", "code", "USD"));
            JsonObject usd = server.data.getAsJsonObject("gold_prices_usd"), answer = new JsonObject();
            String[][] plans = {{"one_month", "oneMonthPrice"}, {"one_year", "oneYearPrice"}, {"personal", "personalPrice"}, {"family", "familyPrice"}};
            for (String[] plan : plans) {
                double amount = Double.parseDouble(ApiServer.text(usd, plan[0])) * Double.parseDouble(ApiServer.text(currency, "rate"));
                answer.addProperty(plan[1], ApiServer.text(currency, "symbol") + " " + String.format(java.util.Locale.ROOT, "%.2f", amount));
            }
            return answer;
        });
        // the user's active gold plan (its dates in epoch seconds; the stored purchase is its token) and the gold plans
        // that add to it: a feature it lacks, or more days with its features
        server.route("upgradeOptions", call -> {
            JsonObject held = GoldRoutes.held(server, call.param("userId"), "1", "");
            JsonObject answer = new JsonObject(), data = new JsonObject(), plan = Routes.pick(held == null ? new JsonObject() : held, "sku", "skuType");
            // no plan: an error status with no body, which the app reads as no upgrade available
            if (held == null) return new MockResponse().setResponseCode(404);
            answer.addProperty("status", true);
            com.google.gson.JsonArray upgrades = new com.google.gson.JsonArray();
            for (JsonElement other : server.where("gold_plans", "type", "1")) {
                int more = 0, less = 0;
                for (String field : new String[]{"offline", "family", "days"}) {
                    int compared = Integer.compare(Integer.parseInt(ApiServer.text(other, field)), Integer.parseInt(ApiServer.text(held, field)));
                    more += Math.max(compared, 0);
                    less += Math.max(-compared, 0);
                }
                if (more > 0 && less == 0) upgrades.add(ApiServer.text(other, "sku"));
            }
            plan.addProperty("familySharing", "1".equals(ApiServer.text(held, "family")));
            plan.addProperty("offlineAccess", "1".equals(ApiServer.text(held, "offline")));
            plan.addProperty("startDate", ApiServer.text(held, "sd"));
            plan.addProperty("endDate", ApiServer.text(held, "ed"));
            plan.addProperty("purchaseToken", ApiServer.text(held, "entry"));
            data.add("activePlan", plan);
            data.add("upgradablePlan", upgrades);
            answer.add("data", data);
            return answer;
        });
    }

    /**
     * Job 27: the user's notification preferences (catalogue "preferences": push, SMS and WhatsApp switches, "Yes" or
     * "No", on until the user saves them off) and e-mail preferences, each read back as the user saved it. The e-mail
     * preferences are saved as "1" on, "0" off, and read as the app's list shows them: "0" on, "1" off.
     */
    static void addPreferences(ApiServer server) {
        server.route("notifPref", call -> {
            String user = call.param("uid");
            JsonObject preferences = server.data.getAsJsonObject("preferences"), answer = new JsonObject();
            if ("save".equals(call.param("type"))) {
                for (String channel : new String[]{"push", "sms", "whatsapp"})
                    for (JsonElement pref : preferences.getAsJsonArray(channel))
                        if (call.params.containsKey(ApiServer.text(pref, "key")))
                            keepOne(server, user, "pref " + ApiServer.text(pref, "key"), call.param(ApiServer.text(pref, "key")));
                answer.addProperty("status", "1");
                return answer;
            }
            answer.addProperty("status", user.isEmpty() ? "0" : "1");
            String[][] lists = {{"push", "notificationSettings"}, {"sms", "smsPreferenses"}, {"whatsapp", "whatsappPreferenses"}};
            for (String[] list : lists) {
                com.google.gson.JsonArray items = new com.google.gson.JsonArray();
                for (JsonElement pref : preferences.getAsJsonArray(list[0])) {
                    JsonObject item = Routes.pick(pref, "title", "desc", "key");
                    java.util.List<String> saved = server.stored(user, "pref " + ApiServer.text(pref, "key"));
                    item.addProperty("value", saved.isEmpty() ? "Yes" : saved.get(0));
                    items.add(item);
                }
                answer.add(list[1], items);
            }
            return answer;
        });
        server.route("emailPref", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", call.param("user_id").isEmpty() ? "0" : "1");
            for (JsonElement key : server.data.getAsJsonObject("preferences").getAsJsonArray("email")) {
                java.util.List<String> saved = server.stored(call.param("user_id"), "email " + key.getAsString());
                answer.addProperty(key.getAsString(), saved.isEmpty() || "1".equals(saved.get(0)) ? "0" : "1");
            }
            return answer;
        });
        // the request names the e-mail preferences otherwise than the list does
        server.route("emailPrefSubmit", call -> {
            String[][] names = {{"eoffers", "eoffer"}, {"enotifications", "enoti"}, {"etrends", "etrend"}, {"earticles", "earticle"}, {"edigest", "eartweekend"}};
            for (String[] name : names)
                if (call.params.containsKey(name[0])) keepOne(server, call.param("user_id"), "email " + name[1], call.param(name[0]));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", call.param("user_id").isEmpty() ? "0" : "1");
            return answer;
        });
    }

    /** Stores the value as the user's only one of its kind. */
    static void keepOne(ApiServer server, String user, String kind, String value) {
        for (String old : server.stored(user, kind)) server.store(user, kind, old, false);
        server.store(user, kind, value, true);
    }

    static JsonObject done(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("message", message);
        return answer;
    }

    /** A refused call: HTTP 400 with the error, as the app's repository reads it from the error body. */
    static MockResponse refusal(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", false);
        answer.addProperty("error", error);
        return new MockResponse().setResponseCode(400).setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    /** The stored account with the e-mail, or null. */
    static JsonObject account(ApiServer server, String email) {
        for (JsonElement account : server.list("accounts"))
            if (ApiServer.text(account, "email").equalsIgnoreCase(email)) return account.getAsJsonObject();
        return null;
    }

    /** The signed-in user, as the app's UserNew model reads it. */
    static JsonObject user(JsonObject account) {
        String id = ApiServer.text(account, "user_id");
        JsonObject user = new JsonObject();
        user.addProperty("status", "1");
        user.addProperty("userId", StringUtils.encrypt(id));
        user.addProperty("uuid", StringUtils.encrypt("uu" + id));
        user.addProperty("email", StringUtils.encrypt(ApiServer.text(account, "email")));
        user.addProperty("libraryId", StringUtils.encrypt("0"));
        user.addProperty("is_publisher", "0");
        user.addProperty("token", "tk" + id);
        user.addProperty("ageRating", ApiServer.text(account, "age_rating"));
        user.addProperty("goldEndDate", "");
        user.addProperty("goldFreetrialClaimed", "0");
        return user;
    }
}

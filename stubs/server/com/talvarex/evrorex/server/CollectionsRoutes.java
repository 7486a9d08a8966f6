/*
 * Part of the API stand-in (see ApiServer): the calls of the user's collections, clips and reading zones (jobs 12, 13,
 * 15, 16, 30, 31): the sync check and the user-data sync set, the
 * favourite toggles and the magazine metadata the app keeps for them. Each answer is what the user identified by the call's uid (the app sends its uuid) has
 * stored on the server: favourites, bought issues, subscriptions, interests, followed keywords, bookmarks and
 * clippings, in the shape of the app's models (CheckSyncResponse, MyFavourite, PurchasedMagazineResponse ...).
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

final class CollectionsRoutes {

    private CollectionsRoutes() {
    }

    static void addAll(ApiServer server) {
        addPostedClips(server);
        addInterests(server);
        // job 30: the sync check names the user's data; no stamp is sent, so the app fetches each list in full
        server.route("checksync", call -> {
            String user = call.params.getOrDefault("uid", call.param("Uid"));
            JsonObject answer = new JsonObject();
            if (user.isEmpty() || "0".equals(user)) {
                // a device without a user has nothing synced: its message (which CheckSyncTask reads) is empty
                answer.addProperty("status", "Failure");
                answer.add("msg", new JsonObject());
                return answer;
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("uid", user);
            // the clip nickname the user made (ClipProfileActivity), which the app keeps in its user row
            server.stored(user, "nickname").forEach(nickname -> answer.addProperty("nickname", nickname));
            // a sign-in the server has ended ("signed out" stored for the account) is told to log out
            answer.addProperty("status", server.stored(user, "signed out").isEmpty() ? "Success" : "Logout");
            answer.add("msg", msg);
            return answer;
        });
        server.route("getMyFav", call -> {
            JsonObject entry = new JsonObject(), mid = new JsonObject();
            JsonArray values = new JsonArray();
            server.stored(call.param("uid"), "favourites").forEach(values::add);
            mid.add("values", values);
            entry.add("mid", mid);
            entry.addProperty("lud", String.valueOf(values.size()));
            JsonArray list = new JsonArray();
            if (values.size() > 0) list.add(entry);
            return answer(list);
        });
        // the metadata of a magazine, which the app fetches for the favourites and bought issues it syncs
        server.route("magMeta", call -> {
            JsonObject magazine = Routes.first(server.where("magazines", "id", call.param("mid"))), answer = new JsonObject();
            answer.addProperty("status", magazine.size() == 0 ? "0" : "1");
            if (magazine.size() == 0) return answer;
            JsonObject language = Routes.first(server.where("languages", "lang_code", ApiServer.text(magazine, "lang")));
            answer.addProperty("magId", ApiServer.text(magazine, "id"));
            answer.addProperty("magazineName", ApiServer.text(magazine, "name"));
            answer.addProperty("langCode", ApiServer.text(magazine, "lang"));
            answer.addProperty("magazineLanguage", ApiServer.text(language, "lang"));
            answer.addProperty("publisherName", ApiServer.text(magazine, "publisher"));
            answer.addProperty("ageRate", Routes.isAdult(server, magazine) ? "18" : "7");
            answer.addProperty("isGold", Routes.gold(magazine) ? "1" : "0");
            answer.addProperty("pcat", ApiServer.text(magazine, "category_id"));
            answer.addProperty("edition_id", ApiServer.text(Routes.latestIssue(server, magazine), "id"));
            answer.addProperty("latestIssueName", ApiServer.text(Routes.latestIssue(server, magazine), "name"));
            // the magazine page (job 6) reads these too: no news feed, no subscription plans in the data
            answer.addProperty("newsfeedID", "");
            answer.addProperty("magazineDescription", ApiServer.text(magazine, "publisher") + ", " + ApiServer.text(language, "lang"));
            answer.add("subscriptionDetails", new JsonArray());
            boolean articles = false;
            for (com.google.gson.JsonElement issue : server.where("issues", "magazine_id", ApiServer.text(magazine, "id")))
                articles |= server.where("articles", "issue_id", ApiServer.text(issue, "id")).size() > 0;
            answer.addProperty("isArticleAvailable", articles ? "1" : "0");
            boolean special = server.where("issues", "magazine_id", ApiServer.text(magazine, "id")).asList().stream().anyMatch(i -> ApiServer.text(i, "special").equals("1"));
            answer.addProperty("isSpecialEditionAvailable", special ? "1" : "0");
            for (String none : new String[]{"isCouponAvailable", "isSubscriptionAvailable", "isAdsupported"})
                answer.addProperty(none, "0");
            for (String none : new String[]{"notes", "keywords", "scat", "geoblock", "blockedPages", "pageFrequency", "relatedMagazines"})
                answer.addProperty(none, "");
            answer.add("otherEditions", new JsonArray());
            return answer;
        });
        // job 12: the auto-download of favourites, read ("list") or set ("save") for the user's id
        server.route("autoDownload", call -> {
            String user = call.param("uid");
            if ("save".equals(call.param("type"))) server.store(user, "autoDownload", "Yes", "Yes".equals(call.param("autoDown")));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", user.isEmpty() ? "0" : "1");
            answer.addProperty("autoDown", server.stored(user, "autoDownload").contains("Yes") ? "Yes" : "No");
            return answer;
        });
        // job 16: a new clip profile; a nickname another user or a clip's creator has is refused
        server.route("new_profile", call -> {
            Map<String, String> parts = parts(call);
            String user = parts.getOrDefault("uid", ""), nickname = parts.getOrDefault("nickname", "");
            boolean taken = server.where("clips", "nickname", nickname).size() > 0;
            for (String other : server.data.getAsJsonObject("user").keySet())
                if (!other.equals(user) && server.stored(other, "nickname").contains(nickname)) taken = true;
            JsonObject answer = new JsonObject();
            if (nickname.isEmpty() || user.isEmpty() || taken) {
                answer.addProperty("status", "Failure");
                answer.addProperty("msg", nickname.isEmpty() ? "Enter a nickname" : "This nickname is already taken");
                answer.addProperty("ExistingNickname", taken ? nickname : "");
                return answer;
            }
            server.stored(user, "nickname").forEach(old -> server.store(user, "nickname", old, false));
            server.store(user, "nickname", nickname, true);
            answer.addProperty("status", "Success");
            answer.addProperty("Nickname", nickname);
            answer.addProperty("msg", "Your profile is ready");
            // the user's token, as AccountRoutes gives it to the account whose uuid this is ("uu" + id)
            answer.addProperty("User_token", "tk" + user.replaceFirst("^uu", ""));
            return answer;
        });
        // job 16: the bio and image of the user's clip profile (ClipsRoutes.profile), each kept when sent; the image
        // is served at http://clips.cdn.example/app/profile-image/{nickname}.jpg
        server.route("edit_profile", call -> {
            Map<String, String> parts = parts(call);
            List<String> nickname = server.stored(parts.getOrDefault("uid", ""), "nickname");
            JsonObject answer = new JsonObject();
            answer.addProperty("status", nickname.isEmpty() ? "Failure" : "Success");
            answer.addProperty("msg", nickname.isEmpty() ? "Create your clip profile first" : "Your profile is updated");
            if (nickname.isEmpty()) return answer;
            JsonObject profile = ClipsRoutes.profile(server, nickname.get(0));
            if (parts.containsKey("bio")) profile.addProperty("bio", parts.get("bio"));
            if (parts.containsKey("image")) {
                profile.addProperty("image", parts.get("image"));
                profile.addProperty("profile_image", "http://clips.cdn.example/app/profile-image/" + nickname.get(0) + ".jpg");
            }
            answer.addProperty("Nickname", nickname.get(0));
            return answer;
        });
        server.route("profile-image/", call -> new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer()
                .write(java.util.Base64.getDecoder().decode(ApiServer.text(ClipsRoutes.profile(server, call.name.replaceFirst("\\.jpg$", "")), "image")))));
        // job 31: the smart reading zones (catalogue "zones") around the device's location; none without one
        server.route("getGeoFence", call -> {
            JsonArray zones = new JsonArray();
            if (!call.param("lat").isEmpty() && !call.param("lng").isEmpty()) {
                double lat = Double.parseDouble(call.param("lat")), lng = Double.parseDouble(call.param("lng"));
                for (JsonElement zone : server.list("zones"))
                    if (metres(lat, lng, Double.parseDouble(ApiServer.text(zone, "lat")), Double.parseDouble(ApiServer.text(zone, "lng")))
                            <= Double.parseDouble(ApiServer.text(zone, "radius"))) zones.add(zone);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", zones);
            return answer;
        });
        // the magazines a zone opens: its "goldplusMags"
        server.route("magazine-geofence", call -> {
            JsonArray magazines = new JsonArray();
            for (String id : ApiServer.text(Routes.first(server.where("zones", "lib_id", call.param("libID"))), "goldplusMags").split(","))
                server.where("magazines", "id", id).forEach(magazine -> { if (!id.isEmpty()) magazines.add(magazine); });
            return Routes.magazineHits(server, call, magazines);
        });
        server.route("getAllGeoFence", call -> {
            JsonObject answer = new JsonObject();
            answer.add("data", server.list("zones"));
            return answer;
        });
        server.route("addmy_fav", call -> favourite(server, call, true));
        server.route("deletemy_fav", call -> favourite(server, call, false));
        server.route("getuser_issues", call -> {
            JsonArray list = new JsonArray();
            for (String id : server.stored(call.param("uid"), "issues")) {
                JsonObject issue = Routes.first(server.where("issues", "id", id)), item = new JsonObject();
                item.addProperty("uid", call.param("uid"));
                item.addProperty("mid", ApiServer.text(issue, "magazine_id"));
                item.addProperty("iss_id", id);
                item.addProperty("iss_name", ApiServer.text(issue, "name"));
                item.addProperty("lud", ApiServer.text(issue, "date"));
                list.add(item);
            }
            return answer(list);
        });
        server.route("getuser_subs", call -> {
            JsonArray list = new JsonArray();
            for (String id : server.stored(call.param("uid"), "subscriptions")) {
                JsonObject item = new JsonObject();
                item.addProperty("mid", id);
                list.add(item);
            }
            return answer(list);
        });
        server.route("getGold", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject plan : GoldRoutes.plans(server, call.param("uid"))) list.add(GoldRoutes.goldItem(server, call.param("uid"), plan));
            return answer(list);
        });
        server.route("getMyInterest", call -> {
            JsonArray list = new JsonArray();
            if (!server.stored(call.param("uid"), "interests").isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", call.param("uid"));
                item.addProperty("selected", String.join(",", server.stored(call.param("uid"), "interests")));
                list.add(item);
            }
            return answer(list);
        });
        // job 12: a topic (keyword) the user follows (type "1") or unfollows ("2"), kept as the user's keywords
        server.route("follow_keyword", call -> {
            String user = call.param("uid"), keyword = call.param("keyword").trim(), type = call.param("type");
            boolean valid = !user.isEmpty() && !keyword.isEmpty() && type.matches("[12]");
            if (valid) server.store(user, "keywords", keyword, "1".equals(type));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", valid ? "Success" : "Failure");
            answer.addProperty("msg", valid ? keyword : "No topic to follow");
            return answer;
        });
        server.route("get_followkeyword", call -> {
            JsonArray list = new JsonArray();
            for (String keyword : server.stored(call.param("uid"), "keywords")) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", call.param("uid"));
                item.addProperty("keyword", keyword);
                list.add(item);
            }
            return answer(list);
        });
        server.route("get_clips", call -> {
            JsonArray list = new JsonArray();
            for (String id : server.stored(call.param("uid"), "clippings")) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", call.param("uid"));
                item.addProperty("cid", id);
                // a clip the user posted (addPostedClips): its magazine, issue, page, notes and time
                JsonObject posted = Routes.first(server.where("posted", "cid", id));
                for (String field : new String[]{"mid", "iid", "page", "notes", "ad"}) if (posted.has(field)) item.add(field, posted.get(field));
                list.add(item);
            }
            return answer(list);
        });
        // job 13: a clipping the user deletes from My Collections leaves their clippings
        server.route("delete_clips", call -> {
            boolean kept = server.stored(call.param("uid"), "clippings").contains(call.param("cid"));
            if (kept) server.store(call.param("uid"), "clippings", call.param("cid"), false);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", kept ? "Success" : "Failure");
            return answer;
        });
    }

    /**
     * Job 14: a clip the user cut from a page and posted (a multipart "clip" call: the user's uuid, the magazine,
     * issue and page, notes, public or private "view", an optional description and the image). It is kept in the
     * data's "posted" list for a user with a clip nickname, with the hashtags of its description, and among the
     * user's clippings; its image is served where the app looks for a clipping's image, and the clip lists (GET
     * clip and the others of ClipsRoutes) answer from what is kept.
     */
    static void addPostedClips(ApiServer server) {
        server.route("clip", call -> {
            if (!"POST".equals(call.method)) return ClipsRoutes.list(server, call);
            JsonObject clip = new JsonObject(), answer = new JsonObject();
            parts(call).forEach(clip::addProperty);
            try {
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(ApiServer.text(clip, "image"))));
                String user = ApiServer.text(clip, "uid");
                List<String> nickname = server.stored(user, "nickname");
                if (user.isEmpty() || nickname.isEmpty() || image == null) {
                    answer.addProperty("status", "Failure");
                    answer.addProperty("msg", nickname.isEmpty() ? "Create your clip profile first" : "No image");
                    return answer;
                }
                // the number after the last one given (or, for a catalogue that holds posted clips, the highest of them)
                int last = server.list("posted").asList().stream().mapToInt(posted -> Integer.parseInt(ApiServer.text(posted, "cid").substring(1))).max().orElse(900);
                server.data.addProperty("last_clip", Math.max(last, server.data.has("last_clip") ? server.data.get("last_clip").getAsInt() : 0) + 1);
                String cid = "c" + server.data.get("last_clip").getAsInt();
                clip.addProperty("cid", cid);
                clip.addProperty("nickname", nickname.get(0));
                clip.addProperty("issue_id", ApiServer.text(clip, "iid"));
                clip.addProperty("ad", String.valueOf(System.currentTimeMillis() / 1000));
                clip.addProperty("image_width", String.valueOf(image.getWidth()));
                clip.addProperty("image_height", String.valueOf(image.getHeight()));
                clip.add("hashtag", ClipsRoutes.hashtags(clip));
                server.data.add("posted", server.list("posted"));
                server.list("posted").add(clip);
                server.store(user, "clippings", cid, true);
                server.route(cid + ".jpg", image(server, cid));
                answer.addProperty("status", "Success");
                answer.addProperty("msg", "public".equals(ApiServer.text(clip, "view")) ? "Your clip is posted" : "Your clip is saved");
                answer.addProperty("clip_id", cid);
                return answer;
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** The image of a posted clip, at http://clips.cdn.example/app/clip/{mid}/{iid}/{cid}.jpg. */
    private static java.util.function.Function<ApiServer.Call, Object> image(ApiServer server, String cid) {
        return call -> new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer()
                .write(java.util.Base64.getDecoder().decode(ApiServer.text(Routes.first(server.where("posted", "cid", cid)), "image"))));
    }

    /**
     * Jobs 2, 12: the interests (category ids) the user picks replace the ones stored, and getMyInterest and the user's
     * preference read them back; the hashtags the user follows (kept as "hashtags" of the user whose token,
     * "tk" + id, the call's Authorization header carries: "uu" + id; see ClipsRoutes' follow-hashtag/).
     */
    static void addInterests(ApiServer server) {
        server.route("addmy_interest", call -> {
            String user = call.param("uid");
            JsonObject answer = new JsonObject();
            answer.addProperty("status", user.isEmpty() ? "Failure" : "Success");
            if (user.isEmpty()) return answer;
            server.stored(user, "interests").forEach(old -> server.store(user, "interests", old, false));
            for (String id : call.param("selected").split(","))
                if (server.where("categories", "category_id", id.trim()).size() > 0) server.store(user, "interests", id.trim(), true);
            answer.addProperty("msg", String.join(",", server.stored(user, "interests")));
            return answer;
        });
        server.route("user-preference", call -> {
            JsonObject answer = new JsonObject();
            JsonArray interests = new JsonArray();
            for (String id : server.stored(call.param("uid"), "interests"))
                interests.add(ApiServer.text(Routes.first(server.where("categories", "category_id", id)), "name"));
            answer.addProperty("uid", call.param("uid"));
            answer.add("interests", interests);
            return answer;
        });
        server.route("get-hashtag-following", call -> {
            JsonArray hashtags = new JsonArray();
            server.stored(ClipsRoutes.user(call), "hashtags").forEach(hashtags::add);
            JsonObject answer = new JsonObject();
            answer.add("hashtag", hashtags);
            return answer;
        });
    }

    /**
     * The parts of a multipart form (new_profile, edit_profile, clip), by name: a file's (a part with a filename) in Base64, the
     * others as text.
     */
    private static Map<String, String> parts(ApiServer.Call call) {
        Map<String, String> parts = new HashMap<>();
        String body = new String(call.bytes, java.nio.charset.StandardCharsets.UTF_8);
        if (!body.startsWith("--")) return parts;
        try (okhttp3.MultipartReader reader = new okhttp3.MultipartReader(new okio.Buffer().write(call.bytes), body.split("\r\n", 2)[0].substring(2))) {
            for (okhttp3.MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = part.headers().get("Content-Disposition");
                Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(disposition);
                byte[] value = part.body().readByteArray();
                if (name.find()) parts.put(name.group(1), disposition.contains("filename=")
                        ? java.util.Base64.getEncoder().encodeToString(value) : new String(value, java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return parts;
    }

    /** The distance between two points on the earth, in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** An AddMyFavourite: the magazine is kept among (or taken from) the user's favourites. */
    private static JsonObject favourite(ApiServer server, ApiServer.Call call, boolean keep) {
        JsonObject answer = new JsonObject();
        boolean known = server.where("magazines", "id", call.param("mid")).size() > 0;
        if (known && !call.param("uid").isEmpty()) server.store(call.param("uid"), "favourites", call.param("mid"), keep);
        answer.addProperty("status", known ? "Success" : "Failure");
        answer.addProperty("msg", known ? "" : "No such magazine");
        return answer;
    }

    private static JsonObject answer(JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("msg", list);
        return answer;
    }
}

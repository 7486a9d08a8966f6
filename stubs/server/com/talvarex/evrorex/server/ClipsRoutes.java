/*
 * Part of the API stand-in (see ApiServer): the clip feed's calls (job 15, and the clips of jobs 3, 4 and 12): the
 * clip lists (clip, clip-user/{nickname}, clip-hashtag/{tag}, connect-search), a clip (get-clip/{id}) with its likes,
 * featuring and comments, the likes of comments, following creators and hashtags, profiles and the follower,
 * following, liker and suggested user lists, the users a comment mentions (user-search); job 16's deletion of a clip
 * by its creator (clip/{id}) and reports of clips and profiles (clipFlagReport).
 * Each answer is computed from the catalogue's clips ("clips"), the clips users post ("posted", see
 * CollectionsRoutes.addPostedClips), the clip profiles ("profiles": a nickname's bio and image, the nicknames it
 * follows and those it gets notified of) and what the calls store. The caller is the user whose token ("tk" + id)
 * the Authorization header carries (stored under "uu" + id), acting under the clip nickname stored for them.
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ClipsRoutes {

    /** Clips, comments and users a page. */
    private static final int PAGE = 8;

    private ClipsRoutes() {
    }

    static void addAll(ApiServer server) {
        server.route("get-clip/", call -> page(server, call, clips(server, call, clip -> ApiServer.text(clip, "cid").equals(call.name))));
        server.route("clip-user/", call -> page(server, call, clips(server, call, clip -> ApiServer.text(clip, "nickname").equals(call.name))));
        server.route("clip-hashtag/", call -> page(server, call, clips(server, call,
                clip -> hashtags(clip).asList().stream().anyMatch(tag -> tag.getAsString().equalsIgnoreCase(call.name)))));
        // a like, featuring or its state for the caller's nickname; the star shows for a user with a nickname
        server.route("clip-like/", call -> {
            String me = nickname(server, call);
            JsonObject clip = clip(server, call.name), answer = new JsonObject();
            boolean allowed = clip != null && ("GET".equals(call.method) || !me.isEmpty());
            answer.addProperty("status", allowed ? "Success" : "Failure");
            if (!allowed) return answer;
            if (!"GET".equals(call.method)) server.store("clip " + call.name, "likes", me, "POST".equals(call.method));
            answer.addProperty("like", server.stored("clip " + call.name, "likes").contains(me));
            answer.addProperty("total_likes", String.valueOf(server.stored("clip " + call.name, "likes").size()));
            if (!me.isEmpty()) answer.addProperty("featured", String.valueOf(featured(clip)));
            return answer;
        });
        server.route("clip-feature/", call -> {
            JsonObject clip = clip(server, call.name), answer = new JsonObject();
            boolean allowed = clip != null && !nickname(server, call).isEmpty();
            if (allowed && !"GET".equals(call.method)) clip.addProperty("featured", "POST".equals(call.method) ? "1" : "0");
            answer.addProperty("status", allowed ? "Success" : "Failure");
            if (allowed) answer.addProperty("featured", String.valueOf(featured(clip)));
            return answer;
        });
        // job 16: only the clip's creator deletes it; it leaves every clip list and their clippings
        server.route("clip/", call -> {
            JsonObject clip = clip(server, call.name), answer = new JsonObject();
            String me = nickname(server, call);
            boolean own = "DELETE".equals(call.method) && clip != null && !me.isEmpty() && me.equals(ApiServer.text(clip, "nickname"));
            if (own) {
                for (String list : new String[]{"clips", "posted"}) server.list(list).remove(clip);
                server.store(user(call), "clippings", call.name, false);
            }
            answer.addProperty("status", own ? "Success" : "Failure");
            return answer;
        });
        // job 16: a user's report of a clip or a profile (its kind, "report": clip or profile), kept in the data's "reports"
        server.route("clipFlagReport", call -> {
            boolean known = "clip".equals(call.param("report")) ? clip(server, call.param("clipId")) != null : nicknames(server).contains(call.param("nickname"));
            boolean allowed = known && !user(call).isEmpty() && !call.param("reason").trim().isEmpty();
            if (allowed) {
                JsonObject report = new JsonObject();
                for (String field : new String[]{"report", "clipId", "messageId", "nickname", "reason"}) report.addProperty(field, call.param(field));
                report.addProperty("user", user(call));
                server.data.add("reports", server.list("reports"));
                server.list("reports").add(report);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", allowed ? "Success" : "Failure");
            answer.addProperty("message", allowed ? "Thanks for your report, we will review this " + call.param("report") : known ? "Sign in and give a reason" : "Nothing to report");
            return answer;
        });
        addComments(server);
        addFollows(server);
        server.route("connect-search", call -> {
            List<String> words = Arrays.asList(call.param("query").toLowerCase().trim().split("\\s+"));
            Predicate<String> holds = text -> words.stream().allMatch(text.toLowerCase()::contains);
            JsonArray users = new JsonArray();
            // the users come with the first page of clips (the search adds each page's users to those it shows)
            if (pageAsked(call) == 0) for (String nickname : nicknames(server)) if (holds.test(nickname)) users.add(found(server, nickname));
            JsonObject answer = new JsonObject();
            answer.add("users", users);
            answer.add("clips", page(server, call, clips(server, call, clip -> holds.test(ApiServer.text(clip, "description")))));
            return answer;
        });
        // a comment's mention (a TagCommentResponse): a page of the users whose nickname holds the letters typed after "@"
        server.route("user-search", call -> {
            JsonArray users = new JsonArray();
            nicknames(server).stream().filter(nickname -> nickname.toLowerCase().contains(call.param("query").toLowerCase()))
                    .skip((long) pageAsked(call) * PAGE).limit(PAGE).forEach(nickname -> users.add(found(server, nickname)));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "Success");
            answer.add("user", users);
            return answer;
        });
    }

    /** A user that a search found: nickname, image and whether the profile is verified. */
    private static JsonObject found(ApiServer server, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("name", nickname);
        user.addProperty("profile_thumb", ApiServer.text(profile(server, nickname), "profile_image"));
        user.addProperty("isVerifiedProfile", false);
        return user;
    }

    /**
     * GET clip: a list of the store's clips by splcat, newest first: fe the featured ones, fl those of the nicknames
     * m_nickname follows, na (and any other) all; fy all with those of the magazine categories the user reads (cat)
     * first, fd (the feed) as fy with those of the creators m_nickname follows before them.
     */
    static Object list(ApiServer server, ApiServer.Call call) {
        String kind = call.param("splcat");
        List<String> followed = strings(profile(server, call.param("m_nickname")), "following");
        List<String> categories = Arrays.asList(call.param("cat").split(","));
        List<JsonObject> clips = clips(server, call, clip -> "fe".equals(kind) ? featured(clip)
                : !"fl".equals(kind) || followed.contains(ApiServer.text(clip, "nickname")));
        if (kind.matches("fy|fd")) clips.sort(Comparator.comparing((JsonObject clip) -> "fd".equals(kind) && followed.contains(ApiServer.text(clip, "nickname")) ? 0
                : categories.contains(ApiServer.text(Routes.magazineOf(server, clip), "category_id")) ? 1 : 2));
        return page(server, call, clips);
    }

    /**
     * Comments and replies ("comments": msgId, cid, threadId (the comment a reply answers, "" for a comment),
     * nickname, message, dateTs, likes), posted and deleted by their authors; comment/{clip-id} lists a clip's
     * comments, comment/{msg-id} a comment's replies, newest first; like/{msg-id} likes one.
     */
    private static void addComments(ApiServer server) {
        server.route("comment/", call -> {
            String me = nickname(server, call);
            server.data.add("comments", server.list("comments"));
            JsonObject message = find(server.list("comments"), "msgId", call.name), answer = new JsonObject();
            if ("DELETE".equals(call.method)) {
                boolean own = message != null && !me.isEmpty() && me.equals(ApiServer.text(message, "nickname"));
                if (own) server.list("comments").asList().removeIf(m -> m.equals(message) || call.name.equals(ApiServer.text(m, "threadId")));
                answer.addProperty("status", own);
                answer.addProperty("msg", own ? "Comment removed." : "Only its author can delete a comment.");
                return answer;
            }
            JsonObject clip = clip(server, message == null ? call.name : ApiServer.text(message, "cid"));
            if ("POST".equals(call.method)) {
                boolean allowed = clip != null && !me.isEmpty() && !call.param("message").trim().isEmpty();
                if (allowed) {
                    int id = server.data.has("last_message") ? server.data.get("last_message").getAsInt() + 1 : 1;
                    server.data.addProperty("last_message", id);
                    JsonObject added = new JsonObject();
                    added.addProperty("msgId", "m" + id);
                    added.addProperty("cid", ApiServer.text(clip, "cid"));
                    added.addProperty("threadId", call.param("msgId"));
                    added.addProperty("nickname", me);
                    added.addProperty("message", call.param("message"));
                    added.addProperty("dateTs", System.currentTimeMillis() / 1000);
                    added.add("likes", new JsonArray());
                    server.list("comments").add(added);
                }
                answer.addProperty("status", allowed);
                answer.addProperty("msg", allowed ? "Comment added." : me.isEmpty() ? "Create your clip profile first" : "Type a comment");
                return answer;
            }
            answer.addProperty("status", clip == null ? "Failure" : "Success");
            if (clip == null) return answer;
            String thread = message == null ? "" : call.name;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement m : server.list("comments"))
                if (ApiServer.text(m, "cid").equals(ApiServer.text(clip, "cid")) && ApiServer.text(m, "threadId").equals(thread)) found.add(0, m.getAsJsonObject());
            int page = pageAsked(call);
            JsonArray data = new JsonArray();
            found.stream().skip((long) page * PAGE).limit(PAGE).forEach(m -> data.add(comment(server, m, me)));
            JsonObject header = Routes.pick(item(server, clip), "cid", "nickname", "image", "thumb_image", "mid", "profile_image", "profile_thumb", "total_comments");
            header.addProperty("total_likes", server.stored("clip " + ApiServer.text(clip, "cid"), "likes").size());
            JsonObject paging = new JsonObject();
            paging.addProperty("next", (page + 1) * PAGE < found.size() ? String.valueOf(page + 1) : "");
            answer.add("data", data);
            answer.add("clip", header);
            answer.add("paging", paging);
            return answer;
        });
        server.route("like/", call -> {
            String me = nickname(server, call);
            JsonObject message = find(server.list("comments"), "msgId", call.name), answer = new JsonObject();
            boolean allowed = message != null && !me.isEmpty();
            if (allowed) keep(message, "likes", me, "POST".equals(call.method));
            answer.addProperty("status", allowed);
            answer.addProperty("msg", allowed ? "" : "Create your clip profile first");
            return answer;
        });
    }

    /** A comment or reply as the app's Data reads it, for the viewer's nickname. */
    private static JsonObject comment(ApiServer server, JsonObject message, String viewer) {
        JsonObject data = Routes.pick(message, "msgId", "cid", "threadId", "nickname", "message", "dateTs");
        data.addProperty("type", ApiServer.text(message, "threadId").isEmpty() ? "comment" : "reply");
        data.addProperty("date", message.get("dateTs").getAsLong() * 1000);
        data.addProperty("status", 1);
        data.addProperty("like_count", strings(message, "likes").size());
        data.addProperty("isViwerLiked", strings(message, "likes").contains(viewer));
        data.addProperty("reply_count", server.where("comments", "threadId", ApiServer.text(message, "msgId")).size());
        data.addProperty("profile_image", ApiServer.text(profile(server, ApiServer.text(message, "nickname")), "profile_image"));
        data.addProperty("profile_thumb", ApiServer.text(profile(server, ApiServer.text(message, "nickname")), "profile_image"));
        return data;
    }

    /**
     * Following creators (the caller's profile's "following", and "notify" for those it gets notified of) and
     * hashtags (the user's "hashtags" and "hashtag-notify"), the profiles and the lists of users.
     */
    private static void addFollows(ApiServer server) {
        server.route("follow-user/", call -> {
            String me = nickname(server, call);
            JsonObject answer = new JsonObject();
            boolean allowed = !me.isEmpty() && nicknames(server).contains(call.name);
            answer.addProperty("status", allowed ? "Success" : "Failure");
            answer.addProperty("msg", allowed ? "" : me.isEmpty() ? "Create your clip profile first" : "No such profile");
            if (!allowed) return answer;
            JsonObject mine = profile(server, me);
            boolean notify = "all".equals(call.param("notification"));
            if ("POST".equals(call.method) || "PUT".equals(call.method) && notify) keep(mine, "following", call.name, true);
            if ("DELETE".equals(call.method) || "PUT".equals(call.method)) keep(mine, "notify", call.name, notify);
            if ("DELETE".equals(call.method)) keep(mine, "following", call.name, false);
            // the follow state is the GET's answer (the comments screen reads a follow's or unfollow's answer without one)
            if ("GET".equals(call.method)) {
                answer.addProperty("isFollow", strings(mine, "following").contains(call.name));
                answer.addProperty("notification", strings(mine, "notify").contains(call.name) ? "all" : "none");
            }
            return answer;
        });
        server.route("follow-hashtag/", call -> {
            String user = user(call);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", user.isEmpty() ? "Failure" : "Success");
            if (user.isEmpty()) return answer;
            boolean notify = "all".equals(call.param("notification"));
            if ("POST".equals(call.method) || "PUT".equals(call.method) && notify) server.store(user, "hashtags", call.name, true);
            if ("DELETE".equals(call.method) || "PUT".equals(call.method)) server.store(user, "hashtag-notify", call.name, notify);
            if ("DELETE".equals(call.method)) server.store(user, "hashtags", call.name, false);
            answer.addProperty("isFollow", server.stored(user, "hashtags").contains(call.name));
            answer.addProperty("notification", server.stored(user, "hashtag-notify").contains(call.name) ? "all" : "none");
            return answer;
        });
        server.route("get-profile/", call -> {
            if (!nicknames(server).contains(call.name)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "Failure");
                return answer;
            }
            String me = nickname(server, call);
            JsonObject answer = user(server, call.name, me);
            answer.addProperty("status", "Success");
            answer.addProperty("notification", strings(profile(server, me), "notify").contains(call.name) ? "all" : "none");
            return answer;
        });
        server.route("get-user-follower/", call -> users(server, call, followers(server, call.name)));
        server.route("get-user-following/", call -> users(server, call, strings(profile(server, call.name), "following")));
        server.route("clip-like-list/", call -> users(server, call, server.stored("clip " + call.name, "likes")));
        // the nicknames the user doesn't follow yet, the most followed first
        server.route("user-suggest", call -> {
            String me = call.param("nickname").isEmpty() ? nickname(server, call) : call.param("nickname");
            List<String> suggested = new ArrayList<>(nicknames(server));
            suggested.remove(me);
            suggested.removeAll(strings(profile(server, me), "following"));
            suggested.sort(Comparator.comparing((String nickname) -> -followers(server, nickname).size()));
            return users(server, call, suggested);
        });
    }

    /** A Model.FollowListModel: a page of the nicknames' profiles. */
    private static JsonObject users(ApiServer server, ApiServer.Call call, List<String> nicknames) {
        String me = nickname(server, call);
        JsonObject answer = page(call, nicknames, nickname -> user(server, nickname, me));
        answer.addProperty("status", "Success");
        return answer;
    }

    /** A nickname's profile as the viewer sees it: bio, image, counts of followers, follows, posts and likes. */
    private static JsonObject user(ApiServer server, String nickname, String viewer) {
        JsonObject profile = profile(server, nickname), answer = new JsonObject();
        List<JsonObject> posts = clips(server, null, clip -> ApiServer.text(clip, "nickname").equals(nickname));
        answer.addProperty("nickname", nickname);
        answer.addProperty("bio", ApiServer.text(profile, "bio"));
        answer.addProperty("profile_image", ApiServer.text(profile, "profile_image"));
        answer.addProperty("profile_thumb", ApiServer.text(profile, "profile_image"));
        answer.addProperty("followers_count", followers(server, nickname).size());
        answer.addProperty("following_count", strings(profile, "following").size());
        answer.addProperty("is_following", strings(profile(server, viewer), "following").contains(nickname));
        answer.addProperty("total_post", posts.size());
        answer.addProperty("total_likes", posts.stream().mapToInt(clip -> server.stored("clip " + ApiServer.text(clip, "cid"), "likes").size()).sum());
        answer.addProperty("isVerifiedProfile", false);
        return answer;
    }

    /**
     * The clip profile of a nickname (data "profiles"; the catalogue's creators have theirs, a user's is made when
     * first asked): what its profile, follow and suggestion answers read, and where a profile's edits go.
     */
    static JsonObject profile(ApiServer server, String nickname) {
        if (nickname.isEmpty()) return new JsonObject();
        JsonObject profiles = server.data.has("profiles") ? server.data.getAsJsonObject("profiles") : new JsonObject();
        server.data.add("profiles", profiles);
        if (!profiles.has(nickname)) profiles.add(nickname, new JsonObject());
        return profiles.getAsJsonObject(nickname);
    }

    /** The nicknames that follow the nickname. */
    private static List<String> followers(ApiServer server, String nickname) {
        List<String> found = new ArrayList<>();
        for (String other : nicknames(server)) if (strings(profile(server, other), "following").contains(nickname)) found.add(other);
        return found;
    }

    /** Every clip nickname: of the clips, the profiles and the users who made one. */
    private static Set<String> nicknames(ApiServer server) {
        Set<String> found = new LinkedHashSet<>();
        for (String list : new String[]{"clips", "posted"}) for (JsonElement clip : server.list(list)) found.add(ApiServer.text(clip, "nickname"));
        if (server.data.has("profiles")) found.addAll(server.data.getAsJsonObject("profiles").keySet());
        if (server.data.has("user")) for (String user : server.data.getAsJsonObject("user").keySet()) found.addAll(server.stored(user, "nickname"));
        found.remove("");
        return found;
    }

    /** The user of the call's token ("uu" + id; empty without a token). */
    static String user(ApiServer.Call call) {
        String token = call.param("Authorization");
        return token.isEmpty() ? "" : "uu" + token.replaceFirst("^tk", "");
    }

    /** The clip nickname of the call's user, empty when they have none. */
    private static String nickname(ApiServer server, ApiServer.Call call) {
        return user(call).isEmpty() ? "" : server.stored(user(call), "nickname").stream().findFirst().orElse("");
    }

    /** The catalogue's or a posted clip by its id. */
    private static JsonObject clip(ApiServer server, String cid) {
        JsonObject clip = find(server.list("clips"), "cid", cid);
        return clip != null ? clip : find(server.list("posted"), "cid", cid);
    }

    /**
     * The public clips that pass the test, newest first; for a call, those that its store (storeID), age rating
     * (age_rating: not an adult category's below 18) and languages (lang) let it see.
     */
    private static List<JsonObject> clips(ApiServer server, ApiServer.Call call, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (String list : new String[]{"clips", "posted"})
            for (JsonElement element : server.list(list)) {
                JsonObject clip = element.getAsJsonObject(), magazine = Routes.magazineOf(server, clip);
                if (clip.has("view") && !"public".equals(ApiServer.text(clip, "view")) || !test.test(clip)) continue;
                if (call != null && !call.param("storeID").isEmpty() && !Arrays.asList(ApiServer.text(magazine, "stores").split(",")).contains(call.param("storeID"))) continue;
                if (call != null && call.param("age_rating").matches("\\d+") && Integer.parseInt(call.param("age_rating")) < 18 && Routes.isAdult(server, magazine)) continue;
                if (call != null && !call.param("lang").matches("|.*\\b" + ApiServer.text(magazine, "lang") + "\\b.*")) continue;
                found.add(clip);
            }
        found.sort(Comparator.comparing((JsonObject clip) -> -Long.parseLong(ApiServer.text(clip, "ad"))));
        return found;
    }

    /** A ReaderClipsResponse: the page the call asks of the clips. */
    private static JsonObject page(ApiServer server, ApiServer.Call call, List<JsonObject> clips) {
        return page(call, clips, clip -> item(server, clip));
    }

    /** The page the call asks of the items, as hits with the paging that the lists read. */
    private static <T> JsonObject page(ApiServer.Call call, List<T> items, Function<T, JsonObject> hit) {
        int page = pageAsked(call), pages = (items.size() + PAGE - 1) / PAGE;
        JsonArray hits = new JsonArray();
        items.stream().skip((long) page * PAGE).limit(PAGE).forEach(item -> hits.add(hit.apply(item)));
        JsonObject answer = new JsonObject();
        answer.add("hits", hits);
        answer.addProperty("nbHits", items.size());
        answer.addProperty("page", page);
        answer.addProperty("nbPages", pages);
        answer.addProperty("hitsPerPage", PAGE);
        answer.addProperty("nextpage", page + 1 < pages ? String.valueOf(page + 1) : "");
        return answer;
    }

    /** The page a call asks for: its nextpage (the cursor a list gave, the next page's number), else its page, else 0. */
    private static int pageAsked(ApiServer.Call call) {
        String asked = call.param("nextpage").isEmpty() ? call.param("page") : call.param("nextpage");
        return asked.matches("\\d+") ? Integer.parseInt(asked) : 0;
    }

    /** A ReaderClips: the clip with its magazine and issue, image, hashtags, author's image, likes and comments. */
    static JsonObject item(ApiServer server, JsonObject clip) {
        JsonObject issue = Routes.first(server.where("issues", "id", ApiServer.text(clip, "issue_id"))), magazine = Routes.magazineOf(server, clip);
        JsonObject item = Routes.pick(clip, "cid", "nickname", "description", "page", "ad", "view", "image_width", "image_height");
        item.addProperty("iid", ApiServer.text(issue, "id"));
        item.addProperty("issue_name", ApiServer.text(issue, "name"));
        item.addProperty("mid", ApiServer.text(magazine, "id"));
        item.addProperty("magName", ApiServer.text(magazine, "name"));
        item.addProperty("lang", ApiServer.text(magazine, "lang"));
        item.addProperty("cat", ApiServer.text(magazine, "category_id"));
        item.addProperty("isGold", Routes.gold(magazine) ? "1" : "0");
        item.addProperty("AgeRat", Routes.isAdult(server, magazine) ? "18" : "7");
        item.addProperty("featured", featured(clip) ? "1" : "0");
        item.addProperty("total_likes", String.valueOf(server.stored("clip " + ApiServer.text(clip, "cid"), "likes").size()));
        item.addProperty("total_comments", server.where("comments", "cid", ApiServer.text(clip, "cid")).size());
        // a posted clip's image is served where the app keeps clippings' images (CollectionsRoutes), a catalogue
        // clip's is its page's image, made from the issue's page
        String image = clip.has("image") ? "http://clips.cdn.example/app/clip/" + ApiServer.text(clip, "mid") + "/" + ApiServer.text(clip, "iid") + "/" + ApiServer.text(clip, "cid") + ".jpg"
                : "https://files.publisher.example/" + ApiServer.text(magazine, "id") + "/" + ApiServer.text(issue, "id") + "/page/" + ApiServer.text(clip, "page") + ".jpg";
        item.addProperty("image", image);
        item.addProperty("thumb_image", image);
        item.addProperty("profile_image", ApiServer.text(profile(server, ApiServer.text(clip, "nickname")), "profile_image"));
        item.addProperty("profile_thumb", ApiServer.text(profile(server, ApiServer.text(clip, "nickname")), "profile_image"));
        item.add("hashtag", hashtags(clip));
        return item;
    }

    /** The hashtags of a clip's description. */
    static JsonArray hashtags(JsonObject clip) {
        JsonArray hashtags = new JsonArray();
        for (Matcher tag = Pattern.compile("#(\\w+)").matcher(ApiServer.text(clip, "description")); tag.find(); ) hashtags.add(tag.group(1));
        return hashtags;
    }

    private static boolean featured(JsonObject clip) {
        return "1".equals(ApiServer.text(clip, "featured"));
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) if (value.equals(ApiServer.text(item, field))) return item.getAsJsonObject();
        return null;
    }

    private static List<String> strings(JsonObject item, String field) {
        List<String> values = new ArrayList<>();
        if (item.has(field)) for (JsonElement value : item.getAsJsonArray(field)) values.add(value.getAsString());
        return values;
    }

    /** Adds the value to (or takes it from) the item's list of strings. */
    private static void keep(JsonObject item, String field, String value, boolean keep) {
        List<String> values = strings(item, field);
        values.remove(value);
        if (keep) values.add(value);
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        item.add(field, array);
    }
}

/*
 * The calls the API stand-in (ApiServer) serves, by endpoint name (the last segment of the path, less ".php"),
 * each answer computed from the catalogue and the stored user data, in the shape the app's Gson models read.
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class Routes {

    private Routes() {
    }

    static void addAll(ApiServer server) {
        addLists(server);
        CollectionsRoutes.addAll(server);
        AccountRoutes.addAll(server);
        ArticlesRoutes.addAll(server);
        ReaderRoutes.addAll(server);
        // job 1: the start's store, config, categories and languages
        server.route("getCc", call -> {
            JsonArray stores = server.where("stores", "country_code", ApiServer.text(server.data, "country"));
            JsonArray answer = new JsonArray();
            for (JsonElement store : stores) answer.add(pick(store, "store_id", "country_code"));
            return answer;
        });
        server.route("getCountries", call -> {
            JsonObject names = new JsonObject();
            for (JsonElement store : server.list("stores"))
                if (store.getAsJsonObject().has("news")) names.addProperty(ApiServer.text(store, "store_id"), ApiServer.text(store, "name"));
            JsonObject answer = new JsonObject();
            JsonArray stores = new JsonArray();
            stores.add(names);
            answer.add("stores", stores);
            return answer;
        });
        server.route("getAppConfigAnd", call -> appConfig(server));
        server.route("getAppConfigAnd_test", call -> appConfig(server));
        server.route("getLanguages", call -> {
            String store = call.param("sid");
            JsonArray answer = new JsonArray();
            for (JsonElement language : server.list("languages")) {
                int count = magazines(server, store, "lang", ApiServer.text(language, "lang_code")).size();
                if (count == 0) continue;
                JsonObject item = language.deepCopy().getAsJsonObject();
                item.addProperty("count", String.valueOf(count));
                item.addProperty("store_id", store);
                answer.add(item);
            }
            return answer;
        });
        server.route("getCategories", call -> {
            boolean restrict = "1".equals(call.param("adult_restrict"));
            JsonArray answer = new JsonArray();
            for (JsonElement category : server.list("categories")) {
                if (restrict && category.getAsJsonObject().has("adult")) continue;
                if (magazines(server, call.param("sid"), "category_id", ApiServer.text(category, "category_id")).size() == 0) continue;
                answer.add(pick(category, "category_id", "name", "isPopular"));
            }
            return answer;
        });
    }

    /** job 3, 4, 5, 17: magazines and articles of the store, by category, language, magazine or words */
    static void addLists(ApiServer server) {
        server.route("magazine-filter", call -> magazineHits(server, call, magazineList(server, call)));
        server.route("magazine", call -> {
            // the search's MagResponse: the store's magazines whose name or publisher holds the words
            JsonArray hits = new JsonArray();
            String words = call.param("query").toLowerCase();
            for (JsonElement magazine : magazines(server, call.param("storeID"), "", "")) {
                if (!(ApiServer.text(magazine, "name") + " " + ApiServer.text(magazine, "publisher")).toLowerCase().contains(words)) continue;
                JsonObject hit = pick(magazine, "name");
                hit.addProperty("objectID", ApiServer.text(magazine, "id"));
                hit.addProperty("magName", ApiServer.text(magazine, "name"));
                hit.addProperty("isGold", "1".equals(ApiServer.text(magazine, "free")) ? 0 : 1);
                hit.addProperty("AgeRat", isAdult(server, magazine.getAsJsonObject()) ? 18 : 7);
                JsonArray languages = new JsonArray();
                languages.add(ApiServer.text(magazine, "lang"));
                hit.add("lang", languages);
                hits.add(hit);
            }
            JsonObject answer = new JsonObject();
            answer.add("hits", hits);
            answer.addProperty("page", 0);
            answer.addProperty("nbPages", 1);
            return answer;
        });
        for (String name : new String[]{"article-filter", "trending-article", "article-lang", "new-article", "top-read-article",
                "recommended-reads", "getMultipleCatArticles_v1", "getArticles_v1", "article"}) {
            server.route(name, call -> articleList(server, call));
        }
    }

    /** The store's magazines for a magazine-filter call: categoryID is a category, "BS" (best read), "NA" (new) or "TF" (free). */
    static JsonArray magazineList(ApiServer server, ApiServer.Call call) {
        String category = call.param("categoryID");
        boolean adultAllowed = call.param("age_rating").isEmpty() || Integer.parseInt(call.param("age_rating")) >= 18;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement magazine : magazines(server, call.param("storeID"), "", "")) {
            JsonObject item = magazine.getAsJsonObject();
            if (!adultAllowed && isAdult(server, item)) continue;
            if (!call.param("lang").isEmpty() && !call.param("lang").matches(".*\\b" + ApiServer.text(item, "lang") + "\\b.*")) continue;
            if ("TF".equals(category) && !"1".equals(ApiServer.text(item, "free"))) continue;
            if (!ApiServer.text(item, "name").toLowerCase().contains(call.param("query").toLowerCase())) continue;
            if (!category.matches("BS|NA|TF|") && !category.equals(ApiServer.text(item, "category_id"))) continue;
            found.add(item);
        }
        if ("NA".equals(category)) found.sort(Comparator.comparing((JsonObject m) -> ApiServer.text(latestIssue(server, m), "date")).reversed());
        if ("BS".equals(category)) found.sort(Comparator.comparing((JsonObject m) -> -readers(server, ApiServer.text(m, "id"))));
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    /** A MagDataResponse: the magazines as MagData hits. */
    static JsonObject magazineHits(ApiServer server, ApiServer.Call call, JsonArray magazines) {
        JsonArray hits = new JsonArray();
        for (JsonElement magazine : magazines) {
            JsonObject hit = new JsonObject(), issue = latestIssue(server, magazine.getAsJsonObject());
            hit.addProperty("objectID", ApiServer.text(magazine, "id"));
            hit.addProperty("magName", ApiServer.text(magazine, "name"));
            hit.addProperty("slug", ApiServer.text(magazine, "name").toLowerCase().replace(' ', '-'));
            hit.addProperty("isGold", "1".equals(ApiServer.text(magazine, "free")) ? "0" : "1");
            hit.addProperty("AgeRat", isAdult(server, magazine.getAsJsonObject()) ? "18" : "7");
            hit.addProperty("issueId", ApiServer.text(issue, "id"));
            hit.addProperty("issueName", ApiServer.text(issue, "name"));
            JsonArray categories = new JsonArray();
            categories.add(ApiServer.text(magazine, "category_id"));
            hit.add("cat", categories);
            hits.add(hit);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("nbPages", 1);
        answer.addProperty("page", 0);
        answer.add("hits", hits);
        return answer;
    }

    /** A GetDetailedArticles: the store's articles, by magazine, category, language and words asked for. */
    static JsonObject articleList(ApiServer server, ApiServer.Call call) {
        String store = call.params.getOrDefault("storeID", call.param("sid"));
        String category = call.params.getOrDefault("catID", call.param("cat_id"));
        String language = call.params.getOrDefault("lang", call.param("lan"));
        String words = call.params.getOrDefault("keywords", call.params.getOrDefault("query", call.param("q"))).toLowerCase();
        JsonArray articles = new JsonArray();
        for (JsonElement article : server.list("articles")) {
            JsonObject issue = first(server.where("issues", "id", ApiServer.text(article, "issue_id")));
            JsonObject magazine = first(server.where("magazines", "id", ApiServer.text(issue, "magazine_id")));
            if (!store.isEmpty() && !Arrays.asList(ApiServer.text(magazine, "stores").split(",")).contains(store)) continue;
            if (!call.param("magid").isEmpty() && !call.param("magid").equals(ApiServer.text(magazine, "id"))) continue;
            if (!category.matches("0?") && !Arrays.asList(category.split(",")).contains(ApiServer.text(article, "category_id"))) continue;
            if (call.param("skipArtId").equals(ApiServer.text(article, "id"))) continue;
            if (!language.replaceAll("[^a-z,]", "").isEmpty() && !Arrays.asList(language.replaceAll("[^a-z,]", "").split(",")).contains(ApiServer.text(article, "lang"))) continue;
            if (!words.isEmpty() && !(ApiServer.text(article, "title") + " " + ApiServer.text(article, "body")).toLowerCase().contains(words)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("artid", ApiServer.text(article, "id"));
            item.addProperty("title", ApiServer.text(article, "title"));
            item.addProperty("short_desc", ApiServer.text(article, "body"));
            item.addProperty("language", ApiServer.text(article, "lang"));
            item.addProperty("cat", ApiServer.text(article, "category_id"));
            item.addProperty("magcat", ApiServer.text(first(server.where("categories", "category_id", ApiServer.text(article, "category_id"))), "name"));
            item.addProperty("issueid", ApiServer.text(issue, "id"));
            item.addProperty("issuename", ApiServer.text(issue, "name"));
            item.addProperty("date", ApiServer.text(issue, "date"));
            item.addProperty("magid", ApiServer.text(magazine, "id"));
            item.addProperty("magname", ApiServer.text(magazine, "name"));
            item.addProperty("pgno", "1");
            // a video article's url is its video; a text article's is its JSON file on the articles host
            item.addProperty("aType", article.getAsJsonObject().has("video") ? "1" : "0");
            item.addProperty("url", article.getAsJsonObject().has("video") ? ApiServer.text(article, "video") : "/articles/" + ApiServer.text(magazine, "id") + "/" + ApiServer.text(issue, "id") + "/" + ApiServer.text(article, "id") + "/" + ApiServer.text(article, "id") + ".json");
            articles.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("nbPages", "1");
        answer.addProperty("page", "0");
        answer.addProperty("next", "0");
        answer.add("Articles", articles);
        return answer;
    }

    static JsonObject latestIssue(ApiServer server, JsonObject magazine) {
        JsonObject latest = new JsonObject();
        for (JsonElement issue : server.where("issues", "magazine_id", ApiServer.text(magazine, "id")))
            if (ApiServer.text(issue, "date").compareTo(ApiServer.text(latest, "date")) > 0) latest = issue.getAsJsonObject();
        return latest;
    }

    /** How many users keep the magazine among their favourites. */
    static int readers(ApiServer server, String magazine) {
        int count = 0;
        JsonObject users = server.data.has("user") ? server.data.getAsJsonObject("user") : new JsonObject();
        for (String user : users.keySet()) if (server.stored(user, "favourites").contains(magazine)) count++;
        return count;
    }

    static boolean isAdult(ApiServer server, JsonObject magazine) {
        return first(server.where("categories", "category_id", ApiServer.text(magazine, "category_id"))).has("adult");
    }

    static JsonObject first(JsonArray items) {
        return items.size() == 0 ? new JsonObject() : items.get(0).getAsJsonObject();
    }

    private static JsonObject appConfig(ApiServer server) {
        JsonObject config = server.data.getAsJsonObject("config").deepCopy();
        JsonArray newspaper = new JsonArray();
        for (JsonElement store : server.list("stores"))
            if (store.getAsJsonObject().has("news")) newspaper.add(ApiServer.text(store, "country_code"));
        config.add("newspaper", newspaper);
        config.addProperty("adultRestrictCountries", "");
        return config;
    }

    /** The magazines sold in a store (every store when it is empty) whose field has the value. */
    static JsonArray magazines(ApiServer server, String store, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement magazine : server.where("magazines", field, value)) {
            if (store.isEmpty() || Arrays.asList(ApiServer.text(magazine, "stores").split(",")).contains(store)) found.add(magazine);
        }
        return found;
    }

    static JsonObject pick(JsonElement item, String... fields) {
        JsonObject picked = new JsonObject();
        for (String field : fields) {
            JsonElement value = item.getAsJsonObject().get(field);
            if (value != null) picked.add(field, value);
        }
        return picked;
    }
}

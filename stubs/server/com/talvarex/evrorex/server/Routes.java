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
        addRelated(server);
        CollectionsRoutes.addAll(server);
        ClipsRoutes.addAll(server);
        AccountRoutes.addAll(server);
        ArticlesRoutes.addAll(server);
        ReaderRoutes.addAll(server);
        StoriesRoutes.addAll(server);
        GoldRoutes.addAll(server);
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
        server.route("getAppConfigAnd", call -> appConfig(server, call));
        server.route("getAppConfigAnd_test", call -> appConfig(server, call));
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
                JsonObject item = pick(category, "category_id", "name", "isPopular");
                // the category lists read is_fav as the category's popularity, a number (0: not a top category)
                item.addProperty("is_fav", ApiServer.text(category, "isPopular"));
                answer.add(item);
            }
            return answer;
        });
        // the start's font download worker: the catalogue's fonts, each served at the domain + its name with the bytes
        // of the app's own font file (src/main/assets) that the catalogue gives it, as a missing font is a copy
        server.route("getFonts", call -> {
            JsonObject fonts = server.data.getAsJsonObject("fonts"), answer = new JsonObject();
            JsonArray names = new JsonArray();
            fonts.getAsJsonObject("files").keySet().forEach(names::add);
            answer.add("domain", fonts.get("domain"));
            answer.add("fontNames", names);
            return answer;
        });
        server.route("fonts/", call -> {
            String copy = ApiServer.text(server.data.getAsJsonObject("fonts").get("files"), call.name);
            if (copy.isEmpty()) return new okhttp3.mockwebserver.MockResponse().setResponseCode(404);
            try {
                byte[] bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets", copy));
                return new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "font/" + call.name.substring(call.name.length() - 3))
                        .setBody(new okio.Buffer().write(bytes));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** job 3, 4, 5, 17: magazines and articles of the store, by category, language, magazine or words */
    static void addLists(ApiServer server) {
        server.route("magazine-filter", call -> magazineHits(server, call, magazineList(server, call)));
        // job 3: the home's banners of the store (sid), as BannersResponse's BannersNew; a library banner's ban_id is its library's
        server.route("getBanners", call -> {
            JsonArray banners = new JsonArray();
            for (JsonElement banner : server.list("banners")) {
                if (!Arrays.asList(ApiServer.text(banner, "stores").split(",")).contains(call.param("sid"))) continue;
                JsonObject item = pick(banner, "type", "unit_id");
                item.addProperty("bannerID", ApiServer.text(banner, "ban_id"));
                item.addProperty("bannerName", ApiServer.text(banner, "name"));
                for (String size : new String[]{"imagePath", "imagePath2", "imagePath3"}) item.addProperty(size, ApiServer.text(banner, "image"));
                banners.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("banners", banners);
            return answer;
        });
        // job 4: the names of the collections that hold magazines of the store (storeID), for the search's start page
        server.route("collections", call -> {
            JsonArray names = new JsonArray();
            for (JsonElement collection : server.list("collections"))
                if (Arrays.stream(ApiServer.text(collection, "magazines").split(",")).anyMatch(id -> magazines(server, call.param("storeID"), "id", id).size() > 0))
                    names.add(ApiServer.text(collection, "name"));
            JsonObject answer = new JsonObject();
            answer.add("collections", names);
            return answer;
        });
        server.route("magazine", call -> {
            // the search's MagResponse: the store's magazines whose name or publisher holds the words
            JsonArray hits = new JsonArray();
            String words = call.param("query").toLowerCase();
            for (JsonElement magazine : magazines(server, call.param("storeID"), "", "")) {
                if (!(ApiServer.text(magazine, "name") + " " + ApiServer.text(magazine, "publisher")).toLowerCase().contains(words)) continue;
                JsonObject hit = pick(magazine, "name");
                hit.addProperty("objectID", ApiServer.text(magazine, "id"));
                hit.addProperty("magName", ApiServer.text(magazine, "name"));
                hit.addProperty("new_imgPath", ApiServer.text(magazine, "id") + "/" + ApiServer.text(latestIssue(server, magazine.getAsJsonObject()), "id"));
                hit.addProperty("isGold", gold(magazine) ? 1 : 0);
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

    /**
     * Jobs 3, 6, 8, 9: a magazine's related titles (the store's others of its category, then of its language), the
     * languages of the stories sold in a country's stores, and what is trending in a store: its magazines most kept
     * as favourites, the categories of its articles by their number, and the titles of its country's news.
     */
    static void addRelated(ApiServer server) {
        server.route("magazine-related", call -> {
            JsonObject magazine = first(server.where("magazines", "id", call.param("mid")));
            String store = call.params.getOrDefault("storeID", "");
            boolean adultAllowed = !call.params.containsKey("ageRating") || call.param("ageRating").matches("\\d+") && Integer.parseInt(call.param("ageRating")) >= 18;
            List<JsonObject> related = new ArrayList<>();
            for (String field : new String[]{"category_id", "lang"})
                for (JsonElement other : magazines(server, store, field, ApiServer.text(magazine, field))) {
                    JsonObject item = other.getAsJsonObject();
                    if (magazine.size() > 0 && !item.equals(magazine) && !related.contains(item) && (adultAllowed || !isAdult(server, item))) related.add(item);
                }
            JsonArray answer = new JsonArray();
            related.forEach(answer::add);
            return magazineHits(server, call, answer);
        });
        server.route("localLanguages", call -> {
            JsonArray answer = new JsonArray();
            for (JsonElement language : server.list("languages")) {
                boolean sold = false;
                for (JsonElement store : server.where("stores", "country_code", call.param("cc")))
                    for (JsonElement article : server.where("articles", "lang", ApiServer.text(language, "lang_code")))
                        sold |= magazines(server, ApiServer.text(store, "store_id"), "id", ApiServer.text(magazineOf(server, article), "id")).size() > 0;
                if (!sold) continue;
                JsonObject item = pick(language, "display_name", "lang", "lang_code");
                item.addProperty("name", ApiServer.text(language, "lang"));
                item.addProperty("language_code", ApiServer.text(language, "lang_code"));
                answer.add(item);
            }
            return answer;
        });
        server.route("getTrendingMagArtNews", call -> {
            String store = call.param("sid");
            JsonArray magazines = new JsonArray(), topics = new JsonArray(), news = new JsonArray();
            List<JsonElement> sold = magazines(server, store, "", "").asList();
            sold.stream().sorted(Comparator.comparing((JsonElement m) -> -readers(server, ApiServer.text(m, "id"))))
                    .forEach(m -> magazines.add(ApiServer.text(m, "id")));
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (JsonElement article : server.list("articles"))
                if (sold.contains(magazineOf(server, article)))
                    counts.merge(ApiServer.text(first(server.where("categories", "category_id", ApiServer.text(article, "category_id"))), "name"), 1, Integer::sum);
            counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> topics.add(e.getKey()));
            String country = ApiServer.text(first(server.where("stores", "store_id", store)), "country_code");
            for (JsonElement item : server.where("news", "country", country)) news.add(ApiServer.text(item, "title"));
            // the search reads the three lists in this order; the home's popular topics read "trending_articles"
            JsonArray answer = new JsonArray();
            String[] names = {"trending_Magazines", "trending_articles", "trending_News"};
            JsonArray[] lists = {magazines, topics, news};
            for (int i = 0; i < names.length; i++) {
                JsonObject entry = new JsonObject();
                entry.add(names[i], lists[i]);
                answer.add(entry);
            }
            return answer;
        });
    }

    /** The magazine whose issue holds the article. */
    static JsonObject magazineOf(ApiServer server, JsonElement article) {
        return first(server.where("magazines", "id", ApiServer.text(first(server.where("issues", "id", ApiServer.text(article, "issue_id"))), "magazine_id")));
    }

    /**
     * The store's magazines for a magazine-filter call: categoryID is categories (comma-joined), "BS" (best read), "NA" (new)
     * or "TF" (free), alone or with categories; collections names collections (their magazines), lang languages.
     */
    static JsonArray magazineList(ApiServer server, ApiServer.Call call) {
        String category = call.param("categoryID");
        List<String> categories = Arrays.asList(category.split(","));
        boolean adultAllowed = call.param("age_rating").isEmpty() || Integer.parseInt(call.param("age_rating")) >= 18;
        List<String> collections = Arrays.asList(call.param("collections").split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement magazine : magazines(server, call.param("storeID"), "", "")) {
            JsonObject item = magazine.getAsJsonObject();
            if (!adultAllowed && isAdult(server, item)) continue;
            if (!call.param("lang").isEmpty() && !call.param("lang").matches(".*\\b" + ApiServer.text(item, "lang") + "\\b.*")) continue;
            if (categories.contains("TF") && !"1".equals(ApiServer.text(item, "free"))) continue;
            if (!ApiServer.text(item, "name").toLowerCase().contains(call.param("query").toLowerCase())) continue;
            if (!category.matches("BS|NA|TF|") && !categories.contains(ApiServer.text(item, "category_id"))) continue;
            if (!collections.get(0).isEmpty() && server.list("collections").asList().stream().noneMatch(c -> collections.contains(ApiServer.text(c, "name"))
                    && Arrays.asList(ApiServer.text(c, "magazines").split(",")).contains(ApiServer.text(item, "id")))) continue;
            found.add(item);
        }
        if (categories.contains("NA")) found.sort(Comparator.comparing((JsonObject m) -> ApiServer.text(latestIssue(server, m), "date")).reversed());
        if (categories.contains("BS")) found.sort(Comparator.comparing((JsonObject m) -> -readers(server, ApiServer.text(m, "id"))));
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    /**
     * A MagDataResponse: the magazines as MagData hits, and as fact the categories (cat: code, name), collections (name, an
     * empty belongsTo) and languages (lang: code, name) that they are in, the category page's filter chips.
     */
    static JsonObject magazineHits(ApiServer server, ApiServer.Call call, JsonArray magazines) {
        JsonArray hits = new JsonArray(), categoryFacts = new JsonArray(), collectionFacts = new JsonArray(), languageFacts = new JsonArray();
        for (JsonElement category : server.list("categories"))
            if (magazines.asList().stream().anyMatch(m -> ApiServer.text(m, "category_id").equals(ApiServer.text(category, "category_id"))))
                categoryFacts.add(fact("code", ApiServer.text(category, "category_id"), "name", ApiServer.text(category, "name")));
        for (JsonElement collection : server.list("collections"))
            if (magazines.asList().stream().anyMatch(m -> Arrays.asList(ApiServer.text(collection, "magazines").split(",")).contains(ApiServer.text(m, "id"))))
                collectionFacts.add(fact("name", ApiServer.text(collection, "name"), "belongsTo", ""));
        for (JsonElement language : server.list("languages"))
            if (magazines.asList().stream().anyMatch(m -> ApiServer.text(m, "lang").equals(ApiServer.text(language, "lang_code"))))
                languageFacts.add(fact("code", ApiServer.text(language, "lang_code"), "name", ApiServer.text(language, "display_name")));
        for (JsonElement magazine : magazines) {
            JsonObject hit = new JsonObject(), issue = latestIssue(server, magazine.getAsJsonObject());
            hit.addProperty("objectID", ApiServer.text(magazine, "id"));
            hit.addProperty("magName", ApiServer.text(magazine, "name"));
            hit.addProperty("slug", ApiServer.text(magazine, "name").toLowerCase().replace(' ', '-'));
            hit.addProperty("isGold", gold(magazine) ? "1" : "0");
            hit.addProperty("AgeRat", isAdult(server, magazine.getAsJsonObject()) ? "18" : "7");
            hit.addProperty("issueId", ApiServer.text(issue, "id"));
            hit.addProperty("issueName", ApiServer.text(issue, "name"));
            hit.addProperty("new_imgPath", ApiServer.text(magazine, "id") + "/" + ApiServer.text(issue, "id"));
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
        JsonObject fact = new JsonObject();
        fact.add("cat", categoryFacts);
        fact.add("collections", collectionFacts);
        fact.add("lang", languageFacts);
        answer.add("fact", fact);
        return answer;
    }

    /** A fact entry: two fields and their values. */
    static JsonObject fact(String field, String value, String otherField, String otherValue) {
        JsonObject entry = new JsonObject();
        entry.addProperty(field, value);
        entry.addProperty(otherField, otherValue);
        return entry;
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
            // a category id, or a topic (a story list's)
            if (!category.matches("0?") && !Arrays.asList(category.split(",")).contains(ApiServer.text(article, "category_id"))
                    && !StoriesRoutes.about(server, article, category)) continue;
            if (call.param("skipArtId").equals(ApiServer.text(article, "id"))) continue;
            if (!language.replaceAll("[^a-z,]", "").isEmpty() && !Arrays.asList(language.replaceAll("[^a-z,]", "").split(",")).contains(ApiServer.text(article, "lang"))) continue;
            if (!words.isEmpty() && !(ApiServer.text(article, "title") + " " + ApiServer.text(article, "body")).toLowerCase().contains(words)) continue;
            if (!call.param("issueid").isEmpty() && !call.param("issueid").equals(ApiServer.text(issue, "id"))) continue;
            articles.add(articleItem(server, article.getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("nbPages", "1");
        answer.addProperty("page", "0");
        answer.addProperty("next", "0");
        answer.add("Articles", articles);
        return answer;
    }

    /** An article as the lists' Articles model reads it; its page in the issue is pgno, and it takes that one page. */
    static JsonObject articleItem(ApiServer server, JsonObject article) {
        JsonObject issue = first(server.where("issues", "id", ApiServer.text(article, "issue_id")));
        JsonObject magazine = first(server.where("magazines", "id", ApiServer.text(issue, "magazine_id")));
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
        item.addProperty("pgno", ApiServer.text(article, "page"));
        item.addProperty("pages", ApiServer.text(article, "page"));
        item.addProperty("totalPages", "1");
        // a story's thumbnail is its page's image, made from the issue's page
        item.addProperty("thumb", "https://files.publisher.example/" + ApiServer.text(magazine, "id") + "/" + ApiServer.text(issue, "id") + "/page/" + ApiServer.text(article, "page") + ".jpg");
        // a video article's url is its video; a text article's is its JSON file on the articles host
        item.addProperty("aType", article.has("video") ? "1" : "0");
        item.addProperty("url", article.has("video") ? ApiServer.text(article, "video") : "/articles/" + ApiServer.text(magazine, "id") + "/" + ApiServer.text(issue, "id") + "/" + ApiServer.text(article, "id") + "/" + ApiServer.text(article, "id") + ".json");
        return item;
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

    /** A paid magazine is in Gold, unless the catalogue gives it "gold": "0" (sold issue by issue only). */
    static boolean gold(JsonElement magazine) {
        return !"1".equals(ApiServer.text(magazine, "free")) && !"0".equals(ApiServer.text(magazine, "gold"));
    }

    static JsonObject first(JsonArray items) {
        return items.size() == 0 ? new JsonObject() : items.get(0).getAsJsonObject();
    }

    private static JsonObject appConfig(ApiServer server, ApiServer.Call call) {
        JsonObject config = server.data.getAsJsonObject("config").deepCopy();
        // job 19: a store whose checkout is on the web names its gateway for the in-app twin (sku.inapp) of each gold plan
        String gateway = ApiServer.text(first(server.where("stores", "country_code", call.param("cc"))), "payment_gateway");
        if (!gateway.isEmpty()) {
            JsonObject gateways = new JsonObject();
            for (JsonElement plan : server.where("gold_plans", "type", "1")) gateways.addProperty(ApiServer.text(plan, "sku") + ".inapp", Integer.parseInt(gateway));
            // AppConfigTask keeps the value's toString(), which the payment pages read as JSON
            config.addProperty("payment_gateway", gateways.toString());
        }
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

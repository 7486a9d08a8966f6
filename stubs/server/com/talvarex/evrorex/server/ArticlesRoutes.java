/*
 * The story calls the API stand-in (ApiServer) serves for jobs 8, 9, 11, 18, 32-34, 36 and 38: an article's
 * full text (the JSON file the reader fetches by the article's url), the user's saved articles, and the
 * lists of the partner-news, library, shop and newspaper-filter screens, each computed from the catalogue.
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;

final class ArticlesRoutes {

    private ArticlesRoutes() {
    }

    static void addAll(ApiServer server) {
        // job 8: the reader fetches /articles/<magazine>/<issue>/<article>/<article>.json (the list's "url")
        try (Reader reader = new FileReader(System.getProperty("api.data", "stubs/server/catalogue.json"))) {
            JsonObject catalogue = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement article : catalogue.getAsJsonArray("articles")) {
                String id = ApiServer.text(article, "id");
                server.route(id + ".json", call -> detail(server, Routes.first(server.where("articles", "id", id))));
            }
            // job 18: a partner news item by id (api/v1/evrorex/article/detail/<id>)
            for (JsonElement news : catalogue.getAsJsonArray("news")) {
                String id = ApiServer.text(news, "id");
                server.route(id, call -> dh(newsItem(Routes.first(server.where("news", "id", id)))));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // job 8: a story's text in another language (articleTranslate: mid, issid, artid, langCode), where the catalogue's
        // translations hold it, as the file of its path on the articles host (.../<article>/translated/<lang>.json); other
        // languages are refused (status "0")
        server.route("articleTranslate", call -> {
            JsonObject article = Routes.first(server.where("articles", "id", call.param("artid"))), answer = new JsonObject();
            boolean held = translation(server, call.param("artid"), call.param("langCode")).size() > 0;
            answer.addProperty("status", held ? "1" : "0");
            if (held) answer.addProperty("filepath", "https://articles.newsstand.example"
                    + url(detail(server, article)).replaceFirst("[^/]+$", "translated/" + call.param("langCode") + ".json"));
            else answer.addProperty("msg", "This story is not available in that language");
            return answer;
        });
        server.route("translated/", call -> {
            String[] path = call.path.split("/");
            JsonObject text = translation(server, path[path.length - 3], call.name.replace(".json", ""));
            if (text.size() == 0) return new okhttp3.mockwebserver.MockResponse().setResponseCode(404);
            JsonObject answer = new JsonObject();
            answer.addProperty("title", ApiServer.text(text, "title"));
            answer.addProperty("shortDesc", ApiServer.text(text, "body"));
            answer.addProperty("content", "<p>" + ApiServer.text(text, "body") + "</p>");
            return answer;
        });
        // job 18: the news feed's settings for the country (its tab shows where the country's store has news), and its feed
        server.route("version", call -> {
            JsonObject feed = new JsonObject(), config = new JsonObject();
            feed.addProperty("useDhTab", Routes.first(server.where("stores", "country_code", call.param("cc"))).has("news"));
            feed.addProperty("tabName", "News");
            config.addProperty("version", "1");
            config.add("feedConfig", feed);
            return dh(config);
        });
        // one page of the country's news in the language, with the next page's URL (the same call's, its pageNumber the next) while more remain
        server.route("feed", call -> {
            JsonArray rows = new JsonArray();
            int size = Integer.parseInt(call.param("pageSize")), page = call.param("pageNumber").isEmpty() ? 0 : Integer.parseInt(call.param("pageNumber")), found = 0;
            for (JsonElement news : server.where("news", "country", call.param("cc")))
                if (call.param("langCode").equals(ApiServer.text(news, "lang")) && found++ / size == page)
                    rows.add(newsItem(news.getAsJsonObject()));
            JsonObject data = new JsonObject();
            data.addProperty("count", rows.size());
            data.addProperty("pageNumber", page);
            data.add("rows", rows);
            if (found > (page + 1) * size) data.addProperty("nextPageUrl", HttpUrl.get("https://" + call.host + call.path).newBuilder()
                    .addQueryParameter("cc", call.param("cc")).addQueryParameter("langCode", call.param("langCode"))
                    .addQueryParameter("pageSize", String.valueOf(size)).addQueryParameter("pageNumber", String.valueOf(page + 1)).build().toString());
            return dh(data);
        });
        // job 38: the country stores, each with the language most of its magazines are in
        server.route("getStores", call -> {
            JsonArray stores = new JsonArray();
            for (JsonElement store : server.list("stores")) {
                Map<String, Integer> languages = new TreeMap<>();
                for (JsonElement magazine : Routes.magazines(server, ApiServer.text(store, "store_id"), "", ""))
                    languages.merge(ApiServer.text(magazine, "lang"), 1, Integer::sum);
                JsonObject item = new JsonObject();
                item.addProperty("store_id", ApiServer.text(store, "store_id"));
                item.addProperty("store_name", ApiServer.text(store, "name"));
                item.addProperty("country_code", ApiServer.text(store, "country_code"));
                item.addProperty("sug_lang_code", languages.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse("en"));
                stores.add(item);
            }
            return stores;
        });
        // job 32: the magazines a partner library offers its members, filtered by the words searched for
        server.route("magazine-libaray", call -> {
            JsonArray magazines = new JsonArray();
            String offered = "," + ApiServer.text(Routes.first(server.where("libraries", "id", call.param("libID"))), "magazines") + ",";
            for (JsonElement magazine : server.list("magazines"))
                if (offered.contains("," + ApiServer.text(magazine, "id") + ",")
                        && ApiServer.text(magazine, "name").toLowerCase().contains(call.param("query").toLowerCase())) magazines.add(magazine);
            return Routes.magazineHits(server, call, magazines);
        });
        // job 33: the products shown in the store's magazines, one page of ten at a time from page 0
        server.route("ecommerceDetails", call -> {
            JsonArray products = new JsonArray();
            int first = Integer.parseInt(call.param("page")) * 10;
            for (JsonElement product : server.list("products")) {
                JsonObject magazine = Routes.first(server.where("magazines", "id", ApiServer.text(product, "magazine_id")));
                if (Routes.magazines(server, call.param("store_id"), "id", ApiServer.text(magazine, "id")).size() == 0) continue;
                JsonObject item = new JsonObject();
                item.addProperty("title", ApiServer.text(product, "title"));
                item.addProperty("magz", ApiServer.text(magazine, "name"));
                item.addProperty("link", ApiServer.text(product, "link"));
                item.addProperty("img", "https://files.publisher.example/shop/" + ApiServer.text(product, "id"));
                products.add(item);
            }
            JsonArray page = new JsonArray();
            for (int i = Math.max(first, 0); i < Math.min(first + 10, products.size()); i++) page.add(products.get(i));
            return page;
        });
        // job 11: the user's saved articles (the app sends its uuid as uid)
        server.route("add_art", call -> saved(server, call, true));
        server.route("delete_art", call -> saved(server, call, false));
        server.route("get_art", call -> {
            JsonArray list = new JsonArray();
            for (String id : server.stored(call.param("uid"), "saved_articles")) {
                JsonObject article = detail(server, Routes.first(server.where("articles", "id", id)));
                JsonObject item = new JsonObject();
                item.addProperty("artid", id);
                item.addProperty("mid", ApiServer.text(article, "magazineID"));
                item.addProperty("issid", ApiServer.text(article, "issueID"));
                item.addProperty("arturl", url(article));
                item.addProperty("uid", call.param("uid"));
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("msg", list);
            return answer;
        });
    }

    /** A news item as the app's DhFeedItem reads it. */
    static JsonObject newsItem(JsonObject news) {
        JsonObject item = new JsonObject(), source = new JsonObject();
        item.addProperty("id", ApiServer.text(news, "id"));
        item.addProperty("title", ApiServer.text(news, "title"));
        item.addProperty("content", ApiServer.text(news, "content"));
        item.addProperty("langCode", ApiServer.text(news, "lang"));
        item.addProperty("publishTime", news.get("time").getAsLong());
        source.addProperty("displayName", ApiServer.text(news, "source"));
        item.add("source", source);
        return item;
    }

    /** The news feed's envelope (DhApiResponse). */
    static JsonObject dh(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", data);
        return answer;
    }

    /** Keeps or drops the article among the user's saved articles; an article the catalogue lacks is refused. */
    static JsonObject saved(ApiServer server, ApiServer.Call call, boolean keep) {
        boolean known = server.where("articles", "id", call.param("artid")).size() > 0 && !call.param("uid").isEmpty();
        if (known) server.store(call.param("uid"), "saved_articles", call.param("artid"), keep);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", known ? "Success" : "0");
        answer.addProperty("is_valid", known ? "1" : "0");
        answer.addProperty("is_fav_art", known && keep ? "1" : "0");
        return answer;
    }

    /** The catalogue's text of the article in the language (an empty object when it holds none). */
    static JsonObject translation(ApiServer server, String article, String language) {
        for (JsonElement text : server.where("translations", "article_id", article))
            if (language.equals(ApiServer.text(text, "lang"))) return text.getAsJsonObject();
        return new JsonObject();
    }

    /** The path of the article's JSON file on the articles host. */
    static String url(JsonObject detail) {
        String id = ApiServer.text(detail, "articleID");
        return "/articles/" + ApiServer.text(detail, "magazineID") + "/" + ApiServer.text(detail, "issueID") + "/" + id + "/" + id + ".json";
    }

    /** An article as the reader's GetArticle model reads it. */
    static JsonObject detail(ApiServer server, JsonObject article) {
        JsonObject issue = Routes.first(server.where("issues", "id", ApiServer.text(article, "issue_id")));
        JsonObject magazine = Routes.first(server.where("magazines", "id", ApiServer.text(issue, "magazine_id")));
        JsonObject answer = new JsonObject();
        answer.addProperty("articleID", ApiServer.text(article, "id"));
        answer.addProperty("magazineID", ApiServer.text(magazine, "id"));
        answer.addProperty("magazineName", ApiServer.text(magazine, "name"));
        answer.addProperty("issueID", ApiServer.text(issue, "id"));
        answer.addProperty("issueName", ApiServer.text(issue, "name"));
        answer.addProperty("title", ApiServer.text(article, "title"));
        answer.addProperty("shortDesc", ApiServer.text(article, "body"));
        answer.addProperty("articleContent", "<p>" + ApiServer.text(article, "body") + "</p>");
        answer.addProperty("magzByline", ApiServer.text(magazine, "publisher"));
        answer.addProperty("prefImg", "");
        // the magazine's cover, where the app's own cover addresses lie (CdnUrls.staticMagUrl)
        answer.addProperty("coverImage", "https://rse.publisher.example/static/mag/" + ApiServer.text(magazine, "id"));
        answer.addProperty("shoppable", "0");
        answer.addProperty("isFree", "1".equals(ApiServer.text(magazine, "free")) ? "1" : "0");
        answer.addProperty("langcode", ApiServer.text(article, "lang"));
        answer.addProperty("keywords", ApiServer.text(article, "keywords"));
        answer.addProperty("start", "1");
        // where the story reader fetches the story again (a saved story opens from it)
        answer.addProperty("url", url(answer));
        return answer;
    }
}

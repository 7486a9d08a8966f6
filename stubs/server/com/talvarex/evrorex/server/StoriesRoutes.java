/*
 * Part of the API stand-in (see ApiServer): the calls of jobs 4, 28 and 34 that find stories and news by their words
 * and topics: Discover's search of the store's issues (magsearch search), a topic page's stories (searchByKey) and
 * videos (the YouTube Data API's youtube/v3/search, answered from the catalogue's video stories), and a news item or
 * story in the news feed's shape (magazine/{source}/{id}.json) with its related magazines (getRelatedMags), and
 * job 12's and 28's source page, a magazine's categories and stories (magazine/{id}/category.json, magazine/{id}/{catid}.json).
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;

import okhttp3.mockwebserver.MockResponse;

final class StoriesRoutes {

    private StoriesRoutes() {
    }

    static void addAll(ApiServer server) {
        // job 4: Discover, the pages of the store's issues (adult ones only for an adult rating) that hold the words;
        // job 34: the YouTube host's search, the video stories about the words
        server.route("search", call -> {
            if (call.host.endsWith("googleapis.com")) return videos(server, call.param("q"));
            boolean adultAllowed = call.param("age_rating").isEmpty() || Integer.parseInt(call.param("age_rating")) >= 18;
            JsonArray issues = new JsonArray();
            for (JsonElement magazine : Routes.magazines(server, call.param("Con"), "", ""))
                if (adultAllowed || !Routes.isAdult(server, magazine.getAsJsonObject()))
                    server.where("issues", "magazine_id", ApiServer.text(magazine, "id")).forEach(issues::add);
            return ReaderRoutes.pageHits(server, issues, call.param("q"));
        });
        // job 34: a topic page's stories (NewsLiveModel), those about the key
        server.route("searchByKey", call -> {
            JsonArray articles = new JsonArray();
            for (JsonElement article : server.list("articles")) {
                if (about(server, article, call.param("key"))) articles.add(storyItem(server, article));
            }
            return storyList(articles);
        });
        // jobs 12 and 28: a source's page (NewsSourceActivity), for a magazine's id: magazine/{id}/category.json the
        // categories of its stories, magazine/{id}/{catid}.json its stories of one category (such paths route by their host)
        server.route("newsfeeds.evrorex.com", call -> {
            String[] path = call.path.split("/");
            JsonObject magazine = path.length == 4 && path[1].equals("magazine") ? Routes.first(server.where("magazines", "id", path[2])) : new JsonObject();
            String file = magazine.size() == 0 ? "" : path[3].replace(".json", "");
            JsonArray stories = new JsonArray(), categories = new JsonArray();
            for (JsonElement article : server.list("articles"))
                if (ApiServer.text(Routes.magazineOf(server, article), "id").equals(ApiServer.text(magazine, "id"))) stories.add(article);
            if (file.equals("category")) {
                for (JsonElement category : server.list("categories")) {
                    for (JsonElement article : stories) {
                        if (!ApiServer.text(article, "category_id").equals(ApiServer.text(category, "category_id"))) continue;
                        JsonObject item = new JsonObject();
                        item.addProperty("id", ApiServer.text(category, "category_id"));
                        item.addProperty("name", ApiServer.text(category, "name"));
                        item.add("sub", new JsonArray());
                        categories.add(item);
                        break;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("category", categories);
                return answer;
            }
            if (file.isEmpty() || server.where("categories", "category_id", file).size() == 0) return new MockResponse().setResponseCode(404);
            JsonArray articles = new JsonArray();
            for (JsonElement article : stories) {
                if (!ApiServer.text(article, "category_id").equals(file)) continue;
                // the source page's list reads the time (in seconds) as addeddate
                JsonObject item = storyItem(server, article);
                item.add("addeddate", item.get("date"));
                articles.add(item);
            }
            return storyList(articles);
        });
        // job 28: a news item or story that a push, a topic page or the inbox opens (DetailArticleModel), by its id;
        // the app sends "{source}/{id}" as one path segment
        server.route("magazine/", call -> {
            String path = URLDecoder.decode(call.name, StandardCharsets.UTF_8);
            String id = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
            JsonObject article = Routes.first(server.where("articles", "id", id)), news = Routes.first(server.where("news", "id", id));
            if (article.size() == 0 && news.size() == 0) return new MockResponse().setResponseCode(404);
            JsonObject detail = new JsonObject(), answer = new JsonObject();
            boolean story = article.size() > 0;
            detail.addProperty("headline", ApiServer.text(story ? article : news, "title"));
            detail.addProperty("srcname", story ? ApiServer.text(Routes.magazineOf(server, article), "name") : ApiServer.text(news, "source"));
            detail.addProperty("body", story ? "<p>" + ApiServer.text(article, "body") + "</p>" : ApiServer.text(news, "content"));
            detail.addProperty("tags", ApiServer.text(article, "keywords"));
            detail.addProperty("addeddate", String.valueOf(story ? seconds(server, article) : news.get("time").getAsLong() / 1000));
            detail.addProperty("highres", "");
            detail.addProperty("weburl", "");
            JsonArray details = new JsonArray();
            details.add(detail);
            answer.add("Detail", details);
            return answer;
        });
        // job 28: the magazines related to a story (those of its category) or to a news item (its country's, in its language)
        server.route("getRelatedMags", call -> {
            JsonObject article = Routes.first(server.where("articles", "id", call.param("url"))), news = Routes.first(server.where("news", "id", call.param("url")));
            JsonArray related = article.size() > 0 ? Routes.magazines(server, "", "category_id", ApiServer.text(article, "category_id"))
                    : news.size() == 0 ? new JsonArray() : Routes.magazines(server, ApiServer.text(Routes.first(
                            server.where("stores", "country_code", ApiServer.text(news, "country"))), "store_id"), "lang", ApiServer.text(news, "lang"));
            JsonArray answer = new JsonArray();
            for (JsonElement magazine : related) {
                if (Routes.isAdult(server, magazine.getAsJsonObject())) continue;
                String issue = ApiServer.text(Routes.latestIssue(server, magazine.getAsJsonObject()), "id");
                JsonObject item = new JsonObject();
                item.addProperty("mid", ApiServer.text(magazine, "id"));
                item.addProperty("magname", ApiServer.text(magazine, "name"));
                item.addProperty("issueid", issue);
                item.addProperty("img", "https://files.publisher.example/" + ApiServer.text(magazine, "id") + "/" + issue + "/thumb/2.jpg");
                answer.add(item);
            }
            return answer;
        });
    }

    /** A story as a NewsLiveModel's article: its magazine is its source. */
    static JsonObject storyItem(ApiServer server, JsonElement article) {
        JsonObject magazine = Routes.magazineOf(server, article), item = new JsonObject();
        item.addProperty("title", ApiServer.text(article, "title"));
        item.addProperty("shortDesc", ApiServer.text(article, "body"));
        item.addProperty("thumb", ApiServer.text(Routes.articleItem(server, article.getAsJsonObject()), "thumb"));
        item.addProperty("url", ApiServer.text(article, "id"));
        item.addProperty("src_id", ApiServer.text(magazine, "id"));
        item.addProperty("srcname", ApiServer.text(magazine, "name"));
        item.addProperty("date", String.valueOf(seconds(server, article)));
        item.addProperty("aType", "0");
        return item;
    }

    /** A NewsLiveModel of the articles, on one page. */
    static JsonObject storyList(JsonArray articles) {
        JsonObject answer = new JsonObject();
        answer.addProperty("next", "0");
        answer.add("articles", articles);
        return answer;
    }

    /** A YouTubeModel: the catalogue's video stories about the words, each video's id the story's. */
    static JsonObject videos(ApiServer server, String words) {
        JsonArray items = new JsonArray();
        for (JsonElement article : server.list("articles")) {
            if (!article.getAsJsonObject().has("video") || !about(server, article, words)) continue;
            JsonObject item = new JsonObject(), id = new JsonObject(), snippet = new JsonObject(), thumbnails = new JsonObject(), high = new JsonObject();
            id.addProperty("videoId", ApiServer.text(article, "id"));
            high.addProperty("url", ApiServer.text(Routes.articleItem(server, article.getAsJsonObject()), "thumb"));
            thumbnails.add("high", high);
            snippet.addProperty("title", ApiServer.text(article, "title"));
            snippet.add("thumbnails", thumbnails);
            item.add("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("nextPageToken", "");
        answer.add("items", items);
        return answer;
    }

    /** Whether the story is about the topic: its category's name, its keywords (its topics) or its title hold it. */
    static boolean about(ApiServer server, JsonElement article, String topic) {
        String category = ApiServer.text(Routes.first(server.where("categories", "category_id", ApiServer.text(article, "category_id"))), "name");
        return (category + "," + ApiServer.text(article, "keywords") + "," + ApiServer.text(article, "title")).toLowerCase().contains(topic.toLowerCase());
    }

    /** The date of the story's issue, in seconds. */
    static long seconds(ApiServer server, JsonElement article) {
        String date = ApiServer.text(Routes.first(server.where("issues", "id", ApiServer.text(article, "issue_id"))), "date");
        return LocalDate.parse(date).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
    }
}

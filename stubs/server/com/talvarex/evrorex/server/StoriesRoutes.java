/*
 * Part of the API stand-in (see ApiServer): the calls of jobs 3 and 4 that find stories by their topics and issues by
 * their words: Discover's search of the store's issues (magsearch search), and what a story is about.
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StoriesRoutes {

    private StoriesRoutes() {
    }

    static void addAll(ApiServer server) {
        // job 4: Discover, the pages of the store's issues (adult ones only for an adult rating) that hold the words
        server.route("search", call -> {
            boolean adultAllowed = call.param("age_rating").isEmpty() || Integer.parseInt(call.param("age_rating")) >= 18;
            JsonArray issues = new JsonArray();
            for (JsonElement magazine : Routes.magazines(server, call.param("Con"), "", ""))
                if (adultAllowed || !Routes.isAdult(server, magazine.getAsJsonObject()))
                    server.where("issues", "magazine_id", ApiServer.text(magazine, "id")).forEach(issues::add);
            return ReaderRoutes.pageHits(server, issues, call.param("q"));
        });
    }

    /** Whether the story is about the topic: its category's name, its keywords (its topics) or its title hold it. */
    static boolean about(ApiServer server, JsonElement article, String topic) {
        String category = ApiServer.text(Routes.first(server.where("categories", "category_id", ApiServer.text(article, "category_id"))), "name");
        return (category + "," + ApiServer.text(article, "keywords") + "," + ApiServer.text(article, "title")).toLowerCase().contains(topic.toLowerCase());
    }
}

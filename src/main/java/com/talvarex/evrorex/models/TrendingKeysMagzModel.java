/*
 * Carries magazine suggestions and trending strings, and both start as empty lists.
 */
package com.talvarex.evrorex.models;

import java.util.ArrayList;
import java.util.List;

public class TrendingKeysMagzModel {
    private List<Magazines> suggestions = new ArrayList<>();
    private List<String> Trending = new ArrayList<>();

    public List<Magazines> getSuggestions() {
        return suggestions;
    }

    public List<String> getTrending() {
        return Trending;
    }

    public void setSuggestions(List<Magazines> suggestions) {
        this.suggestions = suggestions;
    }

    public void setTrending(List<String> trending) {
        Trending = trending;
    }

    /**
     * Declared with a void return type, so this is an ordinary method that does nothing, not a
     * constructor.
     */
    public void TrendingKeysModel() {

    }
}

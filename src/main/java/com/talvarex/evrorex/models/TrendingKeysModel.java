/*
 * Read-only holder of five raw lists: suggestions, trending and three trending groups. Being raw,
 * each list returns its elements as Object, which must be cast, and each list is null when not
 * filled.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TrendingKeysModel implements Serializable {
    private ArrayList suggestions;
    private ArrayList trending;
    private ArrayList trending_Magazines;
    private ArrayList trending_News;
    private ArrayList trending_articles;

    public ArrayList getSuggestions() {
        return suggestions;
    }

    public ArrayList getTrending() {
        return trending;
    }

    public ArrayList getTrending_Magazines() {
        return trending_Magazines;
    }

    public ArrayList getTrending_News() {
        return trending_News;
    }

    public ArrayList getTrending_articles() {
        return trending_articles;
    }
}

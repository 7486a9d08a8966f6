package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** An entry of the popular keywords list; its trending articles are the topics shown. */
public class PopularKeywords {

    @SerializedName("trending_articles")
    private List<String> trendingArticles;

    public List<String> getTrendingArticles() {
        return trendingArticles;
    }
}

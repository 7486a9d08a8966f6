package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsLiveModel implements Serializable {
    private String next;
    private ArrayList articles;
    private ArrayList addArticles;

    public String getNext() {
        return next;
    }

    public ArrayList getArticles() {
        return articles;
    }

    public void setArticles(ArrayList articles) {
        this.articles = articles;
    }

    public void setAddArticles(ArrayList addArticles) {
        this.addArticles = addArticles;
    }

    public static class Article implements Serializable {
    }
}

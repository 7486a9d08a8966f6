package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class YouTubeModel implements Serializable {
    private String nextPageToken;
    private List<Items> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Items> getItems() {
        return items;
    }

    public static class Items implements Serializable {
    }
}

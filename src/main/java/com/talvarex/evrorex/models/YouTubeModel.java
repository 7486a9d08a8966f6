/*
 * Holds one page of video search results as nested read-only types. Each item has an id holding
 * videoId and a snippet holding a title and thumbnails, of which only the high one is kept. No
 * type has setters, so values arrive by deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

/** A page of videos from the video search. */
public class YouTubeModel implements Serializable {
    private String nextPageToken;
    private List<Items> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Items> getItems() {
        return items;
    }

    /**
     * Any level can be null: reading a thumbnail URL means checking items, snippet, thumbnails and
     * high in turn.
     */
    public static class Items implements Serializable {
        private Id id;
        private Snippet snippet;

        public Id getId() {
            return id;
        }

        public Snippet getSnippet() {
            return snippet;
        }
    }

    public static class Id implements Serializable {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }

    public static class Snippet implements Serializable {
        private String title;
        private Thumbnails thumbnails;

        public String getTitle() {
            return title;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }
    }

    public static class Thumbnails implements Serializable {
        private Thumbnail high;

        public Thumbnail getHigh() {
            return high;
        }
    }

    public static class Thumbnail implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

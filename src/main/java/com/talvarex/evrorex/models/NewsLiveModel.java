/*
 * Accumulates articles across pages. setArticles replaces the held list outright, while
 * setAddArticles appends to whatever list is held, so the order of those calls decides whether
 * earlier pages survive. Article is an inner class, so each instance carries a reference to its
 * enclosing page.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A page of news stories from the news feed; next is the page that follows. */
public class NewsLiveModel implements Serializable {
    private String next;
    /**
     * Starts empty rather than null, so appending works before any setArticles call. For example,
     * appending 10 and then 20 articles leaves 30, in arrival order.
     */
    private ArrayList<Article> articles = new ArrayList<>();

    public String getNext() {
        return next;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }

    /**
     * Stores the given list itself, so later appends also change the caller's list, and passing
     * null makes the next append throw.
     */
    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    /** Adds a further page of stories after those already held. */
    public void setAddArticles(List<Article> articles) {
        // addAll keeps duplicates and throws NullPointerException when the argument is null; an
        // empty list leaves the page unchanged.
        this.articles.addAll(articles);
    }

    /** One news story: its title, summary, picture, link, source and dates. */
    public class Article implements Serializable {
        /**
         * Because Article is not static, creating one needs a NewsLiveModel, and serializing one
         * also writes its whole page. title, like aType, has only a getter and keeps whatever
         * value was filled in.
         */
        private String title;
        private String shortDesc;
        private String thumb;
        private String url;
        private String src_id;
        private String srcname;
        private String date;
        private String addeddate;
        private String aType;

        public String getTitle() {
            return title;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public void setShortDesc(String shortDesc) {
            this.shortDesc = shortDesc;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSrc_id() {
            return src_id;
        }

        public void setSrc_id(String src_id) {
            this.src_id = src_id;
        }

        public String getSrcname() {
            return srcname;
        }

        public void setSrcname(String srcname) {
            this.srcname = srcname;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAddeddate() {
            return addeddate;
        }

        public void setAddeddate(String addeddate) {
            this.addeddate = addeddate;
        }

        public String getaType() {
            return aType;
        }
    }
}

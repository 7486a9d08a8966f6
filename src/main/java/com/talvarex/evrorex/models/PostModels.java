/*
 * Response holding a list of posts with status, country and shareBy. Those three are read-only,
 * while screenShotUri and shareUrl can be set after the object is filled; shareUrl has a setter
 * but no getter here. Each Post keeps its identity fields read-only and exposes setters only for
 * likecount, islike and isfollow. Those are the three values that can change, in place, while a
 * list is shown.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PostModels implements Serializable {
    private String status;
    private String country;
    /**
     * There is no initializer or setter, so this stays null unless filled, and callers should
     * check it before iterating.
     */
    private ArrayList<Post> post;
    private String shareBy;
    private String screenShotUri;
    private String shareUrl;

    public String getStatus() {
        return status;
    }

    public String getCountry() {
        return country;
    }

    public ArrayList<Post> getPost() {
        return post;
    }

    public String getShareBy() {
        return shareBy;
    }

    public String getScreenShotUri() {
        return screenShotUri;
    }

    public void setScreenShotUri(String screenShotUri) {
        this.screenShotUri = screenShotUri;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /** One community post: the magazine page it shares, its kind and its state. */
    public static class Post implements Serializable {
        /**
         * Post is static, so posts serialize and deserialize without an outer PostModels.
         */
        private String postid;
        private String status;
        private String title;
        private String image;
        private String magid;
        private String issid;
        private String posttype;
        private String usrid;
        private String usrname;
        /**
         * Counts and flags are held as strings, so any arithmetic or true/false test must parse
         * the text first. For example, raising a count of "4" means parsing it, adding 1 and
         * storing "5" through setLikecount.
         */
        private String likecount;
        private String islike;
        private String isfollow;

        public String getPostid() {
            return postid;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getMagid() {
            return magid;
        }

        public String getIssid() {
            return issid;
        }

        public String getPosttype() {
            return posttype;
        }

        public String getUsrid() {
            return usrid;
        }

        public String getUsrname() {
            return usrname;
        }

        public String getLikecount() {
            return likecount;
        }

        public void setLikecount(String likecount) {
            this.likecount = likecount;
        }

        public String getIslike() {
            return islike;
        }

        public void setIslike(String islike) {
            this.islike = islike;
        }

        public String getIsfollow() {
            return isfollow;
        }

        public void setIsfollow(String isfollow) {
            this.isfollow = isfollow;
        }
    }
}

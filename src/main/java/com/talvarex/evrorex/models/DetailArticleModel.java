/*
 * Holds a list of article entries plus a map of extra name-value pairs, and both are Serializable
 * so the whole model can be written with Java serialization. Each entry is an inner Detail with
 * string fields, an Integer catid and its own extra-property map. getDetail and
 * getAdditionalProperties return the live collections, so callers edit them in place, while
 * setDetail swaps out the whole list.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailArticleModel implements Serializable {

    public List<Detail> getDetail() {
        return Detail;
    }

    /**
     * Values are plain Objects, so serializing the model fails with NotSerializableException if
     * any stored value is not Serializable. A put under an existing name replaces the earlier
     * value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Replaces the list reference outright. Passing null makes getDetail return null.
     */
    public void setDetail(List<Detail> detail) {
        Detail = detail;
    }

    /**
     * This field shares its name with the Detail type, and Java tells the two apart by context.
     * Its initializer runs at construction no matter where it sits in the class body, so getDetail
     * starts with an empty list.
     */
    private List<Detail> Detail = new ArrayList<Detail>();


    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    /**
     * Detail is a non-static inner class. Every Detail holds a hidden reference to its enclosing
     * DetailArticleModel, must be created as model.new Detail(), and serializing a Detail also
     * serializes that enclosing model.
     */
    public class Detail implements Serializable{

        /**
         * An Integer rather than an int, so it can be null when unset. Unboxing a null value to
         * int throws NullPointerException.
         */
        private Integer catid;
        private String keywordfile;
        private String headline;
        private String srcname;
        private String city;
        private String video;
        private String logo;
        private String format;
        private String body;
        private String highres;
        private String tags;
        private String lowres;
        private String citydate;
        private String date;
        private String weburl;
        private String author;
        private String savedtime;
        private String addeddate;
        private Map<String, Object> additionalProperties;

        /**
         * The map is created here so setAdditionalProperty never meets a null map. All other
         * fields stay null until they are set.
         */
        public Detail() {
            this.additionalProperties = new HashMap<String, Object>();
        }

        public Integer getCatid() {
            return catid;
        }

        public void setCatid(Integer catid) {
            this.catid = catid;
        }

        public String getKeywordfile() {
            return keywordfile;
        }

        public void setKeywordfile(String keywordfile) {
            this.keywordfile = keywordfile;
        }

        public String getHeadline() {
            return headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getSrcname() {
            return srcname;
        }

        public void setSrcname(String srcname) {
            this.srcname = srcname;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getHighres() {
            return highres;
        }

        public void setHighres(String highres) {
            this.highres = highres;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getLowres() {
            return lowres;
        }

        public void setLowres(String lowres) {
            this.lowres = lowres;
        }

        public String getCitydate() {
            return citydate;
        }

        public void setCitydate(String citydate) {
            this.citydate = citydate;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getWeburl() {
            return weburl;
        }

        public void setWeburl(String weburl) {
            this.weburl = weburl;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getSavedtime() {
            return savedtime;
        }

        public void setSavedtime(String savedtime) {
            this.savedtime = savedtime;
        }

        public String getAddeddate() {
            return addeddate;
        }

        public void setAddeddate(String addeddate) {
            this.addeddate = addeddate;
        }

        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        /**
         * Uses HashMap put: a repeated name overwrites the earlier value, and a null name is
         * allowed.
         */
        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

    }
}

/*
 * Plain data holder for a zone list reply: an outer object with one list and a nested record per
 * zone. It is read only through getters, since no field has a setter or a constructor argument.
 * Nearly every field is text, including coordinates and times, so callers convert them themselves;
 * only time_access is a number. Both classes are Serializable, so a whole reply or a single zone
 * can be put in an Intent or Bundle.
 */
package com.talvarex.evrorex.geofencing.mylocation;

import java.io.Serializable;
import java.util.List;

/**
 * A geofence (Smart Reading Zone) reply: the zones in data, each with its place, look, the texts
 * shown on arrival and exit, and the access it grants (passcode, type, time window, magazines).
 */
public class GeoModel implements Serializable {

    /**
     * No initializer: getData returns null, not an empty list, when the reply had no list.
     */
    private List<data> data;

    public List<data> getData() {
        return data;
    }

    /**
     * Must stay Serializable too, or serializing the outer object fails on its list elements.
     */
    public static class data implements Serializable {
        private String lib_id;
        private String loc_name;
        /**
         * Latitude and longitude are kept as text; a caller needing numbers must parse them and
         * handle null or malformed text.
         */
        private String lat;
        private String lng;
        private String type;
        private String translated_type;
        private String icon_url;
        private String image_url;
        private String color_code;
        private String description;
        private String notification;
        private String welcome;
        private String thankmsg;
        private String passcode;
        private String access_type;
        private String start_time;
        private String end_time;
        private String isguest;
        private String ageRating;
        private String excludedMid;
        private String goldplusMags;
        /**
         * The one primitive field: an absent value reads as 0, where the String fields read as
         * null.
         */
        private int time_access;

        public String getLib_id() {
            return lib_id;
        }

        public String getLoc_name() {
            return loc_name;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getType() {
            return type;
        }

        public String getTranslated_type() {
            return translated_type;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getColor_code() {
            return color_code;
        }

        public String getDescription() {
            return description;
        }

        public String getNotification() {
            return notification;
        }

        public String getWelcome() {
            return welcome;
        }

        public String getThankmsg() {
            return thankmsg;
        }

        public String getPasscode() {
            return passcode;
        }

        public String getAccess_type() {
            return access_type;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getIsguest() {
            return isguest;
        }

        public String getAgeRating() {
            return ageRating;
        }

        public String getExcludedMid() {
            return excludedMid;
        }

        public String getGoldplusMags() {
            return goldplusMags;
        }

        public int getTime_access() {
            return time_access;
        }
    }
}

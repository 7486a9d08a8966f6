/*
 * Holds a response with a status flag and a data block. The data block carries one active plan and
 * a list of strings in upgradablePlan. All three types are plain beans with getters and setters
 * and no logic. Gson's SerializedName annotations on ActivePlan bind each field to a JSON key of
 * the same name. Every type implements Serializable, so the whole graph can be passed along as one
 * object.
 */
package com.evrorex.googleinapp.billing.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class InitUpgradeResponse implements Serializable {

    /**
     * Stays null unless setData is called or deserialization fills it, so callers of getData()
     * must handle null.
     */
    private Data data;
    /**
     * A primitive that defaults to false, so an absent flag reads the same as an explicit false.
     */
    private boolean status;

    public Data getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing InitUpgradeResponse and
     * is built directly as response.new Data().
     */
    public class Data implements Serializable {
        private ActivePlan activePlan ;
        private ArrayList<String> upgradablePlan;

        public ActivePlan getActivePlan() {
            return activePlan;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made by a caller are visible
         * here.
         */
        public ArrayList<String> getUpgradablePlan() {
            return upgradablePlan;
        }

        public void setActivePlan(ActivePlan activePlan) {
            this.activePlan = activePlan;
        }

        public void setUpgradablePlan(ArrayList<String> upgradablePlan) {
            this.upgradablePlan = upgradablePlan;
        }
    }

    /**
     * Also an inner class, so building one directly likewise needs an enclosing response instance.
     */
    public class ActivePlan implements Serializable {
        /**
         * Each annotation fixes the JSON key, so renaming a field keeps the mapped key unchanged.
         */
        @SerializedName("purchaseToken")
        private String purchaseToken;

        @SerializedName("sku")
        private String sku;

        /**
         * Primitive booleans, so a missing key leaves false rather than null.
         */
        @SerializedName("familySharing")
        private boolean familySharing;

        @SerializedName("offlineAccess")
        private boolean offlineAccess;

        @SerializedName("skuType")
        private String skuType;

        @SerializedName("packageName")
        private String packageName;

        /**
         * Dates stay raw strings with no parsing or format check, so any conversion falls to the
         * reader.
         */
        @SerializedName("startDate")
        private String startDate;

        @SerializedName("endDate")
        private String endDate;

        public String getEndDate() {
            return endDate;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getSku() {
            return sku;
        }

        public String getSkuType() {
            return skuType;
        }

        public String getStartDate() {
            return startDate;
        }

        public boolean isFamilySharing() {
            return familySharing;
        }

        public boolean isOfflineAccess() {
            return offlineAccess;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setFamilySharing(boolean familySharing) {
            this.familySharing = familySharing;
        }

        public void setOfflineAccess(boolean offlineAccess) {
            this.offlineAccess = offlineAccess;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setSkuType(String skuType) {
            this.skuType = skuType;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

    }




}

package com.talvarex.evrorex.utils;

public abstract class ProductIds {
    /**
     * These fields are public and not final, so reassigning one changes what isGoldProduct
     * matches.
     */
    public static String FAMILY_UPGRADE_SKU = "com.evrorex.andr.family.upgrade.share";
    public static String GOLD_1YEAR_3MONTH_SKU = "com.talvarex.evrorex.gold1year.1usd.3m";
    public static String GOLD_1MONTH_14_99_SKU = "com.evrorex.gold.1month.14.99usd";
    public static String GOLD_1YEAR_149_99_SKU = "com.evrorex.gold.1year.149.99";
    public static String GOLD_1MONTH_14_99_NO_TRIAL_SKU = "com.evrorex.gold.1month.14.99nofreetrial";
    public static String GOLD_1MONTH_8_99_SKU = "com.evrorex.gold.1month.8.99";
    public static String GOLD_1MONTH_9_99_NO_TRIAL_SKU = "com.evrorex.gold.1month.9.99.nofreetrial";
    public static String GOLD_1YEAR_89_99_SKU = "com.evrorex.gold.1year.89.99";
    public static String GOLD_1YEAR_99_99_NO_TRIAL_SKU = "com.evrorex.gold.1year.99.99.nofreetrial";
    public static String GOLD_1YEAR_89_99_NO_TRIAL_SKU = "com.evrorex.gold.1year.89.99.nofreetrial";
    public static String GOLD_1YEAR_OFFER_INR1999_SKU = "com.gold.1year.offer.withoutfamilyshare.inr1999";
    public static String GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU = "com.gold.1year.offer.familyshare.inr2499";
    public static String GOLD_1YEAR_OFFER_INR1999_INAPP_SKU = "com.gold.1year.offer.withoutfamilyshare.inr1999.inapp";
    public static String GOLD_1YEAR_OFFER_FAMILY_INR2499_INAPP_SKU = "com.gold.1year.offer.familyshare.inr2499.inapp";
    public static String GOLD_1YEAR_ONLINE_INR1188_SKU = "com.gold.1year.offer.onlineaccess.inr1188";
    public static String GOLD_1YEAR_ONLINE_INR1188_INAPP_SKU = "com.gold.1year.offer.onlineaccess.inr1188.inapp";
    public static String GOLD_1YEAR_SKU = "com.talvarex.evrorex.gold1year";
    public static String GOLD_1YEAR_OFFER_SKU = "com.talvarex.evrorex.gold1year.offer";
    public static String ONE_YEAR_FAMILY_SKU = "com.talvarex.evrorex.oneyear.familyshare";
    public static String GOLD_1MONTH_ONLINE_INR199_SKU = "com.gold.1month.onlineaccess.inr199";
    public static String GOLD_1MONTH_ONLINE_INR199_INAPP_SKU = "com.gold.1month.onlineaccess.inr199.inapp";
    public static String GOLD_1MONTH_INR299_SKU = "com.gold.1month.withoutfamilyshare.inr299";
    public static String GOLD_1MONTH_INR299_INAPP_SKU = "com.gold.1month.withoutfamilyshare.inr299.inapp";
    public static String GOLD_1MONTH_FAMILY_INR399_SKU = "com.gold.1month.familyshare.inr399";
    public static String GOLD_1MONTH_FAMILY_INR399_INAPP_SKU = "com.gold.1month.familyshare.inr399.inapp";
    public static String GOLD_1MONTH_SPECIAL_9_99_SKU = "com.evrorex.gold.1month.specialpurchase.9.99";



    public static String GOLDLITE_1YEAR_SKU = "com.evrorex.goldlite.1year";
    public static String GOLDLITE_1MONTH_SKU = "com.evrorex.goldlite.1month";




    /**
     * Matching ignores case. A null sku throws NullPointerException. The .inapp, online-access,
     * INR299/INR399 monthly, 8.99, 89.99, 14.99 no-trial, 1-year 3-month and family upgrade SKUs
     * are not matched.
     */
    public static boolean isGoldProduct(String sku) {
        return sku.equalsIgnoreCase(GOLD_1YEAR_149_99_SKU) ||
                sku.equalsIgnoreCase(GOLD_1YEAR_99_99_NO_TRIAL_SKU)
                || sku.equalsIgnoreCase(GOLD_1YEAR_SKU) ||
                sku.equalsIgnoreCase(GOLDLITE_1YEAR_SKU) ||
                sku.equalsIgnoreCase(GOLD_1MONTH_14_99_SKU) ||
                sku.equalsIgnoreCase(GOLD_1MONTH_9_99_NO_TRIAL_SKU) ||
                sku.equalsIgnoreCase(GOLDLITE_1MONTH_SKU) ||
                sku.equalsIgnoreCase(GOLD_1YEAR_OFFER_INR1999_SKU) ||
                sku.equalsIgnoreCase(GOLD_1YEAR_OFFER_SKU) ||
                sku.equalsIgnoreCase(GOLD_1MONTH_SPECIAL_9_99_SKU) ||
                sku.equalsIgnoreCase(GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU) ||
                sku.equalsIgnoreCase(ONE_YEAR_FAMILY_SKU);
    }
}

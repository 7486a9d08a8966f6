/*
 * Holds the store product ids the app buys and checks as public static String fields, groups them
 * under aliases, and decides which ids count as gold. Each alias copies its base field's string
 * when the class initializes, in declaration order. Bases must therefore stay declared above their
 * aliases, and reassigning a base at run time leaves its aliases unchanged. isGoldProduct reads
 * the fields at call time, so a reassigned field changes its answer.
 */
package com.talvarex.evrorex.utils;

public abstract class ProductIds {
    /**
     * Not among the ids that isGoldProduct accepts.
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
    /**
     * Of the INR ids below, isGoldProduct accepts only the yearly without-family and yearly family
     * subscriptions. It does not accept their .inapp twins or the online and monthly ones.
     */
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



    /**
     * Both goldlite ids are accepted by isGoldProduct.
     */
    public static String GOLDLITE_1YEAR_SKU = "com.evrorex.goldlite.1year";
    public static String GOLDLITE_1MONTH_SKU = "com.evrorex.goldlite.1month";

    /*
     * The plan tiers of the India and upgrade screens under the names those screens use: basic is
     * online access, offline is without family share, and the full plan has family share; each
     * subscription has an in-app twin (.inapp), read as the ALT / InApp name.
     */
    public static String GOLD_YEARLY_BASIC = GOLD_1YEAR_ONLINE_INR1188_SKU;
    public static String GOLD_YEARLY_BASIC_ALT = GOLD_1YEAR_ONLINE_INR1188_INAPP_SKU;
    public static String GOLD_YEARLY_OFFLINE = GOLD_1YEAR_OFFER_INR1999_SKU;
    public static String GOLD_YEARLY_OFFLINE_ALT = GOLD_1YEAR_OFFER_INR1999_INAPP_SKU;
    public static String GOLD_YEARLY = GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU;
    public static String GOLD_YEARLY_ALT = GOLD_1YEAR_OFFER_FAMILY_INR2499_INAPP_SKU;
    /**
     * Points at the older one-year family id, which isGoldProduct accepts.
     */
    public static String GOLD_YEARLY_LEGACY = ONE_YEAR_FAMILY_SKU;
    /**
     * Holds the same string as GOLD_YEARLY and familyYearSub, so a check against any of the three
     * matches the same purchase.
     */
    public static String GOLD_FAMILY_PLAN = GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU;
    public static String GOLD_MONTHLY_BASIC = GOLD_1MONTH_ONLINE_INR199_SKU;
    public static String GOLD_MONTHLY_BASIC_ALT = GOLD_1MONTH_ONLINE_INR199_INAPP_SKU;
    public static String GOLD_MONTHLY_OFFLINE = GOLD_1MONTH_INR299_SKU;
    public static String GOLD_MONTHLY_OFFLINE_ALT = GOLD_1MONTH_INR299_INAPP_SKU;
    public static String GOLD_MONTHLY = GOLD_1MONTH_FAMILY_INR399_SKU;
    public static String GOLD_MONTHLY_ALT = GOLD_1MONTH_FAMILY_INR399_INAPP_SKU;
    /**
     * The default ids equal the BASIC aliases above. For example, defaultYearSub and
     * GOLD_YEARLY_BASIC hold the same online-access string.
     */
    public static String defaultYearSub = GOLD_1YEAR_ONLINE_INR1188_SKU;
    public static String defaultYearInApp = GOLD_1YEAR_ONLINE_INR1188_INAPP_SKU;
    public static String defaultMonthSub = GOLD_1MONTH_ONLINE_INR199_SKU;
    public static String defaultMonthInApp = GOLD_1MONTH_ONLINE_INR199_INAPP_SKU;
    /**
     * The offline and family groups repeat the OFFLINE and full-plan aliases, each adding a
     * Standard id that points at an older yearly product.
     */
    public static String offlineYearSub = GOLD_1YEAR_OFFER_INR1999_SKU;
    public static String offlineYearInApp = GOLD_1YEAR_OFFER_INR1999_INAPP_SKU;
    public static String offlineYearStandard = GOLD_1YEAR_SKU;
    public static String offlineMonthSub = GOLD_1MONTH_INR299_SKU;
    public static String offlineMonthInApp = GOLD_1MONTH_INR299_INAPP_SKU;
    public static String familyYearSub = GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU;
    public static String familyYearInApp = GOLD_1YEAR_OFFER_FAMILY_INR2499_INAPP_SKU;
    public static String familyYearStandard = ONE_YEAR_FAMILY_SKU;
    public static String familyMonthSub = GOLD_1MONTH_FAMILY_INR399_SKU;
    public static String familyMonthInApp = GOLD_1MONTH_FAMILY_INR399_INAPP_SKU;
    // The TapJoy gold purchase is the special 9.99 month (PDFActivity reports that SKU as "Gold TapJoy").
    public static String tapJoyGoldIdentifier = GOLD_1MONTH_SPECIAL_9_99_SKU;
    /**
     * Points at the yearly offer id, which isGoldProduct accepts.
     */
    public static String GOLD_OFFER = GOLD_1YEAR_OFFER_SKU;
    /*
     * The monthly plans of the campaign pop-ups: the offer and the trial are the monthly plan with
     * its free trial, the plain monthly one has none, and the alternate trial is the lower price.
     */
    public static String GOLD_MONTHLY_OFFER = GOLD_1MONTH_14_99_SKU;
    public static String trialSku = GOLD_1MONTH_14_99_SKU;
    /**
     * isGoldProduct accepts trialSku but not monthlySku or alternateTrialSku.
     */
    public static String monthlySku = GOLD_1MONTH_14_99_NO_TRIAL_SKU;
    public static String alternateTrialSku = GOLD_1MONTH_8_99_SKU;
    // Plans the code names nowhere else: plain descriptive ids.
    public static String GOLD_MONTHLY_INR = "com.talvarex.evrorex.gold.1month.inr";
    public static String GOLD_THREE_MONTH_OFFER = "com.talvarex.evrorex.gold.3month.offer";
    public static String GOLD_ONE_YEAR = "com.talvarex.evrorex.gold.1year.standard";
    public static String GOLD_ONE_YEAR_INTRO = "com.talvarex.evrorex.gold.1year.standard.intro";
    public static String GOLD_ONE_YEAR_INTL = "com.talvarex.evrorex.gold.1year.intl";
    public static String GOLD_ONE_YEAR_INTL_INTRO = "com.talvarex.evrorex.gold.1year.intl.intro";
    public static String GOLD_ONE_YEAR_INTL_LOW = "com.talvarex.evrorex.gold.1year.intl.low";
    public static String GOLD_ONE_MONTH = "com.talvarex.evrorex.gold.1month.standard";
    public static String GOLD_ONE_MONTH_INTL = "com.talvarex.evrorex.gold.1month.intl";
    public static String GOLD_ONE_MONTH_INTL_LOW = "com.talvarex.evrorex.gold.1month.intl.low";
    public static String GOLD_ONE_MONTH_REFERRAL = "com.talvarex.evrorex.gold.1month.referral";




    /**
     * Matches sku, ignoring case, against twelve fields, and returns false for any other id,
     * including every .inapp twin. A null sku throws NullPointerException, because the method is
     * called on it. For example, "COM.EVROREX.GOLDLITE.1MONTH" returns true, while
     * GOLD_1MONTH_8_99_SKU returns false.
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

package com.talvarex.evrorex.utils;

/**
 * The store products of ProductIds under the role names the older payment screens
 * (SubscriptionPaymentActivity, SubscriptionPaymentIndiaActivity, GoldPaymentActivity) use.
 * Family is the year with family share, personal the year without it, yearly the plain gold
 * year; "discounted" and "offer" name the offer product of the same plan, "alternate" and
 * "regional" the lower-priced product, "promo" the special purchase, and trial the monthly plan
 * that starts with a free trial.
 */
public abstract class PriceIdentifiers {

    public static String FAMILY = ProductIds.ONE_YEAR_FAMILY_SKU;
    public static String FAMILY_ALT = ProductIds.GOLD_1YEAR_OFFER_FAMILY_INR2499_SKU;
    public static String PERSONAL = ProductIds.GOLD_1YEAR_SKU;
    public static String PERSONAL_ALT = ProductIds.GOLD_1YEAR_OFFER_INR1999_SKU;
    public static String YEARLY = ProductIds.GOLD_1YEAR_SKU;
    public static String YEARLY_ALT = ProductIds.GOLD_1YEAR_89_99_SKU;
    public static String YEARLY_REGIONAL = ProductIds.GOLD_1YEAR_89_99_SKU;
    public static String TRIAL = ProductIds.GOLD_1MONTH_14_99_SKU;
    public static String TRIAL_PROMO = ProductIds.GOLD_1MONTH_SPECIAL_9_99_SKU;
    public static String TRIAL_REGIONAL = ProductIds.GOLD_1MONTH_8_99_SKU;

    public static String familyYearly = FAMILY;
    public static String familyYearlyDiscounted = FAMILY_ALT;
    public static String personalYearly = PERSONAL;
    public static String personalYearlyDiscounted = PERSONAL_ALT;
    public static String yearly = YEARLY;
    public static String yearlyDiscounted = ProductIds.GOLD_1YEAR_OFFER_SKU;
    public static String oneMonth = TRIAL;
    public static String oneMonthAlternate = TRIAL_REGIONAL;

    public static String familySku = FAMILY;
    public static String familyOfferSku = FAMILY_ALT;
    public static String personalSku = PERSONAL;
    public static String personalOfferSku = PERSONAL_ALT;
    public static String yearlySku = YEARLY;
    public static String yearlyOfferSku = yearlyDiscounted;
    public static String yearlyAltSku = YEARLY_ALT;
    public static String monthlySku = TRIAL;
    public static String monthlyAltSku = TRIAL_REGIONAL;
    public static String monthlyPromoSku = TRIAL_PROMO;
}

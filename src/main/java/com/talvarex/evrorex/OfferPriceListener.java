/*
 * Turns loaded billing product details into the three-month gold offer shown on HomeActivity. On
 * the UI thread it looks up the three-month product. Without an introductory pricing phase it
 * clears the stored offer and refreshes the banner. Otherwise it builds the offer price from that
 * phase and an old price from three months of the monthly product. Both prices are saved in
 * preferences and pushed to the offer views, and the bottom bar is shown when the unlimited tab is
 * current. Nothing happens when the subscription map is null, empty or lacks the three-month
 * product.
 */
package com.talvarex.evrorex;

import app.billing.SkuDetailsCallback;

import com.android.billingclient.api.ProductDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.UserPrefs;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

class OfferPriceListener implements SkuDetailsCallback {
    final HomeActivity outerActivity;

    OfferPriceListener(HomeActivity act) {
        this.outerActivity = act;
    }

    @Override
    public void onSkuDetailsLoaded(Map inAppSkuDetails, Map skuDetails) {

        // This runs on the UI thread because it updates the activity's views.
        outerActivity.runOnUiThread(() -> {
            if (skuDetails != null && !skuDetails.isEmpty()) {
                if (skuDetails.containsKey(ProductIds.GOLD_1YEAR_3MONTH_SKU)) {
                    ProductDetails SkuDetails3Month = (ProductDetails) skuDetails.get(ProductIds.GOLD_1YEAR_3MONTH_SKU);
                    ProductDetails SkuDetails1month = null;

                    // Without an introductory pricing phase there is no offer to show
                    if (SkuDetails3Month.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() <= 1) {
                        // The offer flag is turned off and the stored offer deep link blanked
                        // before the banner is refreshed.
                        UserPrefs.getInstance(outerActivity).setBoolean("gold_offer_user", false);
                        UserPrefs.getInstance(outerActivity).putStringValue("offer_deeplink", "");
                        outerActivity.updateGoldBanner();
                        return;
                    }
                    // The monthly product used for the comparison depends on
                    // AppUtils.isIndianCurrency.
                    if (AppUtils.isIndianCurrency(outerActivity))
                        SkuDetails1month = (ProductDetails) skuDetails.get(ProductIds.GOLD_1MONTH_FAMILY_INR399_SKU);
                    else
                        SkuDetails1month = (ProductDetails) skuDetails.get(ProductIds.GOLD_1MONTH_14_99_SKU);

                    String currencySymbol = "";
                    int mGoldOfferPrice = 0;
                    // Integer division truncates micros to whole units: 299990000 micros gives
                    // 299.
                    mGoldOfferPrice = (int) (SkuDetails3Month.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000l);

                    // When AppUtils.isIndianCurrency is true, the truncated amount goes through
                    // the activity's priceFormat after the symbol; otherwise the store's own
                    // formatted price is used as it is.
                    if (AppUtils.isIndianCurrency(outerActivity)) {
                        currencySymbol = HomeActivity.getCurrencySymbol(SkuDetails3Month.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                        outerActivity.goldOfferPrice = currencySymbol + outerActivity.priceFormat.format(mGoldOfferPrice);
                    } else
                        outerActivity.goldOfferPrice = SkuDetails3Month.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();

                    // The monthly product's first-phase price in units, tripled to a three-month
                    // cost: 399000000 micros gives 399.0, then 1197.0.
                    float value = SkuDetails1month.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000f;
                    value = 3 * value;

                    // Create a DecimalFormat object to format the price
                    NumberFormat numberFormat = new DecimalFormat("#");

                    outerActivity.goldOfferText = outerActivity.getResources().getString(R.string.unlimited_3M);

                    // The "#" pattern drops decimals using DecimalFormat's default half-even
                    // rounding, so 44.97 shows as 45. The symbol comes from the three-month
                    // offer's currency code, not the monthly product's.
                    outerActivity.oldGoldOfferPrice = HomeActivity.getCurrencySymbol(SkuDetails3Month.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()) +  numberFormat.format(value);
                    // Both strings are persisted under "gold_offer_price" and
                    // "gold_offer_old_price".
                    UserPrefs.getInstance(outerActivity).putStringValue("gold_offer_price", outerActivity.goldOfferPrice);
                    UserPrefs.getInstance(outerActivity).putStringValue("gold_offer_old_price", outerActivity.oldGoldOfferPrice);
                    outerActivity.exclusiveOfferView.setOfferText(outerActivity.goldOfferText, outerActivity.oldGoldOfferPrice, outerActivity.goldOfferPrice);
                    // The short offer text is skipped when offerTextView is null.
                    if (outerActivity.offerTextView != null)
                        outerActivity.offerTextView.setText(String.format("3 Months for %s", outerActivity.goldOfferPrice));
                    // goldOfferShown is set and the bottom bar shown only when the unlimited tab
                    // is the current one.
                    if (outerActivity.currentNavItem == R.id.navigation_unlimited) {
                        outerActivity.goldOfferShown = true;
                        outerActivity.showBottomBar();
                    }

                }
            }

        });

    }
}

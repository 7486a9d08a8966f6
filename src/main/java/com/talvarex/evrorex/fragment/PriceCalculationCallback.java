/*
 * Turns store product details into display prices for one batch of issues and hands them back to
 * the fragment on the UI thread. fetchIssuePrices builds it with a copy of the batch, the forex
 * rate, an empty price list and the position range. Exactly one price is appended per issue, in
 * order, so index i of the list matches position start + i in the adapter.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;

import app.billing.SkuDetailsCallback;

import com.android.billingclient.api.ProductDetails;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.SingleIssuePrice;

import java.util.ArrayList;
import java.util.Map;

// Callback that builds the issue prices once the store details arrive
class PriceCalculationCallback implements SkuDetailsCallback {
    final IssueListFragment fragment;
    final ArrayList issues;
    final float rate;
    final ArrayList prices;
    final GetPriceFromIdentifier identifier;

    PriceCalculationCallback(IssueListFragment fragment, ArrayList issues, float rate, ArrayList prices, GetPriceFromIdentifier identifier) {
        this.fragment = fragment;
        this.issues = issues;
        this.rate = rate;
        this.prices = prices;
        this.identifier = identifier;
    }

    @Override
    public void onSkuDetailsLoaded(Map productDetailsMap, Map subsProductDetailsMap) {
        // Free issues still get an entry, which keeps the prices aligned with the positions.
        for (Object o : issues) {
            Issues issue = (Issues) o;
            SingleIssuePrice price = new SingleIssuePrice();
            // Handle free items
            if (issue.getEditionPrice().contains("FREE") || issue.getEditionPrice().contains("Free") || issue.getEditionPrice().contains("free")) {
                price.setPrice("");
                price.setPaymentThroughGoogle(false);
            } else {
                // Handle paid items
                ProductDetails details = productDetailsMap == null ? null : (ProductDetails) productDetailsMap.get(issue.getEditionPriceIdentifier());
                // A store match shows the store's formatted one-time price and marks the issue as
                // paid through Google.
                if (details != null) {
                    price.setPrice(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    price.setPaymentThroughGoogle(true);
                } else {
                    // Convert to forex price and round to 2 decimal places
                    double convertedPrice = Float.parseFloat(issue.getEditionPrice()) * rate;
                    double roundedPrice = Math.round(convertedPrice * 100.0) / 100.0;
                    String formattedPrice = String.valueOf(roundedPrice);
                    price.setPrice(fragment.forexPrice.getCurrencySymbol() + " " + formattedPrice);
                    price.setPaymentThroughGoogle(false);
                }
            }
            prices.add(price);
        }

        GetPriceResult priceResult = new GetPriceResult();
        priceResult.setStartPosition(identifier.getStartPosition());
        priceResult.setEndPosition(identifier.getEndPosition());
        priceResult.setSpecialIssue(identifier.isSpecialIssue());
        priceResult.setPriceArrayList(prices);
        // Without an activity, the computed prices are not delivered.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.updatePriceRange(priceResult));
        }
    }
}

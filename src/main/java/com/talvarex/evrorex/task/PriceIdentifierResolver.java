/*
 * Maps a price string to an identifier using two resource arrays. resolve splits every entry of
 * each array on commas into two flat lists that must line up index by index. lookupPrice returns
 * the identifier for an exact price match, otherwise the identifier for the first price range that
 * contains the amount, and otherwise the last identifier.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.R;

import java.util.ArrayList;
import java.util.Collections;

public class PriceIdentifierResolver {

    private String lookupPrice(String amount, ArrayList price, ArrayList identifier) {
        String result = "";
        boolean isPriceFound = false;

        // An exact, case-insensitive string match wins, so "1.99" and "1.990" are different keys
        // here.
        for (int i = 0; i < price.size(); i++) {
            if (amount.equalsIgnoreCase((String) price.get(i))) {
                result = (String) identifier.get(i);
                isPriceFound = true;
                break;
            }
        }

        if (!isPriceFound) {
            // Walks adjacent price pairs in list order, so ranges are found only when prices
            // ascend. With prices 1,2,5 and identifiers a,b,c: "3" lies in [2,5] and gives "b",
            // and a boundary value such as "2" matches exact first. A non-numeric amount throws
            // NumberFormatException here, which is not caught.
            for (int i = 0; i < price.size() - 1; i++) {
                float givenPrice = Float.parseFloat(amount);
                float min = Float.parseFloat((String) price.get(i));
                float max = Float.parseFloat((String) price.get(i + 1));

                if (givenPrice <= max && givenPrice >= min) {
                    result = (String) identifier.get(i);
                    isPriceFound = true;
                    break;
                }
            }

            if (!isPriceFound) {
                // Amounts above the top price or below the first one both land here, for example
                // "9" or "0.5" giving "c"; an empty identifier list makes this get(-1) and throw.
                result = (String) identifier.get(identifier.size() - 1);
            }
        }

        return result;
    }

    public String resolve(Context context, String amount) {
        ArrayList prices = new ArrayList();
        ArrayList identifiers = new ArrayList();
        String[] priceEntries = context.getResources().getStringArray(R.array.price);
        for (String s : priceEntries) {
            Collections.addAll(prices,s.split(","));
        }
        String[] identifierEntries = context.getResources().getStringArray(R.array.identifier);
        for (String s : identifierEntries) {
            Collections.addAll(identifiers,s.split(","));
        }

        return lookupPrice(amount, prices, identifiers);
    }
}

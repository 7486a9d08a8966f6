/*
 * Works out a string access code for one magazine from local database data and the user's age
 * settings. resolveAccess gives "4" or "0" from accessibility and a combined age limit.
 * getAccessCode then lets gold access override that result: "1" for active type-1 gold, "2" when
 * the newest type-2 gold lists this magazine id, and "3" when that list is short and does not
 * include it. Only magazines whose first data row has mag_gold "1" are checked for type-2 gold,
 * and only when a user id is given.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;


import java.util.ArrayList;
import java.util.Comparator;

public class AccessResolver {

    /**
     * Returns "4" when magId is smart-zone accessible and the combined age rating allows the
     * magazine, otherwise "0". Without an entry in aryMagData the age rating cannot be checked and "0" is returned.
     */
    private String resolveAccess(Context context, MagazineDatabase dataAccess, String magId, ArrayList aryMagData) {
        UserDetails userDetails = dataAccess.getUserDetails();
        String accessType = "0";

        String evriVoAgeRate = UserPrefs.getInstance(context).getStringPref("evrivo_age_rating");
        int evriVoAgeRateVal = AppUtils.parseIntSafe(evriVoAgeRate);
        int userAgeRate = AppUtils.parseIntSafe(userDetails.getAgeRating());
        int applicableAge;

        // A zero on either side counts as no limit, so the other value is used; when both are set,
        // the smaller one applies. For example, 18 and 0 give 18, and 18 and 13 give 13.
        if (evriVoAgeRateVal == 0 || userAgeRate == 0) {
            applicableAge = Math.max(evriVoAgeRateVal, userAgeRate);
        }else {
            applicableAge = Math.min(evriVoAgeRateVal, userAgeRate);
        }
        // Short-circuiting means get(0) is read only when the list is non-empty. An accessible
        // magazine with no data rows, or whose age rate fails the check, returns "0" here, so the
        // check below returns "4" only when the age check passed.
        if (dataAccess.isEvriVoAccessible(magId) && (aryMagData == null || aryMagData.isEmpty()
                || !AppUtils.isAgeAllowed(String.valueOf(applicableAge), ((GetMagazineData) aryMagData.get(0)).getAge_rate()))) {
            return accessType;
        }

        if (dataAccess.isEvriVoAccessible(magId)) {
            return "4";
        }
        return accessType;
    }

    public String getAccessCode(Context context, MagazineDatabase dataAccess, String magId, String userId) {
        boolean isGoldFound = false;
        // Fetched once and shared with resolveAccess and the gold check below.
        ArrayList aryMagData = dataAccess.getMagazineData(magId);

        if (userId != null && !userId.isEmpty()) {
            String accessType = resolveAccess(context, dataAccess, magId, aryMagData);

            if (aryMagData != null && aryMagData.size() > 0) {
                // Only the first data row decides whether the magazine is a gold title; for any
                // other mag_gold value the age/accessibility code is returned unchanged.
                if (((GetMagazineData) aryMagData.get(0)).getMag_gold().equalsIgnoreCase("1")) {
                    // Type-1 gold wins outright, even over a "4" result.
                    if (dataAccess.hasActiveGoldAccess(userId, "1")) {
                        return "1";
                    }
                    // Type-2 gold is consulted only when the age/accessibility step gave "0".
                    if (dataAccess.hasActiveGoldAccess(userId, "2") && accessType.equals("0")) {
                        ArrayList aryGolds = dataAccess.getMagGold(userId, "2");
                        if (aryGolds.size() > 0) {
                            // newest start date first
                            aryGolds.sort((Comparator<GetMagGold>) (g1, g2) -> Long.compare(Long.parseLong(g2.getSd()), Long.parseLong(g1.getSd())));

                            String[] arrayMagIds = ((GetMagGold) aryGolds.get(0)).getMids().split(",");
                            // The id list is searched only when it has at most five entries. For
                            // example, mids "12,56" with magId "56" gives "2"; mids "12,34" gives
                            // "3" through the check below; five ids without a match, or any list
                            // longer than five, falls through to "0".
                            if (arrayMagIds.length <= 5) {
                                for (String mid : arrayMagIds) {
                                    if (mid.equals("" + magId)) {
                                        isGoldFound = true;
                                        accessType = "2";
                                        break;
                                    }
                                }
                            }
                            if (!isGoldFound && arrayMagIds.length < 5) {
                                return "3";
                            }
                        }
                    }
                }
            }
            return accessType;
        } else {
            String accessType = resolveAccess(context, dataAccess, magId, aryMagData);

            if (dataAccess.hasActiveGoldAccess(userId, "1")) {
                return "1";
            }
            return accessType;
        }
    }
}

package com.talvarex.evrorex.compose.presentation.nudges;

import java.util.HashMap;

import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceManager.PriceInfo;

/**
 * Receives the plan prices by key (YEAR, MONTH, SIX_MONTH, LITE_YEAR, LITE_MONTH) as a mutable
 * HashMap; nothing here forbids null or empty.
 */
public interface MapCallback {
    public void onMapReady(HashMap<String, PriceInfo> priceMap);
}

package com.talvarex.evrorex.compose.presentation.nudges;

import java.util.HashMap;

/**
 * Receives a mutable HashMap of strings; nothing here forbids null or empty.
 */
public interface MapCallback {
    public void onMapReady(HashMap<String, String> json);
}

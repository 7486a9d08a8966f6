package com.talvarex.evrorex;

import com.talvarex.evrorex.models.Data;

import java.util.ArrayList;

/**
 * items is a raw ArrayList, so element types are unchecked at compile time.
 */
public interface ListItemListener {
    void onItemsLoaded(String section, Data data, int page, ArrayList items);
    void onItemsRefreshed(String section, Data data, int page, ArrayList items);
    void onItemSelected(String section, Data data, int key, String itemId);
    void onError(String message);
}

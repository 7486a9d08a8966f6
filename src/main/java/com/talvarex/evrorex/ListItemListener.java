package com.talvarex.evrorex;

import com.talvarex.evrorex.models.Data;

import java.util.ArrayList;

/**
 * Told by the comment lists about the comment a row acts on, with the list it belongs to.
 */
public interface ListItemListener {
    void onItemsLoaded(String section, Data data, int page, ArrayList<Data> items);
    void onItemsRefreshed(String section, Data data, int page, ArrayList<Data> items);
    void onItemSelected(String section, Data data, int key, String itemId);
    void onError(String message);
}

/*
 * Receives a named page's Data, page number and raw item list on load or refresh.
 */
package com.talvarex.evrorex;

import com.talvarex.evrorex.models.Data;

import java.util.ArrayList;

public interface PageItemListener {
    void onPageLoaded(String name, Data data, int page, ArrayList items);
    void onPageRefreshed(String name, Data data, int page, ArrayList items);
}

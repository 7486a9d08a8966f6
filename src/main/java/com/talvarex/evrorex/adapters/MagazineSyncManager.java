package com.talvarex.evrorex.adapters;

import android.app.Activity;

/**
 * What MagazineContentFragment asks of the sync helper it may hold: to follow a new host
 * activity and refresh after the grid is laid out again, and to let go when the fragment
 * detaches. The fragment calls it only when one is set.
 */
public interface MagazineSyncManager {

    void setActivity(Activity activity);

    void refresh();

    void release();
}

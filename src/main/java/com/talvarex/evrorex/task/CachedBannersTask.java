package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.models.UserDetails;

import java.util.ArrayList;
import java.util.List;

import app.database.MagazineDatabase;

/**
 * Reads the banners that BannersTask saved and hands them to onBannersLoaded. Like BannersTask's
 * section form, it starts itself once its fields are set.
 */
public class CachedBannersTask extends CoroutineAsyncTask<Void, Void, List<Banners>> {
    private MagazineDatabase database;

    public CachedBannersTask(Context context) {
        super("GetCachedBanners");
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen())
            database.openDatabase();
        execute();
    }

    @Override
    public List<Banners> doInBackground(Void... params) {
        UserDetails userDetails = database.getUserDetails();
        // The same banner types as the newspaper banners: 3 with gold access "1", 2 with "2" or
        // "4", else 5.
        int bannerType = 5;
        String uuid = userDetails.getUuID();
        if (uuid != null && !uuid.equals("")) {
            if (database.hasActiveGoldAccess(uuid, "1")) {
                bannerType = 3;
            } else if (database.hasActiveGoldAccess(uuid, "2") || database.hasActiveGoldAccess(uuid, "4")) {
                bannerType = 2;
            }
        }
        return database.getBanners("8", (System.currentTimeMillis() / 1000) + "", userDetails.getStoreID(), bannerType, "0");
    }

    @Override
    public void onPostExecute(List<Banners> banners) {
        super.onPostExecute(banners);
        onBannersLoaded(banners == null ? new ArrayList<Banners>() : banners);
    }

    /** Called on the main thread with the cached banners. */
    public void onBannersLoaded(List<Banners> banners) {
    }
}

/*
 * Toggles one magazine's favourite state on the server and mirrors a successful change in the
 * local database. A caller creates the task with a name, then starts it through one of the entry
 * methods. Each entry method sets the listener and context before calling execute with mid,
 * operation, isEBook and deviceId in that order. The local database decides whether the call adds
 * or deletes. The Boolean result tells whether the magazine is a favourite after the call, and
 * false also covers every failure; the listener receives it on the main thread.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.ArticleWebViewLayout;
import com.talvarex.evrorex.models.AddMyFavourite;
import com.talvarex.evrorex.models.PurchasedMagazine;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds a magazine to or removes it from the user's favourites and updates
 * the local database once the server call succeeds.
 */
public class FavoriteToggleTask extends CoroutineAsyncTask<String, Void, Boolean> {

    // listener that notifies UI when toggle finishes
    public interface ToggleListener {
        void onToggled(boolean isNowFavorite);
    }

    /**
     * Set by the entry methods; in the activity forms the listener is the same object as the
     * context.
     */
    private ToggleListener listener;
    private Context context;

    // constructor taking the task name
    public FavoriteToggleTask(String taskKey) {
        super(taskKey);
    }

    // executes background toggle logic and returns new favorite state
    public Boolean toggleFavourite(String... params) {
        // Each run opens a fresh database handle to read the signed-in user and the favourite
        // state.
        MagazineDatabase dbManager = new MagazineDatabase(context);
        dbManager.openDatabase();
        UserDetails userDetails = dbManager.getUserDetails();

        // A missing user row, or an empty or "0" user id, ends the task with false before any
        // request.
        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty()) {
            return false;
        }

        if (userDetails.getUserID().equalsIgnoreCase("0")) {
            return false;
        }

        // These positions match the order in which every entry method passes its arguments to
        // execute.
        String mid = params[0];
        String operation = params[1];
        String isEBook = params[2];
        String deviceId = params[3];

        // The local favourite row, not the server, decides whether this run removes or adds.
        boolean isAlreadyFavorite = dbManager.hasFavorite(mid);

        ApiServices userService = ApiServiceFactory.userMetaServiceByFlag();

        UserId userDetail = new UserId();
        // The request carries the user's UuID as uid, not the user id checked above.
        userDetail.setUid(userDetails.getUuID());
        userDetail.setMid(mid);
        userDetail.setOs("android");
        userDetail.setUdid(deviceId);

        Call<AddMyFavourite> call;
        if (isAlreadyFavorite) {
            call = userService.deleteMyFavourite(operation, userDetail);
        } else {
            call = userService.addMyFavourite(operation, userDetail);
        }

        try {
            Response<AddMyFavourite> response = call.execute();
            AddMyFavourite favourite = response.body();

            if (favourite != null) {
                // Only an exact "Success" status changes the database; the result is then the
                // opposite of isAlreadyFavorite.
                if (favourite.getStatus().equals("Success")) {
                    if (isAlreadyFavorite) {
                        // removing favorite
                        dbManager.deleteFavoriteUpdate(mid, "1");
                        dbManager.deleteFavorite(mid);
                        dbManager.insertFavoriteUpdate(userDetails.getUuID(), mid, "1", "2", isEBook);
                        return false;
                    } else {
                        // adding favorite
                        PurchasedMagazine magazine = new PurchasedMagazine();
                        magazine.setMid(mid);
                        magazine.setLud(String.valueOf(System.currentTimeMillis() / 1000));
                        ArrayList<String> idList = new ArrayList<>();
                        idList.add(mid);
                        // As on removal, the old update row is removed first and one with action
                        // "1" is inserted.
                        dbManager.deleteFavoriteUpdate(mid, "1");
                        dbManager.insertFavoriteUpdate(userDetails.getUuID(), mid, "1", "1", isEBook);
                        // The save time is in whole seconds, truncated: e.g. 5999 ms gives "5".
                        dbManager.saveFavorites(idList, String.valueOf(System.currentTimeMillis() / 1000));
                        return true;
                    }
                } else if (!isAlreadyFavorite) {
                    HashMap<String, String> logEvent = new HashMap<>();
                    logEvent.put("Action", "Add Favorite");
                    logEvent.put("Msg", favourite.getMsg());
                    logEvent.put("Type", "Error");
                    logEvent.put("DeviceId", AppUtils.getDeviceId(context));
                    logEvent.put("UserId", userDetails.getUserID());
                    AppUtils.sendLogEvent(context, logEvent);
                }
            }
        } catch (Exception e) {
            // Network and parsing errors only print the trace and end with false.
            e.printStackTrace();
        }
        return false;
    }

    // runs on background thread
    @Override
    public Boolean doInBackground(String... params) {
        return toggleFavourite(params);
    }

    @Override
    public void onPostExecute(Boolean isFavorite) {
        super.onPostExecute(isFavorite);
        if (listener != null) {
            // onToggled receives false both after a removal and after any failure.
            listener.onToggled(isFavorite);
        }
    }

    // overload entry for fragments
    public void executeFromFragment(Fragment fragment, String mid, String operation, String isEBook, String deviceId) {
        // The cast throws ClassCastException unless the fragment implements ToggleListener; the
        // context is the fragment's hosting activity.
        listener = (ToggleListener) fragment;
        context = fragment.getActivity();
        execute(mid, operation, isEBook, deviceId);
    }

    // overload entry for activities
    public void startWithContext(Context ctx, String mid, String operation, String isEBook, String deviceId) {
        // The same cast rule as in executeFromFragment, applied to the context.
        listener = (ToggleListener) ctx;
        context = ctx;
        execute(mid, operation, isEBook, deviceId);
    }

    // second entry for activities, same as startWithContext
    public void startWithContextDup(Context ctx, String mid, String operation, String isEBook, String deviceId) {
        listener = (ToggleListener) ctx;
        context = ctx;
        execute(mid, operation, isEBook, deviceId);
    }

    // overload entry for the article web views (ArticleWebViewLayout, ArticleWebPageFragment)
    public <V extends android.view.View & ToggleListener> void executeFromWebView(V webView, String mid, String operation, String isEBook, String deviceId) {
        // The view implements ToggleListener, so no cast is needed.
        listener = webView;
        // The view's own context serves for the database and the log event.
        context = webView.getContext();
        execute(mid, operation, isEBook, deviceId);
    }
}

/*
 * Runs a background sync of the user's saved articles each time the service is started. onCreate
 * opens the local database and loads the stored user once. onStartCommand starts a CoroutineTask
 * unless one is already running. The task fetches the server's saved-article list and downloads
 * details for each article whose id is not yet stored. It saves each new article and broadcasts it
 * to this app. onPostExecute then sends a final broadcast without an article, clears taskRunning
 * and stops the service.
 */
package com.talvarex.evrorex;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineTask;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetUserSavedArticles;
import com.talvarex.evrorex.models.GetUserSavedArticlesResp;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.utils.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetSavedArticleservice extends Service {

    CoroutineTask asyncTask;
    Context context;
    MagazineDatabase databaseHelper;
    UserDetails user;

    /**
     * Replaced only when the server returns a non-empty list; otherwise the loop below iterates
     * whatever this field already holds.
     */
    private List savedArticles = new ArrayList<>();
    private final int notificationId = 122;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Set just before execute and cleared in onPostExecute; while true, further start requests
     * return without creating a second task.
     */
    private boolean taskRunning = false;

        @Override
        public IBinder onBind(Intent intent) {
            // Binding always throws, so clients can only start this service, not bind to it.
            throw new UnsupportedOperationException("Not yet implemented");
        }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        databaseHelper =  new MagazineDatabase(GetSavedArticleservice.this);
        if (!databaseHelper.getDatabase().isOpen()) {
            databaseHelper.openDatabase();
        }
        // The user is read once per service instance, and every request and database call in the
        // task uses this uuid.
        user = databaseHelper.getUserDetails();

    }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The running task is cancelled; onStartCommand does not replace this field
            // while a task is still running.
            if (asyncTask != null)
                asyncTask.cancel(true);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A repeated start while a sync is in progress is ignored, so the fields asyncTask and
            // savedArticles are never shared by two tasks.
            if (taskRunning)
                return Service.START_STICKY;

        asyncTask=  new CoroutineTask<Void, GetArticle, Integer>("onStartCommand") {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            // Fetches the user's saved articles and stores those not yet in the local database
            @Override
            public Integer doInBackground(Void... voids) {

                    UserId jsonObject = new UserId();
                    jsonObject.setUid(user.getUuID());
                    jsonObject.setOs("android");
                    jsonObject.setVr("8.60.7");
                    // The device's ANDROID_ID is sent as the udid alongside the user id.
                    jsonObject.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

                    Call<GetUserSavedArticlesResp> call = ApiClient.getUserApi()
                            .getUserSavedArticles(UserPrefs.getInstance(context).getUserTokenFrom(context),
                                    jsonObject);
                    try {
                        Response<GetUserSavedArticlesResp> resp = call.execute();
                        // Each level is checked for null, because a failed or empty response must
                        // leave savedArticles unchanged rather than throw.
                        if (resp != null && resp.body() != null && resp.body().getMsg() != null && resp.body().getMsg().size() > 0) {
                            savedArticles = resp.body().getMsg();
                        }

                        // Ids already stored for this user; only articles missing from this list
                        // are downloaded, so repeated syncs skip stored ones.
                        ArrayList<String> ids= databaseHelper.getSavedArticleIds(user.getUuID());
                        for (int i=0;i<savedArticles.size();i++){
                            // Per-item try: a failure on one article is logged and the loop moves
                            // on to the next.
                            try {
                            if (!ids.contains(((GetUserSavedArticles) savedArticles.get(i)).getArtid())){
                                Call<GetArticle> callArticleDetails = ApiClient.getArticleApi().getArticleDetailsByID(((GetUserSavedArticles) savedArticles.get(i)).getMid(), ((GetUserSavedArticles) savedArticles.get(i)).getIssid(), ((GetUserSavedArticles) savedArticles.get(i)).getArtid());

                                GetArticle getArticle = (GetArticle)callArticleDetails.execute().body();
                                if (getArticle != null) {
                                    // The URL comes from the saved-list entry, not the detail
                                    // response, and is set before saving because saveArticle takes
                                    // it from the article.
                                    getArticle.setArtUrl(((GetUserSavedArticles) savedArticles.get(i)).getArturl());
                                    databaseHelper.saveArticle(getArticle, getArticle.getArtUrl(),user.getUuID());
                                    // Each stored article is handed to onProgressUpdate, which
                                    // broadcasts it with the "GetArticle" extra.
                                    publishProgress(getArticle);

                                }
                            }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The sync flag is cleared once the last index is reached, even if
                            // items failed; with 3 entries this happens at i == 2, and with an
                            // empty list it stays set.
                            if (i== savedArticles.size()-1){
                                UserPrefs.getInstance(context).setSyncRequired(false);
                            }
                        }


                        return null;

                    }  catch (IOException e) {
                        e.printStackTrace();
                    }


                return null;
            }

            @Override
            public void onPostExecute(Integer id) {
                super.onPostExecute(id);

                // This closing broadcast carries no article extra, which lets receivers tell
                // completion apart from per-article updates.
                Intent intent = new Intent("com.talvarex.evrorex.savedarticles");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                taskRunning = false;
                // taskRunning is cleared first, then the service removes any foreground
                // notification and stops itself.
                stopForeground(true);
                stopSelf();
            }

            @Override
            public void onProgressUpdate(GetArticle... values) {
                super.onProgressUpdate(values);
                Intent intent = new Intent("com.talvarex.evrorex.savedarticles");
                intent.putExtra("GetArticle",values[0]);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        };
            taskRunning = true;
            asyncTask.execute(new Void[0]);
            return Service.START_STICKY;
        }
}

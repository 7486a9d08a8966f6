/*
 * Downloads the user's saved articles that are not yet in the local database, as a background
 * task. It asks the user-meta service for the saved list and compares the article ids with those
 * already stored for the user. Each missing article is fetched on a small thread pool, saved, and
 * published as progress. Progress items and completion are sent as app-local broadcasts with the
 * same action, and only progress broadcasts carry the article extra.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetUserSavedArticles;
import com.talvarex.evrorex.models.GetUserSavedArticlesResp;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.utils.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Response;

public class SavedArticlesSyncTask extends CoroutineAsyncTask {
	MagazineDatabase database;
	Context context;
	private List<GetUserSavedArticles> savedArticles = new ArrayList<>();

	UserDetails userDetails;

	/**
	 * Opens the database if it is not already open and reads the user details once; every later
	 * request and save uses that user's id.
	 */
	public SavedArticlesSyncTask(Context context, String name) {
		super(name);
		this.context = context;
		database = new MagazineDatabase(context);
		if (!database.getDatabase().isOpen()) {
			database.openDatabase();
		}
		userDetails = database.getUserDetails();
	}

	@Override
	public Object doInBackground(Object[] objects) {
		return syncSavedArticles((Void[]) objects);
	}

	/**
	 * Runs on the background thread and returns null on every path, so onPostExecute always passes
	 * null on.
	 */
	public Integer syncSavedArticles(Void... voids) {

		UserId revData = new UserId();
		revData.setUid(userDetails.getUuID());
		revData.setOs("android");
		revData.setVr("8.70.0");
		// The request body identifies the user, the platform, the app version string and the
		// device's ANDROID_ID.
		revData.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));


		// The call is built here and executed synchronously below, which blocks this background
		// thread until the response arrives.
		final Call<GetUserSavedArticlesResp> userSavedArticles = ApiServiceFactory.userMetaServiceByFlag().getUserSavedArticles(UserPrefs.getInstance(context).getUserTokenFrom(context), revData);

		try {
			GetUserSavedArticlesResp articlesResp = userSavedArticles.execute().body();
			// Only a non-empty list goes further; a null body or an empty list leaves the
			// article-refresh flag as it was.
			if (articlesResp!=null && articlesResp.getMsg() != null && !articlesResp.getMsg().isEmpty()) {
				this.savedArticles = articlesResp.getMsg();

				List<String> articles = database.getSavedArticleIds(userDetails.getUuID());

				// At most five article downloads run at the same time.
				ExecutorService executor = Executors.newFixedThreadPool(5);
				List<Future<?>> futures = new ArrayList<>();
				for (int index = 0; index < this.savedArticles.size(); index++) {
					// The index is copied to a final local so that the lambda can capture it.
					final int position = index;
					// Articles whose id is already saved for this user are skipped, so they are
					// not downloaded again.
					if (!articles.contains(this.savedArticles.get(index).getArtid()))
						futures.add(executor.submit(() -> {
							try {
								Call<GetArticle> getArticleDetails = ApiServiceFactory.magArticlesService().getArticleDetailsByID(savedArticles.get(position).getMid(),savedArticles.get(position).getIssid(),savedArticles.get(position).getArtid());
								final Response<GetArticle> getArticleResponse = getArticleDetails.execute();
								GetArticle getArticle = getArticleResponse.body();
								if (getArticle != null) {
									// The article URL comes from the saved-list entry, not from
									// the details response.
									getArticle.setArtUrl(savedArticles.get(position).getArturl());
									// All workers share one database object, so writes are
									// serialised on it.
									synchronized (database) {
										database.saveArticle(getArticle, getArticle.getArtUrl(), userDetails.getUuID());
									}
									publishProgress(new GetArticle[]{getArticle});
								}
							} catch (Exception e) {
								// A failing article is logged and skipped, and the other downloads
								// continue.
								e.printStackTrace();
							}
						}));
				}

				// Waits for every worker before finishing; errors were already handled inside each
				// task, so get() failures are ignored.
				for (Future<?> future : futures) {
					try {
						future.get();
					} catch (Exception ignore) {
					}
				}
				executor.shutdown();
				// The flag is cleared only after a non-empty list has been fully processed.
				UserPrefs.getInstance(context).setArticleRefresh(false);
			}
		} catch (IOException io) {
			io.printStackTrace();
		}
		return null;
	}

	@Override
	public void onPostExecute(Object o) {
		broadcastSyncComplete((Integer) o);
	}

	public void broadcastSyncComplete(Integer integer) {
		super.onPostExecute(integer);

		Intent intent = new Intent("com.talvarex.evrorex.savedarticles");
		// Restricting the package keeps the broadcast within this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void onProgressUpdate(Object[] values) {
		broadcastArticleUpdate((GetArticle[]) values);
	}

	public void broadcastArticleUpdate(GetArticle[] values) {
		super.onProgressUpdate(values);
		Intent intent = new Intent("com.talvarex.evrorex.savedarticles");
		// values[0] is the single article that each worker publishes.
		intent.putExtra("GetArticle", values[0]);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}

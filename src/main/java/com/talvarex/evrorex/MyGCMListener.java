/*
 * Receives Firebase Cloud Messaging data messages, records them in the local magazine database and
 * turns them into system notifications that open the matching screen. onMessageReceived first
 * stores the message in the remoteMessage and pushData fields, which broadcastPushReceived and the
 * show methods read later, so those fields must be set before any of them run. Messages recognised
 * as CleverTap pushes are rendered by the CleverTap handler. The rest carry a JSON string under
 * the data key whose type value picks one show method, and broadcastPushReceived saves the push
 * before it is displayed for every type except the fallback. Notifications built here share one
 * channel id and take their ids from the notifyID preference, which each one increments after
 * posting; onNewToken passes a refreshed token to AppsFlyer, the preferences and CleverTap.
 */
package com.talvarex.evrorex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.NotificationHelper;
import com.talvarex.evrorex.utils.UserPrefs;
import app.database.MagazineDatabase;
import download.DownloadManager;
import com.flurry.android.FlurryAgent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles successive messages, and the fields below are overwritten by each new
 * message, so a background task that finishes late reads whatever message arrived last unless it
 * captured the value first, as showGoldPushNotification does with pushData.
 */
public class MyGCMListener extends FirebaseMessagingService {
	

	/**
	 * Assigned only in onNewToken; every other method fetches its own local UserPrefs instance
	 * instead of reading this field.
	 */
	private UserPrefs prefs;
	/**
	 * Set by onMessageReceived before dispatch; broadcastPushReceived reads its data map both to
	 * save the push and to build the error log text, so calling it before this is set throws
	 * inside its try block.
	 */
	private RemoteMessage remoteMessage;
	/**
	 * Every notification built in this class, and the channel created on Android O and later, uses
	 * this id, so all of them share one set of user channel settings.
	 */
	private String channelId;
	/**
	 * Assigned by showNewsNotification and showArticleNotification before they reach
	 * showNotification or showBigPictureNotification, which read it without setting it; calling
	 * those two from anywhere else first needs this assigned.
	 */
	private NotificationManager notificationManager;
	/**
	 * Data map of the latest non-uninstall message; the show methods copy it entry by entry into
	 * an fcmMap bundle extra, so it must be non-null when they run.
	 */
	private Map<String, String> pushData;


	public MyGCMListener() {
		channelId = "evrorex_channel";
	}

	/**
	 * Acts only when magazineId is a favourite in the local database: it adds the id to the JSON
	 * list kept under the newIssues preference, then starts an issue download when issueId is
	 * non-empty and auto_download_enabled is true. showNewIssueNotification passes an empty
	 * issueId, so that path never downloads; the CleverTap deep-link path passes the issue segment
	 * when there is one. Any exception, including a database failure, is printed and swallowed, so
	 * callers never see an error.
	 */
	private void recordNewIssue(Context context, String magazineId, String issueId) {

		UserPrefs prefs = UserPrefs.getInstance(context);

		// The database object is created per call and opened only if its underlying handle is not
		// already open.
		MagazineDatabase magazineDatabase = new MagazineDatabase(this);
		if (!magazineDatabase.getDatabase().isOpen()) {
			magazineDatabase.openDatabase();
		}

		try {

			if (magazineDatabase.hasFavorite(magazineId)) {

				//remember magazines that have a new issue
				String newIssueIds = prefs.getStringWithDefault("newIssues", "");
				List<String> newIssueIdsList;

				Gson gson = new Gson();
				// A null or empty preference starts a fresh list; otherwise the stored JSON array
				// is parsed, for example the text ["12"] becomes a one-element list.
				if (newIssueIds == null || newIssueIds.equals("")) {

					newIssueIdsList = new ArrayList<>();
				}
				else {
					Type dataType = new TypeToken<List<String>>() {}.getType();
					newIssueIdsList = gson.fromJson(newIssueIds, dataType);
				}

				// The contains check keeps the list free of duplicates: with ["12"] stored,
				// magazine 34 yields ["12","34"] and is written back, while a repeat of 12 leaves
				// the preference untouched.
				if (!newIssueIdsList.contains(magazineId)) {
					newIssueIdsList.add(magazineId);

					String newIssues = gson.toJson(newIssueIdsList);
					UserPrefs.getInstance(MyGCMListener.this).putStringValue("newIssues", newIssues);
				}

				//download
				boolean isAutoDownloadEnabled = UserPrefs.getInstance(MyGCMListener.this).getBoolean("auto_download_enabled", false);
				// A null issueId throws here and is swallowed by the catch below, after the
				// newIssues list has already been saved.
				if (!issueId.equals("") && isAutoDownloadEnabled) {
					DownloadManager dm = new DownloadManager(this, magazineId, "");
					dm.downloadIssue(issueId);
				}
			}
		}
		catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Posts a notification whose collapsed body is the caller's custom RemoteViews and whose tap
	 * target is pendingIntent. The id is read from notifyID and the preference is then set to id +
	 * 1, so notifyID 7 posts as 7 and leaves 8 for the next one instead of replacing this one. It
	 * relies on the notificationManager field already being assigned by the caller.
	 */
	private void showNotification(Context context, PendingIntent pendingIntent, RemoteViews contentView) {
		UserPrefs prefs = UserPrefs.getInstance(context);
		int pushId = prefs.getInt("notifyID");
		Notification notification = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
		// Channels exist only from Android O on; below that the builder carries no channel id and
		// the channel block is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);

			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			// Re-creating a channel with an id that already exists does not reset the user's
			// changes to it; the system only refreshes its name and description.
			notificationManager.createNotificationChannel(channel);

			builder.setChannelId(channelId);
		}

		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setColor(0x3399FF);
		builder.setContentIntent(pendingIntent);
		builder.setContent(contentView);
		builder.setShowWhen(true);
		notification = builder.build();

		// The counter is advanced after notify, so if notify throws the same id is reused by the
		// next notification.
		notificationManager.notify(pushId, notification);
		prefs.putInt("notifyID", pushId + 1);

	}

	/**
	 * Same posting and id scheme as showNotification, with a big-picture expanded view added.
	 * title becomes the collapsed content text and the expanded summary, while message becomes the
	 * expanded heading; all three pass through Html.fromHtml, so markup in the payload such as
	 * font tags is rendered rather than shown literally. News pushes pass their time label as
	 * title and article pushes pass their category.
	 */
	private void showBigPictureNotification(Context context, PendingIntent pendingIntent, RemoteViews contentView, Bitmap bigViewIcon, String title, String message) {
		UserPrefs prefs = UserPrefs.getInstance(context);
		int pushId = prefs.getInt("notifyID");
		Notification notification = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			notificationManager.createNotificationChannel(channel);

			builder.setChannelId(channelId);
		}

		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setContentIntent(pendingIntent);
		builder.setContent(contentView);
		builder.setShowWhen(true);
		builder.setContentText(Html.fromHtml(title));
		builder.setColor(0x3399FF);
		builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigViewIcon).setBigContentTitle(Html.fromHtml(message)).setSummaryText(Html.fromHtml(title)));
		notification = builder.build();


		notificationManager.notify(pushId, notification);
		prefs.putInt("notifyID", pushId + 1);

	}

	/**
	 * Builds a notification whose tap sends an ACTION_VIEW intent for url, so the system chooses
	 * which installed app opens the link. The push data travels as an fcmMap extra. The request
	 * code is 0, but since the URL is the intent's data, pushes with different URLs get different
	 * PendingIntents while pushes with the same URL share one.
	 */
	private void showExternalBrowserNotification(Context context, String title, String message, String url) {
		long when = System.currentTimeMillis();
		UserPrefs prefs = UserPrefs.getInstance(context);
		int pushId = prefs.getInt("notifyID");

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;

		notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setData(Uri.parse(url));

		Bundle bundle = new Bundle();
		// Copies the current pushData into a Bundle because a Map cannot be put into an Intent
		// directly; each value keeps its string form.
		for (Map.Entry<String, String> entry : pushData.entrySet()) {

			bundle.putString(entry.getKey(), entry.getValue());
		}

		notificationIntent.putExtra("fcmMap", bundle);

		PendingIntent intent;

		// From Android S on, only FLAG_IMMUTABLE is passed, so an existing matching PendingIntent
		// keeps the extras it was created with; below S, FLAG_UPDATE_CURRENT replaces those extras
		// with the newest ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(title);

		// Big-text style lets a long message expand; PRIORITY_MAX governs heads-up display below
		// Android O, where the channel's IMPORTANCE_HIGH takes over from O on.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_MAX).setStyle(bigTextStyle).setContentTitle(title).setContentText(message).setTicker(message).setWhen(when).setContentIntent(intent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF).setChannelId(channelId);

		// This later call replaces the mag_notification icon set in the chain above, so
		// notification_icon is the one shown.
		mBuilder.setSmallIcon(R.drawable.notification_icon);
		Notification note = mBuilder.build();


		mNotificationManager.notify(pushId, note);
		prefs.putInt("notifyID", pushId + 1);
	}

	/**
	 * Builds a notification that opens WebPageActivity with the URL, an isPush flag of "1", uniqId
	 * and the push data as extras, titled with the category passed in as title. CLEAR_TOP with
	 * SINGLE_TOP makes an existing instance of that activity on top of its task receive the intent
	 * through onNewIntent instead of a second copy starting.
	 */
	private void showInternalBrowserNotification(Context context, String title, String message, String url, String uniqId) {
		long when = System.currentTimeMillis();
		UserPrefs prefs = UserPrefs.getInstance(context);
		int pushId = prefs.getInt("notifyID");

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;

		// The URL travels only as an extra, which filterEquals ignores, so each push uses its
		// notification id as the request code to get its own PendingIntent.
		notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setComponent(new ComponentName("com.talvarex.evrorex", "com.talvarex.evrorex.pdf.WebPageActivity"));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("url", url);
		notificationIntent.putExtra("isPush", "1");
		notificationIntent.putExtra("uniqId", uniqId);

		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : pushData.entrySet()) {

			bundle.putString(entry.getKey(), entry.getValue());
		}

		notificationIntent.putExtra("fcmMap", bundle);

		PendingIntent intent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			intent = PendingIntent.getActivity(context, pushId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(context, pushId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(title);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_MAX).setStyle(bigTextStyle).setTicker(message).setContentTitle(title).setContentText(message).setWhen(when).setContentIntent(intent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF).setChannelId(channelId);

		mBuilder.setSmallIcon(R.drawable.notification_icon);
		Notification note = mBuilder.build();


		mNotificationManager.notify(pushId, note);
		prefs.putInt("notifyID", pushId + 1);
	}

	/**
	 * Builds a news notification that opens DetailedNewsActivity on a one-article NewsLiveModel.
	 * Without a thumbnail it posts a text layout at once; with one it downloads the image on a
	 * background task and posts a big-picture notification from onPostExecute. onMessageReceived
	 * passes the payload's time value as tagtitle, which becomes the article's added date, and its
	 * author value as time, which feeds the label handling below. Being synchronized, two calls on
	 * this service cannot overlap while they set the shared notificationManager field and schedule
	 * their work.
	 */
	private synchronized void showNewsNotification(Context context, String message, String artId, String format, String category, String tag, String tagtitle,
												   String thumb, String srcname, String time, String uniqId) {

		notificationManager = (NotificationManager)

				context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The article fields are mapped as thumb to thumb, artId to url, tag to src_id, tagtitle
		// to addeddate and srcname to srcname; format and category are not placed in the intent.
		Intent resultIntent = new Intent(context, DetailedNewsActivity.class);

		NewsLiveModel newsModel = new NewsLiveModel();
		ArrayList<NewsLiveModel.Article> articles = new ArrayList<NewsLiveModel.Article>();
		NewsLiveModel.Article article = newsModel.new Article();
		article.setThumb(thumb);
		article.setAddeddate(tagtitle);
		article.setSrcname(srcname);
		article.setUrl(artId);
		article.setSrc_id(tag);
		articles.add(article);

		newsModel.setArticles(articles);
		resultIntent.putExtra("newsModel", newsModel);
		resultIntent.putExtra("tappedPosition", 0);
		resultIntent.putExtra("categoryId", "");
		resultIntent.putExtra("loadedCount", -1);
		resultIntent.putExtra("fragmentPosition", 1);
		resultIntent.putExtra("language", "en");
		resultIntent.putExtra("isFromNotification", 1);
		resultIntent.putExtra("uniqId", uniqId);
		resultIntent.putExtra("msg", message);
		// A unique action makes each intent differ under filterEquals, so request code 0 still
		// yields a fresh PendingIntent per push instead of reusing the previous news push's
		// extras.
		resultIntent.setAction(Long.toString(System.currentTimeMillis()));

		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		try {

			// An empty thumb takes the text-only layout; a null thumb throws on this call and
			// reaches the catch below, which posts a minimal layout.
			if (thumb.equals(null) || thumb.isEmpty()) {

				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
				contentView.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
				contentView.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
				contentView.setImageViewResource(R.id.notify_imageViewwi, R.drawable.mag_notification);
				contentView.setTextViewText(R.id.datenotifywi, formatTime("hh:mm a"));

				// A time value of Newsstand News is shown as is; any other non-empty value must
				// contain a dash, and the text after the first dash appears in red, so Live-Sports
				// shows Newsstand: Sports. A value without a dash throws at index 1 and falls to
				// the catch block.
				if (time != null && !time.equals("")) {
					if (time.equalsIgnoreCase("Newsstand News"))
						contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(time));
					else
						contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Newsstand: <font color='red'>" + time.split("-")[1] + "</font>"));
				}

				showNotification(context, pendingIntent, contentView);
				return;
			}

			// Only the scheduling of this task is inside the surrounding try; exceptions thrown
			// later in doInBackground or onPostExecute are not handled by the catch below.
			new CoroutineAsyncTask<String, String, String>("generateNewsNotification") {
				@Override
				public String doInBackground(String... params) {

					String thumb = params[0];
					return downloadImage(thumb);
				}

				@Override
				public void onPostExecute(String result) {

					super.onPostExecute(result);
					Bitmap myBitMap = null;
					RemoteViews contentView = null;

					// onPostExecute runs after the download and builds the picture layout, which
					// has its own view ids separate from the text-only layout.
					contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
					contentView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
					contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(time));
					contentView.setTextColor(R.id.notify_message, Color.parseColor("#000000"));

					// The label is shown in grey as is when it equals Newsstand News or has no
					// dash; otherwise the part after the first dash is shown in red after a grey
					// prefix, so City-Traffic-Update shows Traffic, because later dash parts are
					// dropped.
					if (time.equalsIgnoreCase("Newsstand News") || time.split("-").length < 2) {
						contentView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(time));
						contentView.setTextColor(R.id.mTxtEvrorexNews, Color.parseColor("#666666"));
					} else
						contentView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("<font color='#666666'>Newsstand : </font><font color='red'>" + Html.fromHtml(time.split("-")[1]) + "</font>"));

					// A null result means the download threw, and an empty one means the byte
					// count did not match; either way the notification is posted with the bundled
					// icon instead of a picture.
					if (result == null || result.equals("") || result.isEmpty()) {
						downloadImage(thumb);

						if (result == null || result.equals("") || result.isEmpty()) {
							Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.mag_notification);
							contentView.setImageViewBitmap(R.id.notify_imageView, bm);
							contentView.setTextViewText(R.id.datenotify, formatTime("hh:mm a"));
							showNotification(context, pendingIntent, contentView);
							return;
						}
					}

					// BitmapFactory.decodeFile returns null when the saved file is missing or is
					// not a decodable image.
					if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
						myBitMap = BitmapFactory.decodeFile(result);
					} else {
						myBitMap = BitmapFactory.decodeFile(result);
					}
					contentView.setImageViewBitmap(R.id.notify_imageView, myBitMap);
					contentView.setTextViewText(R.id.datenotify, formatTime("hh:mm a"));
					// When decoding fails, no notification is posted for this push, though
					// broadcastPushReceived has already saved it.
					if (myBitMap != null) {

						showBigPictureNotification(context, pendingIntent, contentView, myBitMap, time, message);
					}
				}
			}.execute(thumb);


		} catch (Exception ex) {
			// Fallback for any exception raised while the layout was built synchronously; it posts
			// the message with the bundled icon so the push still appears.
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
			contentView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
			contentView.setImageViewResource(R.id.notify_imageView, R.drawable.mag_notification);

			showNotification(context, pendingIntent, contentView);
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a notification that opens LibraryMagazineActivity with the library id and name,
	 * message, uniqId, isPush and the push data. The request code is 0 and the intent differs
	 * between pushes only by extras, so pushes of this kind map to one PendingIntent while an
	 * earlier one is still active.
	 */
	private void showLibraryNotification(Context context, String message, String category, String libraryId, String libraryName, String uniqId) {

		long when = System.currentTimeMillis();
		UserPrefs prefs = UserPrefs.getInstance(context);

		int pushId = prefs.getInt("notifyID");

		NotificationManager mNotificationManager = (NotificationManager)

				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;


		notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setComponent(new ComponentName("com.talvarex.evrorex", "com.talvarex.evrorex.LibraryMagazineActivity"));
		notificationIntent.putExtra("libraryName", libraryName);
		notificationIntent.putExtra("libraryId", libraryId);
		notificationIntent.putExtra("uniqId", uniqId);
		notificationIntent.putExtra("isPush", "1");
		notificationIntent.putExtra("message", message);

		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : pushData.entrySet()) {

			bundle.putString(entry.getKey(), entry.getValue());
		}

		notificationIntent.putExtra("fcmMap", bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The literal text null is treated like a missing category, along with null and empty, and
		// replaced by Newsstand.
		if (category == null || category.isEmpty() || category.equalsIgnoreCase("null"))
			category = "Newsstand";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(channel);
		}


		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(category);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_MAX).setStyle(bigTextStyle).setTicker(message).setContentTitle(category).setContentText(message).setWhen(when).setContentIntent(intent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF).setChannelId(channelId);

		mBuilder.setSmallIcon(R.drawable.notification_icon);
		Notification note = mBuilder.build();
		mNotificationManager.notify(pushId, note);
		prefs.putInt("notifyID", pushId + 1);
	}

	/**
	 * Records the magazine as having a new issue before building the notification, so the
	 * newIssues preference is updated even if posting fails later. The notification opens
	 * IssueActivityNew with the magazine id and isNewIssue set, and uses notifyID as the request
	 * code so each new-issue push keeps its own extras.
	 */
	private void showNewIssueNotification(Context context, String message, String category, String mag_id, String uniqId) {
		long when = System.currentTimeMillis();
		UserPrefs prefs = UserPrefs.getInstance(context);

		int pushId = prefs.getInt("notifyID");

		NotificationManager mNotificationManager = (NotificationManager)

				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;

		if (category == null || category.isEmpty())
			category = "Newsstand";

		// An empty issueId here means recordNewIssue never starts an auto-download from this path.
		this.recordNewIssue(context, mag_id, "");

		notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setComponent(new ComponentName("com.talvarex.evrorex", "com.talvarex.evrorex.IssueActivityNew"));
		notificationIntent.putExtra("magazine_id", mag_id);
		notificationIntent.putExtra("isNewIssue", true);
		notificationIntent.putExtra("isPush", "1");
		notificationIntent.putExtra("uniqId", uniqId);
		notificationIntent.putExtra("message", message);

		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : pushData.entrySet()) {

			bundle.putString(entry.getKey(), entry.getValue());
		}

		notificationIntent.putExtra("fcmMap", bundle);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			intent = PendingIntent.getActivity(this, pushId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(this, pushId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(channel);
		}


		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(category);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_MAX).setStyle(bigTextStyle).setContentTitle(category).setContentText(message).setWhen(when).setContentIntent(intent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF).setChannelId(channelId);


		mBuilder.setSmallIcon(R.drawable.notification_icon);
		Notification note = mBuilder.build();


		mNotificationManager.notify(pushId, note);
		prefs.putInt("notifyID", pushId + 1);
	}

	/**
	 * Builds a notification that opens RelatedTopicActivity for keyword, titled with category or
	 * Newsstand when that is null or empty. Unlike most show methods, it does not attach the push
	 * data as an fcmMap extra.
	 */
	private void showRelatedKeywordNotification(Context context, String message, String category, String keyword, String uniqId) {
		long when = System.currentTimeMillis();
		UserPrefs prefs = UserPrefs.getInstance(context);

		int pushId = prefs.getInt("notifyID");

		if (category == null || category.isEmpty())
			category = "Newsstand";

		NotificationManager mNotificationManager = (NotificationManager)

				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, RelatedTopicActivity.class);

		notificationIntent.putExtra("keyword", keyword);
		notificationIntent.putExtra("isPush", "1");
		notificationIntent.putExtra("uniqId", uniqId);
		notificationIntent.putExtra("message", message);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent;

		// The request code is 0 and only the extras vary, so every push of this kind shares one
		// PendingIntent; below Android S the newest keyword overwrites the extras of an earlier
		// unopened notification, while from S on the first one's extras are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(channel);
		}


		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(category);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_MAX).setStyle(bigTextStyle).setContentText(message).setContentTitle(category).setTicker(message).setWhen(when).setContentIntent(intent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF).setChannelId(channelId);


		mBuilder.setSmallIcon(R.drawable.notification_icon);
		Notification note = mBuilder.build();


		mNotificationManager.notify(pushId, note);
		prefs.putInt("notifyID", pushId + 1);
	}

	/**
	 * Builds an article notification that opens ArticleActivity with the magazine, issue and
	 * article ids. A non-empty image is downloaded on a background task and shown big-picture
	 * style from onPostExecute; otherwise a text layout is posted at once. Exceptions raised while
	 * setting up are printed and swallowed, so a failed article push shows nothing.
	 */
	private void showArticleNotification(final Context context, final String mag_id, final String issue_id, final String artid, final String image, final String category, final String message,
										 final String uniqId) {

		try {
			notificationManager = (NotificationManager)

					context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent resultIntent = new Intent(context, ArticleActivity.class);

			resultIntent.putExtra("article", "");

			resultIntent.putExtra("position", 0);
			resultIntent.putExtra("from", "shared_articles");
			resultIntent.putExtra("uniqId", uniqId);
			resultIntent.putExtra("mag_id", mag_id);
			resultIntent.putExtra("issue_id", issue_id);
			resultIntent.putExtra("art_id", artid);
			resultIntent.putExtra("isFromNotification", 1);

			// The unique action keeps this intent distinct under filterEquals, so the fixed
			// request code 0 does not make later article pushes reuse earlier extras.
			resultIntent.setAction("" + System.currentTimeMillis());

			resultIntent.putExtra("isFrom", "Push");

			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
			else
				pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (image != null && !image.isEmpty()) {

				new CoroutineAsyncTask<String, String, String>("getArticles") {
					@Override
					public String doInBackground(String... params) {

						String thumb = params[0];
						return downloadImage(thumb);
					}

					@Override
					public void onPostExecute(String result) {

						super.onPostExecute(result);

						Bitmap myBitMap = null;
						RemoteViews contentView = null;

						contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
						contentView.setTextViewText(R.id.notify_message, Html.fromHtml(message));

						contentView.setTextColor(R.id.notify_message, Color.parseColor("#000000"));

						// Newsstand Article, the default set by onMessageReceived when the payload
						// has no keyword, is shown as is; any other category appears in red after
						// a Newsstand: prefix.
						if (category != null && !category.equals("")) {
							if (category.equalsIgnoreCase("Newsstand Article"))
								contentView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(category));
							else
								contentView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("Newsstand: <font color='red'>" + category + "</font>"));
						}

						if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
							myBitMap = BitmapFactory.decodeFile(result);
						} else {
							myBitMap = BitmapFactory.decodeFile(result);
						}

						contentView.setImageViewBitmap(R.id.notify_imageView, myBitMap);
						contentView.setTextViewText(R.id.datenotify, formatTime("hh:mm a"));

						// As with news pushes, a null bitmap means nothing is posted for this
						// push.
						if (myBitMap != null) {

							showBigPictureNotification(context, pendingIntent, contentView, myBitMap, category, message);
						}
					}
				}.execute(image);

				// Returning here stops the text-only notification below from also being posted
				// while the image task is still pending.
				return;
			}

			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
			contentView.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));

			contentView.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));

			// A null or empty category leaves the layout's own text in the header view.
			if (category != null && !category.equals("")) {
				if (category.equalsIgnoreCase("Newsstand Article"))
					contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(category));
				else
					contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Newsstand: <font color='red'>" + category + "</font>"));
			}

			contentView.setImageViewResource(R.id.notify_imageViewwi, R.drawable.mag_notification);
			contentView.setTextViewText(R.id.datenotifywi, formatTime("hh:mm a"));
			showNotification(context, pendingIntent, contentView);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Formats the current time with the given pattern in the default locale and upper-cases it, so
	 * the pattern hh:mm a at 14:05 gives 02:05 PM. A new formatter is made on each call because
	 * SimpleDateFormat is not thread-safe.
	 */
	public static String formatTime(String format) {

		DateFormat sdf = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		return sdf.format(cal.getTime()).toUpperCase();
	}

	/**
	 * Downloads url into the .EvrorexImages folder under EvrorexApp.storagePath and returns the
	 * saved file's absolute path. It returns an empty path when the byte count differs from the
	 * declared length and null when anything throws. Being static synchronized, it holds the class
	 * lock, so only one download runs at a time across every caller.
	 */
	public synchronized static String downloadImage(String url) {

		String filePath = "";
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)
					FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
			connection.setDoInput(true);
			connection.connect();

			String path = EvrorexApp.storagePath + "/.EvrorexImages";

			File file = new File(path);

			if (!file.exists())
				file.mkdirs();

			// The file name is the text after the last slash once spaces become %20 and quotes are
			// escaped, so a path ending in img/a b.jpg saves as a%20b.jpg; two URLs with the same
			// last segment write to the same file.
			int slashIndex = url.replace(" ", "%20")
					.replace("'", "\\'")
					.lastIndexOf('/');
			String imageName = url.replace(" ", "%20")
					.replace("'", "\\'")
					.substring(slashIndex + 1);

			filePath = file.getAbsolutePath() + "/" + imageName;

			try (FileOutputStream fos = new FileOutputStream(filePath);
				 InputStream is = connection.getInputStream()) {
				// getContentLength returns -1 when the server declares no length, in which case
				// the totals never match and the method returns an empty path.
				int fLength = connection.getContentLength();
				byte[] buffer = new byte[1024];
				long total = 0;
				int bufferLength = 0;
				// read returns -1 at end of stream, which ends the loop; the loop also stops if a
				// read ever returns 0 bytes.
				while ((bufferLength = is.read(buffer)) > 0) {
					fos.write(buffer, 0, bufferLength);
					total += bufferLength;
				}
				fos.close();
				// an incomplete download yields an empty path
				if (total != fLength)

					filePath = "";
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return filePath;
	}

	/**
	 * Saves one received push to the database and sends the com.evrorex.pushreceived broadcast.
	 * Missing expiry and publish times are filled in as Unix seconds: with now at 1,000,000 s, ed
	 * becomes 1,432,000 and pd 1,000,000. Both are stored as strings, and a value of "0" counts as
	 * missing, the same as null or empty.
	 */
	private void broadcastPushReceived(String type, String message, String category, String url, String uniqId, String ed, String pd, String bp, String status, Bundle bundle) {

		// Opens the database if needed before saving; a failure while opening is thrown to the
		// caller, since it happens outside the try below.
		MagazineDatabase magazineDatabase = new MagazineDatabase(this);
		if (!magazineDatabase.getDatabase().isOpen()) {
			magazineDatabase.openDatabase();
		}

		// default expiry: five days from now
		if (ed == null || ed.isEmpty() || ed.equals("0")) {
			ed = String.valueOf(Long.valueOf(System.currentTimeMillis() / 1000) + 432000);
		}

		if (pd == null || pd.isEmpty() || pd.equals("0")) {
			pd = String.valueOf(Long.valueOf(System.currentTimeMillis() / 1000));
		}

		// Flattens the message data into key:value, pairs, for example type:3,data:...,, solely so
		// the error report below can show which push failed.
		StringBuffer pushMessage = new StringBuffer();
		try {

			for (Map.Entry<String, String> entry : this.remoteMessage.getData().entrySet()) {

				pushMessage.append(entry.getKey() + ":" + entry.getValue() + ",");
			}

			// A null message throws here and lands in the catch. Only a non-empty message is saved
			// and announced with the com.evrorex.pushreceived broadcast.
			if (!message.isEmpty()) {

				magazineDatabase.saveNotification(type, bp, message, category, url, uniqId, pd, ed, status, this.remoteMessage.getData());

				Intent intent = new Intent();
				intent.setAction("com.evrorex.pushreceived");
				sendBroadcast(intent);
			}

		}
		catch (Exception ex) {

			ex.printStackTrace();
			// Failures are reported with that flattened payload instead of being thrown, so
			// onMessageReceived still goes on to show the notification.
			ErrorReporter.logErrorWithMessage(ex, pushMessage.toString());

			JSONObject logObj = new JSONObject();
			try {

				logObj.put("pushMessage", bundle.toString());
				logObj.put("type", type);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs in two steps on a background task. doInBackground fetches the app configuration for the
	 * default store, clears the gold magazine count and saves the new configuration and three
	 * offer flags, then returns true when no user is signed in or when the signed-in user has no
	 * active gold access. onPostExecute posts a notification that opens HomeActivity with
	 * showGoldPopup only when that result is true. A null response body or any exception yields
	 * false, so no notification is shown.
	 */
	public void showGoldPushNotification(String message, String category, String uniqId) {
		// Captured now because onPostExecute runs later, after another message may have replaced
		// the pushData field.
		final Map<String, String> goldPushData = pushData;
		new CoroutineAsyncTask<Void, Void, Boolean>("generateGoldPush") {

			@Override
			public Boolean doInBackground(Void... params) {


				try {

					UserPrefs prefs = UserPrefs.getInstance(MyGCMListener.this);
					String store_id = prefs.getStringPref("defaultStore");

					ApiServices magazineService = ApiServiceFactory.devMobileV4ClService();

					// AnalyticsConfig.useTestKey picks which configuration endpoint is called;
					// execute() makes the call synchronously, which is allowed here because this
					// runs off the main thread.
					AppConfigModel appModel = (AnalyticsConfig.useTestKey
							? magazineService.getAppConfigAndroidTest(store_id, "YOUR_STORE_DETAILS_ID")
							: magazineService.getAppConfigAndroid(store_id, "YOUR_STORE_DETAILS_ID", "", "android")).execute().body();

					MagazineDatabase magazineDatabase = new MagazineDatabase(MyGCMListener.this);

					if (!magazineDatabase.getDatabase().isOpen()) {
						magazineDatabase.openDatabase();
					}

					if (appModel != null) {

						magazineDatabase.clearGoldMagazineCount();
						magazineDatabase.saveAppConfig(appModel.getIssues(), appModel.getMags(), appModel.getFree_trial(),
								new ArrayList<>(), appModel.getDefault_banner(), appModel.getHomeTexts(), appModel.getIssueTexts(),
								appModel.getIsTrialAvailable(), appModel.getIsPayu(), appModel.getParental_control());

						UserPrefs.getInstance(MyGCMListener.this).putStringValue("isFreeTrialAvailable", appModel.getIsTrialAvailable());
						UserPrefs.getInstance(MyGCMListener.this).putStringValue("isFamilyOfferAvailable", appModel.getIsOfferAvailable());
						UserPrefs.getInstance(MyGCMListener.this).putStringValue("isGoldOfferAvailable", appModel.getIsGoldOfferAvailable());

						UserDetails userDetails = magazineDatabase.getUserDetails();

						// A missing, empty or "0" user id counts as not signed in, which still
						// shows the gold notification.
						if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty()
								|| userDetails.getUserID().equals("0")) {

							return true;
						}

						if (!magazineDatabase.hasActiveGoldAccess(userDetails.getUuID(), "1")) {

							return true;
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

				return false;
			}

			@Override
			public void onPostExecute(final Boolean bo) {

				super.onPostExecute(bo);

				if (bo) {
					UserPrefs prefs = UserPrefs.getInstance(MyGCMListener.this);

					int pushId = prefs.getInt("notifyID");
					Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
					notificationIntent.putExtra("showGoldPopup", true);
					notificationIntent.putExtra("uniqId", uniqId);
					notificationIntent.setComponent(new ComponentName("com.talvarex.evrorex", "com.talvarex.evrorex.HomeActivity"));
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent intent;

					Bundle bundle = new Bundle();
					for (Map.Entry<String, String> entry : goldPushData.entrySet()) {

						bundle.putString(entry.getKey(), entry.getValue());
					}

					notificationIntent.putExtra("fcmMap", bundle);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
						intent = PendingIntent.getActivity(MyGCMListener.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
					else
						intent = PendingIntent.getActivity(MyGCMListener.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationManager notificationManager = (NotificationManager)
							MyGCMListener.this.getSystemService(Context.NOTIFICATION_SERVICE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

						// This channel uses the shared id under a different name and description,
						// so when it runs the system renames the existing channel that every other
						// notification here also uses.
						NotificationChannel channel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
						channel.setDescription("This is my channel");
						channel.enableLights(true);
						channel.setLightColor(Color.RED);
						channel.enableVibration(true);
						channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
						channel.setShowBadge(false);
						notificationManager.createNotificationChannel(channel);
					}

					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle.bigText(message);
					bigTextStyle.setBigContentTitle(category);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyGCMListener.this).setPriority(Notification.PRIORITY_MAX).setContentTitle(category).setContentText(message).setStyle(bigTextStyle).setTicker(message).setWhen(System.currentTimeMillis()).setContentIntent(intent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF).setChannelId(channelId);

					mBuilder.setSmallIcon(R.drawable.notification_icon);
					notificationManager.notify(pushId, mBuilder.build());
					prefs.putInt("notifyID", pushId + 1);
				}
			}
		}.execute();
	}

	/**
	 * Builds a notification that opens SplashActivity for types with no dedicated handler. Unlike
	 * the other show methods, it sets no priority, big-text style or sound defaults, and its
	 * caller saves nothing to the database for these pushes.
	 */
	public void showSplashNotification(Context context, String message, String category) {
		UserPrefs prefs = UserPrefs.getInstance(context);

		int pushId = prefs.getInt("notifyID");

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setComponent(new ComponentName("com.talvarex.evrorex", "com.talvarex.evrorex.SplashActivity"));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : pushData.entrySet()) {

			bundle.putString(entry.getKey(), entry.getValue());
		}

		notificationIntent.putExtra("fcmMap", bundle);

		PendingIntent intent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (category == null || category.isEmpty())
			category = "Newsstand";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			notificationManager.createNotificationChannel(channel);
		}


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle(category).setContentText(message).setTicker(message).setWhen(System.currentTimeMillis()).setContentIntent(intent).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF);


		mBuilder.setSmallIcon(R.drawable.notification_icon);
		mBuilder.setChannelId(channelId);
		Notification note = mBuilder.build();
		notificationManager.notify(pushId, note);
		prefs.putInt("notifyID", pushId + 1);
	}

	/**
	 * Entry point for each incoming FCM message. It tracks delivery, skips uninstall-tracking and
	 * empty messages, hands CleverTap pushes to the CleverTap handler, and otherwise parses the
	 * JSON under data and branches on its type value. For each known type, the fields are read
	 * first, the push is saved with broadcastPushReceived and then shown; a missing required key
	 * makes getString throw, so the outer catch logs it and that push is neither saved nor shown.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		super.onMessageReceived(remoteMessage);



		Map data = remoteMessage.getData();
		Log.d("MyGCMListener", "FCM DATA PAYLOAD: " + data);

		NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
		boolean notificationsEnabled = notificationHelper.areNotificationsEnabled(this);

		// Track Notification Delivered Event
		EventTracker eventTracker = new EventTracker();
		// Every message is tracked here, including uninstall-tracking and empty ones, with
		// delivered or disabled depending on whether the user has notifications enabled.
		eventTracker.trackNotificationOpened(data, notificationsEnabled ? "delivered" : "disabled","");

		if (!remoteMessage.getData().containsKey("af-uinstall-tracking") && remoteMessage.getData().size() > 0) {

			// Both fields must be assigned before any broadcast or show call, because those read
			// the latest message from them.
			pushData = remoteMessage.getData();
			this.remoteMessage = remoteMessage;

			if (pushData != null) {

				Bundle extras = new Bundle();

				for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {

					extras.putString(entry.getKey(), entry.getValue());
				}

				// This time-based uniqId is used only on the CleverTap path; the JSON path takes
				// uniq_id from the payload instead.
				String uniqId = String.valueOf(System.currentTimeMillis());
				extras.putString("uniqId", uniqId);

				if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

						if (extras.containsKey("wzrk_cid")) {

							CleverTapAPI.createNotificationChannel(getApplicationContext(), extras.getString("wzrk_cid"), extras.getString("wzrk_cid"), "Newsstand Push", 5, true);
						}
					}

					// The CleverTap library renders this notification itself, so none of the show
					// methods or notifyID are involved.
					new CTFcmMessageHandler().createNotification(getApplicationContext(), remoteMessage);

					try {

						String url = extras.getString("wzrk_dl");
						if (url != null && !url.isEmpty()) {
							Uri uri = Uri.parse(url);
							String host = uri.getHost();

							if (host != null && host.equalsIgnoreCase("www.newsstand.example")) {

								// For a link whose path is /en/mag/123/456, the segments are en,
								// mag, 123 and 456, giving magazine 123 and issue 456; the second
								// segment must be mag, and without a fourth segment the issue id
								// stays empty.
								List<String> segments = uri.getPathSegments();

								if (segments.size() > 2 && segments.get(1).equalsIgnoreCase("mag")) {

									String mag_id = segments.get(2);
									String issue_id = "";

									if (segments.size() > 3)
										issue_id = segments.get(3);

									recordNewIssue(this, mag_id, issue_id);
								}
							}
						}

						// The Flurry session is opened only around this one log call, as a
						// background service has no activity session of its own.
						FlurryAgent.onStartSession(this);

						FlurryTracker flurryTracker = new FlurryTracker(this);
						flurryTracker.logNotificationReceived(extras.getString("wzrk_dl"), "", uniqId);

						FlurryAgent.onEndSession(this);
					}
					catch (Exception ex) {

						ex.printStackTrace();
					}

					// CleverTap pushes are saved with type "-1", using nm as the message, nt as
					// the category, the deep link as the url and wzrk_bp, when present, as the
					// image field.
					if (extras.containsKey("wzrk_bp")) {
						this.broadcastPushReceived("-1", extras.getString("nm"), extras.getString("nt"), extras.getString("wzrk_dl"), uniqId, "", "", extras.getString("wzrk_bp"), "0", extras);
					} else
						this.broadcastPushReceived("-1", extras.getString("nm"), extras.getString("nt"), extras.getString("wzrk_dl"), uniqId, "", "", "", "0", extras);


				} else {
					try {
						JSONObject object = new JSONObject();
						// Without a data key the object stays empty, has("type") is false, and the
						// message is dropped without any notification.
						if (pushData.get("data") != null)
							object = new JSONObject(pushData.get("data").toString());

						if (object.has("type")) {

							String type = object.getString("type");

							if (type != null && !type.isEmpty()) {

								String message = object.getString("message");

								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("af_message", message);

								// Every typed push is logged to AppsFlyer as an af_re_engage event
								// carrying its message before the type is checked further.
								AppsFlyerLib.getInstance().logEvent(this, "af_re_engage", eventValue);

								if (type.equals("2")) {

									String message1 = object.getString("message");
									String category = object.getString("title");
									String mag_id = object.getString("mag_id");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");

									if (category == null || category.isEmpty())
										category = "Newsstand";

									// Type 2 announces a new issue: the magazine id is saved as
									// the url field and the push then goes to
									// showNewIssueNotification.
									this.broadcastPushReceived(type, message1, category, mag_id, uniq_id, expiryDate, publishedDate, "", "0", extras);

									try {
										this.showNewIssueNotification(this, message1, category, mag_id, uniq_id);
									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateNotificationNewIssue");
									}

								} else if (type.equals("3")) {

									String message1 = object.getString("message");
									String url = object.getString("art_id");
									String format = object.getString("format");
									String category = object.getString("title");
									String srcId = object.getString("src_id");
									String time = object.getString("time");
									String image_url = object.getString("thumb_url");
									String srcname = object.getString("source_name");
									String author = object.getString("author");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");

									// Type 3 packs its fields into one @@#-joined string in a
									// fixed order, for example
									// thumb@@#time@@#source@@#artId@@#srcId@@#message, so whatever
									// reads it back must split in the same order.
									String pushMessageData = image_url + "@@#" + time + "@@#" + srcname + "@@#" + url + "@@#" + srcId + "@@#" + message1;

									if (category == null || category.isEmpty())
										category = "Newsstand";

									this.broadcastPushReceived("3", message1, category, pushMessageData, uniq_id, expiryDate, publishedDate, image_url, "0", extras);

									try {

										this.showNewsNotification(this, message1, url, format, category, srcId, time, image_url, srcname, author, uniq_id);
									}
									catch (Exception exp) {

										ErrorReporter.logException(exp);
										FirebaseCrashlytics.getInstance().log("generateNewsNotification");
									}

								} else if (type.equalsIgnoreCase("4")) {

									String mag_id = object.getString("message");
									String cid = object.getString("cid");
									String cname = object.getString("cname");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");
									// Type 4 reads its message key into mag_id, which is then used
									// as the displayed and saved message, and stores cid, cname,
									// that value and the literal 4 joined by @@#.
									String pushMessageData = cid + "@@#" + cname + "@@#" + mag_id + "@@#4";

									this.broadcastPushReceived("4", mag_id, "Newsstand Offer", pushMessageData, uniq_id, expiryDate, publishedDate, "", "0", extras);

									try {
										this.showCategoryNotification(this, mag_id, "Newsstand", cid, cname, uniq_id);
									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateNotificationOffer");
									}
								} else if (type.equalsIgnoreCase("5")) {

									String message1 = object.getString("message");
									String libraryId = object.getString("libraryId");
									String libraryName = object.getString("libraryName");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");

									// Type 5 stores libraryId and libraryName joined by @@# and
									// opens the library screen.
									String pushMessageData = libraryId + "@@#" + libraryName;

									this.broadcastPushReceived("5", message1, "Newsstand", pushMessageData, uniq_id, expiryDate, publishedDate, "", "0", extras);

									try {

										this.showLibraryNotification(this, message1, "Newsstand", libraryId, libraryName, uniq_id);
									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateNotificationLibrary");
									}
								} else if (type.equalsIgnoreCase("6")) {
									String message1 = object.getString("message");
									String keyword = object.getString("keyword");
									String uniq_id = object.getString("uniq_id");
									// Type 6 stores the keyword as the url field; its ed and pd
									// values are read inline, so a missing one aborts before
									// saving.
									this.broadcastPushReceived("6", message1, "Newsstand", keyword, uniq_id, object.getString("ed"), object.getString("pd"), "", "0", extras);

									try {
										this.showRelatedKeywordNotification(this, message1, "Newsstand", keyword, uniq_id);
									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateNotificationRelatedKeyword");
									}
								} else if (type.equalsIgnoreCase("7")) {
									String mag_id = object.getString("magid");
									String issue_id = object.getString("issid");
									String artid = object.getString("artid");
									String image = object.getString("image");

									String message1 = object.getString("msg");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");

									String category;
									// The optional keyword becomes the category label; without it
									// the label is Newsstand Article, which the article layout
									// shows without the red prefix.
									if (object.has("keyword"))
										category = (String) object.get("keyword");
									else
										category = "Newsstand Article";

									String pushMessageData = mag_id + "@@#" + issue_id + "@@#" + artid;
									FlurryTracker flurryTracker = new FlurryTracker(this);
									// The article push is logged to Flurry before it is saved, so
									// a failure while saving does not stop that event.
									flurryTracker.logArticlePush(artid, mag_id, issue_id);

									this.broadcastPushReceived("7", message1, category, pushMessageData, uniq_id, expiryDate, publishedDate, image, "0", extras);

									try {
										this.showArticleNotification(this, mag_id, issue_id, artid, image, category, message1, uniq_id);
									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("getArticles");
									}
									
								} else if (type.equalsIgnoreCase("8")) {
									String message1 = object.getString("message");
									String title = object.getString("title");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");

									if (title == null || title.isEmpty())
										title = "Newsstand";

									// Type 8 saves an empty url and defers the decision to show
									// anything to the background check in
									// showGoldPushNotification.
									this.broadcastPushReceived("8", message1, title, "", uniq_id, expiryDate, publishedDate, "", "0", extras);

									try {
										this.showGoldPushNotification(message1, title, uniq_id);
									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateGoldPush");
									}
								} else if (type.equalsIgnoreCase("15")) {

									String message1 = object.getString("message");
									String category = object.getString("title");
									String url = object.getString("url");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");

									if (category == null || category.isEmpty())
										category = "Newsstand";

									// Types 15 and 16 save the url the same way; 15 opens it
									// inside the app and 16 hands it to an external app.
									this.broadcastPushReceived("15", message1, category, url, uniq_id, expiryDate, publishedDate, "", "0", extras);

									try {
										this.showInternalBrowserNotification(this, category, message1, url, uniq_id);

									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateInternalBrowserNotification");
									}
								} else if (type.equalsIgnoreCase("16")) {

									String msg = object.getString("message");
									String category = object.getString("title");
									String url = object.getString("url");
									String uniq_id = object.getString("uniq_id");
									String expiryDate = object.getString("ed");
									String publishedDate = object.getString("pd");

									if (category == null || category.isEmpty())
										category = "Newsstand";


									this.broadcastPushReceived("16", msg, category, url, uniq_id, expiryDate, publishedDate, "", "0", extras);

									try {
										this.showExternalBrowserNotification(this, category, msg, url);

									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateExternalBrowserNotification");
									}
								} else {
									// Any other type shows a plain notification and is not saved;
									// object.get throws when message or title is missing, and the
									// cast throws when either is not a string.
									String message1 = (String) object.get("message");
									String category = (String) object.get("title");

									if (category == null || category.isEmpty())
										category = "Newsstand";

									try {
										this.showSplashNotification(this, message1, category);
									} catch (Exception ex) {
										ErrorReporter.logException(ex);
										FirebaseCrashlytics.getInstance().log("generateNotification");
									}
								}
							}
						}
					} catch (Exception ex) {
						ErrorReporter.logException(ex);
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
    /**
     * Runs when FCM issues a new registration token. The token goes to AppsFlyer for uninstall
     * tracking, then is stored under reg_id and sent to CleverTap; a failure in those last two
     * steps is printed and does not undo the AppsFlyer update.
     */
    @Override
    public void onNewToken(String mToken) {
        super.onNewToken(mToken);
        Log.d("MyGCMListener", "Refreshed token");
        if (mToken != null) {
			AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), mToken);
            try {

                prefs = UserPrefs.getInstance(this);
                prefs.putStringValue("reg_id", mToken);
				CleverTapAPI.getDefaultInstance(this).pushFcmRegistrationId(mToken, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

	/**
	 * Builds a notification that opens MagazineCategoryActivity with the category id and name,
	 * flag 4, message, isPush, uniqId and the push data. Type 4 pushes reach it with the payload's
	 * message text as message and Newsstand as the title. As with the library push, request code 0
	 * with extras-only differences means pushes of this kind share one PendingIntent while an
	 * earlier one is active.
	 */
	public void showCategoryNotification(Context context, String message, String category, String cid, String cname, String uniqId) {
		long when = System.currentTimeMillis();

		if (category == null || category.isEmpty())
			category = "Newsstand";

		UserPrefs prefs = UserPrefs.getInstance(context);
		int pushId = prefs.getInt("notifyID");

		NotificationManager mNotificationManager = (NotificationManager)

				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;

		notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setComponent(new ComponentName("com.talvarex.evrorex", "com.talvarex.evrorex.MagazineCategoryActivity"));
		notificationIntent.putExtra("categoryname", cname);
		notificationIntent.putExtra("categoryid", cid);
		notificationIntent.putExtra("flag", 4);
		notificationIntent.putExtra("isPush", "1");
		notificationIntent.putExtra("uniqId", uniqId);
		notificationIntent.putExtra("message", message);

		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : pushData.entrySet()) {

			bundle.putString(entry.getKey(), entry.getValue());
		}

		notificationIntent.putExtra("fcmMap", bundle);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Newsstand", NotificationManager.IMPORTANCE_HIGH);

			channel.setDescription("Newsstand channel");
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			channel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(channel);
		}
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(category);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_MAX).setStyle(bigTextStyle).setTicker(message).setContentTitle(category).setContentText(message).setWhen(when).setContentIntent(intent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF).setChannelId(channelId);


		mBuilder.setSmallIcon(R.drawable.notification_icon);
		Notification note = mBuilder.build();


		mNotificationManager.notify(pushId, note);
		prefs.putInt("notifyID", pushId + 1);
	}
}

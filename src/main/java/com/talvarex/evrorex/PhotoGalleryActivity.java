/*
 * Shows a swipeable gallery of the images passed in the launching intent and lets the user share
 * the current page to other apps. onCreate reads the image list and start page, measures the
 * screen and gives the list to PhotoPagerAdapter, whose pages load each URL into a zoomable view
 * while the page indicator follows the pager. A share menu item runs shareArticle, which downloads
 * the current image on a background thread, saves it as a JPEG on external storage, builds a
 * tracked share link and hands file and text to one of the per-app share methods. Each per-app
 * method targets its app by package or activity name and logs the share to analytics.
 */
package com.talvarex.evrorex;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.snackbar.Snackbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.PhotoGalleryValues;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.talvarex.evrorex.views.CirclePageIndicator;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;

public class PhotoGalleryActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the list from the intent; the adapter and the share code index into
     * it by pager position.
     */
    private ArrayList<PhotoGalleryValues> images = new ArrayList<>();
    private ViewPager pager;
    private DisplayMetrics metrics;
    private int screenWidth;
    private int screenHeight;
    private int thumbWidth;
    private int thumbHeight;
    private int orientation;
    /**
     * Created in onCreate and used again from the background download thread in shareArticle.
     */
    private ImageLoader imagePreloader;
    private CirclePageIndicator pageIndicator;
    private Toolbar toolbar;
    private LinearLayout rootLayout;
    /**
     * Orientation at creation, compared against each new configuration in onConfigurationChanged.
     */
    private int lastOrientation;
    /**
     * Page to open first, from the intent, defaulting to 0.
     */
    private int tappedPosition = 0;
    LayoutInflater inflater;
    float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, because Android rejects such
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Screen type 1 locks these screens to portrait
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);

        applyStatusBarColor(R.color.articleStatusColor);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        pager = (ViewPager) findViewById(R.id.galleryViewPager);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing "images" extra leaves images null, and the adapter's getCount would then fail
        // on its first call.
        images = getIntent().getParcelableArrayListExtra("images");
        tappedPosition = getIntent().getIntExtra("tappedPosition", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        imagePreloader = new ImageLoader(getApplicationContext());
        // Get the screen orientation, metrics, height and width;
        orientation = getResources().getConfiguration().orientation;
        metrics = getResources().getDisplayMetrics();
        // Refills metrics with the default display's current pixel size and dots per inch.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Pixels divided by dots per inch give inches, so density ends up as the screen diagonal
        // in inches, rounded; e.g. 1080x1920 px at 420 dpi gives 2.57 and 4.57 in, sqrt(6.61 +
        // 20.90) ≈ 5.24, stored as 5.0.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = (float) Math.round(Math.sqrt(x + y));

        // Landscape swaps the axes so the thumb sizes match portrait: 1080x1920 portrait gives
        // height 480 and width 360, and 1920x1080 landscape also gives 1920/4 = 480 and 1080/3 =
        // 360.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            thumbHeight = screenHeight / 4;
            thumbWidth = screenWidth / 3;
        } else {
            thumbHeight = screenWidth / 4;
            thumbWidth = screenHeight / 3;
        }
        lastOrientation = getResources().getConfiguration().orientation;

        pageIndicator = (CirclePageIndicator)findViewById(R.id.circularIndicator);
        pageIndicator.setmExtraSpacing(10);
        // The adapter is set before the indicator is bound and before jumping to tappedPosition,
        // so both work with the full page count.
        pager.setAdapter(new PhotoPagerAdapter());
        pageIndicator.setViewPager(pager);
        pager.setCurrentItem(tappedPosition);
    }

    private void showSnackbar(String message) {
        // Prefixing with "" makes a null message show as the text "null" instead of failing; the
        // OK action has an empty handler, so tapping it only dismisses the bar.
        Snackbar snackbar = Snackbar
                .make(rootLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // Reaches the Material library's own text view inside the snackbar to restyle the message
        // as yellow, with the action in white.
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // super starts finishing the activity first; the toolbar's up button also comes here, so
        // both ways out clear the "photoGalleryActivity" preference.
        super.onBackPressed();
        UserPrefs.getInstance(this).setBoolean("photoGalleryActivity", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_article, menu);
        return true;
    }

    /**
     * On API 21 and up, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to
     * take effect; API 19 and 20 fall back to StatusBarHelper tinting, and older versions keep the
     * default bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyStatusBarColor(int colorId) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorId));
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper tinter = new StatusBarHelper(this);
            tinter.setTintEnabled(true);
            tinter.setTintColor(getResources().getColor(colorId));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // lastOrientation is not updated here, so every call compares against the orientation the
        // activity was created in.
        if (lastOrientation != newConfig.orientation){
            // Flag that the article orientation has to be reset
            UserPrefs.getInstance(this).setBoolean("resetArticleOrienation", true);
        }
        // Get the screen orientation, metrics, height and width;
        orientation = getResources().getConfiguration().orientation;
        // Unlike onCreate, the size comes straight from resources without asking the display
        // again.
        metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The cast requires the pager's parent in gallery_layout to be a FrameLayout; any other
        // parent throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Screen type "1" leaves a bit less room for the pager: for a 1920 px tall portrait screen
        // the height is 1728 px normally and 1536 px on type 1; in landscape, 1080 px gives 864 or
        // 756 px.
        if (!getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.height = (int) (0.9 * screenHeight);
            } else {
                layoutParams.height = (int) (0.8 * screenHeight);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.height = (int) (0.8 * screenHeight);
            } else {
                layoutParams.height = (int) (0.7 * screenHeight);
            }
        }
        pager.setLayoutParams(layoutParams);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it clears the same preference flag
        // as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_facebook) {
            // Each of the five share items passes its own id on, and shareArticle later switches
            // on it to choose the target app.
            shareArticle(id);
        } else if (id == R.id.action_twitter) {
            shareArticle(id);
        } else if (id == R.id.action_whatsapp) {
            shareArticle(id);
        } else if (id == R.id.action_email) {
            shareArticle(id);
        } else if (id == R.id.action_more) {
            shareArticle(id);
        }
        // The result of super is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the download on AsyncTask.THREAD_POOL_EXECUTOR, so it does not queue behind other
     * AsyncTasks on the default serial executor; the dialog shows in onPreExecute and is dismissed
     * in shareFile only when the activity is not finishing.
     */
    private void shareArticle(final int id) {
        // The page and its URL are read on the main thread when the item is tapped, so swiping
        // during the download does not change which image is saved.
        final int position = pager.getCurrentItem();
        final String imageUrl = images.get(pager.getCurrentItem()).getmUrl();

        // Download the current image in the background, then share it
        new AsyncTask<String, String, File>() {
            // Built when the task object is constructed on the main thread, before any background
            // work starts.
            private ProgressDialog progressDialog = new ProgressDialog(PhotoGalleryActivity.this, R.style.Theme_PurchaseMessage);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            protected File doInBackground(String... links) {
                Bitmap bitmap = null;
                try {
                    // Exceptions from this load are only logged, so the direct download below runs
                    // in every case.
                    imagePreloader.loadBitmapSync(links[0]);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // The URL is opened and decoded directly into a bitmap; an IOException leaves
                    // bitmap null.
                    URL url = new URL(links[0]);
                    InputStream input = (InputStream) url.getContent();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Saving the image to local drive, so when ever required share it

                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                // Files go into a ".ZinemarkShare" folder at the root of external storage; mkdirs
                // has no effect when it already exists.
                File oldFile = new File(extStorageDirectory + "/.ZinemarkShare");
                oldFile.mkdirs();
                // One file per page index: page 3 is saved as photoGalleryShare3.jpg, and an older
                // file with that name is deleted first so the new image replaces it.
                String name = "photoGalleryShare" + String.valueOf(position) + ".jpg";
                File file = new File(oldFile, name);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    // JPEG quality is 80. Any failure is logged and null is returned, so callers
                    // fall back to sharing without the image.
                    outputStream = new FileOutputStream(file);
                    // A bitmap left null by a failed download makes this call throw, and the catch
                    // below then returns null.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Closed in finally, so the stream is released both after success and after
                    // the early return null.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return file;
            }

            // Runs on the main thread through onPostExecute; file is null when saving failed, and
            // each target below then shares text only.
            protected void shareFile(File file) {
                super.onPostExecute(file);
                // Skips the database and intent work once the activity is finishing.
                if (!isFinishing()){
                    PhotoGalleryValues values = images.get(0);
                    // Takes the share text and link from the first gallery entry and tags the link
                    // with a platform parameter, e.g. "<shareUrl>?mg_pf=android_zinemark".
                    String sharelink  = values.getShareUrl() + "?mg_pf=android_zinemark";
                    MagazineDatabase db = new MagazineDatabase(PhotoGalleryActivity.this);
                    // The database is opened only if it is not open already.
                    if (!db.getDatabase().isOpen()) {
                        db.openDatabase();
                    }
                    UserDetails userDetails = db.getUserDetails();
                    // Append the user id to the url
                    if (userDetails != null) {
                        // The user id is appended only when it is non-null, non-empty and not "0";
                        // user 42 gives "...?mg_pf=android_zinemark&utm_ID=42".
                        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                                !userDetails.getUserID().equalsIgnoreCase("0")) {
                            sharelink += "&utm_ID=" + userDetails.getUserID();
                        }
                    }
                    // The progress dialog is dismissed before the share intent is launched.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Facebook gets text and link only; the other targets also get the saved file.
                    switch (id) {
                        case R.id.action_facebook:
                            shareToFacebook(values.getShareTitle(), sharelink);
                            break;
                        case R.id.action_twitter:
                            shareToTwitter(file, values.getShareTitle(), sharelink);
                            break;
                        case R.id.action_whatsapp:
                            shareToWhatsapp(file, values.getShareTitle(), values.getShareShortDesc(), sharelink);
                            break;
                        case R.id.action_email:
                            sendEmail("article", file, values.getShareTitle(), values.getShareShortDesc(), sharelink);
                            break;
                        case R.id.action_more:
                            shareToOthers(file, values.getShareTitle(), sharelink);
                            break;
                    }
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // Share once the image has been saved
                shareFile(file);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
    }

    /**
     * Does nothing if Facebook is installed but none of its activities accepts a text/plain
     * ACTION_SEND; the snackbar shows only when the package is missing.
     */
    private void shareToFacebook(String title, String shareUrl) {
        // Checking facebook existence on the device and sharing the data
        if (isPackageInstalled("com.facebook.katana")) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + "\n\n" + shareUrl);
            final PackageManager pm = getApplicationContext().getPackageManager();
            // Lists every activity that can take this intent and keeps the first whose package
            // name contains the Facebook package, so the chooser opens with an explicit component.
            List<ResolveInfo> packsList = pm.queryIntentActivities(intent, 0);
            for (final ResolveInfo info : packsList) {
                if (info.activityInfo.packageName.contains("com.facebook.katana")) {
                    final ComponentName name = new ComponentName(
                            info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(name);
                    // The intent starts from the application context, which requires
                    // FLAG_ACTIVITY_NEW_TASK because there is no activity task to join.
                    getApplicationContext().startActivity(
                            Intent.createChooser(intent, "Share with")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

                    // Each share is logged twice: as a Flurry event inside a short session, and as
                    // an engagement event with platform, type and OS properties.
                    FlurryAgent.onStartSession(this, AnalyticsConfig.getApiKey());
                    FlurryTracker tracker = new FlurryTracker(this);
                    tracker.logShare("Article Sharing", "facebook");
                    FlurryAgent.onEndSession(this);

                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("Platform", "Facebook");
                    properties.put("Type", "Article");
                    properties.put("OS", "Android");
                    AppUtils.trackEngagement(getApplicationContext(), properties);
                    // Stops after the first matching activity, so at most one share and one
                    // analytics event occur.
                    break;
                }
            }

        } else {
            showSnackbar(getResources().getString(R.string.fb_not_found));
        }
    }

    public void shareToWhatsapp(File file, String title, String shortDesc, String shareUrl) {
        // Checking whatsapp existence on the device and sharing the data
        if (isPackageInstalled("com.whatsapp")) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            if (file != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                share.setType("text/plain");
            }
            share.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(title) + "\n\n" +
                            Html.fromHtml(shortDesc) + "\n\nRead more on -   " + shareUrl);

            final PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(share, 0);
            for (final ResolveInfo info : resInfos) {
                // Matches on the activity class name, not the package name, and setPackage below
                // pins the intent to WhatsApp as well.
                if (info.activityInfo.name.contains("com.whatsapp")) {
                    final ComponentName name = new ComponentName(
                            info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    share.addCategory(Intent.CATEGORY_LAUNCHER);
                    share.setComponent(name);
                    share.setPackage("com.whatsapp");
                    getApplicationContext().startActivity(
                            Intent.createChooser(share, "Share with")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    FlurryAgent.onStartSession(this, AnalyticsConfig.getApiKey());
                    FlurryTracker tracker = new FlurryTracker(this);
                    tracker.logShare("Article Sharing", "Whatsapp");
                    FlurryAgent.onEndSession(this);

                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("Platform", "Whatsapp");
                    properties.put("Type", "Article");
                    properties.put("OS", "Android");
                    AppUtils.trackEngagement(getApplicationContext(), properties);
                    break;
                }
            }

        } else {
            showSnackbar(getResources().getString(R.string.whatsapp_not_found));
        }
    }

    public void shareToTwitter(File file, String title, String shareUrl) {
        // Checking twitter existence on the device and sharing the data
        if (isPackageInstalled("com.twitter.android")) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            if (file != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                share.setType("text/plain");
            }
            share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + "\n\n" + shareUrl);

            final PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(share, 0);
            for (final ResolveInfo info : resInfos) {
                // Accepts any activity whose class name contains "twitter", and the loop stops at
                // the first one found.
                if (info.activityInfo.name.contains("twitter")) {
                    final ComponentName name = new ComponentName(
                            info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    share.addCategory(Intent.CATEGORY_LAUNCHER);
                    share.setComponent(name);
                    getApplicationContext().startActivity(
                            Intent.createChooser(share, "Share with")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    FlurryAgent.onStartSession(this, AnalyticsConfig.getApiKey());
                    FlurryTracker tracker = new FlurryTracker(this);
                    tracker.logShare("Article Sharing", "twitter");
                    FlurryAgent.onEndSession(this);

                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("Platform", "Twitter");
                    properties.put("Type", "Article");
                    properties.put("OS", "Android");
                    AppUtils.trackEngagement(getApplicationContext(), properties);
                    break;
                }
            }

        } else {
            showSnackbar(getResources().getString(R.string.twiiter_not_found));
        }
    }

    /**
     * shareFile always passes "article"; the other branch sends a message/rfc822 mail with an
     * empty recipient and plain text instead of HTML.
     */
    public void sendEmail(String type, File file, String title, String shortDesc, String shareUrl) {
        Intent emailIntent = null;
        if (type.equalsIgnoreCase("article")) {
            emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The HTML from buildEmailHtml is converted with Html.fromHtml into styled text, so
            // mail apps receive formatted text rather than raw markup.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildEmailHtml(title, shortDesc, shareUrl)));
            if (file != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        } else {
            emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shortDesc) + "\n\n Read more on -  " + shareUrl);

            if (file != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        // Unlike the app-specific methods, this one starts its chooser from the activity itself
        // and logs no analytics.
        startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
    }

    /**
     * Gives the system chooser every app that accepts the intent, with the title as both subject
     * and first line of the text, and always logs the share as "Other".
     */
    public void shareToOthers(File file, String sharegenres, String shoreLinkGenres) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        if (file != null) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
        } else {
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_SUBJECT, sharegenres);
        share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sharegenres) + "\n\n" + shoreLinkGenres);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(share, "Share with..."));
        FlurryAgent.onStartSession(this, AnalyticsConfig.getApiKey());
        FlurryTracker tracker = new FlurryTracker(this);
        tracker.logShare("Article Sharing", "Other");
        FlurryAgent.onEndSession(this);

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("Platform", "More");
        properties.put("Type", "Article");
        properties.put("OS", "Android");
        AppUtils.trackEngagement(getApplicationContext(), properties);
    }

    /**
     * Whether the package is installed is decided by getPackageInfo, which throws
     * NameNotFoundException for an unknown package name.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The title, description and link are spliced into the markup as given, and a null argument
     * appears as the text "null" because Java string concatenation allows null.
     */
    private String buildEmailHtml(String title, String shortDesc, String shareUrl) {
        String buildHtml = "";
        try {
            buildHtml = "\uFEFF<!doctype html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"utf-8\">\n" +
                    "\t<meta name=\"viewport\" content=\"width=device-width\" />\n" +
                    " <!--[if mso]>\n" +
                    " <style> body,table tr,table td,a, span,table.MsoNormalTable { font-family:Arial, Helvetica, sans-serif !important !important; }</style>\n" +
                    " <!--<![endif]-->\n" +
                    " <link href='https://fonts.googleapis.com/css?family=Roboto:400,700' rel='stylesheet' type='text/css'>\n" +
                    "</head>\n" +
                    "\n" +
                    "<body style=\"font-family: 'Roboto', Arial , sans-serif;\">\n" +
                    "<center>\n" +
                    " <table width=\"100%\" border=\"0\" style=\"max-width:600px;border:0px solid #999999;text-align:center\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                    " \t<tr>\n" +
                    " \t<td>\n" +
                    " \t<p style=\"color:#f36814;font-size:16px;padding:15px;margin:0;text-align:left\">I\u2019m sharing a premium magazine article from Zinemark with you because I think you\u2019ll really like it!</p>\n" +
                    " </td>\n" +
                    " </tr>\n" +
                    " <tr>\n" +
                    " <td style=\"background:#fff;padding:0px;border-bottom: 1px solid #ececec;\" align=\"left\">\n" +
                    " \n" +
                    " <a href=\"#\" style=\"text-decoration:none;\"><h3 style=\"padding:10px 15px;color:#4c4b4b;font-size:23px;font-weight:400;margin:10px 0px 0px 0px;line-height:26px;\">"+ title +"</h3></a>\n" +
                    " <p style=\"color:#4C4B4B;font-size:16px;padding:0 15px;margin-top:5px;\">"+ shortDesc + " &nbsp; <a href=" + shareUrl + " style=\"color:#1595de;text-decoration:none;\">Read More</a></p>\n" +
                    " </td>\n" +
                    " </tr>\n" +
                    " </table>\n" +
                    "<br><br> <table width=\"100%\" align=\"center\" border=\"0\" style=\"max-width:596px;text-align:left;background:#262626;color:#fff;\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                    " \t<tr valign=\"middle\" align=\"center\">\n" +
                    " \t<td align=\"center\" valign=\"middle\">\n" +
                    " <p style=\"margin:10px;\">Read unlimited Articles & Magazines with <b>Zinemark GOLD</b></p>\n" +
                    " <a href=\"www.zinemark.example/zinemarkgold/\" style=\"text-decoration:none;display:block;width:200px;padding:8px 10px;color:#232013;background:#ffd700;margin:10px auto 15px auto;border-radius:5px;\">Try for FREE Now</a>\n" +
                    " </td>\n" +
                    " </tr>\n" +
                    " </table> \n" +
                    "</center>\n" +
                    "</body>\n" +
                    "</html>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildHtml;
    }

    /*
     * Pager Adapter to Render the Image view and display the url content inside it
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per gallery entry; the count is read from the list on each call.
            return images.size();
        }

        /**
         * Inflates a new page and loads its image
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoGalleryValues values = images.get(position);
            // Inflated without a parent; the page is attached to the container explicitly below.
            View itemView = inflater.inflate(R.layout.photogallery, null);
            ProgressBar loader = (ProgressBar) itemView.findViewById(R.id.loading);
            PhotoView imageView = (PhotoView) itemView.findViewById(R.id.imageView);
            final TextView text = (TextView) itemView.findViewById(R.id.imageDescription);
            // Glide loads the URL into the PhotoView, which allows pinch zoom, and is tied to the
            // application context rather than the activity.
            com.bumptech.glide.Glide.with(getApplicationContext()).load(values.getmUrl()).into(imageView);
            ((ViewPager) container).addView(itemView);

            // The page view itself serves as the key object, which isViewFromObject relies on.
            return itemView;
        }

        /**
         * Removes the current object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return view == object;
        }
    }

}

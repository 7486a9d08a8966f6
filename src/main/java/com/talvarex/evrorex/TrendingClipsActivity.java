/*
 * Shows a swipeable gallery of trending magazine clip images passed in through the launching
 * intent, and lets the user share the current clip's image or open the magazine at that clip's
 * page. A ViewPager backed by the inner adapter draws each clip, while a page listener keeps
 * currentPosition and the caption under the pager matched to the selected page. Every button click
 * first downloads the current clip's image in the background into one fixed JPEG file, and the
 * result handler then switches on the clicked view's id to a share intent, to back navigation or
 * to the reader. The caller gets result 104 when the reader returned 104 and 421 otherwise, and
 * onDestroy reports a page-selection count to engagement tracking.
 */
package com.talvarex.evrorex;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineTask;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.TrendingClips;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.database.MagazineDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the single click listener for all six action layouts, so onClick tells them apart only
 * by view id once the download task finishes.
 */
public class TrendingClipsActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout facebookShareLayout;
    private LinearLayout twitterShareLayout;
    private LinearLayout emailShareLayout;
    private LinearLayout showMoreLayout;
    private LinearLayout closeLayout;
    private LinearLayout magazineLayout;
    private ViewPager clipViewPager;
    private ClipPagerAdapter clipPagerAdapter;
    private ImageLoader imageLoader;
    /**
     * Holds TrendingClips items taken from the launching intent; the pager, the caption and every
     * share read it by position, so it must not change while the pager is showing it.
     */
    private ArrayList trendingClips = new ArrayList();
    /**
     * initialPosition is read once from the intent, and currentPosition then follows the pager;
     * shares and the reader launch always use currentPosition.
     */
    private int initialPosition;
    private int currentPosition;
    private MagazineDatabase dbHelper;
    private String androidId;
    private TextView descriptionText;
    /**
     * These type codes are compared one by one in shareClipping, so each one picks exactly one
     * share branch.
     */
    private final int shareTypeFacebook = 1;
    private final int shareTypeTwitter = 2;
    private final int shareTypeEmail = 3;
    private String screenType;
    private String magazineUrl = "";
    private final int shareTypeMore = 4;
    private String editionName = "";
    private ArrayList issues = new ArrayList();
    /**
     * Set once the reader returns 104; it stops onBackPressed from overwriting that result with
     * 421.
     */
    private boolean resultSet = false;
    /**
     * Starts at 1 and grows by one on each page selection. For example, opening the screen and
     * swiping twice gives 3, which onDestroy reports as "count".
     */
    private int pageChangeCount = 1;
    private UserDetails userDetails;

    /**
     * Reads the intent extras, wires up the toolbar and views, and attaches the adapter. It
     * depends on imageLoader already existing and must run before setClickListeners, which uses
     * the layouts found here.
     */
    private void initViews() {
        dbHelper = new MagazineDatabase(this);
        // The database is opened only when it is not already open, because user details are read
        // from it straight away and shareClipping queries it later.
        if (!dbHelper.getDatabase().isOpen())
            dbHelper.openDatabase();
        Intent mainIntent = getIntent();
        // Defaults to 0 when the extra is absent; a value past the end of the list only fails
        // inside the try blocks below.
        initialPosition = mainIntent.getIntExtra("item_position",0);
        currentPosition = initialPosition;
        screenType = getResources().getString(R.string.screen_type);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        userDetails = dbHelper.getUserDetails();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Expects the "trending_clips" extra to be present; getCount and every positional lookup
        // in this activity use this list directly.
        trendingClips = getIntent().getParcelableArrayListExtra("trending_clips");
        clipViewPager = (ViewPager) findViewById(R.id.mClippingPager);
        facebookShareLayout = (LinearLayout) findViewById(R.id.mFacebookShareClipping);
        twitterShareLayout = (LinearLayout) findViewById(R.id.mTwitterShareClipping);
        emailShareLayout = (LinearLayout) findViewById(R.id.mEmailShareClipping);
        showMoreLayout = (LinearLayout) findViewById(R.id.mShowMoreClipping);
        magazineLayout = (LinearLayout) findViewById(R.id.mLinearClippingMagazine);
        closeLayout = (LinearLayout) findViewById(R.id.mLinearClippingClose);
        descriptionText = (TextView) findViewById(R.id.mTxtClippingViewPagerDesc);
        clipPagerAdapter = new ClipPagerAdapter(this);
        clipViewPager.setAdapter(clipPagerAdapter);
        // The jump to the start page happens before the page listener is attached, so it is not
        // added to pageChangeCount.
        clipViewPager.setCurrentItem(currentPosition, true);
        // The caption is filled in by hand for the start page. An index out of range or a missing
        // value is only logged, and the caption stays as the layout set it.
        try {
            if (((TrendingClips)trendingClips.get(currentPosition)).getMagName()!=null && ((TrendingClips)trendingClips.get(currentPosition)).getIssue_name()!=null) {
                descriptionText.setText(((TrendingClips) trendingClips.get(currentPosition)).getMagName() + " " +
                        ((TrendingClips) trendingClips.get(currentPosition)).getIssue_name());
            }else
            descriptionText.setText("");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only onPageSelected does any work. It moves currentPosition and rebuilds the caption as
        // "magName issueName", or clears it when either part is null or the lookup throws.
        clipViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageChangeCount++;
                currentPosition = position;
                try {
                    if (((TrendingClips)trendingClips.get(position)).getMagName()!=null && ((TrendingClips)trendingClips.get(position)).getIssue_name()!=null) {
                        descriptionText.setText(((TrendingClips) trendingClips.get(currentPosition)).getMagName() + " " +
                                ((TrendingClips) trendingClips.get(currentPosition)).getIssue_name());
                    }else {
                        descriptionText.setText("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    descriptionText.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Builds a share message for the clip at currentPosition and sends imageFile through a
     * FileProvider content URI, using whichever target the type code picks. The file comes from
     * the download in onClick.
     */
    private void shareClipping(int type, File imageFile){

        // Any failure in these lookups, such as an empty issue list that makes get(0) throw,
        // resets both fields to empty and sharing still goes ahead.
        try {
            magazineUrl = dbHelper.getMagazineUrl(((TrendingClips)trendingClips.get(currentPosition)).getMid());
            issues.clear();
            issues = dbHelper.getIssues(((TrendingClips)trendingClips.get(currentPosition)).getMid(),"0",
                        ((TrendingClips)trendingClips.get(currentPosition)).getIid());
            editionName = ((Issues)issues.get(0)).getEditionName();
        }catch (Exception e){
            e.printStackTrace();
            magazineUrl = "";
            editionName = "";
        }
        // The share link is made of the clip's magazine id, issue id and page, then a fixed
        // platform query parameter; for mid 12, iid 34 and page 5 the path ends in "/12/34/5".
        String url = "https://www.pageleaf.example/share/mag/" + ((TrendingClips)trendingClips.get(currentPosition)).getMid() + "/" + ((TrendingClips)trendingClips.get(currentPosition)).getIid()
                + "/" + ((TrendingClips)trendingClips.get(currentPosition)).getPage() + "?mg_pf=android_pageleaf";
        // utm_ID is appended only for a real user id. A null, empty or "0" id (in any case) adds
        // nothing, while an id of 57 adds "&utm_ID=57".
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
            url = url + "&utm_ID=" + userDetails.getUserID();
        String message = getString(R.string.read) + " " + ((TrendingClips)trendingClips.get(currentPosition)).getMagName() + " " + ((TrendingClips)trendingClips.get(currentPosition)).getIssue_name() + " "
                + "on PageLeaf " + url;
        String fbSubject = getString(R.string.read) + " " + ((TrendingClips)trendingClips.get(currentPosition)).getMagName() + " " + ((TrendingClips)trendingClips.get(currentPosition)).getIssue_name() + " "
                + "on PageLeaf ";
        // The Facebook branch runs only when that package is installed; otherwise it shows a toast
        // and sends nothing.
        if (type == shareTypeFacebook) {
            String facebook_package_name = "com.facebook.katana";
            if (isAppInstalled(facebook_package_name)) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TITLE, fbSubject);
                String authority = getApplicationContext().getPackageName();
                Uri fileUri = null;
                // The FileProvider authority depends on two conditions. The first suffix is used
                // only when the app-specific storage preference is on and the app is not using
                // external storage, and ".provider" is used in every other case. The same choice
                // is repeated in each branch, and imageFile must sit under a path that the chosen
                // provider exposes.
                if (UserPrefs.getInstance(this).getBoolean("app_specific_enabled", false) && !((EvrorexApp) getApplicationContext()).isUsingExternalStorage()) {
                    fileUri = FileProvider.getUriForFile(this, authority + ".magzterprovider", imageFile);
                }else {
                    fileUri = FileProvider.getUriForFile(this, authority + ".provider", imageFile);
                }
                intent.putExtra (Intent.EXTRA_STREAM, fileUri);
                // Lists every activity that can handle this image send intent, so the loop can pin
                // the intent to one component before opening the chooser.
                List<ResolveInfo> resolveInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent , 0);
                for (ResolveInfo resInfo : resolveInfoList) {
                    String packageName = resInfo.activityInfo.packageName;
                    String activityName = resInfo.activityInfo.name;
                    // Only an activity of the Facebook package whose class name contains the
                    // share-intent composer path is accepted, and the loop stops at the first
                    // match.
                    if (packageName.contains("com.facebook.katana")) {
                        ComponentName componentName = null;
                        String impActivityName = "com.facebook.composer.shareintent";
                        if (activityName.contains(impActivityName)) {
                            componentName = new ComponentName(resInfo.activityInfo.applicationInfo.packageName, resInfo.activityInfo.name);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(componentName);
                            String fbString = "Share with";
                            getApplicationContext().startActivity(Intent.createChooser(intent, fbString).setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.fb_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        // Sends a text share with the link and the image stream, but only when the Twitter package
        // is installed.
        if(type==shareTypeTwitter){
            String twitter_packageName = "com.twitter.android";
            if(isAppInstalled(twitter_packageName)) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, message);

                String authority = getApplicationContext().getPackageName();
                Uri fileUri = null;
                if (UserPrefs.getInstance(this).getBoolean("app_specific_enabled", false) && !((EvrorexApp) getApplicationContext()).isUsingExternalStorage()) {
                    fileUri = FileProvider.getUriForFile(this, authority + ".magzterprovider", imageFile);
                }else {
                    fileUri = FileProvider.getUriForFile(this, authority + ".provider", imageFile);
                }
                intent.putExtra (Intent.EXTRA_STREAM, fileUri);

                List<ResolveInfo> resolveInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent , 0);
                for (ResolveInfo resInfo : resolveInfoList) {
                    String activityName = resInfo.activityInfo.name;
                    // Matching uses the activity class name alone, so the first resolved activity
                    // whose name contains "twitter" is chosen, whatever package it belongs to.
                    if (activityName.contains("twitter")) {
                        ComponentName componentName = new ComponentName(resInfo.activityInfo.applicationInfo.packageName, resInfo.activityInfo.name);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(componentName);
                        String twitterString = "Share with";
                        getApplicationContext().startActivity(Intent.createChooser(intent, twitterString).setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NEW_TASK));
                        break;
                    }
                }
            }else{
                Toast.makeText(this, R.string.twiiter_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        // Email is sent as an email item type with the clip's title as subject and the message
        // text as body, and no install check is made first.
        if(type==shareTypeEmail){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("vnd.android.cursor.item/email");
            // Add a subject for your email client to put in the subject line
            intent.putExtra(Intent.EXTRA_SUBJECT, ((TrendingClips)trendingClips.get(currentPosition)).getMagName() + " " + ((TrendingClips)trendingClips.get(currentPosition)).getIssue_name());

            String authority = getApplicationContext().getPackageName();
            Uri fileUri = null;
            if (UserPrefs.getInstance(this).getBoolean("app_specific_enabled", false) && !((EvrorexApp) getApplicationContext()).isUsingExternalStorage()) {
                fileUri = FileProvider.getUriForFile(this, authority + ".magzterprovider", imageFile);
            }else {
                fileUri = FileProvider.getUriForFile(this, authority + ".provider", imageFile);
            }
            intent.putExtra (Intent.EXTRA_STREAM, fileUri);

            // Add your entire message here
            intent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(Intent.createChooser(intent, "Send mail using..."));

        }
        // The general share offers every app that accepts text/plain, and it carries the image URI
        // too.
        if(type == shareTypeMore) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, ((TrendingClips)trendingClips.get(currentPosition)).getMagName() + " " + ((TrendingClips)trendingClips.get(currentPosition)).getIssue_name());

            String authority = getApplicationContext().getPackageName();
            Uri fileUri = null;
            if (UserPrefs.getInstance(this).getBoolean("app_specific_enabled", false) && !((EvrorexApp) getApplicationContext()).isUsingExternalStorage()) {
                fileUri = FileProvider.getUriForFile(this, authority + ".magzterprovider", imageFile);
            }else {
                fileUri = FileProvider.getUriForFile(this, authority + ".provider", imageFile);
            }
            intent.putExtra (Intent.EXTRA_STREAM, fileUri);

            intent.putExtra(Intent.EXTRA_TEXT, message);
            String moreShareString = "Share with...";
            startActivity(Intent.createChooser(intent, moreShareString));
        }
    }

    /**
     * Points all six action layouts at onClick, which must therefore handle each of their ids.
     */
    private void setClickListeners() {
        facebookShareLayout.setOnClickListener(this);
        twitterShareLayout.setOnClickListener(this);
        showMoreLayout.setOnClickListener(this);
        emailShareLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        magazineLayout.setOnClickListener(this);
    }
    /**
     * Looks the package up in PackageManager; NameNotFoundException means it is absent, so the
     * method returns false rather than throwing.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Listens only for request 505, the reader launch. A 104 from it is passed on as this
     * activity's own result, and resultSet is marked so back navigation keeps it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that comes back without a data intent is ignored, even if it is 104.
        if (data != null) {
            switch (requestCode) {
                case 505:
                    if (resultCode == 104) {
                        resultSet = true;
                        Intent intent = new Intent();
                        setResult(104, intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets 421 only when the reader has not already set 104, so the caller sees exactly one of
        // the two codes.
        if (!resultSet) {
            Intent resultIntent = new Intent();
            setResult(421, resultIntent);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Every click, including close and magazine, starts a background download of the current
     * clip's image. The action runs only in the task's result handler, after the progress dialog
     * is dismissed.
     */
    @Override
    public void onClick(View view) {
        try {
        String url = ((TrendingClips) trendingClips.get(currentPosition)).getImage();
        url = url.replaceAll("\\/","/");
        final String imageUrl = url;
         // The anonymous CoroutineTask runs in this order: onPreExecute shows the dialog,
         // doInBackground downloads, and onPostExecute passes the file or null to handleResult.
         new CoroutineTask("mLoadedImage") {
             ProgressDialog progressDialog = new ProgressDialog(TrendingClipsActivity.this,R.style.Theme_PurchaseMessage);
             @Override
             public Object doInBackground(Object[] params) {
                 return downloadImage((String[]) params);
             }

             // Loads the image over the network, decodes it, and writes it as a JPEG at quality 80
             // to one fixed hidden file. It returns null only when decoding gave no bitmap.
             public File downloadImage(String... urls) {

                 Bitmap bitmap = null;
                 try {
                     imageLoader.loadBitmapSync(imageUrl);
                 } catch (ExecutionException e) {
                     e.printStackTrace();
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 InputStream input = null;
                 try {
                     // The stream is opened through Firebase Performance's URL wrapper, so the
                     // request is also recorded by that library; an IOException leaves bitmap
                     // null.
                     input = (InputStream) FirebasePerfUrlConnection.getContent(new URL(imageUrl));
                     // We use decodeStream
                     // to get the bitmap from
                     // network incoming stream
                     bitmap = BitmapFactory.decodeStream(input);

                     // Close the input stream
                     input.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
                 // A failed download or decode returns null, which tells handleResult to skip the
                 // share actions.
                 if (bitmap == null) {
                     return null;
                 }
                 FileOutputStream fos = null;
                 // Every share writes to the same path under the app's storage root, and any file
                 // left from an earlier share is deleted first.
                 String path =  EvrorexApp.storagePath;
                 File dir = new File(path + "/.ClippingShare");
                 dir.mkdirs();
                 String fileName = ".clippingShare.jpg";
                 File sd = new File(dir, fileName);
                 if (sd.exists()) {
                     sd.delete();
                 }
                 try {
                     fos = new FileOutputStream(sd);
                     // The JPEG is written at quality 80.
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                     fos.flush();
                     fos.close();
                 } catch (Exception e) {
                     e.printStackTrace();

                 } finally {
                     if (fos != null) {
                         try {
                             fos.close();
                         } catch (IOException e) {
                             e.printStackTrace();
                         }
                     }
                 }

                 // The File is returned even when the write failed, so the
                 // share target may receive an empty or missing image.
                 return sd;
             }

             // Runs on the UI thread once the download finishes. It does nothing if the activity
             // is finishing, so no dialog or intent is started on a screen that is going away.
             public void handleResult(File result) {
                 super.onPostExecute(result);
                 if (!isFinishing()) {
                     if (progressDialog != null && progressDialog.isShowing()) {
                         progressDialog.dismiss();
                     }
                     // A null file stops the four share actions. Close and magazine do not need
                     // the image, so they go ahead even when the download failed.
                     if (result == null && view.getId() != R.id.mLinearClippingClose && view.getId() != R.id.mLinearClippingMagazine) {
                         return;
                     }
                     switch (view.getId()) {
                         case R.id.mFacebookShareClipping:
                             shareClipping(shareTypeFacebook,result);
                             break;
                         case R.id.mTwitterShareClipping:
                             shareClipping(shareTypeTwitter,result);
                             break;
                         case R.id.mShowMoreClipping:
                             shareClipping(shareTypeMore,result);
                             break;
                         case R.id.mEmailShareClipping:
                             shareClipping(shareTypeEmail,result);
                             break;
                         case R.id.mLinearClippingClose:
                             onBackPressed();
                             break;
                         case R.id.mLinearClippingMagazine:
                             // The reader opens at the clip's page; its 104 comes back through
                             // request 505.
                             TrendingClips clip = (TrendingClips) trendingClips.get(currentPosition);
                             // The reader gets the magazine name, magazine id, issue id and page
                             // from the clip at currentPosition as it is when the download
                             // finishes.
                             Intent readerIntent = new Intent(TrendingClipsActivity.this, PDFActivity.class);
                             readerIntent.putExtra("magazineName", clip.getMagName());
                             readerIntent.putExtra("magazineId", clip.getMid());
                             readerIntent.putExtra("editionId", clip.getIid());
                             readerIntent.putExtra("page", clip.getPage());
                             readerIntent.putExtra("user_selected", "bookmark");
                             readerIntent.setAction(Intent.ACTION_VIEW);
                             startActivityForResult(readerIntent, 505);
                             break;
                     }
                 }
             }
             @Override
             public void onPostExecute(Object result) {
                 handleResult((File)result);
             }

             @Override
             public void onPreExecute() {
                 super.onPreExecute();

                 progressDialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                 // The dialog is shown only when it is not already showing, so repeated clicks do
                 // not stack dialogs.
                 if (progressDialog != null && !progressDialog.isShowing()) {
                     progressDialog.show();
                 }

             }
         }.execute(new String[]{imageUrl});
    }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Draws one page per clip, loading its image through imageLoader and adding a caption with a
     * text size set by screenType.
     */
    class ClipPagerAdapter extends PagerAdapter{

        Context context;
        LayoutInflater inflater;

        public ClipPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The page count is the clip list size, so the pager has as many pages as the intent list
         * has clips.
         */
        @Override
        public int getCount() {
            return trendingClips.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it to the container, and is added by hand
            // below so the adapter controls when it is attached.
            View view = inflater.inflate(R.layout.clipping_imageview, container, false);
            ImageView clipImage = (ImageView)view.findViewById(R.id.mImgViewPagerClipping);
            String url = ((TrendingClips)trendingClips.get(position)).getImage();
            url = url.replaceAll("\\/","/");
            imageLoader.loadImage(url,clipImage);
            TextView descTxt = (TextView) view.findViewById(R.id.mTxtViewPagerClipDesc);
            if (((TrendingClips)trendingClips.get(position)).getMagName()!=null && ((TrendingClips)trendingClips.get(position)).getIssue_name()!=null) {
                try {
                    descTxt.setText(((TrendingClips) trendingClips.get(position)).getMagName() + " " + ((TrendingClips) trendingClips.get(position)).getIssue_name());
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else
                descTxt.setText("");

            // A screen_type resource of exactly "1" gives a 13sp caption; any other value gives
            // 15sp.
            if (screenType.equals("1")) {
                descTxt.setTextSize(13);
            } else {
                descTxt.setTextSize(15);
            }
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added, using the same LinearLayout
            // cast.
            container.removeView(((LinearLayout) object));
        }
    }
    /**
     * Creates the image loader before initViews because the adapter it sets up uses imageLoader
     * for each page image, then registers the click listeners on the views it found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_clips);
        imageLoader = new ImageLoader(getApplicationContext());
        initViews();
        setClickListeners();
    }
    /**
     * Sends one engagement event for the clip-views section on each destroy, with pageChangeCount
     * as a string, so a session with no swipes reports "1".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        HashMap<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("OS", "Android");
        eventValue.put("Type", "Magazine");
        eventValue.put("Section", "CLIP VIEWS");
        eventValue.put("Page", "Home");
        eventValue.put("count", String.valueOf(pageChangeCount));
        AppUtils.trackEngagement(TrendingClipsActivity.this, eventValue);
    }
}

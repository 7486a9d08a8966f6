/*
 * Plays the video articles from an article list passed in the intent, one per page in a
 * full-screen vertical pager, and reports how long each was watched. onCreate keeps only the video
 * articles, moves the start index into that shorter list, builds the pager and listens for page
 * changes. Each selected page pauses its neighbours, resumes its own video and queues a read event
 * through recordRead. onPause turns the queued timestamps into durations, sends each event to
 * AppShareHelper and AppUtils.trackArticleRead, and then empties the queue. Fragments call
 * onVideoCompleted to move the pager on to the next video.
 */
package com.talvarex.evrorex;

import app.database.MagazineDatabase;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.fragment.ArticleVideoFragment;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.KinesisArticleReader;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.VideoVerticalPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Vertical swipe article video activity.
 */
public class ArticleVideoActivity extends AppCompatActivity implements ArticleVideoFragment.VideoCompletionListener {

    private VideoVerticalPager verticalPager;
    private ArticlePagerAdapter pagerAdapter;
    private app.evrorex.client.AppShareHelper articleReadReporter;
    private MagazineDatabase dbHelper;
    private UserDetails userDetails;

    /**
     * allArticles is the full list from the "articlemodel" extra, while videoArticles holds its
     * aType "1" entries; every pager position is an index into videoArticles.
     */
    private ArrayList allArticles = new ArrayList();
    private ArrayList videoArticles = new ArrayList();
    /**
     * Holds one KinesisArticleReader per page selection, in selection order; the duration field
     * holds the selection time in milliseconds until onPause replaces it.
     */
    private ArrayList readerEvents = new ArrayList();

    /**
     * Starts as an index into allArticles taken from the intent and is rewritten in onCreate to an
     * index into videoArticles.
     */
    private int startPosition = 0;

    /**
     * Builds pages from videoArticles and remembers each created fragment by position, so the page
     * listener can pause and resume its neighbours.
     */
    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keys are boxed Integer positions, so getItem's put and getFragment's lookup match; a
         * position built again by getItem replaces its entry.
         */
        HashMap fragments;

        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap();
        }

        @Override
        public int getCount() {
            return videoArticles.size();
        }

        @Override
        public Fragment getItem(int position) {
            ArticleVideoFragment fragment = ArticleVideoFragment.newInstance(
                    position,
                    ((Articles) videoArticles.get(position)).getUrl(),
                    ((Articles) videoArticles.get(position)).getTitle(),
                    ((Articles) videoArticles.get(position)).getShort_desc()
            );
            fragments.put(position, fragment);

            // The first fragment created receives the start position once.
            if (pendingInitialSelect) {
                fragment.setActivePosition(startPosition);
                pendingInitialSelect = false;
            }

            return fragment;
        }

        /**
         * Returns null for a position whose fragment has not been built yet.
         */
        public ArticleVideoFragment getFragment(int position) {
            return (ArticleVideoFragment) fragments.get(Integer.valueOf(position));
        }
    }

    // True until the first created page has been given the start position.
    private boolean pendingInitialSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_article_video);

        // If the extras are missing or have the wrong type, the exception is printed and the
        // fields keep their defaults of position 0 and an empty list.
        try {
            startPosition = getIntent().getExtras().getInt("position", 0);
            allArticles = (ArrayList) getIntent().getSerializableExtra("articlemodel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dbHelper = new MagazineDatabase(this);
        // Opens the database only when it is not already open.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        userDetails = dbHelper.getUserDetails();

        // Captures the start article's id before filtering, so its position can be found again in
        // the video-only list.
        String artid = ((Articles) allArticles.get(startPosition)).getArtid();

        // Keep only video articles
        for (int i = 0; i < allArticles.size(); i++) {
            if (((Articles) allArticles.get(i)).getaType().equals("1")) {
                videoArticles.add((Articles) allArticles.get(i));
            }
        }

        // Map the start position into the video-only list
        for (int i = 0; i < videoArticles.size(); i++) {
            if (((Articles) videoArticles.get(i)).getArtid().equals(artid)) {
                startPosition = i;
                break;
            }
        }

        verticalPager = (VideoVerticalPager) findViewById(R.id.article_vertical_pager);
        pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());
        verticalPager.setAdapter(pagerAdapter);
        // The current item is set before the listener is attached, so this first selection gets no
        // onPageSelected call; recordRead at the end of onCreate queues it instead.
        verticalPager.setCurrentItem(startPosition);

        verticalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pause the neighbours and start the selected page
                int previous = position - 1;
                if (previous >= 0) {
                    ArticleVideoFragment previousFragment = pagerAdapter.getFragment(previous);
                    if (previousFragment != null) {
                        previousFragment.pauseVideo();
                    }
                }
                ArticleVideoFragment current = pagerAdapter.getFragment(position);
                if (current != null) {
                    current.setActivePosition(position);
                    current.resumeVideo();
                }
                int next = position + 1;
                if (next < videoArticles.size()) {
                    ArticleVideoFragment nextFragment = pagerAdapter.getFragment(next);
                    if (nextFragment != null) {
                        nextFragment.pauseVideo();
                    }
                }
                // Every selection queues a new event, so returning to a page records it again.
                recordRead(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        recordRead(startPosition);
        // The reporter is created here and used only when onPause flushes the queued events.
        articleReadReporter = new app.evrorex.client.AppShareHelper(this);
    }

    @Override
    public void onVideoCompleted(int position) {
        // Moves on only while the activity is not finishing; when the last video ends, the pager
        // stays where it is.
        if (!isFinishing()) {
            int nextPosition = position + 1;
            if (nextPosition < videoArticles.size()) {
                verticalPager.setCurrentItem(nextPosition);
            }
        }
    }

    /**
     * Picks the first label that applies, in the order Gold, SRZ, Evrorex Article, Deeplink free,
     * Preview. For example, with no gold access, no SRZ access, no notification extra and
     * isFullRead true, it returns "Deeplink free".
     */
    public String readType(String magid) {
        return dbHelper.hasActiveGoldAccess(userDetails.getUuID(), "1") ? "Gold"
                : (dbHelper.isEvriVoAccessible(magid) ? "SRZ"
                : (getIntent().hasExtra("isFromNotification") ? "Evrorex Article"
                : (getIntent().hasExtra("isFullRead") && getIntent().getBooleanExtra("isFullRead", false)
                ? "Deeplink free"
                : "Preview")));
    }

    private void logReadPosition(int position) {
        Log.v("Evrorex", "ReadPosition: " + position + ", ArticleId: " + ((Articles) videoArticles.get(position)).getArtid());
    }

    /**
     * Does nothing for an empty list; otherwise it stamps the event with the current time and
     * today's date, and uses fixed values for read type, page count and flip count.
     */
    private void recordRead(int position) {
        if (videoArticles == null || videoArticles.size() <= 0) {
            return;
        }

        logReadPosition(position);

        KinesisArticleReader reader = new KinesisArticleReader();

        Articles article = (Articles) videoArticles.get(position);

        if (article != null) {
            Date d = new Date();
            Calendar mcurrentTime = Calendar.getInstance();
            mcurrentTime.setTime(d);
            int date = mcurrentTime.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from zero, so one is added to get months 1 to 12.
            int month = mcurrentTime.get(Calendar.MONTH) + 1;
            int year = mcurrentTime.get(Calendar.YEAR);

            reader.setArticleid(article.getArtid());
            reader.setArticlePosition(position);
            reader.setMid(article.getMagid());
            reader.setIssid(article.getIssueid());
            reader.setCatid(article.getMagcat());
            // Stores the selection time here for now; onPause turns it into an elapsed time.
            reader.setDuration(System.currentTimeMillis());
            reader.setArticleTitle(article.getTitle());
            reader.setMagazineName(article.getMagname());
            reader.setReadtype("100");
            reader.setNumofpages("0");
            reader.setDate(date + "");
            reader.setMonth(month + "");
            reader.setYear(year + "");
            reader.setNumofflips("0");

            readerEvents.add(reader);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each user field falls back to a default when it is missing or empty: user "0", store
        // "4", country "US", gender "0" and year "0". A stored user id of "0" also counts as
        // missing.
        if (readerEvents != null && readerEvents.size() > 0) {
            MagazineDatabase dbHelper1 = new MagazineDatabase(this);
            if (!dbHelper1.getDatabase().isOpen()) {
                dbHelper1.openDatabase();
            }

            UserDetails userDetails = dbHelper1.getUserDetails();

            String userId = "0";
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                userId = userDetails.getUserID();
            }

            String storeid = "4";
            if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
                storeid = userDetails.getStoreID();
            }

            String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // A screen_type resource of "1" means Mobile; any other value counts as Tablet.
            String hwtype = getResources().getString(R.string.screen_type).equalsIgnoreCase("1") ? "Mobile" : "Tablet";
            String country = "US";
            if (userDetails != null && userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
                country = userDetails.getCountry_Code();
            }
            String gender = "0";
            if (userDetails != null && userDetails.getGender() != null && !userDetails.getGender().isEmpty()) {
                gender = userDetails.getGender();
            }
            String year = "0";
            if (userDetails != null && userDetails.getYear() != null && !userDetails.getYear().isEmpty()) {
                year = userDetails.getYear();
            }

            for (int i = 0; i < readerEvents.size(); i++) {
                KinesisArticleReader reader = (KinesisArticleReader) readerEvents.get(i);

                // Replaces the placeholder flip count with the count stored for this article.
                reader.setNumofflips(UserPrefs.getInstance(this).getFlipCount(reader.getArticleid()) + "");
                // Records the selection time as epoch seconds before the duration field is
                // overwritten.
                reader.setDatetime(reader.getDuration() / 1000 + "");

                // Duration is stored as a start timestamp; turn it into elapsed hundredths of a second
                if (i != readerEvents.size() - 1) {
                    reader.setDuration((((KinesisArticleReader) readerEvents.get(i + 1)).getDuration() - reader.getDuration()) / 10);
                } else {
                    reader.setDuration((System.currentTimeMillis() - reader.getDuration()) / 10);
                }

                // 30 * 1000 hundredths is 300 seconds, so longer reads are not reported.
                if (reader.getDuration() < 30 * 1000) {
                    String durationstr = reader.getDuration() + "";
                    String read_time = "";
                    // Puts a decimal point before the last two digits, so 550 becomes "5.50".
                    // Values below 100 (under one second) have two or fewer digits and are not
                    // reported.
                    if (durationstr.length() > 2) {
                        read_time = durationstr.substring(0, durationstr.length() - 2) + "." + durationstr.substring(durationstr.length() - 2, durationstr.length());
                        articleReadReporter.recordPageRead(reader.getArticleid(), userId, reader.getMid(), reader.getIssid(), storeid,
                                deviceid, reader.getCatid(), reader.getReadtype(), read_time,
                                reader.getNumofpages(), reader.getNumofflips(), hwtype, "Android",
                                reader.getDatetime(), reader.getDate(), reader.getMonth(), reader.getYear(),
                                country, gender, year, "0");

                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("MagazineID", reader.getMid());
                        properties.put("ArticleID", reader.getArticleid());
                        properties.put("IssueID", reader.getIssid());
                        properties.put("Read Type", readType(reader.getMid()));
                        properties.put("OS", "Android");
                        properties.put("App", "Evrorex");
                        properties.put("Category", reader.getCatid());
                        properties.put("Article Type", "Video");
                        // The read time is truncated to whole seconds, so "5.50" is sent as 5.
                        properties.put("Read Time", (int) Double.parseDouble(read_time));
                        AppUtils.trackArticleRead(this, properties);
                    }
                }
            }

            // Empties the queue so the same events are not sent again on the next pause.
            readerEvents.clear();
        }
    }
}

/*
 * Runs a notification settings screen with four time-of-day slots, three range choices and a
 * breaking-news checkbox, and sends the choice on Submit. While the user taps, slot and checkbox
 * state is held in UserPrefs string and int keys, and the views are repainted from the first
 * stored live-notification row in MagazineDatabase. onCreate opens the database and sizes the
 * rows. onCreateView wires the views, seeds the prefs from the stored row or starts
 * LoadNotificationTask, then builds the GMT hour lists. SaveNotificationTask gathers hours, range
 * and user ID in the background, then replaces the stored row when notifications has an entry,
 * reports to Flurry and applies the on/off switch; both tasks dim the list behind an overlay while
 * they run.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.GetLiveNotification;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.CheckSyncTask;
import com.talvarex.evrorex.utils.ApiAsyncTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Settings screen for live notifications. It covers four time-of-day slots, a range choice and
 * breaking news. Pending choices live in UserPrefs keys, and the last saved choice lives as
 * a single database row.
 */
public class ManageNotificationFragment extends Fragment implements CheckSyncTask.CheckSyncListener {

    /**
     * Activity captured in onCreate. Every resource, pref and database call below goes through it,
     * so onCreate must run before onCreateView or any listener.
     */
    private Context context;

    /**
     * Pixel height of the two slot rows in the mobile layout, set in onCreate from the screen
     * height and orientation.
     */
    private int rowHeight;

    // Animate to change from loading to notifications list.
    private LinearLayout listLayout;
    private FrameLayout animateLayout;

    private ScrollView scrollView;

    // Mobile layout
    private LinearLayout morningMiddayRow;
    private LinearLayout eveningNightRow;

    LinearLayout allButton;
    LinearLayout fiveDaysButton;
    LinearLayout fiveWeeksButton;
    LinearLayout breakingNewsLayout;
    private LinearLayout morningLayout;
    private LinearLayout middayLayout;
    private LinearLayout eveningLayout;
    private LinearLayout nightLayout;

    private TextView allText;
    private TextView fiveDaysText;
    private TextView fiveWeeksText;
    private TextView morningText;
    private TextView middayText;
    private TextView eveningText;
    private TextView nightText;
    private TextView turnNotificationText;

    private ImageView allImage;
    private ImageView fiveDaysImage;
    private ImageView fiveWeeksImage;
    private ImageView morningImage;
    private ImageView middayImage;
    private ImageView eveningImage;
    private ImageView nightImage;
    private ImageView breakingNewsCheck;

    private AppCompatButton submitButton;
    private SwitchCompat notificationSwitch;

    /**
     * Range chosen by a tap: 1 for allButton, 2 for fiveDaysButton and 3 for fiveWeeksButton,
     * matching the limit strings "1" to "3" that updateSelectionViews reads. It starts at 0 and
     * only the three range listeners set it, so without a tap SaveNotificationTask falls back to
     * the stored limit.
     */
    private int rangeType;
    /**
     * Taken from the first entry of notifications and written as the new database row.
     * breakingNews also holds the stored row's value while onCreateView seeds the prefs.
     */
    private String selectedLimit;
    private String savedSelection;
    private String breakingNews;

    private MagazineDatabase dbHelper;
    /**
     * Only the first entry is read. When one is present, both tasks delete the stored rows and
     * insert it as the single row.
     */
    private ArrayList<GetLiveNotification> notifications = new ArrayList<GetLiveNotification>();

    private LinearLayout scrollLayout;
    private LayoutInflater inflater;
    /**
     * Each of these four holds six quoted GMT hours joined by commas, built by buildTimeStrings.
     * In a zone two hours ahead of GMT, morningHours is "04","05","06","07","08","09".
     */
    private String morningHours;
    private String middayHours;
    private String eveningHours;
    private String nightHours;
    /**
     * Comma-joined GMT hours of the chosen slots, built in SaveNotificationTask and sent to
     * analytics.
     */
    private String selectedHours;
    private String currentLimit;
    private String savedBreakingNews;
    StringBuilder selectedTimes;
    private String language;
    private String androidId;
    private Point screenSize;
    /**
     * Last result of splitting a stored row's sel value on commas; index 0 to 3 map to morning,
     * midday, evening and night.
     */
    String[] selections = null;
    /**
     * Re-read from the database before each use; the returned list replaces the field rather than
     * filling the cleared one.
     */
    private ArrayList<GetLiveNotification> savedNotifications = new ArrayList<GetLiveNotification>();
    View rootView;

    /**
     * Text colours for the chosen and unchosen state, passed to Color.parseColor.
     */
    private String activeColor = "#0072C6";
    private String inactiveColor = "#7d7d7d";

    private String screenType;
    /**
     * Mirrors the switch through its listener. It is read only at the end of SaveNotificationTask,
     * which stores it as "showNotification" and shows or hides the settings.
     */
    private boolean notificationsEnabled = true;
    private UserDetails userDetails;

    @Override
    public void onStart() {
        super.onStart();

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        inflater = LayoutInflater.from(context);
        // The helper's database is opened only if it isn't already open; every
        // getLiveNotifications, insert and delete call below relies on it being open.
        dbHelper = new MagazineDatabase(context);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }

        screenSize = AppUtils.getScreenSize(context);
        int orientation = context.getResources().getConfiguration().orientation;

        // The screen_type string picks the layout in onCreateView and whether portrait rows get a
        // height; only "1" and "2" are tested.
        screenType = context.getResources().getString(com.talvarex.evrorex.R.string.screen_type);
        // Example: a 1920 px tall screen gives 1920 * 18
        // / 100 = 345 in portrait and 384 in landscape. rowHeight stays 0 in portrait for other
        // screen types, which only use it in the mobile layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("1") || screenType.equals("2")) {
                rowHeight = ((screenSize.y) * 18 / 100);
            }

        } else {
            rowHeight = ((screenSize.y) * 20 / 100);
        }

        // An empty language pref falls back to "en"; the value is only passed to the analytics
        // call after a save.
        language = UserPrefs.getInstance(context).getStringPref("lang_selected");
        if (language.equals("")) {
            language = "en";
        }

        // Device ID, read once and passed to the analytics call after a save.
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Snapshot of the user row. SaveNotificationTask checks a fresh row but takes the user ID
        // from this snapshot.
        userDetails = dbHelper.getUserDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Screen types "1" and "2" use the mobile layout, whose two slot rows get the height
        // computed in onCreate; other types use the other layout with its own sizes.
        if (screenType.equals("1") || screenType.equals("2")) {
            rootView = inflater.inflate(com.talvarex.evrorex.R.layout.settings_manage_notification_mobile, null);
            morningMiddayRow = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.morning_midday);
            eveningNightRow = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.evening_night);

            // One LayoutParams object is shared by both rows: full width, rowHeight tall, centred,
            // with 10 px above and below. With rowHeight 345 each row takes 345 + 20 = 365 px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, 10, 0, 10);
            morningMiddayRow.setLayoutParams(lp);
            eveningNightRow.setLayoutParams(lp);
            scrollView = (ScrollView) rootView.findViewById(com.talvarex.evrorex.R.id.manage_notification_tab_scrollview);
        } else {
            rootView = inflater.inflate(com.talvarex.evrorex.R.layout.settings_manage_notification, null);
            scrollView = (ScrollView) rootView.findViewById(com.talvarex.evrorex.R.id.manage_notification_mobile_scrollview);
        }

        // listLayout and animateLayout are the pair that fadeToView and fadeFromView swap while a
        // task runs.
        listLayout = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.mLinearNotification);
        animateLayout = (FrameLayout) rootView.findViewById(com.talvarex.evrorex.R.id.notification_list_animate_layout);

        allButton = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.mBtnall);
        fiveDaysButton = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.mBtnfivedays);
        fiveWeeksButton = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.mBtnfiveweeks);

        allText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.mtxtall);
        fiveDaysText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.mtxtfivedays);
        fiveWeeksText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.mtxtfiveweek);

        morningText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.imgMorning);
        middayText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.imgMidday);
        eveningText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.imgEvening);
        nightText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.imgNight);

        allImage = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.mImageall);
        fiveDaysImage = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.mImagefivedays);
        fiveWeeksImage = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.mImagefiveweek);
        morningImage = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.imageMorning);
        middayImage = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.imageMidday);
        eveningImage = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.imageEvening);
        nightImage = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.imageNight);

        morningLayout = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.imageMorningLinear);
        middayLayout = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.imageMiddayLinear);
        eveningLayout = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.imageEveningLinear);
        nightLayout = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.imageNightLinear);
        breakingNewsLayout = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.breakingNewsLinear);

        breakingNewsCheck = (ImageView) rootView.findViewById(com.talvarex.evrorex.R.id.checkBox_breakingNews);

        submitButton = (AppCompatButton) rootView.findViewById(com.talvarex.evrorex.R.id.btnLiveNotificationSubmit);

        turnNotificationText = (TextView) rootView.findViewById(com.talvarex.evrorex.R.id.txt_TurnNotification);
        notificationSwitch = (SwitchCompat) rootView.findViewById(com.talvarex.evrorex.R.id.toggle__Manage_Notifications);
        scrollLayout = (LinearLayout) rootView.findViewById(com.talvarex.evrorex.R.id.mLinearScroll);

        // Listeners are attached before the views are seeded, so the setChecked calls in
        // setNotificationEnabled below already reach the switch listener.
        setupClickListeners();

        savedNotifications.clear();
        savedNotifications = dbHelper.getLiveNotifications();
        // Load from the server only when online and nothing is cached yet.
        if (!AppUtils.isNetworkAvailable(context) || savedNotifications.size() > 0) {
            savedNotifications.clear();
            savedNotifications = dbHelper.getLiveNotifications();

            if (savedNotifications.size() > 0) {
                // A stored sel of "1,0,1,0" writes "1", "0", "1" and "0" to the morning, midday,
                // evening and night keys. Entries past the fourth are ignored, and a shorter list
                // leaves the remaining keys unchanged.
                selections = savedNotifications.get(0).getSel().split(",");
                breakingNews = savedNotifications.get(0).getBn();
                for (int j = 0; j < selections.length; j++) {
                    if (j == 0)
                        UserPrefs.getInstance(context).putString("imgMorningCountNew", selections[j]);
                    else if (j == 1)
                        UserPrefs.getInstance(context).putString("imgMiddayCountNew", selections[j]);
                    else if (j == 2)
                        UserPrefs.getInstance(context).putString("imgEveningCountNew", selections[j]);
                    else if (j == 3)
                        UserPrefs.getInstance(context).putString("imgNightCountNew", selections[j]);
                }
                // Only a "1" or "0" is written here. Any other value leaves an earlier
                // "imgcheckselected" as it was.
                if (breakingNews.equals("1"))
                    UserPrefs.getInstance(context).putInt("imgcheckselected", 1);
                else if (breakingNews.equals("0"))
                    UserPrefs.getInstance(context).putInt("imgcheckselected", 0);
            }

            // Repaints from the stored row; when there is none the views keep their layout
            // defaults.
            updateSelectionViews();
        } else {
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the serial executor.
            new LoadNotificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Submit reads morningHours to nightHours, so this must run before the user can tap
        // Submit; it does because it runs before the view is returned.
        buildTimeStrings();

        // The stored "showNotification" flag picks the start state.
        if (UserPrefs.getInstance(getActivity()).getBoolean("showNotification")) {
            scrollLayout.setVisibility(View.VISIBLE);
            // setChecked fires the switch listener only when the checked state changes, and that
            // listener also updates notificationsEnabled.
            setNotificationEnabled(true);
        } else {
            // setNotificationEnabled(false) changes only the text and switch, so the off state
            // hides the settings and the Submit button here.
            scrollLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            setNotificationEnabled(false);
        }

        return rootView;
    }

    /**
     * Range buttons act as a radio group through clearRangeSelection and rangeType. Slot and
     * breaking-news taps flip a UserPrefs value and repaint at once. Nothing reaches the server or
     * database until Submit.
     */
    private void setupClickListeners() {
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets all three radios first, so only the tapped one shows as active after the
                // next lines.
                clearRangeSelection();
                rangeType = 1;
                allImage.setBackgroundDrawable(context.getResources().getDrawable(
                        com.talvarex.evrorex.R.drawable.radio_active));
                allText.setTextColor(Color.parseColor(activeColor));
            }
        });

        fiveDaysButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                clearRangeSelection();
                rangeType = 2;
                fiveDaysImage.setBackgroundDrawable(context.getResources().getDrawable(
                        com.talvarex.evrorex.R.drawable.radio_active));
                fiveDaysText.setTextColor(Color.parseColor(activeColor));
            }
        });

        fiveWeeksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearRangeSelection();
                rangeType = 3;
                fiveWeeksImage.setBackgroundDrawable(context.getResources().getDrawable(
                        com.talvarex.evrorex.R.drawable.radio_active));
                fiveWeeksText.setTextColor(Color.parseColor(activeColor));
            }
        });

        morningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap flips state based on the "CountNew" string, which is also what Submit
                // reads.
                if (UserPrefs.getInstance(context).getStringPref("imgMorningCountNew").equals("1")) {
                    // Any value other than "1" counts as off, so the first tap on an unset slot
                    // turns it on. The boolean key is written too, but SaveNotificationTask reads
                    // only the string key.
                    UserPrefs.getInstance(context).putBoolean("imgMorningNew", false);
                    UserPrefs.getInstance(context).putString("imgMorningCountNew", "0");
                    morningImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.morning));
                    morningText.setTextColor(Color.parseColor(inactiveColor));
                } else {
                    UserPrefs.getInstance(context).putBoolean("imgMorningNew", true);
                    UserPrefs.getInstance(context).putString("imgMorningCountNew", "1");
                    morningImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.morning_sel));
                    morningText.setTextColor(Color.parseColor(activeColor));
                }
            }
        });
        middayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the morning slot, for the midday keys and drawables.
                if (UserPrefs.getInstance(context).getStringPref("imgMiddayCountNew").equals("1")) {
                    UserPrefs.getInstance(context).putBoolean("imgMiddayNew", false);
                    UserPrefs.getInstance(context).putString("imgMiddayCountNew", "0");
                    middayImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.noon));
                    middayText.setTextColor(Color.parseColor(inactiveColor));
                } else {
                    UserPrefs.getInstance(context).putBoolean("imgMiddayNew", true);
                    UserPrefs.getInstance(context).putString("imgMiddayCountNew", "1");
                    middayImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.noon_sel));
                    middayText.setTextColor(Color.parseColor(activeColor));
                }
            }
        });
        eveningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the morning slot, for the evening keys and drawables.
                if (UserPrefs.getInstance(context).getStringPref("imgEveningCountNew").equals("1")) {
                    UserPrefs.getInstance(context).putBoolean("imgEveningNew", false);
                    UserPrefs.getInstance(context).putString("imgEveningCountNew", "0");
                    eveningImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.evening));
                    eveningText.setTextColor(Color.parseColor(inactiveColor));
                } else {
                    UserPrefs.getInstance(context).putBoolean("imgEveningNew", true);
                    UserPrefs.getInstance(context).putString("imgEveningCountNew", "1");
                    eveningImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.evening_sel));
                    eveningText.setTextColor(Color.parseColor(activeColor));
                }
            }
        });
        nightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the morning slot, for the night keys and drawables.
                if (UserPrefs.getInstance(context).getStringPref("imgNightCountNew").equals("1")) {
                    UserPrefs.getInstance(context).putBoolean("imgNightNew", false);
                    UserPrefs.getInstance(context).putString("imgNightCountNew", "0");
                    nightImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.night));
                    nightText.setTextColor(Color.parseColor(inactiveColor));
                } else {
                    UserPrefs.getInstance(context).putBoolean("imgNightNew", true);
                    UserPrefs.getInstance(context).putString("imgNightCountNew", "1");
                    nightImage.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.night_sel));
                    nightText.setTextColor(Color.parseColor(activeColor));
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a network. Offline it only shows a toast and leaves the pending
                // prefs as they are.
                if (AppUtils.isNetworkAvailable(context)) {
                    new SaveNotificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(
                            com.talvarex.evrorex.R.string.please_check_your_internet) + "", Toast.LENGTH_LONG).show();
                }
            }
        });

        breakingNewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The int key holds 1 for checked. Any other value counts as unchecked, so a tap
                // then sets 1. SaveNotificationTask sends this int to analytics.
                if (UserPrefs.getInstance(context).getInt("imgcheckselected") == 1) {
                    UserPrefs.getInstance(context).putBoolean("checkbox_breakingnewsNew", false);
                    UserPrefs.getInstance(context).putInt("imgcheckselected", 0);
                    breakingNewsCheck.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.checkbox));
                } else {
                    UserPrefs.getInstance(context).putBoolean("checkbox_breakingnewsNew", true);
                    UserPrefs.getInstance(context).putInt("imgcheckselected", 1);
                    breakingNewsCheck.setBackgroundDrawable(context.getResources().getDrawable(
                            com.talvarex.evrorex.R.drawable.checkbox_sel));
                }
            }
        });

        // Turning the switch changes only the on-screen state and notificationsEnabled. The
        // "showNotification" pref for the off state is written only after a Submit.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEnabled(isChecked);
                notificationsEnabled = isChecked;
            }
        });
    }

    /**
     * The on path shows the settings and Submit button and stores "showNotification" as true at
     * once. The off path only changes the label and the switch, leaving the settings shown until a
     * Submit.
     */
    public void setNotificationEnabled(boolean enabled) {
        if (enabled) {
            turnNotificationText.setText(getActivity().getResources().getString(com.talvarex.evrorex.R.string.turn_off_notifications));
            // Called from the switch listener, this setChecked matches the current state and so
            // does not fire the listener again; no loop results.
            notificationSwitch.setChecked(true);
            scrollLayout.setVisibility(View.VISIBLE);
            UserPrefs.getInstance(getActivity()).putBoolean("showNotification", enabled);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            turnNotificationText.setText(getResources().getString(com.talvarex.evrorex.R.string.turn_on_notifications));
            notificationSwitch.setChecked(false);
        }
    }

    /**
     * Puts all three range radios into the unchosen drawable and colour; callers then mark the one
     * that was tapped.
     */
    private void clearRangeSelection() {
        allImage.setBackgroundDrawable(context.getResources().getDrawable(
                com.talvarex.evrorex.R.drawable.radio));
        allText.setTextColor(Color.parseColor(inactiveColor));
        fiveDaysImage.setBackgroundDrawable(context.getResources().getDrawable(
                com.talvarex.evrorex.R.drawable.radio));
        fiveDaysText.setTextColor(Color.parseColor(inactiveColor));
        fiveWeeksImage.setBackgroundDrawable(context.getResources().getDrawable(
                com.talvarex.evrorex.R.drawable.radio));
        fiveWeeksText.setTextColor(Color.parseColor(inactiveColor));
    }

    /**
     * Save flow: the list is dimmed first, then the hours, range, time zone, timestamp and user ID
     * are gathered off the main thread. After that, on the main thread, the stored row is replaced
     * and analytics sent when notifications has an entry, and the switch state is applied.
     */
    public class SaveNotificationTask extends AsyncTask<Void,Void,Void> {

        /**
         * Fields filled in doInBackground for the analytics call in onPostExecute: the time in
         * seconds, the user ID ("0" by default) and the device's default time zone ID.
         */
        long timestamp;
        String userId, countsSummary, timeZoneId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dims listLayout and brings up the overlay until onPostExecute calls fadeFromView.
            fadeToView(listLayout, animateLayout);
        }

        @Override
        protected Void doInBackground(Void... params) {
            countsSummary = UserPrefs.getInstance(context).getStringPref("imgMorningCountNew") + "," +
                    UserPrefs.getInstance(context).getStringPref("imgMiddayCountNew") + "," +
                    UserPrefs.getInstance(context).getStringPref("imgEveningCountNew") + "," +
                    UserPrefs.getInstance(context).getStringPref("imgNightCountNew");
            // The field is replaced with a new builder on each save, so hours from an earlier save
            // don't carry over.
            selectedTimes = new StringBuilder();
            if (UserPrefs.getInstance(context).getStringPref("imgMorningCountNew").equals("1")) {
                selectedTimes.append(morningHours).append(",");
            }
            if (UserPrefs.getInstance(context).getStringPref("imgMiddayCountNew").equals("1")) {
                selectedTimes.append(middayHours).append(",");
            }
            if (UserPrefs.getInstance(context).getStringPref("imgEveningCountNew").equals("1")) {
                selectedTimes.append(eveningHours).append(",");
            }
            if (UserPrefs.getInstance(context).getStringPref("imgNightCountNew").equals("1")) {
                selectedTimes.append(nightHours).append(",");
            }
            // With morning and night chosen the builder holds morningHours + "," + nightHours +
            // ",", and the substring drops that last comma.
            if (selectedTimes.length() > 0) {
                selectedHours = selectedTimes.toString().substring(0, selectedTimes.length() - 1);
            } else if (selectedTimes.length() <= 0) {
                // Nothing selected: send every hour of the day
                selectedTimes = selectedTimes.append(morningHours).append(",")
                        .append(middayHours).append(",").append(eveningHours)
                        .append(",").append(nightHours);
                selectedHours = selectedTimes.toString();
            }
            savedNotifications.clear();
            savedNotifications = dbHelper.getLiveNotifications();
            // Without a range tap, rangeType is 0 and is taken from the stored row's limit. A
            // non-numeric limit makes parseInt throw NumberFormatException here.
            if (savedNotifications.size() > 0) {
                if (rangeType == 0) {
                    rangeType = Integer.parseInt(savedNotifications.get(0).getLimit());
                }
            }

            // The default zone's ID string, such as a region name, is sent alongside the GMT
            // hours.
            TimeZone currentTimeZone = TimeZone.getDefault();
            timeZoneId = currentTimeZone.getID();

            // getTimeInMillis is milliseconds since the epoch whatever the calendar's zone;
            // dividing by 1000 gives seconds, so 12,345,678 ms becomes 12,345.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            timestamp = c.getTimeInMillis() / 1000;
            userId = "0";
            if (dbHelper.getUserDetails().getUuID() != null) {
                if (!dbHelper.getUserDetails().getUuID().equals("")
                        && !dbHelper.getUserDetails().getUuID().equals("0"))
                    userDetails.getUuID();
            }

            // userId stays "0" when the fresh row's user ID is null, empty or "0"; otherwise it
            // takes the ID from the userDetails snapshot loaded in onCreate.
            if (dbHelper.getUserDetails().getUserID() != null) {
                if (!dbHelper.getUserDetails().getUserID().equals("")
                        && !dbHelper.getUserDetails().getUserID().equals("0"))
                    userId = userDetails.getUserID();
                else
                    userId = "0";
            }
            // The sync runs in the background, and this method returns without waiting for
            // it to finish.
            CheckSyncTask syncTask = new CheckSyncTask(getContext(), ManageNotificationFragment.this);
            syncTask.execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            // Store notification to the database
            if (isAdded()) {
                // With no entry in notifications, the stored row, the selection views and
                // analytics are left as they were, but the fade, toast and switch handling below
                // still run.
                if (notifications.size() > 0) {
                    selectedLimit = notifications.get(0).getLimit();
                    savedSelection = notifications.get(0).getSel();
                    breakingNews = notifications.get(0).getBn();

                    // Deleting before inserting keeps a single stored row, which every reader
                    // treats as the current choice through get(0).
                    dbHelper.deleteLiveNotifications();
                    dbHelper.insertLiveNotification(selectedLimit, savedSelection, breakingNews);

                    // Repaints from the row just inserted.
                    updateSelectionViews();

                    // The Flurry session wraps the single report. Any exception is logged, not
                    // rethrown, so the fade and toast below still run.
                    String flurryKey = AnalyticsConfig.getApiKey();
                    try {
                        FlurryAgent.onStartSession(getActivity(), flurryKey);
                        FlurryTracker analyticsTracker = new FlurryTracker(getActivity());
                        // The report uses the registration ID (default "0"), device ID, country
                        // code, language, time zone, local and GMT times, chosen hours, range,
                        // breaking-news flag and user ID.
                        analyticsTracker.sendNotificationSettings(UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0"),
                                androidId, dbHelper.getUserDetails().getCountry_Code(), language,
                                timeZoneId, System.currentTimeMillis() + "", timestamp + "",
                                selectedHours, rangeType + "",
                                UserPrefs.getInstance(context).getInt("imgcheckselected")
                                        + "", userId);
                        FlurryAgent.onEndSession(getActivity());
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }
                // Restores the dimmed list and hides the overlay.
                fadeFromView(listLayout, animateLayout);
                Toast.makeText(getActivity(), getResources().getString(
                        com.talvarex.evrorex.R.string.notification_changed) + "", Toast.LENGTH_LONG).show();
                // Only here is the switch state written to "showNotification", so turning the
                // switch off takes effect at the next start only after a Submit.
                if (notificationsEnabled) {
                    UserPrefs.getInstance(getActivity())
                            .putBoolean("showNotification", notificationsEnabled);
                    // Notifications enabled: show the settings and the submit button
                    scrollLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    UserPrefs.getInstance(getActivity())
                            .putBoolean("showNotification", notificationsEnabled);
                    // Notifications disabled: hide the settings and the submit button
                    scrollLayout.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs at first load when online and nothing is stored. It shows the overlay, copies the first
     * notifications entry into the database and prefs if there is one, then fades back.
     */
    public class LoadNotificationTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dimming runs only while attached, since fadeToView reads resources through
            // context.
            if (isAdded()) {
                fadeToView(listLayout, animateLayout);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Returns at once, so onPostExecute works with whatever notifications holds at that
            // moment.
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            // When notifications is empty, the database and prefs are left as they were and only
            // the fade-back runs.
            if (notifications.size() > 0) {
                selectedLimit = notifications.get(0).getLimit();
                savedSelection = notifications.get(0).getSel();
                breakingNews = notifications.get(0).getBn();

                dbHelper.deleteLiveNotifications();
                dbHelper.insertLiveNotification(selectedLimit, savedSelection, breakingNews);

                updateSelectionViews();

                // Re-reads the row just inserted, so the prefs below match what
                // updateSelectionViews painted.
                savedNotifications.clear();
                savedNotifications = dbHelper.getLiveNotifications();

                if (savedNotifications.size() > 0) {
                    selections = savedNotifications.get(0).getSel().split(",");
                    // Read from the notifications entry, which equals the value just stored in the
                    // row.
                    breakingNews = notifications.get(0).getBn();
                    // Separate ifs give the same index-to-key mapping as the else-if chain in
                    // onCreateView: index 0 to 3 set the four slot keys and later entries are
                    // ignored.
                    for (int j = 0; j < selections.length; j++) {
                        if (j == 0)
                            UserPrefs.getInstance(context).putString("imgMorningCountNew", selections[j]);
                        if (j == 1)
                            UserPrefs.getInstance(context).putString("imgMiddayCountNew", selections[j]);
                        if (j == 2)
                            UserPrefs.getInstance(context).putString("imgEveningCountNew", selections[j]);
                        if (j == 3)
                            UserPrefs.getInstance(context).putString("imgNightCountNew", selections[j]);
                    }
                    if (breakingNews.equals("1"))
                        UserPrefs.getInstance(context).putInt("imgcheckselected", 1);
                    else if (breakingNews.equals("0"))
                        UserPrefs.getInstance(context).putInt("imgcheckselected", 0);
                }
            }
            fadeFromView(listLayout, animateLayout);
        }
    }

    /**
     * Paints slot icons, range radios and the checkbox from the first stored row. It reads only
     * the database, not the pending prefs, and writes no fields other than selections,
     * currentLimit and savedBreakingNews.
     */
    private void updateSelectionViews() {
        savedNotifications.clear();
        savedNotifications = dbHelper.getLiveNotifications();
        if (savedNotifications.size() > 0) {
            selections = savedNotifications.get(0).getSel().split(",");
            currentLimit = savedNotifications.get(0).getLimit();
            savedBreakingNews = savedNotifications.get(0).getBn();
            // A sel shorter than four entries leaves the missing slots as they were painted
            // before; an entry other than "1" paints the slot as unchosen.
            for (int i = 0; i < selections.length; i++) {
                if (i == 0) {
                    if (selections[i].equals("1")) {
                        morningImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.morning_sel));
                        morningText.setTextColor(Color.parseColor(activeColor));
                    } else {
                        morningImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.morning));
                        morningText.setTextColor(Color.parseColor(inactiveColor));
                    }
                } else if (i == 1) {
                    if (selections[i].equals("1")) {
                        middayImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.noon_sel));
                        middayText.setTextColor(Color.parseColor(activeColor));
                    } else {
                        middayImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.noon));
                        middayText.setTextColor(Color.parseColor(inactiveColor));
                    }
                } else if (i == 2) {
                    if (selections[i].equals("1")) {
                        eveningImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.evening_sel));
                        eveningText.setTextColor(Color.parseColor(activeColor));
                    } else {
                        eveningImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.evening));
                        eveningText.setTextColor(Color.parseColor(inactiveColor));
                    }
                } else if (i == 3) {
                    if (selections[i].equals("1")) {
                        nightImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.night_sel));
                        nightText.setTextColor(Color.parseColor(activeColor));
                    } else {
                        nightImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.night));
                        nightText.setTextColor(Color.parseColor(inactiveColor));
                    }
                }

            }
            // Limits "1", "2" and "3" select all, five days and five weeks; any other value leaves
            // all three radios unchanged.
            if (currentLimit.equals("1")) {
                allImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio_active));
                allText.setTextColor(Color.parseColor(activeColor));
                fiveDaysImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio));
                fiveDaysText.setTextColor(Color.parseColor(inactiveColor));
                fiveWeeksImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio));
                fiveWeeksText.setTextColor(Color.parseColor(inactiveColor));
            } else if (currentLimit.equals("2")) {
                allImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio));
                allText.setTextColor(Color.parseColor(inactiveColor));
                fiveDaysImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio_active));
                fiveDaysText.setTextColor(Color.parseColor(activeColor));
                fiveWeeksImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio));
                fiveWeeksText.setTextColor(Color.parseColor(inactiveColor));
            } else if (currentLimit.equals("3")) {
                fiveWeeksImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio_active));
                fiveWeeksText.setTextColor(Color.parseColor(activeColor));
                allImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio));
                allText.setTextColor(Color.parseColor(inactiveColor));
                fiveDaysImage.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.radio));
                fiveDaysText.setTextColor(Color.parseColor(inactiveColor));
            }
            // Only "1" and "0" repaint the checkbox; any other stored value leaves its drawable as
            // it was.
            if (savedBreakingNews.equals("1")) {
                breakingNewsCheck.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.checkbox_sel));
            } else if (savedBreakingNews.equals("0")) {
                breakingNewsCheck.setBackgroundDrawable(context.getResources().getDrawable(com.talvarex.evrorex.R.drawable.checkbox));
            }
        }
    }

    // Converts each slot's local hours to quoted GMT hours
    private void buildTimeStrings() {

        // Each loop sets the hour on today's date and keeps the current minutes and seconds, then
        // formats the hour in GMT. In a zone three hours behind GMT, night hour 00 becomes "03".
        // With a half-hour offset such as GMT+5:30, local 06:20 formats as "00" but 06:40 as "01".
        String[] morningHoursArr = "06,07,08,09,10,11".split(",");
        StringBuilder morningBuilder = new StringBuilder();
        for (int i = 0; i < morningHoursArr.length; i++) {
            String localHour = morningHoursArr[i];
            // A new Date per hour takes today's date in the default zone, so a daylight-saving
            // change today can shift the result.
            Date d = new Date();
            d.setHours(Integer.parseInt(localHour));
            DateFormat df = new SimpleDateFormat("HH");
            TimeZone timeZonez = TimeZone.getTimeZone("GMT");
            df.setTimeZone(timeZonez);
            String gmtHour = df.format(d);
            morningBuilder.append("\"" + gmtHour + "\"");
            morningBuilder.append(",");
        }
        // Drops the trailing comma left by the loop.
        morningHours = morningBuilder.toString().substring(0,
                morningBuilder.length() - 1);

        // Same conversion for the midday hours 12 to 17.
        String[] middayHoursArr = "12,13,14,15,16,17".split(",");
        StringBuilder middayBuilder = new StringBuilder();
        for (int i = 0; i < middayHoursArr.length; i++) {
            String localHour = middayHoursArr[i];
            Date d = new Date();
            d.setHours(Integer.parseInt(localHour));
            DateFormat df = new SimpleDateFormat("HH");
            TimeZone timeZonez = TimeZone.getTimeZone("GMT");
            df.setTimeZone(timeZonez);
            String gmtHour = df.format(d);
            middayBuilder.append("\"" + gmtHour + "\"");
            middayBuilder.append(",");
        }
        middayHours = middayBuilder.toString().substring(0,
                middayBuilder.length() - 1);

        // Same conversion for the evening hours 18 to 23.
        String[] eveningHoursArr = "18,19,20,21,22,23".split(",");
        StringBuilder eveningBuilder = new StringBuilder();
        for (int i = 0; i < eveningHoursArr.length; i++) {
            String localHour = eveningHoursArr[i];
            Date d = new Date();
            d.setHours(Integer.parseInt(localHour));
            DateFormat df = new SimpleDateFormat("HH");
            TimeZone timeZonez = TimeZone.getTimeZone("GMT");
            df.setTimeZone(timeZonez);
            String gmtHour = df.format(d);
            eveningBuilder.append("\"" + gmtHour + "\"");
            eveningBuilder.append(",");
        }
        eveningHours = eveningBuilder.toString().substring(0,
                eveningBuilder.length() - 1);

        // Same conversion for the night hours 00 to 05, placed on today's date like the others.
        String[] nightHoursArr = "00,01,02,03,04,05".split(",");
        StringBuilder nightBuilder = new StringBuilder();
        for (int i = 0; i < nightHoursArr.length; i++) {
            String localHour = nightHoursArr[i];
            Date d = new Date();
            d.setHours(Integer.parseInt(localHour));
            DateFormat df = new SimpleDateFormat("HH");
            TimeZone timeZonez = TimeZone.getTimeZone("GMT");
            df.setTimeZone(timeZonez);
            String gmtHour = df.format(d);
            nightBuilder.append("\"" + gmtHour + "\"");
            nightBuilder.append(",");
        }
        nightHours = nightBuilder.toString().substring(0,
                nightBuilder.length() - 1);
    }

    /**
     * Dims outView to 30% opacity and raises inView to full opacity over the short system
     * duration. inView is made visible only when its animation ends.
     */
    private void fadeToView(View outView, final View inView) {
        outView.animate().alpha(0.3f)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        inView.animate().alpha(1.0f)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        inView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reverses fadeToView over the long system duration: inView returns to full opacity, and
     * outView fades to zero and is set GONE when done. It does nothing once the fragment is
     * detached, since it reads resources through getResources.
     */
    private void fadeFromView(final View inView, final View outView) {
        if (isAdded()) {
            inView.animate().alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            outView.animate().alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            outView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Receives the result of the CheckSyncTask that SaveNotificationTask starts. The empty body
     * means the save's toast, views and prefs don't depend on this result.
     */
    @Override
    public void onCheckSyncCompleted(CheckSyncResponse cde, String type) {

    }
}

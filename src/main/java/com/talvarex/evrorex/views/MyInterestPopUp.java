/*
 * Hosts a screen for choosing interests. onCreate inflates the layout, opens the database, builds
 * the API client and attaches an InterestGridFragment. It also keeps a snapshot of the
 * comma-separated id list stored under "mag_orderid". The fragment reports back through three
 * listener methods: one wires its continue button and label, one restyles them as the tick count
 * changes, and one records each tick or untick in two lists that share selectedInterests as their
 * lock. Continuing with at least four stored ids waits 2.5 seconds, then sends the ids on a
 * background task and finishes with result 115. Back restores the snapshot and finishes with
 * result 118.
 */
package com.talvarex.evrorex.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.evrorex.client.MagazineApiClient;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.fragment.InterestGridFragment;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import app.database.MagazineDatabase;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class MyInterestPopUp extends AppCompatActivity implements InterestGridFragment.OnInterestChangeListener {

    /**
     * Preference key that onCreate resets to false and that the continue task sets to true once
     * the ids are sent or saved locally.
     */
    private final String changedKey = "myinterest_changed";
    /**
     * Ids ticked since the last successful upload. This object is also the lock for both lists,
     * because the fragment callback and the background task both touch them.
     */
    private final ArrayList selectedInterests = new ArrayList();
    /**
     * Ids unticked since the last upload. The continue task skips the upload only when this list
     * and selectedInterests are both empty.
     */
    private final ArrayList removedInterests = new ArrayList();
    private Fragment interestFragment;
    private UserPrefs preferences;
    private MagazineApiClient orderSender;
    private LinearLayout coordinateLayout;
    private ProgressBar progressBar;
    private LinearLayout interestLayout;
    private LinearLayout topLayout;
    private TextView continueButton;
    private TextView labelText;
    private MagazineDatabase presenter;
    private LinearLayout closeLayout;
    /**
     * Value of R.string.screen_type. When it is "1", onCreate removes the parent layout's padding.
     */
    private String screenType;
    /**
     * Picks which preference holds the id list: "1" reads "mag_orderid" and "2" reads
     * "book_orderid". onCreate sets it to "1".
     */
    private String orderType = "1";
    /**
     * Set by initViews when the stored list already holds four or more ids at that moment. If it
     * is set, continuing also shows the interest-changed snackbar.
     */
    private boolean hasMinimumOrders = false;
    /**
     * Snapshot of "mag_orderid" taken in onCreate. onBackPressed writes it back, so leaving by
     * back restores the list as it was when the screen opened.
     */
    private String orderId;

    /**
     * Shows a long snackbar on coordinateLayout. The "" + text concatenation turns a null text
     * into the word null instead of failing. The OK action's click body is empty, so tapping it
     * only dismisses the bar.
     */
    private void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(coordinateLayout, "" + text, Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();

        // Reaches into the snackbar's own message view by its material id so the gravity and text
        // color can be changed.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Reverses showProgress by fading the grid back to full opacity and the spinner to
     * transparent. The spinner is set to GONE only when its fade ends, so it fades out before it
     * stops taking layout space. Returns quietly if the views are not bound yet.
     */
    private void dismissProgress() {
        if (interestLayout == null || progressBar == null) return;
        interestLayout.animate().alpha(1.0f)
                .setDuration(this.getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);
        progressBar.animate().alpha(0.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Creates a new fragment instance and rebinds views. It runs from onCreate and again on every
     * configuration change, so each call replaces interestFragment.
     */
    private void initViews() {
        interestFragment = new InterestGridFragment();
        coordinateLayout = findViewById(R.id.coordinateLayout);
        progressBar = findViewById(R.id.progress);
        interestLayout = findViewById(R.id.mInterestLayout);
        closeLayout = findViewById(R.id.close);
        // split on an empty string gives a one-element array, so an empty preference counts as one
        // id. For example, "3,8,12,20" splits into 4 parts and sets the flag, while "3,8,12" does
        // not.
        if (preferences.getStringPref("mag_orderid").split(",").length >= 4) {
            hasMinimumOrders = true;
        }
    }

    /**
     * Replaces whatever is in interestLayout's container with interestFragment. Any failure is
     * logged rather than thrown.
     */
    private void attachFragment() {
        try {
            getSupportFragmentManager().beginTransaction().replace(interestLayout.getId(), interestFragment, "").commit();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * "> 3" is the same four-id threshold used elsewhere. With four or more stored ids the close
     * control shows and the hint label hides; otherwise the reverse. The continue button is
     * visible in both cases, and only its color differs.
     */
    private void updateContinueButton() {
        if (preferences.getStringPref("mag_orderid").split(",").length > 3) {
            continueButton.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.GONE);
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.magColor));
        } else {
            closeLayout.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.my_interest_color));
        }
    }

    private void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    /**
     * The spinner is made VISIBLE before the fade-in because dismissProgress leaves it GONE. The
     * grid is dimmed to half opacity while work runs.
     */
    private void showProgress() {
        if (interestLayout == null || progressBar == null) return;
        interestLayout.animate().alpha(0.5f)
                .setDuration(this.getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate().alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The fragment passes its tick count here. More than 3 (four or more) gives the button
     * magColor and the R.string.awsome_swipe message; fewer gives the button my_interest_color and
     * the select-four reminder. Only colors and text change here, not visibility. continueButton
     * and labelText must already be bound by onFragmentCreated.
     */
    @Override
    public void onSelectionCountChanged(int selectedItemCount) {
        if (selectedItemCount > 3) {
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.magColor));
            labelText.setText(getResources().getString(R.string.awsome_swipe));
            labelText.setTextColor(Color.parseColor("#99CC33"));
        } else {
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.my_interest_color));
            labelText.setText(getResources().getString(R.string.select_at_least_4_interests_to_continue_));
            labelText.setTextColor(Color.parseColor("#02aeff"));
        }
    }

    /**
     * Every branch finishes with result 118 after writing the orderId snapshot back to
     * "mag_orderid". With fewer than four stored ids, the snapshot is also copied to
     * "mag_temp_selected". In the four-or-more branch, the restore happens only when orderType is
     * "1".
     */
    @Override
    public void onBackPressed() {
        if (preferences.getStringPref("mag_orderid").split(",").length >= 4) {
            if (orderType.equals("1")) {
                preferences.removePref("mag_orderid");
                preferences.putStringValue("mag_orderid", orderId);
            }
            setResult(118, new Intent());
            finish();
        } else {
            if (screenType.equals("1")) {
                preferences.removePref("mag_orderid");
                preferences.putStringValue("mag_temp_selected", orderId);
                preferences.putStringValue("mag_orderid", orderId);
                setResult(118, new Intent());
                finish();
            } else {
                preferences.removePref("mag_orderid");
                preferences.putStringValue("mag_temp_selected", orderId);
                preferences.putStringValue("mag_orderid", orderId);
                setResult(118, new Intent());
                finish();
            }
        }
    }

    /**
     * Runs in place of recreation, so views are rebound and a new fragment replaces the old one.
     * Exceptions are logged so that the call to super still runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            initViews();
            attachFragment();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_interest_popup);
        screenType = getString(R.string.screen_type);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preferences = UserPrefs.getInstance(this);
        // Cleared on each visit, so a true value seen by the caller comes from this visit's
        // continue task.
        preferences.setBoolean(changedKey, false);
        // The database stays open while the screen lives, because the continue handler reads user
        // details and category names from it.
        presenter = new MagazineDatabase(this);
        presenter.openDatabase();
        orderSender = new MagazineApiClient(this);
        // Must come after preferences is assigned above, because initViews reads "mag_orderid"
        // through it.
        initViews();
        attachFragment();
        if (screenType.equalsIgnoreCase("1")) {
            FrameLayout layout = findViewById(R.id.myInterest_Parent);
            layout.setPadding(0, 0, 0, 0);
        }
        orderType = "1";
        if ("1".equals("1")) {
            // Snapshot for onBackPressed to restore.
            orderId = preferences.getStringPref("mag_orderid");
        } else if (orderType.equals("2")) {
            orderId = preferences.getStringPref("book_orderid");
        }

        // The close control behaves exactly like the back key.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Moves the id between the two lists under the shared lock. For example, ticking then
     * unticking id "7" leaves selected [] and removed ["7"], so the continue task still uploads.
     */
    @Override
    public void onCategorySelectionChanged(String categoryOrderId, boolean isSelected) {
        synchronized (selectedInterests) {
            if (isSelected) {
                if (removedInterests.contains(categoryOrderId)) {
                    removedInterests.remove(categoryOrderId);
                }
                selectedInterests.add(categoryOrderId);
            } else {
                if (selectedInterests.contains(categoryOrderId)) {
                    selectedInterests.remove(categoryOrderId);
                }
                removedInterests.add(categoryOrderId);
            }
        }
    }

    /**
     * Ignores tags from other fragments and returns until the fragment's view exists, because the
     * button and label live in the fragment's layout. continueButton and labelText stay null until
     * this runs, and updateContinueButton and onSelectionCountChanged read them.
     */
    @Override
    public void onFragmentCreated(String tag) {
        if (tag.equalsIgnoreCase(InterestGridFragment.class.getName())) {
            if (interestFragment == null || interestFragment.getView() == null)
                return;
            topLayout = interestFragment.getView().findViewById(R.id.topLayout);
            continueButton = interestFragment.getView().findViewById(R.id.continueBtn);
            labelText = interestFragment.getView().findViewById(R.id.mTxtLabel);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(MyInterestPopUp.this)) {
                        // These flags and the copy into "mag_temp_selected" are written before the
                        // four-id check, so a tap with too few ids still updates them.
                        UserPrefs.getInstance(MyInterestPopUp.this).setBoolean("myinterest_selected", false);
                        UserPrefs.getInstance(MyInterestPopUp.this).setBoolean("refresh_myinterest", false);
                        UserPrefs.getInstance(MyInterestPopUp.this).putStringValue("mag_temp_selected", UserPrefs.getInstance(MyInterestPopUp.this).getStringPref("mag_orderid"));
                        String[] ids = null;
                        if (orderType.equals("1")) {
                            ids = preferences.getStringPref("mag_orderid").split(",");
                        } else if (orderType.equals("2")) {
                            ids = preferences.getStringPref("book_orderid").split(",");
                        }

                        // Unix time in seconds, sent as the third argument of addInterest.
                        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);

                        // ids is set only for orderType "1" or "2". At least four entries are
                        // needed, and an empty preference splits to one entry.
                        if (ids != null && ids.length >= 4) {
                            showProgress();
                            if (hasMinimumOrders) {
                                showSnackbar(MyInterestPopUp.this.getResources().getString(R.string.interest_changed));
                            }
                            // Read on the UI thread now. The task sends these captured values, not
                            // whatever the preference holds after the delay.
                            final String orderIds = preferences.getStringPref("mag_orderid");
                            final String deviceId = presenter.getUserDetails().getUuID();
                            // Created on the UI thread with no looper argument, so the delayed
                            // runnable also runs on the UI thread. The spinner shows during the
                            // 2500 ms wait.
                            final Handler handler = new Handler();

                            if (presenter.getUserDetails().getUserID() != null) {
                                AppUtils.registerUserId(MyInterestPopUp.this, presenter.getUserDetails().getUserID());
                            }

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new CoroutineAsyncTask<String, Integer, Void>("currentAddInterest") {
                                        // Runs as the task's background work. With no pending
                                        // changes it finishes without setting a result. With an
                                        // empty first argument (deviceId, named userId here) it
                                        // stores the ids locally, marks the change and returns 115
                                        // without any network call. Otherwise it uploads, clears
                                        // the pending lists and logs category names.
                                        public Void processInterests(String... strings) {
                                            boolean noChanges;
                                            synchronized (selectedInterests) {
                                                noChanges = selectedInterests.size() <= 0 && removedInterests.size() <= 0;
                                            }
                                            if (noChanges) {
                                                finish();
                                                return null;
                                            }
                                            String userId = strings[0];
                                            if (userId == null || userId.equalsIgnoreCase("")) {
                                                preferences.putStringValue("mag_orderid", strings[1]);
                                                preferences.setBoolean("myinterest_changed", true);
                                                setResult(115, new Intent());
                                                finish();
                                                return null;
                                            }

                                            // Any failure in the upload or logging is caught and
                                            // logged. The activity then stays open and the method
                                            // still returns normally.
                                            try {
                                                orderSender.addInterest(strings[0], strings[1], strings[2], UserPrefs.getInstance(MyInterestPopUp.this).getUserTokenFrom(MyInterestPopUp.this), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                                // Cleared only after addInterest returns, so a
                                                // failed upload keeps the pending changes for the
                                                // next tap.
                                                synchronized (selectedInterests) {
                                                    removedInterests.clear();
                                                    selectedInterests.clear();
                                                }
                                                // Re-reads the preference and joins the category
                                                // names in stored order. For example, ids "3,8"
                                                // become name(3) + "," + name(8).
                                                String[] currentIds = preferences.getStringPref("mag_orderid").split(",");
                                                String options = "";
                                                for (int i = 0; i < currentIds.length; i++) {
                                                    if (i != 0) {
                                                        options = options + "," + (presenter.getCategoryName(currentIds[i]));
                                                    } else {
                                                        options = presenter.getCategoryName(currentIds[i]);
                                                    }
                                                }
                                                preferences.setBoolean(changedKey, true);
                                                setResult(115, new Intent());
                                                // A Flurry session is opened just around the single
                                                // interests event.
                                                FlurryAgent.onStartSession(MyInterestPopUp.this);
                                                FlurryTracker tracker = new FlurryTracker(MyInterestPopUp.this);
                                                tracker.logMyInterests(deviceId, options);
                                                FlurryAgent.onEndSession(MyInterestPopUp.this);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ErrorReporter.logException(e);
                                            }
                                            return null;
                                        }

                                        @Override
                                        public Void doInBackground(String[] result) {
                                            // strings holds the execute arguments in order:
                                            // deviceId, orderIds, currentTime.
                                            return processInterests(result);
                                        }

                                        @Override
                                        public void onPostExecute(Void result) {
                                            // Restores the grid and hides the spinner once the
                                            // task is done.
                                            dismissProgress();
                                            super.onPostExecute(result);
                                        }
                                    }.execute(deviceId, orderIds, currentTime);
                                }
                            }, 2500);
                        } else {
                            showSnackbar(MyInterestPopUp.this.getResources().getString(R.string.select_at_least_4_interests_to_continue_));
                        }
                    } else {
                        showSnackbar(MyInterestPopUp.this.getResources().getString(R.string.no_internet));
                    }
                }
            });
            // Hides the fragment's top layout and sets the initial button state from the stored
            // list.
            hideTopLayout();
            updateContinueButton();
        }
    }
}

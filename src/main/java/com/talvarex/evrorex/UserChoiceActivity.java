/*
 * Shows a one-page pager holding an interest grid, tracks how many items the user has picked
 * through the grid's listener callbacks, and lets the done button submit once enough are chosen.
 * The grid reports its count via onSelectionCountChanged and its creation via onFragmentCreated.
 * The creation callback finds the live fragment through tags that the pager adapter records, then
 * hides two of its views. Submitting copies the saved magazine order into a temporary preference
 * and needs at least four comma-separated entries in it. It then sets the interests-changed flag
 * and hands over to the home screen. Back presses are swallowed.
 */
package com.talvarex.evrorex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.fragment.InterestGridFragment;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserChoiceActivity extends AppCompatActivity implements View.OnClickListener,
        InterestGridFragment.OnInterestChangeListener {

    private ChoicePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private AppCompatButton doneButton;
    private LinearLayout linearLayout;
    private ProgressBar progressBar;
    private CirclePageIndicator pageIndicator;
    /**
     * Count last reported by the grid; a value above 3, so at least 4, recolours the done button.
     */
    private int selectedCount = 0;
    private MagazineDatabase databaseHelper;
    private UserPrefs prefs;
    private final String changedKey = "myinterest_changed";
    private ArrayList selectedIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_choices);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Views must be bound first, because setupPager uses viewPager and doneButton.
        bindViews();
        setupPager();
    }

    private void setupPager() {
        prefs = UserPrefs.getInstance(this);
        databaseHelper = new MagazineDatabase(this);
        // Opens the database only when its handle is not already open.
        if (!databaseHelper.getDatabase().isOpen()) {
            databaseHelper.openDatabase();
        }
        pagerAdapter = new ChoicePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ChoicePageListener());
        // Starts in the not-ready state, with the inactive colour and no click listener, so the
        // done button does nothing until a selection count arrives.
        doneButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
        doneButton.setOnClickListener(null);
    }

    private void bindViews() {
        linearLayout = (LinearLayout) findViewById(R.id.activity_user_choice_linear);
        progressBar = (ProgressBar) findViewById(R.id.activity_user_choice_progress);
        viewPager = (ViewPager) findViewById(R.id.user_choice_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.user_choice_circular_indicator);
        pageIndicator.setmExtraSpacing(10);
        doneButton = (AppCompatButton) findViewById(R.id.user_choice_done);
        viewPager.setOffscreenPageLimit(1);
    }

    private void submitChoices() {
        // Without an active network transport the tap does nothing and shows no message.
        if (AppUtils.hasActiveTransport(this)) {
            UserPrefs.getInstance(this).setBoolean("myinterest_selected", false);
            UserPrefs.getInstance(this).setBoolean("refresh_myinterest", false);
            // Snapshots the current order list into mag_temp_selected before the minimum check
            // runs, so the snapshot is taken even when the check then fails.
            UserPrefs.getInstance(this).putStringValue("mag_temp_selected",
                    UserPrefs.getInstance(this).getStringPref("mag_orderid"));
            // Counts comma-separated entries: "a,b,c,d" gives 4 and passes, while "a,b,c" gives 3
            // and shows the minimum alert instead.
            String[] mags = prefs.getStringPref("mag_orderid").split(",");
            if (mags != null && mags.length >= 4) {
                String mag = prefs.getStringPref("mag_orderid");
                prefs.putStringValue("mag_orderid",  mag);
                // Sets the changed flag; finish() then removes this screen, so back from home does
                // not return here.
                prefs.setBoolean("myinterest_changed", true);
                startActivity(new Intent(UserChoiceActivity.this,
                        HomeActivity.class));
                finish();
            } else {
                showMinimumAlert();
            }
        }
    }

    private void showMinimumAlert() {
        // The OK button only dismisses the dialog, leaving the user on the grid with the selection
        // intact.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(getResources().getString(R.string.oops))
                .setMessage(getResources().getString(R.string.atleat_4))
                .setPositiveButton(getResources().getString(R.string.ok_small),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    @Override
    public void onCategorySelectionChanged(String categoryId, boolean selected) {
        // do nothing
    }

    /**
     * Adapter with exactly one page; it records the tag the fragment manager gives each
     * instantiated fragment so the live fragment can be found again later.
     */
    private class ChoicePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private Map<Integer, String> fragmentTags;

        public ChoicePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new HashMap<>();
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager holds no fragment for this position; otherwise the
            // existing one is reattached instead.
            return new InterestGridFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a restored fragment rather than a new one from getItem, so
            // the tag is read from whatever comes back.
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                String tag = fragment.getTag();
                fragmentTags.put(position, tag);
            }
            return object;
        }

        /**
         * Returns null if the position has not been instantiated yet or its tag no longer
         * resolves.
         */
        public Fragment getExistingFragment(int position) {
            String tag = fragmentTags.get(position);
            if (tag == null) {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }
    }

    /**
     * Only page selection matters; it reapplies the button colour and listener from the stored
     * selectedCount.
     */
    private class ChoicePageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            // With selectedCount 4 the button turns magColor and becomes clickable; with 3 or less
            // it gets the inactive colour and its listener is removed.
            if (selectedCount > 3) {
                doneButton.setBackgroundColor(getResources().getColor(
                        R.color.magColor));
                doneButton.setOnClickListener(UserChoiceActivity.this);
            } else {
                doneButton.setBackgroundColor(getResources().getColor(
                        R.color.my_interest_color));
                doneButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so this screen is left only through the done button.
        return;
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Stored so that later page changes can reapply the button state.
        this.selectedCount = count;
        if (selectedCount > 3) {
            doneButton.setBackgroundColor(getResources().getColor(
                    R.color.magColor));
            doneButton.setOnClickListener(UserChoiceActivity.this);
        } else {
            doneButton.setBackgroundColor(getResources().getColor(
                    R.color.my_interest_color));
            doneButton.setOnClickListener(UserChoiceActivity.this);
        }
    }

    @Override
    public void onFragmentCreated(String tag) {
        // Reacts only when the tag equals the grid fragment's class name, compared
        // case-insensitively.
        if (tag.equalsIgnoreCase(InterestGridFragment.class.getName())) {
            // Each guard returns quietly, because the adapter, the fragment or its view may not
            // exist yet when the fragment announces itself.
            if (pagerAdapter == null) {
                return;
            }
            InterestGridFragment existingFragment = (InterestGridFragment) pagerAdapter
                    .getExistingFragment(0);
            if (existingFragment == null) {
                return;
            }
            if (existingFragment.getView() == null) {
                return;
            }

            final TextView continueBtn = (TextView) existingFragment.getView()
                    .findViewById(R.id.continueBtn);
            // Hides the grid's own continue button and label, leaving this activity's done button
            // as the submit control.
            continueBtn.setVisibility(android.view.View.GONE);
            TextView mlabel = (TextView) existingFragment.getView()
                    .findViewById(R.id.mTxtLabel);
            mlabel.setVisibility(android.view.View.GONE);

        }

    }

    @Override
    public void onClick(View v) {
        // Only the done button is routed here; any other id is ignored.
        switch (v.getId()) {
            case R.id.user_choice_done:
                submitChoices();
                break;
        }
    }

}

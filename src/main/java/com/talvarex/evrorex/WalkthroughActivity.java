/*
 * Shows a five-page onboarding carousel in portrait with a full-screen layout, then opens
 * HomeActivity. The activity drives a ViewPager backed by OnboardPagerAdapter, which creates one
 * OnboardFragment per page and passes it a 1-based section number in its arguments; each fragment
 * uses that number to pick its image, heading and title. The activity keeps currentPage in step
 * with the pager: the page-change listener stores each selected position and updates the five dots
 * and the button visibility, while the next button moves both currentPage and the pager. When the
 * default locale is right-to-left, the page order is mirrored both in the activity's index math
 * and in the fragments' reversed arrays. Skip and finish each send an engagement event and go
 * home, and a page-view event is sent at the end of onCreate.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;

public class WalkthroughActivity extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Index of the page the activity treats as showing. It is written by the page listener and by
     * the next button, and in right-to-left locales it is set to the last index, 4, at startup.
     */
    private int currentPage = 0;
    /**
     * A LinearLayout used as the start button, shown only on the last page of the current reading
     * direction.
     */
    private LinearLayout finishButton;

    private Button nextButton, skipButton;
    /**
     * One dot per page, in layout order; updateIndicators marks at most one of them selected.
     */
    private ImageView[] indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Lets the content draw behind the status bar while keeping insets stable; the next line
        // tints that bar with a color resource.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        setContentView(R.layout.activity_walkthrough);
        // Declared final so the anonymous listeners below can read its page count.
        final OnboardPagerAdapter adapter = new OnboardPagerAdapter(getSupportFragmentManager());

        nextButton = (Button) findViewById(R.id.intro_btn_next);
        skipButton = (Button) findViewById(R.id.intro_btn_skip);
        finishButton = (LinearLayout) findViewById(R.id.intro_btn_finish);

        // Five entries to match getCount(); updateIndicators indexes this array directly by
        // position.
        indicators = new ImageView[]{
                (ImageView) findViewById(R.id.intro_indicator_0),
                (ImageView) findViewById(R.id.intro_indicator_1),
                (ImageView) findViewById(R.id.intro_indicator_2),
                (ImageView) findViewById(R.id.intro_indicator_3),
                (ImageView) findViewById(R.id.intro_indicator_4)
        };
        viewPager = (ViewPager) findViewById(R.id.container);
        // Set up the ViewPager with the sections adapter.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(adapter.getCount() - currentPage);
            updateIndicators(currentPage);
            currentPage = adapter.getCount() - 1;
        } else {
            // In a left-to-right locale the pager starts at page 0 with the first dot lit.
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPage);
            updateIndicators(currentPage);
        }

        // Runs for every page change, from a swipe or from setCurrentItem, so currentPage, the
        // dots and the buttons follow the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    // Mirrors the position for the dots, so position 4 lights dot 0 and position 0
                    // lights dot 4.
                    updateIndicators(adapter.getCount() - 1 - currentPage);
                    // getCount() - currentPage equals 5 only at position 0, which is the last page
                    // in right-to-left order. There, skip and next are hidden and finish is shown.
                    skipButton.setVisibility(adapter.getCount() - currentPage == 5 ? View.GONE : View.VISIBLE);
                    nextButton.setVisibility(adapter.getCount() - currentPage == 5 ? View.GONE : View.VISIBLE);
                    finishButton.setVisibility(adapter.getCount() - currentPage == 5 ? View.VISIBLE : View.GONE);
                } else {
                    updateIndicators(currentPage);
                    // At position 4, the last left-to-right page, skip and next are hidden and
                    // finish is shown; every other position gets the reverse.
                    skipButton.setVisibility(position == 4 ? View.GONE : View.VISIBLE);
                    nextButton.setVisibility(position == 4 ? View.GONE : View.VISIBLE);
                    finishButton.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each tap sends a "Next" engagement event and then animates the pager to the new index.
        // onPageSelected then runs for that page. The listener hides this button on the last page
        // of either direction.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    // In right-to-left order, next means a lower position; for example, from 4 it
                    // goes to 3.
                    currentPage -= 1;
                    HashMap<String, String> mngArguments = new HashMap<>();
                    mngArguments.put("OS", "Android");
                    mngArguments.put("Landing Page", "On Board Page");
                    mngArguments.put("Engagement", "Next");
                    mngArguments.put("Page", "On Board Page");
                    AppUtils.trackEngagement(WalkthroughActivity.this, mngArguments);
                    updateIndicators(currentPage);
                    viewPager.setCurrentItem(currentPage, true);
                } else {
                    // In left-to-right order, next moves one position up; for example, from 2 it
                    // goes to 3.
                    currentPage += 1;
                    HashMap<String, String> mngArguments = new HashMap<>();
                    mngArguments.put("OS", "Android");
                    mngArguments.put("Landing Page", "On Board Page");
                    mngArguments.put("Engagement", "Next");
                    mngArguments.put("Page", "On Board Page");
                    AppUtils.trackEngagement(WalkthroughActivity.this, mngArguments);
                    viewPager.setCurrentItem(currentPage, true);
                }
            }
        });

        // Skip and finish build the same four-key event and differ only in the "Engagement" value.
        // Both then leave through goToHome.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> mngArguments = new HashMap<>();
                mngArguments.put("OS", "Android");
                mngArguments.put("Landing Page", "Home Page");
                mngArguments.put("Engagement", "Skip");
                mngArguments.put("Page", "On Board Page");
                AppUtils.trackEngagement(WalkthroughActivity.this, mngArguments);
                goToHome();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> mngArguments = new HashMap<>();
                mngArguments.put("OS", "Android");
                mngArguments.put("Landing Page", "Home Page");
                mngArguments.put("Engagement", "Start Reading");
                mngArguments.put("Page", "On Board Page");
                AppUtils.trackEngagement(WalkthroughActivity.this, mngArguments);
                goToHome();
            }
        });

        // The page-view event is sent once per onCreate, so it is sent again if the activity is
        // re-created.
        HashMap<String, String> mngArguments = new HashMap<>();
        mngArguments.put("OS", "Android");
        mngArguments.put("Page", "On Board Page");
        AppUtils.trackPageView(this, mngArguments);
    }

    /**
     * Calling finish after starting HomeActivity removes the walkthrough from the back stack, so
     * pressing back on the home screen does not return here.
     */
    private void goToHome() {
        startActivity(new Intent(WalkthroughActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * Sets every dot's background, so a dot lit before is cleared. Any position outside 0–4 leaves
     * all dots unselected.
     */
    void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }


    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the onboarding pages.
     */
    public class OnboardPagerAdapter extends FragmentStatePagerAdapter {

        public OnboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Adds 1 so fragments receive section numbers 1 to 5; the fragment subtracts 1 again to
         * index its five-element arrays.
         */
        @Override
        public Fragment getItem(int position) {
            // Instantiates the fragment for the given page.
            return OnboardFragment.newInstance(position + 1);
        }

        /**
         * This count is tied to the five indicators and to the five entries in each fragment
         * array; changing one requires changing all of them.
         */
        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        /**
         * Titles exist only for positions 0 to 2; positions 3 and 4 fall through to null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

    /**
     * A fragment showing one onboarding page.
     */
    public static class OnboardFragment extends Fragment {
        ImageView sectionImage, goldImage;
        String labelHtml = Html.fromHtml("2131951713<font color='#f9cb2d'>2131952197</font>").toString();
        String descriptionHtml = Html.fromHtml("2131951713<font color='#f9cb2d'>2131952197</font>").toString();
        /**
         * Backgrounds in page order. The reversed copy is used in right-to-left locales, so
         * section 1 shows onboard_five there.
         */
        int[] backgrounds = {R.drawable.onboard_one, R.drawable.onboard_two, R.drawable.onboard_three, R.drawable.onboard_four, R.drawable.onboard_five};
        int[] reversedBackgrounds = {R.drawable.onboard_five, R.drawable.onboard_four, R.drawable.onboard_three, R.drawable.onboard_two, R.drawable.onboard_one};
        /**
         * These start empty and are filled in onCreateView for the current layout direction only.
         */
        String[] headings = {}, titles = {}, rtlHeadings = {}, rtlTitles = {};

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static OnboardFragment newInstance(int sectionNumber) {
            OnboardFragment fragment = new OnboardFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * An empty public constructor is needed so the framework can re-create the fragment by
         * reflection.
         */
        public OnboardFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
            TextView label = (TextView) rootView.findViewById(R.id.section_label);
            TextView desc = (TextView) rootView.findViewById(R.id.section_desc);
            sectionImage = (ImageView) rootView.findViewById(R.id.section_img);
            goldImage = (ImageView) rootView.findViewById(R.id.img_gold);
            // Builds the heading for the final page by joining the app_icon_name and gold strings
            // through Html.fromHtml and converting the result to a plain String.
            String content = Html.fromHtml(getResources().getString(R.string.app_icon_name) + "<font color='#f9cb2d'>" + getResources().getString(R.string.gold) + "</font>").toString();
            // In right-to-left order, section n reads index n-1 of the reversed arrays. For
            // example, section 1 (position 0) gets onboard_five, the combined heading and title 5,
            // so position 0 acts as the last page.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                sectionImage.setBackgroundResource(reversedBackgrounds[getArguments().getInt("section_number") - 1]);
                rtlHeadings = new String[]{content, getResources().getString(R.string.onboard_heading_4), getResources().getString(R.string.onboard_heading_3), getResources().getString(R.string.onboard_heading_2), getResources().getString(R.string.onboard_heading_1)};
                rtlTitles = new String[]{getResources().getString(R.string.onboard_title_5), getResources().getString(R.string.onboard_title_4), getResources().getString(R.string.onboard_title_3), getResources().getString(R.string.onboard_title_2), getResources().getString(R.string.onboard_title_1)};
                label.setText(rtlHeadings[getArguments().getInt("section_number") - 1]);
                desc.setText(rtlTitles[getArguments().getInt("section_number") - 1]);
            } else {
                // In left-to-right order, section n reads index n-1 directly. For example, section
                // 3 gets onboard_three, heading 3 and title 3, and section 5 gets the combined
                // heading.
                sectionImage.setBackgroundResource(backgrounds[getArguments().getInt("section_number") - 1]);
                headings = new String[]{getResources().getString(R.string.onboard_heading_1), getResources().getString(R.string.onboard_heading_2), getResources().getString(R.string.onboard_heading_3), getResources().getString(R.string.onboard_heading_4), content,};
                titles = new String[]{getResources().getString(R.string.onboard_title_1), getResources().getString(R.string.onboard_title_2), getResources().getString(R.string.onboard_title_3), getResources().getString(R.string.onboard_title_4), getResources().getString(R.string.onboard_title_5)};
                label.setText(headings[getArguments().getInt("section_number") - 1]);
                desc.setText(titles[getArguments().getInt("section_number") - 1]);
            }
            return rootView;
        }
    }
}

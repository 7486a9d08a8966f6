/*
 * Builds the home feed: a RecyclerView driven by HomeFeedAdapter that starts with a single type 14
 * section, and background tasks add sections to it through addBeforeLoader as their results
 * arrive. Loading is a chain of callbacks. onCreateView goes through loadSelectedCategory to the
 * user's selected categories, then story languages or the popular list, then topics, new arrivals,
 * top free, bookmarks, home categories, clips and finally the numbered category sections. Shared
 * counters (sectionLoadCount, storiesIndex, categoryLoadCount, nextCategoryIndex, goldLiteIndex,
 * isCategoryLoading) decide which task each callback starts next. The header is kept in step as
 * well: the gold/upgrade label and its click action, the login icon, the notification badge and
 * the search bar that follows the app bar offset. userDetails and userDataHelper must be loaded
 * before any loading step runs.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapters.HomeFeedAdapter;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.PurchaseDialogFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.UpgradeGoldPlanActivity;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.SearchedHistory;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.compose.presentation.storiesforyou.StoriesForYouViewModel;
import com.talvarex.evrorex.compose.presentation.onboarding.customize.CustomizeViewModel;
import com.talvarex.evrorex.compose.presentation.onboarding.language.LanguageSelectViewModel;
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalHomeViewModel;
import com.talvarex.evrorex.task.PersonaRepository;
import com.talvarex.evrorex.task.PopularCategoriesTask;
import com.talvarex.evrorex.task.ShopEvrorexTask;
import com.talvarex.evrorex.task.RelatedMagazinesLoader;
import com.talvarex.evrorex.task.CategoryMagazinesTask;
import com.talvarex.evrorex.task.GetHomeClips;
import com.talvarex.evrorex.task.PopularTopicsTask;
import com.talvarex.evrorex.task.ArticlesForYouTask;
import com.talvarex.evrorex.task.StoriesBasedTypeTask;
import com.talvarex.evrorex.task.BannersTask;
import com.talvarex.evrorex.task.GetLanguageBasedMagazineTask;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.SubscriptionUtils;
import com.talvarex.evrorex.utils.TrialUtils;
import com.talvarex.evrorex.views.MainActivityCallback;
import com.talvarex.evrorex.views.OfferTextView;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Receives the results of ten background task listener interfaces. Most callbacks insert their
 * sections into homeAdapter and then start the next task, so the order of the feed follows the
 * order of the callbacks.
 */
public class HomeFragmentNew extends Fragment
        implements
        CategoryMagazinesTask.CategoryMagazinesListener,
        PopularCategoriesTask.HomeCategoryCallback,
        ArticlesForYouTask.ArticlesListener,
        RelatedMagazinesLoader.RelatedMagazinesListener,
        BannersTask.SectionsListener,
        GetLanguageBasedMagazineTask.LanguageMagazinesListener,
        GetHomeClips.ClipsCallback,
        ShopEvrorexTask.HomeShopListener,
        StoriesBasedTypeTask.StoriesListener,
        PopularTopicsTask.TopicsListener
{

    private LinearLayout offlineLayout,goldLayout,searchParentLayout;
    private ImageView loginIcon,menuIcon,searchIcon,filterIcon;
    private TextView retryTextView,searchText,notificationCountText,personaText;
    private FrameLayout goldFrame;
    private NavigationListener navigationListener;
    private Button viewDownloadedButton;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Raw set of category ids read from the "Set_Category" preference in onAttach, onCreateView
     * and onResume. Whether it is empty picks the branch in most loading steps: selected-category
     * sections first, or the numbered category chain.
     */
    Set selectedCategories;
    private TextView goldText;

    private OfferTextView goldOfferText;

    private HomeFeedAdapter homeAdapter;
    private UserDetails userDetails;
    private List<HomeSection> sections = new ArrayList<>();
    private MagazineDatabase userDataHelper;
    /**
     * Language filter taken from "store_language", with the default "mag_lang='All'". The list
     * builders treat "", "All" and that default as "no filter". Any other value is matched with
     * contains() against each magazine's language code.
     */
    private String languageFilter;
    /**
     * Comma-separated order ids from the "mag_orderid" preference, passed to each
     * ArticlesForYouTask.
     */
    private String orderIds = "";
    /**
     * Set true before the first load and by the end-of-list scroll listener. That listener only
     * acts while this is false.
     */
    private boolean isLoading = false;
    private int scrollThreshold = 5;
    /**
     * Set to the size of selectedCategories in loadSelectedCategoryAt. onMagazinesLoaded compares
     * it with loadedCategoryCount to decide whether to start loadStoriesOrPopular.
     */
    private int totalCategoryCount = 0;
    private int loadedCategoryCount = 0;
    private MainActivityCallback mainActivityCallback;
    private Resources resources;
    private boolean unused=false;
    /**
     * Number of first-four category tasks started by loadCategorySection. It stays below 4 while
     * onMagazinesLoaded keeps asking for more, and it is reset to 0 in onCreate, onCreateView and
     * onResume.
     */
    int categoryLoadCount = 0;
    /**
     * Next index into the category list for loadCategoryAt. It starts at 4 because indexes 0 to 3
     * are loaded through loadCategorySection, and it grows by one for each in-range call, skipped
     * categories included.
     */
    int nextCategoryIndex = 4;
    /**
     * Position in the list copy of selectedCategories of the next selected category to load. It is
     * incremented after each task starts.
     */
    int sectionLoadCount = 0;
    /**
     * Passed as the order argument to loadCategoryAt. It is set to 4 in onClipsLoaded, or to the
     * number of selected categories in loadInterestSection.
     */
    int goldLiteIndex = 0;
    /**
     * True while the loadCategoryAt chain is running and false once its index passes the end.
     * While true, onMagazinesLoaded continues that chain instead of starting first-four sections
     * or banners.
     */
    boolean isCategoryLoading = false;
    /**
     * Language codes split from the "stories_lang" preference. They are set in
     * loadStoriesOrPopular and read in the one-argument onMagazinesLoaded, which must not run
     * before they are set.
     */
    private String[] storiesLanguages;
    /**
     * Index into storiesLanguages of the language being loaded. It is advanced after each
     * language's sections arrive.
     */
    private int storiesIndex;

    /**
     * The "referral" preferences hold the raw referrer, "referrer_api" and the cleaned
     * "temp_utm_source" that onCreateView writes once.
     */
    private SharedPreferences referralPrefs;
    private String utmSource;
    private String referrer;


    /**
     * Android recreates fragments through this no-argument constructor, and an instance created
     * that way keeps refreshListener null.
     */
    public HomeFragmentNew() {
        // Required empty public constructor
    }

    /**
     * A user id of "0" counts as a guest. For example, null, "" or "0" all return false.
     */
    private boolean isUserLoggedIn() {
        return userDetails != null
                && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Receives the persona sections from PersonaRepository. They are added first, and then the
     * same two steps as the no-persona path in loadSelectedCategory run, so persona sections sit
     * above the rest of the feed.
     */
    private void onSectionsReceived(ArrayList<HomeSection> sections) {
        homeAdapter.addBeforeLoader(sections);
        homeAdapter.refreshAll();
        refreshHomeSections();
        loadDefaultSections();
    }

    /**
     * Age rating picked in the adapter's AgeRateListener. It is stored before the login screen
     * opens so onLoginResult can pass it on afterwards.
     */
    private  int ageRateChoice;
    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, as the Activity Result API requires it to be done before the fragment is
     * started.
     */
    private final ActivityResultLauncher<Intent> loginLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onLoginResult
            );

    /**
     * Acts only on result code 111. Any other result, including a cancelled login, does nothing.
     */
    private void onLoginResult(ActivityResult result) {
        // The age rating goes out as a string, e.g. 13 becomes "13".
        if (result.getResultCode() == 111) {
            Intent intent = new Intent(requireContext(), ComposeMainActivity.class);
            intent.putExtra("parental_control_pin", true);
            intent.putExtra("ageRate",String.valueOf(ageRateChoice));
            // startActivityForResult is called on the host activity, so the 901 result is
            // delivered to that activity and not to this fragment.
            if (requireContext() instanceof Activity) {
                ((Activity) requireContext())
                        .startActivityForResult(intent, 901);
            }
        }
    }

    /**
     * Sends a "card_view" event per AnalyticsModel when userDetails is loaded. An exception on one
     * card is printed and the loop goes on with the next. It returns null because it is called
     * from a Kotlin lambda typed to return Unit.
     */
    private  Unit trackCardViews(String eventSection, String action, ArrayList<AnalyticsModel> cardViews) {

        for (AnalyticsModel card : cardViews) {
            if (userDetails != null){
                Map<String, String> payload = UtilsKt.buildAnalyticsParams(card);
                try {
                    UtilsKt.trackUserEvent(
                            requireContext(),
                            "card_view",
                            userDetails,
                            eventSection,
                            action,
                            payload,
                            true
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even when userDetails is null and no card was sent, so the pending sections are
        // cleared either way.
        homeAdapter.clearPendingSections();
        UtilsKt.runDbTask(userDataHelper, 3, null);

        // Kotlin sees a Java null returned for Unit as the Unit result.
        return null;
    }

    /**
     * Passed to dispatchResult from onPause. It loads the stored analytics models and hands them,
     * with the section and action, to trackCardViews.
     */
    private  Unit onAnalyticsCallback(Integer code, String eventSection, String action) {
        UtilsKt.loadAnalyticsModels(
                userDataHelper,
                list -> trackCardViews(eventSection, action, list)
        );
        return null;
    }


    /**
     * Reads "home_filter_applied", which is false when it was never stored, and sets the filter
     * icon drawable from it.
     */
    public void updateFilterIcon() {
        UserPrefs pref = UserPrefs.getInstance(requireContext());

        boolean filtApplied = pref.getBoolean("home_filter_applied", false);

        if (filtApplied) {
            filterIcon.setImageResource(R.drawable.filter);
        } else {
            filterIcon.setImageResource(R.drawable.filter);
        }
    }

    /**
     * Returns early while the host is missing or finishing, because the database count and the
     * badge view belong to a live screen.
     */
    private void updateNotificationBadge() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        // The timestamp is in epoch seconds, not milliseconds, and goes to the unread query as a
        // string.
        long currentTime = System.currentTimeMillis() / 1000L;
        int unreadCount = userDataHelper.countUnreadNotifications(String.valueOf(currentTime));

        String countText = String.valueOf(unreadCount);
        // The badge shows the exact count up to 100. For example 100 shows "100" and 101 shows
        // "100+", while 0 hides the badge.
        if (unreadCount > 0) {
            if (unreadCount > 100) {
                countText = "100+";
            }
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(countText);
        } else {
            notificationCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a type 203 partner login section with an empty data list. Nothing is added when the
     * partner skip flag in the shared preferences is set.
     */
    private void addPartnerLoginSection() {

        SharedPreferences prefs = context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE);
        boolean skipPartnerLogin = prefs.getBoolean("skipAccentureLogin", false);

        if (skipPartnerLogin) {
            return;
        }

        // A new local list, which shadows the sections field.
        ArrayList<HomeSection> sections = new ArrayList<>();

        HomeSection partnerSection = new HomeSection(
                "Examplecorp Login",
                "",
                203,
                new ArrayList<>(),
                true
        );

        sections.add(0, partnerSection);
        // The section is inserted before the trailing section and the whole list is refreshed so
        // the new row appears at once.
        homeAdapter.addBeforeLoader(sections);
        homeAdapter.refreshAll();
    }

    /**
     * Starts the first content task. With selected categories this is the category at
     * sectionLoadCount, otherwise stories or the popular list. It then refreshes and adds the
     * optional configured section.
     */
    private void refreshHomeSections() {
        // selectedCategories must be set already, which onAttach and onCreateView do. A null set
        // here would throw.
        if (!selectedCategories.isEmpty()) {
            loadSelectedCategoryAt(selectedCategories.size(), sectionLoadCount);
        } else {
            loadStoriesOrPopular();
        }
        homeAdapter.refreshAll();
        loadHomeSectionConfig();
    }
    /**
     * Runs only with a stored spl_home_section JSON and a connection. Priority -1 adds before the loader row
     * (addBeforeLoader); any other priority is an insert position.
     */
    private void loadHomeSectionConfig() {
        UserPrefs pref = UserPrefs.getInstance(context);
        String home = pref.getStringWithDefault("spl_home_section", "");

        if (!home.equals("")) {

            if (AppUtils.isNetworkAvailable(getActivity())) {

                // The stored JSON is one Home_section object. Gson throws if the string is not
                // valid JSON.
                AppConfigModel.Home_section section = new Gson().fromJson(home, AppConfigModel.Home_section.class);

                List<AppConfigModel.Home_section> sectionsList = new ArrayList<>();
                ArrayList<HomeSection> freshSections = new ArrayList<>();

                sectionsList.add(section);
                // The config is wrapped as a type 23 section whose data list holds just that one
                // Home_section. The raw cast lets the config list take the place of the section's
                // item list.
                freshSections.add(new HomeSection("", "", 23, (ArrayList) sectionsList, false));

                // Example: priority -1 goes in before the trailing section, while priority 2 is
                // handed to insertSections as position 2.
                if (section.getPriority() == -1) {
                    homeAdapter.addBeforeLoader(freshSections);
                } else {
                    homeAdapter.insertSections(section.getPriority(), freshSections);
                }

                homeAdapter.refreshAll();
            }
        }
    }

    /**
     * Sets the header label through three checks taken in order, so the first match wins. The
     * first is a trial with no active plan "1" access, then a cancellation time that
     * isCancelledRecently accepts, then a guest or gold user. When none matches, the label is left
     * as it was.
     */
    private void updateTryGoldLabel() {
        Context ctx = context;
        UserPrefs pref = UserPrefs.getInstance(ctx);
        String cancelTime = pref.getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0");

        TrialUtils trialUtils = TrialUtils.INSTANCE;
        SubscriptionUtils subscriptionUtils = SubscriptionUtils.INSTANCE;

        // Both of the first two branches make the label visible. The cancel time falls back to "0"
        // when no cancellation was stored.
        if (trialUtils.isTrialActive(ctx)
                && !userDataHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            goldText.setVisibility(View.VISIBLE);
            goldLayout.setVisibility(View.VISIBLE);
            goldText.setText(R.string.try_mag_gold);

        } else if (subscriptionUtils.isCancelledRecently(cancelTime)) {
            goldText.setVisibility(View.VISIBLE);
            goldLayout.setVisibility(View.VISIBLE);
            goldText.setText(R.string.try_mag_gold);

        }
        else if (AppUtils.isGuestUser(ctx) || AppUtils.isGoldUser(getContext())) {
            // Here only the text changes, not visibility. A user who is not logged in and whose
            // subscription is not expired sees read_for_free, while a logged-in or expired user
            // sees the try label.
            goldText.setText(
                    (!isUserLoggedIn() && !subscriptionUtils.isExpired(ctx)
                            ? getResources().getString(R.string.read_for_free)
                            : getResources().getString(R.string.try_mag_gold))
            );
        }
    }
    /**
     * Works out the upgrade label from the plan "1" gold record. It needs loaded user details with
     * a uuid, otherwise nothing changes. Every path that hides goldLayout falls back to
     * updateTryGoldLabel.
     */
    private void updateGoldStatusBanner() {

        if (userDetails != null && userDetails.getUuID() != null) {

            // An expiry of 0 or less means there is no plan "1" record to upgrade from, so the
            // banner is hidden.
            if (userDataHelper.getGoldExpiry(userDetails.getUuID(), "1") > 0) {

                // A user who is not gold hides the layout and takes the try-label path, and the
                // mids parsing below is not reached.
                if (!AppUtils.isGoldUser(context)) {
                    goldLayout.setVisibility(View.GONE);
                    updateTryGoldLabel();
                    return;
                }

                // Only the first GetMagGold record is read.
                ArrayList<GetMagGold> gpData =
                        userDataHelper.getMagGold(userDetails.getUuID(), "1");

                if (gpData.size() > 0
                        && !gpData.get(0).getMids().equalsIgnoreCase("")
                        && !AppUtils.isGoldUser(requireContext())) {

                    // mids is "_"-separated. When field 0 is "1", fields 3 and 4 are read, so such
                    // a value needs at least five fields or the indexing throws.
                    String[] arr = gpData.get(0).getMids().split("_");

                    // Any first field other than "1" hides the banner.
                    if (arr[0].equalsIgnoreCase("1")) {

                        // ed and sd must be numeric strings, or parseLong throws
                        // NumberFormatException.
                        long endDuration = Long.parseLong(gpData.get(0).getEd());
                        long starDuration = Long.parseLong(gpData.get(0).getSd());
                        long diff = endDuration - starDuration;
                        // The span in seconds is turned into whole days, rounded down. For example
                        // 2,592,000 seconds gives 30 days, which falls in the ≤32 branch, and
                        // 31,536,000 seconds gives 365 days.
                        long days = TimeUnit.DAYS.convert(diff, TimeUnit.SECONDS);

                        // Fields 3 and 4 both "0" with at most 32 days shows the localized
                        // upgrade_new text in upper case. goldLayout's click handler compares that
                        // text ignoring case, so it still routes to openGoldUpgradeFlow.
                        if (arr[3].equalsIgnoreCase("0") && arr[4].equalsIgnoreCase("0")) {

                            if (days <= 32) {
                                goldLayout.setVisibility(View.VISIBLE);
                                goldText.setVisibility(View.VISIBLE);
                                goldText.setText(
                                        context.getResources()
                                                .getString(R.string.upgrade_new)
                                                .toUpperCase()
                                );
                            } else {
                                goldLayout.setVisibility(View.VISIBLE);
                                goldText.setVisibility(View.VISIBLE);
                                goldText.setText("UPGRADE");
                            }

                        }

                        else if (arr[3].equalsIgnoreCase("1") && arr[4].equalsIgnoreCase("0")) {

                            if (days <= 32) {
                                goldLayout.setVisibility(View.VISIBLE);
                                goldText.setVisibility(View.VISIBLE);
                                goldText.setText("UPGRADE");

                            } else {
                                goldLayout.setVisibility(View.VISIBLE);
                                goldText.setText("UPGRADE");
                            }

                        }
                        else if (arr[3].equalsIgnoreCase("1") && arr[4].equalsIgnoreCase("1")) {

                            // For fields "1" and "1", only a span of at most 32 days keeps the
                            // UPGRADE label. A longer plan hides the banner.
                            if (days <= 32) {
                                goldLayout.setVisibility(View.VISIBLE);
                                goldText.setText("UPGRADE");
                            } else {
                                goldLayout.setVisibility(View.GONE);
                                updateTryGoldLabel();
                            }
                        }

                    } else {
                        goldLayout.setVisibility(View.GONE);
                        updateTryGoldLabel();
                    }

                } else {
                    goldLayout.setVisibility(View.GONE);
                    updateTryGoldLabel();
                }

            } else {
                goldLayout.setVisibility(View.GONE);
                updateTryGoldLabel();
            }
        }
    }

    /**
     * Starts one language-stories task when "stories_lang" holds codes. When it is empty, it
     * starts the popular "BS" category task instead.
     */
    private void loadStoriesOrPopular() {
        String savedLangCodesCsv = UserPrefs.getInstance(getActivity()).getStringWithDefault("stories_lang", "");
        // With codes stored, this method returns without the popular list. The popular list then
        // comes from the one-argument onMagazinesLoaded after the last language.
        if (!savedLangCodesCsv.isEmpty()) {

            // Example: "en,fr" gives ["en","fr"]. With storiesIndex 0 the task runs for "en", and
            // the callback then moves on to "fr".
            String[] languageCodes = UserPrefs.getInstance(getActivity()).getStringWithDefault("stories_lang", "").split(",");
            storiesLanguages = languageCodes;

            // When storiesIndex is already past the last code, no task is started and the method
            // still returns.
            if (storiesIndex < languageCodes.length) {
                String filter = userDataHelper.getStoriesQuery(languageCodes[storiesIndex]);

                new GetLanguageBasedMagazineTask(
                        userDetails.getStoreID(),
                        userDetails.getAgeRating(),
                        storiesLanguages[storiesIndex],
                        this,
                        filter,
                        getMagazineVisibilityFlag(),
                        context
                ).execute();
            }

            return;
        }

        // Passing false, 0, false, 0, false, false marks this as a non-numbered request, so its
        // result takes the isFromApi false path in onMagazinesLoaded.
        new CategoryMagazinesTask(
                userDetails.getStoreID(),
                userDetails.getAgeRating(),
                languageFilter,
                "BS",
                this,
                context.getResources().getString(R.string.home_popular_evrorex),
                getMagazineVisibilityFlag(),
                context,
                false,
                0,
                false,
                0,
                false,
                false
        ).execute();
    }

    /**
     * Adds the local sections. Continue reading is always added. Favourites and recently visited
     * are added only with a network connection. Each one uses type 8 when its list is empty and a
     * content type otherwise (16, 12, 17).
     */
    private void loadDefaultSections() {
        ArrayList<HomeSection> sections = new ArrayList<>();

        // Example: two readable downloads give a type 16 section with the magazines_finished
        // subtitle, while none gives an empty type 8 section.
        ArrayList<MagData> continueReadingMagazines = getContinueReadingMagazines();
        if (continueReadingMagazines.size() > 0) {
            sections.add(new HomeSection(context.getResources().getString(R.string.home_continue_reading),
                    context.getResources().getString(R.string.magazines_finished), 16, continueReadingMagazines, true));
        } else {
            sections.add(new HomeSection(context.getResources().getString(R.string.home_continue_reading), "", 8, continueReadingMagazines, true));
        }

        // getContext() can be null here, for example once the fragment is detached. That counts
        // the same as offline.
        if (getContext() != null && AppUtils.isNetworkAvailable(getContext())) {
            ArrayList<MagData> favoriteMagazines = getFavoriteMagazines(false);
            if (favoriteMagazines.size() > 0) {
                sections.add(new HomeSection(context.getResources().getString(R.string.home_favorite), "", 12, getFavoriteMagazines(false), true));
            } else {
                sections.add(new HomeSection(context.getResources().getString(R.string.home_favorite), "", 8, getFavoriteMagazines(false), true));
            }

            ArrayList<MagData> recentlyVisitedMagazines = getRecentlyVisitedMagazines();
            if (recentlyVisitedMagazines.size() > 0) {
                sections.add(new HomeSection(context.getResources().getString(R.string.home_recently_visited), "", 17, getRecentlyVisitedMagazines(), false));
            } else {
                sections.add(new HomeSection(context.getResources().getString(R.string.home_recently_visited), "", 8, getRecentlyVisitedMagazines(), false));
            }

            homeAdapter.addBeforeLoader(sections);
        } else {
            // Offline, the feed ends at once. The list is refreshed and the trailing section is
            // removed.
            homeAdapter.addBeforeLoader(sections);
            homeAdapter.refreshAll();
            homeAdapter.removeTrailingLoader();
        }
    }
    /**
     * Reads the stored persona selection. Either way the feed continues with refreshHomeSections
     * and loadDefaultSections, either directly or after the persona sections arrive in
     * onSectionsReceived.
     */
    private void loadSelectedCategory() {

        SharedPreferences prefs =
                context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE);

        String selectedData =
                prefs.getString("selected", "");

        // An empty string means no persona was chosen.
        if (!selectedData.isEmpty()) {

            PersonaRepository.INSTANCE
                    .loadPersonaMagazines(
                            context,
                            userDetails,
                            selectedData,
                            this::onSectionsReceived
                    );

        } else {
            refreshHomeSections();
            loadDefaultSections();
        }
    }


    /**
     * Turns the "showMagazines" preference into the flag the tasks expect. For example "1", also
     * the default, gives "0", and "0" or any other value gives "1".
     */
    private String getMagazineVisibilityFlag() {
        UserPrefs pref = UserPrefs.getInstance(getContext());
        String mag = pref.getStringWithDefault("showMagazines", "1");
        return mag.equals("1") ? "0" : "1";
    }

    /**
     * Builds favourite tiles from stored purchases, already filtered by age rating and language in
     * the database query. The gold flag is taken from local magazine details and falls back to
     * "0".
     */
    private ArrayList<MagData> getFavoriteMagazines(boolean b) {
        ArrayList<MagData> tempList = new ArrayList<>();

        // userDetails must be loaded, since its age rating is read without a null check.
        ArrayList<Purchases> purchases =
                userDataHelper.getPurchases(userDetails.getAgeRating(), languageFilter);

        ArrayList<MagData> list = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            MagData magData = new MagData();

            ArrayList<GetMagazineData> details =
                    userDataHelper.getMagazineData(purchases.get(i).getMagId());

            magData.setNew_imgPath(purchases.get(i).getImagePath());
            magData.setObjectID(purchases.get(i).getMagId());

            // A purchase with no local details counts as non-gold.
            if (details.size() > 0) {
                magData.setIsGold(details.get(0).getMag_gold());
            } else {
                magData.setIsGold("0");
            }

            if (purchases.get(i).getMagName() == null) {
                magData.setMagName("");
            } else {
                magData.setMagName(purchases.get(i).getMagName());
            }

            UserPrefs pref = UserPrefs.getInstance(getContext());
            String showMagazines = pref.getStringWithDefault("showMagazines", "1");

            // Purchases with an empty magazine id, or hidden by the showMagazines rule for their
            // gold flag, are left out.
            if (!magData.getObjectID().isEmpty()
                    && AppUtils.isMagazineVisible(showMagazines, magData.getIsGold())) {

                list.add(magData);
            }
        }

        return list;
    }

    /**
     * Opens UpgradeGoldPlanActivity with a "subscriptiontype" extra chosen from the plan "1"
     * record. It does nothing without active plan "1" access, or when no branch matches.
     */
    private void openGoldUpgradeFlow() {

        // Requires loaded userDetails, since getUuID is called without a null check.
        if (!userDataHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            return;
        }

        ArrayList<GetMagGold> gpData =
                userDataHelper.getMagGold(userDetails.getUuID(), "1");

        if (gpData.size() > 0
                && !gpData.get(0).getMids().equalsIgnoreCase("")
                && !AppUtils.isGoldUser(requireContext())) {

            // Same "_" layout as in updateGoldStatusBanner, so fields 3 and 4 must exist when
            // field 0 is "1".
            String[] arr = gpData.get(0).getMids().split("_");

            // Example: fields 3 and 4 "0","0" with a 365-day span send "1199year". A 30-day span
            // with "1","0" sends "299month".
            if (arr[0].equalsIgnoreCase("1")) {

                long endDuration = Long.parseLong(gpData.get(0).getEd());
                long starDuration = Long.parseLong(gpData.get(0).getSd());

                long diff = endDuration - starDuration;
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.SECONDS);

                // A "1","1" plan longer than 32 days, or any other pair of fields, opens nothing.
                if (arr[3].equalsIgnoreCase("0") && arr[4].equalsIgnoreCase("0")) {

                    if (days <= 32) {
                        Intent value = new Intent(getActivity(), UpgradeGoldPlanActivity.class);
                        value.putExtra("subscriptiontype", "199month");
                        startActivity(value);
                    } else {
                        Intent value = new Intent(getActivity(), UpgradeGoldPlanActivity.class);
                        value.putExtra("subscriptiontype", "1199year");
                        startActivity(value);
                    }

                } else if (arr[3].equalsIgnoreCase("1") && arr[4].equalsIgnoreCase("0")) {

                    if (days <= 32) {
                        Intent value = new Intent(getActivity(), UpgradeGoldPlanActivity.class);
                        value.putExtra("subscriptiontype", "299month");
                        startActivity(value);
                    } else {
                        Intent value = new Intent(getActivity(), UpgradeGoldPlanActivity.class);
                        value.putExtra("subscriptiontype", "1999year");
                        startActivity(value);
                    }

                } else if (arr[3].equalsIgnoreCase("1") && arr[4].equalsIgnoreCase("1") && days <= 32) {
                    Intent value = new Intent(getActivity(), UpgradeGoldPlanActivity.class);
                    value.putExtra("subscriptiontype", "399month");
                    startActivity(value);
                }
            }
        }
    }

    /**
     * The host must implement NavigationListener, or the cast throws ClassCastException while
     * attaching.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        selectedCategories = UserPrefs.getInstance(getActivity()).getStringSet("Set_Category", Collections.emptySet());
        this.context = context;
        // Both context and navigationListener stay set for the fragment's lifetime.
        this.navigationListener = (NavigationListener) context;
    }

    /**
     * Options menu participation is turned on here. The counter reset lets first-four category
     * loading start from index 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so loadCategorySection starts at the first category.
        categoryLoadCount = 0;
        setHasOptionsMenu(true);
    }

    private View rootView;

    /**
     * Inflates the view, binds the header, cleans the referral source, sets up click handlers and
     * the adapter, and starts loading. The order matters: the user and helper must be loaded
     * before any task is created, and the adapter must exist before loadSelectedCategory.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.homefragmet_new, container, false);

        // A deep-link or push-notification section is kept so the later page-view tracking still
        // reports how the screen was entered. Any other section is replaced by "mg_home".
        if (!UtilsKt.getCurrentSection().equals("mg_deeplink") && !UtilsKt.getCurrentSection().equals("mg_pushNotification")) {
            UtilsKt.setCurrentSection("mg_home");
        }

        String screenName = AppConstants.SCREEN_NAME;
        UserPrefs.getInstance(getActivity()).setEventSection(screenName);

        recyclerView = rootView.findViewById(R.id.homepage_recyclerview);


        // Read again because the view can be recreated, for example when coming back from the back
        // stack, without a new onAttach.
        selectedCategories = UserPrefs.getInstance(getActivity())
                .getStringSet("Set_Category", Collections.emptySet());
        categoryLoadCount = 0;
        Log.v("HomeFragmentNew", "Calling-----");
        // A grid with one span, which lays the sections out in a single column.
        CustomLinearLayoutManager linearLayoutManager =
                new CustomLinearLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(linearLayoutManager);

        searchText = rootView.findViewById(R.id.magazine_searchView);
        toolbar = rootView.findViewById(R.id.toolbar);
        collapsingToolbar = rootView.findViewById(R.id.toolbar_layout);
        offlineLayout = rootView.findViewById(R.id.offline_layout);
        viewDownloadedButton = rootView.findViewById(R.id.view_downloaded_magazines);
        retryTextView = rootView.findViewById(R.id.retry);
        goldLayout = rootView.findViewById(R.id.layout_open_gold);
        menuIcon = rootView.findViewById(R.id.img_open_menu);
        searchParentLayout = rootView.findViewById(R.id.searchParent);
        loginIcon = rootView.findViewById(R.id.img_open_login);
        searchIcon = rootView.findViewById(R.id.img_open_search);
        filterIcon = rootView.findViewById(R.id.img_open_filter);
        goldText = rootView.findViewById(R.id.txt_open_gold);
        notificationCountText = rootView.findViewById(R.id.navigation_notification_count_textview);
        goldOfferText = rootView.findViewById(R.id.goldStatusOffer);
        personaText = rootView.findViewById(R.id.select_persona);

        // Cached for the addBecauseSection and load*Section helpers, which fill it in again if it
        // is null.
        if (getContext() != null) {
            resources = getContext().getResources();
        }

        // The host must be an AppCompatActivity, because setupToolbar casts it.
        setupToolbar(rootView);

        // Only a HomeActivity host provides drawer, search and bottom bar control. Otherwise
        // mainActivityCallback stays null and the handlers skip those calls.
        if (getActivity() instanceof HomeActivity) {
            mainActivityCallback = (MainActivityCallback) getActivity();
        }

        // The referral source is cleaned once. A "temp_utm_source" value that is already stored is
        // kept as it is.
        referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        referrer = referralPrefs.getString("referrer", "");

        SharedPreferences.Editor editor = referralPrefs.edit();
        String existingUtmSource = referralPrefs.getString("temp_utm_source", "");
        if (existingUtmSource != null && !existingUtmSource.isEmpty()) {
            Log.d("ReferralDebug", "⚠️ temp_utm_source already exists, keeping old value: " + existingUtmSource);
        } else {
            // Example: "abc_abc" is stored as "abc", because its first two parts match ignoring
            // case. "abc_def" and "abc" are stored unchanged after trimming.
            String referrerApi = referralPrefs.getString("referrer_api", "");
            if (referrerApi != null && !referrerApi.isEmpty()) {
                String clean = referrerApi.trim();
                if (clean.contains("_")) {
                    String[] parts = clean.split("_");
                    if (parts.length > 1) {
                        if (parts.length >= 2 && parts[0].equalsIgnoreCase(parts[1])) {
                            clean = parts[0];
                        } else if (parts[parts.length - 1].isEmpty()) {
                            clean = parts[0];
                        }
                    }
                }
                editor.putString("temp_utm_source", clean);
                editor.apply();
                Log.d("ReferralDebug", "✅ Clean temp_utm_source stored: " + clean);
            } else {
                Log.d("ReferralDebug", "⚠️ referrer_api empty, nothing stored");
            }
        }
        // Read back right after apply(). SharedPreferences updates its in-memory copy at once, so
        // the new value is already seen here.
        utmSource = referralPrefs.getString("temp_utm_source", "");

        SharedPreferences prefs =
                context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE);

        String selectedData =
                prefs.getString("selected", "");

        SharedPreferences partnerPrefs =
                context.getSharedPreferences("AccentureUser", Context.MODE_PRIVATE);

        boolean isPartnerLogin =
                partnerPrefs.getBoolean("isAccentureLogin", false);

        // The persona picker is shown only when no persona is stored and the partner login flag is
        // set.
        if (selectedData.isEmpty() && isPartnerLogin) {
            personaText.setVisibility(View.VISIBLE);
        } else {
            personaText.setVisibility(View.GONE);
        }

        // Resets "collection" to 0 before opening downloads, and acts only when the context is a
        // HomeActivity.
        viewDownloadedButton.setOnClickListener(v -> {
            if (context instanceof HomeActivity) {
                UserPrefs.getInstance(context).putInt("collection", 0);
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Engagement", "HP - Offline - View Downloaded Magazines");
                eventMap.put("Page", "Home Page");
                AppUtils.trackEngagement(context, eventMap);

                ((HomeActivity) context).openDownloads();
            }
        });

        // Retry hands control back to HomeActivity.onOpenHome after tracking the tap.
        retryTextView.setOnClickListener(v -> {
            if (context instanceof HomeActivity) {

                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Engagement", "HP - Offline - Retry");
                eventMap.put("Page", "Home Page");
                AppUtils.trackEngagement(context, eventMap);
                ((HomeActivity) context).onOpenHome();
            }
        });

        // The drawer opens only when a HomeActivity supplied the callback. The tap is tracked
        // either way.
        menuIcon.setOnClickListener(v -> {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("OS", "Android");
            eventMap.put("Engagement", "HP - Hamburger");
            eventMap.put("Page", "Home Page");
            eventMap.put("Landing Page", "Hamburger Page");
            AppUtils.trackEngagement(context, eventMap);
            if (mainActivityCallback != null) {
                mainActivityCallback.openDrawer();
            }
        });

        // Opens search with a shared-element transition on the search text.
        searchParentLayout.setOnClickListener(v -> {
            // The layout stays disabled until onResume enables it again, so further taps do
            // nothing while search is opening.
            searchParentLayout.setEnabled(false);
            if (mainActivityCallback != null) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        searchText,
                        "search_hint_txt"
                );
                mainActivityCallback.openSearch(options);
            }
        });

        // Opens the persona picker in ComposeMainActivity after tracking the tap twice, once as an
        // engagement map and once as a user event.
        personaText.setOnClickListener(v -> {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("OS", "Android");
            eventMap.put("Landing Page", "mg_persona_selection");
            eventMap.put("Engagement", "HP - Select Persona");
            eventMap.put("Page", "Home Page");
            AppUtils.trackEngagement(getActivity(), eventMap);

            Map<String, Object> map = new HashMap<>();
            map.put("event_section", "mg_home");
            map.put("action", "HP - Select Persona");
            map.put("landing_page", "mg_persona_selection");

            // The event section is passed as the action argument and null as the section, in that
            // order.
            UtilsKt.trackUserEvent(requireContext(),"engagement",userDetails,null,UserPrefs.getInstance(context).getEventSection(),map,true);
            Intent intent = new Intent(v.getContext(), ComposeMainActivity.class);
            startActivity(intent);
        });

        searchIcon.setOnClickListener(v -> {
            if (mainActivityCallback != null) {
                mainActivityCallback.openSearch(null);
            }
        });

        loginIcon.setOnClickListener(v -> {
            if (navigationListener != null) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Landing Page", "Settings Page");
                eventMap.put("Engagement", "HP - User Icon");
                eventMap.put("Page", "Home Page");
                AppUtils.trackEngagement(getActivity(), eventMap);
                navigationListener.openLoginPage();
            }
        });

        filterIcon.setOnClickListener(v -> {
            if (navigationListener != null) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Landing Page", "Filter Page");
                eventMap.put("Engagement", "HP - Filter");
                eventMap.put("Page", "Home Page");
                AppUtils.trackEngagement(getActivity(), eventMap);
                navigationListener.openFilterPage();
            }
        });

        // The gold frame starts hidden, and nothing shown here makes it visible again.
        goldFrame = rootView.findViewById(R.id.goldFrame);
        goldFrame.setVisibility(View.GONE);

        // The action depends on the label's current text, which updateGoldStatus,
        // updateGoldStatusBanner and updateTryGoldLabel set. read_for_free for a user who is not
        // logged in leads to login, or to upgrade when "discountcoupon" is set. upgrade_new,
        // matched ignoring case, leads to the upgrade flow. Anything else opens the upgrade page.
        goldLayout.setOnClickListener(v -> {
            if (navigationListener != null) {
                // Both conditions must hold. A logged-in user whose label still reads
                // read_for_free falls through to the later branches.
                if (goldText.getText().toString().equals(getResources().getString(R.string.read_for_free))
                        && !isUserLoggedIn()) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "Login Page");
                    eventMap.put("Engagement", "HP - " + goldText.getText().toString());
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(getActivity(), eventMap);

                    if (UserPrefs.getInstance(context).getBoolean("discountcoupon", false)) {
                        navigationListener.showUpgradePage();
                    } else {
                        navigationListener.openLoginPage();
                    }
                } else if (goldText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.upgrade_new))) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "HP - Gold Upgrade Page");
                    eventMap.put("Engagement", "Upgrade");
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(getActivity(), eventMap);
                    // Offline, a try-again dialog is shown instead of opening the upgrade
                    // activity.
                    if (AppUtils.isNetworkAvailable(context)) {
                        openGoldUpgradeFlow();
                    } else {
                        PurchaseDialogFragment dialog = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.OFFLINE_UPGRADE_TRY_AGAIN);
                        dialog.show(getParentFragmentManager(), null);
                    }
                } else {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "Gold Subscription Page");
                    eventMap.put("Engagement", "HP - " + goldText.getText().toString());
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(getActivity(), eventMap);

                    // Users flagged "gold_offer_user" get an extra gold popup event before the
                    // upgrade page opens.
                    if (UserPrefs.getInstance(getActivity()).getBoolean("gold_offer_user", false)) {
                        HashMap<String, String> eventGoldMap = new HashMap<>();
                        eventGoldMap.put("Type", "HP - Gold 3 Month Page");
                        eventGoldMap.put("Action", "HP - Header Click");
                        eventGoldMap.put("Page", "Home Page");
                        // A user who is not logged in is reported with uid "0".
                        eventGoldMap.put("uid", isUserLoggedIn() ? userDetails.getUserID() : "0");
                        AppUtils.trackGoldPopup(getActivity(), eventGoldMap);
                    }
                    navigationListener.showUpgradePage();
                }
            }
        });

        // Switches between the full search bar and the search icon as the app bar collapses.
        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar);
        // isExpanded and lastOffset are declared in the listener but not read.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isExpanded = false;
            int lastOffset = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is 0 when the app bar is fully expanded and grows more negative
                // as it collapses. For example -50 still shows the full search bar, while -120
                // hides it.
                if (verticalOffset >= -70) {
                    searchParentLayout.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                } else {
                    searchParentLayout.setVisibility(View.GONE);
                    // When collapsed, the icon only appears while goldLayout is gone, so it is not
                    // shown next to the gold button.
                    if (goldLayout.getVisibility() == View.GONE) {
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Must come before everything below, which reads userDetails and userDataHelper without
        // null checks.
        ensureUserAndHelper();
        // The empty string prefix turns the stored value into a String.
        languageFilter = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
        orderIds = UserPrefs.getInstance(context).getStringPref("mag_orderid");

        // The adapter starts with this single type 14 section. Later sections are inserted through
        // addBeforeLoader, and removeTrailingLoader ends the feed.
        HomeSection section = new HomeSection("", "", 14, null, false);
        ArrayList<HomeSection> homeSectionList = new ArrayList<>();
        homeSectionList.add(section);

        // The adapter gets both the host activity and the attached context, this fragment, the
        // starting list, new view models and the three listeners below.
        homeAdapter = new HomeFeedAdapter(
                requireActivity(),
                context,
                this,
                homeSectionList,
                new LanguageSelectViewModel(),
                new StoriesForYouViewModel(),
                new CustomizeViewModel(),
                new ParentalHomeViewModel(),
                new HomeFeedAdapter.LanguageSelectedListener() {
                    @Override
                    public void onLanguageSelected() {
                        // Does nothing unless refreshListener was set through the one-argument
                        // constructor.
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                },
                new HomeFeedAdapter.ItemsReadyListener() {
                    @Override
                    public void onItemsReady(@NonNull ArrayList collectionAddedData) {
                        // The items added to a collection are passed to database task 1.
                        UtilsKt.runDbTask(userDataHelper, 1, collectionAddedData);
                    }
                },
                new HomeFeedAdapter.AgeRateListener() {
                    @Override
                    public void onAgeRateSelected(Integer value) {
                        // Saved first so onLoginResult can pass the rating to ComposeMainActivity
                        // once login returns.
                        ageRateChoice = value;
                        Intent intent = new Intent(requireContext(), LoginNewActivity.class);
                        intent.putExtra("parental_title","Sign in or sign up to manage and save your age rating preferences");
                        loginLauncher.launch(intent);
                    }
                }
        );

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Setting the adapter here, before loadSelectedCategory, means the first callbacks already
        // have homeAdapter to insert into.
        recyclerView.setAdapter(homeAdapter);

        // The offline layout reflects connectivity only at view creation. It is not updated later
        // in this class.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        // Gives a first label. updateGoldStatus, updateGoldStatusBanner and updateTryGoldLabel run
        // later in this method, and the last one whose conditions match decides the text.
        if (TrialUtils.INSTANCE.isTrialActive(context)
                && !userDataHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            goldText.setText(getResources().getString(R.string.try_mag_gold));
        } else if (AppUtils.isGuestUser(context) || AppUtils.isGoldUser(getContext())) {
            goldText.setText(
                    (!isUserLoggedIn() ? getResources().getString(R.string.read_for_free) : getResources().getString(R.string.try_mag_gold))
            );
        }
        // Marks the initial load in progress before the task chain starts.
        isLoading = true;
        loadSelectedCategory();
        updateFilterIcon();
        // Also reloads userDetails from the database and sets the login icon.
        updateGoldStatus(context);

        // setOnScrollListener keeps a single legacy listener, and addOnScrollListener below adds
        // another. RecyclerView calls both on every scroll.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (mainActivityCallback != null) {
                    mainActivityCallback.hideBottomBar();
                }
            }

            @Override
            public void onShow() {
                if (mainActivityCallback != null) {
                    mainActivityCallback.showBottomBar();
                }
            }
        });

        // Detects scrolling to the end of the list. It only flips isLoading and scrollThreshold
        // and starts no task itself.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Example: first visible position 7 with 3 children on screen and 10 items in all
                // means the end is visible.
                if ((firstVisibleItemPosition + visibleItemCount) == totalItemCount && !isLoading) {
                    isLoading = true;
                    scrollThreshold = 0;
                }
            }
        });

        // Runs after updateGoldStatus so the upgrade label can replace the one set there.
        updateGoldStatusBanner();

        // When "adult_restrict" is "1" and more than 86,400,000 ms (24 hours) have passed since
        // "adult_rest_show", the current time is stored again.
        String adult_restrict = UserPrefs.getInstance(context).getStringWithDefault("adult_restrict", "");
        if (adult_restrict == null || (adult_restrict.isEmpty())) {
        } else if (adult_restrict.equals("1")) {
            long diff = System.currentTimeMillis() - UserPrefs.getInstance(context).getLong("adult_rest_show");
            if (diff > (86400000)) {
                UserPrefs.getInstance(context).putLong("adult_rest_show", System.currentTimeMillis());
            }
        }

        // Offer users get the offer text in place of the plain gold label.
        if (UserPrefs.getInstance(getContext()).getBoolean("gold_offer_user", false)) {
            showGoldOfferBanner();
        }
        HashMap<String, String> homePageMap = new HashMap<>();
        homePageMap.put("Page", "Home Page");
        homePageMap.put("OS", "Android");

        AppUtils.trackPageView(getActivity(), homePageMap);
        updateNotificationBadge();

        updateTryGoldLabel();

        // Reports the page view under the screen name stored in the event section above.
        UtilsKt.trackPageView(requireContext(), "page_view", userDetails, null, screenName, true);

        // The partner login section is added only for a logged-in user whose referrer and cleaned
        // source are both set, whose referrer does not contain the source, whose referrer names
        // the partner, and whose partner login flag is not set.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {

            if (referrer != null && !referrer.isEmpty() &&
                    utmSource != null && !utmSource.isEmpty() &&
                    !referrer.contains(utmSource)) {

                if (referrer.contains("examplecorp")) {

                    boolean partnerLogin = UserPrefs.getInstance(getContext()).getBoolean("accentureLogin", false);
                    if (!partnerLogin) {
                        addPartnerLoginSection();
                    }
                }
            }
        }

        return rootView;
    }

    /**
     * Does nothing unless the host is a HomeActivity, whose current price is shown in the
     * three-month offer text.
     */
    public void showGoldOfferBanner() {
        if (getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
                goldText.setVisibility(View.GONE);
            goldOfferText.setVisibility(View.VISIBLE);
            goldOfferText.setOfferText(context.getResources().getString(R.string.three_months_offer), "", homeActivity.getCurrentPrice());
            goldOfferText.setHomeTextSize();
        }
    }

    /**
     * Reloads both the helper and the user when either is missing. An existing helper is replaced
     * even if only userDetails was null.
     */
    public void ensureUserAndHelper() {

        if (userDetails == null || userDataHelper == null) {
            userDataHelper = new MagazineDatabase(getActivity());

            // A new helper may not have its database open yet, and getUserDetails needs it open.
            if (!userDataHelper.getDatabase().isOpen()) {
                userDataHelper.openDatabase();
            }

            userDetails = userDataHelper.getUserDetails();
        }
    }

    /**
     * Checks run in order and the first match wins. The order is: trial without plan "1", gold
     * user on an expired trial plan, guest evrivo, plan "1" record with a real uuid or stored
     * uid, active plan "2", then everything else. A session is opened when none exists, and
     * userDetails is always reloaded.
     */
    public void updateGoldStatus(Context context) {
        // Opened with the context argument, while the checks below use the attached context field.
        if (userDataHelper == null) {
            userDataHelper = new MagazineDatabase(context);
            userDataHelper.openDatabase();
        }
        // userDetails must come back non-null, because every branch below reads its uuid without a
        // check.
        userDetails = userDataHelper.getUserDetails();

        if (TrialUtils.INSTANCE.isTrialActive(this.context)
                && !userDataHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            goldLayout.setVisibility(View.VISIBLE);
            goldText.setText(R.string.buy_now);
            loginIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.user_gold, this.context.getTheme())
            );
        } else if (this.context != null && AppUtils.isGoldUser(this.context)
                && userDataHelper.isFreeTrialActive(userDetails.getUuID(), "1")
                && SubscriptionUtils.INSTANCE.isExpired(this.context)) {
            goldLayout.setVisibility(View.VISIBLE);
            goldText.setText(R.string.buy_now);
            loginIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.user_gold, this.context.getTheme())
            );
        } else {
            UserPrefs preferenceStore = UserPrefs.getInstance(getActivity());
            String gps_user = preferenceStore.getStringWithDefault("guest_evrivo", "");
            if (gps_user.equalsIgnoreCase("1")) {
                goldLayout.setVisibility(View.VISIBLE);
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_normal));
            } else if (userDataHelper.getGoldExpiry(userDetails.getUuID(), "1") > 0 &&
                    ((userDetails.getUserID() != null && !userDetails.getUuID().equals("") && !userDetails.getUuID().equals("0")) || !UserPrefs.getInstance(context).getStringWithDefault("uid", "0").equals("0"))) {
                // The plan "1" branch chains into updateGoldStatusBanner, which may show an
                // upgrade label or hide the layout.
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_gold));
                goldOfferText.setVisibility(View.GONE);
                updateGoldStatusBanner();
            } else if (userDataHelper.hasActiveGoldAccess(userDetails.getUuID(), "2") &&
                    ((userDetails.getUserID() != null && !userDetails.getUuID().equals("") && !userDetails.getUuID().equals("0")) || !UserPrefs.getInstance(context).getStringWithDefault("uid", "0").equals("0"))) {
                // An active plan "2" shows its own icon and keeps the gold layout visible.
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_gold_lite));
                goldLayout.setVisibility(View.VISIBLE);
            } else {
                goldLayout.setVisibility(View.VISIBLE);
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_normal));
            }
        }
    }

    /**
     * The banner is worked out again only when "upgrade_sku_type" is "subscription", matched
     * ignoring case. Otherwise goldLayout is hidden, if the view exists yet.
     */
    public void updateUpgradeBanner() {
        // getStringPref must return non-null for equalsIgnoreCase to be called on it.
        if (UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type").equalsIgnoreCase("subscription")) {
            updateGoldStatusBanner();
        } else if (goldLayout != null) {
            goldLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flushes the pending card-view analytics before the fragment pauses. dispatchResult calls
     * onAnalyticsCallback, which loads the models and sends them through trackCardViews.
     */
    @Override
    public void onPause() {
        // The event section is reset first, so the dispatched events carry the home screen name.
        UserPrefs.getInstance(context).setEventSection(AppConstants.SCREEN_NAME);
        UtilsKt.dispatchResult(userDataHelper, UtilsKt.getCurrentSection()
                , UserPrefs.getInstance(context).getEventSection(),
                (integer, eventSection, action) -> onAnalyticsCallback(integer, eventSection, action));

        super.onPause();
    }

    /**
     * Refreshes the state that other screens may have changed: selected categories, gold status,
     * the badge, the filter icon and the label. It also enables the search layout again after a
     * tap disabled it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Read again because categories can be chosen on another screen while this one is paused.
        selectedCategories = UserPrefs.getInstance(getActivity()).getStringSet("Set_Category", Collections.emptySet());

        // Ahead of updateTryGoldLabel, which may overwrite the label set here.
        updateGoldStatus(context);
        categoryLoadCount = 0;
        searchParentLayout.setEnabled(true);
        updateNotificationBadge();
        updateFilterIcon();

        updateTryGoldLabel();
    }

    /**
     * Clears the title and installs the toolbar as the host's action bar. A host that is not an
     * AppCompatActivity makes the cast throw.
     */
    public void setupToolbar(View rootMain) {
        toolbar.setTitle("");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Handles category task results on two paths. With isFromApi false it continues the
     * selected-category walk. With isFromApi true it continues the numbered category sections. In
     * both cases the feed ends when isCategoryEnd is set and se_position plus item_count equals
     * the number of categories.
     */
    @Override
    public void onMagazinesLoaded(ArrayList<HomeSection> sections, Boolean isFromApi, Boolean isSorted, Boolean isCategoryEnd, int se_position, int item_count, Boolean isLastEntry) {
        // A null or empty result starts no follow-up task from this call.
        if (sections == null || sections.isEmpty()) return;
        // The category list is fetched again on each call for the end check below.
        ArrayList<Category> categories = userDataHelper.getCategories("1");

        if (homeAdapter != null && !isFromApi) {
            homeAdapter.addBeforeLoader(sections);
        }

        // A first section of type 18 does not start the next selected category.
        if (sections.get(0).getType() != 18 && !isFromApi) {
            loadSelectedCategoryAt(selectedCategories.size(), sectionLoadCount);
        }
        // When the two counters are equal, for example both 0 with no selected categories, stories
        // or the popular list are started.
        if (loadedCategoryCount == totalCategoryCount && !isFromApi) {
            loadStoriesOrPopular();
        }

        // For the numbered path, sections are added, and then more first-four sections are
        // requested or the loadCategoryAt chain goes on.
        if (isFromApi) {
            if (homeAdapter != null) {
                homeAdapter.addBeforeLoader(sections);
                // While fewer than four first-four tasks have started and no chain is running, the
                // next of indexes 0 to 3 is requested.
                if (categoryLoadCount < 4 && !isCategoryLoading) {
                    loadCategorySection(true, categoryLoadCount);
                }
                if (isCategoryLoading) {
                    loadCategoryAt(goldLiteIndex, nextCategoryIndex);
                }
                // A BannersTask is created with the recent magazines when the result at position 3
                // is flagged as the last entry and no chain is running.
                if (se_position == 3 && isLastEntry && !isCategoryLoading && context != null) {
                    new BannersTask(this, context, getRecentlyVisitedMagazines());
                }
            }
        }

        // Example: 20 categories, se_position 16 and item_count 4 give 20, so the feed finishes
        // here.
        if (isCategoryEnd && (se_position + item_count == categories.size())) {
            // With no selected categories an ArticlesForYouTask is created. Otherwise the list is
            // refreshed and the trailing section removed.
            if (context != null && selectedCategories.isEmpty()) {
                new ArticlesForYouTask(this, userDetails.getStoreID(), userDetails.getAgeRating(), orderIds, context);
            } else {
                homeAdapter.refreshAll();
                homeAdapter.removeTrailingLoader();
            }
        }
    }

    /**
     * Adds the home categories and, for an "IN" country code, creates a shop task. It then
     * continues either with the "Top News" stories or with clips plus category sections or
     * banners. That last step runs even when sections is null.
     */
    @Override
    public void onHomeCategories(ArrayList<HomeSection> sections) {
        if (sections != null) {
            if (homeAdapter != null) {
                homeAdapter.addBeforeLoader(sections);
            }
            // The country code defaults to "US" when no store id is known. An existing helper also
            // needs the store id to be non-empty.
            String countryCode;
            if (userDataHelper == null) {
                userDataHelper = new MagazineDatabase(context);
                userDataHelper.openDatabase();
                userDetails = userDataHelper.getUserDetails();
                if (userDetails != null && userDetails.getStoreID() != null) {
                    countryCode = userDetails.getCountry_Code();
                } else {
                    countryCode = "US";
                }
            } else {
                if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
                    countryCode = userDetails.getCountry_Code();
                } else {
                    countryCode = "US";
                }
            }
            // Only an "IN" store creates the ShopEvrorexTask, whose results arrive in
            // onHomeShopLoaded.
            if (countryCode.equals("IN") && context != null) {
                new ShopEvrorexTask(this, userDetails.getStoreID(), "0", context);
            }
        }
        // "canShowNews" switches between a stories task for "Top News" with a count of 10, and
        // clips followed by categories or banners.
        if (UserPrefs.getInstance(context).getBooleanDefaultFalse("canShowNews")) {
            new StoriesBasedTypeTask("getStoriesBasedTypeTask").startLoad(userDetails, "Top News", 10, "0", this);
        } else {
            // Clips come back through onClipsLoaded, which starts the loadCategoryAt chain or the
            // articles task.
            new GetHomeClips().execute(this, getActivity(), userDetails);
            if (selectedCategories.isEmpty()) {
                loadCategorySection(true, categoryLoadCount);
            } else {
                new BannersTask(this, context, getRecentlyVisitedMagazines());
            }
        }
    }

    /**
     * Turns related magazines into a "because you read" section and hands it to addBecauseSection.
     * A null response is ignored.
     */
    @Override
    public void onRelatedLoaded(MagDataResponse response, String magazineName) {
        if (response != null) {
            ArrayList<HomeSection> sections = new ArrayList<>();
            // Example: hits for the magazine name "X" give a type 9 section titled with
            // home_because plus " X". No hits give a type 8 section with the bare home_because
            // title.
            if (response.getHits() != null && response.getHits().size() > 0) {
                sections.add(new HomeSection(context.getResources().getString(R.string.home_because) + " " + magazineName, "", 9,
                        (ArrayList) response.getHits(), false));
            } else {
                sections.add(new HomeSection(context.getResources().getString(R.string.home_because), "", 8,
                        (ArrayList) response.getHits(), false));
            }
            addBecauseSection(sections, magazineName);
        }
    }

    /**
     * Adds the clips, then the following fixed sections, and then either starts the category chain
     * or the articles task depending on selected categories.
     */
    @Override
    public void onClipsLoaded(ArrayList<HomeSection> sections) {
        if (homeAdapter != null) {
            homeAdapter.addBeforeLoader(sections);
        }

        UserPrefs preferenceStore;
        // The new UserPrefs only serves to check that an activity is attached. Without one,
        // nothing after the clips is added.
        if (getActivity() != null) {
            preferenceStore = new UserPrefs(getActivity());
        } else {
            Log.e("SharedPreferenceUtility", "Activity is null. Cannot initialize SharedPreferenceUtility.");
            preferenceStore = null;
        }

        if (preferenceStore != null) {
            ArrayList<HomeSection> sections1 = new ArrayList<>();
            // No selected categories: types 30 and 28 are added and the chain starts at
            // nextCategoryIndex with order 4.
            if(selectedCategories.isEmpty()) {
                sections1.add(new HomeSection("", "", 30, null, false));
                sections1.add(new HomeSection("", "", 28, null, true));
                homeAdapter.addBeforeLoader(sections1);
                // Order 4 matches the four categories already loaded by loadCategorySection.
                goldLiteIndex = 4;

                loadCategoryAt(4,nextCategoryIndex);
            } else {
                // With selected categories only type 30 is added, and an ArticlesForYouTask is
                // created.
                sections1.add(new HomeSection("", "", 30, null, false));
                homeAdapter.addBeforeLoader(sections1);
                if (context != null) {
                    ArticlesForYouTask interestsLoader = new ArticlesForYouTask(this, userDetails.getStoreID(), userDetails.getAgeRating(), orderIds, context);
                }
            }
        }
    }

    /**
     * Adds the popular sections and continues the chain with PopularTopicsTask, whose result
     * arrives in onTopics.
     */
    @Override
    public void onPopularLoaded(ArrayList<HomeSection> sections) {
        if (homeAdapter != null) {
            homeAdapter.addBeforeLoader(sections);
        }
        // userDetails must be loaded, since its store id is read without a check.
        PopularTopicsTask loader = new PopularTopicsTask(this, userDetails.getStoreID(), context);
        loader.execute();
    }

    /**
     * Builds the continue-reading tiles from downloaded issues sorted by their natural order. A
     * download is kept only if local details exist, its age rating is allowed, the showMagazines
     * rule lets it show and its language passes languageFilter.
     */
    public ArrayList<MagData> getContinueReadingMagazines() {
        ArrayList<MagData> continueReadingList = new ArrayList<>();
        ArrayList<OnMyDevice> recentReads = new ArrayList<>();
        // Loads the helper and user first when either is missing, so the method can be called
        // before onCreateView has run.
        if (userDetails == null || userDataHelper == null) {
            ensureUserAndHelper();
        }
        recentReads = userDataHelper.getDownloadedIssues("1", userDetails.getAgeRating());
        if (recentReads.size() > 0) {
            // OnMyDevice must be Comparable, since Collections.sort uses its natural ordering.
            Collections.sort(recentReads);
        }
        for (int i = 0; i < recentReads.size(); i++) {

            MagData mag = new MagData();
            mag.setMagName(recentReads.get(i).getMn());
            mag.setNew_imgPath(recentReads.get(i).getIssueImage());
            mag.setObjectID(recentReads.get(i).getMid());
            mag.setIssueId(recentReads.get(i).getEid());
            mag.setIssueName(recentReads.get(i).getIssueName());
            ArrayList<GetMagazineData> details = userDataHelper.getMagazineData(recentReads.get(i).getMid());
            UserPrefs pref = UserPrefs.getInstance(getContext());
            String showMagazines = pref.getStringWithDefault("showMagazines","1");
            // Downloads with no local details are dropped, since the age and gold checks need
            // them.
            if (details.size() > 0 && AppUtils.isAgeAllowed(userDetails.getAgeRating(), details.get(0).getAge_rate()) &&
                    AppUtils.isMagazineVisible(showMagazines, details.get(0).getMag_gold())) {
                mag.setIsGold(details.get(0).getMag_gold());
                // Example: with filter "mag_lang='All'" any download with a non-empty id is kept.
                // With "mag_lang='en'", a magazine whose language code is "en" is kept because the
                // filter string contains it.
                if (languageFilter != null && ((languageFilter.isEmpty()) || languageFilter.equalsIgnoreCase("All")
                        || languageFilter.equalsIgnoreCase("mag_lang='All'")) && !recentReads.get(i).getMid().isEmpty()) {
                    continueReadingList.add(mag);
                } else if (languageFilter != null && (!languageFilter.isEmpty())) {
                    if (details.get(0).getLangCode() != null && languageFilter.contains(details.get(0).getLangCode())) {
                        continueReadingList.add(mag);
                    }
                } else {
                    continueReadingList.add(mag);
                }
            }
        }
        return continueReadingList;
    }

    /**
     * Swaps recommendation sections in the adapter through replaceBySubTitle.
     */
    public void updateRecommendations(@NonNull ArrayList<HomeSection> reccSections, String magazineName) {

        if (homeAdapter != null) {
            homeAdapter.replaceBySubTitle(reccSections);
        }
    }

    /**
     * Adds the topic sections, creating the helper if needed, and continues the chain with the
     * "NA" NEW ARRIVALS task.
     */
    @Override
    public void onTopics(List homeSections) {

        if (homeAdapter != null) {
            // The raw List from the listener is cast unchecked to an ArrayList of HomeSection, so
            // a different list type would throw ClassCastException.
            homeAdapter.addBeforeLoader((ArrayList<HomeSection>) homeSections);
        }

        if (userDataHelper == null) {
            userDataHelper = new MagazineDatabase(context);
            userDataHelper.openDatabase();
            userDetails = userDataHelper.getUserDetails();
            if (userDetails != null && userDetails.getStoreID() != null) {
                userDetails.getStoreID();
            }
        } else {
            if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
                userDetails.getStoreID();
            }
        }
        // Uses the same non-numbered arguments as the popular task, so the result is handled on
        // the isFromApi false path.
        new CategoryMagazinesTask(
                userDetails.getStoreID(),
                userDetails.getAgeRating(),
                languageFilter,
                "NA",
                this,
                "NEW ARRIVALS",
                getMagazineVisibilityFlag(),
                context,
                false,
                0,
                false,
                0,
                false,
                false
        ).execute();
    }

    /**
     * End of the shop branch: the sections are added and no further task starts.
     */
    @Override
    public void onHomeShopLoaded(ArrayList<HomeSection> sections) {
        if (sections != null && homeAdapter != null) {
            homeAdapter.addBeforeLoader(sections);
        }
    }


    /**
     * Adds the received list, unchecked, and refreshes. No next task is started here.
     */
    @Override
    public void onSections(ArrayList list) {
        if (homeAdapter != null) {
            homeAdapter.addBeforeLoader(list);
            homeAdapter.refreshAll();
        }
    }

    /**
     * Adds top free sections when present and then always loads bookmarks, which go on to the
     * popular categories task.
     */
    @Override
    public void onTopFreeLoaded(ArrayList<HomeSection> sections) {
        if (sections != null) {
            homeAdapter.addBeforeLoader(sections);
            homeAdapter.refreshAll();
        }
        // true makes loadBookmarksSection insert before the trailing section and start
        // PopularCategoriesTask.
        loadBookmarksSection(true);
    }

    /**
     * Decides between a named type 9 and a bare type 8 "because" section, then hands the list to
     * replaceSectionTitleMatch.
     */
    public void addBecauseSection(ArrayList<HomeSection> magazineRecommendation, String workingMagazineName) {

        // Returns while the host is missing or finishing, because the strings below need live
        // resources.
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (resources == null) {
            resources = getResources();
        }

        // Example: when the first section carries magazines, the title is home_because followed by
        // the working magazine name.
        if (magazineRecommendation.get(0).getSectionDataArrayList() != null
                && magazineRecommendation.get(0).getSectionDataArrayList().size() > 0) {
            magazineRecommendation.add(new HomeSection(context.getResources().getString(R.string.home_because) + " " + workingMagazineName, "", 9, magazineRecommendation, false));
        } else {
            magazineRecommendation.add(new HomeSection(context.getResources().getString(R.string.home_because), "", 8, magazineRecommendation, false));
        }
        if (homeAdapter != null) {
            homeAdapter.replaceSectionTitleMatch(magazineRecommendation);
        }
    }

    /**
     * Rebuilds continue reading and replaces it in place, for example after a download changes.
     * Without a context no section is built, and an empty list is passed on.
     */
    public void loadContinueReadingSection() {
        if (resources == null && getActivity() != null && !getActivity().isFinishing()) {
            resources = getResources();
        }

        // Type 16 with the finished subtitle when any magazine remains, otherwise type 8 with no
        // subtitle.
        ArrayList<HomeSection> sectionData = new ArrayList<>();

        ArrayList<MagData> continueReadingMagazines = getContinueReadingMagazines();

        if (continueReadingMagazines.size() > 0) {

            if (context != null) {
                sectionData.add(new HomeSection(context.getResources().getString(R.string.home_continue_reading), context.getResources().getString(R.string.magazines_finished), 16, continueReadingMagazines, true));
            }
        } else {
            if (context != null) {
                sectionData.add(new HomeSection(context.getResources().getString(R.string.home_continue_reading), "", 8, continueReadingMagazines, true));
            }
        }

        if (homeAdapter != null) {
            // Uses replaceContinueReading rather than addBeforeLoader, so the existing row is
            // updated instead of added again.
            homeAdapter.replaceContinueReading(sectionData);
        }
    }

    /**
     * Rebuilds favourites and replaces them in the adapter. Any exception, such as requireContext
     * failing once the fragment is detached, goes to ErrorReporter and is not rethrown.
     */
    public void loadFavoriteSection() {

        try {
            if (resources == null && getActivity() != null && !getActivity().isFinishing()) {
                resources = getResources();
            }

            ArrayList<HomeSection> sectionData = new ArrayList<>();
            ArrayList<MagData> favoriteMagazines = getFavoriteMagazines(true);

            if (favoriteMagazines.size() > 0) {
                sectionData.add(new HomeSection(requireContext().getResources().getString(R.string.home_favorite), "", 12, getFavoriteMagazines(true), true));
            } else {
                sectionData.add(new HomeSection(requireContext().getResources().getString(R.string.home_favorite), "", 8, getFavoriteMagazines(true), true));
            }

            if (homeAdapter != null) {
                homeAdapter.replaceFavorites(sectionData);
            }
        } catch (Exception ex) {
            // Logged and dropped, so the old favourites row stays as it was.
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Rebuilds recently visited and replaces it in the adapter. It returns without change when no
     * context is attached.
     */
    public void loadRecentlyVisitedSection() {

        if (resources == null && getActivity() != null && !getActivity().isFinishing()) {
            resources = getResources();
        }

        // Checked after the resources cache step, and before the string lookups below that need a
        // context.
        if (getContext() == null || getContext().getResources() == null) return;

        ArrayList<HomeSection> sectionData = new ArrayList<>();
        ArrayList<MagData> recentlyVisitedMagazines = getRecentlyVisitedMagazines();

        if (recentlyVisitedMagazines.size() > 0) {
            sectionData.add(new HomeSection(getContext().getResources().getString(R.string.home_recently_visited), "", 17, getRecentlyVisitedMagazines(), false));
        } else {
            sectionData.add(new HomeSection(getContext().getResources().getString(R.string.home_recently_visited), "", 8, getRecentlyVisitedMagazines(), false));
        }

        if (homeAdapter != null) {
            homeAdapter.replaceRecentlyVisited(sectionData);
        }
    }

    /**
     * Builds recently visited tiles from the searched-history JSON in preferences. Each kept entry
     * needs loaded user details with an age rating, local magazine details, an allowed age, a
     * visible gold flag and a matching language.
     */
    public ArrayList<MagData> getRecentlyVisitedMagazines() {
        Gson gson = new Gson();
        List<SearchedHistory> recentMagazines = new ArrayList<>();
        String getMagazineListData = UserPrefs.getInstance(getContext()).getSearchedHistory();

        // A null or empty history string leaves the list empty, so no tiles are built.
        if (getMagazineListData != null && !getMagazineListData.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {}.getType();
            recentMagazines = gson.fromJson(getMagazineListData, type);
        }
        ArrayList<MagData> list = new ArrayList<>();
        UserPrefs prefs = UserPrefs.getInstance(getContext());
        String showMagazines = prefs.getStringWithDefault("showMagazines","1");
        // A helper is created here if missing, but userDetails is not loaded, so entries are
        // skipped while it is null.
        if (userDataHelper == null) {
            userDataHelper = new MagazineDatabase(context);
            userDataHelper.openDatabase();
        }
        for (int i = 0; i < recentMagazines.size(); i++) {
            ArrayList<GetMagazineData> details = userDataHelper.getMagazineData(recentMagazines.get(i).getMagId());
            // Entries without local details are dropped, since name, gold flag and age come from
            // them.
            if (userDetails != null && userDetails.getAgeRating() != null && details.size() > 0 && AppUtils.isAgeAllowed(userDetails.getAgeRating(), details.get(0).getAge_rate())) {
                MagData mag = new MagData();
                mag.setMagName(details.get(0).getMag_Name());
                // The image path is set to the magazine id itself, not to a URL from the details.
                mag.setNew_imgPath(recentMagazines.get(i).getMagId());
                mag.setObjectID(recentMagazines.get(i).getMagId());
                mag.setIsGold(details.get(0).getMag_gold());
                // Same filter rules as continue reading. For example "mag_lang='All'" keeps any
                // visible entry with a non-empty id.
                if (languageFilter != null && (languageFilter.isEmpty() || languageFilter.equalsIgnoreCase("All")
                        || languageFilter.equalsIgnoreCase("mag_lang='All'")) && !mag.getObjectID().isEmpty()) {
                    if (AppUtils.isMagazineVisible(showMagazines, details.get(0).getMag_gold()))
                        list.add(mag);
                } else if (languageFilter != null && (!languageFilter.isEmpty())) {
                    if (languageFilter.contains(details.get(0).getLangCode()) && AppUtils.isMagazineVisible(showMagazines, details.get(0).getMag_gold())) {
                        list.add(mag);
                    }
                } else {
                    if (AppUtils.isMagazineVisible(showMagazines, details.get(0).getMag_gold())) {
                        list.add(mag);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Starts the task for the selected category at position, or falls back to stories and popular
     * once position is past the end. The first argument is not read.
     */
    public void loadSelectedCategoryAt(int selectedCategoriesSize, int position) {
        // Positions index a fresh list copy of the set, made on each call.
        ArrayList<String> selectedList = new ArrayList<>(selectedCategories);
        // Each call sets the total that onMagazinesLoaded compares with loadedCategoryCount.
        totalCategoryCount = selectedCategories.size();
        // Example: with 3 selected categories, positions 0 to 2 load tasks and position 3 moves on
        // to loadStoriesOrPopular.
        if (position >= 0 && position < selectedList.size()) {
            CategoryMagazinesTask deviceUtils = new CategoryMagazinesTask(
                    userDetails.getStoreID(),
                    userDetails.getAgeRating(),
                    languageFilter,
                    selectedList.get(position),
                    this,
                    userDataHelper.getCategoryName(selectedList.get(position)),
                    getMagazineVisibilityFlag(),
                    context,
                    false,
                    0,
                    false,
                    0,
                    false,
                    false
            );
            deviceUtils.execute();
            // Advanced after the task starts, so the callback's next loadSelectedCategoryAt picks
            // the following category.
            sectionLoadCount++;
        } else {
            loadStoriesOrPopular();
        }
    }

    /**
     * Adds new arrivals and starts the "TF" TOP FREE task, whose result arrives in
     * onTopFreeLoaded.
     */
    @Override
    public void onNewArrivalsLoaded(ArrayList<HomeSection> sections) {
        if (homeAdapter != null) {
            homeAdapter.addBeforeLoader(sections);
        }
        // Again non-numbered arguments, so this result also takes the isFromApi false path.
        CategoryMagazinesTask deviceUtils = new CategoryMagazinesTask(
                userDetails.getStoreID(),
                userDetails.getAgeRating(),
                languageFilter,
                "TF",
                this,
                "TOP FREE",
                getMagazineVisibilityFlag(),
                context,
                false,
                0,
                false,
                0,
                false,
                false
        );
        deviceUtils.execute();
    }


    /**
     * Adds the given sections, then sets up "because you read" rows for at most two downloaded
     * issues and starts related loaders for them. It may start PopularTopicsTask and then
     * continues with loadInterestSection.
     */
    @Override
    public void onEmptyList(ArrayList<HomeSection> homeSections) {

        if (homeAdapter != null) {
            homeAdapter.addBeforeLoader(homeSections);
        }
        // The related loaders get "1" when plan "1" access is active, otherwise "2".
        String subscription_type = "2";
        if (userDataHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
            subscription_type = "1";
        }

        ArrayList<OnMyDevice> onMyDevices = new ArrayList<>();
        if(userDataHelper == null){
            userDataHelper = new MagazineDatabase(context);
            userDataHelper.openDatabase();
        }
        // Downloaded issues filtered by the user's age rating. This needs userDetails loaded.
        onMyDevices = userDataHelper.getDownloadedIssues("1", userDetails.getAgeRating());
        int magizneCount = onMyDevices.size();
        // Capped at two. For example five downloads give two rows, and one download gives one.
        if (magizneCount > 2) {
            magizneCount = 2;
        }
        if (onMyDevices.size() > 0) {
            for (int i = 0; i < magizneCount; i++) {

                ArrayList<HomeSection> sections = new ArrayList<>();
                ArrayList<MagData> magazineRecommendation = new ArrayList<>();
                // The placeholder title is home_because, a space and the issue's magazine name,
                // the same string onRelatedLoaded builds when related hits come back for that
                // name.
                sections.add(new HomeSection(context.getResources().getString(R.string.home_because) + " " + onMyDevices.get(i).getMn(), "", 8, magazineRecommendation, false));
                // Placeholders with downloads are appended at the end through appendSections,
                // unlike the no-download placeholders, which go before the trailing section.
                homeAdapter.appendSections(sections);
                // Each loader reports back to onRelatedLoaded with the magazine name, which
                // replaces the matching placeholder.
                new RelatedMagazinesLoader(context, this, onMyDevices.get(i).getMid(), subscription_type, userDetails.getStoreID(), userDetails.getAgeRating(), onMyDevices.get(i).getMn());
            }

            ArrayList wishLists = new ArrayList<>();
            wishLists = userDataHelper.getFavorites();
            // Only a logged-in user with at least one favourite skips PopularTopicsTask. Everyone
            // else starts it.
            if((userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("0") && wishLists != null && wishLists.size() > 0)) {
            } else {
                new PopularTopicsTask(this, userDetails.getStoreID(), context).execute();
            }
        } else {
            // Without downloads, two empty type 8 placeholders with the bare title are added and
            // no related loader starts.
            for (int i = 0; i < 2; i++) {
                ArrayList<HomeSection> sections = new ArrayList<>();
                ArrayList<MagData> magazineRecommendation = new ArrayList<>();
                sections.add(new HomeSection(context.getResources().getString(R.string.home_because), "", 8, magazineRecommendation, false));
                homeAdapter.addBeforeLoader(sections);
            }
            ArrayList wishLists = new ArrayList<>();
            wishLists = userDataHelper.getFavorites();
            if((userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("0") && wishLists != null)) {
                wishLists.size();
            }
        }
        // Runs on both branches, after the placeholders.
        loadInterestSection();
    }

    /**
     * With selected categories it adds an add_more_interest type 28 section and continues the
     * category chain with order equal to the number of selected categories. Without them, it ends
     * the feed.
     */
    public void loadInterestSection() {
        ArrayList<HomeSection> sections = new ArrayList<>();
        ArrayList<MagData> magazineRecommendation = new ArrayList<>();
        ArrayList interests = userDataHelper.getFavoriteCategories("1");

        UserPrefs preferenceStore = UserPrefs.getInstance(context);
        preferenceStore.getStringPref("mag_orderid").split(",");

        String title = context.getString(R.string.add_more_interest);
        for (int i = 0; i < interests.size(); i++) {
        }

        // Example: 3 selected categories set goldLiteIndex to 3, and loadCategoryAt then skips
        // those 3 as it walks the list.
        if (!selectedCategories.isEmpty()) {
            sections.add(new HomeSection(title, "", 28, sections, true));
            homeAdapter.addBeforeLoader(sections);

            goldLiteIndex = selectedCategories.size();
            loadCategoryAt(goldLiteIndex,nextCategoryIndex);
        } else {
            // The empty list changes nothing. The refresh and the removal of the trailing section
            // end the feed.
            homeAdapter.addBeforeLoader(sections);
            homeAdapter.refreshAll();
            homeAdapter.removeTrailingLoader();
        }
    }

    /**
     * Steps through the story languages one at a time. After the last language it starts the "BS"
     * popular task.
     */
    @Override
    public void onMagazinesLoaded(ArrayList<HomeSection> sections) {
        if (homeAdapter != null) {
            homeAdapter.addBeforeLoader(sections);
        }
        // Advanced before the bounds check. For example with 2 languages, the first result moves
        // to index 1 and loads the second, and the second result reaches 2 and starts popular.
        storiesIndex++;
        // storiesLanguages must have been set by loadStoriesOrPopular, or this throws
        // NullPointerException.
        if (storiesIndex < storiesLanguages.length) {
            String pref_language = userDataHelper.getStoriesQuery(storiesLanguages[storiesIndex]);
            GetLanguageBasedMagazineTask storiesLoader = new GetLanguageBasedMagazineTask(
                    userDetails.getStoreID(),
                    userDetails.getAgeRating(),
                    storiesLanguages[storiesIndex],
                    this,
                    pref_language,
                    getMagazineVisibilityFlag(),
                    context
            );
            storiesLoader.execute();
        } else {
            // Same non-numbered request as the popular task in loadStoriesOrPopular.
            CategoryMagazinesTask deviceUtils = new CategoryMagazinesTask(
                    userDetails.getStoreID(),
                    userDetails.getAgeRating(),
                    languageFilter,
                    "BS",
                    this,
                    context.getResources().getString(R.string.home_popular_evrorex),
                    getMagazineVisibilityFlag(),
                    context,
                    false,
                    0,
                    false,
                    0,
                    false,
                    false
            );
            deviceUtils.execute();
        }
    }

    /**
     * Adds a type 27 section to the list passed in only when the plan "2" record lists one to five
     * comma-separated ids, e.g. "a,b,c" is three. The adapter is not touched here. A magazine
     * without local details gets no image and an empty name.
     */
    public void onGoldLiteRequested(ArrayList<HomeSection> sectionData) {
        ArrayList<GetMagGold> gpData =
                userDataHelper.getMagGold(userDetails.getUuID(), "2");

        ArrayList<MagData> gplData = new ArrayList<>();
        CdnUrls imageUrlHelper = new CdnUrls(context);

        if (gpData.size() > 0
                && !gpData.get(0).getMids().equalsIgnoreCase("")
                && gpData.get(0).getMids().split(",").length <= 5) {

            // The tiles come from every magazine getGoldMagazines returns, not from the ids in
            // mids. The id count only decides whether the section appears.
            ArrayList<Magazines> mags = userDataHelper.getGoldMagazines();

            if (mags != null && mags.size() > 0) {

                for (Magazines mag : mags) {
                    MagData magData = new MagData();
                    ArrayList<GetMagazineData> details = userDataHelper.getMagazineData(mag.getMid());

                    magData.setObjectID(mag.getMid());

                    if (details.size() > 0) {
                        magData.setNew_imgPath(details.get(0).getAnd_lst_mag_img());
                        magData.setIsGold(details.get(0).getMag_gold());
                    } else {
                        magData.setIsGold("0");
                    }

                    // A missing details row and a null name both give an empty name.
                    if (details.isEmpty() || details.get(0).getMag_Name() == null) {
                        magData.setMagName("");
                    } else {
                        magData.setMagName(details.get(0).getMag_Name());
                    }

                    gplData.add(magData);
                }

                sectionData.add(new HomeSection(context.getResources().getString(R.string.home_goldlite), "", 27, gplData, false));
            }
        }
    }

    /**
     * Builds the bookmarks section from plan "1" bookmarks whose two page files are present on
     * disk. With isFromDailyNews true it inserts the section and starts PopularCategoriesTask.
     * With false it replaces the row in place and stops.
     */
    public void loadBookmarksSection(boolean isFromDailyNews) {
        ArrayList<Bookmarks> orig_articles = new ArrayList<>();
        MagazineDatabase userSession = userDataHelper;
        HomeSection homeSection;
        ArrayList<HomeSection> sectionData = new ArrayList<>();

        ArrayList<Bookmarks> magBookmarks;

        // Without uuid and age rating the list stays empty, and the section becomes the type 8 "MY
        // BOOKMARKS" placeholder.
        if (userDetails != null && userDetails.getUuID() != null && userDetails.getAgeRating() != null) {
            magBookmarks = userSession.getBookmarks(userDetails.getUuID(), "1", "", userDetails.getAgeRating());
        } else {
            magBookmarks = new ArrayList<>();
        }

        // pi holds page numbers such as "12-13". Only the part before the first "-" is used.
        for (Bookmarks bookmark : magBookmarks) {
            String pi = bookmark.getPi();
            // A non-numeric first part makes parseInt throw NumberFormatException.
            String[] pageNumbers = pi.split("-");
            pageNumbers[0] = pageNumbers[0].trim();

            if (!pageNumbers[0].isEmpty()) {
                int pages1, pages2;

                // Pairs the page with its facing page. An even page p gives (p-1, p), and an odd
                // page p gives (p-2, p-1). For example "12" gives pages 11 and 12, and "13" also
                // gives 11 and 12.
                if (Integer.parseInt(pageNumbers[0]) % 2 == 0) {
                    pages1 = Integer.parseInt(pageNumbers[0]) - 1;
                    pages2 = Integer.parseInt(pageNumbers[0]);
                } else {
                    pages1 = Integer.parseInt(pageNumbers[0]) - 2;
                    pages2 = Integer.parseInt(pageNumbers[0]) - 1;
                }

                // Files live under storagePath/mid/mid/issueId/page_1, for example .../M/M/I/11_1.
                String path1 = EvrorexApp.storagePath + "/" + bookmark.getMid() + "/" + bookmark.getMid() + "/" + bookmark.getIss_id() + "/" + Integer.toString(pages1) + "_" + "1";
                String path2 = EvrorexApp.storagePath + "/" + bookmark.getMid() + "/" + bookmark.getMid() + "/" + bookmark.getIss_id() + "/" + Integer.toString(pages2) + "_" + "1";

                File file1 = new File(path1);
                File file2 = new File(path2);

                // Both pages of the pair must exist, or the bookmark is left out.
                if (file1.exists() && file2.exists()) {
                    orig_articles.add(bookmark);
                }
            }
        }

        // Type 13 with the localized title when any bookmark is kept and a context exists,
        // otherwise type 8 with a fixed title.
        if (orig_articles.size() > 0 && context != null) {
            homeSection = new HomeSection(context.getResources().getString(R.string.home_bookmark), "", 13, orig_articles, true);
        } else {
            homeSection = new HomeSection("MY BOOKMARKS", "", 8, orig_articles, false);
        }

        sectionData.add(homeSection);

        // If homeAdapter is null on the true path, the section goes to pushSectionsToAdapter,
        // which also checks for null, and the chain still continues.
        if (homeAdapter != null && isFromDailyNews) {
            homeAdapter.addBeforeLoader(sectionData);
        } else {
            pushSectionsToAdapter(sectionData);
        }

        // The replace path stops here, so no further task starts.
        if (!isFromDailyNews) return;

        // Its categories come back through onHomeCategories.
        new PopularCategoriesTask(this, userDataHelper, context).execute();
    }

    /**
     * Shows the empty "because you read" placeholders before the loader row until
     * addBecauseSection replaces them with the related magazines of magazineName.
     */
    public void addLoadingSection(ArrayList<HomeSection> sections, String magazineName) {
        if (homeAdapter != null)
            homeAdapter.addBeforeLoader(sections);
    }

    /**
     * Replaces sections through replaceSectionTitleMatchTwin. It does nothing before the adapter
     * exists.
     */
    public void pushSectionsToAdapter(ArrayList<HomeSection> homeSections) {
        if (homeAdapter != null)
            homeAdapter.replaceSectionTitleMatchTwin(homeSections);
    }

    /**
     * Handles article results. For artApi 10 with articles, it adds a type 25 trending section and
     * continues with categories or banners, then clips. With no articles it goes straight to
     * clips.
     */
    @Override
    public void onArticlesLoaded(GetDetailedArticles articleData, int artApi) {
        // Only artApi 10 changes the feed or starts the next tasks.
        if (artApi == 10) {
            if (articleData != null && articleData.getmArticlesList() != null && articleData.getmArticlesList().size() > 0) {
                ArrayList<HomeSection> homeSection = new ArrayList<>();
                if (getContext() != null) {
                    homeSection.add(new HomeSection(getContext().getResources().getString(R.string.trending_news_small), "", 25, articleData.getmArticlesList(), true));
                } else {
                    // Without an attached context, a fixed title is used in place of the localized
                    // string.
                    homeSection.add(new HomeSection("TRENDING NEWS", "", 25, articleData.getmArticlesList(), true));
                }
                homeAdapter.addBeforeLoader(homeSection);
                homeAdapter.refreshAll();
                if (selectedCategories.isEmpty()) {
                    loadCategorySection(true, categoryLoadCount);
                } else {
                    new BannersTask(this, context, getRecentlyVisitedMagazines());
                }
                // Clips are requested after the category or banner step, and their result arrives
                // in onClipsLoaded.
                GetHomeClips clips = new GetHomeClips();
                clips.execute(this, getActivity(), userDetails);
            } else {
                // Without articles the chain still goes on to clips.
                GetHomeClips clips = new GetHomeClips();
                clips.execute(this, getActivity(), userDetails);
            }
        } else {
            ArrayList<HomeSection> homeSection = new ArrayList<>();
            if (articleData != null && articleData.getmArticlesList() != null && !articleData.getmArticlesList().isEmpty()) {
                HomeSection newSection = new HomeSection("TOP NEWS", "", 2, articleData.getmArticlesList(), true);
                homeSection.add(newSection);
            } else {
                HomeSection newSection = new HomeSection("TOP NEWS", "", 8, new ArrayList<>(), true);
                homeSection.add(newSection);
            }
        }
    }




    /**
     * Starts the category task at index order, for indexes 0 to 3 only. order is passed on as the
     * position, and categoryLoadCount is increased.
     */
    public void loadCategorySection(Boolean sort, int order) {

        ArrayList<Category> categories = userDataHelper.getCategories("1");


        if (!categories.isEmpty()) {
            // Needs more than four categories. For example with 10 categories, order 2 loads index
            // 2 and order 4 loads nothing. With exactly 4 categories nothing loads.
            if (order < 4 && categories.size() > 4) {
                CategoryMagazinesTask deviceUtils = new CategoryMagazinesTask(
                        userDetails.getStoreID(),
                        userDetails.getAgeRating(),
                        languageFilter,
                        categories.get(order).getCategory_id(),
                        this,
                        userDataHelper.getCategoryName(categories.get(order).getCategory_id()),
                        getMagazineVisibilityFlag(),
                        context,
                        true,
                        order,
                        false,
                        0,
                        sort,
                        false
                );
                deviceUtils.execute();
                // onMagazinesLoaded keeps calling back here while this stays below 4, so indexes 0
                // to 3 load one after another.
                categoryLoadCount++;
            }
        }
    }

   /**
    * Loads the category at index endOfCategory and advances nextCategoryIndex. Categories the user
    * already selected are skipped by recursing to the next index. An index past the end stops the
    * chain and starts the articles task or ends the feed.
    */
   public void loadCategoryAt( int order, int endOfCategory) {

        ArrayList<Category> categories = userDataHelper.getCategories("1");
        if (!categories.isEmpty()) {
            // A negative index counts as past the end, the same as one at or beyond the list size.
            if (endOfCategory >= 0 && endOfCategory < categories.size()) {
                // With no selected categories, every in-range index is loaded. The last flag is
                // true when order plus the index equals the category count, for example order 4
                // and index 8 with 12 categories.
                if (selectedCategories.isEmpty()) {
                    isCategoryLoading=true;
                    CategoryMagazinesTask deviceUtils = new CategoryMagazinesTask(
                            userDetails.getStoreID(),
                            userDetails.getAgeRating(),
                            languageFilter,
                            categories.get(endOfCategory).getCategory_id(),
                            this,
                            userDataHelper.getCategoryName(categories.get(endOfCategory).getCategory_id()),
                            getMagazineVisibilityFlag(),
                            context,
                            true,
                            order,
                            (order + endOfCategory == categories.size()),
                            order,
                            false,
                            false
                    );
                    deviceUtils.execute();

                } else {
                    isCategoryLoading=true;
                    // A category that is already selected recurses to the next index with order
                    // set to goldLiteIndex. Each level of the recursion increments
                    // nextCategoryIndex once. For example, with index 5 selected, index 6 is
                    // loaded and nextCategoryIndex moves from 5 to 7.
                    if (!selectedCategories.contains(categories.get(endOfCategory).getCategory_id())) {
                        CategoryMagazinesTask deviceUtils = new CategoryMagazinesTask(
                                userDetails.getStoreID(),
                                userDetails.getAgeRating(),
                                languageFilter,
                                categories.get(endOfCategory).getCategory_id(),
                                this,
                                userDataHelper.getCategoryName(categories.get(endOfCategory).getCategory_id()),
                                getMagazineVisibilityFlag(),
                                context,
                                true,
                                order,
                                (order + endOfCategory == categories.size()),
                                order,
                                false,
                                false
                        );
                        deviceUtils.execute();

                    } else {
                        // Category already chosen by the user: skip to the next one
                        loadCategoryAt(goldLiteIndex, endOfCategory + 1);
                    }
                }
                // Incremented for loaded and skipped indexes alike, so the next callback continues
                // right after the last index tried.
                nextCategoryIndex++;
            } else {
                // The chain stops here. With no selected categories an ArticlesForYouTask is
                // created, otherwise the list is refreshed and the trailing section removed.
                isCategoryLoading=false;
                // A null context also takes the else path, which ends the feed.
                if (context != null && selectedCategories.isEmpty()) {
                    ArticlesForYouTask interestsLoader = new ArticlesForYouTask(this, userDetails.getStoreID(), userDetails.getAgeRating(), orderIds, context);
                } else {
                    homeAdapter.refreshAll();
                    homeAdapter.removeTrailingLoader();
                }
            }
        }
    }

    /**
     * Implemented by the host activity and cast in onAttach. These calls are made from the
     * header's login, filter and gold handlers.
     */
    public interface NavigationListener {

        void showUpgradePage();

        void openLoginPage();

        void openFilterPage();
    }

    /**
     * Called from the adapter's language-selected listener.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Set only by the one-argument constructor. It stays null for instances the system recreates.
     */
    private RefreshListener refreshListener;

    /**
     * A fragment the system recreates comes back through the no-argument constructor instead, so
     * this listener is not restored.
     */
    public HomeFragmentNew(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * A GridLayoutManager, used here with one span so the feed lays out as a single column.
     */
    public class CustomLinearLayoutManager extends GridLayoutManager {

        public CustomLinearLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * An IndexOutOfBoundsException thrown during layout is logged and swallowed, so that
         * layout pass ends early instead of crashing the app.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

}

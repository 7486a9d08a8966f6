/*
 * Runs a search screen that shows trending keywords as tappable buttons while the query box is
 * empty, and swaps them for suggestion sections as text is typed. The search_from extra picks the
 * entry point, which sets the order of the trending sections and which suggestion task starts
 * first. Each suggestion task's post-execute may start the next, so sections are appended in turn
 * to one shared container. A country list, cached in preferences or downloaded, decides whether
 * the store carries news, and that selects between two trending requests. Taps open a detailed
 * search or an issue screen and send a search event built from shared keyword and tab-code fields.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.TrendingKeysMagzModel;
import com.talvarex.evrorex.models.TrendingKeysModel;
import com.talvarex.evrorex.models.TrendingSearchModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.ActivityStyler;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.Logger;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.FlowLayout;
import com.talvarex.evrorex.views.MProgress;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Label passed with trending and magazine clicks to the analytics helper. onCreate maps
     * search_from 1, 2 and 3 to Articles, Magazines and News, and any other value leaves it empty.
     */
    String searchType="";
    private MProgress progressWheel;
    /**
     * noResultText carries the offline message. Every suggestion reply hides it again.
     */
    private AppCompatTextView noResultText,titleHeader;
    /**
     * These handles hold the most recent suggestion tasks, so a new keystroke can cancel them
     * before their results reach the container.
     */
    AsyncTask<String, Void, TrendingKeysModel> articleTask;
    AsyncTask<String, Void, TrendingKeysModel> keywordTask;
    AsyncTask<String, Void, ArrayList> magazineTask;
    private TrendingAdapter trendingAdapter;
    private SuggestionAdapter suggestAdapter;
    /**
     * Backs TrendingAdapter, which reads this field directly on every call.
     */
    private TrendingKeysModel trendingKeys = new TrendingKeysModel();
    /**
     * Keyword list from the latest article or keyword suggestion reply. The suggestion list view
     * and its click handler read it before falling back to magazineSuggestions, so both agree on
     * which list a position indexes.
     */
    private TrendingKeysModel suggestionKeys = new TrendingKeysModel();
    /**
     * Local magazine matches for the current query. addMagazineSection draws them, and the
     * suggestion list uses them when no keyword suggestions exist.
     */
    private TrendingKeysMagzModel magazineSuggestions = new TrendingKeysMagzModel();
    /**
     * Compared against a submitted keyword to decide whether it came from a shown suggestion. The
     * reply handlers assign the same reply object to this field and to suggestionKeys.
     */
    private TrendingKeysModel articleSuggestionKeys = new TrendingKeysModel();
    /**
     * Second list checked on submit, matched through getMn, used only when the keyword was not
     * among the article suggestions.
     */
    private TrendingKeysMagzModel magazineKeysMagz = new TrendingKeysMagzModel();
    private SearchView searchView;
    private ListView trendListView, suggestListView;
    /**
     * Counts the suggestion sections that came back empty for the current query. It is reset to
     * zero on each non-empty keystroke, and when it reaches three the whole container is replaced
     * by noResultView.
     */
    private int emptySectionCount;
    private ScrollView scrollView;
    private TextView noResultView;
    private LinearLayout closeButton;
    private LinearLayout suggestContainer;
    /**
     * Entry point from the search_from extra: 1 for articles, 2 for magazines, 3 for the
     * all-sections view. It chooses the trending loader, the first suggestion task and how the
     * tasks chain.
     */
    private int searchFrom = 0;
    private LayoutInflater inflater;
    private com.talvarex.evrorex.database.DatabaseHelper localDataStore;
    /**
     * initViews fills these from the stored user details, with fixed fallbacks when there are
     * none. storeId and ageRating feed every request.
     */
    private String storeId = "", country = "", language = "", ageRating = "";
    private UserDetails userDetails;
    /**
     * Trimmed text of the last non-empty change. Chained tasks read it when they start, so a later
     * task in a chain searches the newest text.
     */
    private String searchQuery = "";
    /**
     * Device locale language, sent as the second trending parameter. language is the in-app choice
     * and is sent only by the news-store request.
     */
    private String localeLanguage = "";
    private String countryCode;
    /**
     * True when storeId is a key of the country list. It decides which trending request is sent
     * and, for entry point 1, whether keyword suggestions follow the article suggestions.
     */
    private boolean hasNewsStore = false;
    /**
     * Set while the country list is downloading, so onCreate does not start a trending load that
     * the download callback will start itself.
     */
    private boolean countriesPending = false;
    /**
     * Magazines for the user's age rating, loaded from the database on the first magazine search
     * and reused on later keystrokes. onBackPressed clears it.
     */
    private ArrayList<Magazines> cachedMagazines;
    private ImageView closeImage;
    /**
     * Key handed to FlurryAgent.onStartSession around each logged click.
     */
    private String sessionId;//flurry

    /**
     * Store and user ids sent with search events, each with its own fallback: store "4" and user
     * "0".
     */
    private String defaultStoreId, userId;
    /**
     * Keyword sent by logSearch: either the trimmed submitted text or the label of the tapped
     * button.
     */
    private String selectedKeyword = "";
    /**
     * Tab code sent with the event: "0" for a typed submit, "2" for magazine, "3" for article, "4"
     * for news. A tap on a section whose tab matches none of these keeps the previous code.
     */
    private String tabType = "";
    /**
     * Becomes "0" when the submitted keyword matched a shown suggestion, and the keyword itself
     * when it did not. Clearing the query resets it to "0".
     */
    private String lastSuggestion = "0";
    private String androidId;
    /**
     * Sends the search events built in logSearch.
     */
    private com.talvarex.evrorex.billing.BillingClient searchEventLogger;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen and a hidden keyboard are set on the window before the content view is
        // attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        sessionId = AnalyticsConfig.getApiKey();
        // screen_type "1" locks portrait, and initViews also uses it to pick the smaller query
        // text size.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStyler.create().setAlpha(50).setColor(Color.BLACK).apply(this);
        // Loads user details and binds the views. It must come before every step below that reads
        // storeId or a view.
        initViews();
        // Runs after initViews because storeId is filled in there. With a cached country list,
        // hasNewsStore is settled before showSection below. Without one, the list is fetched in
        // the background and the trending request is made once the list has loaded.
        checkStoreCountry(storeId);
        // A missing extra defaults to 2, the magazine entry point.
        int i = getIntent().getIntExtra("search_from", 2);
        searchFrom = i;
        if(i == 1){
            searchType = "Articles";
        }else if(i == 2){
            searchType = "Magazines";
        }else if(i == 3){
        searchType = "News";
        }
        localeLanguage = getResources().getConfiguration().locale.getLanguage();
        // Offline, no trending request starts and the connectivity message is shown instead.
        if (AppUtils.isNetworkAvailable(this)) {
            if (!countriesPending)
                showSection(i);
        } else {
            hideProgress();
            noResultText.setVisibility(View.VISIBLE);
            noResultText.setText(getResources().getString(R.string.please_check_your_internet));
        }
        // Listeners go on last, once initViews has bound every view they use.
        setupListeners();
    }

    /**
     * Hides the soft keyboard through the window token of the given view. Any view attached to
     * this window works.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Clears the container, then starts one asynchronous trending loader whose sections arrive
     * later. An id outside 1 to 3 leaves the container empty.
     */
    private void showSection(int sectionId) {
        suggestContainer.removeAllViews();
        switch (sectionId) {
            case 1:
                loadTrendingArticles();
                break;
            case 2:
                loadTrendingMagazines();
                break;
            case 3:
                loadTrendingAll();
                break;
        }
    }

    /**
     * Starts the first suggestion task for the entry point, and that task's post-execute starts
     * the rest. The magazine task takes the query first and the age rating second, while the two
     * network tasks take the store id first.
     */
    private synchronized void searchByQuery(String query) {
        switch (searchFrom) {
            case 1:
                fetchArticleSuggestions(new String[]{storeId, query + ""});
                break;
            case 2:
                fetchMagazineSuggestions(new String[]{query + "", ageRating});
                break;
            case 3:
                fetchKeywordSuggestions(new String[]{storeId, query + ""});
                break;
        }
    }

    /**
     * Fades the wheel in over the short system duration. The wheel becomes VISIBLE only when the
     * fade ends.
     */
    private void showProgress() {
        int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        progressWheel.animate().alpha(1).setDuration(animTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressWheel.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fades the wheel out over the long system duration and sets it GONE when the fade ends. Many
     * tasks call this, and each call restarts the fade.
     */
    private void hideProgress() {
        int animTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        progressWheel.animate().alpha(0).setDuration(animTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressWheel.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Wires up the two list views, the close button and the scroll area.
     */
    private void setupListeners() {

        trendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The label of the tapped row becomes the search key, and the entry point travels
                // along so the detail screen searches the same kind.
                String pos = "" + trendListView.getAdapter().getItem(position).toString();
                Logger.INSTANCE.logDebug("Search Act", "@@@@ by keyword =" + pos);
                Intent i = new Intent(SearchActivity.this, DetailedSearchActivity.class);
                i.putExtra("key", pos);
                i.putExtra("search_from", searchFrom);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // CLEAR_TOP closes any activities above an existing detail screen in the task
                // before it is shown.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Keyword suggestions come first and magazine names are the fallback, the same
                // order SuggestionAdapter uses, so the tapped position indexes the list that drew
                // the row. With both lists empty the key stays an empty string.
                String pos = "";
                if (suggestionKeys != null && suggestionKeys.getSuggestions().size() > 0)
                    pos = suggestionKeys.getSuggestions().get(position).toString();
                else if (magazineSuggestions != null && magazineSuggestions.getSuggestions().size() > 0)
                    pos = magazineSuggestions.getSuggestions().get(position).getMg();
                Intent i = new Intent(SearchActivity.this, DetailedSearchActivity.class);
                i.putExtra("key", pos);
                i.putExtra("search_from", searchFrom);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Closing goes through onBackPressed so its cleanup and result code apply.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the scroll view, so scrolling still works
                // while the keyboard closes.
                hideKeyboard(searchView);
                return false;
            }
        });
    }

    /**
     * Reads the user details first, because the store, country and age fields set here are needed
     * by later requests. It then binds and styles the views and attaches both adapters.
     */
    private void initViews() {

        localDataStore = new com.talvarex.evrorex.database.DatabaseHelper(this);
        // Opens the database only when it is closed, before the first query on it.
        if (!localDataStore.getDatabase().isOpen()) {
            localDataStore.open();
        }
        userDetails = localDataStore.getUserDetails();
        // Without a user row, the store, country and age rating fall back to fixed values.
        if (userDetails != null) {
            storeId = userDetails.getStoreID();
            country = userDetails.getCountry_Code();
            ageRating = userDetails.getAgeRating();
        } else {
            storeId = "1";
            country = "IN";
            ageRating = "8";
        }
        language = UserPrefs.getInstance(this).getStringWithDefault("lang_selected", "en");

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        searchEventLogger = new com.talvarex.evrorex.billing.BillingClient(this);
        // A user row with an empty store id still yields "4" here, while storeId above took the
        // raw value.
        if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            defaultStoreId = userDetails.getStoreID();
        } else {
            defaultStoreId = "4";
        }

        // A user id of "0" is handled like a missing one, so a row holding "0" and a row with no
        // id both send "0".
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }

        // countryCode falls back to "US" and is used for events. It is separate from country,
        // which falls back to "IN".
        if (userDetails != null && userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        } else {
            countryCode = "US";
        }

        titleHeader = (AppCompatTextView)findViewById(R.id.titleHeader);
        noResultText = (AppCompatTextView) findViewById(R.id.noResultFound);
        progressWheel = (MProgress) findViewById(R.id.progress_wheel);
        searchView = (SearchView) findViewById(R.id.search_view);
        // The search view is not iconified, so the field is expanded and editable at once. This
        // activity receives both the submit and the change callbacks.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        scrollView = (ScrollView) findViewById(R.id.mScrollViewSearch);
        inflater = LayoutInflater.from(this);
        suggestContainer = (LinearLayout) findViewById(R.id.mSearchLinear);
        noResultView = (TextView) findViewById(R.id.mSearchLinearNoResultFound);
        closeButton = (LinearLayout) findViewById(R.id.closebtn_search);
        closeImage = (ImageView) findViewById(R.id.ImgSearchClose);
        closeImage.setImageResource(R.drawable.cls);
        closeImage.setColorFilter(Color.WHITE);
        // search_src_text is the inner text field of the AppCompat SearchView, so colors and text
        // size are applied to it directly.
        EditText searchEt = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEt.setTextColor(Color.parseColor("#888888"));
        searchEt.setHintTextColor(Color.parseColor("#888888"));
        searchEt.setCursorVisible(true);
        // Swap the cursor drawable through reflection, as TextView offers no public setter for it
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchEt, R.drawable.grey_cursor);
        } catch (Exception ignored) {
        }

        // Text size is 14, or 13 when screen_type is "1".
        if (!getResources().getString(R.string.screen_type).equals("1")) {
            searchEt.setTextSize(14);
        } else {
            searchEt.setTextSize(13f);
        }

        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_close_grey);
        ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setColorFilter(Color.GRAY);
        ((ImageView) searchView.findViewById(R.id.search_go_btn)).setColorFilter(Color.GRAY);

        trendListView = (ListView) findViewById(R.id.trendListView);
        suggestListView = (ListView) findViewById(R.id.suggestListView);
        trendListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        suggestListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The adapter reads the trendingKeys field itself rather than the argument passed here.
        trendingAdapter = new TrendingAdapter(this, trendingKeys);
        trendListView.setTextFilterEnabled(true);
        trendListView.setAdapter(trendingAdapter);
        // SuggestionAdapter reads suggestionKeys and magazineSuggestions from this activity on
        // each call.
        suggestAdapter = new SuggestionAdapter(this);
        suggestListView.setTextFilterEnabled(true);
        suggestListView.setAdapter(suggestAdapter);
    }

    /**
     * Works out lastSuggestion, logs a typed search with tab "0" and opens the detail screen for
     * the trimmed keyword.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false for an empty query leaves it to the default handling of SearchView.
        if (query == null || query.isEmpty()) {
            return false;
        }
        selectedKeyword = query.trim();
        // Example: with suggestions [cars, bikes] and keyword "Bikes", i=0 sets lastSuggestion to
        // "Bikes", then i=1 matches, sets "0" and breaks. An empty list leaves lastSuggestion
        // unchanged.
        int i = 0;
        if (articleSuggestionKeys.getSuggestions().size() > 0) {
            while (i < articleSuggestionKeys.getSuggestions().size()) {
                if (selectedKeyword.equalsIgnoreCase(articleSuggestionKeys.getSuggestions().get(i))) {
                    lastSuggestion = "0";
                    break;
                } else {
                    lastSuggestion = selectedKeyword;
                }
                i++;
            }
        }
        // Magazine names are checked by the same rule only when no article suggestion matched.
        if (lastSuggestion.equals("0")) {
            //do nothing
        } else {
            if (magazineKeysMagz.getSuggestions().size() > 0) {
                for (i = 0; i < magazineKeysMagz.getSuggestions().size(); i++) {
                    if (selectedKeyword.equalsIgnoreCase(magazineKeysMagz.getSuggestions().get(i).getMn())) {
                        lastSuggestion = "0";
                        break;
                    } else {
                        lastSuggestion = selectedKeyword;
                    }
                }
            }
        }
        tabType = "0";
        logSearch();


        Intent intent = new Intent(SearchActivity.this, DetailedSearchActivity.class);
        intent.putExtra("key", selectedKeyword);
        intent.putExtra("search_from", searchFrom);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Returning true tells SearchView the submit was handled.
        return true;
    }

    /**
     * An empty query brings back the trending sections. Any other text cancels pending tasks,
     * resets the section state and starts a new suggestion chain.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        query = query.trim().toString();
        // Every list is cleared before showSection, so stale suggestions reach neither the adapter
        // nor the submit check.
        if (TextUtils.isEmpty(query)) {
            suggestListView.clearTextFilter();
            suggestionKeys.getSuggestions().clear();
            magazineSuggestions.getSuggestions().clear();
            articleSuggestionKeys.getSuggestions().clear();
            magazineKeysMagz.getSuggestions().clear();
            showSection(searchFrom);
            suggestContainer.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            lastSuggestion = "0";
        } else {
            // cancel(true) stops an older task's onPostExecute from running, so its section cannot
            // land in the container that was just cleared.
            suggestContainer.removeAllViews();
            articleSuggestionKeys.getSuggestions().clear();
            magazineKeysMagz.getSuggestions().clear();
            if (articleTask != null)
                articleTask.cancel(true);
            if (keywordTask != null)
                keywordTask.cancel(true);
            if (magazineTask != null)
                magazineTask.cancel(true);
            // Reset before the chain starts, so the sections of this query are counted from zero.
            emptySectionCount = 0;
            suggestContainer.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            searchQuery = query.toString();
            int i = 0;
            if (articleSuggestionKeys.getSuggestions().size() > 0) {
                while (i < articleSuggestionKeys.getSuggestions().size()) {
                    if (selectedKeyword.equalsIgnoreCase(articleSuggestionKeys.getSuggestions().get(i))) {
                        lastSuggestion = "0";
                        break;
                    } else {
                        lastSuggestion = searchQuery;
                    }
                    i++;
                }
            }
            if (lastSuggestion.equals("0")) {
                //do nothing
            } else {
                if (magazineKeysMagz.getSuggestions().size() > 0) {
                    for (i = 0; i < magazineKeysMagz.getSuggestions().size(); i++) {
                        if (selectedKeyword.equalsIgnoreCase(magazineKeysMagz.getSuggestions().get(i).getMn())) {
                            lastSuggestion = "0";
                            break;
                        } else {
                            lastSuggestion = searchQuery;
                        }
                    }
                }
            }
            (new String[1])[0] = "" + searchQuery;
            // Cleared so the suggestion list shows nothing stale while the replies are pending.
            suggestionKeys.getSuggestions().clear();
            magazineSuggestions.getSuggestions().clear();
            if (AppUtils.isNetworkAvailable(this))
                searchByQuery(searchQuery.toLowerCase(Locale.ENGLISH));
            else {
                noResultText.setVisibility(View.VISIBLE);
                noResultText.setText(getResources().getString(R.string.please_check_your_internet));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drops the cached magazines. For a logged-in user (the login pref is 1) it also hands result
     * code 111 with an empty intent to the caller before finishing.
     */
    @Override
    public void onBackPressed() {
        if (cachedMagazines != null)
            cachedMagazines.clear();
        if (UserPrefs.getInstance(this).getInt("login") == 1)
            setResult(111, new Intent());
        finish();
        super.onBackPressed();
    }

    /**
     * Loader for entry point 3. With a news store it sends the store id, locale language and app
     * language, otherwise only the first two. Sections are added in the order news, articles,
     * magazines.
     */
    private void loadTrendingAll() {

        if (hasNewsStore) {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    return fetchTrending(params);
                }

                @Override
                protected void onPostExecute(List<TrendingSearchModel> data) {
                    showTrending(data);
                }

                protected List<TrendingSearchModel> fetchTrending(String... params) {
                    List<TrendingSearchModel> trendingList = null;
                    ApiServices service;
                    service = ApiClient.getSearchService();
                    try {
                        // call.execute() blocks, so it runs only inside doInBackground on the pool
                        // thread. Any failure is printed and the method returns null.
                        Call<List<TrendingSearchModel>> call = service.getTrendingSearchModel(params[0], params[1], params[2]);
                        trendingList = call.execute().body();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return trendingList;
                }

                protected void showTrending(List<TrendingSearchModel> trend) {
                    super.onPostExecute(trend);
                    // The reply list is read by position: index 0 holds magazines, 1 articles and
                    // 2 news. A null reply adds no section and only hides the progress wheel.
                    if (trend != null) {
                        addTrendingSection(trend.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                        addTrendingSection(trend.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(trend.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        hideProgress();
                    }
                    hideProgress();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{storeId, localeLanguage, language});
        } else {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    return fetchTrending(params);
                }

                @Override
                protected void onPostExecute(List<TrendingSearchModel> data) {
                    showTrending(data);
                }

                protected List<TrendingSearchModel> fetchTrending(String... params) {
                    List<TrendingSearchModel> trendingList = null;
                    ApiServices service;
                    service = ApiClient.getSearchService();
                    try {
                        Call<List<TrendingSearchModel>> call = service.getTrendingSearchNoNewsModel(params[0], params[1]);
                        trendingList = call.execute().body();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return trendingList;
                }

                protected void showTrending(List<TrendingSearchModel> trend) {
                    super.onPostExecute(trend);
                    if (trend != null) {
                        // Without a news store, the news keywords here are tagged "Article", so
                        // tapping one logs tab code 3.
                        addTrendingSection(trend.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "Article");
                        addTrendingSection(trend.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(trend.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        hideProgress();
                    }
                    hideProgress();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{storeId, localeLanguage});

        }

    }

    /**
     * Loader for entry point 1. It sends the same two requests as the all-sections loader, but
     * adds sections as articles, news, magazines.
     */
    private void loadTrendingArticles() {
        if (hasNewsStore) {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    return fetchTrending(params);
                }

                @Override
                protected void onPostExecute(List<TrendingSearchModel> data) {
                    showTrending(data);
                }

                protected List<TrendingSearchModel> fetchTrending(String... params) {
                    List<TrendingSearchModel> trendingList = null;
                    ApiServices service;
                    service = ApiClient.getSearchService();
                    try {
                        Call<List<TrendingSearchModel>> call = service.getTrendingSearchModel(params[0], params[1], params[2]);
                        trendingList = call.execute().body();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return trendingList;
                }

                protected void showTrending(List<TrendingSearchModel> trend) {
                    super.onPostExecute(trend);
                    if (trend != null) {
                        addTrendingSection(trend.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(trend.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                        addTrendingSection(trend.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        hideProgress();
                    }
                    hideProgress();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{storeId, localeLanguage, language});
        } else {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    return fetchTrending(params);
                }

                @Override
                protected void onPostExecute(List<TrendingSearchModel> data) {
                    showTrending(data);
                }

                protected List<TrendingSearchModel> fetchTrending(String... params) {
                    List<TrendingSearchModel> trendingList = null;
                    ApiServices service;
                    service = ApiClient.getSearchService();
                    try {
                        Call<List<TrendingSearchModel>> call = service.getTrendingSearchNoNewsModel(params[0], params[1]);
                        trendingList = call.execute().body();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return trendingList;
                }

                protected void showTrending(List<TrendingSearchModel> trend) {
                    super.onPostExecute(trend);
                    if (trend != null) {
                        addTrendingSection(trend.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(trend.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                        addTrendingSection(trend.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        hideProgress();
                    }
                    hideProgress();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{storeId, localeLanguage});
        }
    }

    /**
     * Loader for entry point 2. It adds sections as magazines, articles, news. Magazine keywords
     * are ids, which addTrendingSection turns into names.
     */
    private void loadTrendingMagazines() {
        if (hasNewsStore) {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    return fetchTrending(params);
                }

                @Override
                protected void onPostExecute(List<TrendingSearchModel> data) {
                    showTrending(data);
                }

                protected List<TrendingSearchModel> fetchTrending(String... params) {
                    List<TrendingSearchModel> trendingList = null;
                    ApiServices service;
                    service = ApiClient.getSearchService();
                    try {
                        Call<List<TrendingSearchModel>> call = service.getTrendingSearchModel(params[0], params[1], params[2]);
                        trendingList = call.execute().body();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return trendingList;
                }

                protected void showTrending(List<TrendingSearchModel> trend) {
                    super.onPostExecute(trend);
                    if (trend != null) {
                        addTrendingSection(trend.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        addTrendingSection(trend.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(trend.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                        hideProgress();
                    }
                    hideProgress();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{storeId, localeLanguage, language});
        } else {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    return fetchTrending(params);
                }

                @Override
                protected void onPostExecute(List<TrendingSearchModel> data) {
                    showTrending(data);
                }

                protected List<TrendingSearchModel> fetchTrending(String... params) {
                    List<TrendingSearchModel> trendingList = null;
                    ApiServices service;
                    service = ApiClient.getSearchService();
                    try {
                        Call<List<TrendingSearchModel>> call = service.getTrendingSearchNoNewsModel(params[0], params[1]);
                        trendingList = call.execute().body();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return trendingList;
                }

                protected void showTrending(List<TrendingSearchModel> trend) {
                    super.onPostExecute(trend);
                    if (trend != null) {
                        addTrendingSection(trend.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        addTrendingSection(trend.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        // As in the all-sections loader without a news store, news keywords are
                        // tagged "Article" here.
                        addTrendingSection(trend.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "Article");
                        hideProgress();
                    }
                    hideProgress();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{storeId, localeLanguage});
        }
    }

    /**
     * Requests article keyword suggestions for the store id and query, draws them, then starts the
     * next suggestion task according to the entry point. The task handle is kept in articleTask so
     * it can be cancelled.
     */
    private synchronized void fetchArticleSuggestions(String... params) {
        articleTask = new AsyncTask<String, Void, TrendingKeysModel>() {

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected TrendingKeysModel doInBackground(String... params) {
                return fetchArticleSuggestion(params);
            }

            @Override
            protected void onPostExecute(TrendingKeysModel data) {
                showArticleSuggestion(data);
            }

            // An exception keeps the empty model created here. A reply without a body returns null
            // instead, and the reply handler below copes with both.
            protected TrendingKeysModel fetchArticleSuggestion(String... params) {
                TrendingKeysModel trendingList = new TrendingKeysModel();
                ApiServices service;
                service = ApiClient.getSearchService();
                try {
                    Call<TrendingKeysModel> call = service.getArticleSuggest(params[0], params[1]);
                    trendingList = call.execute().body();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return trendingList;
            }

            protected void showArticleSuggestion(TrendingKeysModel trend) {
                super.onPostExecute(trend);
                noResultText.setVisibility(View.GONE);
                suggestionKeys.getSuggestions().clear();
                // After these two assignments both fields refer to the same object. Clearing the
                // suggestions of either one later empties both. A reply without a body keeps the
                // emptied lists, so the fields never lose them.
                if (trend != null && trend.getSuggestions() != null) {
                    suggestionKeys = trend;
                    articleSuggestionKeys = trend;
                }

                // The empty tab type matches none of the codes, so a tap in this section keeps
                // whatever tabType held before.
                addSuggestionSection(suggestionKeys, getResources().getString(R.string.articles), "Suggestion", "");
                // Chain: from entry 1 this leads to keyword suggestions with a news store, and to
                // magazines without one. From 3 it is the second step and magazines follow. From 2
                // it is the second step and keywords follow.
                if (searchFrom == 1) {
                    if (hasNewsStore)
                        fetchKeywordSuggestions(new String[]{storeId, searchQuery + ""});
                    else
                        fetchMagazineSuggestions(new String[]{searchQuery + "", ageRating});
                } else if (searchFrom == 3) {
                    fetchMagazineSuggestions(new String[]{searchQuery + "", ageRating});
                } else if (searchFrom == 2) {
                    fetchKeywordSuggestions(new String[]{storeId, searchQuery + ""});
                }
                hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Searches the local magazine list instead of the network, taking the query and the age
     * rating. The result fills the magazine section and, from entry point 2, starts the article
     * suggestions.
     */
    private void fetchMagazineSuggestions(String... params) {
        magazineTask = new AsyncTask<String, Void, ArrayList>() {

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected ArrayList doInBackground(String... params) {
                return fetchMagazineSuggestion(params);
            }

            @Override
            protected void onPostExecute(ArrayList data) {
                showMagazineSuggestion(data);
            }

            protected ArrayList fetchMagazineSuggestion(String... params) {
                ArrayList trendingList = new ArrayList();
                try {

                    // The cache loads on the pool thread on first use. An empty result is loaded
                    // again on the next keystroke.
                    if (cachedMagazines == null)
                        cachedMagazines = new ArrayList<>();

                    if (cachedMagazines.size() == 0)
                        cachedMagazines = localDataStore.getMagazinesByAgeRating(params[1]);

                    // Both sides are normalized before the substring test. Example: typing "men's"
                    // gives "mens", which is contained in "mens health" from "Men's Health".
                    String query = normalizeQuery(params[0].toString());

                    for (Magazines magazine : cachedMagazines) {
                        String magName = normalizeQuery(magazine.getMg());

                        if (magName.contains(query)) {
                            // A magazine already in the result is not added twice.
                            if (!trendingList.contains(magazine))
                                trendingList.add(magazine);
                        }
                    }
                } catch (Exception ex) {
                    // A failure keeps the matches found so far.
                    ex.printStackTrace();
                }
                return trendingList;
            }

            protected void showMagazineSuggestion(ArrayList trend) {
                super.onPostExecute(trend);
                noResultText.setVisibility(View.GONE);
                // Both models take this result: one draws the section, the other is checked on
                // submit.
                magazineSuggestions.getSuggestions().clear();
                magazineSuggestions.setSuggestions(trend);
                magazineKeysMagz.setSuggestions(trend);
                addMagazineSection(magazineSuggestions, getResources().getString(R.string.magazine));

                if (searchFrom == 2)
                    fetchArticleSuggestions(new String[]{storeId, searchQuery + ""});
                hideProgress();
            }

            // Strips punctuation and lower-cases the text so names can be matched loosely
            String normalizeQuery(String query) {
                // Spaces are kept, so word breaks still count: "men health" is not contained in
                // "mens health".
                query = query.replace("'", "");
                query = query.replace("!", "");
                query = query.replace("~", "");
                query = query.replace("`", "");
                query = query.replace("@", "");
                query = query.replace("&", "");
                query = query.replace("#", "");
                query = query.replace("$", "");
                query = query.replace("%", "");
                query = query.replace("^", "");
                query = query.replace("^", "");
                query = query.replace("*", "");
                query = query.replace("-", "");
                query = query.replace("+", "");
                query = query.replace(",", "");
                query = query.replace("(", "");
                query = query.replace(")", "");
                query = query.replace(";", "");
                query = query.replace(":", "");
                query = query.replace("=", "");
                query = query.replace("{", "");
                query = query.replace("}", "");
                query = query.replace("[", "");
                query = query.replace("]", "");
                query = query.replace(".", "");
                query = query.replace("<", "");
                query = query.replace(">", "");
                query = query.replace("?", "");
                query = query.replace("\\", "");
                query = query.replace("/", "");
                query = query.replace("\"", "");
                return query.toLowerCase();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Requests keyword suggestions through getsuggest with the store id and query. The reply is
     * drawn under the news title with tab "News". Entry 1 then continues to magazines and entry 3
     * to articles.
     */
    private void fetchKeywordSuggestions(String... params) {
        keywordTask = new AsyncTask<String, Void, TrendingKeysModel>() {

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected TrendingKeysModel doInBackground(String... params) {
                return fetchSuggestion(params);
            }

            @Override
            protected void onPostExecute(TrendingKeysModel data) {
                showSuggestion(data);
            }

            // Exceptions are dropped here, leaving the empty model created above. A reply without
            // a body returns null.
            protected TrendingKeysModel fetchSuggestion(String... params) {
                TrendingKeysModel trendingList = new TrendingKeysModel();
                ApiServices service;
                service = ApiClient.getSearchService();
                try {
                    Call<TrendingKeysModel> call = service.getsuggest(params[0], params[1]);
                    trendingList = call.execute().body();
                } catch (Exception ex) {
                }
                return trendingList;
            }

            protected void showSuggestion(TrendingKeysModel trend) {
                super.onPostExecute(trend);
                noResultText.setVisibility(View.GONE);
                // Both suggestionKeys and articleSuggestionKeys then point at this reply, so the
                // submit check sees these keywords too.
                suggestionKeys.getSuggestions().clear();
                if (trend != null && trend.getSuggestions() != null) {
                    suggestionKeys = trend;
                    articleSuggestionKeys = trend;
                }
                addSuggestionSection(suggestionKeys, getResources().getString(R.string.news), "Suggestion", "News");

                if (searchFrom == 1) {
                    fetchMagazineSuggestions(new String[]{searchQuery + "", ageRating});
                } else if (searchFrom == 3) {
                    fetchArticleSuggestions(new String[]{storeId, searchQuery + ""});
                }
                hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Builds one titled section of at most ten buttons from trending keywords and appends it to
     * the container. An empty list returns before the append, so no title appears. Magazine
     * keywords are ids: the label comes from the database name and a tap opens the issue screen
     * with the id. Any other tab opens the detail search with the label.
     */
    private void addTrendingSection(List<String> items, String title, String type, String tabTypeStr) {
        View myView = inflater.inflate(R.layout.search_flow_layout, null);
        ((TextView) myView.findViewById(R.id.titleName1)).setText(title);
        FlowLayout flowLayout = (FlowLayout) myView.findViewById(R.id.searchFlowLayout);
        // Only the "Trending" type fills buttons. Any other type appends the title with an empty
        // flow layout.
        if (type.equalsIgnoreCase("Trending")) {
            if (items.size() == 0) {
                flowLayout.setVisibility(View.GONE);
                return;
            }
            flowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                final Button button = new Button(this);
                button.setBackgroundResource(R.drawable.search_border);
                if (!tabTypeStr.equalsIgnoreCase("Magazines"))
                    button.setText(items.get(i));
                else
                    button.setText(localDataStore.getMagazineName(items.get(i)));
                button.setMaxLines(1);
                button.setTextSize(14);
                button.setTextColor(Color.WHITE);
                // The index is captured so the click handler can fetch the magazine id rather than
                // the displayed name.
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedKeyword = button.getText().toString();
                        if (tabTypeStr.equalsIgnoreCase("Magazines"))
                            tabType = "2";
                        else if (tabTypeStr.equalsIgnoreCase("Article"))
                            tabType = "3";
                        else if (tabTypeStr.equalsIgnoreCase("News"))
                            tabType = "4";
                        logSearch();

                        Intent searchIntent;
                        if (!tabTypeStr.equalsIgnoreCase("Magazines")) {
                            searchIntent = new Intent(SearchActivity.this, DetailedSearchActivity.class);
                            searchIntent.putExtra("key", button.getText() + "");
                            searchIntent.putExtra("search_from", searchFrom);
                        } else {
                            searchIntent = new Intent(SearchActivity.this, IssueActivityNew.class);
                            searchIntent.putExtra("magazine_id", items.get(index) + "");
                        }
                        // Analytics sits in a try block, so a logging failure still lets the
                        // screen below open.
                        try {
                            FlurryAgent.onStartSession(SearchActivity.this, sessionId);
                            new UtilsKt(SearchActivity.this).logTrendingClick(searchType,button.getText().toString());
                            FlurryAgent.onEndSession(SearchActivity.this);
                        }catch (Exception ex){
                            ErrorReporter.logException(ex);
                        }
                        startActivity(searchIntent);


                    }
                });
                // Side padding and button height go through AppUtils.scaleToDensity, while the 5
                // px vertical padding and the 12 px margins are raw pixels.
                int dps = (int) AppUtils.scaleToDensity(10, this);
                button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                button.setPadding(dps, 5, dps, 5);
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppUtils.scaleToDensity(30, this));
                lp.rightMargin = 12;
                lp.bottomMargin = 12;
                lp.topMargin = 12;
                lp.leftMargin = 12;
                button.setLayoutParams(lp);
                flowLayout.addView(button);
                // Breaking after index 9 caps the section at ten buttons.
                if (i == 9)
                    break;
            }
        }
        suggestContainer.addView(myView);
    }

    /**
     * Draws a suggestion section. Any type other than "Trending" reads getSuggestions and counts
     * empty results. "Trending" reads getTrending and does not count them.
     */
    private void addSuggestionSection(TrendingKeysModel model, String title, String type, String tabTypeStr) {
        View myView = inflater.inflate(R.layout.search_flow_layout, null);
        ((TextView) myView.findViewById(R.id.titleName1)).setText(title);
        FlowLayout flowLayout = (FlowLayout) myView.findViewById(R.id.searchFlowLayout);
        if (!type.equalsIgnoreCase("Trending")) {
            if (model == null || model.getSuggestions() == null || model.getSuggestions().size() == 0) {
                flowLayout.setVisibility(View.GONE);
                emptySectionCount++;
                // The test is exact equality, so the third empty section of a query flips the
                // screen. Example: articles empty (1), news empty (2), magazines empty (3), and
                // noResultView is shown.
                if (emptySectionCount == 3) {
                    suggestContainer.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                }
                return;
            }
            flowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < model.getSuggestions().size(); i++) {
                final Button button = new Button(this);
                button.setBackgroundResource(R.drawable.search_border);
                button.setText(model.getSuggestions().get(i));
                button.setMaxLines(1);
                button.setTextSize(14);
                button.setTextColor(Color.WHITE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedKeyword = button.getText().toString();
                        if (tabTypeStr.equalsIgnoreCase("Magazines"))
                            tabType = "2";
                        else if (tabTypeStr.equalsIgnoreCase("Article"))
                            tabType = "3";
                        else if (tabTypeStr.equalsIgnoreCase("News"))
                            tabType = "4";
                        logSearch();

                        // Unlike the trending buttons, these start the detail screen before the
                        // click is logged to analytics.
                        Intent searchIntent = new Intent(SearchActivity.this, DetailedSearchActivity.class);
                        searchIntent.putExtra("key", button.getText() + "");
                        searchIntent.putExtra("search_from", searchFrom);
                        startActivity(searchIntent);

                        FlurryAgent.onStartSession(SearchActivity.this, sessionId);
                        new UtilsKt(SearchActivity.this).logSuggestionClick(button.getText() + "");
                        FlurryAgent.onEndSession(SearchActivity.this);

                    }
                });
                int dps = (int) AppUtils.scaleToDensity(10, this);
                button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                button.setPadding(dps, 5, dps, 5);
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppUtils.scaleToDensity(30, this));
                lp.rightMargin = 12;
                lp.bottomMargin = 12;
                lp.topMargin = 12;
                lp.leftMargin = 12;
                button.setLayoutParams(lp);
                flowLayout.addView(button);
                if (i == 9)
                    break;
            }
        } else {
            // On the trending path, an empty list hides the layout and returns without counting,
            // and magazine ids are shown by their database name.
            if (model.getTrending().size() == 0) {
                flowLayout.setVisibility(View.GONE);
                return;
            }
            flowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < model.getTrending().size(); i++) {
                final Button button = new Button(this);
                button.setBackgroundResource(R.drawable.search_border);
                if (!tabTypeStr.equalsIgnoreCase("Magazines"))
                    button.setText(model.getTrending().get(i));
                else
                    button.setText(localDataStore.getMagazineName(model.getTrending().get(i)));
                button.setMaxLines(1);
                button.setTextSize(14);
                button.setTextColor(Color.WHITE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedKeyword = button.getText().toString();
                        if (tabTypeStr.equalsIgnoreCase("Magazines"))
                            tabType = "2";
                        else if (tabTypeStr.equalsIgnoreCase("Article"))
                            tabType = "3";
                        else if (tabTypeStr.equalsIgnoreCase("News"))
                            tabType = "4";
                        logSearch();

                        Intent searchIntent = new Intent(SearchActivity.this, DetailedSearchActivity.class);
                        searchIntent.putExtra("key", button.getText() + "");
                        searchIntent.putExtra("search_from", searchFrom);
                        startActivity(searchIntent);
                    }
                });
                int dps = (int) AppUtils.scaleToDensity(10, this);
                button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                button.setPadding(dps, 5, dps, 5);
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppUtils.scaleToDensity(30, this));
                lp.rightMargin = 12;
                lp.bottomMargin = 12;
                lp.topMargin = 12;
                lp.leftMargin = 12;
                button.setLayoutParams(lp);
                flowLayout.addView(button);
                if (i == 9)
                    break;
            }
        }
        suggestContainer.addView(myView);
    }

    /**
     * Draws matched magazines as up to ten buttons, each named from the database by magazine id.
     * Each tap logs tab "2" and opens the issue screen for that id. An empty result counts toward
     * the switch to the no-result view.
     */
    private void addMagazineSection(TrendingKeysMagzModel model, String title) {
        View myView = inflater.inflate(R.layout.search_flow_layout, null);
        ((TextView) myView.findViewById(R.id.titleName1)).setText(title);
        FlowLayout flowLayout = (FlowLayout) myView.findViewById(R.id.searchFlowLayout);
        if (model.getSuggestions().size() == 0) {
            flowLayout.setVisibility(View.GONE);
            emptySectionCount++;
            if (emptySectionCount == 3) {
                suggestContainer.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
            }
            return;
        }
        flowLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < model.getSuggestions().size(); i++) {
            final Button button = new Button(this);
            button.setBackgroundResource(R.drawable.search_border);
            button.setText(localDataStore.getMagazineName(model.getSuggestions().get(i).getMid()));
            button.setMaxLines(1);
            button.setTextSize(14);
            button.setTextColor(Color.WHITE);
            // The index is used to find the magazine id at click time.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedKeyword = button.getText().toString();
                    tabType = "2";
                    logSearch();

                    Intent searchIntent = new Intent(SearchActivity.this, IssueActivityNew.class);
                    searchIntent.putExtra("magazine_id", model.getSuggestions().get(index).getMid() + "");
                    try {
                        FlurryAgent.onStartSession(SearchActivity.this, sessionId);
                        new UtilsKt(SearchActivity.this).logMagazineClick(searchType,button.getText().toString());
                        FlurryAgent.onEndSession(SearchActivity.this);
                    }catch (Exception ex){
                        ErrorReporter.logException(ex);
                    }
                    startActivity(searchIntent);


                }

            });

            int dps = (int) AppUtils.scaleToDensity(10, this);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            button.setPadding(dps, 5, dps, 5);

            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppUtils.scaleToDensity(30, this));
            lp.rightMargin = 12;
            lp.bottomMargin = 12;
            lp.topMargin = 12;
            lp.leftMargin = 12;

            button.setLayoutParams(lp);
            flowLayout.addView(button);
            if (i == 9)
                break;
        }
        suggestContainer.addView(myView);
    }

    // Sets hasNewsStore when the store is listed in the cached or freshly downloaded country list
    private void checkStoreCountry(final String country) {
        // A parse failure of the cached list is printed and leaves hasNewsStore as set so far.
        try {

            // The country list is kept as a raw JSON string in preferences. An empty pref takes
            // the download branch.
            String countriesStr = UserPrefs.getInstance(this).getStringPref("getnewscountries");
            if (!countriesStr.isEmpty()) {
                // Only the keys of the first object in the stores array are compared. Example:
                // with keys "3" and "7" and store "7", "3" sets false, then "7" sets true and
                // breaks.
                JSONObject countriesJson = (new JSONObject(countriesStr)).getJSONArray("stores").getJSONObject(0);
                for (Iterator<String> keys = countriesJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // The parameter holds storeId from onCreate, so store ids are matched against
                    // these keys.
                    if (country.equals(key)) {
                        hasNewsStore = true;
                        break;
                    } else
                        hasNewsStore = false;
                }

            } else {
                // Set before the task starts, so onCreate, which resumes after this method
                // returns, skips its own trending load.
                countriesPending = true;
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        return fetchCountries(params);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        onCountriesLoaded(aVoid);
                    }

                    protected Void fetchCountries(String... params) {
                        try {
                            URL url = new URL("http://api.example/webservices/getCountries.php");
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // Reads time out after 10 s and connecting after 15 s, and a timeout
                            // lands in the catch below.
                            conn.setReadTimeout(10000 /* milliseconds */);
                            conn.setConnectTimeout(15000 /* milliseconds */);
                            conn.setRequestMethod("GET");
                            conn.setDoInput(true);
                            // Starts the query
                            conn.connect();
                            InputStream stream = conn.getInputStream();
                            Reader reader = null;
                            reader = new InputStreamReader(stream, "UTF-8");
                            // The body is read in chunks of 500 chars until the end of the stream.
                            char[] rawBuffer = new char[500];
                            StringBuilder sb = new StringBuilder();
                            int n;
                            while ((n = reader.read(rawBuffer)) != -1)
                                sb.append(rawBuffer, 0, n);
                            reader.close();
                            conn.disconnect();
                            String countriesStr = sb.toString().trim();
                            // The raw body is cached before parsing, so the next visit takes the
                            // cached branch without a download.
                            UserPrefs.getInstance(SearchActivity.this).putStringValue("getnewscountries", countriesStr);
                            JSONObject countriesJson = (new JSONObject(countriesStr)).getJSONArray("stores").getJSONObject(0);
                            for (Iterator<String> keys = countriesJson.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                if (params[0].equals(key)) {
                                    // hasNewsStore is written here on the pool thread and read on
                                    // the main thread once onPostExecute runs.
                                    hasNewsStore = true;
                                    break;
                                } else
                                    hasNewsStore = false;
                            }

                        } catch (Exception ex) {
                            // A failed download or parse is printed and null returned, so
                            // onPostExecute still runs and the trending load still starts, using
                            // whatever hasNewsStore holds (false by default).
                            ex.printStackTrace();
                        }
                        return null;
                    }

                    protected void onCountriesLoaded(Void trend) {
                        super.onPostExecute(trend);
                        countriesPending = false;
                        // Trending is shown only when still online and the user has not typed in
                        // the meantime. Otherwise the suggestions already shown are left alone.
                        if (AppUtils.isNetworkAvailable(SearchActivity.this) && TextUtils.isEmpty(searchView.getQuery()))
                            showSection(searchFrom);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{country});
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * List adapter that reads the activity's trendingKeys field on every call instead of holding
     * the model passed to it.
     */
    public class TrendingAdapter extends BaseAdapter {

        public Context context;

        public TrendingAdapter(Context context, TrendingKeysModel trending) {
            this.context = context;

        }

        /**
         * Keeps the row's text view so recycled rows skip findViewById.
         */
        public class TrendingViewHolder {
            AppCompatTextView textView;
        }

        @Override
        public Object getItem(int position) {
            return trendingKeys.getTrending().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrendingViewHolder holder = null;
            // A null convertView means a new row is inflated and tagged. Otherwise the holder
            // comes from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_content, parent, false);
                holder = new TrendingViewHolder();
                holder.textView = (AppCompatTextView) convertView.findViewById(R.id.txtSearch);
                convertView.setTag(holder);
            } else {
                holder = (TrendingViewHolder) convertView.getTag();
            }
            holder.textView.setText(trendingKeys.getTrending().get(position).toString());
            return convertView;
        }

        @Override
        public int getCount() {
            // Returns zero when the model is null or empty.
            if (trendingKeys != null && trendingKeys.getTrending().size() > 0)
                return (trendingKeys.getTrending().size());
            else
                return 0;
        }
    }

    /**
     * Adapter over two models: keyword suggestions when any exist, otherwise magazine matches
     * shown through getMg. getItem returns Integer 0 when both are empty.
     */
    public class SuggestionAdapter extends BaseAdapter {

        public Context context;

        public SuggestionAdapter(Context context) {
            this.context = context;

        }

        public class SuggestionViewHolder {
            AppCompatTextView textView;
        }

        @Override
        public Object getItem(int position) {
            if (suggestionKeys != null && suggestionKeys.getSuggestions().size() > 0)
                return suggestionKeys.getSuggestions().get(position);
            else if (magazineSuggestions != null && magazineSuggestions.getSuggestions().size() > 0)
                return magazineSuggestions.getSuggestions().get(position);
            else
                return 0;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuggestionViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_content, parent, false);
                holder = new SuggestionViewHolder();
                holder.textView = (AppCompatTextView) convertView.findViewById(R.id.txtSearch);
                convertView.setTag(holder);
            } else {
                holder = (SuggestionViewHolder) convertView.getTag();
            }

            // Same priority as getCount, so the position stays within the list being shown.
            if (suggestionKeys.getSuggestions().size() > 0)
                holder.textView.setText(suggestionKeys.getSuggestions().get(position).toString());
            else if (magazineSuggestions.getSuggestions().size() > 0)
                holder.textView.setText(magazineSuggestions.getSuggestions().get(position).getMg());
            return convertView;
        }

        @Override
        public int getCount() {

            if (suggestionKeys != null && suggestionKeys.getSuggestions().size() > 0)
                return suggestionKeys.getSuggestions().size();
            else if (magazineSuggestions != null && magazineSuggestions.getSuggestions().size() > 0)
                return magazineSuggestions.getSuggestions().size();
            else
                return 0;

        }
    }

    /**
     * Builds the day, month and year from the current date. It sends them with the keyword, tab
     * code, lastSuggestion, store, user and country, the platform name, epoch seconds and an
     * article id of "0".
     */
    private void logSearch() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so March arrives as 2 and is sent as "3".
        ++month;
        int year = c.get(Calendar.YEAR);
        String strDate = "" + day;
        String strMonth = "" + month;
        String strYear = "" + year;
        String artId = "0";
        // Dividing currentTimeMillis by 1000 gives whole seconds, so 12345 ms becomes 12.
        searchEventLogger.logSearchEvent(selectedKeyword, tabType, lastSuggestion, defaultStoreId, userId, countryCode, "Android", "" + (System.currentTimeMillis() / 1000L), strDate, strMonth, strYear, artId);
    }
}

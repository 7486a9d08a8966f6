/*
 * Builds the scrolling home list of magazine rows and hands it to HomeAdapter. onCreate loads the
 * local database, user details, app config and banner, and onCreateView calls setupSourceAndLoad,
 * which starts loadInterestData when a network is available. That AsyncTask fetches one row per
 * category id stored in the "mag_temp_selected" preference plus a best-seller row, then passes the
 * rows to showInterests. showInterests runs a second AsyncTask that adds local rows (continue
 * reading, recently visited, favorites) and featured articles before building the adapter. The two
 * tasks share the row lists, storeId and userDetails as fields, written on pool threads and read
 * on the main thread in onPostExecute, and firstLoad marks whether a load is in progress.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.HomeAdapter;
import com.talvarex.evrorex.adapters.InterestStorage;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.MyInterest;
import com.talvarex.evrorex.models.MyInterestNew;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.SearchedHistory;
import com.talvarex.evrorex.models.TrendingSearchModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HeaderScrollListener;
import com.talvarex.evrorex.views.MyInterestPopUp;
import com.talvarex.evrorex.views.ScrollStateListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MagazineInterestFragment extends Fragment {

    /**
     * Preference key holding a time in seconds since the epoch; loadTrendingSearches writes it and
     * isCacheExpired compares it with the current time for both featured articles and trending
     * searches.
     */
    public static String homeBannerUpdateTimeKey="home_banner_update_time";
    private AppConfigModel appConfig;
    private TextView emptyMessageView;
    private RecyclerView magazineGrid;
    private LinearLayout noInternetView;
    private FrameLayout progressView;
    private String fromSource="";
    private UserDetails userDetails=null;
    /**
     * Replaced by the user's store id in each background task; "4" also serves as the fallback
     * when that id is missing or cannot be parsed.
     */
    private String storeId="4";
    private Button scrollTopButton;
    private HomeAdapter homeAdapter;
    private HeaderScrollListener homeActionListener;
    /**
     * Filter string read from the "store_language" preference; "mag_lang='All'", "All" or empty
     * mean no language filtering, and any other value is matched by substring against a magazine's
     * language code.
     */
    private String languageFilter;
    private ArrayList<Articles> articles= new ArrayList<>();
    private String defaultBanner="";
    /**
     * Set by updateCountryAvailability and used by loadTrendingSearches to choose which
     * trending-search endpoint to call; it keeps its previous value when the country data cannot
     * be parsed.
     */
    private boolean storeAvailable=false;
    private String lastQuery="";
    private String ageRating = "8";
    private String storeLanguage ="en";
    private String filterFlag="";
    private int pageIndex = 0;
    private int requestCount=0;
    private ArrayList<Magazines> magazinesList = new ArrayList<>();
    private ArrayList<Magazines> filteredMagazines = new ArrayList<>();
    private ArrayList<MyInterest> continueInterests = new ArrayList<>();
    private ArrayList<MyInterestNew> categoryInterests = new ArrayList<>();
    private ArrayList<MyInterestNew> bestSellerInterests = new ArrayList<>();
    private ArrayList<MyInterest> featuredInterests = new ArrayList<>();
    private ArrayList<MyInterest> recentInterests = new ArrayList<>();
    private ArrayList<MyInterest> favoriteInterests = new ArrayList<>();
    /**
     * Holds at most one "Continue Reading" row, rebuilt on each showInterests run and passed to
     * HomeAdapter.
     */
    ArrayList<MyInterest> continueReading=new ArrayList<>();
    private MagazineDatabase localDatabase;
    private String deviceCountry,androidId;
    /**
     * True when no showInterests run is in progress; showInterests clears it in onPreExecute and
     * sets it again at the end of onPostExecute, and reloadIfNeeded starts a load only while it is
     * true.
     */
    private boolean firstLoad=true;

    /**
     * Runs synchronous network calls through Call.execute(), so it must run off the main thread;
     * showInterests calls it from doInBackground.
     */
    private void loadFeaturedArticles(){
        ApiServices apiServices = ApiClient.getArticleService();
        featuredInterests.clear();
        try{
            // A storeId that is not a number makes parseInt throw, and the catch block then reads
            // the cache of store "4" instead.
            featuredInterests = InterestStorage.loadInterests(Integer.parseInt(storeId));
        }catch (Exception e){
            featuredInterests =InterestStorage.loadInterests(Integer.parseInt("4"));
            e.printStackTrace();
        }

        // The network is used only when there is no cached row or the hourly timestamp has
        // expired; otherwise the cached rows are kept as they are.
        if(featuredInterests==null ||featuredInterests.size()<=0 || isCacheExpired()){
            userDetails=  localDatabase.getUserDetails();
            // Requests category "RC" with page "0" in English, filtered by the age rating from the
            // freshly read user details.
            Call<GetDetailedArticles> articles= apiServices.getArticles(storeId,"en","RC","0",userDetails.getAgeRating());
            try {

                // A null body makes getmArticlesList throw; the catch below then leaves
                // featuredInterests holding whatever was loaded from the cache.
                Response<GetDetailedArticles> response = articles.execute();
                GetDetailedArticles getDetailedArticles=response.body();
                this.articles.clear();
                this.articles= getDetailedArticles.getmArticlesList();
                // Only a non-empty article list replaces the cache, so an empty response keeps the
                // previously saved row on disk.
                if(this.articles!=null && this.articles.size()>0){
                    MyInterest myInterest = new MyInterest();
                    myInterest.setCid("RC");
                    myInterest.setCn("Featured Articles");
                    myInterest.setArticleList(this.articles);
                    featuredInterests = new ArrayList<>();
                    featuredInterests.add(myInterest);
                    InterestStorage.saveInterests(featuredInterests,Integer.parseInt(storeId));
                }
                // Trending searches are refreshed only after a featured-articles response has been
                // read, even when it held no articles.
                loadTrendingSearches();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Works in seconds: with a stored time of 1000 and a current time of 4600 the difference is
     * 3600, which reaches the one-hour lifetime, so the cache counts as expired.
     */
    private boolean isCacheExpired(){
        long updateTime = UserPrefs.getInstance(getActivity()).getLong(homeBannerUpdateTimeKey);
        long currentTime = System.currentTimeMillis()/1000;
        long diff = currentTime - updateTime;
        int cacheLifeTime =  60 * 60 ;
        return diff >= cacheLifeTime;
    }
    /**
     * Sets storeAvailable from the country list, downloading it only while the "getnewscountries"
     * preference is empty; it blocks on network I/O and runs on the loading thread.
     */
    private void loadCountries(final String storeID){

        try {
            // The country list is cached in preferences after the first download
            String storedCountries = UserPrefs.getInstance(getActivity()).getStringPref("getnewscountries");
            if(storedCountries.isEmpty()){
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("http://live.publisher.example/webservices/getCountries.php");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Reader in = new InputStreamReader(is,"UTF-8");
                    char[] chars = new char[500];
                    StringBuilder text = new StringBuilder();
                    int n;
                    while ((n = in.read(chars)) != -1) text.append(chars, 0, n);
                    in.close();
                    String response = text.toString().trim();

                    // The downloaded text is cached before parsing, so a response that fails to
                    // parse is still reused on later calls rather than fetched again.
                    UserPrefs.getInstance(getActivity()).putString("getnewscountries",response);
                    storedCountries = response;
                    updateCountryAvailability(storedCountries,storeID);

                } catch (Exception e) {
                    // On a failed download nothing is cached and storeAvailable keeps its previous
                    // value; the next call tries the download again.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }else{
                updateCountryAvailability(storedCountries, storeID);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Scans the keys of the first object in the "stores" array; storeAvailable becomes true when
     * one key equals storeID exactly and false when none does.
     */
    private void updateCountryAvailability(String countries, String storeID) {
        JSONObject jsonObject = null;
        try {
            JSONObject json = new JSONObject(countries);
            JSONArray stores = json.getJSONArray("stores");
            // Parse errors leave jsonObject null, so the loop below is skipped and storeAvailable
            // is left unchanged.
            jsonObject = (JSONObject) stores.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Iterator countryKeys = null;
        if (jsonObject != null) {
            countryKeys = jsonObject.keys();
        }

        if (countryKeys != null) {
            // Each mismatch sets the flag false and the first match sets it true and stops, so the
            // final value depends only on whether a match exists: keys "1" and "4" with storeID
            // "4" give true.
            while (countryKeys.hasNext()) {
                String key = countryKeys.next().toString();
                if(storeID.equals(key)) {
                    storeAvailable = true;
                    break;
                }else
                    storeAvailable = false;
            }
        }
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Runs before any view exists, so the database, userDetails, appConfig and defaultBanner
       // are ready when onCreateView starts the first load.
       initStoreAndConfig();
       Context context = getActivity();
       if(context!=null) {
           String filteredMags = "filteredMagazines";
           String filteredmag = UserPrefs.getInstance(context).getStringPref(filteredMags);
           // Seeds the "filteredMagazines" preference with "1" only when it is empty;
           // showInterests treats "2" as the filtered state.
           if (filteredmag.equals(""))
               UserPrefs.getInstance(context).putString(filteredMags, "1");

           // The host activity receives header hide and show calls from the list's scroll listener
           // only when it implements HeaderScrollListener.
           if (getActivity() instanceof HeaderScrollListener) {
               homeActionListener = (HeaderScrollListener) getActivity();
           }
       }
       // The "" + prefix turns a null preference value into the text "null" instead of a null
       // reference.
       languageFilter = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");

    }
    /**
     * A selected-category string shorter than four characters opens the interest picker with
     * request code 101: "" or "1,2" opens it, while "1,23" loads directly.
     */
    public void showInterestOrLoad(){
        if(getActivity() != null && UserPrefs.getInstance(getActivity()).getStringPref("mag_temp_selected").length()<4) {
            android.app.Activity context = getActivity();
            Intent intent = new Intent(context,MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent,101);
        }else
            loadMagazinesIfOnline();
    }
    /**
     * firstLoad is cleared before the task starts so reloadIfNeeded cannot start a second load
     * while this one is running.
     */
    private void loadMagazinesIfOnline(){
        if(AppUtils.isNetworkAvailable(getActivity())){
            firstLoad = false;
            loadInterestData();
        }
        else{
            // The offline case uses the empty-message view with its own text rather than the
            // noInternetView layout.
            magazineGrid.setVisibility(View.GONE);
            emptyMessageView.setText("No Internet Connection");
            emptyMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain every id looked up below; the views are kept in fields because
        // both AsyncTasks and the retry listener use them later.
        View view = inflater.inflate(R.layout.magazine_content, container, false);
        View magazineContentLayout = view.findViewById(R.id.magazineContentLayout);
        magazineContentLayout.setBackgroundColor(Color.parseColor("#E8E8E8"));
        magazineGrid = (RecyclerView) view.findViewById(R.id.magazineGrid);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        magazineGrid.setLayoutManager(layoutManager);
        emptyMessageView = (TextView) view.findViewById(R.id.noMagazineFound);
        this.noInternetView = (LinearLayout) view.findViewById(R.id.noInternet);
        progressView = (FrameLayout) view.findViewById(R.id.progressLayout);
        deviceCountry= UserPrefs.getInstance(getContext()).getCountryCode(getContext());
        // Reads the device's Secure.ANDROID_ID through the activity's content resolver, so
        // getActivity() must be non-null when the view is created.
        androidId= Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);
        scrollTopButton.setVisibility(View.GONE);

        // Scroll events are passed on to the host so it can collapse or restore its header;
        // nothing happens when the host did not implement HeaderScrollListener.
        magazineGrid.setOnScrollListener(new ScrollStateListener() {
            @Override
            public void onHide() {
                if (homeActionListener != null) {
                    homeActionListener.hideHeader();
                }
            }

            @Override
            public void onShow() {
                if (homeActionListener != null) {
                    homeActionListener.showHeader();
                }
            }

        });
        // Tapping the offline view does nothing until a network is available again.
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getActivity())){
                    noInternetView.setVisibility(View.GONE);
                    magazineGrid.setVisibility(View.VISIBLE);
                    // With no categories chosen yet, the "collection_store_instance" flag is
                    // cleared and the interest picker opens with request code 180; otherwise the
                    // list reloads.
                    if(UserPrefs.getInstance(getActivity()).getStringPref("mag_temp_selected").length()==0){
                        if(AppUtils.isNetworkAvailable(getActivity())){
                            UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance",false);
                            Intent intent = new Intent(getActivity(),MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent,180);
                        }
                    }else
                        loadMagazinesIfOnline();
                }
            }
        });

        // Starts the first load once the views exist, because both AsyncTasks touch magazineGrid
        // and the progress overlay.
        setupSourceAndLoad();
        return view;
    }
    /**
     * Runs its body only when userDetails or the database is missing, so repeated calls reuse the
     * open database and the loaded config.
     */
    public void initStoreAndConfig(){
        if(userDetails ==null || localDatabase==null){
            localDatabase= new MagazineDatabase(getActivity());
            // The helper's database is opened only when it is not already open, avoiding a second
            // open on the same helper.
            if (!localDatabase.getDatabase().isOpen()) {
                localDatabase.openDatabase();
            }

            userDetails =  localDatabase.getUserDetails();
            appConfig= loadAppConfig();
            resolveBanner();

        }
    }

    /**
     * Chooses the header banner: the config's default first, replaced by the thumb of the first
     * per-store banner whose trimmed store id equals the user's store id ignoring case; with
     * banners for stores "2" and "4" and user store "4", the second thumb is used.
     */
    private void resolveBanner(){
        String storeID = userDetails.getStoreID();
        if(appConfig != null) {
            defaultBanner = appConfig.getDefault_banner();
            ArrayList<AppConfigModel.HomePageBanners> configStoreInfo = appConfig.getBanners();
            if (configStoreInfo != null && configStoreInfo.size() > 0) {
                for (AppConfigModel.HomePageBanners storesList : configStoreInfo) {
                    if (storesList.getStore_id().trim().equalsIgnoreCase(storeID)) {
                        defaultBanner = storesList.getThumb().trim();
                        break;
                    }
                }
            }
        }

        // A null banner from the config is normalized to "" so setHeader never receives null.
        if (defaultBanner == null || defaultBanner.isEmpty()) {
            defaultBanner = "";
        }
    }

    /**
     * Reads the "from" argument but then sets fromSource to SOURCE_HOME, so after this method the
     * home branch is the one taken and the list loads through loadMagazinesIfOnline.
     */
    public void setupSourceAndLoad(){
        if(getArguments() != null){
            fromSource = getArguments().getString("from");
        }
        fromSource = InterestStorage.SOURCE_HOME;
        if(fromSource.equalsIgnoreCase(InterestStorage.SOURCE_HOME)){
            loadMagazinesIfOnline();
        }else{
            if(!UserPrefs.getInstance(getActivity()).getStringPref("mag_orderid").equalsIgnoreCase("")){
                loadMagazinesIfOnline();
            }
        }
    }

    /**
     * Skipped when the views are not created or the fragment is detached, since getResources()
     * needs an attached fragment.
     */
    private void showProgress() {
        if(magazineGrid == null || progressView == null || !isAdded())
            return;
        // The overlay is made visible before fading in because hideProgress leaves it GONE at
        // alpha 0.
        progressView.setVisibility(View.VISIBLE);
        // Dims the list to half opacity over the platform's short animation time while the overlay
        // fades in.
        magazineGrid.animate().alpha(0.5F).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        progressView.animate().alpha(1.0F).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
               progressView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Uses the longer platform animation time to restore the list to full opacity and fade the
     * overlay out.
     */
    private void hideProgress(){
        if(!isAdded() || magazineGrid == null || progressView == null)
            return;
        magazineGrid.animate().alpha(1.0F).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        progressView.animate().alpha(0.0F).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The overlay becomes GONE only after the fade completes, so it stops covering the
                // list only once it is fully transparent.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing when the screen_type string resource equals "1"; otherwise reloads only for the
     * home source and only when no load is in progress.
     */
    public void reloadIfNeeded() {
        if(!getContext().getResources().getString(R.string.screen_type).equals("1")) {
            if (fromSource.equalsIgnoreCase(InterestStorage.SOURCE_HOME) && firstLoad)
                loadMagazinesIfOnline();
        }
    }
    /**
     * Returns the first stored config row, or null when the table is empty or the query returns
     * null.
     */
    public AppConfigModel loadAppConfig(){
        ArrayList<AppConfigModel> config = localDatabase.getAppConfigs();
        if(config!=null && config.size()>0){
            return config.get(0);
        }
        return null;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The adapter relays out its rows for the new configuration before the superclass handles
        // the change.
        if (fromSource.equalsIgnoreCase(InterestStorage.SOURCE_HOME) && homeAdapter != null) {
            homeAdapter.refreshLayout();
        }
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Re-reads the user from the database so each background run picks up store and age-rating
     * changes; both AsyncTasks call it from pool threads.
     */
    public UserDetails refreshUserDetails(){
        userDetails= localDatabase.getUserDetails();
        return userDetails;
    }
    /**
     * Caches trending search strings per store in a string-set preference and refreshes them when
     * the set is empty or the hourly cache has expired; it blocks on network calls.
     */
    public void loadTrendingSearches() {
        ApiServices apiServices = ApiClient.getArticleService();
        Set<String> set = new HashSet<>();
       set = UserPrefs.getInstance(getActivity()).getStringSet("article_trending_"+userDetails.getStoreID(),set);
       if (set == null || set.size() <=0 || isCacheExpired()) {
            // Must finish before the branch below, because it sets storeAvailable, which picks the
            // endpoint.
            loadCountries(userDetails.getStoreID());
            try {
                List<TrendingSearchModel> trendingSearchModel;
                if(storeAvailable) {

                    Call<List<TrendingSearchModel>> gettrendingSearchModel;
                    gettrendingSearchModel = apiServices.getTrendingSearchModel(userDetails.getStoreID(),
                            getResources().getConfiguration().locale.getLanguage(), UserPrefs.getInstance(getActivity()).getStringWithDefault("lang_selected", "en"));
                    Response<List<TrendingSearchModel>> response = gettrendingSearchModel.execute();
                    trendingSearchModel = response.body();
                }else{
                    Call<List<TrendingSearchModel>> gettrendingSearchModel;
                    gettrendingSearchModel = apiServices.getTrendingSearchNoNewsModel(userDetails.getStoreID(),
                            getResources().getConfiguration().locale.getLanguage());
                    Response<List<TrendingSearchModel>> response = gettrendingSearchModel.execute();
                    trendingSearchModel = response.body();
                }
                if(trendingSearchModel != null && trendingSearchModel.size()>0){
                    Set<String> trendList = new HashSet<>();
                    // Only the first model entry with at least one trending article is stored; the
                    // labelled break stops the scan there.
                    OUTER: for(int i=0;i<trendingSearchModel.size();i++){
                        if(trendingSearchModel.get(i).getTrending_articles().size()>0) {
                            for (int j = 0; j < trendingSearchModel.get(i).getTrending_articles().size(); j++) {
                                // Prefixing each entry with its position keeps repeated titles as
                                // separate set members and records their order, which a HashSet
                                // does not keep: "a" and "b" become "0:a" and "1:b".
                                String data = j+":"+trendingSearchModel.get(i).getTrending_articles().get(j);
                                    trendList.add(data);
                            }
                            UserPrefs.getInstance(getActivity()).putStringSet("article_trending_"+userDetails.getStoreID(), trendList);
                            break OUTER;
                        }
                    }

                    // The shared timestamp is refreshed only when featured articles were loaded,
                    // so an empty article list leaves both caches counted as expired.
                    if(articles!=null && articles.size()>0){
                        UserPrefs.getInstance(getActivity()).putLong(homeBannerUpdateTimeKey,System.currentTimeMillis()/1000);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the category and best-seller rows on the thread pool and hands them to showInterests
     * on the main thread.
     */
    private void loadInterestData(){
        AsyncTask<Void, Void, ArrayList<MyInterestNew>> task = new AsyncTask<Void, Void, ArrayList<MyInterestNew>>() {
            @Override
            protected ArrayList<MyInterestNew> doInBackground(Void... params) {
                refreshUserDetails();
                storeId= userDetails.getStoreID();
                String selectedCategoryString=UserPrefs.getInstance(getActivity()).getStringPref("mag_temp_selected");
                // Splitting an empty preference gives one empty id, so one request with an empty
                // categoryID is still sent.
                String[] selectedCatIds = selectedCategoryString.split(",");
                ApiServices apiServices = ApiClient.getMagazineService();
                categoryInterests = new ArrayList<>();
                // One blocking request per selected id, in order; each is wrapped in its own try
                // so one failed category does not stop the rest.
                for (int k=0;k<selectedCatIds.length;k++) {
                        HashMap<String,String> request = new HashMap<>();
                        request.put("storeID",storeId);
                        request.put("categoryID",selectedCatIds[k]);
                        request.put("page", String.valueOf("0"));
                        request.put("age_rating", userDetails.getAgeRating());
                        // The lang parameter is sent only for a real filter; the "All" forms mean
                        // every language.
                        if(languageFilter != null && !languageFilter.equalsIgnoreCase("mag_lang='All'") && !languageFilter.equalsIgnoreCase("All") ){
                            request.put("lang",languageFilter);
                        }
                        String gold = "0";
                        // The gold flag is "1" only when the "showMagazines" preference equals
                        // "2", and "0" for any other value.
                        if (UserPrefs.getInstance(getContext()).getStringPref("showMagazines").equals("2"))
                            gold = "1";
                        request.put("gold",gold);
                        Call<MagDataResponse> magazineDataCall= apiServices.getMagazinesBasedOnCategory(request);
                        try{
                            // A null body throws when getHits is called and the category is
                            // skipped by the catch below.
                            MagDataResponse response = magazineDataCall.execute().body();
                            ArrayList<MagData> mList = new ArrayList<>();
                            if(mList.size()==0){

                                List<MagData> list=response.getHits();
                                MyInterestNew interest = new MyInterestNew();
                                interest.setCid(selectedCatIds[k]);
                                // The row title comes from the local category table, not from the
                                // response.
                                interest.setCn(localDatabase.getCategoryName(selectedCatIds[k]));
                                interest.setmList(list);
                                categoryInterests.add(interest);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }
                // The best-seller row uses the same request shape with category id "BS" and is
                // kept in a field that onPostExecute and showInterests read.
                bestSellerInterests = new ArrayList<>();
                HashMap<String,String> request = new HashMap<>();
                request.put("storeID",storeId);
                request.put("categoryID","BS");
                request.put("page", String.valueOf("0"));
                request.put("age_rating", userDetails.getAgeRating());
                if(languageFilter != null && !languageFilter.equalsIgnoreCase("mag_lang='All'") && !languageFilter.equalsIgnoreCase("All") ){
                    request.put("lang",languageFilter);
                }
                String gold = "0";
                if (UserPrefs.getInstance(getContext()).getStringPref("showMagazines").equals("2"))
                    gold = "1";
                request.put("gold",gold);
                Call<MagDataResponse> magazineDataCall= apiServices.getMagazinesBasedOnCategory(request);
                try{
                    MagDataResponse response = magazineDataCall.execute().body();
                    ArrayList<MagData> mList = new ArrayList<>();
                    if(mList.size()==0){
                        // A null hits list adds no best-seller row, leaving bestSellerInterests
                        // empty.
                        if(response.getHits() != null){
                            List<MagData> list = response.getHits();
                            MyInterestNew interest1 = new MyInterestNew();
                            interest1.setCid("BS");
                            interest1.setCn("Best Sellers");
                            interest1.setmList(list);
                            bestSellerInterests.add(interest1);
                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


                return categoryInterests;
            }

            @Override
            protected void onPostExecute(ArrayList<MyInterestNew> interests) {
                super.onPostExecute(interests);
                // An empty or null result with no best-seller row shows the empty message here.
                // Otherwise showInterests runs its own task and takes over the progress overlay.
                if((interests!=null && interests.size()>0) || (bestSellerInterests!=null && bestSellerInterests.size()>0)){
                    showInterests(interests);
                }else{
                    magazineGrid.setVisibility(View.GONE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                    hideProgress();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
                // Re-reads the language filter on the main thread just before the background work,
                // so a changed "store_language" preference applies to this run.
                languageFilter = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
            }
        };
        // Runs on the shared pool instead of the default serial executor, so it does not wait
        // behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @SuppressLint("StaticFieldLeak")
    private synchronized void showInterests(ArrayList<MyInterestNew>interests) {
        AsyncTask<Void, Void, ArrayList<MyInterestNew>> task = new AsyncTask<Void, Void, ArrayList<MyInterestNew>>() {
            @Override
            protected void onPreExecute() {
                firstLoad = false;
                // The shared lists are replaced with new instances before the background work
                // fills them, so rows from a previous run are not mixed in.
                magazinesList.clear();
                filteredMagazines.clear();
                continueInterests.clear();
                featuredInterests.clear();
                magazinesList = new ArrayList<>();
                filteredMagazines = new ArrayList<>();
                continueInterests = new ArrayList<>();
                featuredInterests = new ArrayList<>();
                if (fromSource.equalsIgnoreCase(InterestStorage.SOURCE_HOME) || fromSource.equalsIgnoreCase(InterestStorage.SOURCE_CATEGORY)) {
                    showProgress();
                }
                super.onPreExecute();
            }

            @Override
            protected ArrayList<MyInterestNew> doInBackground(Void... params) {
                // A detached fragment returns null, which makes onPostExecute fall to its last
                // branch.
                if(getActivity() == null)return null;
                String selectedCategoryString=UserPrefs.getInstance(getActivity()).getStringPref("mag_temp_selected");
                String[] selectedCatIds = selectedCategoryString.split(",");
                refreshUserDetails();
                storeId= userDetails.getStoreID();
                // A store id that is null, the text "null" or empty falls back to "4".
                if(storeId==null || storeId.equalsIgnoreCase("null") || storeId.equalsIgnoreCase("")){
                    storeId ="4";
                }
                // The local rows are built only when categories were chosen; otherwise only the
                // featured articles are loaded.
                if(selectedCategoryString!=null && !selectedCategoryString.equalsIgnoreCase("")){

                        continueReading= new ArrayList<>();
                        // Downloaded issues are sorted with their own natural ordering before
                        // being turned into Continue Reading entries.
                        ArrayList<OnMyDevice> continueRead = localDatabase.getDownloadedIssues("1",
                                userDetails.getAgeRating());
                        if (continueRead.size() > 0)
                            Collections.sort(continueRead);
                        ArrayList<Magazines> magazines = new ArrayList<>();
                        for (int i = 0; i < continueRead.size(); i++) {
                            Magazines mag = new Magazines();
                            mag.setEditionName(continueRead.get(i).getEn());
                            mag.setIssueImage(continueRead.get(i).getIssueImage());
                            mag.setMid(continueRead.get(i).getMid());
                            mag.setAn_lii(continueRead.get(i).getEid());
                            ArrayList<GetMagazineData> magData = localDatabase.getMagazineData(continueRead.get(i).getMid());
                            // An issue without local magazine data is dropped, and age is checked
                            // with AppUtils.isAgeAllowed against the user's rating.
                            if (magData.size() > 0) {
                                if (AppUtils.isAgeAllowed(userDetails.getAgeRating(), magData.get(0).getAge_rate())) {
                                    // With no real filter an entry is kept only if its magazine id
                                    // is non-empty; with a real filter it is kept when the filter
                                    // text contains the magazine's language code; a null filter
                                    // keeps it.
                                    if (languageFilter != null && (languageFilter.isEmpty() || languageFilter.equalsIgnoreCase("All") ||languageFilter.equalsIgnoreCase("mag_lang='All'")) && !mag.getMid().isEmpty()) {
                                        magazines.add(mag);
                                    }else if(languageFilter!=null && !languageFilter.isEmpty()) {
                                        if(languageFilter.contains(magData.get(0).getLangCode())){
                                            magazines.add(mag);
                                        }
                                    }else{
                                        magazines.add(mag);
                                    }
                                }
                            }

                        }
                        if (magazines.size() >= 1) {
                            MyInterest interest = new MyInterest();
                            interest.setCid("Continue Reading");
                            interest.setCn("Continue Reading");
                            interest.setmList(magazines);
                            continueReading.add(interest);
                        }



                    Gson gson = new Gson();
                    List<SearchedHistory> list = new ArrayList<>();
                    // The search history is stored as JSON and parsed with Gson into
                    // SearchedHistory objects; an empty or null string leaves the list empty.
                    String json_recent = UserPrefs.getInstance(getContext()).getSearchedHistory();
                    if (json_recent != null && !json_recent.equalsIgnoreCase(""))
                        list = gson.fromJson(json_recent, new TypeToken<List<SearchedHistory>>() {
                        }.getType());

                        ArrayList<Magazines> recentVisited = new ArrayList<>();


                        recentInterests = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {

                            // Each visited magazine is looked up in the local database and goes
                            // through the same age and language checks as Continue Reading, using
                            // the latest issue image.
                            ArrayList<GetMagazineData> magData = localDatabase.getMagazineData(list.get(i).getMagId());
                            if (magData.size() > 0) {
                                if (AppUtils.isAgeAllowed(userDetails.getAgeRating(), magData.get(0).getAge_rate())) {
                                    Magazines mag = new Magazines();
                                    mag.setMn(magData.get(0).getMag_Name());
                                    mag.setMid(list.get(i).getMagId());
                                    mag.setIssueImage(magData.get(0).getAnd_lst_mag_img());
                                    if (languageFilter != null && (languageFilter.isEmpty() || languageFilter.equalsIgnoreCase("All") ||languageFilter.equalsIgnoreCase("mag_lang='All'")) && !mag.getMid().isEmpty()) {

                                        recentVisited.add(mag);
                                    }else if(languageFilter!=null && !languageFilter.isEmpty()) {
                                       if(languageFilter.contains(magData.get(0).getLangCode())){
                                           recentVisited.add(mag);
                                       }
                                    }else{
                                        recentVisited.add(mag);
                                    }
                                }
                            }


                        }
                        if (recentVisited.size() >= 1) {
                            MyInterest interest = new MyInterest();
                            interest.setCid("Recently visited");
                            interest.setCn("Recently visited");
                            interest.setmList(recentVisited);
                            recentInterests.add(interest);
                        }
                        // Re-runs setup when the user details are still missing before they are
                        // used for the favorites query.
                        if(userDetails==null){
                            initStoreAndConfig();
                        }
                    ArrayList<Purchases> purchases = new ArrayList<>();
                    // The favorites query takes the age rating and language filter itself, so no
                    // further filtering is done here apart from dropping empty magazine ids.
                    purchases = localDatabase.getFavoriteMagazines(userDetails.getAgeRating(),languageFilter);
                        favoriteInterests = new ArrayList<>();
                        ArrayList<Magazines> favoriteVisited = new ArrayList<>();



                    for (int i = 0; i < purchases.size(); i++) {
                            Magazines mag = new Magazines();
                            mag.setMid(purchases.get(i).getMagId());
                            mag.setAn_lmi(purchases.get(i).getImagePath());
                            // A null magazine name becomes "" so the adapter always gets a string.
                            if(purchases.get(i).getMagName()==null)
                                mag.setMn("");
                            else
                                mag.setMn(purchases.get(i).getMagName());
                            if(!mag.getMid().isEmpty()){
                                favoriteVisited.add(mag);
                            }
                        }

                        // Each local row is added only when at least one magazine qualified, so an
                        // empty section produces no row.
                        if (favoriteVisited.size() >= 1) {
                            MyInterest interest = new MyInterest();
                            interest.setCid("My Favorites");
                            interest.setCn("My Favorites");
                            interest.setmList(favoriteVisited);
                            favoriteInterests.add(interest);
                        }
                        int count = selectedCatIds.length;
                        ageRating=userDetails.getAgeRating();
                        storeLanguage = UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
                        // filterFlag becomes "1" when the "filteredMagazines" preference is "2"
                        // and "" otherwise; onCreate seeds that preference with "1".
                        if(UserPrefs.getInstance(getActivity()).getStringPref("filteredMagazines").equalsIgnoreCase("2")){
                            filterFlag = "1";
                        }else
                            filterFlag="";

                        magazinesList.clear();
                        continueInterests = new ArrayList<>();
                        if(fromSource.equalsIgnoreCase(InterestStorage.SOURCE_HOME)){
                            // Featured articles, and through them trending searches, are loaded on
                            // this background thread for the home source in both branches.
                            loadFeaturedArticles();
                        }
                    }else{
                        if(fromSource.equalsIgnoreCase(InterestStorage.SOURCE_HOME)){
                            loadFeaturedArticles();
                        }
                    }

                return interests;
            }

            @Override
            protected void onPostExecute(ArrayList<MyInterestNew> interests) {
                super.onPostExecute(interests);
                // The home branch needs the fragment attached and a non-null result; null featured
                // or best-seller lists are replaced with empty ones before the size checks.
                if(fromSource.equalsIgnoreCase(InterestStorage.SOURCE_HOME) && isAdded() && interests != null) {
                    if(featuredInterests == null)
                        featuredInterests = new ArrayList<>();
                    if(bestSellerInterests == null)
                        bestSellerInterests = new ArrayList<>();
                    if (featuredInterests.size() == 0 && interests.size() == 0 && bestSellerInterests.size() == 0) {
                        // With no rows of any kind the no-internet view appears when offline and
                        // the empty message otherwise.
                        if (!AppUtils.isNetworkAvailable(getActivity())) {
                            noInternetView.setVisibility(View.VISIBLE);
                        } else
                            emptyMessageView.setVisibility(View.VISIBLE);
                        magazineGrid.setVisibility(View.GONE);
                    } else {
                        magazineGrid.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                        // The adapter receives the count returned by getActiveCount for the
                        // current time in seconds.
                        int rowCount = localDatabase.getActiveCount(String.valueOf(System.currentTimeMillis()/1000));
                        homeAdapter = new HomeAdapter(getActivity(), interests, bestSellerInterests, fromSource
                                , featuredInterests,rowCount,recentInterests,favoriteInterests,continueReading);
                        String homeHeader ="";
                        String headerType="";
                        if(appConfig!=null) {
                            if (appConfig.getHomeTexts() != null && appConfig.getHomeTexts().size() > 0) {
                                homeHeader = appConfig.getHomeTexts().get(0).getTitle();
                                // The header type is "0" when AppUtils.shouldUseDefaultHeaderType
                                // says so; otherwise it comes from the first home text, alongside
                                // that text's title.
                                headerType = !AppUtils.shouldUseDefaultHeaderType(getActivity()) ? appConfig.getHomeTexts().get(0).getType() : "0";
                            }

                        }
                        // Banner and header-text switches come from HomeActivity; any other host
                        // gets both disabled.
                        if(getActivity() != null  && getActivity() instanceof HomeActivity)
                            homeAdapter.setHeader(defaultBanner,((HomeActivity)getActivity()).isHeaderBannerEnabled(),((HomeActivity)getActivity()).isHeaderTextEnabled(),homeHeader,headerType);
                        else
                            homeAdapter.setHeader(defaultBanner,false,false,homeHeader,headerType);
                        magazineGrid.setAdapter(homeAdapter);
                    }
                    hideProgress();
                } else if (fromSource.equalsIgnoreCase(InterestStorage.SOURCE_CATEGORY) && isAdded() && interests != null) {
                    // Here the list stays visible together with the empty message.
                    if (interests.size() == 0 && bestSellerInterests.size() == 0) {
                        magazineGrid.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    } else {
                        magazineGrid.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.GONE);
                        if (bestSellerInterests == null)
                            bestSellerInterests = new ArrayList<>();
                        homeAdapter = new HomeAdapter(getActivity(), interests, bestSellerInterests, fromSource
                                , null,0,recentInterests,favoriteInterests,continueReading);
                        magazineGrid.setAdapter(homeAdapter);
                    }
                    hideProgress();
                } else {
                    // A detached fragment or null result shows the empty message and leaves the
                    // progress overlay as it was.
                    magazineGrid.setVisibility(View.VISIBLE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                }
                // Marks the load as finished so reloadIfNeeded may start the next one.
                firstLoad = true;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

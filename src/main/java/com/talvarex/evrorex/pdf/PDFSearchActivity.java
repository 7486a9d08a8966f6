/*
 * Searches the pages of one issue for a keyword and lists the matching pages. Tapping a result
 * opens the reader or the issue screen. onCreate reads the country and issue from the intent,
 * restores the last successful query for that issue, and wires the SearchView so that a submitted
 * query runs searchDiscoverMore. That method sends a Retrofit request, keeps the Call in a field
 * so a later submit can cancel it, and fills the shared adapter from the first hit of the
 * response. A tap on a result checks the local database off the main thread before it chooses
 * which screen to start.
 */
package com.talvarex.evrorex.pdf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.model.discoverpages.DiscoverResponse;
import com.talvarex.evrorex.search.model.discoverpages.Hit;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import app.database.MagazineDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PDFSearchActivity extends AppCompatActivity implements SearchResultAdapter.OnPageClickListener, SearchView.OnQueryTextListener{
    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private LinearLayout closeDiscoverButton,queryLayout;
    private ProgressBar progressBar;
    /**
     * Latest search request, kept so onQueryTextSubmit can cancel it before starting another one;
     * it is null until the first search.
     */
    private Call call;
    private GridLayoutManager layoutManager;
    private MagazineDatabase dataManager;
    private UserDetails userDetails;
    private SearchView searchView;
    /**
     * cleverTapId starts as "" so the "ctp" request field is still sent when the CleverTap lookup
     * fails.
     */
    private String country,issueId,cleverTapId = "",savedQuery;
    private TextView noResultText,queryCountText;
    private String[] savedQueryParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_search);
        recyclerView = findViewById(R.id.discoverMoreRecyclerView);
        closeDiscoverButton = findViewById(R.id.btn_close_discover_more);
        progressBar = findViewById(R.id.progress_bar_discover_more);
        searchView = findViewById(R.id.pdf_search_view);
        noResultText = findViewById(R.id.txt_no_mag);
        queryLayout = findViewById(R.id.layoutQuery);
        queryLayout.setVisibility(View.GONE);
        queryCountText = findViewById(R.id.txt_query_count);
        noResultText.setVisibility(View.GONE);
        // A span count of 1 makes the grid a single column of result rows.
        layoutManager =  new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Must run before any result tap, because onPageClick queries dataManager.
        initDataManager();
        getCleverTapId();
        // Either extra may be absent, which leaves country or issueId null; a null issueId never
        // matches a saved query below.
        if(getIntent()!=null){
            country = getIntent().getStringExtra("country");
            issueId  = getIntent().getStringExtra("issueid");
        }
        // The saved query is stored as "query:issueId"; restore it only for the same issue
        savedQuery = UserPrefs.getInstance(this).getSearchedQuery();
        if(!savedQuery.equalsIgnoreCase("")){
            // The lookahead splits only at the last colon, so a query that contains colons
            // survives, e.g. "mars: rover:5521" gives ["mars: rover", "5521"].
            savedQueryParts  = savedQuery.split(":(?=[^:]*$)");
            if(savedQueryParts.length>1 && savedQueryParts[1].equalsIgnoreCase(issueId)){
                // Passing false fills the field without firing onQueryTextSubmit, so the search
                // starts once, from the next line.
                searchView.setQuery(savedQueryParts[0],false);
                searchDiscoverMore(savedQueryParts[0],savedQueryParts[1]);
            }
        }
        closeDiscoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must be assigned before the restored search's response is handled, because onResponse
        // writes its results into this adapter.
        adapter = new SearchResultAdapter(new ArrayList<>(), 0, 0, "",this);
        recyclerView.setAdapter(adapter);
        setupSearchView();
        // With no network transport, the list, close button, progress bar and search field are all
        // hidden and only the no-internet message remains; this also covers a restored search
        // started above.
        if (!AppUtils.hasActiveTransport(this)){
            noResultText.setText(getResources().getString(R.string.no_internet));
            noResultText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            closeDiscoverButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        }else {
            noResultText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            closeDiscoverButton.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        }
        // Touching the list dismisses the keyboard, and returning false lets the RecyclerView
        // still scroll and deliver clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * If this lookup throws (no CleverTap account), cleverTapId stays empty and is sent as an empty "ctp"
     * (a null value would fail the request before it is sent).
     */
    private void getCleverTapId(){
        try{
            CleverTapAPI cleverTapInstance = CleverTapAPI.getDefaultInstance(this);
            cleverTapId = cleverTapInstance.getCleverTapID();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initDataManager(){
        dataManager = new MagazineDatabase(this);
        dataManager.openDatabase();
        userDetails = dataManager.getUserDetails();
    }

    /**
     * Sends the query together with the issue id, CleverTap id and country; the views change only
     * in the callbacks.
     */
    private void searchDiscoverMore(String query,String issueId) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> request = new HashMap<>();
        request.put("q", query);
        request.put("iss", issueId);
        request.put("ctp", cleverTapId);
        request.put("country", country);
        // The Call is stored before enqueue so that a submit made while it is in flight can cancel
        // it.
        call = ApiServiceFactory.magSearchCachedService().getDiscoverMorePages(request);
        call.enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A canceled call has been replaced by a newer search, so it returns without
                // touching the progress bar and list that the newer search now uses.
                if (call.isCanceled())
                    return;
                // On a real failure the list and header are hidden but noResultText is not shown,
                // which leaves only the search field on screen.
                queryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A null body, as with an HTTP error status, changes nothing except hiding the
                // progress bar below.
                if (response.body() != null) {
                    DiscoverResponse discoverResponse = (DiscoverResponse) response.body();
                    List<Hit> magazineDetails = discoverResponse.getHits();
                    // Only the first hit is used, and it counts as a result only when it has at
                    // least one page.
                    if (magazineDetails != null && magazineDetails.size() > 0 && magazineDetails.get(0).getPages() != null && magazineDetails.get(0).getPages().size() > 0) {
                        adapter.updateResults(magazineDetails.get(0).getPages(), magazineDetails.get(0).getMagDetails().getMagId(), magazineDetails.get(0).getIssue().getIssId(), magazineDetails.get(0).getMagDetails().getMagName(), query);
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.GONE);
                        // The header shows the query and the page count, e.g. "solar (7)" for
                        // seven matching pages.
                        queryCountText.setText(query + " (" + magazineDetails.get(0).getPages().size() + ")");
                        queryLayout.setVisibility(View.VISIBLE);
                        // The query is saved only after a non-empty result, in the "query:issueId"
                        // form that onCreate splits at its last colon.
                        UserPrefs.getInstance(PDFSearchActivity.this).setSearchedQuery(query + ":" + issueId);
                    } else {
                        queryLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultText.setText(getResources().getString(R.string.no_result_found));
                        noResultText.setVisibility(View.VISIBLE);
                        // In landscape the keyboard is closed so that it does not cover the
                        // no-result message.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        }
                    }
                }
                // Runs for every response, including one with a null body.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Sets up the SearchView as an always-expanded field with the app font, the locale's text
     * direction, a tinted close button, a grey cursor and a theme-dependent text color.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Uses the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(PDFSearchActivity.this);
        // There is no submit button, so a search runs from the keyboard's action key.
        searchView.setSubmitButtonEnabled(false);
        // Stops the keyboard from switching to full-screen extract mode in landscape, so the
        // results stay visible.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        Typeface font = Typeface.createFromAsset(getAssets(), "Hind-Light.ttf");
        searchEditText.setTypeface(font);
        boolean isRightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        if(isRightToLeft)
            searchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        else
            searchEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        // Sets the cursor drawable through a private TextView field; if the field is missing or
        // inaccessible, the exception is printed and the default cursor is kept.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchEditText, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEditText.setHint(getResources().getString(R.string.search_keywords) + "...");
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        // Only an explicit app-wide MODE_NIGHT_YES gives light text; any other default, including
        // following the system, gives black text.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            searchEditText.setTextColor(getResources().getColor(R.color.white87));
        } else {
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }
        searchEditText.setTextSize(14f);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0,0,0,0);
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The header for the previous query is hidden at once so it never labels the results of
        // the new one.
        queryLayout.setVisibility(View.GONE);
        // Canceling makes the old call's onFailure return early, so its result cannot overwrite
        // the new search.
        if(call!=null)
            call.cancel();
        if (query != null && !query.equals("")) {
            searchDiscoverMore(query,issueId);
        } else {
            recyclerView.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
        }
        // Returning true marks the submit as handled, so SearchView does not also launch its own
        // search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing triggers no search; only a submit does.
        return false;
    }
    @Override
    public void onPageClick(String magazineId, String magazineName, String editionId, String pageNumber) {
        new CoroutineAsyncTask<String, String, Intent>("onReadTapped") {
            @Override public Intent doInBackground(String... args) {
                // The args keep the order passed to execute: magazine id, edition id, page number,
                // magazine name.
                ArrayList<Issues> issuesList = dataManager.getIssues(args[0], "", args[1]);
                if (issuesList != null && issuesList.size() > 0) {
                    Intent intent = new Intent(PDFSearchActivity.this, PDFActivity.class);
                    intent.putExtra("magazineName", args[3]);
                    intent.putExtra("magazineId", args[0]);
                    intent.putExtra("editionId", args[1]);
                    intent.putExtra("page", args[2]);
                    intent.putExtra("user_selected", "bookmark");
                    intent.setAction(Intent.ACTION_VIEW);
                    // CLEAR_TOP returns to an existing PDFActivity in the task instead of stacking
                    // a new one, and closes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    return intent;
                } else {
                    // These extras use different keys ("magazine_id", "issueId", "pNo") from the
                    // ones sent to PDFActivity.
                    Intent intent1 = new Intent(PDFSearchActivity.this, IssueActivityNew.class);
                    intent1.putExtra("magazine_id", args[0]);
                    intent1.putExtra("issueId", args[1]);
                    intent1.putExtra("pNo",args[2]);
                    return intent1;
                }
            }

            @Override public void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                // The lookup can finish after the user has left, so nothing is started once the
                // activity is finishing.
                if (!isFinishing() && intent != null) {
                    startActivity(intent);
                }
            }
        }.execute(magazineId, editionId, pageNumber, magazineName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the super call finishes the activity, so the fade replaces the default exit
        // animation.
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

}

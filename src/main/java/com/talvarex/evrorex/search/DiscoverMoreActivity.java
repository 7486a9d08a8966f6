/*
 * Shows the pages of one magazine issue that matched a search, and opens a chosen page in the PDF
 * reader. onCreate first loads the stored user record and the CleverTap ID. It then takes the
 * query, country and issue ID from the launching intent and requests matching pages from the
 * cached search service. The first hit in the response fills the title and a one-column grid
 * through DiscoverPagesAdapter, which reports taps back to onPageClick. A tap either asks a new
 * user to log in, or builds a PDFActivity intent on a background task and starts it if this screen
 * is still open.
 */
package com.talvarex.evrorex.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.search.model.MagLog;
import com.talvarex.evrorex.search.model.discoverpages.DiscoverResponse;
import com.talvarex.evrorex.search.model.discoverpages.Hit;
import com.talvarex.evrorex.search.model.discoverpages.Page;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.HashMap;
import java.util.List;

import adapter.DiscoverPagesAdapter;
import app.database.MagazineDatabase;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverMoreActivity extends AppCompatActivity implements DiscoverPagesAdapter.PageClickListener
{
    private RecyclerView discoverRecyclerView;
    private GridLayoutManager layoutManager;
    private DiscoverPagesAdapter pagesAdapter;
    private LinearLayout closeButton;
    private ProgressBar progressBar;
    private TextView magazineNameView;
    private String query, country, cleverTapId = "";
    private int issueId;
    private MagazineDatabase dataManager;
    private UserDetails userDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_discover_more);

        discoverRecyclerView = this.findViewById(R.id.discoverMoreRecyclerView);
        closeButton = this.findViewById(R.id.btn_close_discover_more);
        progressBar = this.findViewById(R.id.progress_bar_discover_more);
        magazineNameView = this.findViewById(R.id.discover_magazine_name);
        // A span count of one makes the grid a single column of pages.
        layoutManager = new GridLayoutManager(this,1);
        discoverRecyclerView.setLayoutManager(layoutManager);
        discoverRecyclerView.setHasFixedSize(true);

        // Both calls must come before loadDiscoverPages, which sends cleverTapId, and before any
        // page tap, which reads userDetails.
        loadUserDetails();
        getCleverTapId();

        if(getIntent() != null)
        {
            country = getIntent().getStringExtra("country");
            query = getIntent().getStringExtra("q");
            // A missing issueid extra becomes 0, and missing country or q extras stay null.
            issueId = getIntent().getIntExtra("issueid",0);
            loadDiscoverPages(query, issueId);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Method to get the clever tap id
     */
    private void getCleverTapId()
    {
        // Any exception here is only printed, and cleverTapId stays empty for the request and the
        // log.
        try {
            CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(this);
            cleverTapId = clevertapDefaultInstance.getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load logged in user details
     */
    private void loadUserDetails(){
        dataManager = new MagazineDatabase(this);
        dataManager.openDatabase();
        userDetails = dataManager.getUserDetails();
    }


    /**
     * Sends the parameters q, iss, ctp and country and fetches pages asynchronously; Retrofit on
     * Android delivers the callback on the main thread, so the views can be updated there
     * directly.
     */
    private void loadDiscoverPages(String query, Integer issueId)
    {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> defaultMap = new HashMap<>();
        defaultMap.put("q", query);
        defaultMap.put("iss", String.valueOf(issueId));
        defaultMap.put("ctp", cleverTapId);
        defaultMap.put("country", country);

        Call<DiscoverResponse> response = ApiServiceFactory.magSearchCachedService().getDiscoverMorePages(defaultMap);
        response.request().url();
        response.enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(Call call, Response response)
            {
                // A null body or an empty hit list leaves the grid without an adapter, and only
                // the progress bar is hidden.
                if(response.body() != null && !((DiscoverResponse) response.body()).getHits().isEmpty()){
                    DiscoverResponse discoverResponse = ((DiscoverResponse) response.body());
                    List<Hit> hit = discoverResponse.getHits();

                    // Only the first hit is shown; its pages, magazine ID, issue ID and magazine
                    // name go to the adapter, with this activity as the click listener.
                    List<Page> pages = hit.get(0).getPages();
                    // The title reads magazine name, a spaced dash, then issue name, e.g. "Name -
                    // Issue".
                    magazineNameView.setText(hit.get(0).getMagDetails().getMagName() + " - " + hit.get(0).getIssue().getIssName());
                    pagesAdapter = new DiscoverPagesAdapter(pages, hit.get(0).getMagDetails().getMagId(), hit.get(0).getIssue().getIssId(),hit.get(0).getMagDetails().getMagName(), DiscoverMoreActivity.this);
                    discoverRecyclerView.setAdapter(pagesAdapter);
                    progressBar.setVisibility(View.GONE);

                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // On a network failure the grid stays empty and no message is shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPageClick(String magazineId, String magazineName, String edition,  String pageNumber) {
        MagLog magLog = new MagLog();
        magLog.setEvent("click");
        magLog.setValue(magazineId);
        magLog.setType("discover");
        magLog.setMn("");
        // A user ID that is null, empty or "0" is logged as "0"; for example "57" is kept and ""
        // becomes "0".
        if(userDetails.getUserID() != null && !"".equals(userDetails.getUserID()) && !"0".equals(userDetails.getUserID())){
            magLog.setAd(userDetails.getUserID());
        }else {
            magLog.setAd("0");
        }
        magLog.setCt(country);
        magLog.setPt("android");
        magLog.setQ(query);
        magLog.setCtp(cleverTapId);

        // When the isNewUser preference is "1", the login prompt is shown and no reader is opened.
        if(UserPrefs.getInstance(this).getStringPref("isNewUser").equals("1")){
            AppUtils.showLoginForPurchase(this);

        }else{
            // The issue lookup and the intent are built in doInBackground, and the result is
            // handed to onPostExecute.
            new CoroutineAsyncTask<String, Void, Intent>("discover") {
                @Override
                public Intent doInBackground(String... params) {
                    // The indexes follow the execute arguments: 0 is the magazine ID, 1 the
                    // edition, 2 the page, and 3 the magazine name.
                    String magId = params[0];
                    String magName = params[3];
                    String issdate = params[1];
                    String pageNumber = params[2];
                    dataManager.getIssues(magId, "", issdate);
                    Intent intent = new Intent(DiscoverMoreActivity.this, PDFActivity.class);
                    intent.putExtra("magazineName", magName);
                    intent.putExtra("magazineId", magId);
                    intent.putExtra("editionId", issdate);
                    intent.putExtra("page", pageNumber);
                    intent.putExtra("user_selected", "bookmark");
                    intent.putExtra("comingFrom","search-pdf");
                    intent.setAction(Intent.ACTION_VIEW);
                    // setFlags replaces any earlier flags; CLEAR_TOP removes activities stacked
                    // above an existing PDFActivity in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    return intent;
                }

                @Override
                public void onPostExecute(Intent intent) {
                    super.onPostExecute(intent);
                    // isFinishing stops the reader from being started after the user has closed
                    // this screen during the lookup.
                    if (!isFinishing() && intent != null) {
                        startActivity(intent);
                    }
                }
            }.execute(magazineId, edition, pageNumber,magazineName);

        }
    }
}

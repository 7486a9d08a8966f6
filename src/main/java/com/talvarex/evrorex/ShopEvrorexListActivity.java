/*
 * Shows a paged grid of shop articles for the user's store. Pages are requested through
 * ShopEvrorexTask, which reports back through onShopEvrorexLoaded. onCreate reads user details
 * from the local database, builds the grid and adapter, then requests page 0; scrolling to the end
 * requests the next page, guarded by the loading flag. Each result is appended to the items list
 * that backs the adapter, and the page counter is rolled back when a request returns null or
 * nothing. The column count depends on the screen_type resource and on orientation, and it is
 * rebuilt on configuration change.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.ShopEvrorexTask;
import com.talvarex.evrorex.utils.AppUtils;

import app.adapters.ShopArticlesAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopEvrorexListActivity extends AppCompatActivity implements ShopEvrorexTask.ShopEvrorexListener {

    private MagazineDatabase database;
    private UserDetails userDetails;
    private RecyclerView recyclerView;
    private ShopArticlesAdapter adapter;
    /**
     * Backing list shared with the adapter; each loaded page is appended to its end.
     */
    private ArrayList items;
    /**
     * True while a scroll-triggered page request is pending, so further scroll events don't
     * request another page.
     */
    private boolean loading = false;
    /**
     * Index of the last requested page; it starts at 0 and is incremented before each scroll
     * request.
     */
    private int page = 0;
    private GridLayoutManager layoutManager;
    private RelativeLayout progressLayout;
    private LinearLayout noInternetLayout;

    /**
     * Skips setup when both the database and the user details are already present; otherwise it
     * opens the database if needed and reads the user details that supply the store ID.
     */
    private void initDatabase() {
        if (userDetails != null && database != null) {
            return;
        }
        database = new MagazineDatabase(this);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        userDetails = database.getUserDetails();
    }

    /**
     * Requests the current page and shows the progress view when a network transport is active.
     * Without one it shows the no-internet view, and tapping that view calls this method again.
     */
    private void loadShopListing() {
        if (AppUtils.hasActiveTransport(ShopEvrorexListActivity.this)) {
            noInternetLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            new ShopEvrorexTask(this, userDetails.getStoreID(), String.valueOf(page));
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShopEvrorexLoaded(ArrayList listItem) {
        if (listItem != null) {
            int size = items.size();
            items.addAll(listItem);
            adapter.notifyItemRangeInserted(size, listItem.size());
            if (listItem.size() == 0) {
                page--;
            }
        } else {
            page--;
        }
        // Clearing loading here lets scrolling trigger requests again.
        loading = false;
        progressLayout.setVisibility(View.GONE);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * When this is the only activity in its task, back opens SplashActivity instead of running the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first visible position is read before the layout manager is replaced, so the list
        // can be scrolled back to it afterwards.
        int position = layoutManager.findFirstVisibleItemPosition();
        // Screen types "2" and "3" get one more column than the others: 2 in portrait and 3 in
        // landscape, against 1 and 2.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getString(R.string.screen_type).equals("2") || getResources().getString(R.string.screen_type).equals("3")) {
                layoutManager = new GridLayoutManager(this, 2);
            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }
        } else {
            if (getResources().getString(R.string.screen_type).equals("2") || getResources().getString(R.string.screen_type).equals("3")) {
                layoutManager = new GridLayoutManager(this, 3);
            } else {
                layoutManager = new GridLayoutManager(this, 2);
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.scrollToPosition(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen type "1" is locked to portrait.
        if(getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_shop_evrorex_list);
        initDatabase();

        recyclerView = (RecyclerView) findViewById(R.id.shop_listing);

        // Starts with 2 columns for screen types "2" and "3" or in landscape, and 1 otherwise;
        // unlike onConfigurationChanged, these screen types start with 2 columns even in
        // landscape.
        if (getResources().getString(R.string.screen_type).equals("2") || getResources().getString(R.string.screen_type).equals("3") || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new GridLayoutManager(this, 1);
        }
        recyclerView.setLayoutManager(layoutManager);

        final Button btnToScrollTop = (Button) findViewById(R.id.btn_to_scroll_top);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);

        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                // The scroll-to-top button appears once the first visible item is at position 2 or
                // later.
                if (pastVisiblesItems >= 2) {
                    btnToScrollTop.setVisibility(View.VISIBLE);
                } else {
                    btnToScrollTop.setVisibility(View.GONE);
                }

                // Request the next page once the end of the list is reached
                if ((pastVisiblesItems + visibleItemCount) == totalItemCount && !loading) {
                    // The end is reached when the first visible position plus the child count
                    // equals the item count, for example 16 + 4 == 20. loading is set before the
                    // task is created, so later scroll events skip the request until
                    // onShopEvrorexLoaded clears it.
                    loading = true;
                    progressLayout.setVisibility(View.VISIBLE);
                    // page is incremented before it is sent, so the first scroll request asks for
                    // page 1 after the initial page 0.
                    new ShopEvrorexTask(ShopEvrorexListActivity.this, userDetails.getStoreID(), String.valueOf(++page));
                }
            }
        });
        btnToScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });

        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShopListing();
            }
        });

        // The list and adapter exist before the first request because onShopEvrorexLoaded appends
        // to items and notifies the adapter.
        items = new ArrayList();
        adapter = new ShopArticlesAdapter(items, this);
        recyclerView.setAdapter(adapter);

        loadShopListing();

        // Records a page view for this listing, tagged with the OS.
        HashMap<String, String> params = new HashMap<>();
        params.put("OS", "Android");
        params.put("Page", "Shop On Evrorex Listing");
        AppUtils.trackPageView(this,params);
    }
}

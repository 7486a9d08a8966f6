/*
 * Shows a grid of the user's purchased magazines under a category title taken from the launching
 * intent's "categoryname" extra. onCreate first calls loadUserDetails so the shared database
 * helper and user details exist, then loadMagazines queries purchases filtered by the user's age
 * rating and a stored language setting and turns them into grid items. The grid's column count
 * comes from integer resources and depends on the current orientation. The toolbar's navigation
 * arrow acts as back.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import o6.MagazineGridAdapter;
import app.database.MagazineDatabase;

public class FavoriteCategoryActivity extends AppCompatActivity {

    private RecyclerView favouriteGrid;
    MagazineGridAdapter adapter;
    /**
     * Holds the Magazines items built by loadMagazines; this same list is handed to the grid
     * adapter in onCreate.
     */
    List magazineList = new ArrayList<>();
    private String screenType;
    private Toolbar toolbar;
    private ArrayList favouriteList = new ArrayList<>();
    private MagazineDatabase databaseHelper;
    private UserDetails userDetails;
    private TextView favText;
    private Context context;
    private GridLayoutManager layoutManager;
    private String pendingFilter;

    public FavoriteCategoryActivity() {
    }

    /**
     * Needs databaseHelper and userDetails already set by loadUserDetails. Reads the
     * "store_language" preference, which defaults to the clause mag_lang='All', and passes it with
     * the user's age rating to getPurchases. Each Purchases row is copied into a Magazines item
     * with its id, image path and name. For example, three purchases where one has an empty id
     * give two grid items.
     */
    private ArrayList loadMagazines() {
        ArrayList magazines = new ArrayList<>();

        String lang = UserPrefs.getInstance(this).getStringWithDefault("store_language", "mag_lang='All'");
        lang = lang + "";
        ArrayList list = new ArrayList();
        list = databaseHelper.getPurchases(userDetails.getAgeRating(),lang);
        ArrayList<Magazines> listArrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
                Magazines magazines1 = new Magazines();
                magazines1.setMid(((Purchases) list.get(i)).getMagId());
                magazines1.setAn_lmi(((Purchases) list.get(i)).getImagePath());
                // A null purchase name is stored as an empty string so the item always carries a
                // non-null name.
                if (((Purchases) list.get(i)).getMagName() == null) {
                    magazines1.setMn("");
                } else
                    magazines1.setMn(((Purchases) list.get(i)).getMagName());
            // Rows with an empty magazine id are dropped and never reach the adapter.
            if (!magazines1.getMid().isEmpty()) {
                listArrayList.add(magazines1);
            }

            }

        return listArrayList;
    }


    /**
     * Creates the helper and reads user details only when either field is still null, so repeated
     * calls reuse the existing connection. The database is opened only if it is not already open.
     */
    public void loadUserDetails() {
        if (userDetails == null || databaseHelper == null) {
            databaseHelper = new MagazineDatabase(this);
            if (!databaseHelper.getDatabase().isOpen()) {
                databaseHelper.openDatabase();
            }
            userDetails = databaseHelper.getUserDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favcategory);
        screenType = getResources().getString(R.string.screen_type);
        // A screen_type resource of "1" locks the screen to portrait; any other value leaves
        // rotation free.
        if (screenType.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.new_back);
        favouriteGrid = (RecyclerView) findViewById(R.id.mGridFavourite);
        favText = (TextView)findViewById(R.id.favText);
        // Must come before loadMagazines, which reads both databaseHelper and userDetails.
        loadUserDetails();
        magazineList = loadMagazines();
        String title = getIntent().getStringExtra("categoryname");
        favText.setText(title.toUpperCase());
        adapter = new MagazineGridAdapter(FavoriteCategoryActivity.this, magazineList,pendingFilter);
        // Configuration orientation 1 is the platform's portrait constant. Portrait uses
        // grid_count columns, and every other orientation uses grid_count_land.
        if(1 == FavoriteCategoryActivity.this.getResources().getConfiguration().orientation)
            layoutManager = new GridLayoutManager(context,getResources().getInteger(R.integer.grid_count));
        else
            layoutManager = new GridLayoutManager(context,getResources().getInteger(R.integer.grid_count_land));

        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip re-measuring itself.
        favouriteGrid.setHasFixedSize(true);
        favouriteGrid.setLayoutManager(layoutManager);
        favouriteGrid.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's navigation arrow reports the home id. It is routed to the normal back
        // handling, and returning true marks the tap as handled.
        if (id==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the signed-in user's saved clips from the local MagazineDatabase in a RecyclerView grid,
 * with text search, per-clip delete and make-public actions, and a login prompt when no user ID is
 * stored. onAttach stores the Context that every later step uses, onCreate opens the database and
 * sizes row images, and onCreateView binds views and starts loadClippings, which reads user
 * details off the UI thread and fills the grid after a short delay. The inner ClippingAdapter
 * reads the outer clippings field on each call, so any path that replaces that list must call
 * notifyDataSetChanged. Delete and make-public call the server, and on success remove the clip
 * locally and rebuild both lists through refreshClippings.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.evrorex.client.MagazineApiClient;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Clippings;
import com.talvarex.evrorex.models.DeleteClippings;
import com.talvarex.evrorex.models.JsonResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.trendingclips.UserClipsReaderActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.ScrollStateListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Lists the signed-in user's saved clips with search, delete and make-public actions.
 */

public class ClippingFragment extends Fragment {

    private RecyclerView clippingGrid;
    private Button loginButton;
    private EditText searchEditText;
    private int orientation;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * use it.
     */
    private Context context;
    private LoadingDialog progressDialog;
    /**
     * Reloaded from the database by several background tasks and by setupSearch; listeners and
     * refreshClippings read getUuID from whichever load ran last.
     */
    private UserDetails userDetails;
    private MagazineDatabase database;
    private LinearLayout clippingParent, loginLayout, nothingFoundLayout, editTextLayout;
    /**
     * Computed once in onCreate and shared by every row's image; it stays null in landscape when
     * screenType is neither "2" nor "3", so those rows keep the size from their layout.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Filled by updateDisplayMetrics and used only to size the search box.
     */
    private DisplayMetrics displayMetrics;
    private LinearLayout closeButton;
    private String screenType;
    private HomeCallback scrollCallbacks;
    private TextView nothingFoundText;
    private FrameLayout listAnimateLayout;
    /**
     * The list the adapter shows; database queries replace it with a new instance rather than
     * filling it, so code must always go through the field instead of keeping a reference.
     */
    private ArrayList<Clippings> clippings = new ArrayList<>();
    /**
     * The unfiltered set; its size, not the filtered count, decides the empty state in search and
     * refresh.
     */
    private ArrayList<Clippings> allClippings = new ArrayList<>();
    private ArrayList<Clippings> clippingsBackup = new ArrayList<>();

    /**
     * The escaped text last typed; empty means unfiltered, and refreshClippings reuses it so a
     * delete during a search keeps the filter.
     */
    private String searchQuery = "";
    private ImageLoader imageLoader;

    /**
     * Null until setupRecyclerView first runs, then reused for the life of the fragment.
     */
    private ClippingAdapter adapter;

    /**
     * The HomeActivity cast gives the scroll listener its bottom-bar callbacks; other hosts leave
     * scrollCallbacks null. computeItemLayoutParams must run here, before any row view holder is
     * created, because holders read itemLayoutParams only once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof HomeActivity)
            scrollCallbacks = (HomeCallback) getActivity();
        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(context);
        progressDialog = new LoadingDialog(context, false);
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        initViews();
        computeItemLayoutParams();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    /**
     * Views are bound before loadClippings so its async callbacks have targets; the grid's scroll
     * listener shows the bottom bar on scroll up and hides it on scroll down, only when a
     * HomeCallback host exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view=inflater.inflate(R.layout.clipping_layout,container,false);
        clippingParent = (LinearLayout)view.findViewById( R.id.mLinearClippingParent );
        editTextLayout = (LinearLayout) view.findViewById( R.id.mLinearEditTxt );
        loginLayout = (LinearLayout) view.findViewById( R.id.mLinearClippingLogin );
        nothingFoundLayout = (LinearLayout) view.findViewById( R.id.mNothingFoundClipppingFrag );
        closeButton = (LinearLayout) view.findViewById( R.id.mClipCloseButton );
        clippingGrid = (RecyclerView) view.findViewById( R.id.mClippingGridFrag );
        listAnimateLayout = (FrameLayout) view.findViewById( R.id.clipping_list_animate_layout );
        loginButton = (Button) view.findViewById( R.id.mBtnLogClippingFrag );
        searchEditText = (EditText)view.findViewById( R.id.mEditTxtSearchClip );
        nothingFoundText = (TextView) view.findViewById( R.id.mTxtNothingFoundClippingFrag );
        clippingGrid.setOnScrollListener(new ScrollStateListener() {
            @Override
            public void onScrollUp() {
                if (scrollCallbacks != null)
                    scrollCallbacks.showBottomBar();
            }

            @Override
            public void onScrollDown() {
                if (scrollCallbacks != null)

                    scrollCallbacks.hideBottomBar();
            }
        });
        loadClippings();
        setupSearch();
        setupClickListeners();
    return view;
    }

    /**
     * Reads user details on the thread pool, then on the main thread branches on the user ID: a
     * non-empty ID shows the list, null or "" shows the login layout. The isAdded check skips all
     * view work if the fragment was detached while the read ran.
     */
    public void loadClippings() {
        AsyncTask<Void,Void,Void> userAsyncTask = new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = database.getUserDetails();
                return null;
        }
      @Override
        protected void onPostExecute(Void aVoid){
              super.onPostExecute(aVoid);
              if(isAdded()){
              if(userDetails.getUserID() !=null && !userDetails.getUserID().equals("")){
              // Dims the grid to 0.3 alpha and shows the overlay; crossFadeOut at the end of the
              // delayed block reverses this.
              crossFadeIn(clippingGrid,listAnimateLayout);
                      loginLayout.setVisibility(View.GONE);
                      updateDisplayMetrics();
                      // On screen types "2" and "3" the search box is centered at half the screen
                      // width, for example 600 px on a 1200 px wide screen.
                      if (screenType.equals("2") || screenType.equals("3")){
                          LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                          layoutparam.gravity =  Gravity.CENTER;
                          layoutparam.setMargins(0, 15, 0, 0);
                          editTextLayout.setLayoutParams(layoutparam);
                      }
                      clippings.clear();
                      allClippings.clear();
                      // The Handler is created on the main thread, so the database query and view
                      // updates run there 500 ms later.
                      new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              // Replaces the list; allClippings then takes the same entries so
                              // search can tell an empty account from an empty result.
                              clippings = database.getClippings(userDetails.getUuID(), "1");
                              allClippings.addAll(clippings);
                              if (clippings.size() > 0) {
                                  nothingFoundLayout.setVisibility(View.GONE);
                                  clippingParent.setVisibility(View.VISIBLE);
                                  editTextLayout.setVisibility(View.VISIBLE);
                                  setupRecyclerView();
                              }
                              else{
                                  clippingParent.setVisibility(View.GONE);
                                  editTextLayout.setVisibility(View.GONE);
                                  nothingFoundLayout.setVisibility(View.VISIBLE);
                              }

                              crossFadeOut(clippingGrid,listAnimateLayout);
                          }
                      },500);
              }
              else{
                  // The grid still gets a layout manager and adapter while signed out, and every
                  // content layout is hidden except the login prompt.
                  setupRecyclerView();
                  clippingParent.setVisibility(View.GONE);
                  editTextLayout.setVisibility(View.GONE);
                  nothingFoundLayout.setVisibility(View.GONE);
                  loginLayout.setVisibility(View.VISIBLE);
              }
          }
        }
        };
        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other AsyncTasks.
        userAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The context must be an Activity, since the cast is needed to reach its WindowManager.
     */
    public void updateDisplayMetrics() {
        orientation = context.getResources().getConfiguration().orientation;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Sends the stored user token and clip ID on a worker thread. A null response, from a network
     * error, a caught exception or an empty body, shows the connectivity toast; any status other
     * than "Success" shows the failure toast. On success it logs an engagement event and removes
     * the clip from the database and the shown list. The progress dialog is hidden on every
     * outcome.
     */
    private void makeClippingPublic(final int position, final String clipId) {
        AsyncTask<Void, Void, JsonResponse> asyncTask = new AsyncTask<Void, Void, JsonResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected JsonResponse doInBackground(Void... params) {
                userDetails = database.getUserDetails();
                Call<JsonResponse> call;
                JsonResponse jsonResponse = null;
                ApiServices apiServices = ApiClient.getApiServices();
                try {
                    call = apiServices.clipmakeItPublic(UserPrefs.getInstance(context).getUserTokenFrom(context), clipId);
                    // execute blocks this worker thread; any exception is caught and leaves
                    // jsonResponse null, which onPostExecute reports as a connectivity problem.
                    jsonResponse = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonResponse;
            }

            @Override
            protected void onPostExecute(JsonResponse jsonResponse) {
                super.onPostExecute(jsonResponse);
                if(jsonResponse != null){
                    if(jsonResponse.getStatus().equals("Success")){
                        HashMap<String, Object> eventParam = new HashMap<>();
                        eventParam.put("OS", "Android");
                        eventParam.put("Action", "MC - Private to Public");
                        eventParam.put("Page", "My Collections Page");
                        eventParam.put("Type", "Clips");
                        AppUtils.trackEngagement(context, eventParam);
                        database.removeClipping(clipId);
                        // The position is the one captured when the row was bound;
                        // refreshClippings then replaces the list from the database.
                        clippings.remove(position);
                        adapter.notifyDataSetChanged();
                        refreshClippings();
                    }else{
                        Toast.makeText(context, context.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context,context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }
                hideProgress();
            }
        };
        // With no network the task never starts, so no progress dialog appears.
        if (AppUtils.isNetworkAvailable(context))
            asyncTask.execute();
        else
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a UserId from the stored user's UUID, the clip ID, the OS string and the device
     * ANDROID_ID, and sends it through MagazineApiClient on a worker thread. Success removes the
     * clip locally the same way as make-public; a null response or other status shows a toast, and
     * the dialog is hidden either way.
     */
    private void deleteClipping(final int position, final String cid, final String iid, final String mid, final String notes, final String page, final String uid, final String ad) {
        AsyncTask<Void, Void, DeleteClippings> deleteClippingsAsyncTask = new AsyncTask<Void, Void, DeleteClippings>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected DeleteClippings doInBackground(Void... params) {
                userDetails = database.getUserDetails();
                DeleteClippings clippingsResponse;
                MagazineApiClient billingProvider = new MagazineApiClient(context);
                UserId userInfo = new UserId();
                userInfo.setUid(userDetails.getUuID());
                userInfo.setCid(cid);
                userInfo.setOs("android");
                userInfo.setUdid(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                clippingsResponse = billingProvider.deleteClippings(userInfo);
                return clippingsResponse;
            }

            @Override
            protected void onPostExecute(DeleteClippings clippingsResponse) {
                super.onPostExecute(clippingsResponse);
                if (clippingsResponse != null) {
                    if (clippingsResponse.getStatus().equals("Success")) {
                        database.removeClipping(cid);
                        clippings.remove(position);
                        adapter.notifyDataSetChanged();
                        refreshClippings();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }
                hideProgress();
            }
        };
        if (AppUtils.isNetworkAvailable(context))
            deleteClippingsAsyncTask.execute();
        else
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the UI thread and needs userDetails and adapter already set. With an active search,
     * the shown list is the filtered result while allClippings is the full set, so the grid stays
     * visible with zero rows when the user still has clips but none match. Only when the account
     * has no clips does the nothing-found layout appear.
     */
    private void refreshClippings() {
        clippings.clear();
        allClippings.clear();

        if (searchQuery != null && !searchQuery.isEmpty()) {
            clippings = database.searchClippings(searchQuery, userDetails.getUuID(), "1");
            allClippings = database.getClippings(userDetails.getUuID(), "1");
        } else {
            clippings = database.getClippings(userDetails.getUuID(), "1");
            allClippings = database.getClippings(userDetails.getUuID(), "1");
        }

        if (allClippings.size() > 0) {
            nothingFoundLayout.setVisibility(View.GONE);
            editTextLayout.setVisibility(View.VISIBLE);
            clippingParent.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            clippingParent.setVisibility(View.GONE);
            editTextLayout.setVisibility(View.GONE);
            nothingFoundLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The isShowing checks let delete and make-public overlap without showing the dialog twice or
     * dismissing one that is not shown.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * On each text change it toggles the close button and then requeries: empty text restores the
     * full list, other text searches with single quotes doubled. Visibility then follows
     * allClippings, and the adapter is notified only once it exists.
     */
    private void setupSearch() {
        userDetails = database.getUserDetails();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 0) {
                    // INVISIBLE keeps the button's space in the layout, so the field does not
                    // shift.
                    closeButton.setVisibility(View.INVISIBLE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }
                clippings.clear();
                if (s.toString().length() == 0) {
                    searchQuery = "";
                    clippings = database.getClippings(userDetails.getUuID(),"1");
                } else {
                    String query = s.toString();
                    // escape single quotes for the database search
                    if (query.contains("'")) {
                        query = query.replace("'", "''");
                    }
                    // Stored escaped, for example "don't" as "don''t", so refreshClippings can
                    // pass it straight to searchClippings.
                    searchQuery = query;
                    clippings = database.searchClippings(query, userDetails.getUuID(),"1");
                }
                // A search with no matches still shows the grid with zero rows, because this
                // checks the full set.
                if (allClippings.size() == 0) {
                    editTextLayout.setVisibility(View.VISIBLE);
                    clippingParent.setVisibility(View.GONE);
                    nothingFoundLayout.setVisibility(View.VISIBLE);
                } else if (adapter != null) {
                    editTextLayout.setVisibility(View.VISIBLE);
                    clippingParent.setVisibility(View.VISIBLE);
                    nothingFoundLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The login button clears the "collection_store_instance" flag and starts LoginNewActivity
     * with request code 501. The close button clears the query and text; setText("") also fires
     * onTextChanged, so the full list is queried twice.
     */
    private void setupClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent loginIntent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(loginIntent, 501);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = "";
                searchEditText.setText("");
                clippings.clear();
                clippings = database.getClippings(userDetails.getUuID(),"1");
                if (clippings.size() == 0) {
                    editTextLayout.setVisibility(View.VISIBLE);
                    clippingParent.setVisibility(View.GONE);
                    nothingFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    editTextLayout.setVisibility(View.VISIBLE);
                    nothingFoundLayout.setVisibility(View.GONE);
                    clippingParent.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The text turns black once the field gains focus and nothing here sets it
                    // back.
                    searchEditText.setTextColor(Color.BLACK);
                }
            }
        });
        // A click only logs a search engagement event; the search itself runs from the
        // TextWatcher.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventParam = new HashMap<>();
                eventParam.put("OS", "Android");
                eventParam.put("Action", "MC - Clips - Search");
                eventParam.put("Page", "My Collections Page");
                eventParam.put("Type", "Clips");
                AppUtils.trackEngagement(context, eventParam);
            }
        });
    }

    /**
     * Passes the current shown list, filtered when a search is active, with the tapped position;
     * putParcelableArrayListExtra requires Clippings to be Parcelable.
     */
    private void openClipReader(int position) {
        UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
        Intent intent = new Intent(context, UserClipsReaderActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("clipList", clippings);
        startActivityForResult(intent, 503);
    }

    /**
     * Column count comes from separate portrait and landscape integer resources, and a new
     * GridLayoutManager is set on each call. The adapter is created once and re-attached only when
     * the grid holds a different one.
     */
    private void setupRecyclerView() {
        if (isAdded()) {
            if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
                GridLayoutManager gridlayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_clipping));
                clippingGrid.setHasFixedSize(true);
                clippingGrid.setLayoutManager(gridlayoutManager);
            } else {
                GridLayoutManager gridlayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_clipping_land));
                clippingGrid.setHasFixedSize(true);
                clippingGrid.setLayoutManager(gridlayoutManager);
            }
            if (adapter == null) {
                adapter = new ClippingAdapter(context);
                clippingGrid.setAdapter(adapter);
            } else {
                if (clippingGrid.getAdapter() != adapter)
                    clippingGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Sets each row image height as a fraction of screen width: portrait uses width/3 for type "3"
     * and width/2 otherwise; landscape uses width/3 for "2" and width/4 for "3". For example, 1080
     * px in portrait with type "2" gives 540 px. Other landscape types leave the field unchanged.
     */
    private void computeItemLayoutParams() {
        int orientation = context.getResources().getConfiguration().orientation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 2);
                itemLayoutParams.gravity = Gravity.CENTER;
            } else if (screenType.equals("3")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 3);
                itemLayoutParams.gravity = Gravity.CENTER;
            } else {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 2);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
        } else {
            if (screenType.equals("2")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 3);
                itemLayoutParams.gravity = Gravity.CENTER;
            } else if (screenType.equals("3")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
        }
    }
    /**
     * Every method reads the outer clippings field, so replacing that list and notifying is enough
     * to change the rows.
     */
    private class ClippingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        LayoutInflater inflater;

        public ClippingAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.clipping_row, null);
            return new ClipViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ClipViewHolder clipViewHolder = (ClipViewHolder) holder;
            try {
                DateFormat clipDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                Calendar dateCalendar = Calendar.getInstance();
                // ad holds seconds, multiplied by 1000 for Calendar's milliseconds. A parse
                // failure is caught and skips setText, so the date view keeps whatever text it
                // already had.
                dateCalendar.setTimeInMillis(Long.parseLong(clippings.get(position).getAd())*1000);
                clipViewHolder.clipDate.setText(getResources().getString(R.string.saved_on)+" "+clipDateFormat.format(dateCalendar.getTime()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            clipViewHolder.clipDescription.setText(clippings.get(position).getNotes());
            clipViewHolder.clipDescription.setTextSize(15);
            clipViewHolder.clipDate.setTextSize(13);
            // The image path is built from the clip's mid, iid and cid fields in that order.
            String clipImageUrl = "http://clip-images.example/app/clip/"+clippings.get(position).getMid()+"/"+clippings.get(position).getIid()+"/"+clippings.get(position).getCid()+".jpg";
            imageLoader.loadImage(clipImageUrl, clipViewHolder.clipImage);
            clipViewHolder.clipRowParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> eventParam = new HashMap<>();
                    eventParam.put("OS", "Android");
                    eventParam.put("Action", "MC - Clips - Click");
                    eventParam.put("Page", "My Collections Page");
                    eventParam.put("Type", "Clips");
                    AppUtils.trackEngagement(context, eventParam);
                    // position is fixed at bind time and passed to the reader as the starting
                    // index.
                    openClipReader(position);
                }
            });
            clipViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> eventParam = new HashMap<>();
                    eventParam.put("OS", "Android");
                    eventParam.put("Action", "MC - Clips - Delete");
                    eventParam.put("Page", "My Collections Page");
                    AppUtils.trackEngagement(context, eventParam);
                   deleteClipping(position, clippings.get(position).getCid(), clippings.get(position).getIid(), clippings.get(position).getMid(), clippings.get(position).getNotes(), clippings.get(position).getPage(), clippings.get(position).getUid(), clippings.get(position).getAd());
                }
            });

            clipViewHolder.makePublicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only the positive button sends the make-public
                    // request, and both buttons just cancel the dialog afterwards.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                    alertDialog.setMessage(getString(R.string.alert_make_public));
                    alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            makeClippingPublic(position, clippings.get(position).getCid());
                            dialog.cancel();
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return clippings.size();
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Applies the shared itemLayoutParams instance to the image when it has been computed, so
         * every row image gets the same size.
         */
        private class ClipViewHolder extends RecyclerView.ViewHolder {

            private ImageView clipImage;
            private TextView clipDescription, clipDate, deleteButton;
            private LinearLayout clipRowParent;
            private RelativeLayout makePublicButton;


            public ClipViewHolder(View view) {
                super(view);
                clipImage = (ImageView) view.findViewById(R.id.mImgClipping);
                clipDescription = (TextView) view.findViewById(R.id.mTxtClippingDesc);
                clipDate = (TextView) view.findViewById(R.id.mTxtClippingDate);
                deleteButton = (TextView) view.findViewById(R.id.mBtnClipDelete);
                makePublicButton = (RelativeLayout) view.findViewById(R.id.make_public);
                clipRowParent = (LinearLayout) view.findViewById(R.id.mLinearParentClipRow);
                if (itemLayoutParams != null) {
                    clipImage.setLayoutParams(itemLayoutParams);
                }
            }
        }
    }
    /**
     * The first view dims to 0.3 alpha over the short animation time; the second goes to full
     * opacity and is made VISIBLE when its animation ends.
     */
    private void crossFadeIn(final View fadeOutView, final View fadeInView) {

        fadeOutView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);

        fadeInView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                fadeInView.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * The reverse of crossFadeIn over the long animation time; the second view is set GONE when
     * its fade ends. The isAdded check matters because getResources throws on a detached fragment.
     */
    private void crossFadeOut(final View fadeInView, final View fadeOutView){
        if (isAdded()) {
            fadeInView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            fadeOutView.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOutView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A public entry point that reruns the full load, including the signed-in check.
     */
    public void reloadClippings() {
        loadClippings();
    }

    /**
     * Acts on result code 104 only, for any request code, and only when data is non-null; it
     * rebuilds both lists from the database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (resultCode) {
                case 104:
                    refreshClippings();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    }
    private void initViews(){

    }
}

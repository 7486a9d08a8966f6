/*
 * Lists issues stored on the device in a grid and lets the user sort them, filter them by magazine
 * name, delete them, read them, and stop or start their downloads. It also mirrors the progress
 * that the download service reports. onCreate opens the database and builds the shared layout
 * params. onCreateView wires the sort and group bars and calls loadMagazines, which reads the user
 * details off the main thread and then fills magazines, groupedMagazines, editionIds and
 * downloadingIds before setting up the grid. The adapter reads magazines by position, and
 * editionIds is rebuilt after each sort, filter or removal so that index i in one matches index i
 * in the other. Download requests go to PDFDownloadService as intents with a numeric type extra,
 * and the four public onDownload methods find rows through holders and editionIds.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.evrorex.download.PDFDownloadService;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import app.crypto.StringUtils;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.CurrentIssue;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetMagazineSeiSample;
import com.talvarex.evrorex.models.GetSubscribedIssues;
import com.talvarex.evrorex.models.IsIssuePurchased;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.views.GroupMagFilterDilalog;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.ScrollStateListener;
import com.talvarex.evrorex.views.SortTickFilterDilalog;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must implement OnMyDeviceListener, because onCreate casts it unconditionally.
 * When the host is a HomeActivity, it also receives the navigation hide and show calls.
 */
public class OnMyDeviceFragment extends Fragment{
    private Context context;
    private int position;
    /**
     * Read from the screen_type resource in onCreate. The values "2" and "3" select the larger
     * item sizes in initLayoutParams.
     */
    private String screenType;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;

    private ArrayList<OnMyDevice> magazines = new ArrayList<OnMyDevice>();
    private MagazineAdapter adapter;
    /**
     * Passed to every database query and download intent. The value "1" selects magazine storage
     * paths and messages, and any other value selects the Books paths and book messages. The value
     * "2" also shows the author in place of the edition name.
     */
    private String contentType = "1";
    private RelativeLayout rootLayout, filterLayout;
    private FrameLayout animateLayout;
    private LinearLayout sortLayout, groupSortLayout, loginLayout, emptyLayout, favouriteLayout;
    private UserDetails userDetails;
    /**
     * Edition ids in the same order as magazines. The click handlers and download callbacks use
     * this list to turn an id into a list position, so it must be rebuilt whenever magazines is
     * replaced, sorted or shortened.
     */
    private ArrayList<String> editionIds = new ArrayList<String>();
    /**
     * Ids the database reports as downloading for contentType. A row whose id is listed here shows
     * the stop icon and the waiting label, and tapping that row sends a type 4 intent for the
     * recorded URL.
     */
    private ArrayList<String> downloadingIds = new ArrayList<String>();
    private Button loginButton;
    private MagazineDatabase database;
    private TextView currentSortText, groupSortText, emptyText;
    private String androidId;
    private ImageLoader imageLoader;
    private DisplayMetrics displayMetrics;
    private GridLayoutManager layoutManager;

    private LinearLayout.LayoutParams itemLayoutParams, imageContainerParams, textLayoutParams;
    private FrameLayout.LayoutParams magazineCoverParams, badgeParams, checkParams;
    /**
     * Set by the delete flow when it sends a type 4 intent for an active download. The next
     * onDownloadUpdate clears it and skips repainting that row's button.
     */
    private boolean ignoreNextUpdate = false;
    /**
     * Last view holder bound for each edition id. RecyclerView recycles holders, so a stored
     * holder may since have been rebound to another row; the callbacks only write to it inside the
     * layoutManager.findFirstVisibleItemPosition()..p() check.
     */
    private HashMap<String, RecyclerView.ViewHolder> holders = new HashMap<String, RecyclerView.ViewHolder>();
    /**
     * Labels of the five sort orders, indexed like the branches in sortMagazines. The delete flow
     * finds the active order by matching the current sort label against these strings.
     */
    public String[] sortOptions = new String[5];

    /**
     * Issues keyed by magazine name. groupByMagazine rebuilds this map from magazines, and the
     * group filter dialog receives it.
     */
    HashMap<String, ArrayList<OnMyDevice>> groupedMagazines = new HashMap<String, ArrayList<OnMyDevice>>();

    private HomeCallback homeListener;
    private OnMyDeviceListener listener;
    /**
     * Declares no methods. onCreate only casts the host to it, so a host that does not implement
     * it fails there with a ClassCastException.
     */
    public interface OnMyDeviceListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // homeListener stays null for any other host, and every use of it checks for null first.
        if(getActivity() instanceof HomeActivity) {
            homeListener = (HomeCallback) getActivity();
        }
        listener = (OnMyDeviceListener) getActivity();
        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader  = new ImageLoader(context);
        database = new MagazineDatabase(context);
        // The database connection is opened only when it is not already open.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        loadingDialog = new LoadingDialog(context, false);
        // The device's ANDROID_ID, sent as a device identifier with each purchase check in
        // purchaseIssue.
        androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The fragment must be created with arguments. getArguments() returning null makes this
        // line throw a NullPointerException.
        position = getArguments().getInt("position");

        // The params depend on screenType, so they are built after it is read. They must exist
        // before the first view holder is created, because each holder applies them in its
        // constructor.
        initLayoutParams();
    }

    /**
     * Needs rootLayout, so it only works after onCreateView. The OK action does nothing beyond
     * dismissing the snackbar. The callback hides the host navigation while the snackbar is on
     * screen and shows it again once dismissed.
     */
    private void showMessage(String message) {
        // The empty-string concatenation turns a null message into the text "null" instead of
        // throwing.
        Snackbar snackbar = Snackbar.make(rootLayout, ""+message, Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        // Restyles the snackbar's own message view, which is looked up by the material library's
        // snackbar_text id.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.FILL_VERTICAL);
        tv.setTextColor(Color.YELLOW);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (homeListener != null) {
                    homeListener.showNavigation();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                if (homeListener != null) {
                    homeListener.hideNavigation();
                }
            }
        });
        snackbar.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the root element are not applied by the
        // container.
        View view	= inflater.inflate(R.layout.onmydevice_layout,null);
        rootLayout  = (RelativeLayout)view.findViewById(R.id.onmydevice_layout);
        filterLayout = (RelativeLayout)view.findViewById(R.id.filter_layout);
        groupSortLayout = (LinearLayout) view.findViewById(R.id.onmydevicegrpSorting);
        sortLayout       = (LinearLayout)view.findViewById(R.id.onmydeviceSortingContainerFrag);
        favouriteLayout	 = (LinearLayout)view.findViewById(R.id.mLinearFavourite);
        loginLayout      = (LinearLayout)view.findViewById(R.id.mLinearFavLogin);
        // The login prompt starts hidden. The delete flow hides it again when the list empties.
        loginLayout.setVisibility(View.GONE);
        emptyLayout      = (LinearLayout)view.findViewById(R.id.mNothingFoundFavFrag);
        animateLayout    = (FrameLayout)view.findViewById(R.id.favorite_list_animate_layout);
        recyclerView             = (RecyclerView)view.findViewById(R.id.mGridFavourite);
        emptyText        = (TextView)view.findViewById(R.id.mTxtNothingFoundFavFrag);
        currentSortText  = (TextView)view.findViewById(R.id.curentSortFrag);
        groupSortText = (TextView) view.findViewById(R.id.grpSortFrag);
        // Tag 0 means the whole list is shown and tag 1 means a single magazine group is shown.
        // The delete task reads this tag to decide how a row is removed.
        groupSortText.setTag(0);
        loginButton      = (Button)view.findViewById(R.id.mBtnLogFavFrag);

        // The order must match the index checks in sortMagazines: 0 is last read newest first, 1
        // is name A to Z, 2 is name Z to A, 3 is published newest first and 4 is published oldest
        // first.
        sortOptions = new String[5];
        sortOptions[0] = getResources().getString(R.string.recently_read);
        sortOptions[1] = getResources().getString(R.string.title_mag_az);
        sortOptions[2] = getResources().getString(R.string.title_mag_za);
        sortOptions[3] = getResources().getString(R.string.date_new);
        sortOptions[4] = getResources().getString(R.string.date_old);

        sortLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog();
            }
        });

        groupSortLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupFilter();
            }
        });

        // Returns at once. The list and grid are filled later, in the task's onPostExecute, after
        // the user details have been read.
        loadMagazines();
        initListeners();
        return view;
    }

    /**
     * Opens the sort picker with the current label preselected. On a choice, it logs the
     * engagement, reorders magazines in place, shows the new label and redraws every row.
     */
    private void openSortDialog() {
        FragmentManager fm = getChildFragmentManager();
        SortTickFilterDilalog oaf = new SortTickFilterDilalog(context, sortOptions, getResources().getString(R.string.sortbyn), currentSortText.getText().toString());
        oaf.setOnSortTickSelectListener(new SortTickFilterDilalog.OnSortTickSelectListener() {
            @Override
            public void onSortTickSelected(int selected, String title) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("OS","Android");
                params.put("Action", "MC - On My Device - Filter - " + sortOptions[selected]);
                params.put("Page", "My Collections Page");
                AppUtils.trackEngagement(context, params);

                // sortMagazines also rebuilds editionIds, so ids and rows are realigned before
                // notifyDataSetChanged rebinds them.
                sortMagazines(selected);
                currentSortText.setText(sortOptions[selected]);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        oaf.show(fm, "dialog");
    }

    /**
     * Sorts magazines in place for the chosen index, then rebuilds editionIds in the new order. An
     * index outside 0 to 4 leaves the order unchanged but still rebuilds the ids. Each comparator
     * calls compareTo on the getter values, so a null last read time, name or published date
     * throws a NullPointerException. Example: names B, A, C with index 1 become A, B, C, and
     * editionIds follows that order.
     */
    private void sortMagazines(int position) {
        if (position == 0) {
            Collections.sort(magazines, new Comparator() {
                public int compare(Object o1, Object o2) {
                    OnMyDevice dev1 = (OnMyDevice) o1;
                    OnMyDevice dev2 = (OnMyDevice) o2;
                    // The arguments are swapped, so the largest last read value comes first.
                    return dev2.getLastReadMilliSec().compareTo(dev1.getLastReadMilliSec());
                }
            });
        } else if (position == 1) {
            Collections.sort(magazines, new Comparator() {
                public int compare(Object o1, Object o2) {
                    OnMyDevice dev1 = (OnMyDevice) o1;
                    OnMyDevice dev2 = (OnMyDevice) o2;
                    return dev1.getMn().compareTo(dev2.getMn());
                }
            });
        } else if (position == 2) {
            Collections.sort(magazines, new Comparator() {
                public int compare(Object o1, Object o2) {
                    OnMyDevice dev1 = (OnMyDevice) o1;
                    OnMyDevice dev2 = (OnMyDevice) o2;
                    // The arguments are swapped, giving reverse name order.
                    return dev2.getMn().compareTo(dev1.getMn());
                }
            });
        } else if (position == 3) {
            Collections.sort(magazines, new Comparator() {
                public int compare(Object o1, Object o2) {
                    OnMyDevice dev1 = (OnMyDevice) o1;
                    OnMyDevice dev2 = (OnMyDevice) o2;
                    // The arguments are swapped, so the newest published date comes first.
                    return dev2.getEditionPublishedDate().compareTo(dev1.getEditionPublishedDate());
                }
            });
        } else if (position == 4) {
            Collections.sort(magazines, new Comparator() {
                public int compare(Object o1, Object o2) {
                    OnMyDevice dev1 = (OnMyDevice) o1;
                    OnMyDevice dev2 = (OnMyDevice) o2;
                    return dev1.getEditionPublishedDate().compareTo(dev2.getEditionPublishedDate());
                }
            });
        }

        editionIds.clear();
        for (int i = 0; i < magazines.size(); i++) {
            editionIds.add(magazines.get(i).getEid());
        }
    }

    /**
     * Rebuilds groupedMagazines from magazines as one list per name, keeping list order. Example:
     * issues named X, Y, X give X with two issues and Y with one. The group lists hold the same
     * objects as magazines, which lets the delete task remove an issue from its group by equality.
     */
    private void groupByMagazine() {
        groupedMagazines.clear();
        for (OnMyDevice dev : magazines) {
            if (groupedMagazines.containsKey(dev.getMn())) {
                ArrayList<OnMyDevice> availableDev = groupedMagazines.get(dev.getMn());
                availableDev.add(dev);
                groupedMagazines.put(dev.getMn(), availableDev);
            } else {
                ArrayList<OnMyDevice> newDev = new ArrayList<>();
                newDev.add(dev);
                groupedMagazines.put(dev.getMn(), newDev);
            }
        }
    }

    /**
     * Opens the group picker over groupedMagazines with the current group label preselected.
     * Choice 0 reloads every downloaded issue from the database, filtered by the user's age
     * rating. Any other choice makes the chosen group's list the new magazines. Either way,
     * editionIds is rebuilt and either the grid or the empty message is shown.
     */
    private void openGroupFilter() {
        FragmentManager fm = getChildFragmentManager();
        GroupMagFilterDilalog oaf = new GroupMagFilterDilalog(context, groupedMagazines, getString(R.string.grpsortbyn), groupSortText.getText().toString());
        oaf.setOnGroupSelectListener(new GroupMagFilterDilalog.OnGroupSelectListener() {
            @Override
            public void onGroupSelected(int selected, ArrayList<OnMyDevice> title) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("OS","Android");
                params.put("Action","MC - On My Device - Filter - " + title.get(0).getMn());
                params.put("Page","My Collections Page");
                AppUtils.trackEngagement(context, params);
                if (selected == 0) {
                    // userDetails was loaded by loadMagazines, which must have finished before
                    // this dialog is used.
                    magazines = database.getDownloadedIssues(contentType, userDetails.getAgeRating());
                    groupSortText.setText(R.string.all_magazine);
                    groupSortText.setTag(0);
                } else {
                    groupSortText.setText(title.get(0).getMn());
                    groupSortText.setTag(1);
                    // magazines now refers to the list the dialog passed back, not to a copy of
                    // it.
                    magazines = title;
                }
                editionIds.clear();
                for (int i = 0; i < magazines.size(); i++) {
                    editionIds.add(magazines.get(i).getEid());
                }
                if (magazines.size() > 0) {
                    favouriteLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    favouriteLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(getActivity().getResources().getString(R.string.no_magazine_found));
                }
               adapter.notifyDataSetChanged();
            }
        });
        oaf.show(fm, "dialog");
    }

    /**
     * Reads the user details on a worker thread, then reloads the list on the main thread. It
     * clears the lists, fetches the downloaded issues (filtered by age rating for magazines,
     * unfiltered otherwise), regroups them, sorts them by their natural order, fetches the
     * downloading ids and rebuilds editionIds. It then shows the grid or the empty message.
     * onDownloadStopped also calls it for an id that has no bound row.
     */
    public void loadMagazines() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = database.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Skips all view work if the fragment was detached while the read ran.
                if(isAdded()) {
                    displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    if (contentType.equals("1")) {
                        magazines.clear();
                        editionIds.clear();
                        downloadingIds.clear();

                        // Replaces the list reference with the database result. In magazine mode,
                        // userDetails from doInBackground supplies the age rating.
                        magazines = database.getDownloadedIssues(contentType, userDetails.getAgeRating());
                        groupByMagazine();

                        try {
                            if(magazines.size() > 0) {
                                // Uses the natural ordering of OnMyDevice, not the sort label
                                // shown on screen. If the items were not Comparable, the sort
                                // would throw, and the catch below would log it.
                                Collections.sort(magazines);
                            }
                            downloadingIds = database.getDownloadingEditionIds("", contentType);

                            for (int i = 0; i < magazines.size(); i++) {
                                editionIds.add(magazines.get(i).getEid());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (magazines.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            favouriteLayout.setVisibility(View.VISIBLE);
                            setupRecyclerView();
                        } else {
                            favouriteLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            // In magazine mode the filter bar is also hidden when nothing is
                            // stored.
                            filterLayout.setVisibility(View.GONE);
                            emptyText.setText(getActivity().getResources().getString(R.string.no_magazine_found));
                        }


                    } else {
                        magazines.clear();
                        editionIds.clear();
                        downloadingIds.clear();
                        magazines = database.getDownloadedIssues(contentType, "");
                        groupByMagazine();

                        try {
                            if(magazines.size() > 0) {
                                Collections.sort(magazines);
                            }
                            downloadingIds = database.getDownloadingEditionIds("", contentType);

                            for (int i = 0; i < magazines.size(); i++) {
                                editionIds.add(magazines.get(i).getEid());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (magazines.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            favouriteLayout.setVisibility(View.VISIBLE);
                            filterLayout.setVisibility(View.VISIBLE);
                            setupRecyclerView();
                        } else {
                            // In book mode the grid is set up even when empty, so an adapter
                            // exists for later notifications.
                            setupRecyclerView();
                            favouriteLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(getActivity().getResources().getString(R.string.no_books_downloaded_in_your_device));
                        }
                    }
                }
            }
        };

        // Runs on the thread pool rather than the default serial executor, so it is not queued
        // behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Renames the directory to its own path with the current time in milliseconds appended, then
     * deletes the renamed tree, which frees the original path at once. Example: ".../12/12/345"
     * becomes ".../12/12/3451234" when the clock reads 1234, and that renamed tree is then
     * removed.
     */
    private void removeDirectory(File dir) {
        File newDir = new File(dir.getAbsolutePath() + System.currentTimeMillis());
        dir.renameTo(newDir);
        deleteRecursively(newDir);
    }

    /**
     * Depth-first delete: files in a directory are deleted, subdirectories are recursed into, and
     * the node itself is deleted last.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();

            // listFiles returns null for a non-directory or on an I/O error. The method then
            // returns without deleting the node itself.
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // A path that does not exist skips the listing, and delete simply returns false.
        fileOrDirectory.delete();
    }

    /**
     * Starts a type 6 PDFDownloadService request. The issue id is the key for every Crypto.decrypt
     * call. A null format type is sent as "". The fileRoot built here must match the directory
     * removeDirectory deletes for the same issue.
     */
    protected void startDownload(String downloadingUrl, String issid, String sirl, String pageCount, String bucket, String edImage, String cType, String formtType, String mid, String name, String isSei) {
        // Builds one start request for the service from the issue's fetched format data.
        Intent download_intent = new Intent(context, PDFDownloadService.class);
        download_intent.setAction("com.talvarex.evrorex.IDownloadService");
        // Type 6 is the start request. The row click, delete and read paths send type 4 with the
        // URL of an active download instead.
        download_intent.putExtra("type", 6);
        boolean hasToDownloadWholePdf = true;
        // Format type "2" downloads a single page, with bulk_download false and pageCount "1". Any
        // other value, null included, downloads the whole PDF with the given page count.
        if (formtType != null && formtType.equals("2")) {
            hasToDownloadWholePdf = false;
        }
        String formType = formtType == null ? "" : formtType;
        String url = (StringUtils.decrypt(downloadingUrl, issid));

        // When isSei is "1", the path of the first sample is appended to the URL. It comes from
        // the edition's stored samples if the edition is present; otherwise it comes from the
        // magazine's samples, decrypted with the issue id and the key from Values.seiAKey(). With
        // no stored sample, the method returns and no download starts.
        if (isSei.equalsIgnoreCase("1")) {
            if (database.isEditionPresent(issid)) {
                ArrayList<GetMagazineSeiSample> datas = database.getSeiSamples(issid);
                if (datas != null && datas.size() > 0) {
                    url = url+ "/" + datas.get(0).getFp();
                } else
                    return;
            } else {
                if (database.hasEdition(mid, issid)) {
                    Values values = Values.getInstance();
                    String clientKey = values.seiAKey();
                    ArrayList<GetMagazineSeiSample> datas = database.getMagazineSeiSamples(mid, issid);
                    url = url + "/" + StringUtils.decrypt(datas.get(0).getFp(), issid, clientKey);
                } else
                    return;
            }
        }

        String finalBucketName = "";
        // When sirl is "1", the bucket name is decrypted and the URL is sent as it is. Otherwise,
        // the URL is rebuilt through the multi-argument URI constructor, which percent-encodes
        // illegal characters; for example, a path ending in "my issue.pdf" becomes
        // "my%20issue.pdf". A malformed URL is logged and sent unchanged.
        if (sirl.equalsIgnoreCase("1")){
            finalBucketName = StringUtils.decrypt(bucket, issid);
        } else {
            try {
                URL u = new URL(url);
                u = new URI(u.getProtocol(), u.getUserInfo(),
                        u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toURL();
                url = u.toString();
            }  catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
            }

        }
        try {
            // Blocks the calling thread for 100 ms before the intent is filled. At the purchase
            // task call, that thread is the main thread.
            Thread.sleep(100);
            download_intent.putExtra("url", url);
            // zero_pdf_position packs the issue id, magazine id, content type and format type into
            // one comma-separated string, for example "345,12,1,1".
            String extras = issid + "," + mid + "," + cType + "," + formType;
            download_intent.putExtra("zero_pdf_position", extras);
            download_intent.putExtra("is_special_issue", false);
            if (hasToDownloadWholePdf) {
                download_intent.putExtra("bulk_download", true);
                download_intent.putExtra("pageCount",pageCount);
            } else {
                download_intent.putExtra("bulk_download", false);
                download_intent.putExtra("pageCount","1");
            }
            // At the purchase task call, edImage carries the edition name, so the title is the
            // magazine name, an underscore and the edition name.
            download_intent.putExtra("edition_title",name+"_"+  edImage);
            // Magazines are stored under storagePath/mid/mid/issid and books under
            // storagePath/Books/mid/mid/issid. The delete task builds the same two patterns.
            if (contentType.equalsIgnoreCase("1")){
                download_intent.putExtra("fileRoot", EvrorexApp.storagePath+"/"+mid+"/"+mid+"/"+issid);
            }else {
                download_intent.putExtra("fileRoot", EvrorexApp.storagePath+"/Books/"+mid+"/"+mid+"/"+issid);
            }
            download_intent.putExtra("bucket_name", finalBucketName);
            context.startService(download_intent);
        } catch (InterruptedException e ) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }catch ( Exception e ) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }


    /**
     * Builds the layout params that every view holder applies: item size, text column, item
     * container, badge and check. Sizes are given in dp and converted with
     * AppUtils.scaleToDensity. Screen types "2" and "3" get 115 by 150 items; all others get items
     * 80 wide and either 100 or 120 high.
     */
    private void initLayoutParams() {
        if (screenType.equals("2") || screenType.equals("3")) {
            itemLayoutParams = new LinearLayout.LayoutParams(
                    (int) AppUtils.scaleToDensity(115, context),
                    (int) AppUtils.scaleToDensity(150, context));
            textLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) AppUtils.scaleToDensity(150, context));
            // The 20 margin is in raw pixels and is not scaled by density.
            textLayoutParams.setMargins(20, 0, 0, 0);

            magazineCoverParams = new FrameLayout.LayoutParams(
                    (int) AppUtils.scaleToDensity(70, context),
                    (int) AppUtils.scaleToDensity(100, context));
            magazineCoverParams.gravity = Gravity.CENTER_HORIZONTAL;

            badgeParams = new FrameLayout.LayoutParams(
                    (int) AppUtils.scaleToDensity(35, context),
                    (int) AppUtils.scaleToDensity(35, context));
            badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageContainerParams = new  LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(55, context),(int) AppUtils.scaleToDensity(150, context));


            // checkParams is built only for screen types "2" and "3"; the other branch leaves it
            // null.
            checkParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(10, context),
                    (int) AppUtils.scaleToDensity(10, context));
            checkParams.gravity = Gravity.CENTER;
        } else {
            // Fresh metrics are never filled in here, so the ratio comes from zero sizes
            displayMetrics = new DisplayMetrics();

            float density = 0;
            if (displayMetrics != null && context != null) {
                int heightPixels = displayMetrics.heightPixels;
                int widthPixels = displayMetrics.widthPixels;
                density = AppUtils.getScreenAspectRatio(context, heightPixels, widthPixels);
            }

            // A ratio above 1.7 gives rows 100 dp high, and anything else gives 120 dp. The text
            // column height always matches the item height.
            if (density > 1.7) {
                itemLayoutParams = new LinearLayout.LayoutParams(
                        (int) AppUtils.scaleToDensity(80f, context),
                        (int) AppUtils.scaleToDensity(100f, context));

                textLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) AppUtils.scaleToDensity(100f, context));
                textLayoutParams.setMargins(20, 0, 0, 0);

            } else {
                itemLayoutParams = new LinearLayout.LayoutParams(
                        (int) AppUtils.scaleToDensity(80f, context),
                        (int) AppUtils.scaleToDensity(120f, context));

                textLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) AppUtils.scaleToDensity(120f, context));
                textLayoutParams.setMargins(20, 0, 0, 0);
            }

            magazineCoverParams = new FrameLayout.LayoutParams(
                    (int) AppUtils.scaleToDensity(55f, context),
                    (int) AppUtils.scaleToDensity(70f, context));
            magazineCoverParams.gravity = Gravity.CENTER_HORIZONTAL;

            badgeParams = new FrameLayout.LayoutParams(
                    (int) AppUtils.scaleToDensity(25f, context),
                    (int) AppUtils.scaleToDensity(25f, context));
            badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageContainerParams = new  LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(55f, context),(int) AppUtils.scaleToDensity(120f, context));
        }
    }

    /**
     * Installs a new GridLayoutManager with a column count chosen by orientation and keeps it in
     * layoutManager. The download callbacks read their visible range from that field, so it is
     * replaced on every call.
     */
    private void setupRecyclerView() {
        if(isAdded()) {
            // Configuration.ORIENTATION_PORTRAIT is 1. Any other value, landscape included, takes
            // the land column count.
            if (1 == getActivity().getResources().getConfiguration().orientation) {
                layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_onmydevcie));
                // Declares that item changes do not change the recycler's own size, so it can skip
                // relayout of the parent.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);

            } else {

                layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_onmydevcie_land));
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);

            }
            // The adapter is created once; later calls keep it, set it on the current recycler
            // view and replace the layout manager and scroll listener.
            if (adapter == null) {
                adapter = new MagazineAdapter(context);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // Replaces any earlier scroll listener. ScrollStateListener decides from the scrolling
            // when to call onHide and onShow, and both are forwarded to the host navigation.
            recyclerView.setOnScrollListener(new ScrollStateListener() {
                @Override
                public void onHide() {
                    if (homeListener != null) {
                        homeListener.hideNavigation();
                    }
                }

                @Override
                public void onShow() {
                    if (homeListener != null) {
                        homeListener.showNavigation();
                    }
                }
            });
        }
    }

    /**
     * Binds each issue in magazines to a row and attaches the read, remove, cover and row click
     * handlers. The handlers capture the position at bind time, so a click acts on whatever sits
     * at that index in magazines when it happens.
     */
    private class MagazineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private Context context;

        public MagazineAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public MagazineViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent. The holder then applies the fragment's shared params to the
            // row's child views.
            View view = inflater.inflate(R.layout.home_onmydev_row, null);
            MagazineViewHolder viewHolder = new MagazineViewHolder(view);
            return viewHolder;
        }

        /**
         * Fills the row at position with the names, last read text, cover image and download
         * state. Rows at 100 percent or more show only the done icon. Other rows show the bar and
         * percentage, plus the stop icon and waiting label when their id is in downloadingIds. The
         * holder is then recorded under the edition id for the download callbacks.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MagazineViewHolder viewHolder = (MagazineViewHolder) holder;
            viewHolder.magazineName.setText(""+magazines.get(position).getMn());

            // For content type "2", the second line shows the author instead of the edition name.
            if(contentType.equalsIgnoreCase("2")) {
                viewHolder.issueName.setText(""+magazines.get(position).getAuthour());
            } else {
                viewHolder.issueName.setText(""+magazines.get(position).getEn());
            }
            viewHolder.lastReadText.setText(""+magazines.get(position).getLastreadissue());

            // An image value starting with "http" is loaded as it is. Any other value is loaded as
            // a path appended to the fixed image host prefix.
            if(magazines.get(position).getIssueImage() != null && !magazines.get(position).getIssueImage().isEmpty() && (magazines.get(position).getIssueImage().startsWith("http") || magazines.get(position).getIssueImage().startsWith("https"))) {
                imageLoader.loadImage(magazines.get(position).getIssueImage(), viewHolder.coverImage);
            } else {
                imageLoader.loadImage("https://cdn.publisher.example/" + magazines.get(position).getIssueImage().replaceAll("\\/", "/"), viewHolder.coverImage);
            }

            // The stored percentage is a string that must parse as an integer, such as "45". A
            // non-numeric value throws a NumberFormatException during binding.
            int downloadPercent = Integer.parseInt(magazines.get(position).getDownloadPercentage());

            if(downloadPercent >= 100) {
                viewHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                viewHolder.percentageText.setVisibility(View.GONE);
                viewHolder.downloadButton.setVisibility(View.GONE);
                viewHolder.downloadProgress.setVisibility(View.GONE);
                viewHolder.waitingText.setVisibility(View.GONE);
            } else {
                viewHolder.downloadCompleteIcon.setVisibility(View.GONE);
                viewHolder.downloadButton.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.percentageText.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setProgress(Integer.parseInt(magazines.get(position).getDownloadPercentage()));
                viewHolder.percentageText.setText(""+magazines.get(position).getDownloadPercentage()+"%");

                if(downloadingIds.contains(magazines.get(position).getEid())) {
                    viewHolder.downloadButton.setBackgroundResource(R.drawable.downloadstop_low);
                    viewHolder.waitingText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.downloadButton.setBackgroundResource(R.drawable.download_low);
                    viewHolder.waitingText.setVisibility(View.GONE);
                }
            }
            // Each bind overwrites the entry for this edition id, so holders keeps the most recent
            // holder for each edition.
            holders.put(magazines.get(position).getEid(), viewHolder);

            // Asks for confirmation, then deletes the issue's files and resets its stored status.
            // Only magazines get a confirmation message; for other content the dialog is just made
            // cancelable.
            viewHolder.removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
                    if(contentType.equalsIgnoreCase("1")) {
                        builder.setMessage(R.string.confirmarchive);
                    } else {
                        builder.setCancelable(true);
                    }
                    builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            // The position bound for this row, not the holder's current adapter
                            // position.
                            final int deletePos = position;
                            final String contentTye = "" + v.getTag();
                            // Check if this one is downloading
                            if (downloadingIds.contains(editionIds.get(deletePos))) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("OS", "Android");
                                params.put("Action", "MC - On My Device - Magazine Remove Click");
                                params.put("Page", "My Collections Page");

                                AppUtils.trackEngagement(context, params);

                                String url = database.getDownloadUrl(magazines.get(deletePos).getMid(), contentType, magazines.get(deletePos).getEid());
                                // An empty URL means no download URL is recorded, so no stop
                                // request is sent. Otherwise, the type 4 intent stops the active
                                // download before its files are removed.
                                if (!url.equals("")) {
                                    Intent download_intent = new Intent(context, PDFDownloadService.class);
                                    download_intent.setAction("com.talvarex.evrorex.IDownloadService");
                                    download_intent.putExtra("type", 4);
                                    download_intent.putExtra("url", url);
                                    download_intent.putExtra("has_to_update", false);
                                    // The service's next status callback, onDownloadUpdate, will
                                    // clear this flag and skip the row's icon change.
                                    ignoreNextUpdate = true;
                                    context.startService(download_intent);
                                }
                            }

                            // Removes the files and resets the status on a worker thread, and
                            // changes the lists on the main thread. The loading dialog is shown
                            // for the duration.
                            AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

                                String sortName;
                                int groupIndex;

                                @Override
                                protected void onPreExecute() {
                                    // Reads the group tag and the sort label on the main thread
                                    // before the worker starts. The tag was stored as an Integer,
                                    // so the cast unboxes it.
                                    groupIndex = (int) groupSortText.getTag();
                                    sortName = currentSortText.getText().toString();
                                    if (!loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }
                                }

                                @Override
                                protected Void doInBackground(final String... params) {
                                    // The list may have changed since the dialog opened, so the
                                    // index is checked against the current size before the
                                    // files are removed.
                                    if (Integer.parseInt(params[0]) < magazines.size()) {
                                        if (contentType.equalsIgnoreCase("1")) {
                                            removeDirectory(new File(EvrorexApp.storagePath + "/" + magazines.get(Integer.parseInt(params[0])).getMid() + "/" + magazines.get(Integer.parseInt(params[0])).getMid() + "/" + magazines.get(Integer.parseInt(params[0])).getEid()));
                                        } else {
                                            removeDirectory(new File(EvrorexApp.storagePath + "/Books/" + magazines.get(Integer.parseInt(params[0])).getMid() + "/" + magazines.get(Integer.parseInt(params[0])).getMid() + "/" + magazines.get(Integer.parseInt(params[0])).getEid()));
                                        }

                                        // Only an issue the database records as downloaded has its
                                        // status reset and its row removed. For any other issue
                                        // the files are gone, but the row stays.
                                        if (database.hasDownloadedIssue(magazines.get(Integer.parseInt(params[0])).getEid())) {
                                            database.updateDownloadStatus(magazines.get(Integer.parseInt(params[0])).getMid(), magazines.get(Integer.parseInt(params[0])).getEid(), contentType, "0", "0");
                                            // The list is changed on the main thread, where the
                                            // adapter reads it.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                            // Tag 0 removes the row by index and regroups.
                                            // Otherwise, the issue is removed from its group's
                                            // list in groupedMagazines. When that group becomes
                                            // empty, the full list is reloaded, the group is
                                            // dropped, the label is reset and the earlier sort is
                                            // applied again.
                                            if (groupIndex == 0) {
                                                // params[0] is parsed to an int, so List.remove(int)
                                                // removes by index rather than by object.
                                                magazines.remove(Integer.parseInt(params[0]));
                                                groupByMagazine();
                                            } else {
                                                // The name is read first because magazines is
                                                // replaced a few steps later.
                                                String magName = magazines.get(Integer.parseInt(params[0])).getMn();
                                                ArrayList<OnMyDevice> devices = groupedMagazines.get(magazines.get(Integer.parseInt(params[0])).getMn());
                                                devices.remove(magazines.get(Integer.parseInt(params[0])));
                                                if (devices.size() == 0) {
                                                    magazines = database.getDownloadedIssues(contentType, userDetails.getAgeRating());
                                                    groupedMagazines.remove(magName);
                                                    // Label views may only be changed on the main
                                                    // thread.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            groupSortText.setText(R.string.all_magazine);
                                                            groupSortText.setTag(0);
                                                        }
                                                    });


                                                    // Sorts again using the label that was showing when
                                                    // the task started. sortMagazines rebuilds
                                                    // editionIds as part of that sort.
                                                    for (int i = 0; i < sortOptions.length; i++) {
                                                        if (sortName.equals(sortOptions[i])) {
                                                            sortMagazines(i);
                                                        }
                                                    }
                                                }
                                            }

                                            // Rebuilt after every removal so positions in
                                            // editionIds match magazines again before the rows are
                                            // redrawn.
                                            editionIds.clear();
                                            for (int i = 0; i < magazines.size(); i++) {
                                                editionIds.add(magazines.get(i).getEid());
                                            }
                                                }
                                            });
                                            // Posts the adapter refresh to the main thread after
                                            // the list-changing runnable was posted, so on the
                                            // main looper the refresh follows the change.
                                            publishProgress();
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onProgressUpdate(Void... values) {
                                    adapter.notifyDataSetChanged();
                                    super.onProgressUpdate(values);
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // When the list is now empty, hides the login and grid layouts
                                    // and shows the empty message for the content type. The
                                    // loading dialog is dismissed even if the fragment has been
                                    // detached.
                                    if (isAdded()) {
                                        if (magazines.size() <= 0) {
                                            loginLayout.setVisibility(View.GONE);
                                            favouriteLayout.setVisibility(View.GONE);
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            if (contentType.equals("1")) {
                                                emptyText.setText(getResources().getString(R.string.no_magazine_found));
                                            } else {
                                                emptyText.setText(getResources().getString(R.string.no_books_downloaded_in_your_device));
                                            }
                                        }
                                    }
                                    if (loadingDialog != null) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                }
                            };

                            // Both arguments are strings: params[0] is the captured position and
                            // params[1] is the clicked view's tag text.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + position, "" + contentTye);
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                        }
                    }).show();
                }
            });

            // Opens the reader for the row's edition id parsed as an int. A non-numeric id throws
            // here, and because openReader matches the parsed number's text, it finds only ids
            // stored without leading zeros.
            viewHolder.readButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("OS","Android");
                    params.put("Type","Magazine Reader Page");
                    params.put("Action","MC - On My Device - Magazine Read Click");
                    params.put("Page","My Collections Page");
                    openReader(Integer.parseInt(magazines.get(position).getEid()));
                }
            });

            // Only magazines respond to a cover tap. The tap tracks the event and opens
            // PDFActivity with request code 107, without the login and format checks that
            // openReader makes.
            viewHolder.coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int readPos = position;

                    if(contentType.equalsIgnoreCase("1")) {
                        HashMap<String, Object> events = new HashMap<String, Object>();
                        events.put("OS", "Android");
                        events.put("Type", "Magazine");
                        events.put("Section", "On My Device");
                        events.put("Page", "My Collections");
                        AppUtils.trackEngagement(context, events);

                        // The row's index in editionIds. It equals readPos while the two lists
                        // stay aligned.
                        int responseNumber = editionIds.indexOf("" + Integer.parseInt(magazines.get(position).getEid()));
                        String formatType = magazines.get(readPos).getFormatType();
                        String mid = magazines.get(readPos).getMid();
                        String mn = magazines.get(readPos).getMn();
                        // The collection_store_instance preference is set to false before each
                        // move to the reader or login screen from this list.
                        UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                        Intent readerIntent = new Intent(context, PDFActivity.class);
                        readerIntent.putExtra("magazineName", mn);
                        readerIntent.putExtra("magazineId", mid);
                        readerIntent.putExtra("editionId", "" + magazines.get(responseNumber).getEid());
                        readerIntent.putExtra("comingFrom", "onmydevice");
                        readerIntent.setAction(Intent.ACTION_VIEW);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses a reader already in the task and finishes
                        // the activities above it.
                        readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // A download type of "2" is passed on as readType "2". Other download
                        // types send no readType.
                        if (magazines.get(readPos).getDownloadType().equals("2")) {
                            readerIntent.putExtra("readType", "2");
                        }
                        startActivityForResult(readerIntent, 107);
                    }
                }
            });

            // On a row tap: the exact string "100" does nothing, and an active download is
            // stopped. Otherwise, for a logged-in user who is online in magazine mode, the tap
            // checks entitlement and starts the download.
            viewHolder.itemContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int clickPos = position;
                    // Only the exact string "100" counts as complete here, whereas binding treats
                    // any value of 100 or more as complete.
                    if (magazines.get(clickPos).getDownloadPercentage().equals("100")) {
                        return;
                    } else if (downloadingIds.contains(editionIds.get(clickPos))) {
                        String url = database.getDownloadUrl(magazines.get(clickPos).getMid(), contentType, magazines.get(clickPos).getEid());
                        if (!url.equals("")) {
                            Intent download_intent = new Intent(context, PDFDownloadService.class);
                            download_intent.setAction("com.talvarex.evrorex.IDownloadService");
                            download_intent.putExtra("type", 4);
                            download_intent.putExtra("url", url);
                            // Format "1" is stopped as a bulk download, and any other format is
                            // not.
                            if(magazines.get(clickPos).getFormatType().equalsIgnoreCase("1")){
                                download_intent.putExtra("bulk_download", true);
                            }else{
                                download_intent.putExtra("bulk_download", false);
                            }
                            context.startService(download_intent);
                            // The row switches to the plain download icon at once, before any
                            // callback from the service.
                            View view = v.findViewById(R.id.mDownloadImg);
                            view.setBackgroundResource(R.drawable.download);
                        }
                    } else {
                        final UserDetails details = database.getUserDetails();
                        // A null or empty user id means nobody is logged in, and only a message is
                        // shown.
                        if (details.getUserID() == null || details.getUserID().equalsIgnoreCase("")) {
                            showMessage(context.getResources().getString(R.string.kindly_login_to_download));
                        } else {
                            if (contentType.equals("1")) {
                                if (AppUtils.isNetworkAvailable(getActivity())) {
                                    final List<CurrentIssue> issuess = new ArrayList<CurrentIssue>();
                                    final String currentIssueId = magazines.get(clickPos).getEid();
                                    final ArrayList<Issues> currentissue = database.getIssues(magazines.get(clickPos).getMid(), "0", magazines.get(clickPos).getEid());
                                    // Rows whose download type is "-1" ignore the tap.
                                    if (magazines.get(clickPos).getDownloadType().equalsIgnoreCase("-1")) {
                                        return;
                                    } else {
                                        // Fetches the issue details from the issue API and works
                                        // out purchaseType off the main thread. The purchase API
                                        // is called only when the issue has never started
                                        // downloading. The resulting code string decides what
                                        // onPostExecute shows or starts.
                                        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                                            String purchaseType = "-1";

                                            @Override
                                            protected void onPreExecute() {
                                                if (!loadingDialog.isShowing()) {
                                                    loadingDialog.show();
                                                }
                                            }

                                            @Override
                                            protected String doInBackground(Void... params) {
                                                try {
                                                    ApiServices api = ApiClient.getIssueApi();
                                                    HashMap<String, String> metaData = new HashMap<String, String>();
                                                    metaData.put("issid", currentIssueId);

                                                    // A failed fetch is only printed and leaves issuess
                                                    // empty, so a later "1" result starts nothing.
                                                    CurrentIssue current = api.getIssueDetails(metaData).execute().body();
                                                    if (current != null) {
                                                        issuess.add(current);
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                    String mid = magazines.get(clickPos).getMid();
                                                    // Download type "5" is used as the purchase type
                                                    // directly. Issue ids in the purchased list give
                                                    // "4". Anything else is tested against subscriptions
                                                    // and then gold access.
                                                    if (magazines.get(clickPos).getDownloadType().equals("5")) {
                                                        purchaseType = "5";
                                                    } else {
                                                        if (!database.getPurchasedIssueIds(mid).contains(magazines.get(clickPos).getEid())) {
                                                            ArrayList<GetSubscribedIssues> subIssiues = database.getSubscribedIssues(mid);
                                                            // currentissue must hold at least one entry, and its
                                                            // published value must parse as a long.
                                                            Long lPublishedDate = Long.parseLong(currentissue.get(0).getEditionPublished());
                                                            for (int k = 0; k < subIssiues.size(); k++) {
                                                                int res = lPublishedDate.compareTo(subIssiues.get(k).getStartDate());
                                                                int res1 = lPublishedDate.compareTo(subIssiues.get(k).getEndDate());
                                                                // Long.compareTo returns -1, 0 or 1, so this matches
                                                                // a published value strictly inside a window.
                                                                // Example: 150 against 100 to 200 gives 1 and -1, so
                                                                // "3"; 100 itself gives 0 and does not match.
                                                                if (res == 1 && res1 == -1) {
                                                                    purchaseType = "3";
                                                                    break;
                                                                }
                                                            }

                                                            ArrayList<GetMagazineData> magazines = database.getMagazineData(mid);
                                                            // Runs only when no subscription matched and the
                                                            // magazine's mag_gold flag is "1". The result is
                                                            // then "1", except that "2" is chosen when only the
                                                            // type 2 gold access lists this magazine id.
                                                            if (magazines.size() > 0 && purchaseType.equals("-1") && magazines.get(0).getMag_gold().equals("1")) {
                                                                purchaseType = "1";
                                                                UserDetails userDetails = database.getUserDetails();
                                                                if (database.hasActiveGoldAccess(userDetails.getUuID(), "1") || database.hasMagGoldAccess(mid)) {
                                                                    purchaseType = "1";
                                                                } else if (database.hasActiveGoldAccess(userDetails.getUuID(), "2")) {
                                                                    ArrayList<GetMagGold> goldMags = database.getMagGold(userDetails.getUuID(), "2");
                                                                    if (goldMags.size() > 0) {
                                                                        // mids is a comma-separated list compared by exact
                                                                        // match; for example, "12,15" matches 15 but not 1.
                                                                        String str[] = goldMags.get(0).getMids().split(",");
                                                                        for (int l = 0; l < str.length; l++) {
                                                                            if (str[l].equals(mid)) {
                                                                                purchaseType = "2";
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            purchaseType = "4";
                                                        }
                                                    }
                                                    if (purchaseType.equals("-1")) {
                                                        return "-1";
                                                    } else {
                                                        // A stored percentage other than "0" counts as
                                                        // already entitled, so "1" is returned without
                                                        // calling the purchase API.
                                                        if (currentissue.get(0).getDownloadPercentage() != null && !currentissue.get(0).getDownloadPercentage().equals("0")) {
                                                            return "1";
                                                        } else {
                                                            return purchaseIssue(mid);
                                                        }
                                                    }
                                            }

                                            // Posts the purchase check with the user, magazine,
                                            // edition, device and app version code, and returns
                                            // the server's result string. Any exception or empty
                                            // body gives "-2", which is shown as a network
                                            // message. A non-empty fp in the reply is saved with
                                            // pw for this edition before returning.
                                            String purchaseIssue(String mid) {
                                                IsIssuePurchased value;
                                                try {
                                                    UserDetails userDetails = database.getUserDetails();
                                                    ApiServices api = ApiClient.getPurchaseApi();
                                                    PackageInfo pinfo;
                                                    // The integer version code of the installed package,
                                                    // sent as a decimal string.
                                                    pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                                                    int versionNumber = pinfo.versionCode;
                                                    String versionCode = String.valueOf(versionNumber);
                                                    // AnalyticsConfig.useTestKey chooses the endpoint;
                                                    // both take the same arguments.
                                                    if (AnalyticsConfig.useTestKey) {
                                                        value = api.getIsUserPurchasedDevPost(contentType, userDetails.getUserID(), mid, "" + currentissue.get(0).getEditionId(), "", "0", androidId, "android", "android", purchaseType, UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0"), versionCode, "500").execute().body();
                                                    } else {
                                                        value = api.getIsUserPurchasedPost(contentType, userDetails.getUserID(), mid, "" + currentissue.get(0).getEditionId(), "", "0", androidId, "android", "android", purchaseType, UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0"), versionCode, "500").execute().body();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return "-2";
                                                }
                                                if (value == null) {
                                                    return "-2";
                                                } else {
                                                    if (!value.getFp().equalsIgnoreCase(""))
                                                    {
                                                        database.saveEditionDetail(mid, "" + currentissue.get(0).getEditionId(), value.getFp(),value.getPw());

                                                    }
                                                    return value.getResult();
                                                }
                                            }

                                            @Override
                                            protected void onPostExecute(String s) {
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                if (s.equalsIgnoreCase("1")) {
                                                    if (issuess.size() > 0) {
                                                        if (issuess.get(0).getFormats().get(0).getPath() != null && !issuess.get(0).getFormats().get(0).getPath().equalsIgnoreCase("")) {
                                                            // Arguments follow the order of startDownload:
                                                            // encrypted path, issue id, issthree as sirl, page
                                                            // count, bucket name, edition name, content type,
                                                            // format type, magazine id, magazine name and the
                                                            // isSei flag.
                                                            startDownload(
                                                                    issuess.get(0).getFormats().get(0).getPath(),                  // url
                                                                    magazines.get(clickPos).getEid(),  // issueid
                                                                    String.valueOf(issuess.get(0).getFormats().get(0).getIssthree()),
                                                                    String.valueOf(issuess.get(0).getFormats().get(0).getNumberPages()),
                                                                    issuess.get(0).getFormats().get(0).getBucketname(),  //bucket_name
                                                                    issuess.get(0).getEditionName(),
                                                                    contentType,
                                                                    issuess.get(0).getFormats().get(0).getFormatType(), // formt_type
                                                                    magazines.get(clickPos).getMid(),
                                                                    magazines.get(clickPos).getMn(),
                                                                    String.valueOf(issuess.get(0).getFormats().get(0).getIsSei())
                                                            );
                                                            // Recorded locally, so a rebind before the next
                                                            // database refresh already shows the stop icon and
                                                            // the waiting label.
                                                            downloadingIds.add(magazines.get(clickPos).getEid());
                                                            View view = v.findViewById(R.id.mDownloadImg);
                                                            view.setBackgroundResource(R.drawable.downloadstop);
                                                        } else {
                                                            Toast.makeText(getActivity(), R.string.problem_download, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                } else if (s.equals("-2")) {
                                                    showMessage(context.getResources().getString(R.string.network_toast));
                                                } else if (s.equals("-1") || s.equals("0")) {
                                                    showMessage(context.getResources().getString(R.string.buy_to_read_full_page));
                                                } else if (s.equals("-3")) {
                                                    showMessage(context.getResources().getString(R.string.not_valid_srz));
                                                }
                                            }
                                        };

                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } else {
                                    showMessage(context.getResources().getString(R.string.network_toast));
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return magazines.size();
        }


        @Override
        public long getItemId(int position) {
            // Returns the position as the id. hasStableIds is never turned on in this class, so
            // the recycler does not rely on it.
            return position;
        }

        /**
         * Sends a logged-out user to LoginNewActivity with request code 111. Otherwise it finds
         * the edition in editionIds and, for format "1" only, stops any running download of it and
         * opens PDFActivity with request code 107. Unknown ids and other formats do nothing.
         */
        private void openReader(int eid) {
            UserDetails userDetails = database.getUserDetails();

            if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
            } else {
                if (editionIds.contains("" + eid)) {
                    int pos = editionIds.indexOf("" + eid);
                    String formatType = magazines.get(pos).getFormatType();
                    String mid = magazines.get(pos).getMid();
                    String mn = magazines.get(pos).getMn();
                    // Both alternatives require format "1". Content type "1" or "2" is accepted,
                    // and any other content type does nothing.
                    if ((formatType.equals("1") && contentType.equals("1")) || (formatType.equals("1") && contentType.equals("2"))) {
                        // A running download of this edition is stopped as a bulk download before
                        // the reader opens.
                        if(downloadingIds.contains(magazines.get(pos).getEid())) {
                            String url = database.getDownloadUrl(mid, contentType, "" + magazines.get(pos).getEid());
                            if (!url.equals("")) {
                                Intent download_intent = new Intent(context, PDFDownloadService.class);
                                download_intent.setAction("com.talvarex.evrorex.IDownloadService");
                                download_intent.putExtra("type", 4);
                                download_intent.putExtra("url", url);
                                download_intent.putExtra("bulk_download", true);
                                context.startService(download_intent);
                            }
                        }
                        HashMap<String, Object> events = new HashMap<String, Object>();
                        events.put("OS", "Android");
                        events.put("Type", "Magazine");
                        events.put("Section", "On My Device");
                        events.put("Page", "My Collections");
                        AppUtils.trackEngagement(context, events);

                        UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                        Intent readerIntent = new Intent(context, PDFActivity.class);
                        readerIntent.putExtra("magazineName", mn);
                        readerIntent.putExtra("magazineId", mid);
                        readerIntent.putExtra("editionId", "" + magazines.get(pos).getEid());
                        readerIntent.putExtra("comingFrom", "onmydevice");
                        readerIntent.setAction(Intent.ACTION_VIEW);
                        readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (magazines.get(pos).getDownloadType().equals("2")) {
                            readerIntent.putExtra("readType", "2");
                        }
                        startActivityForResult(readerIntent, 107);
                    }
                }
            }
        }
    }

    /**
     * Looks up the row's views once and applies the fragment's shared params: itemLayoutParams to
     * the cover, textLayoutParams to the vertical text column and imageContainerParams to the item
     * container. initLayoutParams must therefore run before any holder is built.
     */
    private class MagazineViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView downloadButton;
        private TextView waitingText;
        private ImageView downloadCompleteIcon;
        private ProgressBar downloadProgress;
        private ImageView coverImage;
        private TextView magazineName;
        private TextView issueName;
        private TextView lastReadText;
        private TextView readButton;
        private TextView removeButton;
        private TextView percentageText;
        private LinearLayout verticalLayout;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item);

            downloadButton = (ImageView) itemView.findViewById(R.id.mDownloadImg);
            waitingText = (TextView) itemView.findViewById(R.id.waiting_to_download);
            downloadCompleteIcon = (ImageView) itemView.findViewById(R.id.mDownComplete);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.mDownloadProgress);
            coverImage = (ImageView) itemView.findViewById(R.id.mImg);
            magazineName = (TextView) itemView.findViewById(R.id.mTxtMagName);
            issueName = (TextView) itemView.findViewById(R.id.mTxtIssueName);
            lastReadText = (TextView) itemView.findViewById(R.id.mTxtlastRead);
            readButton = (TextView) itemView.findViewById(R.id.mBtnRead);
            removeButton = (TextView) itemView.findViewById(R.id.mBtnRemove);
            percentageText = (TextView) itemView.findViewById(R.id.mPercentage);
            verticalLayout = (LinearLayout)itemView.findViewById(R.id.layout_vertical);

            coverImage.setLayoutParams(itemLayoutParams);

            verticalLayout.setLayoutParams(textLayoutParams);
            itemContainer.setLayoutParams(imageContainerParams);
            if (screenType.equals("2")) {

            } else if (screenType.equals("3")) {
            }
        }
    }

    private void initListeners() {

    }

    /**
     * Handles a progress intent for an edition that has a bound row, and ignores any other
     * edition. The row index comes from editionIds, and the visible holder's bar and label are set
     * from the "download" extra, or else from "process_progress". The matching entry in magazines
     * is also updated, so a later rebind shows the same value.
     */
    public void onDownloadProgress(String editionID, Intent data) {
        if (holders.containsKey(editionID)) {
            // 0 is kept if the id is not found in editionIds.
            int responseNumber = 0;
            try {
                for (int i = 0; i < editionIds.size(); i++) {
                    if (editionIds.get(i).equalsIgnoreCase(editionID)) {
                        responseNumber = i;
                        break;
                    }
                }
                // Views are only written inside the layoutManager.findFirstVisibleItemPosition()..p() range.
                if (responseNumber >= layoutManager.findFirstVisibleItemPosition() && responseNumber <= layoutManager.findLastVisibleItemPosition()) {
                    if (data.getStringExtra("download") != null || data.getStringExtra("process_progress") != null) {
                        try {
                            MagazineViewHolder holder = (MagazineViewHolder) holders.get(editionID);
                            if (holder != null) {
                                holder.waitingText.setVisibility(View.INVISIBLE);
                                if (data.getStringExtra("download") != null) {
                                    holder.percentageText.setText("" + data.getStringExtra("download") + "%");
                                    // The extra must parse as an integer; for example, "42" sets
                                    // the bar to 42.
                                    holder.downloadProgress.setProgress(Integer.parseInt(data.getStringExtra("download")));
                                } else {
                                    holder.percentageText.setText("" + data.getStringExtra("process_progress") + "%");
                                    holder.downloadProgress.setProgress(Integer.parseInt(data.getStringExtra("process_progress")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (holders.containsKey(editionID)) {
                    if (data.getStringExtra("download") != null) {
                        // A missing id makes indexOf return -1 and get throw, which the outer
                        // catch logs.
                        magazines.get(editionIds.indexOf(editionID)).setDownloadPercentage(data.getStringExtra("download"));
                    } else {
                        magazines.get(editionIds.indexOf(editionID)).setDownloadPercentage(data.getStringExtra("process_progress"));
                    }
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    /**
     * Marks the edition complete in magazines and, if its row is visible, switches the holder to
     * the done icon. It then reloads downloadingIds from the database. Ids with no bound row are
     * ignored.
     */
    public void onDownloadFinished(String editionID) {
        if (holders.containsKey(editionID)) {
            try {
                if (holders.containsKey(editionID)) {
                    // Stored as exactly "100", which is the value the row click treats as
                    // complete.
                    magazines.get(editionIds.indexOf(editionID)).setDownloadPercentage("100");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
            }

            int position = 0;
            for (int i = 0; i < editionIds.size(); i++) {
                if (editionIds.get(i).equalsIgnoreCase(editionID)) {
                    position = i;
                    break;
                }
            }
            if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()) {
                MagazineViewHolder holder = (MagazineViewHolder) holders.get(editionID);
                if (holder != null) {
                    holder.percentageText.setVisibility(View.GONE);
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                    holder.waitingText.setVisibility(View.INVISIBLE);
                }
            }
            downloadingIds.clear();
            downloadingIds = database.getDownloadingEditionIds("", contentType);
        }
    }

    /**
     * Handles a status update from the download service. It stores the reported percentage for a
     * bound edition and, unless the delete flow set ignoreNextUpdate, shows the plain download
     * icon on the visible row. It then reloads downloadingIds. A missing process_progress extra
     * throws inside the try, is logged, and the rest is skipped.
     */
    public void onDownloadUpdate(String editionID, Intent data) {
        try {
            int responseNumber = 0;
            for (int i = 0; i < editionIds.size(); i++) {
                if (editionIds.get(i).equalsIgnoreCase(editionID)) {
                    responseNumber = i;
                    break;
                }
            }
            if (holders.containsKey(editionID)) {
                // A value of "0" is not stored, so the row keeps its last known percentage.
                if (!data.getStringExtra("process_progress").equals("0")) {
                    magazines.get(editionIds.indexOf(editionID)).setDownloadPercentage(data.getStringExtra("process_progress"));
                }
            }
            // The first update after a stop sent by the delete flow only clears the flag and
            // leaves the row's icon as it is.
            if (ignoreNextUpdate) {
                ignoreNextUpdate = false;
            } else {
                if (responseNumber >= layoutManager.findFirstVisibleItemPosition() && responseNumber <= layoutManager.findLastVisibleItemPosition()) {
                    MagazineViewHolder holder = (MagazineViewHolder) holders.get(editionID);
                    if (holder != null) {
                        holder.downloadButton.setBackgroundResource(R.drawable.download);
                        holder.waitingText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            downloadingIds.clear();
            downloadingIds = database.getDownloadingEditionIds("", contentType);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }


    /**
     * For an edition with a bound row, shows the stop icon and waiting label if that row is
     * visible, then reloads downloadingIds. An id with no bound row instead reloads the whole list
     * through loadMagazines.
     */
    public void onDownloadStopped(String editionID) {

        if (holders.containsKey(editionID)) {
            int responseNumber = 0;
            for (int k = 0; k < editionIds.size(); k++) {
                if (editionIds.get(k).equalsIgnoreCase(editionID)) {
                    responseNumber = k;
                    break;
                }
            }
            if (responseNumber >= layoutManager.findFirstVisibleItemPosition() && responseNumber <= layoutManager.findLastVisibleItemPosition()) {
                try {
                    MagazineViewHolder holder = (MagazineViewHolder) holders.get(editionID);
                    if (holder != null) {
                        // The same drawable that the purchase flow sets when it starts a download.
                        holder.downloadButton.setBackgroundResource(R.drawable.downloadstop);
                        holder.waitingText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                }
            }
            downloadingIds.clear();
            downloadingIds = database.getDownloadingEditionIds("", contentType);

        } else {
        loadMagazines();
        }
    }

    /**
     * Calls setupRecyclerView, which builds a new layout manager for the current orientation and
     * rebinds every row.
     */
    public void refreshList(){
        setupRecyclerView();
    }
}

/*
 * Shows the editions that the local database lists as downloaded for one library in a grid, and
 * lets the user remove them or open them. The library comes from the "libraryId" argument. The
 * database connection and the row layout sizes are set up in onCreate, before any rows are built.
 * loadDownloads runs once the activity exists and fills two lists the code keeps in the same
 * order: onMyDevices for the rows and editionIds for lookups by edition id. Removing a row deletes
 * its files, updates its database flags and reloads both lists. Reading a row goes through
 * openEdition, which opens the PDF viewer or, with no stored user id, the login screen.
 */
package com.talvarex.evrorex.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.LibraryMagazineActivity;
import com.talvarex.evrorex.R;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.views.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LibraryOnMydeviceFragment extends Fragment {
    private LinearLayout favouriteLayout;
    private LinearLayout nothingFoundLayout;
    private RecyclerView gridRecycler;
    private TextView nothingFoundText;
    private MagazineDatabase dbHelper;
    private LoadingDialog progressDialog;
    private ArrayList<OnMyDevice> onMyDevices = new ArrayList<>();
    private ArrayList<String> editionIds = new ArrayList<>();
    private String libraryId;
    private ImageLoader imageLoader;
    private MyDeviceAdapter adapter;
    private String screenType;
    private LinearLayout.LayoutParams coverLayoutParams;
    private LinearLayout.LayoutParams overlayLayoutParams;
    private FrameLayout.LayoutParams progressLayoutParams;
    private FrameLayout.LayoutParams completeLayoutParams;
    private FrameLayout.LayoutParams downloadImgLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments libraryId stays null, and that null is what gets passed to the library
        // queries and to the reader intent.
        if (getArguments() != null && getArguments() != null) {
            libraryId = getArguments().getString("libraryId");
        }

        imageLoader = new ImageLoader(getContext());
        // The screen_type resource picks the row sizes in setupLayoutParams and the view holder;
        // only the values "2" and "3" get the larger set.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        dbHelper = new MagazineDatabase(getActivity());
        // Opens the connection only when it is not already open, so the background and UI-thread
        // queries below share one open database.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        progressDialog = new LoadingDialog(getActivity(), false);
        // This must run before the adapter creates view holders, because each MyDeviceViewHolder
        // applies these params in its constructor.
        setupLayoutParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_layout, null);

        favouriteLayout = rootView.findViewById(R.id.mLinearFavourite);
        LinearLayout favLoginLayout = rootView.findViewById(R.id.mLinearFavLogin);
        // This layout is shared with another screen; its login section is hidden here, leaving the
        // list and the empty-state panel.
        favLoginLayout.setVisibility(View.GONE);
        nothingFoundLayout = rootView.findViewById(R.id.mNothingFoundFavFrag);
        gridRecycler = rootView.findViewById(R.id.mGridFavourite);
        nothingFoundText = rootView.findViewById(R.id.mTxtNothingFoundFavFrag);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here rather than in onCreate, so the views found in onCreateView exist
        // when onPostExecute toggles them.
        loadDownloads();
    }

    /**
     * Builds one set of LayoutParams objects that every row reuses, with sizes passed through
     * AppUtils.scaleToDensity. For screen types "2"/"3" the cover is 115 by 150 and the progress
     * bar is centred; otherwise the cover is 80 by 120 and downloadImgLayoutParams is never
     * created, which is why the view holder applies it only for those two types.
     */
    private void setupLayoutParams() {
        if (screenType.equals("2") || screenType.equals("3")) {
            coverLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(115, getActivity()), (int) AppUtils.scaleToDensity(150, getActivity()));
            progressLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(70, getActivity()), (int) AppUtils.scaleToDensity(100, getActivity()));
            progressLayoutParams.gravity = Gravity.CENTER;
            completeLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(35, getActivity()), (int) AppUtils.scaleToDensity(35, getActivity()));
            completeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            overlayLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(55, getActivity()), (int) AppUtils.scaleToDensity(150, getActivity()));
            downloadImgLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(10, getActivity()), (int) AppUtils.scaleToDensity(10, getActivity()));
            downloadImgLayoutParams.gravity = Gravity.CENTER;
        } else {
            coverLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(80, getActivity()), (int) AppUtils.scaleToDensity(120, getActivity()));
            progressLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(55, getActivity()), (int) AppUtils.scaleToDensity(70, getActivity()));
            completeLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(25, getActivity()), (int) AppUtils.scaleToDensity(25, getActivity()));
            completeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            overlayLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(55, getActivity()), (int) AppUtils.scaleToDensity(120, getActivity()));

        }
    }

    /**
     * Only the user-details read runs off the UI thread. The library query, the sort and the
     * rebuild of editionIds happen in onPostExecute on the UI thread, where the fields the adapter
     * reads are replaced.
     */
    public void loadDownloads() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            private UserDetails userDetails;

            @Override
            protected Void doInBackground(Void... voids) {
                userDetails = dbHelper.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onMyDevices.clear();
                editionIds.clear();
                // The field now points to a new list object; the adapter reads the field on every
                // call, so notifyDataSetChanged in setupRecyclerView picks it up.
                onMyDevices = dbHelper.getLibraryOnMyDevices(libraryId);
                try {
                    if (onMyDevices.size() > 0) {
                        // Sorting uses OnMyDevice's own ordering and happens before editionIds is
                        // built, so index i in editionIds always names the edition at index i in
                        // onMyDevices, which openEdition depends on.
                        Collections.sort(onMyDevices);
                    }
                    for (int i = 0; i < onMyDevices.size(); i++) {
                        editionIds.add(onMyDevices.get(i).getEid());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: a library with no downloaded editions gives size 0, so the grid is
                // hidden and the "no magazines downloaded" text is shown instead.
                if (onMyDevices.size() > 0) {
                    nothingFoundLayout.setVisibility(View.GONE);
                    favouriteLayout.setVisibility(View.VISIBLE);
                    setupRecyclerView();
                } else {
                    favouriteLayout.setVisibility(View.GONE);
                    nothingFoundLayout.setVisibility(View.VISIBLE);
                    nothingFoundText.setText(R.string.no_Magazines_downloaded_in_your_device);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The isAdded check guards calls that come from async callbacks or configuration changes after
     * the fragment has left its activity, where getActivity and getResources would fail.
     */
    private void setupRecyclerView() {
        if (isAdded()) {
            // Column counts come from two integer resources, one for portrait and one for
            // landscape, so a rotation changes the number of columns.
            if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_onmydevcie));
                gridRecycler.setHasFixedSize(true);
                gridRecycler.setLayoutManager(gridLayoutManager);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_onmydevcie_land));
                gridRecycler.setHasFixedSize(true);
                gridRecycler.setLayoutManager(gridLayoutManager);
            }

            // The adapter is created once; later calls keep it and only tell it that the data
            // changed.
            if (adapter == null) {
                adapter = new MyDeviceAdapter(getActivity());
                gridRecycler.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the grid manager so the column count matches the new orientation.
        setupRecyclerView();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Moves the folder aside under its own path with the current time in milliseconds appended,
     * then deletes that renamed copy. Example: ".../Library/7/7/42" is renamed to
     * ".../Library/7/7/42" followed by the millisecond digits before deletion starts.
     */
    private void deleteMagazineFiles(File directory) {
        File to = new File(directory.getAbsolutePath() + System.currentTimeMillis());
        directory.renameTo(to);
        deleteRecursively(to);
    }

    /**
     * Deletes depth-first: files and subfolders go first, and the folder itself goes last, because
     * File.delete removes only empty directories. When listFiles returns null, the method returns
     * without deleting the folder.
     */
    private void deleteRecursively(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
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
        directory.delete();
    }

    /**
     * Every count and bind reads the fragment's onMyDevices field, not a copy, so a replaced list
     * shows up after notifyDataSetChanged.
     */
    private class MyDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public MyDeviceAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The constructor replaces the fragment's imageLoader with one built on the adapter's
            // context, which onBindViewHolder then uses.
            imageLoader = new ImageLoader(this.context);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row's position, so it changes whenever items move and does not
            // identify an edition.
            return position;
        }

        @Override
        public int getItemCount() {
            return onMyDevices.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, final int position) {
            final MyDeviceViewHolder viewHolder = (MyDeviceViewHolder) viewHolderBase;
            // Concatenating with "" turns a null model value into the text "null" instead of
            // failing in setText.
            viewHolder.magNameText.setText("" + onMyDevices.get(position).getMn());
            viewHolder.issueNameText.setText("" + onMyDevices.get(position).getEn());
            viewHolder.lastReadText.setText("" + onMyDevices.get(position).getLastreadissue());
            imageLoader.loadImage(onMyDevices.get(position).getIssueImage(), viewHolder.coverImage);
            // Removal is confirmed first; only the OK button starts the background delete.
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_PurchaseMessage);
                    alertDialog.setMessage(R.string.confirmarchive);
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok_small),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The bound position is passed to the task as the first string
                                    // parameter and parsed back in doInBackground to find the
                                    // edition.
                                    final int pos = position;
                                    final String editionId = "" + onMyDevices.get(position).getEid();
                                    @SuppressLint("StaticFieldLeak")
                                    AsyncTask<String, Void, Void> async = new AsyncTask<String, Void, Void>() {
                                        private ArrayList<OnMyDevice> reloaded;

                                        @Override
                                        protected void onPreExecute() {
                                            if (!progressDialog.isShowing()) {
                                                progressDialog.show();
                                            }
                                        }

                                        @Override
                                        protected Void doInBackground(String... params) {
                                            // The path is storagePath/Library/mid/mid/eid.
                                            // Example: mid "7" and eid "42" give storagePath +
                                            // "/Library/7/7/42".
                                            File downloadPath = new File(EvrorexApp.storagePath + "/Library/"
                                                    + onMyDevices.get(Integer.parseInt(params[0])).getMid() + "/"
                                                    + onMyDevices.get(Integer.parseInt(params[0])).getMid() + "/"
                                                    + onMyDevices.get(Integer.parseInt(params[0])).getEid());
                                            deleteMagazineFiles(downloadPath);
                                            // After the files are gone, the edition is marked as
                                            // not downloaded ("0") and archived ("1"). The reload
                                            // that follows therefore returns the list without it.
                                            dbHelper.updateDownloadStatus(onMyDevices.get(Integer.parseInt(params[0])).getMid(), onMyDevices.get(Integer.parseInt(params[0])).getEid(), "0");
                                            dbHelper.updateArchiveStatus(onMyDevices.get(Integer.parseInt(params[0])).getMid(), onMyDevices.get(Integer.parseInt(params[0])).getEid(), "1");
                                            reloaded = dbHelper.getLibraryOnMyDevices(libraryId);
                                            // The lists and the adapter must be updated on the UI thread, so
                                            // this goes through onProgressUpdate before
                                            // onPostExecute runs.
                                            publishProgress();
                                            return null;
                                        }

                                        @Override
                                        protected void onProgressUpdate(Void... values) {
                                            // Swaps in the reloaded list and rebuilds editionIds
                                            // in the same order, so the two lists stay
                                            // index-aligned for openEdition.
                                            onMyDevices = reloaded;
                                            editionIds.clear();
                                            for (OnMyDevice onMyDevice : onMyDevices) {
                                                editionIds.add(onMyDevice.getEid());
                                            }
                                            adapter.notifyDataSetChanged();
                                            super.onProgressUpdate(values);
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            // Removing the last edition leaves an empty list, so
                                            // the empty-state panel replaces the grid before the
                                            // loading dialog is dismissed.
                                            if (onMyDevices.size() <= 0) {
                                                favouriteLayout.setVisibility(View.GONE);
                                                nothingFoundLayout.setVisibility(View.VISIBLE);
                                                nothingFoundText.setText(R.string.no_Magazines_downloaded_in_your_device);
                                            }

                                            if (progressDialog != null) {
                                                if (progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }

                                        }
                                    };
                                    async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pos, editionId);
                                }
                            });
                    // Cancel has no action; the dialog closes itself on the button press and
                    // nothing is deleted.
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                            .show();
                }

            });
            viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edition id string is parsed to an int, and openEdition turns it back
                    // into a string to search editionIds. Example: eid "42" becomes 42 and then
                    // "42". A non-numeric id throws NumberFormatException here.
                    openEdition(Integer.parseInt(onMyDevices.get(position).getEid()));
                }
            });
            // The cast requires the host to be a LibraryMagazineActivity; any other host would
            // throw ClassCastException on tap.
            viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LibraryMagazineActivity) getActivity()).openMagazine(onMyDevices.get(position).getMid());
                }
            });
        }

        public MyDeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Each call inflates a new row from home_onmydev_row; the sizing is applied afterwards
            // in the view holder's constructor.
            View view = inflater.inflate(R.layout.home_onmydev_row, null);
            MyDeviceViewHolder myDeviceViewHolder = new MyDeviceViewHolder(view);
            return myDeviceViewHolder;
        }

    }

    /**
     * Holds the views of one row. The constructor hides the download overlay and applies the
     * shared LayoutParams from setupLayoutParams, so setupLayoutParams must already have run.
     */
    private class MyDeviceViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout overlayLayout;
        private ImageView downloadImage;
        private ImageView completeImage;
        private ProgressBar progressBar;
        private ImageView coverImage;
        private TextView magNameText;
        private TextView issueNameText;
        private TextView lastReadText;
        private TextView readButton;
        private TextView removeButton;

        public MyDeviceViewHolder(View itemView) {
            super(itemView);
            overlayLayout = itemView.findViewById(R.id.issueOverlay);
            overlayLayout.setVisibility(View.GONE);
            downloadImage = itemView.findViewById(R.id.mDownloadImg);
            completeImage = itemView.findViewById(R.id.mDownComplete);
            progressBar = itemView.findViewById(R.id.mDownloadProgress);
            coverImage = itemView.findViewById(R.id.mImg);
            magNameText = itemView.findViewById(R.id.mTxtMagName);
            issueNameText = itemView.findViewById(R.id.mTxtIssueName);
            lastReadText = itemView.findViewById(R.id.mTxtlastRead);
            readButton = itemView.findViewById(R.id.mBtnRead);
            removeButton = itemView.findViewById(R.id.mBtnRemove);

            coverImage.setLayoutParams(coverLayoutParams);
            progressBar.setLayoutParams(progressLayoutParams);
            completeImage.setLayoutParams(completeLayoutParams);
            overlayLayout.setLayoutParams(overlayLayoutParams);
            if (screenType.equals("2") || screenType.equals("3")) {
                downloadImage.setLayoutParams(downloadImgLayoutParams);
            }

        }
    }

    /**
     * The parameter carries an edition id number, not a list position. With a non-empty stored
     * user id, the method finds the first match in editionIds, reads the same index of onMyDevices
     * and opens PDFActivity with request code 107. Without a user id it opens LoginNewActivity
     * with request code 111. An id missing from editionIds does nothing.
     */
    private void openEdition(int position) {
        UserDetails userDetails = dbHelper.getUserDetails();
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            if (editionIds.contains("" + position)) {
                int oldPosition = editionIds.indexOf("" + position);
                String magId = onMyDevices.get(oldPosition).getMid();
                String magName = onMyDevices.get(oldPosition).getMn();
                Intent intent = new Intent(getActivity(), PDFActivity.class);
                intent.putExtra("magazineName", magName);
                intent.putExtra("magazineId", magId);
                intent.putExtra("editionId", "" + onMyDevices.get(oldPosition).getEid());
                intent.putExtra("isLib", true);
                intent.putExtra("libraryId", libraryId);
                intent.setAction(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing PDFActivity in the task to the top
                // and clears the activities above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 107);
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginNewActivity.class);
            startActivityForResult(intent, 111);
        }
    }
}

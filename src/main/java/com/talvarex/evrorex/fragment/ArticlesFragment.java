package com.talvarex.evrorex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EvrorexApp;

import app.adapters.OnMyDeviceAdapter;
import app.database.MagazineDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * The "On my device" page of My Collections (MainPagerAdapter position 0): the issues downloaded
 * to the device, shown by OnMyDeviceAdapter, kept up to date by the download events and archived
 * (their files deleted) on request.
 */
public class ArticlesFragment extends Fragment implements OnMyDeviceAdapter.SelectionListener {
    /**
     * The downloaded issues, in the order the database returns them.
     */
    final ArrayList<OnMyDevice> articles = new ArrayList<>();
    /**
     * Issues seen on screen and not yet written to the tracking table.
     */
    final ArrayList<AnalyticsModel> trackedItems = new ArrayList<>();
    /**
     * The database that holds the downloads and the tracking table DeviceScrollListener writes to.
     */
    MagazineDatabase context;
    private OnMyDeviceAdapter adapter;
    private RecyclerView grid;
    private View emptyLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = new MagazineDatabase(requireContext());
        context.openDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onmydevice_layout, container, false);
        view.findViewById(R.id.filter_layout).setVisibility(View.GONE);
        view.findViewById(R.id.mLinearFavLogin).setVisibility(View.GONE);
        emptyLayout = view.findViewById(R.id.mNothingFoundFavFrag);
        ((TextView) view.findViewById(R.id.mTxtNothingFoundFavFrag)).setText(R.string.no_magazines_found);
        grid = view.findViewById(R.id.mGridFavourite);
        int columns = getResources().getString(R.string.screen_type).equalsIgnoreCase("1") ? 2 : 4;
        grid.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        grid.addOnScrollListener(new DeviceScrollListener(this));
        loadDevices();
        return view;
    }

    /**
     * Reads the downloaded issues again and shows them.
     */
    private void loadDevices() {
        UserDetails user = context.getUserDetails();
        articles.clear();
        articles.addAll(context.getDownloadedIssues("1", user != null ? user.getAgeRating() : ""));
        adapter = new OnMyDeviceAdapter(getActivity(), this, articles, this);
        adapter.loadDownloadingIds();
        grid.setAdapter(adapter);
        onEmptyStateChanged(!articles.isEmpty());
    }

    /**
     * Called when My Collections redraws its pages: the list is read again, since issues may
     * have been downloaded or removed meanwhile.
     */
    public void configureSearchView() {
        if (grid != null && isAdded()) {
            loadDevices();
        }
    }

    /**
     * The download events of MainPagerAdapter, each for one edition id: progress (type 0),
     * completion (1), a pause with its "process_progress" (4) and a queued download (6). The
     * downloading ids are read again so the row shows its current state.
     */
    public void updateSearch(String editionId) {
        refreshEdition(editionId);
    }

    public void filterQuery(String editionId) {
        if (adapter != null) {
            adapter.updateDownloadPercentage(editionId, "100");
        }
        refreshEdition(editionId);
    }

    public void updateIssueProgress(String editionId, Intent intent) {
        String progress = intent.getStringExtra("process_progress");
        if (adapter != null && progress != null && !progress.equals("0")) {
            adapter.updateDownloadPercentage(editionId, progress);
        }
        refreshEdition(editionId);
    }

    public void showFilteredQuery(String editionId) {
        refreshEdition(editionId);
    }

    private void refreshEdition(String editionId) {
        if (adapter != null) {
            adapter.loadDownloadingIds();
            adapter.notifyItemById(editionId);
        }
    }

    @Override
    public void onSelectionChanged(ArrayList selectedIds) {
    }

    @Override
    public void onEmptyStateChanged(boolean hasItems) {
        if (emptyLayout == null) return;
        emptyLayout.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        grid.setVisibility(hasItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks first, then deletes the files of each issue and forgets it on the device.
     */
    @Override
    public void onArchiveRequested(final ArrayList ids, String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    for (OnMyDevice device : new ArrayList<>(articles)) {
                        if (ids.contains(device.getEid())) {
                            removeDirectory(new File(EvrorexApp.storagePath + "/" + device.getMid() + "/" + device.getMid() + "/" + device.getEid()));
                            context.removeFromMyDevice(device.getEid());
                        }
                    }
                    adapter.clearSelection();
                    loadDevices();
                })
                .show();
    }

    @Override
    public void onItemAction(String action) {
        if (adapter != null) {
            adapter.notifyItemById(action);
        }
    }

    private static void removeDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                removeDirectory(child);
            }
        }
        directory.delete();
    }
}

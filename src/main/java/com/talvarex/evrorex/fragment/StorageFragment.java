/*
 * Shows how much space the phone's internal storage, a second external volume and the app's own
 * download folder use. It lets the user move that folder, wipe it, delete chosen subfolders and
 * set an auto-clear threshold. onCreateView binds the views and calls refreshStorageInfo. That
 * method starts MemoryDetailsTask to measure the folder and the internal volume, fills in the
 * external volume figures directly, and labels the move button by comparing the "user_storage"
 * preference with the external path. StorageDetailsTask lists the folder's direct children into a
 * two-column grid, and its adapter drives selection and deletion. hasSavedMagazines and
 * storageUsedMb are written by these tasks and read later by confirmMove and updateProgressBar, so
 * they only hold real values once a task has finished.
 */
package com.talvarex.evrorex.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FileListAdapter;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.ListItem;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.CircleCheckBox;
import com.talvarex.evrorex.views.LoadingDialog;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class StorageFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Read for the "user_storage" folder path and the auto-clear settings; it is set in onCreate,
     * so it is ready before onCreateView and before any task reads it.
     */
    private UserPrefs prefs;
    private LinearLayout internalLayout, externalLayout, internalCheckboxLayout, changeStorageLayout, seekBarLayout;
    private ProgressBar internalProgress, externalProgress;
    private AppCompatTextView internalFreeText, externalFreeText, evrorexUsageText;
    private AppCompatButton moveFileButton;
    private CircleCheckBox internalCheckBox;
    private Context appContext;
    private TextView totalMemoryText, selectedMemoryText, deleteText;
    private SeekBar autoClearSeekBar;
    private RecyclerView rootFilesList;
    private ImageView deleteEvrorexIcon;
    private LoadingDialog loadingDialog;
    private MagazineDatabase database;
    private MoveFilesListener moveListener;
    private SwitchCompat autoClearSwitch;
    private ImageView selectAllButton;
    private ImageView deleteFab;
    private FileListAdapter adapter;
    /**
     * Entries from the last StorageDetailsTask run. It stays null until that task delivers a list,
     * which is the condition onResume checks before loading; toggleItemSelection compares its size
     * with the selected count.
     */
    private List magazineList;
    private ActionMode actionMode;
    /**
     * Set to true by MemoryDetailsTask when the folder measures more than zero bytes, and set to
     * false after a full wipe. confirmMove offers a move only while this is true, so a tap before
     * the first measurement finishes shows the no-magazines toast.
     */
    private boolean hasSavedMagazines = false;
    private String otgTreeUriKey = "otg_tree_uri_2";
    private String otgRealPathKey = "otg_real_path_2";
    /**
     * Folder usage in whole megabytes, parsed back from the formatted size text. It is used as the
     * internal bar's secondary progress and compared with 2048 and with the auto-clear threshold
     * in updateProgressBar.
     */
    private int storageUsedMb = 1;
    private ActionModeCallback actionModeCallback;

    public StorageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before any view exists, because onCreateView and the tasks it starts read
        // preferences straight away.
        prefs = UserPrefs.getInstance(getActivity());
        actionModeCallback= new ActionModeCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_storage, container, false);
        // The host activity must implement MoveFilesListener; otherwise this cast throws
        // ClassCastException when the view is created.
        moveListener = (MoveFilesListener) getActivity();
        // Opened here and queried by StorageDetailsTask.findMagazineName to turn folder names into
        // magazine titles.
        database = new MagazineDatabase(getActivity());
        database.openDatabase();
        appContext = getContext();
        loadingDialog = new LoadingDialog(getContext());
        internalLayout = (LinearLayout) view.findViewById(R.id.storage_layout_internal);
        externalLayout = (LinearLayout) view.findViewById(R.id.storage_layout_external);
        internalCheckboxLayout = (LinearLayout) view.findViewById(R.id.layout_checkbox_internal);
        changeStorageLayout = (LinearLayout) view.findViewById(R.id.change_storage_layout);
        externalProgress = (ProgressBar) view.findViewById(R.id.external_seekbar);
        internalProgress = (ProgressBar) view.findViewById(R.id.internal_seekbar);
        internalCheckBox = (CircleCheckBox) view.findViewById(R.id.checkbox_internal);
        internalFreeText = (AppCompatTextView) view.findViewById(R.id.internal_free_text);
        externalFreeText = (AppCompatTextView) view.findViewById(R.id.external_free_text);
        moveFileButton = (AppCompatButton) view.findViewById(R.id.storage_move_file_button);
        evrorexUsageText = (AppCompatTextView) view.findViewById(R.id.evrorex_usage);
        deleteEvrorexIcon = (ImageView) view.findViewById(R.id.deletemagzter);
        deleteText=(TextView) view.findViewById(R.id.txt_delete);
        // The delete text and the select-all button stay hidden until StorageDetailsTask finds at
        // least one entry.
        deleteText.setVisibility(View.GONE);
        rootFilesList = (RecyclerView) view.findViewById(R.id.files_in_root);
        autoClearSeekBar = (SeekBar) view.findViewById(R.id.seekBarAutoClear);
        totalMemoryText = (TextView) view.findViewById(R.id.txtTotalMemory);
        selectedMemoryText = (TextView) view.findViewById(R.id.txtSelectedMemory);
        seekBarLayout = (LinearLayout) view.findViewById(R.id.layoutSeekBar);
        seekBarLayout.setVisibility(View.GONE);
        autoClearSwitch = (SwitchCompat) view.findViewById(R.id.switchAutoClear);
        selectAllButton=(ImageView) view.findViewById(R.id.select_all);
        selectAllButton.setVisibility(View.GONE);
        deleteFab=(ImageView) view.findViewById(R.id.fab_delete);
        // The threshold is stored in megabytes, so dividing by 1024 gives gigabytes: 2560 becomes
        // 2.5 and shows "2.5 GB". Anything below 1024, an unset value included, shows "1 GB",
        // which matches the minimum enforced in onStopTrackingTouch.
        double memorySize = UserPrefs.getInstance(getActivity()).getAutoClearMemorySize() / 1024.0;
        if (memorySize >= 1) {
            // The "##.##" pattern drops trailing zeros, so 2048 shows "2 GB" and 1536 shows "1.5
            // GB".
            DecimalFormat twoDec = new DecimalFormat("##.##");
            selectedMemoryText.setText(twoDec.format(memorySize)+" GB");
        } else {
            selectedMemoryText.setText("1 GB");
        }
        autoClearSeekBar.setOnSeekBarChangeListener(this);
        internalCheckBox.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        externalLayout.setOnClickListener(this);
        moveFileButton.setOnClickListener(this);
        deleteEvrorexIcon.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        // Starts the measurements now, so the bars and labels fill in while the remaining
        // listeners are wired.
        refreshStorageInfo();

        // This runs before the switch listener below is attached, so restoring the saved state
        // with setChecked neither logs an engagement event nor writes the preference back.
        updateAutoClearVisibility();
        autoClearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                HashMap<String, String> hashMap= new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Landing Page","Memory Page");
                hashMap.put("Engagement","SP - AutoClear - "+(isChecked?"On":"Off"));
                hashMap.put("Page","Settings Page");
                AppUtils.trackEngagement(getActivity(), hashMap);

                // The threshold seek bar is shown only while auto-clear is on, and the new state
                // is saved straight away.
                if (isChecked) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                    UserPrefs.getInstance(getActivity()).setAutoClearMemoryEnabled(true);
                } else {
                    seekBarLayout.setVisibility(View.GONE);
                    UserPrefs.getInstance(getActivity()).setAutoClearMemoryEnabled(false);
                }
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The button's selected state is the toggle flag: selected means everything is
                // currently selected, so this tap clears the selection. The flag is flipped at the
                // end, after the adapter has been told.
                if (selectAllButton.isSelected()) {
                    adapter.setAllSelected(false);
                    deleteFab.setVisibility(View.GONE);
                } else {
                    HashMap<String, String> hashMap= new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Landing Page","Memory Page");
                    hashMap.put("Engagement","SP - Folder - SelectAll");
                    hashMap.put("Page","Settings Page");
                    AppUtils.trackEngagement(getActivity(), hashMap);

                    adapter.setAllSelected(true);
                    deleteFab.setVisibility(View.VISIBLE);
                }
                // Redraws every cell so each check mark matches the adapter's new selection state.
                adapter.notifyDataSetChanged();
                selectAllButton.setSelected(!selectAllButton.isSelected());

            }
        });
        // The delete button is visible only while at least one entry is selected; select-all and
        // toggleItemSelection set that visibility.
        deleteFab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        return view;
    }

    /**
     * Implemented by the host activity, which does the actual moving; this fragment only supplies
     * the source and destination folder paths.
     */
    public interface MoveFilesListener {
        void moveFiles(String fromDirPath, String toDirPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.storage_move_file_button) {
            // The button label records the direction. refreshStorageInfo shows the
            // move-to-internal label only while user_storage points at the external .Evrorex
            // folder.
            if (moveFileButton.getText().equals(getResources().getString(R.string.move_internal_storage))) {
                // false means the destination is the internal folder; the else branch picks the
                // external one.
                confirmMove(false);
            } else {
                confirmMove(true);
            }
        } else if (id == R.id.txt_delete || id == R.id.deletemagzter) {
            // Both the delete text and the trash icon wipe the whole storage folder, not only the
            // selected entries.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            alertDialogBuilder.setMessage(appContext.getResources().getString(R.string.clear_memory));
            alertDialogBuilder.setPositiveButton(appContext.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            HashMap<String, String> hashMap= new HashMap<>();
                            hashMap.put("OS", "Android");
                            hashMap.put("Landing Page","Memory Page");
                            hashMap.put("Engagement","SP - Memory - Delete");
                            hashMap.put("Page","Settings Page");
                            AppUtils.trackEngagement(getActivity(), hashMap);
                            // The task deletes whatever "user_storage" points to, then refreshes
                            // both the grid and the usage figures.
                            new DeleteFolderTask("DeleteFolder").execute(new Void[0]);
                            arg0.cancel();
                        }
                    });
            alertDialogBuilder.setNegativeButton(appContext.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
            alertDialogBuilder.show();
        }
    }

    /**
     * showExternal true means the move goes to the external ".Evrorex" folder. No dialog appears
     * when the current folder already equals the destination, compared case-insensitively. Nothing
     * is offered until a measurement has set hasSavedMagazines.
     */
    private void confirmMove(boolean showExternal) {
        String currentStorage = prefs.getStringPref("user_storage");
        EvrorexApp app = ((EvrorexApp) appContext.getApplicationContext());
        if (hasSavedMagazines) {
            if (showExternal) {
                // Same path string that refreshStorageInfo compares when it picks the button
                // label, so the label and this check agree.
                if (!currentStorage.equalsIgnoreCase(getExternalStoragePath() + "/.Evrorex")) {
                    String message = getResources().getString(R.string.move_message_external);
                    showMoveConfirmDialog(message, true);
                }
            } else {
                if (!currentStorage.equalsIgnoreCase(app.getEvrorexFolder())) {
                    String message = getResources().getString(R.string.move_message_internal);
                    showMoveConfirmDialog(message, false);
                }
            }
        } else {
            Toast.makeText(getActivity(), "There are no magazines saved on your device.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Both paths are read when Yes is tapped, not when the dialog is built: the source is the
     * current "user_storage" value and the destination depends on isToExternal. Skip only closes
     * the dialog.
     */
    private void showMoveConfirmDialog(String message, final boolean isToExternal) {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String sourcePath = getUserStoragePath();
                if (isToExternal) {
                    String destPath = getExternalStoragePath() + "/.Evrorex";
                    moveListener.moveFiles(sourcePath, destPath);
                } else {

                    String destPath = ((EvrorexApp) appContext.getApplicationContext()).getEvrorexFolder();
                    moveListener.moveFiles(sourcePath, destPath);
                }
            }
        });
        builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a blocking loading dialog, deletes the storage folder tree, then zeroes the usage
     * display and reloads the grid and the measurements.
     */
    public class DeleteFolderTask extends CoroutineAsyncTask {
        public DeleteFolderTask(String tag) {
            super(tag);
        }

        /**
         * The untyped entry point forwards to the typed overload below. The cast to Void[] relies
         * on execute being given a Void[], as every call in this class does with new Void[0].
         */
        @Override
        public Object doInBackground(Object[] params) {
            return doInBackground((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The isShowing check stops a second show on the shared dialog. Turning off cancel and
            // outside touches keeps the dialog up until the delete finishes.
            if (!loadingDialog.isShowing()) {
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();

            }
        }

        public Void doInBackground(Void... voids) {
            try {
                // When "user_storage" has no value, the app's own folder from EvrorexApp is used
                // as the target.
                String path = prefs.getStringWithDefault("user_storage", (((EvrorexApp) appContext.getApplicationContext()).getEvrorexFolder()));
                File folderToDelete = new File(path);
                // The folder itself is deleted along with its contents. Afterwards
                // calculateEvrorexSize finds no root and returns 0.
                deleteRecursively(folderToDelete);
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorReporter.logException(ex);
            }
            return null;
        }

        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The reset runs only while the loading dialog is still up, which is also the
            // condition for dismissing it here.
            if (loadingDialog.isShowing()) {
                hasSavedMagazines = false;
                // Shows zero straight away; the MemoryDetailsTask started by refreshStorageInfo
                // later replaces it with the measured text.
                evrorexUsageText.setText(getResources().getString(R.string.Memory_used) + " : " + 0.0 + " KB");
                storageUsedMb = 0;
                String path = getUserStoragePath();
                // Once the folder is gone, listFiles returns null, so the grid reloads empty and
                // the delete controls are hidden.
                new StorageDetailsTask(path).execute(new Void[0]);
                refreshStorageInfo();
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete cannot remove a
     * directory that still has entries.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File each : file.listFiles())
                deleteRecursively(each);
        }
        file.delete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the grid only while no list has arrived yet. loadFiles returns null when the
        // fragment is detached, which leaves this null, so a later resume tries again.
        if ((magazineList == null)) {
            String path = getUserStoragePath();
            new StorageDetailsTask(path).execute(new Void[0]);
        }
    }

    /**
     * Guarded by isAdded because refreshStorageInfo needs resources and the activity, which exist
     * only while the fragment is attached.
     */
    public void refresh() {
        if (isAdded()) {
            refreshStorageInfo();
        }
    }

    public void updateAutoClearVisibility() {
        // Sets both the seek bar layout and the switch from the saved flag, so they agree with the
        // preference.
        if (UserPrefs.getInstance(getActivity()).isAutoClearMemoryEnabled()) {
            seekBarLayout.setVisibility(View.VISIBLE);
            autoClearSwitch.setChecked(true);
        } else {
            seekBarLayout.setVisibility(View.GONE);
            autoClearSwitch.setChecked(false);
        }

    }

    /**
     * Internal figures come from MemoryDetailsTask; external figures are worked out right here.
     * The progress bars count megabytes: a total of "58.42 GB" rounds to 58, giving max 59392, and
     * free "12.7 GB" rounds to 13, giving progress 13312. Totals or free space shown in MB or KB
     * leave the bar unchanged.
     */
    private void refreshStorageInfo() {
        new MemoryDetailsTask("GetMemoryDetails").execute(new String[0]);
        // An empty path means there is no usable second volume, so the external rows keep their
        // layout visibility.
        if (!getExternalStoragePath().isEmpty()) {
            externalLayout.setVisibility(View.VISIBLE);
            changeStorageLayout.setVisibility(View.VISIBLE);

            String total = getExternalSpaceText(1);
            String free = getExternalSpaceText(2);

            if (!total.isEmpty() && !free.isEmpty()) {
                externalFreeText.setText(free + " " + getResources().getString(R.string.free_of) + " " + total);
                if (total.contains("GB")) {
                    // Splitting on whitespace separates the number from its unit, so "58.42 GB"
                    // gives 58.42.
                    double space_used = Double.parseDouble(total.split("\\s")[0]);
                    int Max = (int) Math.round(space_used);
                    externalProgress.setMax(Max * 1024);
                }
                if (free.contains("GB")) {
                    double freespace = Double.parseDouble(free.split("\\s")[0]);
                    int Free = (int) Math.round(freespace);
                    externalProgress.setProgress(Free * 1024);
                }
            }
        }

        if (!getExternalStoragePath().isEmpty()) {
            // Storage on the external ".Evrorex" folder hides the internal checkbox and offers a
            // move back to internal; any other value offers a move to external.
            if (prefs.getStringPref("user_storage").equalsIgnoreCase(getExternalStoragePath() + "/.Evrorex")) {
                internalCheckboxLayout.setVisibility(View.INVISIBLE);
                moveFileButton.setText(getResources().getString(R.string.move_internal_storage));
            } else {
                internalCheckboxLayout.setVisibility(View.VISIBLE);
                moveFileButton.setText(getResources().getString(R.string.move_external_storage));
            }
        } else {
            internalCheckboxLayout.setVisibility(View.VISIBLE);
        }
        // Ticks the internal checkbox one second later on this thread's Handler, whichever branch
        // ran above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                internalCheckBox.setChecked(true);
            }
        }, 1000);
    }

    /**
     * Inflates a menu with delete and select-all actions. onPrepareActionMode returns false,
     * meaning the menu is left unchanged on each refresh.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_delete) {
                // Removes the selected entries and refreshes usage, then closes the mode.
                resetAfterDelete();
                mode.finish();
                return true;
            }
            if (itemId == R.id.action_select_all) {
                updateActionModeTitle();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaving the mode clears the adapter's selection and forgets the mode.
            adapter.clearSelection();
            actionMode = null;
        }
    }
    private void selectItem(int position) {
            toggleItemSelection(position);
    }

    /**
     * Selects every entry, then either shows the selected count as the title or finishes the mode
     * when the count is zero. The field is cleared afterwards.
     */
    private void updateActionModeTitle() {
        adapter.selectAll();
        int count = adapter.countSelected();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
        actionMode = null;
    }

    /**
     * Builds the confirmation from the delete_alert layout: the oklayout button confirms and the
     * change_threshold button cancels.
     */
    private void showDeleteDialog() {
        android.app.AlertDialog.Builder deleteDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View convertView = (View) inflater.inflate(R.layout.delete_alert, null, false);

        deleteDialog.setView(convertView);

        final Button ok = (Button) convertView.findViewById(R.id.oklayout);
        final Button cancel = (Button) convertView.findViewById(R.id.change_threshold);
        final android.app.AlertDialog dialog = deleteDialog.create();

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Landing Page", "Memory Page");
                hashMap.put("Engagement", "SP - Folder - Delete");
                hashMap.put("Page", "Settings Page");
                AppUtils.trackEngagement(getActivity(), hashMap);
                // The adapter deletes only the selected entries; the dialog closes after that call
                // returns.
                resetAfterDelete();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the adapter to delete the selected entries, hides the delete button, clears every
     * selection flag and starts a new measurement so the usage text reflects the removal.
     */
    private void resetAfterDelete() {
        adapter.deleteSelected();
        deleteFab.setVisibility(View.GONE);
        adapter.setAllSelected(false);
        new MemoryDetailsTask("GetMemoryDetails").execute(new String[0]);
    }
    /**
     * After toggling, the select-all button is highlighted only when every entry is selected, and
     * the delete button shows whenever one or more are. With 3 entries all selected, unticking one
     * leaves 2: select-all clears and delete stays visible.
     */
    private void toggleItemSelection(int position) {
        adapter.toggleSelection(position);
        final int count = adapter.countSelected();
        selectAllButton.setSelected(magazineList.size()==count);
        deleteFab.setVisibility(count==0?View.GONE:View.VISIBLE);
        if(count==0){
            adapter.setAllSelected(false);
        }
    }

    /**
     * Only the release in onStopTrackingTouch is acted on; dragging changes nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    /**
     * The value is saved on release, in megabytes, with 1024 as the minimum. Releasing at 3000
     * saves 3000 and shows 3000/1024 = 2.93 GB. Releasing at 500 snaps the bar back to 1024, saves
     * 1024 and shows a toast.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        int progressChanged = seek.getProgress();
        if(progressChanged>=1024){
            UserPrefs.getInstance(getActivity()).setAutoClearMemorySize(progressChanged);
            double memorySize = UserPrefs.getInstance(getActivity()).getAutoClearMemorySize() / 1024.0;
            DecimalFormat twoDec = new DecimalFormat("##.##");
            selectedMemoryText.setText(twoDec.format(memorySize)+" GB");
        } else {
            seek.setProgress(1024);
            selectedMemoryText.setText("1GB");
            UserPrefs.getInstance(getActivity()).setAutoClearMemorySize(1024);
            Toast.makeText(getActivity(), "It should be minimum 1 GB of memory", Toast.LENGTH_SHORT).show();
        }
        // Re-checks the bar colour against the threshold just saved.
        updateProgressBar();
        HashMap<String, String> hashMap= new HashMap<>();
        hashMap.put("OS", "Android");
        hashMap.put("Landing Page","Memory Page");
        hashMap.put("Engagement","SP - AutoClear - Change");
        hashMap.put("Page","Settings Page");
        AppUtils.trackEngagement(getActivity(), hashMap);

    }

    /**
     * Uses the exceeded drawable when usage is over 2048 MB with auto-clear off, or over the saved
     * threshold with auto-clear on. With 3000 MB used, the bar turns exceeded when auto-clear is
     * off, but stays normal when it is on with a 4096 threshold. Secondary progress is the usage
     * in the same megabyte scale as the bar's max.
     */
    private void updateProgressBar() {
        if (!UserPrefs.getInstance(getActivity()).isAutoClearMemoryEnabled() && (storageUsedMb > 2048)) {
            internalProgress.setProgressDrawable(appContext.getResources().getDrawable(R.drawable.storage_progress_exceeded));
        } else if (UserPrefs.getInstance(getActivity()).isAutoClearMemoryEnabled() && (storageUsedMb > UserPrefs.getInstance(getActivity()).getAutoClearMemorySize())) {
            internalProgress.setProgressDrawable(appContext.getResources().getDrawable(R.drawable.storage_progress_exceeded));
        } else {
            internalProgress.setProgressDrawable(appContext.getResources().getDrawable(R.drawable.storage_progress));
        }
        internalProgress.setSecondaryProgress(storageUsedMb);
    }
    /**
     * Divides by 1024 once per unit step, stops at GB, and appends the unit to the number's double
     * text. For example, 1610612736 bytes gives "1.5 GB", 5000000 bytes gives 4.768 MB and so
     * "4.76 MB", and 2 TB gives "2048.0 GB".
     */
    private String formatSize(long value) {
        double finalSize = value;
        String formattedSize;
        if (finalSize >= 1024) {
            finalSize /= 1024D;
            if (finalSize >= 1024) {
                finalSize /= 1024D;
                if (finalSize >= 1024) {
                    finalSize /= 1024D;
                    formattedSize = " GB";
                } else {
                    formattedSize = " MB";
                }
            } else {
                formattedSize = " KB";
            }
        } else {
            formattedSize = null;
        }

        // neglection of digits after the second decimal in final result ex: 1.0586 GB will be 1.05 GB
        double finalSize_d = (int) (finalSize * 100) / 100.0;

        if (formattedSize != null) {
            return finalSize_d + formattedSize;
        }
        // sizes below 1 KB are reported with the " GB" suffix
        return finalSize_d + " GB";
    }

    private String getInternalFreeSpaceText() {
        // Measures the volume that holds Environment.getDataDirectory, that is, the device's
        // internal app data storage.
        return formatSize(Environment.getDataDirectory().getFreeSpace());
    }

    private String getExternalSpaceText(int total_free) {
        File external = new File(getExternalStoragePath());
        // total_free = 1 for total space, total_free = 2 for free space;
        if (total_free == 1) {
            // Any argument other than 1 returns free space.
            return formatSize(external.getTotalSpace());
        } else {
            return formatSize(external.getFreeSpace());
        }

    }

    /**
     * Index 0 of getExternalFilesDirs is the primary storage, so index 1 is this app's directory
     * on a secondary volume. That entry can be null when the volume is not available. Every
     * failure case, a detached fragment included, returns "", which callers treat as having no
     * external storage.
     */
    private String getExternalStoragePath() {
        if (!isAdded() || getActivity() == null) return "";
        File[] external = this.getActivity().getExternalFilesDirs(null);
        if (external == null) {
            return "";
        }
        if (external.length <= 1) {
            return "";
        }
        if (external[1] == null) {
            return "";
        }
        return external[1].getAbsolutePath();
    }

    private String getUserStoragePath() {
        return prefs.getStringPref("user_storage");
    }

    private String getInternalTotalSpaceText() {
        return formatSize(Environment.getDataDirectory().getTotalSpace());

    }

    /**
     * Walks the tree breadth-first with a queue and adds the length of every entry below the root,
     * folders included. A missing path gives 0 and a plain file gives its own length.
     */
    private long calculateEvrorexSize() {
        String evrorexFolder = getUserStoragePath();
        File root = new File(evrorexFolder);
        if (!root.exists()) {
            return 0;
        }
        if (!root.isDirectory()) {
            return root.length();
        }

        long size = 0;
        List<File> walkQueue = new LinkedList<>();
        walkQueue.add(root);
        while (!walkQueue.isEmpty()) {
            // Taking from the front keeps the walk first-in, first-out; on a LinkedList that
            // removal is constant time.
            File file = walkQueue.remove(0);
            if (!file.exists()) {
                continue;
            }
            File[] children = file.listFiles();
            if (children != null && children.length != 0) {
                for (File child : children) {
                    size += child.length();
                    if (child.isDirectory()) {
                        walkQueue.add(child);
                    }
                }
            }

        }
        return size;
    }

    /**
     * Lists the direct children of the path given to the constructor as grid items, then builds
     * the grid in onPostExecute.
     */
    private class StorageDetailsTask extends CoroutineAsyncTask {

        private String path;

        public StorageDetailsTask(String path) {
            super("GetStorageDetails");
            this.path = path;
        }

        public List loadInBackground(Void... voids) {
            return loadFiles(path);
        }

        @Override
        public Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        /**
         * A missing or unreadable path makes listFiles return null, which gives an empty list. A
         * detached fragment gives null instead, which keeps magazineList null.
         */
        private List loadFiles(String path) {
            List<ListItem> result = new ArrayList<>();
            File internalRoot = new File(path);
            File[] directories = internalRoot.listFiles();
            if (getContext() == null) {
                return null;
            }
            if (directories != null) {
                for (File item : directories) {
                    ListItem lItem = createListItem(item, true);
                    // The trimmed folder name is used as the magazine id for the database lookup;
                    // the name stays null when there is no matching record.
                    lItem.setMagazineName(findMagazineName(lItem.mName.trim()));
                    result.add(lItem);
                }
            }
            return result;
        }

        private ListItem createListItem(File item, boolean isRoot) {
            String fullPath = item.getAbsolutePath();
            String name = item.getName();
            boolean isDirectory = item.isDirectory();
            // Folders count their direct children; files count 0.
            int filesCount = isDirectory ? countFiles(item) : 0;

            // Top-level folders get their full recursive size, nested folders 0 and files their
            // own length. loadFiles always passes true.
            long fileSize = isDirectory ? isRoot ? getFileOrFolderSize(item, true) : 0 : item.length();

            long lastModified = item.lastModified();
            ListItem lItem = new ListItem(fullPath, name, isDirectory, filesCount, fileSize, lastModified, false);
            return lItem;
        }

        private int countFiles(File item) {
            // Counts direct children only, files and subfolders alike; an unreadable folder counts 0.
            File[] children = item.listFiles();
            return children == null ? 0 : children.length;
        }

        /**
         * Adds up file lengths only, recursing into subfolders and skipping the folders' own
         * entries; isRoot is passed down unchanged.
         */
        private long calculateFolderSize(File directory, boolean isRoot) {
            long length = 0;
            if (directory.exists()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            length += calculateFolderSize(files[i], isRoot);
                        } else {
                            length += files[i].length();
                        }
                    }
                }
            }
            return length;
        }

        private long getFileOrFolderSize(File item, boolean isRoot) {
            if (item.isDirectory()) {
                return calculateFolderSize(item, isRoot);
            } else {
                return item.length();
            }
        }

        private String findMagazineName(String magz_id) {
            String magName = null;
            ArrayList<GetMagazineData> magData = database.getMagazineData(magz_id);
            // Uses the first matching record's name when several share one id.
            if (magData.size() > 0) {
                magName = magData.get(0).getMag_Name();
            }
            return magName;
        }

        /**
         * Stores the list and replaces the adapter, so any earlier selection is dropped. The
         * folder size computed here is only logged, not shown.
         */
        public void showStorageItems(List result) {
            super.onPostExecute(result);
            magazineList = result;
            long evrorexSizeLong = calculateEvrorexSize();
            double evrorexSizeMB = 0;
            evrorexSizeMB = evrorexSizeLong;
            BigDecimal evrorexSize = new BigDecimal(evrorexSizeMB);
            evrorexSize = evrorexSize.setScale(2, RoundingMode.HALF_UP);
            double size_mb = 0;
            size_mb = evrorexSize.doubleValue();

            Log.e("@@@@", size_mb + " mb");
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            rootFilesList.setLayoutManager(gridLayoutManager);

            adapter = new FileListAdapter(getContext(), result, new ItemSelectionListener());
            rootFilesList.setAdapter(adapter);
            // A non-empty list shows the delete and select-all controls. An empty or null list
            // hides them, along with the delete button, and zeroes the usage text, storageUsedMb
            // and the bar's secondary progress.
            if(result!=null && result.size()>0){
                deleteText.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.GONE);
                deleteFab.setVisibility(View.GONE);
                evrorexUsageText.setText(appContext.getResources().getString(R.string.memory_used_by_evrorex_0_kb));
                storageUsedMb = 0;
                internalProgress.setSecondaryProgress(0);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            showStorageItems((List) result);
        }
    }

    /**
     * Routes the adapter's item taps to selectItem, which toggles that position.
     */
    class ItemSelectionListener implements FileListAdapter.SelectionListener {
        @Override
        public void onItemAction(int position) {
                selectItem(position);
        }
    }
    /**
     * Measures the folder size, the internal total and the internal free space as formatted
     * strings. They are returned in the order used, total, free, which showMemoryDetails reads
     * back by index.
     */
    private class MemoryDetailsTask extends CoroutineAsyncTask {

        public MemoryDetailsTask(String tag) {
            super(tag);
        }

        public List loadInBackground(String... strings) {
            long evrorexSizeLong = calculateEvrorexSize();
            // Only ever raises the flag; DeleteFolderTask is what lowers it after a wipe.
            if (evrorexSizeLong != 0) {
                hasSavedMagazines = true;
            }
            final String used = formatSize(evrorexSizeLong);
            final String total = getInternalTotalSpaceText();
            final String free = getInternalFreeSpaceText();

            List items = new ArrayList();
            items.add(used);
            items.add(total);
            items.add(free);
            return items;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return loadInBackground((String[]) params);
        }

        public void showMemoryDetails(List items) {
            // Stops when the fragment is detached, because getResources below needs an attached
            // fragment.
            if (getActivity() == null) {
                return;
            }
            final String used = (String) items.get(0);
            final String total = (String) items.get(1);
            final String free = (String) items.get(2);
            internalFreeText.setText(free + " " + getResources().getString(R.string.free_of) + " " + total);
            if (total.contains("GB")) {
                double space_used = Double.parseDouble(total.split("\\s")[0]);
                int Max = (int) Math.round(space_used);
                internalProgress.setMax(Max * 1024);
            }

            if (free.contains("GB")) {
                double freespace = Double.parseDouble(free.split("\\s")[0]);
                int Free = (int) Math.round(freespace);
                internalProgress.setProgress(Free * 1024);
            }
            if ((used != null) && !used.isEmpty()) {
                evrorexUsageText.setText(getResources().getString(R.string.Memory_used) + " : " + used);
                // Usage in MB is rounded, so "523.44 MB" gives 523. Usage in GB is rounded and
                // then multiplied by 1024, so "1.6 GB" gives 2048. KB values leave storageUsedMb
                // as it was.
                if (!used.contains("KB")) {
                    if (used.contains("MB")) {
                        double size_mb = Double.parseDouble(used.split("\\s")[0]);
                        int fileSize = (int) Math.round(size_mb);
                        storageUsedMb = fileSize;
                    } else if (used.contains("GB")) {
                        double size_mb = Double.parseDouble(used.split("\\s")[0]);
                        int fileSize = (int) Math.round(size_mb);
                        storageUsedMb = fileSize * 1024;
                    }
                }
                updateProgressBar();
            }

            // formatSize turns 0 bytes into "0.0 GB" through its below-1-KB branch, so this text
            // means the folder is empty or missing.
            if((used != null) && !used.isEmpty() && used.equalsIgnoreCase("0.0 GB")){
                deleteText.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.GONE);
                internalProgress.setSecondaryProgress(0);
            }

            // the auto-clear seek bar is capped at 16 GB of free memory
            int freeMemoryMb = Math.round(Float.valueOf(free.replace(" ", "").replace("GB", "").replace("gb", "").replace("MB", "")
                    .replace("mb", "").replace("kb", "").replace("KB", "")) * 1024);
            // The free text is stripped of its unit and multiplied by 1024. For example, "12.5 GB"
            // gives 12800, which becomes the seek bar max, while "40.1 GB" gives 41062, which goes
            // over the 16384 cap.
            if (freeMemoryMb > 16 * 1024) {
                autoClearSeekBar.setMax(16 * 1024);
                totalMemoryText.setText("16 GB");

            } else { // else the free memory will be set as progress maximum
                totalMemoryText.setText(free);

                // For removing the units and spaces in memory size to get only numbers

                String updatedFreeMemory = free.replace(" ", "");
                // Strips both letter cases of each unit so only the number is left for
                // Float.valueOf.
                updatedFreeMemory = updatedFreeMemory.replace("GB", "");
                updatedFreeMemory = updatedFreeMemory.replace("gb", "");
                updatedFreeMemory = updatedFreeMemory.replace("MB", "");
                updatedFreeMemory = updatedFreeMemory.replace("mb", "");
                updatedFreeMemory = updatedFreeMemory.replace("kb", "");
                updatedFreeMemory = updatedFreeMemory.replace("KB", "");

                float memory = Float.valueOf(updatedFreeMemory);

                // Whole megabytes: "7.25 GB" becomes 7424.
                int absoluteMemory = Math.round(memory * 1024);

                autoClearSeekBar.setMax(absoluteMemory);

            }
            // Restores the saved threshold, with 1024 as the floor. SeekBar clamps a value above
            // its max down to the max.
            if (UserPrefs.getInstance(getActivity()).getAutoClearMemorySize() >= 1024) {
                autoClearSeekBar.setProgress(UserPrefs.getInstance(getActivity()).getAutoClearMemorySize());

            } else {
                autoClearSeekBar.setProgress(1024);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            showMemoryDetails((List) result);
        }
    }
}

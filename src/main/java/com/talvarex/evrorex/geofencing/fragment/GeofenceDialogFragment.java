/*
 * Shows a popup whose title and image come from the arguments set in newInstance, with a primary
 * button and a cancel button, and reports each view and click to analytics. The state argument
 * decides the behaviour. "Departure" relabels the primary button. With "Arrival", the primary
 * button and the back key call the host's StartReadingListener. Either onAttach overload picks up
 * that listener when the host implements it. Otherwise it stays null and reading is never started.
 * The cancel button sets the srz_not_now preference to true, while the primary button and the back
 * key set it to false.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;

import java.util.HashMap;

public class GeofenceDialogFragment extends DialogFragment {

    /**
     * Assigned only when the host implements the interface; it stays null otherwise, so every use
     * checks it first.
     */
    private StartReadingListener readingListener;
    /**
     * Read back from the arguments in onCreateView and compared against "Arrival" and "Departure"
     * by the buttons and the back key.
     */
    private String state;
    /**
     * Loaded from the local database in onCreateView and sent with every trackNudge event; it is
     * null before that.
     */
    private UserDetails userDetails;

    //  Checking if the app is in the background
    private boolean isAppInBackground() {
        // Starts as true, so if no running process matches the package name the app is treated as
        // being in the background.
        boolean isInBackground = true;
        try {
            ActivityManager activityManager = (ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.processName.equals(requireActivity().getPackageName())) {
                    // Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
                    // counts as background.
                    isInBackground = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break; // No need to continue checking other processes
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the app is reported as foreground, so onDestroy skips the app_exit
            // event.
            isInBackground = false;
        }
        return isInBackground;
    }


    /**
     * The values go into the fragment arguments, which are kept across recreation; onCreateView
     * reads them back under the same keys "title", "imageUrl" and "state".
     */
    public static GeofenceDialogFragment newInstance(String title, String imageUri, String state) {
        GeofenceDialogFragment f = new GeofenceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("imageUrl", imageUri);
        args.putString("state", state);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds one analytics event from fixed feature fields plus the given action and interaction
     * type, along with the event section from UserPrefs and the campaign id from UtilsKt. For
     * example, the cancel button sends action "not_now" with type "action", and opening the view
     * sends action "" with type "view".
     */
    private void trackNudge(String action, String type) {
        String eventSection = UserPrefs.getInstance(requireContext()).getEventSection();
        HashMap<String, String> params = new HashMap<>();
        params.put("feature_name", "nudge");
        params.put("interaction_type", type);
        params.put("feature_type", "welcome_to_srz");
        params.put("ui_type", "popup");
        params.put("action", action);
        params.put("readtype", "");
        String autoId = UtilsKt.getCampaignId();
        params.put("campaign_id", autoId);
        UtilsKt.trackUserEvent(requireContext(), "engagement", userDetails, null, eventSection, params, true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The animation style is set once the dialog window exists; both null checks guard against
        // a fragment that has no dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof StartReadingListener) {
            readingListener = (StartReadingListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout drawn, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only back key events are consumed; other keys pass through. Only back on ACTION_UP clears
        // srz_not_now, starts reading for "Arrival", and dismisses.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // The listener receives both ACTION_DOWN and ACTION_UP for one press, so acting only
            // on ACTION_UP runs this block once per press.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                UserPrefs.getInstance(getActivity()).setBoolean("srz_not_now", false);
                if (readingListener != null && state.equals("Arrival")) {
                    readingListener.startReading();
                }
                dialogInterface.dismiss();
            }
            // Returning true on both down and up consumes back, so the dialog's default cancel
            // never runs; dismissal happens only through the block above.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.geofencedialog, container);

        // The database is opened only when it is not already open, before the user details that
        // trackNudge needs are read.
        MagazineDatabase localDB = new MagazineDatabase(getContext());
        if (!localDB.getDatabase().isOpen()) {
            localDB.openDatabase();
        }
        userDetails = localDB.getUserDetails();

        ImageView imgview = v.findViewById(R.id.geofenceimg);

        TextView title = v.findViewById(R.id.geofencetitle);

        AppCompatButton startreading = v.findViewById(R.id.startreading);

        AppCompatButton cancel = v.findViewById(R.id.cancel);

        Bundle bundle = getArguments();

        ImageLoader imageLoader = new ImageLoader(getActivity());

        if (bundle != null) {
            String tile = bundle.getString("title");
            String url = bundle.getString("imageUrl");
            state = bundle.getString("state");
            // Only "Departure" swaps the label to the ok string; null or any other state keeps the
            // text from the layout.
            if (state != null && state.equals("Departure")) {
                startreading.setText(getResources().getString(R.string.ok));
            }

            imageLoader.loadImage(url, imgview);
            title.setText(tile);
        }

        // A failure in engagement tracking is logged and does not stop the click. The preference
        // is then cleared, and reading starts only for "Arrival" with a listener present, together
        // with the start_reading nudge. The dialog is dismissed in every case.
        startreading.setOnClickListener(view -> {
            HashMap<String, String> EngData = new HashMap<>();
            EngData.put("OS", "Android");
            EngData.put("Engagement", "Start Reading Click");
            EngData.put("Landing Page", "SRZ Page");
            EngData.put("Page", "SRZ Page");
            try {
                AppUtils.trackEngagement(getActivity(), EngData);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }

            UserPrefs.getInstance(getActivity()).setBoolean("srz_not_now", false);
            if (readingListener != null && state.equals("Arrival")) {
                readingListener.startReading();
                trackNudge("start_reading", "action");
            }
            dismiss();
        });

        // Sends a "Not now Click" engagement, marks srz_not_now so the choice is remembered, then
        // dismisses and sends the not_now nudge.
        cancel.setOnClickListener(view -> {
            HashMap<String, String> EngData = new HashMap<>();
            EngData.put("OS", "Android");
            EngData.put("Engagement", "Not now Click");
            EngData.put("Landing Page", "SRZ Page");
            EngData.put("Page", "SRZ Page");
            try {
                AppUtils.trackEngagement(getActivity(), EngData);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            // This is outside the try, so srz_not_now is set to true even if trackEngagement throws.
            UserPrefs.getInstance(getActivity()).setBoolean("srz_not_now", true);
            dismiss();
            trackNudge("not_now", "action");
        });


        // Sent each time the view is created, including after recreation.
        trackNudge("", "view");

        return v;
    }

    @Override
    public void onDestroy() {
        // app_exit is sent only when the fragment is destroyed while the app is not in the
        // foreground.
        if (isAppInBackground()) {
            trackNudge("app_exit", "action");
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen_type resource chooses the sizing. "1" keeps the default size. "2" makes the
        // width 60% of the display in portrait and 65% in landscape. "3" makes it 70% in portrait
        // and 65% in landscape. For example, a 1080 px wide portrait display with "3" gives
        // (int)(1080 × 0.70) = 756 px.
        String layout = getActivity().getResources().getString(R.string.screen_type);
        if (!layout.equalsIgnoreCase("1")) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayWidth = metrics.widthPixels;
            if (layout.equalsIgnoreCase("2")) {
                int dialogWindowWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? (int) (displayWidth * 0.60) : (int) (displayWidth * 0.65);
                if (getDialog() != null) {
                    getDialog().getWindow().setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Window window = getDialog().getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.dimAmount = 0.8f;
                    // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND
                    // alone, which makes the 0.8 dim amount take effect.
                    wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(wlp);
                }
            } else if (layout.equalsIgnoreCase("3")) {
                int dialogWindowWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? (int) (displayWidth * 0.70) : (int) (displayWidth * 0.65);
                getDialog().getWindow().setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.8f;
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
        }
    }

    /**
     * This Activity overload does the same listener lookup as the Context one; if both run, they
     * assign the same host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof StartReadingListener) {
            readingListener = (StartReadingListener) activity;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            ErrorReporter.logException(e);
        }
    }


    /**
     * Implemented by the host to be told that the user chose to start reading in the "Arrival"
     * state.
     */
    public interface StartReadingListener {
        void startReading();
    }

}

/*
 * Bottom sheet of reader settings: reading direction, video auto-play, shop and the ezRead
 * highlighter, plus a link to the issue's bookmarks. Each switch state lives in UserPrefs as an
 * int, 1 for on and 0 for off, and counts as on when unset. Each toggle writes its new value back
 * and logs an engagement event through AppUtils.trackEngagement. The shop toggle and the direction
 * row also notify the host activity through ReaderSettingsListener. onCreateView reads the
 * direction and issue arguments before initViews, which needs them, and onViewCreated forces the
 * sheet fully open after its first layout.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.talvarex.evrorex.BookMarkListingActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public class ReaderSettingsSheet extends BottomSheetDialogFragment {

    private SwitchCompat autoPlaySwitch, shopSwitch;
    private LinearLayout directionLayout;
    private TextView bookmarksText;
    private SwitchCompat ezReadSwitch;
    /**
     * The attached context, used by the prefs and tracking calls inside the change listeners.
     */
    private Context context;
    /**
     * Read from the direction argument in onCreateView before initViews uses it to pick the filled
     * icon.
     */
    private Boolean isVerticalDirection;
    private ImageView verticalIcon, horizontalIcon, ezReadDisabledIcon;
    private LottieAnimationView ezReadEnabledAnimation;
    private ReaderSettingsListener listener;
    /**
     * The issue whose bookmarks the bookmarks link opens; it stays empty when the argument is
     * missing.
     */
    private String issueId = "";

    private void updateSwitchStates() {
        // Only a stored 1 counts as on; a missing pref falls back to 1, and any other stored value
        // shows the switch off.
        if(UserPrefs.getInstance(context).getInt("is_auto_play", 1)==1) {
            autoPlaySwitch.setChecked(true);
        } else {
            autoPlaySwitch.setChecked(false);
        }
        if(UserPrefs.getInstance(context).getInt("is_shop_enabled", 1)==1) {
            shopSwitch.setChecked(true);
        } else {
            shopSwitch.setChecked(false);
        }
        // ezRead also swaps the animated enabled view with the static disabled icon, the same
        // pairing that its change listener keeps.
        if(UserPrefs.getInstance(context).getInt("is_ezread_enabled", 1)==1) {
            ezReadSwitch.setChecked(true);
            ezReadEnabledAnimation.setVisibility(View.VISIBLE);
            ezReadDisabledIcon.setVisibility(View.GONE);
        } else {
            ezReadSwitch.setChecked(false);
            ezReadEnabledAnimation.setVisibility(View.GONE);
            ezReadDisabledIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keys direction and issue_id must match the ones onCreateView reads.
     */
    public static ReaderSettingsSheet newInstance(boolean isVerticalDirection, String issueId) {
        Bundle args = new Bundle();
        args.putBoolean("direction", isVerticalDirection);
        args.putString("issue_id", issueId);
        ReaderSettingsSheet fragment = new ReaderSettingsSheet();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The filled icon marks the current direction and the outline marks the other; tapping the
     * direction row only calls the listener, so this method is the way to refresh the icons
     * afterwards.
     */
    public void updateOrientationIcons(boolean isVerticalDirection) {
        if (isVerticalDirection) {
            verticalIcon.setImageResource(R.drawable.orientation_verticle_filled);
            horizontalIcon.setImageResource(R.drawable.orientation_horizontal_outline);
        } else {
            verticalIcon.setImageResource(R.drawable.orientation_verticle_outline);
            horizontalIcon.setImageResource(R.drawable.orientation_horizontal_filled);
        }
    }

    /**
     * Needs rootView inflated and the arguments read; onCreateView calls it only after both.
     */
    public void initViews() {
        directionLayout = rootView.findViewById(R.id.layout_direction);
        shopSwitch = rootView.findViewById(R.id.shop_switch);
        autoPlaySwitch = rootView.findViewById(R.id.auto_play_switch);
        ezReadSwitch = rootView.findViewById(R.id.ezread_switch);
        horizontalIcon = rootView.findViewById(R.id.img_horizontal);
        ezReadDisabledIcon = rootView.findViewById(R.id.ezreadDisable);
        ezReadEnabledAnimation = rootView.findViewById(R.id.ezreadEnable);
        verticalIcon = rootView.findViewById(R.id.img_verticle);
        bookmarksText = rootView.findViewById(R.id.txtBookmarks);
        updateOrientationIcons(isVerticalDirection);
        // Initial states are applied before any change listener is attached, so loading them
        // triggers no tracking event, no pref write and no listener call.
        updateSwitchStates();

        directionLayout.setOnClickListener(v -> {
            if(listener != null)
                listener.onDirectionToggleRequested();
        });

        // Each toggle logs an event labelled with On or Off, then stores 1 or 0 and keeps the
        // ezRead icons in step.
        ezReadSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            HashMap<String, String> lastvod = new HashMap<>();
            lastvod.put("OS", "Android");
            lastvod.put("Landing Page", "Magazine Reader Page");
            lastvod.put("Engagement", "MRP - ezRead+ Highlighter - " +(b? "On" : "Off"));
            lastvod.put("Page", "Magazine Reader Page");
            AppUtils.trackEngagement(context, lastvod);
            if (b) {
                UserPrefs.getInstance(context).putInt("is_ezread_enabled", 1);
                ezReadEnabledAnimation.setVisibility(View.VISIBLE);
                ezReadDisabledIcon.setVisibility(View.GONE);
            }
            else {
                UserPrefs.getInstance(context).putInt("is_ezread_enabled", 0);
                ezReadEnabledAnimation.setVisibility(View.GONE);
                ezReadDisabledIcon.setVisibility(View.VISIBLE);
            }
        });

        // Auto-play is only stored in prefs; the host is not told.
        autoPlaySwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            HashMap<String, String> lastvod = new HashMap<>();
            lastvod.put("OS", "Android");
            lastvod.put("Landing Page", "Magazine Reader Page");
            lastvod.put("Engagement", "MRP - Video Auto play - " +(b? "On" : "Off"));
            lastvod.put("Page", "Magazine Reader Page");
            AppUtils.trackEngagement(context, lastvod);
            if (b) {
                UserPrefs.getInstance(context).putInt("is_auto_play", 1);
            }
            else {
                UserPrefs.getInstance(context).putInt("is_auto_play", 0);
            }
        });

        shopSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            HashMap<String, String> lastvod = new HashMap<>();
            lastvod.put("OS", "Android");
            lastvod.put("Landing Page", "Magazine Reader Page");
            lastvod.put("Engagement", "MRP - Shop On Evrorex - " +(b? "On" : "Off"));
            lastvod.put("Page", "Magazine Reader Page");
            AppUtils.trackEngagement(context, lastvod);
            if (b) {
                UserPrefs.getInstance(context).putInt("is_shop_enabled", 1);
                // Shop is the only switch whose change is also pushed to the host right away.
                if(listener != null)
                    listener.onShopToggled(true);
            }
            else {
                UserPrefs.getInstance(context).putInt("is_shop_enabled", 0);
                if(listener != null)
                    listener.onShopToggled(false);
            }
        });

        bookmarksText.setOnClickListener(v -> {
            HashMap<String, String> bookmarks = new HashMap<>();
            bookmarks.put("OS", "Android");
            bookmarks.put("Landing Page", "Magazine Reader Page");
            bookmarks.put("Engagement", "MRP - Bookmarks From Issue");
            bookmarks.put("Page", "Magazine Reader Page");
            AppUtils.trackEngagement(context, bookmarks);

            // The issue reaches the bookmarks screen through UserPrefs under b_issue_id, not
            // through intent extras; the sheet closes once the activity starts.
            UserPrefs.getInstance(getActivity()).putString("b_issue_id", issueId);
            Intent intent = new Intent(getActivity(), BookMarkListingActivity.class);
            startActivity(intent);
            dismiss();
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement ReaderSettingsListener; otherwise this cast throws
        // ClassCastException on attach.
        listener = (ReaderSettingsListener) context;
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pdf_settings_layout, container, false);
        // Arguments are read here rather than in onCreate because initViews, called next, depends
        // on them.
        if (getArguments() != null) {
            isVerticalDirection = getArguments().getBoolean("direction", false);
            issueId = getArguments().getString("issue_id", "");
        }
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tells the host the sheet is going away; onDestroy runs before onDetach clears the
        // listener.
        listener.onSettingsSheetDestroyed();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Open the sheet fully expanded once it has been laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed straight away, so the expansion runs on the first layout pass
                        // only and not on every later relayout.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                        // design_bottom_sheet is the Material container that wraps this view
                        // inside BottomSheetDialog; its behavior controls the sheet state.
                        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        // A peek height of 0 together with skipCollapsed means dragging down hides
                        // the sheet instead of stopping at a collapsed height.
                        behavior.setPeekHeight(0);
                        behavior.setSkipCollapsed(true);
                    }
                });
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Adding the sheet after the state is saved throws; it is then not shown
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss lets the add go through even when state is already saved;
            // the added sheet is then not recorded in that saved state.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity; onSettingsSheetDestroyed fires from onDestroy on every
     * teardown of the sheet.
     */
    public interface ReaderSettingsListener {
        void onDirectionToggleRequested();
        void onShopToggled(boolean isShopEnabled);
        void onSettingsSheetDestroyed();
    }
}

/*
 * Bottom sheet that logs a page view when created. Its button logs an engagement, opens
 * SettingsActivity on the storage tab and then dismisses the sheet. The sheet cannot be cancelled.
 * After its first layout it is forced fully expanded with a peek height of 0. show() adds it
 * through a transaction committed with state loss allowed, so it can be shown after the host has
 * saved its state.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SettingsActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public class StorageSheetFragment extends BottomSheetDialogFragment{
	private Context context;
	private AppCompatButton settingsButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// settingsButton is assigned in onCreateView, which runs before this.
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String,Object> engagementData = new HashMap<>();
				engagementData.put("OS", "Android");
				engagementData.put("Landing Page", "Settings Page");
				engagementData.put("Engagement", "Storage Pop Up - Settings");
				engagementData.put("Page", "Storage Pop Up");
				// Uses the context saved in onAttach. The map holds fixed labels for this pop-up
				// and its settings action.
				AppUtils.trackEngagement(context, engagementData);
				Intent intent = new Intent(context, SettingsActivity.class);
				// These extras ask SettingsActivity for its storage tab and pass a lock flag.
				// Their effect depends on how SettingsActivity reads them.
				intent.putExtra("displayTab", "storage");
				intent.putExtra("lock", true);
				startActivity(intent);
				// The sheet dismisses itself after the settings screen is started, since it is not
				// cancelable.
				dismiss();
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, which is why it is called in onCreate.
		setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE,R.style.DialogTheme_transparent);
		// Back presses and outside taps do not close the sheet. The settings button or code has to
		// dismiss it.
		setCancelable(false);
		HashMap<String,Object> data = new HashMap<>();
		data.put("OS","Android");
		data.put("Page","Storage Pop Up");
		AppUtils.trackPageView(getActivity(),data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stoarge_bottom_sheet, container, false);
		settingsButton = view.findViewById(R.id.go_to_settings);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the context so the fragment does not keep the activity after it detaches.
		context = null;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first layout pass, so the expansion runs once rather than on
				// every later layout.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// design_bottom_sheet is the material library's container for the sheet content.
				// It can be found once the dialog has laid out, which is why this waits for
				// layout.
				final FrameLayout bottomSheet = ((BottomSheetDialog) getDialog())
						.findViewById(R.id.design_bottom_sheet);
				final BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
				behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
				// With the sheet already expanded, a peek height of 0 means it does not stop at a
				// partial height.
				behaviour.setPeekHeight(0);
				behaviour.setSkipCollapsed(true);
			}
		});
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// commitAllowingStateLoss avoids the state-saved check. Any IllegalStateException that
		// remains is swallowed, and the sheet is then simply not shown.
		try {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}
	}
}

/*
 * Shows one shop product from a PDF page link in a bottom sheet, with its image, title, an
 * optional description and a buy button. newInstance stores the link and its product in static
 * fields before creating the fragment. onCreateView inflates the layout and calls bindViews, which
 * fills the views from those fields. After the first layout, onViewCreated forces the sheet fully
 * expanded with no collapsed state, and onStart adds a short slide when it settles expanded.
 * Tapping buy records an e-commerce event and opens the product's buy URL in whatever app handles
 * it.
 */
package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.readershopmod.ShopProduct;
import com.talvarex.evrorex.utils.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public class PurchaseSheetFragment extends BottomSheetDialogFragment {
	/**
	 * Static, so every instance shows the product from the latest newInstance call, not one tied
	 * to itself.
	 */
	private static ShopProduct product;
	private static com.evrorex.pdfium.PdfDocument.ProductLink pageInfo;
	private View rootView;
	private ImageView productImage;
	private TextView titleView;
	private TextView descriptionView;
	private Button buyButton;

	/**
	 * Must run before the fragment's views are created, since bindViews reads the static fields
	 * set here; the link must be non-null because getProduct is called on it directly.
	 */
	public static PurchaseSheetFragment newInstance(com.evrorex.pdfium.PdfDocument.ProductLink pageInfo_) {
		pageInfo = pageInfo_;
		product = pageInfo.getProduct();
		return new PurchaseSheetFragment();
	}

	public void bindViews() {
		productImage = (ImageView) rootView.findViewById(R.id.img_product);
		titleView = (TextView) rootView.findViewById(R.id.txt_product_title);
		descriptionView = (TextView) rootView.findViewById(R.id.txt_product_description);
		buyButton = (Button) rootView.findViewById(R.id.btn_product_buy);
		// With no product the views keep their layout defaults and only the buy listener is
		// attached.
		if (product != null) {
			com.bumptech.glide.Glide
					.with(getActivity())
					.load(product.getImageUrl())
					.apply(new RequestOptions()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.color.place_holder_grey)
							.override(Integer.MIN_VALUE, Integer.MIN_VALUE))
					.into(productImage);
			titleView.setText(product.getTitle());

			// A missing or empty description removes the view from the layout rather than leaving
			// a blank gap.
			if (product.getContent() == null || product.getContent().equals("")) {
				descriptionView.setVisibility(View.GONE);
			} else {
				descriptionView.setText(product.getContent());
			}
		}

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Page, issue and id come from the page link, and title and URL from the
					// product.
					HashMap<String, String> map = new HashMap<>();
					map.put("OS", "Android");
					map.put("Name", "MRP - Tag Buy");
					map.put("Page No", pageInfo.getPageNumber());
					map.put("IssueId", pageInfo.getIssueId());
					map.put("UniqId", pageInfo.getUniqueId());
					map.put("Title", pageInfo.getProduct().getTitle());
					map.put("Url", product.getBuyUrl());
					map.put("Page", "Magazine Reader Page");
					// Tracking runs before the intent, so the click is logged even if no app can
					// open the URL; any exception from either step is printed and the tap
					// otherwise does nothing.
					AppUtils.trackEcommerce(getActivity(), map);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getBuyUrl()));
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ecommerce_purchase, container, false);
		bindViews();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		// design_bottom_sheet is the Material container that wraps the content; if it is absent no
		// callback is added.
		View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
		if (bottomSheet != null) {
			BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
			behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					// Settling and collapsed snap the offset back to zero at once, while reaching
					// expanded eases the sheet 20 pixels down over 250 ms.
					if (newState == BottomSheetBehavior.STATE_SETTLING) {
						bottomSheet.animate().setDuration(0).translationY(0);
					}

					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheet.animate().setDuration(250).translationY(20);
					}

					if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						bottomSheet.animate().setDuration(0).translationY(0);
					}
				}

				@Override
				public void onSlide(View bottomSheet, float slideOffset) {
				}
			});
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the setup runs only on the first layout, not on every later
				// pass.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				BottomSheetDialog d = (BottomSheetDialog) getDialog();
				FrameLayout bottomSheet =  d.findViewById(R.id.design_bottom_sheet);
				BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
				// Peek height zero together with skipCollapsed means a downward drag hides the
				// sheet instead of stopping at a collapsed height.
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				behavior.setPeekHeight(0);
				behavior.setSkipCollapsed(true);
			}
		});
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			// commitAllowingStateLoss lets the sheet be added after the host has saved its state;
			// if the manager still throws IllegalStateException, the sheet is simply not shown.
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			return;
		}
	}
}

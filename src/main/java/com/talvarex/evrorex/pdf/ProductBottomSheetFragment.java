/*
 * Shows one product in a Material bottom sheet with a Glide-loaded image, a title, an optional
 * description and a buy button. The product and issue id are stored in the fragment arguments, so
 * a sheet the system re-creates gets them back in onCreate before onCreateView inflates the layout
 * and calls bindViews. Opening the sheet logs a "Tag Click" analytics map through AppUtils.
 * Tapping buy logs a "Tag Buy" map and then opens the product's buy URL with an ACTION_VIEW
 * intent. onViewCreated and onStart change the sheet behaviour so it opens fully expanded, never
 * stops half open, and shifts slightly once expanded.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Prefimgshoppable;
import com.talvarex.evrorex.utils.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public class ProductBottomSheetFragment extends BottomSheetDialogFragment {

    private View rootView;
    private ImageView productImage;
    private TextView contentView;
    private TextView titleView;
    private Button buyButton;
    /**
     * Set by the constructor and again from the arguments in onCreate. bindViews and both tracking
     * maps dereference it, so it must be non-null by the time the view is created.
     */
    private Prefimgshoppable product;
    private String issueId;

    /**
     * The system re-creates the sheet through this constructor; onCreate reads both back from the
     * arguments.
     */
    public ProductBottomSheetFragment(){
    }

    /**
     * putSerializable means Prefimgshoppable has to be Serializable. The fields assigned here are
     * overwritten in onCreate with the same values read back from the arguments.
     */
    public ProductBottomSheetFragment(Prefimgshoppable product,String issueId){
        this.product = product;
        this.issueId = issueId;
        Bundle arguments = new Bundle();
        arguments.putSerializable("product", product);
        arguments.putString("issueId", issueId);
        setArguments(arguments);
    }

    /**
     * Needs rootView to be inflated already and product to be set. onCreateView calls it straight
     * after inflating the layout.
     */
    public void bindViews(){
        productImage = (ImageView)rootView.findViewById(R.id.img_product);
        titleView = (TextView)rootView.findViewById(R.id.txt_product_title);
        contentView = (TextView)rootView.findViewById(R.id.txt_product_description);
        buyButton = (Button)rootView.findViewById(R.id.btn_product_buy);

        // Integer.MIN_VALUE is Glide's original-size marker, so the image is loaded at its full
        // size rather than scaled down to the view.
        Glide.with(getActivity())
                .load(product.getImage_url())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.place_holder_grey)
                        .override(Integer.MIN_VALUE,Integer.MIN_VALUE)
                )
                .into(productImage);
        titleView.setText(product.getTitle());




        // Hides the description when it is null or empty. A description made only of spaces is
        // still shown.
        if(product.getContent()!=null && !product.getContent().equals("")){
            contentView.setText(product.getContent());
        } else {
            contentView.setVisibility(View.GONE);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The event is logged before the browser is started, so it is recorded even when
                // the launch fails. Any exception, such as no activity being able to handle the
                // URL, is printed and the tap does nothing more.
                try{
                    // Uses the same keys as the click event in onCreateView. Only "Name" differs,
                    // and "Page No" is always "0".
                    HashMap<String,String> metadata = new HashMap<>();
                    metadata.put("OS","Android");
                    metadata.put("Name","SRP - Tag Buy");
                    metadata.put("Page No","0");
                    metadata.put("IssueId",issueId);
                    metadata.put("UniqId",product.getMg_id());
                    metadata.put("Title",product.getTitle());
                    metadata.put("Url",product.getBuy_url());
                    metadata.put("Page","Stories Reader Page");
                    AppUtils.trackEcommerce(getActivity(),metadata);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getBuy_url()));
                    startActivity(intent);
                } catch (Exception e){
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
        // requireArguments throws when no arguments were set. A sheet built with the no-argument
        // constructor and no arguments added later fails here.
        product = (Prefimgshoppable) requireArguments().getSerializable("product");
        issueId = requireArguments().getString("issueId");
        // The style has to be set before the dialog is created, and onCreate runs before
        // onCreateDialog.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog, not this call, adds the view to its window.
        View root = inflater.inflate(R.layout.ecommerce_purchase,container,false);
        rootView = root;
        bindViews();

        // Logged every time the view is created, so a re-created sheet logs another click.
        HashMap<String,String> metadata = new HashMap<>();
        metadata.put("OS","Android");
        metadata.put("Name","SRP - Tag Click");
        metadata.put("Page No","0");
        metadata.put("IssueId",issueId);
        metadata.put("UniqId",product.getMg_id());
        metadata.put("Title",product.getTitle());
        metadata.put("Url",product.getBuy_url());
        metadata.put("Page","Stories Reader Page");
        AppUtils.trackEcommerce(getActivity(),metadata);
        return root;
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
    public void onStart()
    {

        super.onStart();

        // design_bottom_sheet is the Material container that holds the layout. The callback is
        // only attached when that container is found.
        View view = getDialog().findViewById(R.id.design_bottom_sheet);
        if( view != null )
        {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Settling and collapsed states snap the sheet back to no offset at once.
                    // Expanding eases it 20 px down over 250 ms.
                    if(newState==BottomSheetBehavior.STATE_SETTLING){
                        bottomSheet.animate().setDuration(0).translationY(0);
                    }
                    if(newState==BottomSheetBehavior.STATE_EXPANDED){
                        bottomSheet.animate().setDuration(250).translationY(20);
                    }
                    if(newState==BottomSheetBehavior.STATE_COLLAPSED){
                        bottomSheet.animate().setDuration(0).translationY(0);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Waits for the first layout pass so the sheet container and its behaviour exist. The
        // listener removes itself first, so the body runs only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                // With a peek height of 0 and collapsing skipped, dragging down from expanded
                // hides the sheet instead of leaving a partly visible strip.
                behaviour.setPeekHeight(0);
                behaviour.setSkipCollapsed(true);
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the sheet be added even after the activity's state is
        // saved. An IllegalStateException from the manager is swallowed, and the sheet is then
        // simply not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // Do nothing.
        }
    }
}

/*
 * Shows a one-shot result message after a clip is posted. A caller creates it with newInstance,
 * passes the text and flags through configure, then calls show. onCreateView inflates the layout
 * and hands off to setupViews, which reads the configured fields to choose the success or error
 * look and wires both buttons to close the dialog. The configured values live only in fields and
 * are not written to a Bundle, so an instance rebuilt by the system starts with a null message and
 * false flags.
 */
package com.talvarex.evrorex.trendingclips;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;

public class PostClipDialog extends DialogFragment {

    private View rootView;
    private boolean isError, dismissable;

    private ImageView tickImage;
    private TextView messageView, errorMessageView, okButton;
    private Button errorButton;
    private String message;

    public PostClipDialog() {

    }

    public static PostClipDialog newInstance() {
        PostClipDialog remoteDialog = new PostClipDialog();
        return remoteDialog;
    }

    /**
     * Must run before the view is created, because setupViews reads these fields once during
     * onCreateView; later calls do not update a dialog already on screen.
     */
    public void configure(String message, boolean dismissable, boolean isError) {
        this.message = message;
        this.dismissable = dismissable;
        this.isError = isError;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_clip_dialog, container, false);
        setupViews();
        return rootView;
    }


    public void setupViews() {
        // Relies on getDialog(), so this only works while the fragment is shown as a dialog; back
        // press and outside taps always close it, whatever dismissable holds.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        messageView = (TextView) rootView.findViewById(R.id.message);
        errorMessageView = (TextView) rootView.findViewById(R.id.error_message);
        tickImage = (ImageView) rootView.findViewById(R.id.tick_image);
        okButton = (TextView) rootView.findViewById(R.id.ok_button);
        errorButton = (Button) rootView.findViewById(R.id.error_button);
        if (isError) {
            errorMessageView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            errorButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            tickImage.setImageResource(R.drawable.post_clip_error);
            errorMessageView.setTextColor(getResources().getColor(R.color.new_grey));
            errorMessageView.setText(message);
        } else {
            // The success branch leaves visibility untouched, so the layout's defaults decide
            // which of the message, error text and buttons appear.
            tickImage.setImageResource(R.drawable.post_clip_success);
            messageView.setText(message);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an engagement event with fixed OS, action and page values through
                // AppUtils, using the hosting activity, before the dialog closes.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Action", "PostP - Continue Reading Click");
                map.put("Page", "Post Page");
                AppUtils.trackEngagement(getActivity(), map);
                dismiss();
            }
        });

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View error) {
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state, and the manager later finds this fragment by the given tag.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // the dialog is simply not shown when the transaction cannot be committed
        }
    }


}

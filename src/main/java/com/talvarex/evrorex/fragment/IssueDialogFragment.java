/*
 * Shows a bottom-anchored dialog with a message passed in through newInstance and offers three
 * actions: yes forwards to the host's OnConfirmListener, no just dismisses, and the stop-show text
 * stores 0 under "is_shop_enabled" in UserPrefs before dismissing. onAttach captures the host
 * context and listener before onCreateView inflates the layout and binds the click handlers that
 * use them. onStart then sizes the window to a fraction of the screen width, chosen by the
 * screen_type string resource.
 */
package com.talvarex.evrorex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.UserPrefs;

public class IssueDialogFragment extends DialogFragment {

    private Context context;
    private View rootView;
    private Button noButton;
    private Button yesButton;
    private TextView messageText;
    private String message = "";
    private TextView stopShowText;
    private String screenType;
    private OnConfirmListener listener;

    /**
     * The message goes into the arguments bundle under "arg_msg", so onCreateView can read it
     * back, also after the fragment is recreated.
     */
    public static IssueDialogFragment newInstance(String message) {
        IssueDialogFragment fragment = new IssueDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg_msg", message);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Needs rootView to be inflated first, so it is called from onCreateView right after
     * inflation.
     */
    public void bindViews() {
        yesButton = (Button) rootView.findViewById(R.id.btn_yes);
        noButton = (Button) rootView.findViewById(R.id.btn_no);
        stopShowText = (TextView) rootView.findViewById(R.id.txt_stop_show);
        messageText = (TextView) rootView.findViewById(R.id.txt_message);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yes button does not dismiss the dialog itself, and the listener is null
                // after onDetach, so a click that arrives late does nothing.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        stopShowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserPrefs.getInstance(context).putInt("is_shop_enabled", 0);
                dismiss();
            }
        });
        // Concatenating with "" makes a null message display as the text "null" instead of
        // throwing.
        messageText.setText("" + message);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context must implement OnConfirmListener, otherwise this cast throws
        // ClassCastException as the dialog attaches.
        listener = (OnConfirmListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if (getArguments() != null) {
            message = getArguments().getString("arg_msg");
        }
        rootView = inflater.inflate(R.layout.new_issue_layout, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        screenType = getResources().getString(R.string.screen_type);
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // On a 1080-pixel-wide display, "1" gives a 972-pixel dialog, "2" gives 756 and any
            // other value 540; the height always wraps the content.
            if (screenType.equalsIgnoreCase("1"))
                getDialog().getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            else if (screenType.equalsIgnoreCase("2"))
                dialog.getWindow().setLayout((int) (width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                dialog.getWindow().setLayout((int) (width * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Adds the fragment with a plain commit instead of the base show. An
        // IllegalStateException, such as one from committing after the host's state is saved, is
        // caught and printed, so the dialog just does not appear.
        try {
            FragmentTransaction ft = fragmentManager
                    .beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}

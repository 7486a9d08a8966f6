/*
 * Shows a bottom sheet with a message and, optionally, a spinning progress view. newInstance
 * writes the message and the progress flag into static fields, so the latest call decides what any
 * instance shows when setupViews runs from onCreateView. With progress on, neither back nor an
 * outside tap can cancel the sheet; without it, both close it. show adds the fragment in its own
 * transaction and drops the IllegalStateException that commit throws once the host state is saved,
 * in which case the dialog is simply not shown.
 */
package com.talvarex.evrorex.goldpayment;

import android.content.Context;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.MProgress;

public class PaymentProgressDialog extends BottomSheetDialogFragment {


    private View rootView;
    private MProgress progressWheel;
    private Context context;
    private TextView messageView;
    private static boolean showProgress = false;
    private static String message;


    public static PaymentProgressDialog newInstance(String msg, boolean isProgress) {
        message = msg;
        showProgress = isProgress;
        return new PaymentProgressDialog();
    }

    public PaymentProgressDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_progress_dialog, container, false);
        setupViews();
        return rootView;
    }

    public void setupViews() {
        progressWheel = (MProgress) rootView.findViewById(R.id.progress_wheel_gold);
        if (showProgress) {
            progressWheel.setVisibility(View.VISIBLE);
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            progressWheel.setVisibility(View.GONE);
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        }
        messageView = (TextView) rootView.findViewById(R.id.txt_progress_message);
        // Concatenating with an empty string means a null message is shown as the text "null"
        // instead of throwing.
        messageView.setText("" + message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException ignored) {

        }
    }

}

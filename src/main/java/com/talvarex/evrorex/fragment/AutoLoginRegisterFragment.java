/*
 * Shows a frameless, translucent dialog with register and login buttons, sized to the screen each
 * time it starts. Either button notifies the attached activity through AuthChoiceListener and then
 * dismisses the dialog. The activity becomes the listener in onAttach and is cleared in onDetach.
 * show is overridden to add the fragment through its own transaction under a fixed tag.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

public class AutoLoginRegisterFragment extends DialogFragment implements View.OnClickListener {

    private AuthChoiceListener listener;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after process
     * or configuration changes.
     */
    public AutoLoginRegisterFragment() {
        /**
        * Empty constructor
        */
    }

    public static AutoLoginRegisterFragment newInstance() {
        return new AutoLoginRegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a translucent theme, so only the inflated layout appears over the dimmed
        // activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_login,
                container, false);
        Button btnRegister = (Button) view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws ClassCastException when the activity does not implement
            // AuthChoiceListener.
            listener = (AutoLoginRegisterFragment.AuthChoiceListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface AuthChoiceListener {
        void onAuthChoice();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Portrait width is a percentage of screen width chosen by the screen_type resource: "2"
        // gives 85%, "3" gives 60%, anything else 97%; landscape is always 60%. Example: size.x
        // 1080 in portrait with "2" gives 1080*85/100 = 918. Multiplying before dividing keeps
        // integer precision.
        Point size = AppUtils.getScreenSize(getActivity());
        String screen_type = getResources().getString(R.string.screen_type);
        int width = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screen_type.equals("2")) {
                width = (size.x * 85) / 100;
            } else if (screen_type.equals("3")) {
                width = (size.x * 60) / 100;
            } else {
                width = (size.x * 97) / 100;
            }
        } else {
            width = (size.x * 60) / 100;
        }
        getDialog().getWindow()
                .setLayout(
                        width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Together with FLAG_DIM_BEHIND this darkens the activity behind the dialog. Assigning
        // flags replaces the window's existing flags instead of adding to them.
        params.dimAmount = 0.75f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        // Tapping outside the dialog cancels it, so neither button callback runs.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        // Both buttons run the same steps: notify the listener if one is attached, then dismiss.
        // The listener is given no value saying which button was pressed.
        switch (view.getId()) {
            case R.id.btnRegister:
                if (listener != null) {
                    listener.onAuthChoice();
                }
                getDialog().dismiss();
                break;
            case R.id.btnLogin:
                if (listener != null) {
                    listener.onAuthChoice();
                }
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The tag argument is not used; the fragment is always added as "AutologinFragment".
        // commit schedules the transaction, so the dialog appears later, not during this call.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, "AutologinFragment");
        ft.commit();
    }
}

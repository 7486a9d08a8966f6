/*
 * Shows a registration success screen with a description and a start-reading button. The
 * description comes from the arguments bundle or, when that is empty, is built from the first app
 * config row in the local database. The text is rendered as HTML, and this fragment acts as the
 * ImageGetter that supplies the inline gold icon. The host context must implement ILoginCallBack,
 * because onAttach casts it and the button calls startReading on it after logging an engagement
 * event. onDetach drops that reference.
 */
package com.talvarex.evrorex.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegSuccessFragment extends Fragment implements Html.ImageGetter{


    private Button btnStartReading;
    private View view;
    private String msg = "";
    private TextView txtDesc;
    private ILoginCallBack iLoginCallBack;

    public RegSuccessFragment() {

    }

    /**
     * Key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String MSG_PARAM = "msg";


    /**
     * Putting the message in the arguments bundle, not a field, lets it survive fragment
     * recreation, since the framework restores arguments.
     */
    public static RegSuccessFragment newInstance(String msg) {
        RegSuccessFragment fragment = new RegSuccessFragment();
        Bundle args = new Bundle();
        args.putString(MSG_PARAM, msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Drawable getDrawable(String source) {

        // Only the exact source "reg_gold_icon.png" is mapped to a resource; id stays 0 otherwise.
        int id = 0;

        if (source.equals("reg_gold_icon.png")) {
            id = R.drawable.reg_gold_icon;
        }


        // Wraps the icon in a single-level (level 0) LevelListDrawable. Bounds are set to the
        // icon's intrinsic size, because Html draws an inline image inside its bounds and a
        // drawable without bounds shows nothing.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        return d;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            // Throws ClassCastException if the host does not implement ILoginCallBack.
            iLoginCallBack = (ILoginCallBack) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, msg keeps its "" default, which makes onCreateView build the default
        // text.
        if (getArguments() != null) {
            msg = getArguments().getString(MSG_PARAM);
        }

        // Tracking needs an Activity, so it is skipped while the fragment is not attached.
        if (getActivity() != null) {
            HashMap loginProperties = new HashMap<>();
            loginProperties.put("OS","Android");
            loginProperties.put("Page","RegistrationSuccessPage");
            AppUtils.trackPageView(getActivity(), loginProperties);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       view = inflater.inflate(R.layout.fragment_reg_success, container, false);
        btnStartReading = view.findViewById(R.id.btn_start_reading);
        txtDesc = view.findViewById(R.id.txtDesc);
        btnStartReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap usageProperties = new HashMap<>();
                usageProperties.put("OS", "Android");
                usageProperties.put("Engagement", "M - Login Start Reading");
                AppUtils.trackEngagement(getActivity(), usageProperties);


                iLoginCallBack.startReading();
            }
        });

        // Falls back to 9000 magazines and 7 trial days when the config list is null or empty.
        // With a config of mags "5000" and free_trial "14", the text reads "read 5000+ magazines
        // ... free for 14 days".
        if (msg.equals("")){

            MagazineDatabase database = new MagazineDatabase(getActivity());
            database.openDatabase();
            ArrayList<AppConfigModel>configModelArrayList = database.getAppConfigs();

            String mags = "9000", free_trial = "7";

            if (configModelArrayList != null && configModelArrayList.size() > 0) {
                mags = configModelArrayList.get(0).getMags();
                free_trial = configModelArrayList.get(0).getFree_trial();

            }

            // The img tag's src must match the name checked in getDrawable, or the icon resource
            // cannot be resolved.
            msg = "You can now read " + mags + "+ magazines, leading newspapers and premium stories which are part of Evrorex GOLD, indicated by <img src ='reg_gold_icon.png'> icon, free for "+free_trial+" days";
        }
        // Passing this as the ImageGetter makes Html call getDrawable for the img tag. The null
        // tag handler leaves unknown tags to Html's default handling.
        Spanned str = Html.fromHtml(msg,this,null);
        txtDesc.setText(str);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the host reference so the fragment stops pointing at a detached activity.
        if (iLoginCallBack != null){
            iLoginCallBack = null;
        }

    }
}

/*
 * Bottom sheet that shows a clip's full text, either as a title with clickable hashtags or in a
 * description view with the bio view made visible. Callers create it with newInstance, call
 * setContent and then show, because onCreateView fills the views from the fields that setContent
 * sets. On recreation only the text and the mode come back from saved state; the hashtag listener
 * is not saved.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvarex.evrorex.trendingclips.HashTagHelper;

public class TrendingClipReadMoreDialog extends BottomSheetDialogFragment{
    private View rootView;
    private TextView bioView;
    private TextView titleView;
    private TextView descriptionView;
    private String text;
    private HashTagHelper.HashTagListener listener;
    // If true, the text is shown in the title view, else in the description view
    private boolean titleMode = true;
    private static final String KEY_TEXT = "text";
    private static final String KEY_TITLE_MODE = "titleMode";

    public static TrendingClipReadMoreDialog newInstance() {
        return new TrendingClipReadMoreDialog();
    }

    public void setContent(String text, HashTagHelper.HashTagListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setContent(String text, HashTagHelper.HashTagListener listener, boolean titleMode) {
        this.text = text;
        this.listener = listener;
        this.titleMode = titleMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.clip_reader_more_dialog, container, false);
        populateViews();
        return rootView;
    }

    /**
     * Newlines become spaces in both modes; the dialog closes on back or a touch outside.
     */
    public void populateViews() {
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        titleView = (TextView) rootView.findViewById(R.id.titleText);
        descriptionView = (TextView) rootView.findViewById(R.id.txtDescription_regular);
        bioView = (TextView) rootView.findViewById(R.id.bio_description);

        if (titleMode) {
            titleView.setText(text.replace("\n", " "));
            // Hashtags in the title are colored with magazineColor and routed to the listener
            // given in setContent.
            HashTagHelper.HashTagHelperFactory.create(getResources().getColor(R.color.magazineColor), listener).attach(titleView, false);
        } else {
            titleView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
            bioView.setVisibility(View.VISIBLE);
            descriptionView.setText(text.replace("\n", " "));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            text = savedInstanceState.getString(KEY_TEXT);
            // A missing key restores title mode.
            titleMode = savedInstanceState.getBoolean(KEY_TITLE_MODE, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TEXT, text);
        outState.putBoolean(KEY_TITLE_MODE, titleMode);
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
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }
}

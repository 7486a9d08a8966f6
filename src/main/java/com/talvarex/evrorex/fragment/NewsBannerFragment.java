/*
 * Fragment that adds no view of its own: onCreateView defers to the framework default, which
 * returns null for android.app.Fragment, so nothing is shown.
 */
package com.talvarex.evrorex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NewsBannerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

/*
 * Forwards every back-stack change from a FragmentManager to the static
 * FragmentHost.handleBackStackChanged, passing the host given at construction.
 */
package com.talvarex.evrorex.fragment;

import androidx.fragment.app.FragmentManager;

public final class FragmentCallbackAdapter implements FragmentManager.OnBackStackChangedListener {
    public final FragmentHost host;

    public FragmentCallbackAdapter(FragmentHost host) {
        this.host = host;
    }

    @Override
    public final void onBackStackChanged() {
        FragmentHost.handleBackStackChanged(this.host);
    }
}

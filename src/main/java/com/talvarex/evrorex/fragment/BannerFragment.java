/*
 * Shows banners in a custom pager that jumps from one end to the other after a drag settles there.
 * loadBanners refreshes through BannersTask when the network is available and calls displayBanners
 * when it completes; offline it calls displayBanners directly. displayBanners clears the pager and
 * creates a CachedBannersTask whose callback passes the banner list to the pager.
 */
package com.talvarex.evrorex.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.task.BannersTask;
import com.talvarex.evrorex.task.CachedBannersTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.BannerViewNewCustom;

import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends Fragment {

    private BannerViewNewCustom bannerView;
    /**
     * lastPosition is recomputed from the adapter on every state change. previousScrollState and
     * scrollState hold the last two states, recorded only while the current page is the first or
     * the last.
     */
    private int lastPosition, previousScrollState, scrollState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner_fragment, container, false);
        bannerView = (BannerViewNewCustom) view.findViewById(R.id.bannerView);
        bannerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example with 5 pages: lastPosition is 4. A DRAGGING state followed by IDLE while
                // on page 0 moves to page 4, and on page 4 it moves to page 0.
                lastPosition = bannerView.getAdapter().getCount() - 1;
                int from = bannerView.getCurrentItem();
                // Wrap around when a drag ends on the first or last page
                if (from == lastPosition || from == 0) {
                    previousScrollState = scrollState;
                    scrollState = state;
                    if (previousScrollState == ViewPager.SCROLL_STATE_DRAGGING && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                        // false makes the jump without a scroll animation, so it is not seen as a
                        // page change.
                        int spot = from == 0 ? lastPosition : 0;
                        bannerView.setCurrentItem(spot, false);
                    }
                }
            }
        });
        loadBanners();
        return view;
    }

    public void loadBanners() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new BannersTask(getActivity()) {
                @Override
                public void onBannersLoaded(List<Banners> banners) {
                    displayBanners();
                }
            }.execute();
        } else {
            displayBanners();
        }
    }

    private void displayBanners() {
        // Old banner views are removed before new ones are set, so they do not pile up when
        // loadBanners runs again.
        bannerView.removeAllViews();
        new CachedBannersTask(getActivity()) {
            @Override
            public void onBannersLoaded(List<Banners> banners) {
                // The cast requires the task to pass an ArrayList; any other List type throws
                // ClassCastException.
                bannerView.setBanners(getActivity(),(ArrayList<Banners>) banners);
            }
        };
    }
}

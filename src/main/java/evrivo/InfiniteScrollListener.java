/*
 * On each scroll, reports fully visible feed items to analytics, shows the scroll-to-top button
 * past the tenth item, and loads the next page when the end of the list is reached. It reads and
 * writes the layout manager, item lists, tracking list and paging fields of EvriVoHomeFragment
 * directly, so that fragment owns all the state.
 */
package evrivo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UtilsKt;

class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    EvriVoHomeFragment feed;

    InfiniteScrollListener(EvriVoHomeFragment evriVoFragment) {

        this.feed = evriVoFragment;

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = feed.layoutManager.getChildCount();
        int totalItemCount = feed.layoutManager.getItemCount();
        int firstVisibleItem = feed.layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = feed.layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastItem = feed.layoutManager.findLastCompletelyVisibleItemPosition();
        // Both positions are NO_POSITION while no item is fully visible, and tracking is skipped
        // then.
        if (lastVisibleItem != RecyclerView.NO_POSITION && lastItem != RecyclerView.NO_POSITION) {
            if (!feed.items.isEmpty() && lastItem < feed.items.size()) {


                // The subList end is exclusive, so one is added: positions 3 to 7 track items 3
                // to 7. The lastItem < size check keeps the end in range.
                UtilsKt.collectVisibleAnalytics(feed.items.subList(lastVisibleItem, lastItem + 1), -1,
                        "", feed.trackedItems, "0",
                        lastVisibleItem, lastItem, () -> {
                            // Hands the collected items to a database task, then empties the list
                            // so the next collection starts fresh.
                            UtilsKt.runDbTask(feed.activityListener, 1, feed.trackedItems);
                            feed.trackedItems.clear();
                            return null;
                        });
            }
        }

        //To hide or Show Strip Button on Scroll //
        if (firstVisibleItem >= 10) {
            feed.scrollTopButton.setVisibility(View.VISIBLE);
        } else {
            feed.scrollTopButton.setVisibility(View.GONE);
        }
        //To Call More Items on Scrolling//
        if ((visibleItemCount + firstVisibleItem == totalItemCount) && !feed.loading) {
            {
                feed.currentPage = feed.nextPage;
                // The target page is nextPage plus one: with nextPage 2 it is 3, loaded only when
                // totalPages is 4 or more. currentPage changes even when no load follows.
                feed.currentPage = feed.currentPage + 1;
                if (feed.totalPages > feed.currentPage) {
                    feed.pendingItems.clear();
                    // Without a network the flag stays false, so the next scroll tries again.
                    if (AppUtils.hasActiveTransport(feed.getActivity())) {
                        feed.loading = true;
                        feed.loadPage(feed.currentPage);
                    }
                }
            }


        }
    }
}

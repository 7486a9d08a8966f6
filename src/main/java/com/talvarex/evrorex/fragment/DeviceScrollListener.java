/*
 * Reports the articles fully on screen to an analytics helper whenever the ArticlesFragment's list
 * scrolls and holds at least one fully visible item, reading the fragment's articles and its
 * shared trackedItems list. When the helper invokes the callback, the tracked items go to a
 * database task with the fragment's context and the list is then emptied.
 */
package com.talvarex.evrorex.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.UtilsKt;

import java.util.ArrayList;
import java.util.List;

class DeviceScrollListener extends RecyclerView.OnScrollListener{
    final ArticlesFragment fragment ;
    DeviceScrollListener(ArticlesFragment fragment){this.fragment = fragment;}
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast assumes a LinearLayoutManager or a subclass such as GridLayoutManager; any
        // other manager type throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

            // Either position is NO_POSITION when no item is completely visible, for example while
            // one item is taller than the list, so nothing is reported.
            if (firstVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem != RecyclerView.NO_POSITION) {
                // A copy is taken so the sub-list views a snapshot instead of fragment.articles
                // itself.
                ArrayList articlesCopy = new ArrayList<>(fragment.articles);

                if (!articlesCopy.isEmpty()) {
                    // The end index of subList is exclusive, so one is added: with first 2 and
                    // last 5, the items at 2, 3, 4 and 5 are passed.
                    List visibleItems = articlesCopy.subList(firstVisibleItem, lastVisibleItem + 1);
                    UtilsKt.collectVisibleAnalytics(visibleItems, -1, "On My device", fragment.trackedItems, "0", firstVisibleItem, lastVisibleItem, () -> {
                        // Called back by the helper; trackedItems is cleared after the task is
                        // started, so the next batch begins empty.
                        UtilsKt.runDbTask(fragment.context,1,fragment.trackedItems);
                        fragment.trackedItems.clear();
                        return null;
                    });
                }
            }

        }
    }

}

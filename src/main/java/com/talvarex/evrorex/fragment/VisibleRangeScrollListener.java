/*
 * Reports which magazines from one search result are fully on screen as the list scrolls. On each
 * scroll it finds the first and last completely visible positions and takes that slice of the
 * result list. It then passes the slice to collectVisibleAnalytics along with the fragment's query
 * text, page cursor and pending magazines list. The callback it hands over saves that pending list
 * through runDbTask and then empties it.
 */
package com.talvarex.evrorex.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.UtilsKt;

import java.util.List;

class VisibleRangeScrollListener extends RecyclerView.OnScrollListener {

    final MagazineSearchTask task;

    /**
     * The list this search's adapter shows; positions from the layout manager index it directly.
     */
    final List magazines;

    VisibleRangeScrollListener(MagazineSearchTask task, List magazines) {
        this.task = task;
        this.magazines = magazines;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        // Both become NO_POSITION when no item is fully visible, and nothing is reported then.
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        if (firstVisible != RecyclerView.NO_POSITION
                && lastVisible != RecyclerView.NO_POSITION) {
            // Keeps subList inside the result list. subList's end is exclusive, so one is added:
            // positions 2 to 5 give items 2, 3, 4 and 5.
            if (!magazines.isEmpty() && lastVisible < magazines.size()) {
                List itemsToTrack = magazines.subList(firstVisible, lastVisible + 1);
                final int  finalfirstVisible=firstVisible;
            final int  finallastVisible=lastVisible;
                final VisibleRangeScrollListener listener = this;

                // Report the completely visible range, then flush the fragment's pending list
                for (int i = firstVisible; i <= lastVisible; i++) {
                    // trackVisibleItems runs once, for the first position in the range whose view is
                    // attached.
                    if (layoutManager.findViewByPosition(i) != null) {
                        UtilsKt.collectVisibleAnalytics(
                                itemsToTrack,
                                -1,
                                task.fragment.queryInput.getText().toString(), task.fragment.magazines,
                                String.valueOf(task.fragment.pageCursor),
                                finalfirstVisible,
                                finallastVisible,
                                () -> {
                                    // The pending list is saved before it is cleared; clearing
                                    // first would leave runDbTask an empty list.
                                    UtilsKt.runDbTask(listener.task.fragment.context, 1, task.fragment.magazines);
                                    task.fragment.magazines.clear();
                                    return null;
                                }
                        );
                        break;
                    }
                }
            }
        }


    }
}

/*
 * Reports which items of one section row are on screen as that row scrolls sideways. Each scroll
 * takes the visible slice of the section's items and hands it to UtilsKt.collectVisibleAnalytics
 * with the row's feed position and title. When that helper calls back, the adapter's shared
 * pendingSections buffer goes to the ItemsReadyListener and is then cleared.
 */
package app.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.utils.UtilsKt;

import java.util.List;

/**
 * Made per bind of a section row, after the row's old listeners are removed. The fields hold the
 * section and position of that bind.
 */
class HomeSectionScrollListener extends RecyclerView.OnScrollListener {
    final HomeSection section;
    final int position;
    final HomeFeedAdapter.SectionViewHolder holder;
    final HomeFeedAdapter adapter;

    HomeSectionScrollListener(HomeFeedAdapter adapter, HomeSection section, int position, HomeFeedAdapter.SectionViewHolder holder) {
        this.adapter = adapter;
        this.section = section;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // The slice is taken only when both visible positions exist, the section has items,
            // and the last visible index lies inside the item list. A layout showing more
            // positions than the list holds is skipped, which avoids an out-of-range subList.
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition != RecyclerView.NO_POSITION && section.getSectionDataArrayList() != null && !section.getSectionDataArrayList().isEmpty() && lastVisibleItemPosition < section.getSectionDataArrayList().size()) {
                // The end index is exclusive, so one is added. Example: first 2, last 5 → items 2, 3, 4 and 5.
                List subList = section.getSectionDataArrayList().subList(firstVisibleItemPosition, (lastVisibleItemPosition + 1));
                // "0" and both visible indices are passed along with the shared buffer. The
                // callback forwards the buffer itself and then clears it, so the receiver must
                // copy anything it keeps.
                UtilsKt.collectVisibleAnalytics(subList, this.position, holder.title.getText().toString(), adapter.pendingSections, "0", firstVisibleItemPosition, lastVisibleItemPosition, () -> {
                    adapter.itemsListener.onItemsReady(adapter.pendingSections);
                    adapter.pendingSections.clear();
                    return null;
                });
            }
        }
    }
}

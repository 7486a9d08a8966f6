/*
 * Shows each page of one discover result as a plain, padded text row reading "Page N". A tap goes
 * to the PageClickListener with the magazine, issue and page as strings. The magazine id, issue id
 * and magazine name are fixed for the adapter, so every row reports the same issue and only the
 * page number differs.
 */
package adapter;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.search.model.discoverpages.Page;

import java.util.List;

/**
 * Lists the pages of one issue that matched a discover search; a tap opens that page through
 * the listener.
 */
public class DiscoverPagesAdapter extends RecyclerView.Adapter<DiscoverPagesAdapter.PageViewHolder> {

    public interface PageClickListener {
        /**
         * Every argument is text: the int ids are turned into strings at tap time, and the issue
         * id is passed as the edition argument.
         */
        void onPageClick(String magazineId, String magazineName, String edition, String pageNumber);
    }

    private final List<Page> pages;
    private final int magazineId;
    private final int issueId;
    private final String magazineName;
    private final PageClickListener listener;

    public DiscoverPagesAdapter(List<Page> pages, int magazineId, int issueId, String magazineName, PageClickListener listener) {
        this.pages = pages;
        this.magazineId = magazineId;
        this.issueId = issueId;
        this.magazineName = magazineName;
        this.listener = listener;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView pageView = new TextView(parent.getContext());
        pageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16 dp converted to pixels for the screen density, e.g. 32 px at a density of 2.0;
        // applyDimension returns a float, and the cast truncates it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        pageView.setPadding(padding, padding, padding, padding);
        return new PageViewHolder(pageView);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // The page number is read once per bind. For example, getPage() of 3 shows "Page 3" and
        // reports "3".
        String pageNumber = String.valueOf(pages.get(position).getPage());
        holder.pageView.setText("Page " + pageNumber);
        // Each bind sets a new click listener, so a recycled row never reports the page of the row
        // it showed before.
        holder.pageView.setOnClickListener(v -> listener.onPageClick(String.valueOf(magazineId), magazineName,
                String.valueOf(issueId), pageNumber));
    }

    @Override
    public int getItemCount() {
        // A null page list shows as an empty list instead of throwing, and onBindViewHolder is
        // then never reached.
        return pages == null ? 0 : pages.size();
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        final TextView pageView;

        PageViewHolder(TextView pageView) {
            super(pageView);
            this.pageView = pageView;
        }
    }
}

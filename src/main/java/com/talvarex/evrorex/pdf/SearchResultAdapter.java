package com.talvarex.evrorex.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.search.model.discoverpages.Page;
import com.talvarex.evrorex.utils.AppUtils;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows search hits for one issue as rows, each with a "Go To Page N >" label and the hit's text
 * with query matches coloured. The context must be an Activity implementing OnPageClickListener,
 * since the constructor casts it both for display metrics and as the click listener. updateResults
 * swaps rows and query in place and redraws, and a row tap reports magazine id, title, issue id
 * and page as strings.
 */
public class SearchResultAdapter extends RecyclerView.Adapter {
    private List items;
    private Context context;
    private Integer magazineId;
    private Integer issueId;
    private String magazineTitle;
    private String searchQuery;
    private DisplayMetrics displayMetrics;
    private String screenType;
    private int thumbSize;
    private OnPageClickListener listener;

    public SearchResultAdapter(List items, Integer magazineId, Integer issueId, String magazineTitle, Context context) {
        this.items = items;
        this.context = context;
        this.magazineId = magazineId;
        this.issueId = issueId;
        this.magazineTitle = magazineTitle;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        computeThumbSize(context);

        listener = (OnPageClickListener) this.context;
    }

    private void computeThumbSize(Context context) {
        Resources res = context.getResources();
        screenType = res.getString(R.string.screen_type);

        // Each branch yields AppUtils.scaleToDensity(200, context), so thumbSize does not vary
        // with screen_type.
        if (screenType.equals("1")) {
            thumbSize = (int) AppUtils.scaleToDensity(200, context);
        } else if (screenType.equals("2")) {
            thumbSize = (int) AppUtils.scaleToDensity(200, context);
        } else {
            thumbSize = (int) AppUtils.scaleToDensity(200, context);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindRow(PageViewHolder holderView, int listIndex) {
        final Page page = (Page) items.get(listIndex);
        holderView.pageNumberView.setText("Go To Page " + String.valueOf(page.getPage()) + " > ");

        String highlight = page.getHighLight();
        // The mask drops the alpha byte and %06X pads to six hex digits, so 0xFF336699 becomes
        // "#336699".
        String colorCode = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.magColor));
        // Pattern.quote and quoteReplacement make the query match and insert literally, even with
        // regex symbols or $; matching ignores case, but the inserted text uses the query as
        // typed. The whole result, markup included, is then lowercased before Html.fromHtml
        // renders it.
        highlight = highlight.replaceAll("(?i)" + Pattern.quote(String.valueOf(searchQuery)), Matcher.quoteReplacement("<font color=" + colorCode + ">" + searchQuery + "</font>")).toLowerCase();

        holderView.highlightView.setText(Html.fromHtml(highlight));
        holderView.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // magazineId, magazineTitle and issueId are read from the fields at tap time,
                    // while the page comes from the row's own bound item.
                    listener.onPageClick(String.valueOf(magazineId), magazineTitle, String.valueOf(issueId), String.valueOf(page.getPage()));
                }
            }
        });
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_search_row, parent, false);
        return new PageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((PageViewHolder) viewHolder, position);
    }

    public void updateResults(List results, Integer magazineId, Integer issueId, String magazineTitle, String searchQuery) {
        // Clears and refills the list passed to the constructor rather than replacing it, so the
        // caller's list changes too.
        items.clear();
        items.addAll(results);
        this.magazineId = magazineId;
        this.magazineTitle = magazineTitle;
        this.issueId = issueId;
        this.searchQuery = searchQuery;
        notifyDataSetChanged();
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        private TextView pageNumberView;
        private TextView highlightView;
        private LinearLayout cardView;

        public PageViewHolder(View v) {
            super(v);
            pageNumberView = (TextView) v.findViewById(R.id.discover_more_page_number);
            highlightView = (TextView) v.findViewById(R.id.discover_more_highlight);
            cardView = (LinearLayout) v.findViewById(R.id.discover_more_cardview);
        }
    }

    /**
     * Implemented by the hosting context; page arrives as the page number in decimal text.
     */
    public interface OnPageClickListener {
        public void onPageClick(String magazineId, String magazineTitle, String issueId, String page);
    }
}

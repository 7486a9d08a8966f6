/*
 * Builds a fixed list of rows once, in the constructor, keeping only interests that have articles
 * or magazines. When setHeader has given a banner or text, a header row goes in front. Views are
 * built in code: each row is a title above a nested RecyclerView, which on bind gets a card list
 * for article rows or a cover grid for magazine rows. Position 0 is the header whenever one is
 * present, so row lookups subtract one. The grid column count follows the activity's orientation
 * and is recomputed by refreshLayout.
 */
package com.talvarex.evrorex.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.MyInterest;
import com.talvarex.evrorex.models.MyInterestNew;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import adapters.ArticleCardAdapter;

/**
 * The rows of the magazines tab (MagazineInterestFragment): an optional header with the store's
 * banner and the home text, then one titled row per non-empty interest, in the order continue
 * reading, featured articles, the chosen categories, best sellers, recently visited, favourites.
 * Magazine rows show their covers in a grid (MagazineGridAdapter), article rows as cards
 * (ArticleCardAdapter).
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: the header, only ever at position 0, and a titled row for every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    private final Activity activity;
    /**
     * Filled only from the constructor and never changed afterwards, so new interest data needs a
     * new adapter.
     */
    private final ArrayList<Row> rows = new ArrayList<>();

    /**
     * An empty string means "not shown"; hasHeader reads both, so with both empty there is no
     * header row.
     */
    private String bannerUrl = "";
    private String headerText = "";
    private int columns;

    /**
     * One row to show: its title, its non-empty item list, and whether those items are articles
     * (card list) or magazines (cover grid).
     */
    private static class Row {
        final String title;
        final List items;
        final boolean articles;

        Row(String title, List items, boolean articles) {
            this.title = title;
            this.items = items;
            this.articles = articles;
        }
    }

    /**
     * The source ("home" or "category") and the count of the user's gold rows active now leave
     * these rows as they are.
     */
    public HomeAdapter(Activity activity, ArrayList<MyInterestNew> interests, ArrayList<MyInterestNew> bestSellers,
                       String fromSource, ArrayList<MyInterest> featured, int activeGoldCount,
                       ArrayList<MyInterest> recent, ArrayList<MyInterest> favorites, ArrayList<MyInterest> continueReading) {
        this.activity = activity;
        addRows(continueReading);
        addRows(featured);
        addCategoryRows(interests);
        addCategoryRows(bestSellers);
        addRows(recent);
        addRows(favorites);
        computeColumns();
    }

    /**
     * Adds one row per interest, preferring the article list when it has items, else the magazine
     * list, and skipping interests with neither; a null list adds nothing.
     */
    private void addRows(ArrayList<MyInterest> interests) {
        if (interests == null) return;
        for (MyInterest interest : interests) {
            // The featured row carries articles; the others carry magazines.
            if (interest.getArticleList() != null && !interest.getArticleList().isEmpty()) {
                rows.add(new Row(interest.getCn(), interest.getArticleList(), true));
            } else if (interest.getmList() != null && !interest.getmList().isEmpty()) {
                rows.add(new Row(interest.getCn(), interest.getmList(), false));
            }
        }
    }

    /**
     * Like addRows, for category and best-seller interests, which are read only for their magazine
     * lists.
     */
    private void addCategoryRows(ArrayList<MyInterestNew> interests) {
        if (interests == null) return;
        for (MyInterestNew interest : interests) {
            if (interest.getmList() != null && !interest.getmList().isEmpty()) {
                rows.add(new Row(interest.getCn(), interest.getmList(), false));
            }
        }
    }

    /**
     * Sets the header: the banner shows when enabled and named, the text when enabled and not
     * empty; with neither there is no header row. The header type keeps this single layout.
     */
    public void setHeader(String banner, boolean bannerEnabled, boolean textEnabled, String text, String headerType) {
        // A null banner or text counts as empty. Example: bannerEnabled true with a URL and
        // textEnabled false gives a header with only the banner; both disabled gives no header,
        // and every row moves up one position.
        bannerUrl = bannerEnabled && banner != null ? banner : "";
        headerText = textEnabled && text != null ? text : "";
        notifyDataSetChanged();
    }

    /** Recomputes the cover columns for the current orientation and redraws the rows. */
    public void refreshLayout() {
        // Every row is rebound after this, so each grid gets a new GridLayoutManager with the new
        // column count.
        computeColumns();
        notifyDataSetChanged();
    }

    private void computeColumns() {
        // As the magazine grids: 3 covers a row in portrait, 4 in landscape.
        columns = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
    }

    private boolean hasHeader() {
        return !bannerUrl.isEmpty() || !headerText.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example: 4 rows with a banner set give 5 items; the same rows with no header give 4.
        return rows.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView.LayoutParams are used because this layout is the direct child of the outer
        // RecyclerView.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8dp on each side, converted to pixels for the current screen.
        int padding = dp(8);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(parent.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        if (viewType == TYPE_HEADER) {
            ImageView banner = new ImageView(parent.getContext());
            banner.setAdjustViewBounds(true);
            layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(title);
            return new HeaderHolder(layout, banner, title);
        }
        RecyclerView list = new RecyclerView(parent.getContext());
        // With nested scrolling off, vertical scrolling stays with the outer list.
        list.setNestedScrollingEnabled(false);
        layout.addView(title);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(layout, title, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            // Banner and title are shown or hidden independently, so a text-only header has no
            // empty image space.
            header.banner.setVisibility(bannerUrl.isEmpty() ? ImageView.GONE : ImageView.VISIBLE);
            if (!bannerUrl.isEmpty()) new ImageLoader(activity).loadImage(bannerUrl, header.banner);
            header.title.setVisibility(headerText.isEmpty() ? TextView.GONE : TextView.VISIBLE);
            header.title.setText(headerText);
            return;
        }
        RowHolder rowHolder = (RowHolder) holder;
        // With a header present, position 3 reads rows[2]; without one, it reads rows[3].
        Row row = rows.get(position - (hasHeader() ? 1 : 0));
        rowHolder.title.setText(row.title);
        if (row.articles) {
            // A new layout manager and adapter are set on every bind, so a recycled row drops what
            // it showed before.
            rowHolder.list.setLayoutManager(new LinearLayoutManager(activity));
            rowHolder.list.setAdapter(new ArticleCardAdapter(activity, (ArrayList<Articles>) row.items,
                    row.title == null ? "" : row.title, null));
        } else {
            rowHolder.list.setLayoutManager(new GridLayoutManager(activity, columns));
            // Category rows hold MagData, the others Magazines; the grid adapter opens either.
            if (row.items.get(0) instanceof MagData) {
                // get(0) can't fail because rows are only added with non-empty lists, and the
                // first item decides the type for the whole row. Both grids get flag 2 and a null
                // category name, so their taps record no engagement event.
                rowHolder.list.setAdapter(new MagazineGridAdapter(activity, (List<MagData>) row.items, 2, null));
            } else {
                rowHolder.list.setAdapter(new MagazineGridAdapter(activity, null, (List<Magazines>) row.items, 2, null));
            }
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates to int, e.g. 8dp at density 2.0
     * gives 16.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the banner and title views built in onCreateViewHolder, so binding needn't look them
     * up.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView banner;
        final TextView title;

        HeaderHolder(LinearLayout layout, ImageView banner, TextView title) {
            super(layout);
            this.banner = banner;
            this.title = title;
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView list;

        RowHolder(LinearLayout layout, TextView title, RecyclerView list) {
            super(layout);
            this.title = title;
            this.list = list;
        }
    }
}

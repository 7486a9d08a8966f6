/*
 * Binds search hits that matched inside magazine pages to cards in a RecyclerView. Each card shows
 * the magazine and issue name, the issue cover loaded through Glide, and the highlight text of one
 * matched page with the query marked. bindHit fills a reused DiscoverViewHolder and shows up to
 * three page buttons plus a More link, depending on the hit's getFIn value. Each page button swaps
 * the highlight and stores the chosen page on the Hit itself, and tapping the card or its
 * read-more text sends that page to the hosting Activity through DiscoverClickListener. setQuery
 * must be called before rows bind, because highlightMatches builds its pattern from the query.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.search.DiscoverMoreActivity;
import com.talvarex.evrorex.search.model.discoverpages.Hit;
import com.talvarex.evrorex.search.model.discoverpages.Page;
import com.talvarex.evrorex.utils.AppUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the caller's hits list by reference, so changes to that list and the matching notify calls
 * stay with the caller; query and country are shared by every row.
 */
public class DiscoverAdapter extends RecyclerView.Adapter {

    private DisplayMetrics metrics;
    private Context context;
    private List<Hit> hits;
    private String query, country;
    private Integer currentPage;
    private DiscoverClickListener listener;
    private String screenType;
    private int thumbnailWidth;
    boolean highlightsOn = false;

    /**
     * The context must be an Activity that implements DiscoverClickListener. It is cast to
     * Activity to read the display metrics and to DiscoverClickListener to become the click
     * listener, and either cast throws ClassCastException otherwise.
     */
    public DiscoverAdapter(String country, List<Hit> hits, Context context) {
        this.hits = hits;
        this.context = context;
        this.country = country;
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        initThumbnailSize(context);

        listener = (DiscoverClickListener) context;
    }

    /**
     * Reads the screen_type string resource and sets thumbnailWidth; all three branches give the
     * same 200 scaled by AppUtils.scaleToDensity, so the screen type does not change the result.
     */
    private void initThumbnailSize(Context ctx) {
        screenType = ctx.getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            thumbnailWidth = (int) AppUtils.scaleToDensity(200, ctx);
        } else if (screenType.equals("2")) {
            thumbnailWidth = (int) AppUtils.scaleToDensity(200, ctx);
        } else {
            thumbnailWidth = (int) AppUtils.scaleToDensity(200, ctx);
        }
    }

    @Override
    public DiscoverViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discover_row, viewGroup, false);
        return new DiscoverViewHolder(v);

    }


    // Marks every occurrence of the query in the highlight text; dimmer colour in night mode
    private SpannableStringBuilder highlightMatches(String highlightText) {

        // Text containing a plus sign gets no highlighting at all: the method returns null and the
        // caller sets that null as the TextView text.
        if (!highlightText.contains("+")) {


            // The spans go on one Spanned built from the HTML while the matcher scans a second
            // conversion of the same HTML, so match offsets index the rendered text, not the raw
            // markup with its tags and entities.
            SpannableStringBuilder discoverHighlight = new SpannableStringBuilder(Html.fromHtml(highlightText));
            // Pattern.quote makes the query literal, so dots or brackets in it match themselves,
            // and query must be non-null here. Example: query "art" over "Smart Art" marks 2..5
            // and 6..9, since case is ignored.
            Matcher matcher = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(
                    Html.fromHtml(highlightText));
            while (matcher.find()) {
                // The check reads the app-wide default mode set through AppCompatDelegate, not the
                // Activity's configuration. Night mode uses yellow at alpha 100 of 255 so the mark
                // is translucent on dark backgrounds, and day mode uses opaque yellow.
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    discoverHighlight.setSpan(new BackgroundColorSpan(Color.argb(100, 255, 255, 0)), matcher.start(),
                            matcher.end(), 17);
                } else {

                    discoverHighlight.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), matcher.start(),
                            matcher.end(), 17);

                }
            }
            return discoverHighlight;

        } else {
            return null;
        }

    }

    /**
     * Sends the hit to the listener with IDs turned into strings. clickedPage is whatever bindHit
     * or the last page-button tap stored on the hit, which is the first page's number until
     * another button is pressed.
     */
    private void openHit(final List<Page> pages, Hit hit, int position) {
        String clickedPage = String.valueOf(hit.getClickedPage());
        String magId = String.valueOf(hit.getMagDetails().getMagId());
        String issueId = String.valueOf(hit.getIssue().getIssId());
        String magName = hit.getMagDetails().getMagName();
        if (listener != null) {
            listener.onDiscoverHitClick(magId, magName, issueId, clickedPage, hit, position);
        }
    }


    @Override
    public int getItemCount() {
        // The count follows the shared hits list, so the caller must notify the adapter after
        // changing that list.
        return hits.size();
    }

    public void bindHit(DiscoverViewHolder holder, int position) {
        // Each hit needs at least one page, since the first page supplies currentPage, the default
        // highlight and the default clicked page.
        final Hit hit = hits.get(position);
        final List<Page> pages = hit.getPages();
        currentPage = pages.get(0).getPage();

        Gson gson = new Gson();
        // Serialises the whole hit to JSON on every bind, only for verbose logging.
        Log.v("Discover Adapter", "Current Object : " + gson.toJson(hit));
        /******************* Set the View Values for the item *******************/

        //Magazine Name
        holder.magNameView.setText(Html.fromHtml(hit.getMagDetails().getMagName()));

        //Issue Name
        holder.issueNameView.setText(" , " + Html.fromHtml(hit.getIssue().getIssName()));

        //Issue Cover image

        String thumbnailUrl = "https://cdn.example/300x400" + hit.getIssue().getImg().replaceAll("\\/", "/");
        Log.v("Discover Adapter", "Discover Image Path" + thumbnailUrl);

        // DiskCacheStrategy.ALL keeps both the downloaded and the resized cover on disk; the grey
        // placeholder fills the ImageView while loading, replacing whatever cover a reused row
        // held.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.place_holder_grey);

        // Glide.with(context) ties the load to the Activity's lifecycle, and into() on a reused
        // ImageView replaces any load still pending for its previous row.
        Glide.with(context).load(thumbnailUrl).apply(options).into(holder.coverImage);

        // Starts with the first page's highlight, matching the first page button that is marked
        // selected below.
        holder.highlightView.setText(highlightMatches(pages.get(0).getHighLight()));

        // The gold icon is set both ways because a reused holder keeps the visibility of the row
        // it showed before.
        if (hit.getMagDetails().isGold()) {
            holder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            holder.goldIcon.setVisibility(View.GONE);
        }

        // Resets the chosen page to the first page on every bind, so a selection made before the
        // row scrolled away is dropped when it rebinds.
        hit.setClickedPage(pages.get(0).getPage());

        // Everything is hidden and the first button marked selected before the getFIn branches,
        // because reused holders would otherwise keep buttons and backgrounds from an earlier row.
        holder.page1Button.setVisibility(View.GONE);
        holder.page2Button.setVisibility(View.GONE);
        holder.page3Button.setVisibility(View.GONE);
        holder.moreButton.setVisibility(View.GONE);
        holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
        holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
        holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));

        // getFIn sets how many page buttons show. A value of 1, 2 or 3 shows that many buttons,
        // reading pages 0 to getFIn-1. Any other value, such as 0 or 7, shows all three plus More,
        // so pages must then hold at least three entries. Example: getFIn 2 with pages numbered 14
        // and 22 shows buttons labelled 14 and 22.
        if (hit.getFIn() == 1) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
        } else if (hit.getFIn() == 2) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);
            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
        } else if (hit.getFIn() == 3) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);
            holder.page3Button.setVisibility(View.VISIBLE);
            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
            holder.page3Button.setText(String.valueOf(pages.get(2).getPage()));
        } else {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);
            holder.page3Button.setVisibility(View.VISIBLE);
            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
            holder.page3Button.setText(String.valueOf(pages.get(2).getPage()));
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // Each page button stores its page on the hit, moves the selected background to itself and
        // swaps in that page's highlight. The listeners are set on every bind so they capture this
        // row's hit and pages rather than a previous row's.
        holder.page1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hit.setClickedPage(pages.get(0).getPage());
                holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                holder.highlightView.setText(highlightMatches(pages.get(0).getHighLight()));
            }
        });

        // Reads pages index 1; the button is visible only when getFIn guarantees that index
        // exists.
        holder.page2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hit.setClickedPage(pages.get(1).getPage());
                holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                holder.highlightView.setText(highlightMatches(pages.get(1).getHighLight()));
            }
        });

        // Reads pages index 2; the button is visible only when getFIn is 3 or falls into the More
        // case.
        holder.page3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hit.setClickedPage(pages.get(2).getPage());
                holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                holder.highlightView.setText(highlightMatches(pages.get(2).getHighLight()));
            }
        });

        // Opens the full page list for this issue, passing the current query, the issue ID and the
        // country as the q, issueid and country extras.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent discoverMoreActivity = new Intent(context, DiscoverMoreActivity.class)
                        .putExtra("q", query)
                        .putExtra("issueid", hit.getIssue().getIssId())
                        .putExtra("country", country);
                context.startActivity(discoverMoreActivity);
            }
        });


        Log.v("Search", "Discover - Fin" + String.valueOf(hit.getFIn()));
        // The card and its read-more text both call openHit; position is captured at bind time, so
        // it is the adapter position from when this row was bound.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHit(pages, hit, position);
            }
        });
        holder.readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHit(pages, hit, position);
            }
        });
    }

    /**
     * The cast holds because onCreateViewHolder creates only DiscoverViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHit((DiscoverViewHolder) viewHolder, i);
    }


    /**
     * The query is read each time a highlight is built. Rows bound or page buttons tapped after a
     * change use the new query, while rows already shown keep their old marks until rebound.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Implemented by the hosting Activity; clickedPage is the page number stored on the hit,
     * passed as a string.
     */
    public interface DiscoverClickListener {
        void onDiscoverHitClick(String magId, String magName, String issueId, String clickedPage, Hit hit, int position);
    }

    /**
     * Inner class of the adapter that looks up every row view once at creation, so bindHit can
     * reuse them.
     */
    public class DiscoverViewHolder extends RecyclerView.ViewHolder {

        private TextView magNameView, issueNameView, highlightView, readMoreView, moreButton;
        private Button page1Button, page2Button, page3Button;
        private ImageView coverImage, goldIcon;
        private CardView cardView;

        public DiscoverViewHolder(View itemView) {
            super(itemView);
            this.magNameView = (TextView) itemView.findViewById(R.id.discover_mag_name);
            this.issueNameView = (TextView) itemView.findViewById(R.id.discover_issue_name);
            this.highlightView = (TextView) itemView.findViewById(R.id.discover_highlight);
            this.coverImage = (ImageView) itemView.findViewById(R.id.discover_image);
            this.goldIcon = (ImageView) itemView.findViewById(R.id.discover_gold_icon);
            this.readMoreView = (TextView) itemView.findViewById(R.id.discover_read_more);
            this.cardView = (CardView) itemView.findViewById(R.id.discover_cardview);
            this.page1Button = (Button) itemView.findViewById(R.id.btn_page_1);
            this.page2Button = (Button) itemView.findViewById(R.id.btn_page_2);
            this.page3Button = (Button) itemView.findViewById(R.id.btn_page_3);
            this.moreButton = (TextView) itemView.findViewById(R.id.btn_page_more);

            // Page buttons and More start hidden; bindHit decides which ones to show.
            page1Button.setVisibility(View.GONE);
            page2Button.setVisibility(View.GONE);
            page3Button.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);

        }
    }

}

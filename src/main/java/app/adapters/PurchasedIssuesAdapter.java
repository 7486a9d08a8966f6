/*
 * Displays the user's purchased magazine issues as a grid of covers with download progress, a name
 * filter, and read or download actions. The constructor sizes every cover from the screen and
 * loads, from the fragment's database, the ids of editions recorded as downloading. Binding uses
 * that id set and each item's percentage to choose between the complete, paused and download
 * states. Clicks either open PDFActivity, re-queue a stored download URL through
 * DownloadScheduler, or start a new DownloadManager download whose errors come back through
 * onError as a toast. Filtering replaces visibleItems while allItems keeps the full list, and
 * progress updates find rows by issue id in visibleItems.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.fragment.PurchasesFragment;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.workmanager.DownloadScheduler;

import app.database.MagazineDatabase;
import download.DownloadManager;
import download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchasedIssuesAdapter extends RecyclerView.Adapter implements Filterable, DownloadManager.DownloadErrorListener {
    /**
     * Gaps between and around grid columns, in dp. computeItemSize picks one by screen type and
     * converts it with dpToPx.
     */
    public static int spacingDefault = 10;
    public static int spacingTablet = 10;
    public static int spacingLarge = 15;
    private int itemWidth;
    private int itemHeight;
    private Context context;
    /**
     * Full unfiltered list of Purchases. The filter searches this list and setItems replaces it.
     */
    ArrayList allItems;
    /**
     * List the RecyclerView actually shows. It is the same list as allItems until a non-empty
     * filter query replaces it with a subset holding the same Purchases objects.
     */
    ArrayList visibleItems;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private CdnUrls imageHelper;
    private FrameLayout.LayoutParams itemLayoutParams;
    private PurchasesFragment listener;
    MagazineDatabase downloadStore;
    /**
     * Issue ids the database reports as downloading. Bind shows the pause icon for these, and
     * clicks re-queue their stored URL instead of starting a fresh download. It is refreshed only
     * by loadDownloadingIds.
     */
    private ArrayList downloadingIds;
    /**
     * The PurchasesFragment supplies both the database used here and the empty-state and list
     * callbacks used by the filter, so its dbHelper must already be set. Sizing runs before any
     * view holder exists, since each holder takes itemLayoutParams.
     */
    public PurchasedIssuesAdapter(Context context, Fragment fragment, ArrayList items,PurchasesFragment listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        allItems = items;
        visibleItems = items;
        imageLoader = new ImageLoader(fragment);
        imageHelper = new CdnUrls(context);
        this.listener = listener;
        downloadStore = listener.dbHelper;
        computeItemSize();
        loadDownloadingIds();
    }
    /**
     * Does nothing for an empty URL. Otherwise it builds a DownloadTask that packs the issue and
     * magazine ids into one comma-joined string, marks the task paused, and hands it to the shared
     * DownloadScheduler.
     */
    private void enqueueDownload(String url, String issueID, String magID) {

        if (!url.equals("")) {
            DownloadTask task = new DownloadTask(url, null,  null, null, null, issueID + "," + magID + ",1,1", issueID, true, false, null,null, null, 121, 4);
            task.setPaused(true);
            DownloadScheduler.INSTANCE.startDownload(context, task);
        }
    }
    /**
     * Splits the screen width into equal columns with a gap before, between and after them. The
     * column count and gap come from the screen_type resource and, for types 2 and 3, also from
     * orientation (1 is portrait). Unknown screen types fall back to two columns with no gap.
     */
    private void computeItemSize() {
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        int column = 0;
        int space = 0;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            column = 2;
            space = spacingDefault;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            column = context.getResources().getConfiguration().orientation == 1 ? 3 : 5;
            space = spacingTablet;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            column = context.getResources().getConfiguration().orientation == 1 ? 4 : 6;
            space = spacingLarge;
        } else {
            column = 2;
            space = 0;
        }
        // Example: screen type 1 at density 2.0 gives dpToPx(10) = 20 and 20 * 3 = 60 px of gaps.
        // On a 1080 px wide screen each cover is (1080 - 60) / 2 = 510 px wide and 510 / 0.7692 =
        // 663 px tall.
        float totalSpaceDp = dpToPx(space) * (column + 1);
        int dynamicWidth = (int) ((display.widthPixels - totalSpaceDp) / column);
        // cover height follows the width at a fixed aspect ratio
        int dynamicHeight = (int) (dynamicWidth / 0.7692);

        itemWidth = dynamicWidth;
        itemHeight = dynamicHeight;

        // One LayoutParams instance is shared by every cover image, so a later call to
        // computeItemSize affects only holders created afterwards.
        itemLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
    }

    /**
     * Receives errors from the DownloadManager started by the layout click and shows the message
     * as a short toast.
     */
    @Override
    public void onError(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns a new Filter on each call. Under Android's Filter, performFiltering runs off the
     * main thread and only reads allItems, while publishResults applies the result on the main
     * thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<Purchases> result = new ArrayList<>();
                String charString = charSequence.toString();
                // An empty query restores the full list itself, not a copy.
                if (charString.isEmpty()) {
                    result = allItems;
                } else {
                    ArrayList<Purchases> filteredList = new ArrayList<>();
                    for (Purchases temp : (ArrayList<Purchases>) allItems) {
                        // Case-insensitive substring match on the magazine name; items without a
                        // name never match. Example: the query "tim" keeps "Time Out" and drops
                        // "Vogue".
                        if (temp.getMagName() != null && temp.getMagName().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(temp);
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result and tells the fragment whether to show its empty state or
                // the list, so a query that matches nothing shows the empty state.
                if (results.values != null) {
                    visibleItems = (ArrayList<Purchases>) results.values;
                    notifyDataSetChanged();
                    if (visibleItems.size() == 0) {
                        listener.showEmptyState();
                    } else
                        listener.showRecyclerList();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }


    /**
     * Ids are positions, so an id does not follow its item when the visible list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rounds to whole pixels. For example, 15 dp at density 2.75 is 41.25, which becomes 41.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }


    /**
     * Refreshes only the first visible row with this issue id. An issue hidden by the current
     * filter gets no notification.
     */
    public void notifyItemChangedByIssueId(String issueId) {
        for (int i = 0; i < visibleItems.size(); i++) {
            if (issueId.equals(((Purchases) visibleItems.get(i)).getIssueId())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Replaces both lists with the same new list, which drops any active filter until the filter
     * runs again.
     */
    public void setItems(ArrayList items) {
        allItems = items;
        visibleItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PurchasedIssueViewHolder viewHolder = (PurchasedIssueViewHolder) holder;

        // 1 is portrait
        if (1 == (context.getResources().getConfiguration().orientation)) {
            // The remove button is never shown here. Portrait removes it from the layout, and
            // landscape keeps its space but hides it.
            viewHolder.removeButton.setVisibility(View.GONE);
        } else {
            viewHolder.removeButton.setVisibility(View.INVISIBLE);
        }
        // Holders are recycled, so these visibilities are reset on every bind before the item's
        // own state is applied.
        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.percentageText.setVisibility(View.VISIBLE);
        viewHolder.completeIcon.setVisibility(View.GONE);
        // A percentage of exactly "100" shows only the complete icon. Any other value shows the
        // progress bar, the percentage text and a download or pause icon.
        if(((Purchases) visibleItems.get(position)).getDownloadPercentage().equalsIgnoreCase("100")){
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.percentageText.setVisibility(View.GONE);
            viewHolder.completeIcon.setVisibility(View.VISIBLE);
        }
        else {
            // Shows the pause icon for issues the database lists as downloading, and the download
            // icon otherwise.
            if (downloadingIds.contains(((Purchases) visibleItems.get(position)).getIssueId()))
                viewHolder.downloadIcon.setImageResource(R.drawable.mag_pause);
            else
                viewHolder.downloadIcon.setImageResource(R.drawable.mag_download);
            // The stored percentage must be an integer string. For example, "45" sets the bar to
            // 45 and the text to "45%".
            viewHolder.progressBar.setProgress(Integer.parseInt(((Purchases) visibleItems.get(position)).getDownloadPercentage()));
            viewHolder.percentageText.setText(((Purchases) visibleItems.get(position)).getDownloadPercentage() + "%");
        }
        viewHolder.magazineNameText.setText(((Purchases) visibleItems.get(position)).getMagName());
        if (((Purchases) visibleItems.get(position)).getIssName() != null) {
            viewHolder.issueNameText.setText(((Purchases) visibleItems.get(position)).getIssName());
        }
        // Without an image path, the issue name is cleared and a fixed drawable source is loaded
        // instead of a CDN thumbnail.
        if (((Purchases) visibleItems.get(position)).getImagePath() != null) {
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Purchases) visibleItems.get(position)).getImagePath()), viewHolder.coverImage);
        } else {
            viewHolder.issueNameText.setText("");
            imageLoader.loadImageNoFade("drawable://2131231853", viewHolder.coverImage);
        }
        // Read button: records the engagement event, re-queues the stored download if this issue
        // is marked downloading, then opens the reader when both magazine name and id are present.
        viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap eventParam = new HashMap();
                eventParam.put("OS", "Android");
                eventParam.put("Landing Page", "Magazine");
                eventParam.put("Section", "Purchased");
                eventParam.put("Page", "My Collections");
                AppUtils.trackEngagement(context, eventParam);
                if(downloadingIds.contains(((Purchases) visibleItems.get(position)).getIssueId())) {
                    String url = downloadStore.getDownloadUrl(((Purchases) visibleItems.get(position)).getMagId(), "1", ((Purchases) visibleItems.get(position)).getIssueId());
                    // An empty stored URL skips the re-queue; enqueueDownload checks this again.
                    if (!url.equals(""))
                        enqueueDownload(url, ((Purchases) visibleItems.get(position)).getIssueId(), ((Purchases) visibleItems.get(position)).getMagId());
                }
                if (((Purchases) visibleItems.get(position)).getMagName() != null && ((Purchases) visibleItems.get(position)).getMagId() != null) {
                    // Clears the collection_store_instance flag, then starts PDFActivity for a
                    // result with request code 260, passing the magazine name, magazine id and
                    // edition id as extras.
                    UserPrefs.getInstance(context).setBoolean("collection_store_instance", false);
                    Intent intentPurchase = new Intent(context, PDFActivity.class);
                    intentPurchase.putExtra("magazineName", ((Purchases) visibleItems.get(position)).getMagName());
                    intentPurchase.putExtra("magazineId", ((Purchases) visibleItems.get(position)).getMagId());
                    intentPurchase.putExtra("editionId", "" + ((Purchases) visibleItems.get(position)).getIssueId());
                    intentPurchase.setAction("android.intent.action.VIEW");
                    intentPurchase.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) context).startActivityForResult(intentPurchase, 260);
                }
            }
        });
        // A cover tap does the same work as the read button, except that the download re-queue
        // happens before the engagement event instead of after it.
        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(downloadingIds.contains(((Purchases) visibleItems.get(position)).getIssueId())) {
                    String url = downloadStore.getDownloadUrl(((Purchases) visibleItems.get(position)).getMagId(), "1", ((Purchases) visibleItems.get(position)).getIssueId());
                    if (!url.equals(""))
                        enqueueDownload(url, ((Purchases) visibleItems.get(position)).getIssueId(), ((Purchases) visibleItems.get(position)).getMagId());
                }
                HashMap eventParam = new HashMap();
                eventParam.put("OS", "Android");
                eventParam.put("Landing Page", "Magazine");
                eventParam.put("Section", "Purchased");
                eventParam.put("Page", "My Collections");
                AppUtils.trackEngagement(context, eventParam);
                if (((Purchases) visibleItems.get(position)).getMagName() != null && ((Purchases) visibleItems.get(position)).getMagId() != null) {
                    UserPrefs.getInstance(context).setBoolean("collection_store_instance", false);
                    Intent intentPurchase = new Intent(context, PDFActivity.class);
                    intentPurchase.putExtra("magazineName", ((Purchases) visibleItems.get(position)).getMagName());
                    intentPurchase.putExtra("magazineId", ((Purchases) visibleItems.get(position)).getMagId());
                    intentPurchase.putExtra("editionId", "" + ((Purchases) visibleItems.get(position)).getIssueId());
                    intentPurchase.setAction("android.intent.action.VIEW");
                    intentPurchase.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) context).startActivityForResult(intentPurchase, 260);
                }
            }
        });
        // A tap on the cell layout starts a download. Issues not yet marked downloading get a new
        // DownloadManager run that reports errors to onError. Issues already marked re-queue their
        // stored URL as a paused task.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!downloadingIds.contains(((Purchases) visibleItems.get(position)).getIssueId())) {
                    listener.showListAnimated();
                    DownloadManager downloadManager = new DownloadManager(context, ((Purchases) visibleItems.get(position)).getMagId(), "");
                    downloadManager.setListener(PurchasedIssuesAdapter.this);
                    downloadManager.downloadIssue(((Purchases) visibleItems.get(position)).getIssueId());
                }else{
                    String url = downloadStore.getDownloadUrl(((Purchases) visibleItems.get(position)).getMagId(), "1", ((Purchases) visibleItems.get(position)).getIssueId());
                    if (!url.equals(""))
                        enqueueDownload(url, ((Purchases) visibleItems.get(position)).getIssueId(), ((Purchases) visibleItems.get(position)).getMagId());
                }
            }
        });
    }


    @Override
    public PurchasedIssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cover size is not taken from the parent here; the view holder sets it from
        // itemLayoutParams.
        View itemView = inflater.inflate(R.layout.purchase_single_issue, null);
        return new PurchasedIssueViewHolder(itemView);
    }

    /**
     * Writes the new percentage into the first visible Purchases with this issue id and redraws
     * that row. Filtered lists hold the same objects, so allItems sees the change too. Issues not
     * in visibleItems are left unchanged.
     */
    public void updateDownloadPercentage(String issueId,String percentage){
        for (int i = 0; i < visibleItems.size(); i++) {
            if (issueId.equals(((Purchases) visibleItems.get(i)).getIssueId())) {
                ((Purchases) visibleItems.get(i)).setDownloadPercentage(percentage);
                notifyItemChanged(i);
                return;
            }
        }
    }
    /**
     * Reloads the downloading ids from the database. Rows bound earlier keep their icons until
     * they are bound again.
     */
    public void loadDownloadingIds(){
        downloadingIds = downloadStore.getDownloadingEditionIds("","1");
    }

    /**
     * Holds the views of one purchase_single_issue cell.
     */
    private class PurchasedIssueViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView magazineNameText, issueNameText;
        private Button readButton;
        private ImageView removeButton,downloadIcon, completeIcon, coverImage;
        private ProgressBar progressBar;
        private TextView percentageText;
        public PurchasedIssueViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.lay1);
            downloadIcon = (ImageView) itemView.findViewById(R.id.mDownloadImg);
            completeIcon = (ImageView) itemView.findViewById(R.id.mDownComplete);
            progressBar = (ProgressBar) itemView.findViewById(R.id.mDownloadProgress);
            coverImage = (ImageView) itemView.findViewById(R.id.mImg);
            magazineNameText = (TextView) itemView.findViewById(R.id.mTxtMagName);
            issueNameText = (TextView) itemView.findViewById(R.id.mTxtIssueName);
            readButton = (Button) itemView.findViewById(R.id.mBtnRead);
            removeButton = (ImageView) itemView.findViewById(R.id.mBtnRemove);
            percentageText = (TextView) itemView.findViewById(R.id.mPercentage);

            magazineNameText.setSingleLine(true);
            // Every holder's cover shares the adapter's current itemLayoutParams, so all covers
            // get the size from computeItemSize.
            coverImage.setLayoutParams(itemLayoutParams);
        }
    }
}

/*
 * Feeds a RecyclerView with special-issue rows and picks one of three layouts for each row (buy,
 * read or unavailable). The choice comes from the gold status, the mag-gold setting, the purchase
 * code and the set of edition ids counted as purchased. The issues and prices lists are parallel:
 * the same adapter position indexes both, so every load, append or replace has to keep them
 * aligned. The constructor loads data through addIssueDetails, and appendIssues adds more later.
 * updatePurchases, applyDownloadProgress, updateDownloadProgress, markDownloadComplete and
 * notifyEditionChanged change row state and notify the view. Clicks in the holders record an
 * engagement event and then go through onReadClick, onBuyClick or showIssueDescription to the
 * IssueActionListener given to setListener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.PurchaseDialogFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.DownloadAndReadPercentage;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueListAdapter3 extends RecyclerView.Adapter {

    /**
     * View type codes. getItemViewType returns them, onCreateViewHolder uses them to pick a
     * layout, and onBindViewHolder uses them to pick which holder cast to make.
     */
    private final int TYPE_BUY = 1;
    private final int TYPE_READ = 2;
    private final int TYPE_UNAVAILABLE = 3;

    /**
     * The entry at position n of issues pairs with the entry at position n of prices. onBuyClick
     * and the buy binding read prices.get(position), so prices must be at least as long as issues
     * for every buy row.
     */
    private ArrayList issues = new ArrayList();
    private ArrayList prices = new ArrayList();
    private ArrayList singleIssuePurchases = new ArrayList();
    /**
     * priceUnavailableIds holds edition ids whose price string is empty. purchasedIds is the set
     * that getItemViewType checks to choose the read layout, so it also takes in every id from
     * priceUnavailableIds.
     */
    private ArrayList priceUnavailableIds = new ArrayList();
    private ArrayList purchasedIds = new ArrayList();
    /**
     * Passed unchanged to onDownload together with singleIssuePurchases. activeDownloads holds the
     * edition ids that show the pause icon instead of the download icon.
     */
    private ArrayList subscribedIssues = new ArrayList();
    private ArrayList activeDownloads = new ArrayList();
    /**
     * A null, empty or "0" purchase code counts as no code in getItemViewType. onBindViewHolder
     * only tests it for length greater than two.
     */
    private String purchaseCode = "";
    private String guestEvrivo = "";
    /**
     * Compared against "1", "2" and "4" with equalsIgnoreCase, so it must be non-null before
     * getItemViewType or onReadClick runs. It is set by addIssueDetails and updatePurchases.
     */
    private String goldStatus;
    /**
     * Falls back to "0" when the metadata or its mag-gold value is missing or empty. "1" shows the
     * gold badge and hides the read button. When a purchase code or gold status applies, any value
     * other than "0" makes every row readable.
     */
    private String magGoldSetting;
    private UserDetails userDetails;
    private com.bumptech.glide.RequestManager glideRequests;
    /**
     * Computed once in the constructor and applied to the cover image by each holder's
     * constructor, so every holder created later gets the same cover size.
     */
    private int itemWidth;
    private int itemHeight;
    private IssueActionListener listener;
    private Context context;
    private Boolean isFreeAccess;
    private FragmentManager fragmentManager;
    private Boolean showUpgrade;
    private Boolean isIos;
    private CdnUrls imageHelper;
    private UserPrefs prefs;
    /**
     * Holds the adapter position where the latest appendIssues batch begins, which is the list
     * size before that append.
     */
    int insertStart;

    ImageLoader imageLoader;

    public IssueListAdapter3(boolean isFreeAccess, Activity context, com.bumptech.glide.RequestManager glideRequests,
                             IssueDetailsHolder issueDetailsHolder, boolean isGridLayout, boolean showUpgrade, boolean isIos, FragmentManager fragmentManager) {

        this.glideRequests = glideRequests;
        this.context = context;
        this.isFreeAccess = isFreeAccess;
        this.showUpgrade = showUpgrade;
        this.isIos = isIos;
        this.fragmentManager = fragmentManager;
        imageLoader = new ImageLoader(context);
        // Loads issues, prices, purchases, goldStatus and magGoldSetting before anything is bound.
        // getItemViewType needs goldStatus and magGoldSetting to be set.
        addIssueDetails(issueDetailsHolder);

        // When this preference equals "1", onReadClick and the download click skip their login and
        // sign-up checks.
        guestEvrivo = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");

        // Reads the metrics through the window manager, which is why the constructor takes an
        // Activity instead of a plain Context.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // The screen_type resource sets how many items fit across the screen. "1", or any value
        // not listed, keeps 2. "2" gives 3 in portrait and 4 in landscape. "3" gives 4 in portrait
        // and 6 in landscape.
        int items_on_screen = 2;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {

        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                items_on_screen = 3;
            } else {
                items_on_screen = 4;
            }
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                items_on_screen = 4;
            } else {
                items_on_screen = 6;
            }
        }

        // Grid cells take an equal share of the screen width. For example, width 1080 with 3 items
        // gives a share of 360, so itemWidth is 340 and itemHeight is 480.
        if (isGridLayout) {
            int widthForGrid = width / items_on_screen;
            itemWidth = widthForGrid - 20;
            itemHeight = widthForGrid + 120;
        } else {
            // List rows are sized from the screen height in portrait. The first divisions are
            // integer divisions. With height 2000 and screen_type "2": 2000/5/5 is 80, times 4.5
            // gives itemWidth 360, and 2000/4.5 gives itemHeight 444. With screen_type "1",
            // 2000/4/5 is 100, giving width 450 and height 571.
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")) {
                    itemWidth = (int) (height / 5 / 5 * 4.5);
                    itemHeight = (int) (height / 4.5);
                } else {
                    itemWidth = (int) (height / 4 / 5 * 4.5);
                    itemHeight = (int) (height / 3.5);
                }
            } else {
                // Landscape list rows are sized from the width instead. For width 1920: 1920/5/5
                // is 76, times 4.5 gives itemWidth 342, and 1920/4.5 gives itemHeight 426.
                itemWidth = (int) (width / 5 / 5 * 4.5);
                itemHeight = (int) (width / 4.5);
            }
        }

        prefs = UserPrefs.getInstance(context);

        imageHelper = new CdnUrls(context);
    }

    /**
     * Holder for rows counted as readable. The cover and read button open the issue through
     * onReadClick, and the info area shows the description. onBindViewHolder fills in the download
     * and read-progress widgets.
     */
    private class ReadItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView coverImage;
        private LinearLayout infoLayout;
        private AppCompatTextView titleView;
        private AppCompatButton readButton;
        private ImageView goldBadge;
        private RelativeLayout parentLayout;
        private FrameLayout downloadFrame;
        private ImageView downloadCompleteIcon;
        private ProgressBar downloadProgress;
        private TextView downloadPercentText;
        private ImageView downloadIcon;

        private AppCompatTextView readStatusText;
        private AppCompatImageView readCompletedIcon;
        private ProgressBar readProgress;

        public ReadItemHolder(View view) {
            super(view);
            coverImage = (AppCompatImageView) view.findViewById(R.id.issue_list_item_read_image_view);
            infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
            downloadFrame = (FrameLayout) view.findViewById(R.id.mFrameDwldlayout);
            coverImage.setOnClickListener(this);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_read_title);
            readButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_read_button);
            goldBadge = (ImageView) view.findViewById(R.id.mag_gold);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent);
            readButton.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
            downloadCompleteIcon = (ImageView) view.findViewById(R.id.mDownComplete);
            downloadProgress = (ProgressBar) view.findViewById(R.id.mDownloadProgress);
            downloadPercentText = (TextView) view.findViewById(R.id.download_percentage);
            downloadIcon = (ImageView) view.findViewById(R.id.mDownloadImg);

            readStatusText = (AppCompatTextView) view.findViewById(R.id.list_read_status);
            readCompletedIcon = (AppCompatImageView) view.findViewById(R.id.list_read_completed);
            readProgress = (ProgressBar) view.findViewById(R.id.list_read_progress);

            //set layout params
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            // These params are created with the adapter's fixed itemWidth and itemHeight, so cover
            // size does not depend on the inflated layout's own dimensions.
            coverImage.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives -1 when the item is no longer in the adapter, for example
            // right after a data change and before the next layout. Returning early keeps -1 from
            // being used as a list index.
            int clickedPosition = getAdapterPosition();
            if (clickedPosition == -1) {
                return;
            }
            switch (v.getId()) {
                // The read button and the cover send different engagement labels but reach the
                // same onReadClick, so both go through the same access checks before the issue
                // opens.
                case R.id.issue_list_item_read_button: {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Engagement", "MP - Special Issues - Read Click");
                    params.put("Landing Page", "Magazine Reader Page");
                    params.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, params);

                    onReadClick(clickedPosition);
                    break;
                }
                case R.id.issue_list_item_read_image_view: {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Engagement", "MP - Special Issues - Magazine Click");
                    params.put("Landing Page", "Magazine Reader Page");
                    params.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, params);

                    onReadClick(clickedPosition);
                    break;
                }
                case R.id.infoLayout: {
                    showIssueDescription(clickedPosition);
                    break;
                }
            }
        }

    }

    /**
     * Holder for rows offered for sale. Only the buy button goes to onBuyClick. The preview button
     * and the cover go to onReadClick, so they get the same access checks as reading.
     */
    private class BuyItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private LinearLayout infoLayout;
        private AppCompatImageView coverImage;
        private AppCompatTextView titleView;
        private AppCompatButton previewButton;
        private AppCompatButton buyButton;
        private ImageView goldBadge;

        public BuyItemHolder(View view) {
            super(view);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_read_title);
            infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
            coverImage = (AppCompatImageView) view.findViewById(R.id.issue_list_item_image_view);
            previewButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_preview);
            buyButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_buy);
            goldBadge = (ImageView) view.findViewById(R.id.mag_gold);
            coverImage.setOnClickListener(this);
            previewButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
            // setup layout params
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            coverImage.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            int clickedPosition = getAdapterPosition();
            if (clickedPosition == -1) {
                return;
            }
            switch (v.getId()) {
                // Tracks the price click first, then onBuyClick decides between sign-up, purchase
                // and login.
                case R.id.issue_list_item_buy:
                    HashMap<String, String> params4 = new HashMap<>();
                    params4.put("OS", "Android");
                    params4.put("Engagement", "MP - Special Issues - Price Click");
                    params4.put("Landing Page", "Payment Page");
                    params4.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, params4);
                    onBuyClick(clickedPosition);
                    break;
                case R.id.issue_list_item_preview:

                    HashMap<String, String> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Engagement", "MP - Special Issues - Preview");
                    params.put("Landing Page", "Magazine Reader Page");
                    params.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, params);
                    onReadClick(clickedPosition);
                    break;
                case R.id.issue_list_item_image_view:

                    HashMap<String, String> params2 = new HashMap<>();
                    params2.put("OS", "Android");
                    params2.put("Engagement", "MP - Special Issues - Magazine Click");
                    params2.put("Landing Page", "Magazine Reader Page");
                    params2.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, params2);
                    onReadClick(clickedPosition);
                    break;
                case R.id.infoLayout:
                    showIssueDescription(clickedPosition);
                    break;
            }

        }
    }

    /**
     * Holder for rows whose price identifier marks the issue as not available. Only the title
     * reacts to taps, and it opens the description.
     */
    private class NotAvailableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView coverImage;
        private AppCompatTextView titleView;
        private AppCompatButton actionButton;
        private ImageView goldBadge;

        public NotAvailableHolder(View view) {
            super(view);
            coverImage = (AppCompatImageView) view.findViewById(R.id.issue_list_item_read_image_view);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_read_title);
            actionButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_read_button);
            goldBadge = (ImageView) view.findViewById(R.id.mag_gold);
            // Clears any color filter on the button's background drawable, so the button shows its
            // untinted background.
            actionButton.getBackground().setColorFilter(null);

            //setup layout params
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            coverImage.setLayoutParams(params);

            titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int clickedPosition = getAdapterPosition();
            if (clickedPosition == -1) {
                return;
            }
            switch (v.getId()) {
                case R.id.issue_list_item_read_title:
                    showIssueDescription(clickedPosition);
                    break;
            }
        }
    }

    /**
     * Records the description engagement even when no listener is set. It then passes the edition
     * name and description at that position to the listener.
     */
    private void showIssueDescription(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("OS", "Android");
        params.put("Engagement", "MP - Special Issues - Description");
        params.put("Page", "Magazine Page");
        AppUtils.trackEngagement(context, params);

        if (listener != null) {
            listener.onShowDescription(((Issues) issues.get(position)).getEditionName(), ((Issues) issues.get(position)).getEditionDescription());
        }
    }

    /**
     * The checks run in a fixed order: a new user is sent to sign-up even if a user id exists. A
     * logged-in user gets onPurchase with the Google-payment flag and price from the prices entry
     * at the same position. Anyone else gets the login prompt.
     */
    private void onBuyClick(int position) {
        if (isNewUser()) {
            //show signup
            if (listener != null) {
                listener.onSignUp();
            }
        } else if (isLoggedIn()) {
            if (listener != null) {
                listener.onPurchase(((SingleIssuePrice) prices.get(position)).isPaymentThroughGoogle(), (Issues) issues.get(position), ((SingleIssuePrice) prices.get(position)).getPrice());
            }
        } else {
            if (listener != null) {
                listener.onLogin();
            }
        }


    }

    /**
     * Opens an issue or routes the user to sign-up or login. It does nothing at all when no
     * listener is set.
     */
    private void onReadClick(int position) {
        if (listener != null) {
            String editionId = ((Issues) issues.get(position)).getEditionId();
            //evrivo
            if (guestEvrivo.equalsIgnoreCase("1")) {
                listener.onRead(editionId);
                return;
            }

            // without gold status, purchase or purchase code the issue opens without a login check
            if ((!goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2") && !goldStatus.equalsIgnoreCase("4")) && !singleIssuePurchases.contains(editionId) && !priceUnavailableIds.contains(editionId) && (purchaseCode == null || purchaseCode.isEmpty())) {
                listener.onRead(editionId);
                return;
            }

            // The same ordering as in onBuyClick: new user, then logged in, then login prompt.
            if (isNewUser()) {
                //show signup
                listener.onSignUp();
            } else if (isLoggedIn()) {
                listener.onRead(editionId);
            } else {
                listener.onLogin();
            }
        }

    }

    /**
     * The preference is treated as "0" when missing, so only an explicit "1" counts as a new user.
     */
    private boolean isNewUser() {
        return prefs.getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Needs a user id that is non-null, non-empty and not "0". A null userDetails counts as logged
     * out.
     */
    private boolean isLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !(userDetails.getUserID().equalsIgnoreCase("0"));

    }


    /**
     * Rebinds every row whose edition id matches, including duplicates. editionId must be non-null
     * because equals is called on it.
     */
    public void notifyEditionChanged(String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Replaces the single-issue purchases, then rebuilds purchasedIds from only the empty-price
     * ids and those purchases. Ids that appendIssues added from its purchase list and that are in
     * neither set stop counting as purchased. It also refreshes userDetails and goldStatus before
     * rebinding every row.
     */
    public void updatePurchases(PurchaseNotifyModel purchaseNotifyModel) {
        singleIssuePurchases.clear();
        singleIssuePurchases.addAll(purchaseNotifyModel.getSingleIssuePurchase());
        purchasedIds.clear();
        purchasedIds.addAll(priceUnavailableIds);
        purchasedIds.addAll(singleIssuePurchases);
        userDetails = purchaseNotifyModel.getUserDetails();
        goldStatus = purchaseNotifyModel.getGoldStatus();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing lists instead of replacing them, while userDetails, goldStatus and
     * magGoldSetting are overwritten. The holder's issue and price lists must be the same length
     * and in the same order.
     */
    public void addIssueDetails(IssueDetailsHolder issueDetailsHolder) {
        userDetails = issueDetailsHolder.getUserDetails();
        this.issues.addAll(issueDetailsHolder.getSpecialIssueList());
        singleIssuePurchases.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
        purchasedIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
        prices.addAll(issueDetailsHolder.getSpecialIssuePriceList());
        subscribedIssues.addAll(issueDetailsHolder.getSubscribedIssueListArray());
        goldStatus = issueDetailsHolder.getGoldStatus();
        if (issueDetailsHolder.getMetaData() != null && issueDetailsHolder.getMetaData().getMag_gold() != null && !issueDetailsHolder.getMetaData().getMag_gold().equalsIgnoreCase(""))
            magGoldSetting = issueDetailsHolder.getMetaData().getMag_gold();
        else magGoldSetting = "0";

        // Walks all of prices, not just the new entries, and reads issues at the same index.
        // Calling this again on a filled adapter re-adds earlier empty-price ids, which leaves
        // contains checks unchanged.
        for (int i = 0; i < prices.size(); i++) {
            if (((SingleIssuePrice) prices.get(i)).getPrice().isEmpty()) {
                purchasedIds.add(((Issues) issues.get(i)).getEditionId());
                priceUnavailableIds.add(((Issues) issues.get(i)).getEditionId());
            }
        }
    }

    /**
     * Empties the list held until now, then keeps the caller's list by reference. Later changes
     * the caller makes show up at the next bind. Nothing is notified here, so visible rows only
     * change when they are next rebound.
     */
    public void setActiveDownloads(ArrayList activeDownloads) {
        this.activeDownloads.clear();
        this.activeDownloads = activeDownloads;
    }

    /**
     * Callbacks the adapter uses for every user action, so navigation, purchase and download
     * handling stay outside the adapter.
     */
    public interface IssueActionListener {

        void onPurchase(boolean isGoogleOrder, Issues issues, String price);

        void onSignUp();

        void onLogin();

        void onRead(String editionId);

        void onShowDescription(String contentTitle, String description);

        /**
         * Receives the issue together with the adapter's own subscribed and single-purchase lists,
         * not copies of them.
         */
        void onDownload(Issues issue, ArrayList subscribedIssues, ArrayList singleIssuePurchases);
    }

    public void setListener(IssueActionListener issueActionListener) {
        this.listener = issueActionListener;
    }


    /**
     * Updates the download percentage of each row matching editionId from a broadcast-style Intent
     * and rebinds only those rows. If neither extra is present, nothing changes.
     */
    public void updateDownloadProgress(Intent intent, String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
                try {
                    // The "download" extra takes precedence. Only when it is absent is
                    // "process_progress" used, and only when present.
                    if (intent.getStringExtra("download") != null) {
                        ((Issues) issues.get(i)).setDownnloadPercentage(intent.getStringExtra("download"));
                        notifyItemChanged(i);
                    } else if (intent.getStringExtra("process_progress") != null) {
                        ((Issues) issues.get(i)).setDownnloadPercentage(intent.getStringExtra("process_progress"));
                        notifyItemChanged(i);
                    }
                } catch (Exception e) {
                    // A failure is logged and the loop continues with the remaining rows.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies a batch of download and read percentages keyed by edition id. For example, a map
     * entry for "A" with download "40" and read "10" sets both values on that issue. Issues not in
     * the map keep their download value, except that a null or empty one becomes "0".
     */
    public void applyDownloadProgress(HashMap<String, DownloadAndReadPercentage> maps) {

        for (Issues issues1 : (ArrayList<Issues>) issues) {

            String editionId = issues1.getEditionId();

            if (maps.containsKey(editionId)) {
                issues1.setDownnloadPercentage(maps.get(editionId).getDownloadPercentage());
                issues1.setReadPercentage(maps.get(editionId).getReadPercentage());
            } else {
                if (issues1.getDownloadPercentage() == null || issues1.getDownloadPercentage().equals("")) {
                    issues1.setDownnloadPercentage("0");
                }
            }
            // A read percentage that is still null or empty after the map is applied becomes "0".
            // This runs for every issue, mapped or not, so the read binding sees "0" instead of
            // nothing.
            if (issues1.getReadPercentage() == null || issues1.getReadPercentage().equals("")) {
                issues1.setReadPercentage("0");
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Overwrites this.prices from index start up to end, taking source entries from index 0. For
     * example, start 10 and end 15 replace indexes 10 to 14 with source entries 0 to 4.
     */
    public void replacePrices(ArrayList prices, int start, int end) {
        int i = 0;
        while (start < end) {
            try {

                this.prices.set(start, prices.get(i));
                i++;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            start++;

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    /**
     * Recomputed on every call, so changes to purchases or gold status switch a row's layout at
     * its next bind.
     */
    @Override
    public int getItemViewType(int position) {
        String id = ((Issues) issues.get(position)).getEditionId();

        // Example: no purchase code, goldStatus "2" and magGoldSetting "0" lead to the purchased
        // check. An unpurchased edition with an ordinary price identifier gives TYPE_BUY. With
        // magGoldSetting "1" the same edition gives TYPE_READ.
        if ((purchaseCode != null && !purchaseCode.isEmpty() && !purchaseCode.equals("0")) || (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2"))) {

            if (magGoldSetting.equalsIgnoreCase("0")) {
                if (purchasedIds.contains(id)) {
                    return TYPE_READ;
                }

                // An exact match on this price identifier string marks the issue as not available,
                // and it gets the unavailable layout instead of a buy button.
                if (((Issues) issues.get(position)).getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                    return TYPE_UNAVAILABLE;
                } else {
                    return TYPE_BUY;
                }
            } else {
                return TYPE_READ;
            }
        } else {
            if (purchasedIds.contains(id)) {
                return TYPE_READ;
            }

            if (((Issues) issues.get(position)).getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                return TYPE_UNAVAILABLE;
            } else {
                return TYPE_BUY;
            }
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {

        // The branch must match the layout chosen when the holder was created, because each branch
        // casts the holder to its own class.
        if (getItemViewType(position) == TYPE_BUY) {

            BuyItemHolder holder = (BuyItemHolder) h;

            // This branch only hides the badge. When magGoldSetting is "1", the badge's visibility
            // comes from the layout and is not changed here.
            if (!(magGoldSetting.equals("1"))) {
                holder.goldBadge.setVisibility(View.GONE);
            }

            // The title is the edition name followed by one trailing space, the same in all three
            // layouts.
            holder.titleView.setText(((Issues) issues.get(position)).getEditionName() + " ");

            // The button text is the raw price string from the parallel prices list at the same
            // position.
            holder.buyButton.setText(((SingleIssuePrice) prices.get(position)).getPrice());

            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues) issues.get(position)).getEditionImage()), holder.coverImage);

        } else if (getItemViewType(position) == TYPE_UNAVAILABLE) {

            NotAvailableHolder holder = (NotAvailableHolder) h;
            holder.titleView.setText(((Issues) issues.get(position)).getEditionName() + " ");

            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues) issues.get(position)).getEditionImage()), holder.coverImage);

            if (!(magGoldSetting.equals("1")))
                holder.goldBadge.setVisibility(View.GONE);
            else {
                holder.goldBadge.setVisibility(View.VISIBLE);
            }

        } else {

            ReadItemHolder holder = (ReadItemHolder) h;
            // The frame and the percentage text are made visible in both branches. The
            // download-state checks below may hide the percentage again.
            holder.downloadFrame.setVisibility(View.VISIBLE);
            if (purchaseCode != null && purchaseCode.length() > 2 && !goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2") && !goldStatus.equalsIgnoreCase("4")) {
                holder.downloadFrame.setVisibility(View.VISIBLE);
                holder.downloadPercentText.setVisibility(View.VISIBLE);
            } else {
                holder.downloadFrame.setVisibility(View.VISIBLE);
                holder.downloadPercentText.setVisibility(View.VISIBLE);
            }

            // A download value of exactly "100" counts as complete. The complete icon replaces the
            // download icon and the progress bar, and the percentage is hidden.
            if (((Issues) issues.get(position)).getDownloadPercentage().equals("100")) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadPercentText.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                // Integer.parseInt can throw on a non-numeric percentage. The catch leaves the
                // progress bar at its previous value but still lets the icon visibility below run.
                try {
                    if (activeDownloads.contains(((Issues) issues.get(position)).getEditionId())) {
                        holder.downloadIcon.setImageResource(R.drawable.mag_pause);
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.mag_download);
                    }

                    // Example: "35" shows "35%". "0" shows "0%" only while the edition is in
                    // activeDownloads. An empty value, or "0" when not downloading, hides the
                    // text.
                    if (!((Issues) issues.get(position)).getDownloadPercentage().equals("") && !((Issues) issues.get(position)).getDownloadPercentage().equals("0")) {
                        holder.downloadPercentText.setText(((Issues) issues.get(position)).getDownloadPercentage() + "%");
                    } else if (((Issues) issues.get(position)).getDownloadPercentage().equals("0") && activeDownloads.contains(((Issues) issues.get(position)).getEditionId())) {
                        holder.downloadPercentText.setText(((Issues) issues.get(position)).getDownloadPercentage() + "%");
                    } else {
                        holder.downloadPercentText.setVisibility(View.INVISIBLE);
                    }
                    holder.downloadProgress.setProgress(Integer.parseInt(((Issues) issues.get(position)).getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadCompleteIcon.setVisibility(View.GONE);
            }


            // Example: "0" shows "Read  0%", "100" shows "Completed" with the completed icon, and
            // "45" shows "Read  45%" with the progress bar at 45. Any other value must be numeric,
            // because the parseInt here has no catch.
            if (((Issues) issues.get(position)).getReadPercentage() != null && !((Issues) issues.get(position)).getReadPercentage().equals("")) {
                if (((Issues) issues.get(position)).getReadPercentage().equals("0")) {
                    holder.readStatusText.setText("Read  0" + "%");
                    holder.readProgress.setProgress(0);
                    holder.readProgress.setVisibility(View.VISIBLE);
                    holder.readCompletedIcon.setVisibility(View.GONE);
                } else if (((Issues) issues.get(position)).getReadPercentage().equals("100")) {
                    holder.readStatusText.setText("Completed");
                    holder.readProgress.setProgress(100);
                    holder.readProgress.setVisibility(View.INVISIBLE);
                    holder.readCompletedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.readStatusText.setText("Read" + "  " + ((Issues) issues.get(position)).getReadPercentage() + "%");
                    holder.readProgress.setProgress(Integer.parseInt(((Issues) issues.get(position)).getReadPercentage()));
                    holder.readProgress.setVisibility(View.VISIBLE);
                    holder.readCompletedIcon.setVisibility(View.GONE);
                }
            } else {
                holder.readStatusText.setText("Read" + "  " + "0" + "%");
                holder.readProgress.setProgress(0);
                holder.readProgress.setVisibility(View.VISIBLE);
                holder.readCompletedIcon.setVisibility(View.GONE);
            }


            // A new listener is attached on every bind and captures the position and holder from
            // this bind. Rebinding after list changes keeps the captured position current.
            holder.downloadFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A guest evrivo value of "1" skips the login check that the other branch
                    // needs before downloading. In both branches the iOS flag and then showUpgrade
                    // take priority over starting the download. Both dialogs need an active
                    // network, and without one a toast is shown.
                    if (guestEvrivo.equalsIgnoreCase("1")) {
                        // The iOS flag wins over showUpgrade, and both win over starting the
                        // download. Each dialog is shown only with an active network, and
                        // otherwise a toast is shown.
                        if (isIos) {
                            if (AppUtils.hasActiveTransport(context)) {
                                PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS);
                                dialogFragment.show(fragmentManager, null);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                            }
                        } else if (showUpgrade) {
                            // The stored purchased-platform value goes into the upgrade
                            // landing-page label. It is empty when the preference is unset.
                            String purchaseStatus = UserPrefs.getInstance(context).getStringWithDefault("purchased_platform", "");

                            HashMap<String, String> params = new HashMap<>();
                            params.put("OS", "Android");
                            params.put("Landing Page", "MSP - Download - " + purchaseStatus + " Upgrade Popup Page");
                            params.put("Engagement", "Upgrade");
                            params.put("Page", "Magazine Page");
                            AppUtils.trackEngagement(context, params);

                            if (AppUtils.hasActiveTransport(context)) {
                                PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.SHOW_UPGRADE);
                                dialogFragment.show(fragmentManager, null);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            listener.onDownload((Issues) issues.get(position), subscribedIssues, singleIssuePurchases);
                        }

                        try {
                            // Download clicks are tracked only when the icon currently shows the
                            // download image, not the pause image. The check compares the
                            // drawables' constant states, and any failure in it is logged and
                            // ignored.
                            if (holder.downloadIcon.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.mag_download).getConstantState()) {

                                HashMap<String, String> params = new HashMap<>();
                                params.put("OS", "Android");
                                params.put("Engagement", "MP - Special Issue - Download Click");
                                params.put("Page", "Magazine Page");
                                AppUtils.trackEngagement(context, params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Without guest access, only a logged-in user reaches the iOS, upgrade and
                        // download steps. Everyone else gets the login prompt, and only when a
                        // listener is set.
                        if ((isLoggedIn())) {
                            if (isIos) {
                                if (AppUtils.hasActiveTransport(context)) {
                                    PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS);
                                    dialogFragment.show(fragmentManager, null);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                                }
                            } else if (showUpgrade) {
                                String purchaseStatus = UserPrefs.getInstance(context).getStringWithDefault("purchased_platform", "");
                                HashMap<String, String> params = new HashMap<>();
                                params.put("OS", "Android");
                                params.put("Landing Page", "MSP - Download - " + purchaseStatus + " Upgrade Popup Page");
                                params.put("Engagement", "Upgrade");
                                params.put("Page", "Magazine Page");
                                AppUtils.trackEngagement(context, params);

                                if (AppUtils.hasActiveTransport(context)) {
                                    PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.SHOW_UPGRADE);
                                    dialogFragment.show(fragmentManager, null);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                listener.onDownload((Issues) issues.get(position), subscribedIssues, singleIssuePurchases);
                            }

                            try {
                                if (holder.downloadIcon.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.mag_download).getConstantState()) {

                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("OS", "Android");
                                    params.put("Engagement", "MP - Special Issue - Download Click");
                                    params.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(context, params);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (listener != null) {
                                listener.onLogin();
                            }

                        }
                    }
                }
            });


            // Mag-gold "1" hides the read button, so the row is opened through the cover. Any
            // other value hides the gold badge and shows the read button.
            if (!(magGoldSetting.equals("1"))) {
                holder.goldBadge.setVisibility(View.GONE);
                holder.readButton.setVisibility(View.VISIBLE);
            } else {
                holder.readButton.setVisibility(View.GONE);
            }
            holder.titleView.setText(((Issues) issues.get(position)).getEditionName() + " ");

            // Every layout loads its cover from the thumbnail URL built from the edition image,
            // without a fade.
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues) issues.get(position)).getEditionImage()), holder.coverImage);
        }

    }

    /**
     * Inflates one layout per view type. Any type other than buy or unavailable falls through to
     * the read layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BUY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_item, parent, false);
            return new BuyItemHolder(view);
        } else if (viewType == TYPE_UNAVAILABLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_magazine_not_avail, parent, false);
            return new NotAvailableHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_read_item, parent, false);
            return new ReadItemHolder(view);
        }
    }

    /**
     * Cancels pending Glide loads for buy and read covers, so an image from an earlier row cannot
     * land on a reused view. Not-available holders are not cleared here.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            if (holder instanceof BuyItemHolder) {
                if (((BuyItemHolder) holder).coverImage != null)
                    com.bumptech.glide.Glide.with(context).clear(((BuyItemHolder) holder).coverImage);

            } else if (holder instanceof ReadItemHolder) {
                if (((ReadItemHolder) holder).coverImage != null)
                    com.bumptech.glide.Glide.with(context).clear(((ReadItemHolder) holder).coverImage);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Empties the item and purchase lists but does not notify. The caller has to notify the view
     * before it binds again. subscribedIssues and activeDownloads are kept.
     */
    public void clearAll() {
        issues.clear();
        prices.clear();
        singleIssuePurchases.clear();
        priceUnavailableIds.clear();
        purchasedIds.clear();
    }

    /**
     * Sets the value that onBindViewHolder treats as complete, and rebinds each matching row.
     */
    public void markDownloadComplete(String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
                ((Issues) issues.get(i)).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Adds a page of issues with its purchased ids and prices. priceArrayList entry i must pair
     * with arrayList entry i, because empty-price ids are read from arrayList at the same index.
     */
    public void appendIssues(ArrayList arrayList, ArrayList purchaseArrayList, ArrayList priceArrayList) {
        // Records the old size as the first new position. For example, 20 existing issues and a
        // batch of 10 notify an insert at position 20 with count 10.
        insertStart = issues.size();
        issues.addAll(arrayList);
        purchasedIds.addAll(purchaseArrayList);
        prices.addAll(priceArrayList);

        // An empty price makes the edition count as purchased, so it gets the read layout.
        for (int i = 0; i < priceArrayList.size(); i++) {
            if (((SingleIssuePrice) priceArrayList.get(i)).getPrice().isEmpty()) {
                purchasedIds.add(((Issues) arrayList.get(i)).getEditionId());
                priceUnavailableIds.add(((Issues) arrayList.get(i)).getEditionId());
            }
        }
        notifyItemRangeInserted(insertStart, arrayList.size());
    }
}

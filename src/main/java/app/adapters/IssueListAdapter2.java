/*
 * Shows a grid of magazine issues in a RecyclerView and gives each row one of four layouts: buy,
 * read, gold preview or not available. The layout is chosen from the user's level, the gold
 * status, the magazine's gold flag and the purchase id lists. The constructor loads the first
 * IssueDetailsHolder through addIssues and sizes every cell from the display width and a column
 * span. The issues and prices lists share indexes, and purchasedIds merges single purchases,
 * subscriptions and free ids. Taps become adapter positions and pass through openDescription,
 * onReadClicked, onBuyClicked or the download frame handler, which log engagement events and call
 * IssueActionListener.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.PurchaseDialogFragment;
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

/**
 * A raw RecyclerView.Adapter. onCreateViewHolder builds a holder class for each view type code,
 * and onBindViewHolder casts back to the class for the code it computes again. Any code other than
 * buy, gold preview or not available falls to the read layout in both methods.
 */
public class IssueListAdapter2 extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType. They only need to differ from each other; their
     * values are never shown.
     */
    private final int TYPE_BUY = 1;
    private final int TYPE_READ = 2;
    private final int TYPE_GOLD_PREVIEW = 3;

    private final int TYPE_NOT_AVAILABLE = 4;
    /**
     * Item count taken just before addMoreIssues appends, used as the start of the inserted range
     * it reports.
     */
    int previousItemCount;
    /**
     * userLevel starts empty and changes only through setUserLevel. goldStatus starts null and is
     * set by addIssues and updatePurchases. getItemViewType, onBindViewHolder and onReadClicked
     * call equalsIgnoreCase on goldStatus, so the holder must supply a non-null value.
     */
    private String userLevel = "",goldStatus;
    Context context;
    /**
     * guestEvrivo is read once from preferences in the constructor, so a later change to the
     * preference is not seen by this adapter. magGold comes from the holder metadata in addIssues;
     * "0" selects the purchase checks in getItemViewType and "1" shows the gold badge.
     */
    private String guestEvrivo = "", magGold;
    /**
     * Boxed values, unboxed when the download click handler tests them.
     */
    private Boolean isUpgradeAllowed = false, isIosMode = false;
    private FragmentManager fragmentManager;
    ImageLoader imageLoader;
    private RequestManager glideManager;


    /**
     * Parallel to issues: the price at index i belongs to the issue at index i. onBuyClicked and
     * the buy bind check the index against prices.size() before reading.
     */
    private ArrayList<SingleIssuePrice> prices;
    private ArrayList<Issues> issues;
    /**
     * The union of singlePurchasedIds, subscribedIds and freeIds, plus any ids handed to
     * addMoreIssues. Ids can repeat because addAll does not remove duplicates; the list is only
     * used through contains, which ignores repeats.
     */
    private ArrayList<String> purchasedIds;
    private ArrayList<String> subscribedIds;
    private ArrayList<String> singlePurchasedIds;
    /**
     * Ids of issues whose price string is empty. They are kept apart so updatePurchases can
     * rebuild purchasedIds without losing them.
     */
    private ArrayList<String> freeIds;
    /**
     * Ids with a download in progress. The bind shows the pause icon for these and the download
     * icon for the rest.
     */
    private ArrayList<String> downloadingIds;
    /**
     * Cell size in pixels, computed once in the constructor and applied to the cover image of
     * every holder as it is built.
     */
    private int itemWidth, itemHeight;
    private boolean isPreviewMode;
    private IssueActionListener listener;
    private UserDetails userDetails;
    private UserPrefs preferences;
    private CdnUrls urlBuilder;
    int currentPosition;

    /**
     * The lists must exist before addIssues appends to them. addIssues runs before preferences and
     * urlBuilder are assigned, so it must not use either field.
     */
    public IssueListAdapter2(Activity activity, RequestManager glideManager, IssueDetailsHolder holder, boolean isPreviewMode, boolean isUpgradeAllowed, boolean isIosMode, FragmentManager fragmentManager) {
        prices = new ArrayList<>();
        issues = new ArrayList<>();
        purchasedIds = new ArrayList<>();
        subscribedIds = new ArrayList<>();
        singlePurchasedIds = new ArrayList<>();
        freeIds = new ArrayList<>();
        downloadingIds = new ArrayList<>();
        this.glideManager = glideManager;
        // Resumes any paused requests on the shared RequestManager so that the thumbnails in this
        // list can load.
        this.glideManager.resumeRequests();
        context = activity;
        this.isPreviewMode = isPreviewMode;
        this.isUpgradeAllowed = isUpgradeAllowed;
        this.isIosMode = isIosMode;
        this.fragmentManager = fragmentManager;
        imageLoader = new ImageLoader(activity);
        UserPrefs pref = UserPrefs.getInstance(activity);
        guestEvrivo = pref.getStringWithDefault("guest_evrivo", "");

        // The first batch of issues goes in without a notify call, because no view is attached
        // yet.
        addIssues(holder);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int displayWidth = displaymetrics.widthPixels;
        // The span is the number of columns. screen_type "1" gives 2; "2" gives 3 in portrait and
        // 4 otherwise; "3" gives 4 in portrait and 6 otherwise. Any other value keeps the default
        // of 2.
        int span = 2;
        if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            span = 2;

        } else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("2") && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            span = 3;
        } else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("2") && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            span = 4;
        } else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("3") && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            span = 4;
        } else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("3") && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            span = 6;
        }

        // For example, a 1080 px wide display with span 3 gives viewWidth 360, itemWidth 340 and
        // itemHeight 480. The height is always 140 px more than the width.
        int viewWidth = displayWidth / span;
        itemWidth = viewWidth - 20;
        itemHeight = viewWidth + 120;
        preferences = UserPrefs.getInstance(activity);
        urlBuilder = new CdnUrls(activity);


    }

    /**
     * The engagement event is logged before any check, so it is sent even when no listener is set,
     * the list is empty or the position is -1. The featured and theme arguments are always empty
     * strings.
     */
    private void openDescription(int position) {
        HashMap<String, String> engg = new HashMap<>();
        engg.put("OS", "Android");
        engg.put("Engagement", "MP - Recent Issue - Description");
        engg.put("Page", "Magazine Page");
        AppUtils.trackEngagement(context, engg);
        // The position must be a valid index into issues. The isEmpty check does not cover a
        // position past the end.
        if (listener != null && !issues.isEmpty() && position != -1)
            listener.onDescriptionRequested("", "", issues.get(position).getEditionName(), issues.get(position).getEditionDescription());
    }


    /**
     * Checks run in a fixed order: a new user gets onNewUser first, then a logged-in user with a
     * price at that index gets onPriceClicked, and everyone else gets onLoginRequired. A position
     * with no price entry takes the onLoginRequired branch even when the user is logged in.
     */
    private void onBuyClicked(int position) {
        HashMap<String, String> engg = new HashMap<>();
        engg.put("OS", "Android");
        engg.put("Engagement", "MP - Recent Issue - Price Click");
        engg.put("Landing Page", "Payment Page");
        engg.put("Page", "Magazine Page");
        AppUtils.trackEngagement(context, engg);
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns while the row is not
        // bound; such a tap is ignored.
        if (listener != null && position != -1) {
            if (isNewUser()) {
                listener.onNewUser();
            } else if (isLoggedIn() && position < prices.size()) {
                listener.onPriceClicked(prices.get(position).isPaymentThroughGoogle(), issues.get(position), prices.get(position).getPrice());
            } else {
                listener.onLoginRequired();
            }
        }
    }


    /**
     * Branch order matters. The second branch opens the issue with no login check when the issue
     * is neither free nor subscribed, the gold status is not "1", "2" or "4", and the user level
     * is null or empty. singlePurchasedIds is not consulted there. When guestEvrivo is not "1",
     * goldStatus must be non-null.
     */
    private void onReadClicked(int position) {
        if (listener != null && position != -1) {
            String editionId = issues.get(position).getEditionId();
            // Guest evrivo "1" opens any issue with no login check.
            if (guestEvrivo.equalsIgnoreCase("1"))
                listener.onOpenIssue(editionId);
            else if (!freeIds.contains(editionId) && !subscribedIds.contains(editionId) && !(goldStatus.equalsIgnoreCase("1")) && !(goldStatus.equalsIgnoreCase("2"))&& !(goldStatus.equalsIgnoreCase("4")) && (userLevel == null || userLevel.isEmpty())) {
                // After this come the new-user check, then the login check, and finally
                // onLoginRequired.
                listener.onOpenIssue(editionId);
            } else if (isNewUser())
                listener.onNewUser();
            else if (isLoggedIn()) {
                listener.onOpenIssue(editionId);
            } else
                listener.onLoginRequired();

        }
    }


    /**
     * Reads the preference on every call. It defaults to "0", so a missing value means the user is
     * not new.
     */
    private boolean isNewUser() {
        return preferences.getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");

    }

    /**
     * Logged in means a user record exists with an ID that is non-null, non-empty and not "0".
     */
    private boolean isLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Only redraws rows; the data is not changed. Every row with the id is refreshed, and id must
     * be non-null because equals is called on it.
     */
    public void notifyEditionChanged(String id) {
        for (int i = 0; i < issues.size(); i++) {
            if (id.equals(issues.get(i).getEditionId())) {
                notifyItemChanged(i);
            }
        }

    }

    /**
     * Replaces subscriptions and single purchases with the new lists, keeping freeIds. Ids that
     * came only through addMoreIssues' purchasedIdsList are dropped by this rebuild. A full
     * refresh follows because any row's view type may change.
     */
    public void updatePurchases(PurchaseNotifyModel notifyModel) {
        this.subscribedIds.clear();
        this.singlePurchasedIds.clear();
        this.subscribedIds.addAll(notifyModel.getSubscribedIssueList());
        this.singlePurchasedIds.addAll(notifyModel.getSingleIssuePurchase());
        // purchasedIds is cleared only after both source lists are refilled, then rebuilt from
        // them and from freeIds.
        this.purchasedIds.clear();
        this.purchasedIds.addAll(singlePurchasedIds);
        this.purchasedIds.addAll(subscribedIds);
        this.purchasedIds.addAll(freeIds);
        // The new user details and gold status feed isLoggedIn and getItemViewType at the next
        // bind.
        userDetails = notifyModel.getUserDetails();
        goldStatus = notifyModel.getGoldStatus();
        notifyDataSetChanged();
    }

    /**
     * Appends to the lists and replaces goldStatus, userDetails and magGold. It does not notify
     * the view, so a caller other than the constructor must do so. holder.getMetaData() must be
     * non-null.
     */
    public void addIssues(IssueDetailsHolder holder) {
        this.issues.addAll(holder.getIssueList());
        this.prices.addAll(holder.getIssuePriceList());
        goldStatus = holder.getGoldStatus();
        userDetails = holder.getUserDetails();
        magGold = holder.getMetaData().getMag_gold();
        this.subscribedIds.addAll(holder.getSubscribedIssueListArray());
        this.singlePurchasedIds.addAll(holder.getSingleIssuePurchasedList());

        //Issues without a price are free and count as purchased
        for (int i = 0; i < prices.size(); i++) {
            if (prices.get(i).getPrice().isEmpty()) {
                purchasedIds.add(issues.get(i).getEditionId());
                freeIds.add(issues.get(i).getEditionId());
            }
        }
        this.purchasedIds.addAll(holder.getSingleIssuePurchasedList());
        this.purchasedIds.addAll(holder.getSubscribedIssueListArray());

    }

    /**
     * Keeps the caller's list object, so later changes to it show at the next bind. This method
     * does not redraw anything.
     */
    public void setDownloadingIds(ArrayList<String> ids) {
        downloadingIds.clear();
        this.downloadingIds = ids;
    }

    /**
     * Affects getItemViewType and onReadClicked only after the next refresh, because no notify
     * call is made here.
     */
    public void setUserLevel(String level) {
        userLevel = level;
    }

    public void setListener(IssueActionListener listener) {
        this.listener = listener;
    }

    /**
     * The "download" extra is preferred. When it is absent, the "process_progress" extra is used
     * if present; with neither, the row is left as it is. Every row with a matching id is updated.
     */
    public void updateDownloadProgress(Intent intent, String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(issues.get(i).getEditionId())) {
                // A failure on one row is printed and the loop moves on to the next matching row.
                try {
                    if (intent.getStringExtra("download") != null) {
                        issues.get(i).setDownnloadPercentage(intent.getStringExtra("download"));
                        notifyItemChanged(i);
                    } else if (intent.getStringExtra("process_progress") != null) {
                        issues.get(i).setDownnloadPercentage(intent.getStringExtra("process_progress"));
                        notifyItemChanged(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * For each issue with an entry in the map, both percentages are copied from the entry. An
     * issue without an entry keeps its download percentage unless it is null or empty, in which
     * case it becomes "0". Example: an entry with download "45" and read "" gives "45" and then
     * read "0".
     */
    public void applyDownloadStatus(HashMap<String, DownloadAndReadPercentage> hashMap) {

        // The loop variable shadows the field, which is reached as this.issues.
        for (Issues issues : this.issues) {
            String editionId = issues.getEditionId();
            if (hashMap.containsKey(editionId)) {
                issues.setDownnloadPercentage(hashMap.get(editionId).getDownloadPercentage());
                issues.setReadPercentage(hashMap.get(editionId).getReadPercentage());
            } else {
                if (issues.getDownloadPercentage() == null || issues.getDownloadPercentage().equals("")) {
                    issues.setDownnloadPercentage("0");

                }
            }
            // Applies whether or not the map had an entry, so an empty read percentage from the
            // map also becomes "0".
            if (issues.getReadPercentage() == null || issues.getReadPercentage().equals("")) {
                issues.setReadPercentage("0");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies newPrices in order into prices, from startPosition up to but not including
     * endPosition. Example: start 4, end 8, three new prices and ten existing ones. Indexes 4, 5
     * and 6 take new prices 0, 1 and 2, and index 7 is left as it was.
     */
    public void replacePrices(ArrayList<SingleIssuePrice> newPrices, int startPosition, int endPosition) {
        int lastPrice = 0;
        for (int i = startPosition; i < endPosition; i++) {
            // Indexes past the end of prices are skipped and never appended. Once newPrices runs
            // out, the rest of the range is left unchanged.
            if (prices.size() > i && newPrices.size() > lastPrice) {
                prices.set(i, newPrices.get(lastPrice));
                lastPrice++;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count follows issues alone. prices may be shorter, which the bind and
        // onBuyClicked guard against.
        return issues.size();
    }

    @Override
    public int getItemViewType(int position) {
        String editionId = issues.get(position).getEditionId();
        // Order matters here. Preview mode and gold status "4" always give a read row, before any
        // purchase check. A user with no level (null, empty or "0"), a gold status other than "1"
        // or "2", and an issue not in purchasedIds gets one of three rows: a gold preview row when
        // the status is "3", a not-available row for the "com.talvarex.notavailable" identifier, and a
        // buy row otherwise. goldStatus must be non-null here.
        if (isPreviewMode || goldStatus.equalsIgnoreCase("4")) {
            return TYPE_READ;
        } else if ((userLevel == null || userLevel.isEmpty() || userLevel.equals("0")) && !(goldStatus.equalsIgnoreCase("1")) && !(goldStatus.equalsIgnoreCase("2")) && !purchasedIds.contains(editionId)) {
            // Reached only for a user without a level, a gold status other than "1", "2" or "4",
            // and an unpurchased issue. The price identifier must be non-null when the status is
            // not "3".
            if (goldStatus.equalsIgnoreCase("3")) {
                return TYPE_GOLD_PREVIEW;
            }

            else if (issues.get(position).getEditionPriceIdentifier().equals("com.talvarex.notavailable"))
             {
                return TYPE_NOT_AVAILABLE;

            }
            else {
                return TYPE_BUY;
            }

        }//Show read button only if gold magazine, purchased or for free magazines
        else if(magGold.equalsIgnoreCase("0")){ if (purchasedIds.contains(editionId)) {
            // Reached when the user has a level, the gold status is "1" or "2", or the issue is
            // purchased. magGold must be non-null here. Example: userLevel "5", goldStatus "0",
            // magGold "0", an unpurchased id and a normal identifier give a buy row. Any magGold
            // other than "0" gives a read row.
            return TYPE_READ;
        } else if(issues.get(position).getEditionPriceIdentifier().equals("com.talvarex.notavailable"))
        {
        return TYPE_NOT_AVAILABLE;
        } else {
            return TYPE_BUY;
        }
    }
        else { return TYPE_READ;}

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentPosition = position;

        // Each cast holds only if the view type computed now matches the one the holder was built
        // for. Every change to the state that getItemViewType reads must therefore be followed by
        // a notify call before the next bind.
        if (getItemViewType(position) == TYPE_BUY) {
            BuyViewHolder buyHolder = (BuyViewHolder) holder;
            buyHolder.titleView.setText(issues.get(position).getEditionName() + " ");

            // Without a price at this index, the button keeps the text from the layout or from an
            // earlier bind of the recycled view.
            if (position < prices.size())
                buyHolder.buyButton.setText("" + prices.get(position).getPrice());
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(issues.get(position).getEditionImage()), buyHolder.imageView);
            //Removes the Get Now option if magazine is gold
            if (!magGold.equals("1")) {
                // A gold magazine shows the badge and hides the buy layout. Any other magGold
                // value shows the buy layout.
                buyHolder.goldBadge.setVisibility(View.GONE);
                buyHolder.buyLayout.setVisibility(View.VISIBLE);
            } else {
                buyHolder.goldBadge.setVisibility(View.VISIBLE);
                buyHolder.buyLayout.setVisibility(View.GONE);
            }

        } else if (getItemViewType(position) == TYPE_GOLD_PREVIEW) {
            GoldPreviewViewHolder goldHolder = (GoldPreviewViewHolder) holder;
            goldHolder.titleView.setText(issues.get(position).getEditionName() + " ");
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(issues.get(position).getEditionImage()), goldHolder.imageView);

        } else if (getItemViewType(position) == TYPE_NOT_AVAILABLE) {
            NotAvailableViewHolder notAvailableHolder = (NotAvailableViewHolder) holder;
            notAvailableHolder.titleView.setText(issues.get(position).getEditionName() + " ");
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(issues.get(position).getEditionImage()), notAvailableHolder.imageView);
            // The not-available row only switches the badge; it has no buttons to toggle.
            if (!magGold.equals("1")) {
                notAvailableHolder.goldBadge.setVisibility(View.GONE);

            } else {
                notAvailableHolder.goldBadge.setVisibility(View.VISIBLE);

            }

        } else {
            // The read row carries download state, read progress and the download tap handling.
            ReadViewHolder readHolder = (ReadViewHolder) holder;
            readHolder.downloadFrame.setVisibility(View.VISIBLE);
            if (isPreviewMode || goldStatus.equalsIgnoreCase("4")) {
                readHolder.downloadFrame.setVisibility(View.VISIBLE);
                readHolder.downloadPercentage.setVisibility(View.VISIBLE);
            } else if (userLevel == null || userLevel.length() <= 2 || goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2")) {
                readHolder.downloadPercentage.setVisibility(View.VISIBLE);
            } else {
                readHolder.downloadFrame.setVisibility(View.VISIBLE);
                readHolder.downloadPercentage.setVisibility(View.VISIBLE);
            }

            readHolder.downloadComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            readHolder.downloadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // "100" counts as fully downloaded: the check icon replaces the download icon,
            // percentage and bar. The download percentage must be non-null here.
            // applyDownloadStatus, updateDownloadProgress and markDownloaded set it.
            if (issues.get(position).getDownloadPercentage().equals("100")) {
                readHolder.downloadImg.setVisibility(View.GONE);
                readHolder.downloadComplete.setVisibility(View.VISIBLE);
                readHolder.downloadPercentage.setVisibility(View.INVISIBLE);
                readHolder.downloadProgress.setVisibility(View.GONE);

            } else {


                // A failure inside this block, such as parseInt on "" or on other non-numeric
                // text, is printed and skips the remaining updates. The visibility changes below
                // it still run.
                try {
                    // The icon is set first, so it is correct even when the percentage parse
                    // fails.
                    if (downloadingIds.contains(issues.get(position).getEditionId())){

                        readHolder.downloadImg.setImageResource(R.drawable.mag_pause);
                    }
                    else {
                        readHolder.downloadImg.setImageResource(R.drawable.mag_download);
                    }
                    // Non-zero text shows as a percentage, for example "45" as "45%". "0" shows as
                    // "0%" only while the issue is downloading; otherwise the text view keeps
                    // whatever it last displayed.
                    if (!issues.get(position).getDownloadPercentage().equals("") && !issues.get(position).getDownloadPercentage().equals("0")) {
                        readHolder.downloadPercentage.setText(issues.get(position).getDownloadPercentage() + "%");
                    } else if (issues.get(position).getDownloadPercentage().equals("0") && downloadingIds.contains(issues.get(position).getEditionId())) {
                        readHolder.downloadPercentage.setText(issues.get(position).getDownloadPercentage() + "%");

                    }

                    // The progress bar gets the same value parsed as an integer, for example 45
                    // out of the bar's maximum.
                    readHolder.downloadProgress.setProgress(Integer.parseInt(issues.get(position).getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Runs for every row that is not complete, so the icon and bar show even when the
                // parse above failed.
                readHolder.downloadImg.setVisibility(View.VISIBLE);
                readHolder.downloadProgress.setVisibility(View.VISIBLE);
                readHolder.downloadComplete.setVisibility(View.GONE);
            }
            // A null or empty read percentage is treated like "0": "Read  0%" with an empty bar.
            // "100" shows "Completed" with the check icon.
            if (issues.get(position).getReadPercentage() != null && !issues.get(position).getReadPercentage().equals("")) {

                if (issues.get(position).getReadPercentage().equals("0")) {
                    readHolder.readStatus.setText("Read  0%");
                    readHolder.readProgress.setProgress(0);
                    readHolder.readProgress.setVisibility(View.VISIBLE);
                    readHolder.readCompleted.setVisibility(View.GONE);

                } else if (issues.get(position).getReadPercentage().equals("100")) {
                    readHolder.readStatus.setText("Completed");
                    readHolder.readProgress.setProgress(100);

                    readHolder.readProgress.setVisibility(View.INVISIBLE);
                    readHolder.readCompleted.setVisibility(View.VISIBLE);

                } else {
                    // For example, "37" shows "Read  37%" and sets the bar to 37. This parse is
                    // not inside a try, so a non-numeric read percentage throws out of the bind.
                    readHolder.readStatus.setText("Read  " + issues.get(position).getReadPercentage() + "%");
                    readHolder.readProgress.setProgress(Integer.parseInt(issues.get(position).getReadPercentage()));
                    readHolder.readCompleted.setVisibility(View.GONE);
                    readHolder.readProgress.setVisibility(View.VISIBLE);
                }
            } else {
                readHolder.readStatus.setText("Read  0%");
                readHolder.readProgress.setProgress(0);
                readHolder.readProgress.setVisibility(View.VISIBLE);
                readHolder.readCompleted.setVisibility(View.GONE);
            }


            // The listener keeps the position from this bind. Guest evrivo "1" skips the login
            // check; otherwise a logged-out user only gets onLoginRequired. After that, iOS mode
            // shows an error dialog, an allowed upgrade shows the upgrade dialog, and only
            // otherwise is a download requested. Both dialogs need an active connection, else a
            // toast is shown.
            readHolder.downloadFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Apart from the login check, both branches run the same chain: iOS dialog,
                    // then upgrade dialog, then download request. Each then logs a download click
                    // when the icon shows the download drawable.
                    if (guestEvrivo.equalsIgnoreCase("1")) {
                        if (isIosMode) {
                            if (AppUtils.hasActiveTransport(context)) {
                                PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS);
                                purchaseDialogFragment.show(fragmentManager, null);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            if (isUpgradeAllowed) {
                                // The platform string goes only into the event label. It is empty
                                // when the preference was never saved.
                                UserPrefs prefsavePlatform = UserPrefs.getInstance(context);
                                String strplatform = prefsavePlatform.getStringWithDefault("purchased_platform", "");

                                HashMap<String, String> upgrade = new HashMap<>();
                                upgrade.put("OS", "Android");
                                upgrade.put("Landing Page", "MRP - Download - " + strplatform + " Upgrade Popup Page");
                                upgrade.put("Engagement", "Upgrade");
                                upgrade.put("Page", "Magazine Page");
                                AppUtils.trackEngagement(context, upgrade);

                                if (AppUtils.hasActiveTransport(context)) {
                                    PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.SHOW_UPGRADE);
                                    purchaseDialogFragment.show(fragmentManager, null);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                listener.onDownloadRequested(issues.get(position), subscribedIds, singlePurchasedIds);
                            }
                        }
                        // Compares ConstantState objects to tell whether the icon currently shows
                        // the download drawable, not the pause one. A null drawable throws, and
                        // the exception is caught and printed. The event is sent after the action,
                        // whichever dialog or request ran.
                        try {
                            if (readHolder.downloadImg.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.mag_download).getConstantState()) {

                                HashMap<String, String> engg = new HashMap<>();
                                engg.put("OS", "Android");
                                engg.put("Engagement", "MP - Recent Issue - Download Click");
                                engg.put("Page", "Magazine Page");
                                AppUtils.trackEngagement(context, engg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Outside guest mode, a logged-out user only triggers onLoginRequired. No
                        // dialog or download follows, and no event is logged.
                        if (!isLoggedIn()) {
                            if (listener != null) {
                                listener.onLoginRequired();
                            }
                        } else {

                            if (isIosMode) {
                                if (AppUtils.hasActiveTransport(context)) {
                                    PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS);
                                    purchaseDialogFragment.show(fragmentManager, null);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (isUpgradeAllowed) {
                                    UserPrefs prefsavePlatform = UserPrefs.getInstance(context);
                                    String strplatform = prefsavePlatform.getStringWithDefault("purchased_platform", "");

                                    HashMap<String, String> upgrade = new HashMap<>();
                                    upgrade.put("OS", "Android");
                                    upgrade.put("Landing Page", "MRP - Download - " + strplatform + " Upgrade Popup Page");
                                    upgrade.put("Engagement", "Upgrade");
                                    upgrade.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(context, upgrade);

                                    if (AppUtils.hasActiveTransport(context)) {
                                        PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.SHOW_UPGRADE);
                                        purchaseDialogFragment.show(fragmentManager, null);
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    listener.onDownloadRequested(issues.get(position), subscribedIds, singlePurchasedIds);
                                }
                            }
                            try {
                                if (readHolder.downloadImg.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.mag_download).getConstantState()) {

                                    HashMap<String, String> engg = new HashMap<>();
                                    engg.put("OS", "Android");
                                    engg.put("Engagement", "MP - Recent Issue - Download Click");
                                    engg.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(context, engg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });

            // Every row type sets its title with a trailing space.
            readHolder.titleView.setText(issues.get(position).getEditionName() + " ");

            // A gold magazine hides the read button, so the cover image and info area are the
            // remaining ways to open the issue.
            if (!magGold.equals("1")) {
                readHolder.goldBadge.setVisibility(View.GONE);
                readHolder.readButton.setVisibility(View.VISIBLE);
            } else {
                readHolder.readButton.setVisibility(View.GONE);

            }
            // Covers load by the same thumbnail URL rule in all four row types.
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(issues.get(position).getEditionImage()), readHolder.imageView);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each view type gets its own layout and holder class, so recycled views are only reused
        // within the same type.
        if (viewType == TYPE_BUY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_item, parent, false);
            return new BuyViewHolder(view);
        } else if (viewType == TYPE_GOLD_PREVIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_gold_lite_preview, parent, false);
            return new GoldPreviewViewHolder(view);
        }
        else if (viewType == TYPE_NOT_AVAILABLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_magazine_not_avail, parent, false);
            return new NotAvailableViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_read_item, parent, false);
            return new ReadViewHolder(view);
        }


    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels Glide loads on the buy and read covers so that a recycled view does not show an
        // older thumbnail. Gold preview and not-available holders are passed straight to the
        // superclass.
        if (holder != null) {
            if (holder instanceof BuyViewHolder) {
                AppCompatImageView imgProfile = ((BuyViewHolder) holder).imageView;
                if (imgProfile != null) {
                    Glide.with(context).clear(imgProfile);
                }
            } else if (holder instanceof ReadViewHolder) {
                AppCompatImageView imgProfile = ((ReadViewHolder) holder).imageView;
                if (imgProfile != null) {
                    Glide.with(context).clear(imgProfile);
                }
            }
        }

        super.onViewRecycled(holder);

    }

    /**
     * Empties the six data lists but not downloadingIds, and does not notify. The caller must
     * refresh the view afterwards.
     */
    public void clearAll() {
        this.issues.clear();
        this.prices.clear();
        this.subscribedIds.clear();
        this.singlePurchasedIds.clear();
        this.purchasedIds.clear();
        this.freeIds.clear();
    }

    /**
     * Empties the same six lists as clearAll, in a different order and with the same result. No
     * notify call is made.
     */
    public void clearAllLists() {
        prices.clear();
        issues.clear();
        purchasedIds.clear();
        subscribedIds.clear();
        singlePurchasedIds.clear();
        freeIds.clear();

    }

    /**
     * Setting "100" makes the next bind show the completed icon for each row with this id.
     */
    public void markDownloaded(String editionId) {
        for (int i = 0; i < this.issues.size(); i++) {
            if (editionId.equals(issues.get(i).getEditionId())) {
                issues.get(i).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Callbacks through which rows hand actions to the host. The adapter only decides which
     * callback applies.
     */
    public interface IssueActionListener {
        void onDescriptionRequested(String featured, String theme, String title, String description);

        void onPriceClicked(boolean paymentThroughGoogle, Issues issue, String priceDetails);

        void onLoginRequired();

        void onOpenIssue(String editionId);

        void onNewUser();

        void onDownloadRequested(Issues issues, ArrayList<String> subscribedIds, ArrayList<String> singlePurchasedIds);
    }

    /**
     * Appends a page of issues with its prices and purchased ids. goldStatus, magGold and
     * userDetails are left unchanged.
     */
    public void addMoreIssues(ArrayList<Issues> issuesList, ArrayList<String> purchasedIdsList, ArrayList<SingleIssuePrice> priceList) {

        previousItemCount = this.issues.size();

        this.issues.addAll(issuesList);
        this.purchasedIds.addAll(purchasedIdsList);
        this.prices.addAll(priceList);
        // Only the new prices are scanned, and each is matched to issuesList at the same index.
        // issuesList must be at least as long as priceList.
        for (int i = 0; i < priceList.size(); i++) {
            if (priceList.get(i).getPrice().isEmpty()) {
                purchasedIds.add(issuesList.get(i).getEditionId());
                freeIds.add(issuesList.get(i).getEditionId());
            }
        }
        // For example, 10 existing rows and 5 new ones report an insert of 5 rows starting at
        // index 10, so the earlier rows are not redrawn.
        notifyItemRangeInserted(previousItemCount, issuesList.size());
    }

    /**
     * Buy row: the cover and preview button open the issue through the read checks, the buy button
     * starts a purchase, and the info area opens the description.
     */
    private class BuyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView titleView;
        private LinearLayout buyLayout, infoLayout;
        private AppCompatImageView imageView;
        private AppCompatButton previewButton, buyButton;
        private ImageView goldBadge;

        public BuyViewHolder(View view) {
            super(view);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_read_title);
            infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
            imageView = (AppCompatImageView) view.findViewById(R.id.issue_list_item_image_view);
            buyLayout = (LinearLayout) view.findViewById(R.id.buyButtonLayout);
            previewButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_preview);
            buyButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_buy);
            goldBadge = (ImageView) view.findViewById(R.id.mag_gold);
            imageView.setOnClickListener(this);
            previewButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
            // itemWidth and itemHeight are set in the adapter constructor, before any holder is
            // built.
            FrameLayout.LayoutParams buylayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            imageView.setLayoutParams(buylayoutParams);

        }

        @Override
        public void onClick(View v) {
            // The position is -1 while the row is not bound. openDescription, onReadClicked and
            // onBuyClicked each ignore that value.
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.infoLayout:
                    openDescription(position);
                    break;
                // The cover tap and the preview button go through the same onReadClicked checks
                // and differ only in the event they log.
                case R.id.issue_list_item_image_view:


                    HashMap<String, String> engg = new HashMap<>();
                    engg.put("OS", "Android");
                    engg.put("Engagement", "MP - Recent Issue - Magazine Click");
                    engg.put("Landing Page", "Magazine Reader Page");
                    engg.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, engg);


                    onReadClicked(position);
                    break;
                case R.id.issue_list_item_preview:


                    HashMap<String, String> engg_price = new HashMap<>();
                    engg_price.put("OS", "Android");
                    engg_price.put("Engagement", "MP - Recent Issue - Preview");
                    engg_price.put("Landing Page", "Magazine Reader Page");
                    engg_price.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, engg_price);


                    onReadClicked(position);
                    break;

                case R.id.issue_list_item_buy:
                    onBuyClicked(position);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Read row: the same tap targets as the buy row, with a read button in place of the buy
     * button. Download taps are wired in onBindViewHolder.
     */
    private class ReadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView downloadImg, downloadComplete, goldBadge;
        private LinearLayout infoLayout;
        private FrameLayout downloadFrame;

        private ProgressBar downloadProgress, readProgress;
        private AppCompatTextView titleView, readStatus;
        private TextView downloadPercentage;
        private AppCompatImageView imageView, readCompleted;
        private AppCompatButton readButton;

        public ReadViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.issue_list_item_read_image_view);
            infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_read_title);
            readButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_read_button);

            //download view
            downloadFrame = (FrameLayout) view.findViewById(R.id.mFrameDwldlayout);
            downloadImg = (ImageView) view.findViewById(R.id.mDownloadImg);
            downloadComplete = (ImageView) view.findViewById(R.id.mDownComplete);
            downloadProgress = (ProgressBar) view.findViewById(R.id.mDownloadProgress);
            downloadPercentage = (TextView) view.findViewById(R.id.download_percentage);
            readStatus = (AppCompatTextView) view.findViewById(R.id.list_read_status);
            readCompleted = (AppCompatImageView) view.findViewById(R.id.list_read_completed);
            readProgress = (ProgressBar) view.findViewById(R.id.list_read_progress);
            goldBadge = (ImageView) view.findViewById(R.id.mag_gold);


            // The download frame is not wired here because its handler needs the bound position.
            imageView.setOnClickListener(this);
            readButton.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            imageView.setLayoutParams(layoutParams);


        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows moves that happen after the bind.
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.infoLayout:
                    openDescription(position);
                    break;
                case R.id.issue_list_item_read_image_view:


                    HashMap<String, String> engg = new HashMap<>();
                    engg.put("OS", "Android");
                    engg.put("Engagement", "MP - Recent Issue - Magazine Click");
                    engg.put("Landing Page", "Magazine Reader Page");
                    engg.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, engg);


                    onReadClicked(position);
                    break;
                case R.id.issue_list_item_read_button:


                    HashMap<String, String> engg_read = new HashMap<>();
                    engg_read.put("OS", "Android");
                    engg_read.put("Engagement", "MP - Recent Issue - Read Click");
                    engg_read.put("Landing Page", "Magazine Reader Page");
                    engg_read.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, engg_read);


                    onReadClicked(position);
                    break;
            }
        }
    }

    /*This view holder is used to previewing the gold issues in lite version*/
    private class GoldPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView imageView;
        private AppCompatTextView titleView;
        private ImageView goldBadge;
        private AppCompatButton readButton;

        /**
         * The title opens the description, since this layout has no info area. The cover and read
         * button go through onReadClicked.
         */
        public GoldPreviewViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.issue_list_item_read_image_view);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.issue_list_item_read_title);
            readButton = (AppCompatButton) itemView.findViewById(R.id.issue_list_item_read_button);
            goldBadge = (ImageView) itemView.findViewById(R.id.mag_gold);
            titleView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            readButton.setOnClickListener(this);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            imageView.setLayoutParams(layoutParams);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.issue_list_item_read_title:
                    openDescription(position);
                    break;

                case R.id.issue_list_item_read_image_view:
                    HashMap<String, String> engg = new HashMap<>();
                    engg.put("OS", "Android");
                    engg.put("Engagement", "MP - Recent Issue - Magazine Click");
                    engg.put("Landing Page", "Magazine Reader Page");
                    engg.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, engg);
                    onReadClicked(position);
                    break;
                case R.id.issue_list_item_read_button:

                    HashMap<String, String> engg_read = new HashMap<>();
                    engg_read.put("OS", "Android");
                    engg_read.put("Engagement", "MP - Recent Issue - Read Click");
                    engg_read.put("Landing Page", "Magazine Reader Page");
                    engg_read.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(context, engg_read);


                    onReadClicked(position);
                    break;
            }
        }
    }

    /**
     * Not-available row: the only tap target is the title, which opens the description.
     */
    private class NotAvailableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView imageView;
        private AppCompatTextView titleView;
        private ImageView goldBadge;
        private AppCompatButton readButton;

        public NotAvailableViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.issue_list_item_read_image_view);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.issue_list_item_read_title);
            readButton = (AppCompatButton) itemView.findViewById(R.id.issue_list_item_read_button);
            goldBadge = (ImageView) itemView.findViewById(R.id.mag_gold);
            // Removes any color filter from the read button background. The button has no click
            // listener, so tapping it does nothing.
            readButton.getBackground().setColorFilter(null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            imageView.setLayoutParams(layoutParams);
            titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This holder checks for -1 itself, and openDescription checks again.
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.issue_list_item_read_title:

                    if (position != -1) {
                        openDescription(position);
                    }
                    break;
            }
        }
    }

}

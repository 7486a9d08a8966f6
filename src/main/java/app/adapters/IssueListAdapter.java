/*
 * Binds a list of magazine issues to one of four card layouts in a RecyclerView: buy, read, gold
 * preview or unavailable. The card for each issue depends on the user's gold status, the
 * magazine's gold flag, and whether the edition is free, subscribed or bought. setIssueDetails
 * fills issues and prices as parallel lists, skipping each source list's first entry, and derives
 * the free and purchased edition ids. setPurchaseInfo later rebuilds those id lists and refreshes
 * every row. Download and read progress are written into the shared Issues objects by
 * updateDownloadProgress, updateDownloadPercentages and markEditionDownloaded, which then re-bind
 * rows. Clicks pass through guest, new-user and login checks and end in Listener callbacks,
 * purchase dialogs or toasts, with engagement events tracked on the way.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.talvarex.evrorex.PurchaseDialogFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.DownloadAndReadPercentage;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter and its lists are raw types, so every read casts to Issues or SingleIssuePrice; the
 * lists hold only those types because of how setIssueDetails and updatePrices fill them.
 */
public class IssueListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the Activity passed to the constructor and is used for resources, preferences, toasts,
     * image loading and engagement tracking.
     */
    Context context;
    ImageLoader imageLoader;
    CdnUrls imageUtils;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder tests the literals 1, 3 and
     * 4, so those literals must match these values.
     */
    private final int viewTypeBuy = 1;
    private final int viewTypeRead = 2;
    private final int viewTypeGoldPreview = 3;
    private final int viewTypeUnavailable = 4;
    /**
     * Overwritten on every bind, so it holds the position bound most recently, not a selected row.
     */
    int currentPosition;
    private RequestManager glide;
    /**
     * issues and prices are parallel: index i of prices is the price of index i of issues, and
     * binding and openPurchase rely on that alignment.
     */
    private ArrayList issues;
    private ArrayList prices;
    /**
     * Union of single purchases, subscribed editions and free editions; getItemViewType checks
     * membership only, so duplicates have no effect.
     */
    private ArrayList purchasedIds;
    private ArrayList subscribedIds;
    private ArrayList singlePurchasedIds;
    /**
     * Edition ids whose price string was empty in setIssueDetails; setPurchaseInfo keeps this list
     * and folds it back into purchasedIds.
     */
    private ArrayList freeIds;
    /**
     * goldStatus is compared with "1", "2", "3" and "4", and magGold with "0" and "1". Both are
     * read without null checks in getItemViewType, openReader and binding, so they must be set
     * before rows are laid out.
     */
    private String goldStatus, magGold;
    private Listener listener;
    private boolean isPreview = false;
    /**
     * Boxed, but always assigned from primitives in the constructor, so auto-unboxing in the
     * download click never meets null.
     */
    private Boolean showUpgrade,isIosRestricted;
    private UserPrefs prefs;
    /**
     * An empty value means no filter. getItemViewType also treats "0" as none, openReader treats
     * any non-empty value as a filter, and binding checks only for a length over 2.
     */
    private String filterId = "";
    /**
     * Cover size in pixels, computed once in the constructor and applied to every view holder when
     * it is created.
     */
    private int itemWidth, itemHeight;
    private FragmentManager fragmentManager;
    /**
     * Read once from preferences in the constructor, so later changes to "guest_evrivo" are not
     * seen by this adapter. The value "1" takes the guest path in openReader and the download
     * click.
     */
    private String guestEvrivo = "";
    private UserDetails userDetails;
    /**
     * Edition ids that show the pause icon instead of the download icon; a percentage of "0" is
     * printed only for ids in this list.
     */
    private ArrayList downloadingIds;

    /**
     * An Activity is required because the screen size comes from its WindowManager.
     * setIssueDetails runs before prefs is assigned, so it must not read prefs.
     */
    public IssueListAdapter(Activity context, RequestManager glide, IssueDetailsHolder issueDetails, boolean isPreview, boolean showUpgrade,boolean isIosRestricted, FragmentManager fragmentManager) {
        prices = new ArrayList<>();
        issues = new ArrayList<>();
        purchasedIds = new ArrayList<>();
        subscribedIds = new ArrayList<>();
        singlePurchasedIds = new ArrayList<>();
        freeIds = new ArrayList<>();
        downloadingIds = new ArrayList<>();

        this.glide = glide;
        // Resumes any requests paused on the shared RequestManager so cover loads can start.
        glide.resumeRequests();
        this.context = context;

        this.isPreview = isPreview;
        this.showUpgrade = showUpgrade;
        this.isIosRestricted = isIosRestricted;
        this.fragmentManager = fragmentManager;
        imageLoader = new ImageLoader(context);
        guestEvrivo = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Data is loaded before the cover size is worked out, and the size only depends on the
        // display, so this order does not affect the size.
        setIssueDetails(issueDetails);
        // Cover size depends on orientation and screen type
        if (AppUtils.getOrientation(context) == 1) {
            if (context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")) {
                // Integer division happens before the 4.5 multiply. With a height of 2000 this
                // gives 2000/5=400, 400/5=80, 80*4.5=360, and a height of 2000/4.5 = 444. A height
                // of 1999 gives 399, 79, 355.
                itemWidth = (int) ((screenHeight / 5) / 5 * 4.5);
                itemHeight = (int) (screenHeight / 4.5);
            } else {
                // With a height of 2000 this gives 2000/4=500, 500/5=100, 100*4.5=450, and a
                // height of 2000/3.5 = 571 after truncation.
                itemWidth = (int) ((screenHeight / 4) / 5 * 4.5);
                itemHeight = (int) (screenHeight / 3.5);
            }
        } else {
            // With a width of 2400 this gives 2400/5=480, 480/5=96, 96*4.5=432, and a height of
            // 2400/4.5 = 533.
            itemWidth = (int) ((screenWidth / 5) / 5 * 4.5);
            itemHeight = (int) (screenWidth / 4.5);
        }
        prefs = UserPrefs.getInstance(context);
        imageUtils = new CdnUrls(context);
    }

    /**
     * Tracks the description click, then hands the edition name and description to the listener.
     * The first two Listener arguments are always passed as empty strings from here.
     */
    private void openIssueInfo(int position) {
        HashMap<String, Object> clickCount = new HashMap<>();
        clickCount.put("OS", "Android");
        clickCount.put("Engagement", "MP - Recent Issue - Description");
        clickCount.put("Page", "Magazine Page");
        AppUtils.trackEngagement(context, clickCount);
        if (listener != null) {
            listener.onIssueInfo("", "", ((Issues) issues.get(position)).getEditionName(), ((Issues) issues.get(position)).getEditionDescription());
        }
    }

    /**
     * Decides whether an issue opens directly or must first pass new-user and login checks. Every
     * outcome is a single Listener call. Position -1 is the adapter's "no position" value and is
     * rejected before any list access.
     */
    private void openReader(int position) {
        if (listener == null || position == -1) {
            return;
        }

        String editionId = ((Issues) issues.get(position)).getEditionId();
        Issues currentIssue = (Issues) issues.get(position);
        // Changes the shared Issues object itself, so the carousel section stays set on the item
        // held in this list.
        currentIssue.setCarouselSection("Recent Issues");
        // A guest evrivo value of "1" skips every new-user and login check.
        if (guestEvrivo.equalsIgnoreCase("1")) {
            listener.onIssueOpen(currentIssue);
            return;
        } else {

            // An issue is gated when it is free, subscribed, the user's gold status is "1", "2" or
            // "4", or a filter is set. Example: goldStatus "4" on an unpurchased edition leads to
            // onNewUser when the isNewUser pref is "1". Otherwise it leads to onIssueOpen if
            // logged in, or onLoginRequired if not.
            if (freeIds.contains(editionId) || subscribedIds.contains(editionId) || goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") || (filterId != null && !filterId.isEmpty())) {
                if (isNewUser()) {
                    listener.onNewUser();
                } else {
                    if (isLoggedIn()) {
                        listener.onIssueOpen(currentIssue);
                    } else {
                        listener.onLoginRequired();
                    }
                }
            } else {
                // Issues outside the gated set open with no new-user or login check.
                listener.onIssueOpen(currentIssue);
            }
        }
    }

    /**
     * Tracks the price click, then routes it: a new user goes to onNewUser, a logged-in user with
     * a price entry at this position goes to onPriceSelected, and everyone else goes to
     * onLoginRequired.
     */
    private void openPurchase(int position) {
        HashMap<String, Object> clickCount = new HashMap<>();
        clickCount.put("OS", "Android");
        clickCount.put("Engagement", "MP - Recent Issue - Price Click");
        clickCount.put("Landing Page", "Payment Page");
        clickCount.put("Page", "Magazine Page");
        AppUtils.trackEngagement(context, clickCount);

        if (listener != null) {
            if (isNewUser()) {
                listener.onNewUser();
            } else {
                // A position with no price entry also falls through to onLoginRequired, even for a
                // logged-in user.
                if (isLoggedIn() && position < prices.size()) {
                    listener.onPriceSelected(((SingleIssuePrice) prices.get(position)).isPaymentThroughGoogle(), (Issues) issues.get(position), ((SingleIssuePrice) prices.get(position)).getPrice());
                } else {
                    listener.onLoginRequired();
                }
            }
        }
    }

    /**
     * Reads the "isNewUser" preference with default "0"; only "1", in any case, counts as new.
     */
    private boolean isNewUser() {
        return prefs.getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Logged in means a user id that is non-null, non-empty and not "0". The userDetails object
     * comes from setIssueDetails or setPurchaseInfo, whichever ran last.
     */
    private boolean isLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Re-binds every row whose edition id matches, so an id listed twice refreshes both rows.
     */
    public void notifyEditionChanged(String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Replaces the subscription and single-purchase lists, then rebuilds purchasedIds from them
     * plus the kept freeIds. It also takes the new user and gold status, so view types can change
     * for any row.
     */
    public void setPurchaseInfo(PurchaseNotifyModel purchaseDetails) {
        subscribedIds.clear();
        singlePurchasedIds.clear();
        subscribedIds.addAll(purchaseDetails.getSubscribedIssueList());
        singlePurchasedIds.addAll(purchaseDetails.getSingleIssuePurchase());
        purchasedIds.clear();
        purchasedIds.addAll(singlePurchasedIds);
        purchasedIds.addAll(subscribedIds);
        purchasedIds.addAll(freeIds);
        userDetails = purchaseDetails.getUserDetails();
        goldStatus = purchaseDetails.getGoldStatus();
        // A full refresh is needed because view types, and therefore holder classes, may change
        // across the list.
        notifyDataSetChanged();
    }

    /**
     * Appends to the lists and never clears them, so a fresh load needs resetIssues or
     * clearIssuesAndPrices first. No notify call is made here.
     */
    public void setIssueDetails(IssueDetailsHolder issueDetails) {
        // Starts at 1, so index 0 of both source lists is left out. Both lists skip the same
        // entry, which keeps the issue and price lists aligned. The price list must be at least as
        // long as the issue list.
        for (int i = 1; i < issueDetails.getIssueList().size(); i++) {
            this.issues.add(issueDetails.getIssueList().get(i));
            this.prices.add((SingleIssuePrice) issueDetails.getIssuePriceList().get(i));
        }

        // These overwrite whatever setPurchaseInfo stored earlier.
        goldStatus = issueDetails.getGoldStatus();
        userDetails = issueDetails.getUserDetails();
        magGold = issueDetails.getMetaData().getMag_gold();
        subscribedIds.addAll(issueDetails.getSubscribedIssueListArray());
        singlePurchasedIds.addAll(issueDetails.getSingleIssuePurchasedList());

        // Issues without a price count as free and purchased
        for (int i = 0; i < prices.size(); i++)
            if (((SingleIssuePrice) prices.get(i)).getPrice().isEmpty()) {
                // An empty price string marks the edition as free; getPrice must be non-null for
                // this check.
                purchasedIds.add(((Issues) issues.get(i)).getEditionId());
                freeIds.add(((Issues) issues.get(i)).getEditionId());
            }
        // Added on top of the free ids, so an edition can appear more than once in purchasedIds;
        // only contains is used on it.
        purchasedIds.addAll(issueDetails.getSingleIssuePurchasedList());
        purchasedIds.addAll(issueDetails.getSubscribedIssueListArray());

    }

    /**
     * The old list is emptied and the field then points at the caller's list, so later changes to
     * that list show up directly. No rebind is triggered here.
     */
    public void setDownloadingIds(ArrayList downloadingIds) {
        this.downloadingIds.clear();
        this.downloadingIds = downloadingIds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Applies a broadcast progress value to every row with this edition id and re-binds it. A
     * value that is not a number still ends in the bind's catch, so that row's progress bar keeps
     * its old value.
     */
    public void updateDownloadProgress(Intent intent, String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
                try {
                    // The "download" extra wins. Without it, the "process_progress" value is
                    // stored when present.
                    if (intent.getStringExtra("download") != null) {
                        ((Issues) issues.get(i)).setDownnloadPercentage(intent.getStringExtra("download"));
                        notifyItemChanged(i);
                    } else if (intent.getStringExtra("process_progress") != null) {
                        ((Issues) issues.get(i)).setDownnloadPercentage(intent.getStringExtra("process_progress"));
                        notifyItemChanged(i);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed; the loop goes on to the remaining rows.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies download and read percentages from the map, keyed by edition id, into each issue,
     * then refreshes every row. Afterwards neither percentage is null or empty, which the read-row
     * bind needs before comparing them.
     */
    public void updateDownloadPercentages(HashMap percentages) {
        for (Issues issue : (ArrayList<Issues>) issues) {
            String editionId = issue.getEditionId();
            if (percentages.containsKey(editionId)) {
                issue.setDownnloadPercentage(((DownloadAndReadPercentage) percentages.get(editionId)).getDownloadPercentage());
                issue.setReadPercentage(((DownloadAndReadPercentage) percentages.get(editionId)).getReadPercentage());
            } else if (issue.getDownloadPercentage() == null || issue.getDownloadPercentage().equals("")) {
                issue.setDownnloadPercentage("0");
            }
            if (issue.getReadPercentage() == null || issue.getReadPercentage().equals(""))
                issue.setReadPercentage("0");
        }
        notifyDataSetChanged();
    }

    /**
     * Copies source entries fromPosition+1 to toPosition-1 into this list from index 0. Example:
     * from 0 and to 5 writes source entries 1 to 4 into slots 0 to 3, which keeps the one-entry
     * skip used by setIssueDetails.
     */
    public void updatePrices(ArrayList prices, int fromPosition, int toPosition) {
        int j = 0;
        for (int i = fromPosition + 1; i < toPosition; i++) {
            try {
                this.prices.set(j, (SingleIssuePrice) prices.get(i));
                j = j + 1;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    @Override
    public int getItemViewType(int position) {
        String editionId = ((Issues) issues.get(position)).getEditionId();
        if (!isPreview && !goldStatus.equalsIgnoreCase("4")) {
            if ((filterId == null || filterId.isEmpty() || filterId.equals("0")) && !goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2")
                    && !purchasedIds.contains(editionId)) {
                if (goldStatus.equalsIgnoreCase("3")) {
                    return viewTypeGoldPreview;
                }
                if (((Issues) issues.get(position)).getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                    return viewTypeUnavailable;
                }
                return viewTypeBuy;
            }
            if (magGold.equalsIgnoreCase("0")) {
                if (purchasedIds.contains(editionId)) {
                    return viewTypeRead;
                }
                if (((Issues) issues.get(position)).getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                    return viewTypeUnavailable;
                }
                return viewTypeBuy;
            }
        }
        return viewTypeRead;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only records the position; nothing in this adapter reads it back.
        currentPosition = position;
        // The holder casts below rely on this returning the type the holder was created for, which
        // holds as long as every state change is followed by a notify call.
        if (getItemViewType(position) == viewTypeBuy) {
            ((FullIssueViewHolder) holder).title.setText(((Issues) issues.get(position)).getEditionName() + " ");
            ((FullIssueViewHolder) holder).buyButton.setText(((SingleIssuePrice) prices.get(position)).getPrice() + "");
            // The cover is loaded from the thumbnail URL derived from the edition image.
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues) issues.get(position)).getEditionImage()), ((FullIssueViewHolder) holder).coverImage);
            // With magGold "1" the buy card shows the gold badge instead of the buy button.
            if(!magGold.equals("1")){
                ((FullIssueViewHolder) holder).goldBadge.setVisibility(View.GONE);
                ((FullIssueViewHolder) holder).buyButtonLayout.setVisibility(View.VISIBLE);
            }else {
                ((FullIssueViewHolder) holder).goldBadge.setVisibility(View.VISIBLE);
                ((FullIssueViewHolder) holder).buyButtonLayout.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == viewTypeGoldPreview) {
            ((GoldPreviewViewHolder) holder).title.setText(((Issues) issues.get(position)).getEditionName() + " ");
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues) issues.get(position)).getEditionImage()), ((GoldPreviewViewHolder) holder).coverImage);
        } else if (getItemViewType(position) == viewTypeUnavailable) {
            ((UnavailableViewHolder) holder).title.setText(((Issues) issues.get(position)).getEditionName() + " ");
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues) issues.get(position)).getEditionImage()), ((UnavailableViewHolder) holder).coverImage);
            // The badge is only hidden here; with magGold "1" it keeps whatever visibility the
            // layout gives it.
            if(!magGold.equals("1")){
                ((UnavailableViewHolder) holder).goldBadge.setVisibility(View.GONE);
            }
        } else {
            ((ReadItemViewHolder) holder).downloadFrame.setVisibility(View.VISIBLE);
            // The download frame ends up visible in every branch; the branches differ only in how
            // often visibility is set.
            if (isPreview || goldStatus.equalsIgnoreCase("4")) {
                ((ReadItemViewHolder) holder).downloadFrame.setVisibility(View.VISIBLE);
                ((ReadItemViewHolder) holder).downloadPercentage.setVisibility(View.VISIBLE);
            } else {
                if (filterId != null && filterId.length() > 2 && (!goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2"))) {
                    ((ReadItemViewHolder) holder).downloadFrame.setVisibility(View.VISIBLE);
                    ((ReadItemViewHolder) holder).downloadPercentage.setVisibility(View.VISIBLE);
                } else {
                    ((ReadItemViewHolder) holder).downloadPercentage.setVisibility(View.VISIBLE);
                }

            }

            // The download percentage must be non-null here, since this comparison sits outside
            // the try; updateDownloadPercentages guarantees that. "100" shows the completed icon
            // and hides progress.
            if (((Issues) issues.get(position)).getDownloadPercentage().equals("100")) {
                ((ReadItemViewHolder) holder).downloadImage.setVisibility(View.GONE);
                ((ReadItemViewHolder) holder).downloadCompleteImage.setVisibility(View.VISIBLE);
                ((ReadItemViewHolder) holder).downloadPercentage.setVisibility(View.INVISIBLE);
                ((ReadItemViewHolder) holder).downloadProgress.setVisibility(View.GONE);
            } else {

                ((ReadItemViewHolder) holder).downloadImage.setVisibility(View.VISIBLE);
                ((ReadItemViewHolder) holder).downloadProgress.setVisibility(View.VISIBLE);
                ((ReadItemViewHolder) holder).downloadCompleteImage.setVisibility(View.GONE);
                try {
                    // A running download shows the pause icon, and anything else shows the
                    // download icon. The click handler later compares against this icon.
                    if (downloadingIds.contains(((Issues) issues.get(position)).getEditionId())) {
                        ((ReadItemViewHolder) holder).downloadImage.setImageResource(R.drawable.mag_pause);
                    } else {
                        ((ReadItemViewHolder) holder).downloadImage.setImageResource(R.drawable.mag_download);
                    }
                    // Text shows for any value other than "" and "0". It also shows "0%" for an
                    // edition in downloadingIds, and is blank otherwise. Example: "37" gives "37%"
                    // and a bar at 37. Parsing "" throws and skips the bar update.
                    if (!((Issues) issues.get(position)).getDownloadPercentage().equals("") && !((Issues) issues.get(position)).getDownloadPercentage().equals("0")) {

                        ((ReadItemViewHolder) holder).downloadPercentage
                                .setText(((Issues) issues.get(position)).getDownloadPercentage() + "%");
                    } else if (((Issues) issues.get(position)).getDownloadPercentage().equals("0") && downloadingIds.contains(((Issues) issues.get(position)).getEditionId())) {
                        ((ReadItemViewHolder) holder).downloadPercentage
                                .setText(((Issues) issues.get(position)).getDownloadPercentage() + "%");
                    } else {
                        ((ReadItemViewHolder) holder).downloadPercentage.setText("");
                    }

                    ((ReadItemViewHolder) holder).downloadProgress.setProgress(Integer
                            .parseInt(((Issues) issues.get(position)).getDownloadPercentage()));
                } catch (Exception e) {
                    // A value that cannot be parsed lands here after the icon and text are already
                    // set, so only the progress bar is left as it was.
                    e.printStackTrace();
                }
            }

            // Null, "" and "0" all show "Read  0%" with an empty bar. "100" shows "Completed" with
            // the icon. Any other value such as "45" shows "Read  45%" and a bar at 45; a value
            // that is not a number throws here, outside any try.
            if (((Issues) issues.get(position)).getReadPercentage() == null || ((Issues) issues.get(position)).getReadPercentage().equals("")) {
                ((ReadItemViewHolder) holder).statusText.setText("Read  0%");
                ((ReadItemViewHolder) holder).readProgress.setProgress(0);
                ((ReadItemViewHolder) holder).readProgress.setVisibility(View.VISIBLE);
                ((ReadItemViewHolder) holder).completedIcon.setVisibility(View.GONE);
            } else {
                if (((Issues) issues.get(position)).getReadPercentage().equals("0")) {
                    ((ReadItemViewHolder) holder).statusText.setText("Read  0%");
                    ((ReadItemViewHolder) holder).readProgress.setProgress(0);
                    ((ReadItemViewHolder) holder).readProgress.setVisibility(View.VISIBLE);
                    ((ReadItemViewHolder) holder).completedIcon.setVisibility(View.GONE);
                } else if (((Issues) issues.get(position)).getReadPercentage().equals("100")) {
                    ((ReadItemViewHolder) holder).statusText.setText("Completed");
                    ((ReadItemViewHolder) holder).readProgress.setProgress(100);
                    ((ReadItemViewHolder) holder).readProgress.setVisibility(View.INVISIBLE);
                    ((ReadItemViewHolder) holder).completedIcon.setVisibility(View.VISIBLE);
                } else {
                    ((ReadItemViewHolder) holder).statusText.setText("Read  " + ((Issues) issues.get(position)).getReadPercentage() + "%");
                    ((ReadItemViewHolder) holder).readProgress.setProgress(Integer.parseInt(((Issues) issues.get(position)).getReadPercentage()));
                    ((ReadItemViewHolder) holder).readProgress.setVisibility(View.VISIBLE);
                    ((ReadItemViewHolder) holder).completedIcon.setVisibility(View.GONE);
                }
            }
            ((ReadItemViewHolder) holder).downloadFrame.setOnClickListener(new View.OnClickListener() {
                // A new listener is attached on each bind and captures the bound position, not
                // getAdapterPosition. With guestEvrivo "1" the login check is skipped.
                @Override
                public void onClick(View v) {
                    // With a guest evrivo no login check is made. Otherwise a logged-out user
                    // only gets onLoginRequired.
                    if(guestEvrivo.equalsIgnoreCase("1")){
                        // iOS restriction wins over the upgrade prompt. Either dialog is shown
                        // only with an active network; otherwise a toast asks the user to check
                        // the connection.
                        if(isIosRestricted){
                            if (AppUtils.hasActiveTransport(context)) {
                                PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS);
                                purchaseDialogFragment.show(fragmentManager, null);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet),Toast.LENGTH_LONG).show();
                            }
                        } else if (showUpgrade) {
                            // The stored purchase platform is put into the tracked landing page
                            // name.
                            String platform = UserPrefs.getInstance(context).getStringWithDefault("purchased_platform", "");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Landing Page","MDP - Download - "+platform+" Upgrade Popup Page");
                            map.put("Engagement", "Upgrade");
                            map.put("Page", "Magazine Page");
                            AppUtils.trackEngagement(context, map);
                            if (AppUtils.hasActiveTransport(context)) {
                                PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.SHOW_UPGRADE);
                                purchaseDialogFragment.show(fragmentManager, null);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet),Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // The adapter's own subscribed and single-purchase lists are passed,
                            // so the receiver sees and can change the live lists.
                            listener.onDownloadRequested((Issues) issues.get(position), subscribedIds, singlePurchasedIds);
                        }
                        try{
                            // The download click is tracked only while the icon is the download
                            // icon, not the pause icon, matched by drawable ConstantState
                            // identity. Any failure here is only printed.
                            if (((ReadItemViewHolder) holder).downloadImage.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.mag_download).getConstantState()) {
                                HashMap<String, Object> click = new HashMap<>();
                                click.put("OS", "Android");
                                click.put("Engagement", "MP - Recent Issue - Download Click");
                                click.put("Page", "Magazine Page");
                                AppUtils.trackEngagement(context, click);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        // For non-guests, a logged-out user gets only onLoginRequired. A logged-in
                        // user then goes through the same restriction, upgrade and download order
                        // as the guest path.
                        if (!isLoggedIn()) {
                            if (listener != null) {
                                listener.onLoginRequired();
                            }
                        } else {
                            if(isIosRestricted){
                                if (AppUtils.hasActiveTransport(context)) {
                                    PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS);
                                    purchaseDialogFragment.show(fragmentManager, null);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet),Toast.LENGTH_LONG).show();
                                }
                            }else if (showUpgrade) {
                                String platform = UserPrefs.getInstance(context).getStringWithDefault("purchased_platform", "");
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Landing Page","MDP - Download - "+platform+" Upgrade Popup Page");
                                map.put("Engagement", "Upgrade");
                                map.put("Page", "Magazine Page");
                                AppUtils.trackEngagement(context, map);
                                if (AppUtils.hasActiveTransport(context)) {
                                    PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.SHOW_UPGRADE);
                                    purchaseDialogFragment.show(fragmentManager, null);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet),Toast.LENGTH_LONG).show();
                                }
                            }else{
                                listener.onDownloadRequested((Issues) issues.get(position), subscribedIds, singlePurchasedIds);
                            }
                            try{
                                if (((ReadItemViewHolder) holder).downloadImage.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.mag_download).getConstantState()) {
                                    HashMap<String, Object> click = new HashMap<>();
                                    click.put("OS", "Android");
                                    click.put("Engagement", "MP - Recent Issue - Download Click");
                                    click.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(context, click);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            ((ReadItemViewHolder) holder).title.setText(((Issues) issues.get(position)).getEditionName() + " ");
            // With magGold "1" the read button is hidden. The badge is never made visible here, so
            // it keeps the layout's own visibility.
            if (!magGold.equals("1")) {
                ((ReadItemViewHolder) holder).goldBadge.setVisibility(View.GONE);
                ((ReadItemViewHolder) holder).readButton.setVisibility(View.VISIBLE);
            } else {
                ((ReadItemViewHolder) holder).readButton.setVisibility(View.GONE);
            }
            // The cover loads last, after all text and visibility are set.
            imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues) issues.get(position)).getEditionImage()), ((ReadItemViewHolder) holder).coverImage);

        }
    }

    /**
     * Inflates a different layout for each view type code: 1 for buy, 3 for gold preview, 4 for
     * unavailable.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.issue_new_list_item, parent, false);
            return new FullIssueViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.issue_new_list_gold_lite_preview, parent, false);
            return new GoldPreviewViewHolder(v);
        } else if (viewType == 4) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.issue_new_list_magazine_not_avail, parent, false);
            return new UnavailableViewHolder(v);
        } else {
            // Any other code, including 2 for read, gets the read layout.
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.issue_new_list_read_item, parent, false);
            return new ReadItemViewHolder(v);
        }
    }

    /**
     * Cancels the pending cover load for buy and read holders, so a recycled view does not later
     * receive the image meant for its previous position.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            if (holder instanceof FullIssueViewHolder) {
                ImageView coverImage = ((FullIssueViewHolder) holder).coverImage;
                if (coverImage != null) {
                    Glide.with(context).clear(coverImage);
                }
            } else if (holder instanceof ReadItemViewHolder) {
                ImageView coverImage = ((ReadItemViewHolder) holder).coverImage;
                if (coverImage != null) {
                    Glide.with(context).clear(coverImage);
                }
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Clears the issues, prices and every id list but not downloadingIds, gold status or user
     * details. No notify call is made, so the caller must refresh the list before it is laid out
     * again.
     */
    public void clearIssuesAndPrices() {
        issues.clear();
        prices.clear();
        subscribedIds.clear();
        singlePurchasedIds.clear();
        purchasedIds.clear();
        freeIds.clear();
    }

    /**
     * Clears the same six lists as clearIssuesAndPrices, and likewise makes no notify call.
     */
    public void resetIssues() {
        prices.clear();
        issues.clear();
        purchasedIds.clear();
        subscribedIds.clear();
        singlePurchasedIds.clear();
        freeIds.clear();

    }

    /**
     * Setting "100" makes the next bind of each matching row show the completed icon.
     */
    public void markEditionDownloaded(String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
                ((Issues) issues.get(i)).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Callbacks through which the adapter hands every navigation, purchase and download decision
     * to its host.
     */
    public interface Listener {

        /**
         * Receives the adapter's live subscription and single-purchase lists, not copies.
         */
        void onDownloadRequested(Issues issue, ArrayList subscribedList, ArrayList
                purchaseIssueList);

        void onIssueOpen(Issues issue);

        void onLoginRequired();

        void onPriceSelected(boolean isPaymentThroughGoogle, Issues issue, String price);

        /**
         * From this adapter the first two arguments are always empty strings.
         */
        void onIssueInfo(String editionGroupId, String doi, String magazine, String issue);

        void onNewUser();
    }

    /**
     * Holder for the buy card. Cover and preview open the reader, the buy button starts a
     * purchase, and the info area shows the description.
     */
    private class FullIssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverImage,goldBadge;
        private AppCompatTextView title;
        private LinearLayout infoLayout;
        private LinearLayout buyButtonLayout;
        private AppCompatButton previewButton;
        private AppCompatButton buyButton;

        public FullIssueViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.issue_list_item_read_title);
            infoLayout = v.findViewById(R.id.infoLayout);
            buyButtonLayout = v.findViewById(R.id.buyButtonLayout);
            coverImage = v.findViewById(R.id.issue_list_item_image_view);
            previewButton = v.findViewById(R.id.issue_list_item_preview);
            buyButton = v.findViewById(R.id.issue_list_item_buy);
            goldBadge = v.findViewById(R.id.mag_gold);
            coverImage.setOnClickListener(this);
            previewButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
            // Sets the cover to the size computed in the adapter constructor.
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        }

        @Override
        public void onClick(View view) {
            // -1 means the holder has no current adapter position, for example during removal, and
            // such clicks are ignored.
            int position = getAdapterPosition();
            if (position != -1) {
                switch (view.getId()) {

                    // Cover clicks are tracked as a magazine click before the reader checks run.
                    case R.id.issue_list_item_image_view:
                        HashMap<String, Object> clickCount = new HashMap<>();
                        clickCount.put("OS", "Android");
                        clickCount.put("Engagement", "MP - Recent Issue - Magazine Click");
                        clickCount.put("Landing Page", "Magazine Reader Page");
                        clickCount.put("Page", "Magazine Page");
                        AppUtils.trackEngagement(context, clickCount);
                        openReader(position);
                        break;
                    // Preview is tracked separately but then follows the same openReader path as
                    // the cover.
                    case R.id.issue_list_item_preview:
                        HashMap<String, Object> click = new HashMap<>();
                        click.put("OS", "Android");
                        click.put("Engagement", "MP - Recent Issue - Preview");
                        click.put("Landing Page", "Magazine Reader Page");
                        click.put("Page", "Magazine Page");
                        AppUtils.trackEngagement(context, click);
                        openReader(position);
                        break;
                    case R.id.issue_list_item_buy:
                        openPurchase(position);
                        break;
                    case R.id.infoLayout:
                        openIssueInfo(position);
                        break;
                }
            }
        }

    }

    /**
     * Holder for the read card. Its download frame listener is attached in onBindViewHolder, not
     * here.
     */
    private class ReadItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverImage, goldBadge;
        private LinearLayout infoLayout;
        private AppCompatTextView title;
        private AppCompatButton readButton;
        private FrameLayout downloadFrame;
        private ImageView downloadImage, downloadCompleteImage;
        private ProgressBar downloadProgress;
        private AppCompatTextView statusText;
        private AppCompatImageView completedIcon;
        private TextView downloadPercentage;
        private ProgressBar readProgress;

        public ReadItemViewHolder(View v) {
            super(v);
            coverImage = v.findViewById(R.id.issue_list_item_read_image_view);
            infoLayout = v.findViewById(R.id.infoLayout);
            title = v.findViewById(R.id.issue_list_item_read_title);
            readButton = v.findViewById(R.id.issue_list_item_read_button);
            downloadFrame = v.findViewById(R.id.mFrameDwldlayout);
            downloadImage = v.findViewById(R.id.mDownloadImg);
            downloadCompleteImage = v.findViewById(R.id.mDownComplete);
            downloadProgress = v.findViewById(R.id.mDownloadProgress);
            statusText = v.findViewById(R.id.list_read_status);
            completedIcon = v.findViewById(R.id.list_read_completed);
            downloadPercentage = v.findViewById(R.id.download_percentage);
            readProgress = v.findViewById(R.id.list_read_progress);
            goldBadge = v.findViewById(R.id.mag_gold);

            coverImage.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
            readButton.setOnClickListener(this);
            // Sets the cover to the size computed in the adapter constructor.
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                switch (view.getId()) {
                    case R.id.infoLayout:
                        openIssueInfo(position);
                        break;
                    case R.id.issue_list_item_read_button:
                        HashMap<String, Object> clickCount = new HashMap<>();
                        clickCount.put("OS", "Android");
                        clickCount.put("Engagement", "MP - Recent Issue - Read Click");
                        clickCount.put("Landing Page", "Magazine Reader Page");
                        clickCount.put("Page", "Magazine Page");
                        AppUtils.trackEngagement(context, clickCount);
                        // The read button needs a logged-in user who is not new, even on the guest
                        // path; a new user gets onLoginRequired here, not onNewUser. openReader
                        // then applies its own checks.
                        if (!isNewUser() && isLoggedIn()) {
                            openReader(position);
                        } else {
                            if (listener != null) {
                                listener.onLoginRequired();
                            }
                        }
                        break;
                    // The cover skips the button's check and relies only on openReader's checks.
                    case R.id.issue_list_item_read_image_view:
                        HashMap<String, Object> click = new HashMap<>();
                        click.put("OS", "Android");
                        click.put("Engagement", "MP - Recent Issue - Magazine Click");
                        click.put("Landing Page", "Magazine Reader Page");
                        click.put("Page", "Magazine Page");
                        AppUtils.trackEngagement(context, click);
                        openReader(position);
                        break;
                }

            }
        }
    }

    /**
     * Holder for the gold preview card. The title opens the description, while the read button and
     * cover go through openReader.
     */
    private class GoldPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverImage, goldBadge;
        private AppCompatTextView title;
        private AppCompatButton readButton;


        public GoldPreviewViewHolder(View v) {
            super(v);
            coverImage = v.findViewById(R.id.issue_list_item_read_image_view);
            title = v.findViewById(R.id.issue_list_item_read_title);
            readButton = v.findViewById(R.id.issue_list_item_read_button);
            goldBadge = v.findViewById(R.id.mag_gold);
            // The title, not an info layout, is the description target in this layout.
            title.setOnClickListener(this);
            coverImage.setOnClickListener(this);
            readButton.setOnClickListener(this);
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                switch (view.getId()) {
                    case R.id.issue_list_item_read_title:
                        openIssueInfo(position);
                        break;
                    case R.id.issue_list_item_read_button:
                        HashMap<String, Object> clickCount = new HashMap<>();
                        clickCount.put("OS", "Android");
                        clickCount.put("Engagement", "MP - Recent Issue - Read Click");
                        clickCount.put("Landing Page", "Magazine Reader Page");
                        clickCount.put("Page", "Magazine Page");
                        AppUtils.trackEngagement(context, clickCount);
                        openReader(position);
                        break;
                    case R.id.issue_list_item_read_image_view:
                        HashMap<String, Object> click = new HashMap<>();
                        click.put("OS", "Android");
                        click.put("Engagement", "MP - Recent Issue - Magazine Click");
                        click.put("Landing Page", "Magazine Reader Page");
                        click.put("Page", "Magazine Page");
                        AppUtils.trackEngagement(context, click);
                        openReader(position);
                        break;
                }

            }
        }
    }

    /**
     * Holder for an unavailable edition, where only the title reacts to clicks, by opening the
     * description.
     */
    private class UnavailableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverImage, goldBadge;
        private AppCompatTextView title;
        private AppCompatButton readButton;


        public UnavailableViewHolder(View v) {
            super(v);
            coverImage = v.findViewById(R.id.issue_list_item_read_image_view);
            title = v.findViewById(R.id.issue_list_item_read_title);
            readButton = v.findViewById(R.id.issue_list_item_read_button);
            goldBadge = v.findViewById(R.id.mag_gold);
            // Removes any color filter from the button background so it shows untinted.
            readButton.getBackground().setColorFilter(null);
            // Fixes the title width to the cover width so it stays within the card.
            title.setWidth(itemWidth);
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            title.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                switch (view.getId()) {
                    case R.id.issue_list_item_read_title:
                        openIssueInfo(position);
                        break;
                }

            }
        }
    }
}

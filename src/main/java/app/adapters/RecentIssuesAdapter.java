/*
 * Lists a magazine's recent editions as cover cards inside PDFActivity. On tap it opens an edition
 * through purchaseIssue or sends the user to sign-up or registration. loadIssues copies the
 * editions and their prices from an IssueDetailsHolder, marks editions with an empty price as
 * free, and stores the gold status, user details and subscribed ids that the click rule reads.
 * computeItemSize fixes one cover size from the screen before any holder exists, and each holder
 * applies that size and binds its edition with Glide.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.MImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentIssuesAdapter extends RecyclerView.Adapter  {
    /**
     * Parallel to issues: entry i is the price of edition i.
     */
    private ArrayList issuePrices = new ArrayList();
    /**
     * Edition ids whose price string is empty, filled by loadIssues.
     */
    private ArrayList freeIssueIds = new ArrayList();
    private ArrayList issues = new ArrayList();
    private ArrayList subscribedIssueIds = new ArrayList();
    private String userSubscriptionId = "";
    private FrameLayout.LayoutParams itemLayoutParams;
    private CdnUrls imageLoader;
    private String magazineId;
    private Context context;
    private String goldStatus;
    private UserDetails userDetails;

    private String metaGold;

    /**
     * Sizing runs before any holder is created, and preferences is set before loadIssues, so both
     * are ready when rows bind or clicks run.
     */
    public RecentIssuesAdapter(Context context, IssueDetailsHolder holder, String magazineId) {
        this.metaGold = holder.getMetaData().getMag_gold();
        this.context = context;
        this.magazineId = magazineId;
        computeItemSize(context);
        imageLoader = new CdnUrls(context);
        preferences = UserPrefs.getInstance(context);
        loadIssues(holder);
    }
    private UserPrefs preferences;
    /**
     * True only when the stored isNewUser preference is "1", ignoring case. A missing value reads
     * as "0".
     */
    private boolean isNewUser(){
        String strIsNewUser = preferences.getStringWithDefault("isNewUser", "0");
        if (strIsNewUser.equalsIgnoreCase("1")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Requires user details with a user id that is neither null, empty nor "0".
     */
    private boolean isLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }
    @Override
    public int getItemCount() {
        return issues.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecentIssueViewHolder holder = (RecentIssueViewHolder) viewHolder;
        bindRecentIssue(holder, position);

    }

    public void bindRecentIssue(RecentIssueViewHolder viewHolder, int position) {
        viewHolder.bind(((Issues) issues.get(position)));
    }

    @Override
    public RecentIssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_magazines_list_new, parent, false);
        return new RecentIssueViewHolder(view);
    }

    /**
     * Portrait covers take a fraction of the screen height: 1/5.5 on screen types 2 and 3 and
     * 1/4.5 otherwise, with a width of 0.9 of that height. Example: a 2000 px tall phone gives a
     * 444.44 px high cover that is (444.44 / 5) * 4.5 = 400 px wide.
     */
    public void computeItemSize(Context context) {
        DisplayMetrics display = new DisplayMetrics();
        if (context != null) {
            AppUtils.getScreenAspectRatio(context, display.heightPixels, display.widthPixels);
        }
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        context.getResources().getString(R.string.screen_type);
        int width = display.widthPixels;
        int height = display.heightPixels;
        double imageHeight;
        int imagewidth;
        // 1 is portrait
        if (AppUtils.getOrientation(context) == 1) {
            if (context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")) {
                imageHeight = height / 5.5;
            } else {
                imageHeight = height / 4.5;
            }
            imagewidth = (int) ((imageHeight / 5.) * 4.5);
        } else {
            // In landscape both divisions by 5 are integer divisions. Width 2000 gives 2000 / 5 =
            // 400, then 400 / 5 = 80, then 80 * 4.5 = 360 px wide, with a height of 2000 / 4.5 =
            // 444 px.
            imagewidth = (int) ((width / 5) / 5 * 4.5);
            imageHeight = width / 4.5;
        }
        itemLayoutParams = new FrameLayout.LayoutParams(imagewidth, (int) imageHeight);
    }

    /**
     * The issue and price lists are read by the same index, so the price list must be at least as
     * long as the issue list. Each call appends to the existing lists rather than replacing them.
     */
    public void loadIssues(IssueDetailsHolder holder) {
        for (int i = 0; i < holder.getIssueList().size(); i++) {
            issues.add(holder.getIssueList().get(i));
            issuePrices.add(holder.getIssuePriceList().get(i));
        }
        goldStatus = holder.getGoldStatus();
        userDetails = holder.getUserDetails();
        metaGold = holder.getMetaData().getMag_gold();
        this.subscribedIssueIds.addAll(holder.getSubscribedIssueListArray());
        for (int i = 0; i < issuePrices.size(); i++) {
            // An empty price marks the edition at the same index as free.
            if (((SingleIssuePrice) issuePrices.get(i)).getPrice().isEmpty()) {
                freeIssueIds.add(((Issues) issues.get(i)).getEditionId());
            }
        }
    }

    public  class  RecentIssueViewHolder extends RecyclerView.ViewHolder {
        /**
         * Glide options: cache every version on disk, show a grey placeholder while loading, and
         * use Integer.MIN_VALUE to request the image's original size.
         */
        private RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(new ColorDrawable(context.getResources().getColor(R.color.place_holder_grey))).override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        private TextView magazineNameText;
        private ImageView goldIcon;
        private MImageView coverImage;
        private CardView cardView;

        public RecentIssueViewHolder(View itemView) {
            super(itemView);

            magazineNameText = (TextView) itemView.findViewById(R.id.magazineName);
            coverImage = (MImageView) itemView.findViewById(R.id.img_related_mag);
            goldIcon = (ImageView) itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            cardView = (CardView) itemView.findViewById(R.id.magazines_cardView);
            // Copies the computed size into the cover's existing layout params instead of
            // replacing them, so the params type from the layout file is kept.
            FrameLayout.LayoutParams params = itemLayoutParams;
            coverImage.getLayoutParams().width = params.width;
            coverImage.getLayoutParams().height = params.height;

        }
        public void bind(final Issues issue) {
            String url = CdnUrls.thumbnailUrl(issue.getEditionImage());
            Glide.with(context).load(url).apply(options).into(coverImage);
            magazineNameText.setText(issue.getEditionName());

            // The gold badge comes from the magazine's metadata, so every edition row shows the
            // same state.
            if (metaGold.equals("1")) {
                goldIcon.setVisibility(View.VISIBLE);
            } else {
                goldIcon.setVisibility(View.GONE);
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap eventParam = new HashMap();
                    eventParam.put("OS", "Android");
                    eventParam.put("Landing Page", "Magazine Reader Page");
                    eventParam.put("Engagement", "MRRP - Recent Issues");
                    eventParam.put("Page", "Magazine Reader Recommendation Page");
                    AppUtils.trackEngagement(context, eventParam);

                    // A guest flag of "1" opens the edition directly. Editions the user can access
                    // go through the new-user and login checks below. Any other edition also calls
                    // purchaseIssue directly. goldStatus must be non-null.
                    String editionId = issue.getEditionId();
                    // The context must be a PDFActivity, since every branch below casts to it.
                    String guestResponse = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");
                    if (guestResponse.equalsIgnoreCase("1")) {
                        ((PDFActivity) context).purchaseIssue(magazineId, editionId, "1");
                    } else if (freeIssueIds.contains(editionId) || subscribedIssueIds.contains(editionId) || goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") || (userSubscriptionId != null && !userSubscriptionId.isEmpty())) {
                        // The new-user check comes before the login check, so a logged-in new user
                        // still sees sign-up.
                        if (isNewUser()) {
                            ((PDFActivity) context).openSignUpScreen();
                        } else if (isLoggedIn()) {
                            ((PDFActivity) context).purchaseIssue(magazineId, editionId, "1");
                        } else {
                            ((PDFActivity) context).openRegisterScreen();

                        }

                    } else {
                        ((PDFActivity) context).purchaseIssue(magazineId, editionId, "1");
                    }
                }
            });
        }
    }
}

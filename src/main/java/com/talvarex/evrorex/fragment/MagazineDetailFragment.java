package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapters.ArticlesAdapter2;
import app.adapters.CategoryAdapter;
import app.adapters.IssueListAdapter;
import app.adapters.IssueListAdapter3;
import app.adapters.RelatedMagazinesAdapter2;
import app.adapters.RelatedMagazinesAdapter4;
import app.billing.BillingLifecycle;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import callback.HostCallback;
import androidx.core.content.ContextCompat;
import app.database.MagazineDatabase;
import fonts.SecondaryFontLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.PurchaseDialogFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.ezreadpluscontents.EZReadPlusContentsActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.DownloadAndReadPercentage;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.OtherEditions;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.task.AdCampaignTask;
import com.talvarex.evrorex.task.FavoriteToggleTask;
import com.talvarex.evrorex.task.GuestLoginTask;
import com.talvarex.evrorex.task.IssueDetailsLoader;
import com.talvarex.evrorex.task.MagIssueDisplayTask;
import com.talvarex.evrorex.task.MagazineArticlesTask;
import com.talvarex.evrorex.task.PopularCategoriesTask;
import com.talvarex.evrorex.task.RelatedMagazinesTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.CouponDateHelper;
import com.talvarex.evrorex.utils.DateFormatter;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.EditionListFragment;
import com.talvarex.evrorex.views.EvrorexButtonHindMedium;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Detail screen for one magazine. The host activity must implement HostCallback, which is
 * cast in onAttach. Loader and task results arrive through the listener interfaces implemented
 * here, and each result starts the next section's load.
 */
public class MagazineDetailFragment extends Fragment
        implements View.OnClickListener,
        MagIssueDisplayTask.IssueDisplayListener,
        FavoriteToggleTask.ToggleListener,
        RelatedMagazinesTask.RelatedMagazinesListener,
        MagazineArticlesTask.ArticlesListener,
        IssueDetailsLoader.IssueDetailsListener,
        GuestLoginTask.GuestLoginListener,
        PopularCategoriesTask.SectionCallback  {


    /**
     * Defaults to "" so equality checks before arguments are read do not dereference null.
     * onCreate may still set it to null if the bundle lacks the key. It is sent to every loader,
     * used as the key for download lookups, and excluded from the similar and other-edition
     * queries.
     */
    private String magazineId = "";
    /**
     * When non-empty after details load, onDetailsLoaded opens the PDF reader at this edition and
     * finishes the host activity; sharingPage gives the page, or "0" is used when it is missing or
     * empty.
     */
    private String sharingId;
    private String sharingPage;
    /**
     * Filled by loadOtherEditions from the response's simtitle, or from magazineName when simtitle
     * is empty, and passed to both RelatedMagazinesAdapter4 lists, so the similar list built later
     * uses the value from the other-editions response.
     */
    private String similarTitle = "";

    /**
     * Opens the Compose issue calendar on tap, and a TooltipRunnable is posted on it from
     * onCreateView.
     */
    ImageView datePicker;
    private AppCompatTextView issueDateText, readStatusText, readPercentageText,
            descriptionText, publisherName, offerText, freeTrialWarning,
            notesText, similarMagText, otherEditionText;

    private TextView editionSelectedText, downloadPercentage;

    private ImageView coverImage, favouriteButton, specialIssueLoadMore,
            downloadButton, downloadCompleteIcon, readCompletedIcon, goldBadge;

    private ProgressBar downloadProgress, readProgress;

    private LinearLayout
            specialIssueLayout, otherMagazineLayout, trendingClipsLayout, mainLayout, similarLayout,
            popularCategoriesLayout, articlesLayout, otherEditionLayout, popularMagLayout,
            readLayout, issuesLayout, latestIssueMenu, tabDescriptionLayout, freeTrialExpiryLayout;

    private RelativeLayout progressLayout, editionsLayout, topImageLayout;

    private AppCompatButton readButton, viewAllPlansButton, goldLiteButton,
            previewButton, subscribeButton, notAvailableButton;
    private LinearLayout actionLayout;
    Context context;

    private FrameLayout downloadLayout;

    private RecyclerView articlesRecyclerView, issuesRecyclerView, specialIssueRecyclerView,
            otherMagazineRecyclerView, trendingClipsRecyclerView, otherEditionRecyclerView,
            similarRecyclerView, popularMagRecyclerView, popularCategoriesRecyclerView;

    /**
     * Metadata from the latest details holder. Many handlers (onArticlesLoaded,
     * updateActionButtons, the subscribe clicks) dereference it without a check, so they depend on
     * onDetailsLoaded having run with non-null metadata.
     */
    private GetMagazineData magazineData;
    private UserDetails userDetails;
    /**
     * The last full holder from onDetailsLoaded. onPurchaseUpdated needs it to redraw buttons, and
     * the cover click reads its single-issue purchase list.
     */
    private IssueDetailsHolder issueDetails;
    /**
     * Exchange rate and currency symbol from the details holder. fetchIssuePrices makes no store
     * query at all while this or its rate string is null.
     */
    private ForexPrice forexPrice;
    private IssueListAdapter3 specialIssuesAdapter;

    /**
     * The first issue in the list, shown in the top card. Download and read callbacks whose
     * edition id equals issueId write their progress into this object.
     */
    private Issues currentIssue;
    private EvrorexButtonHindMedium subscribeNowButton;

    private IssueListAdapter issuesAdapter;
    private LinearLayout geoBlockNotesLayout;
    /**
     * Set to true by gold status "1" or "2", or by geo-based gold in bindIssueDetails. No path in
     * this class sets it back to false, so it stays true for the rest of the fragment's life.
     */
    private boolean hasGoldAccess;
    /**
     * Library id read from preferences. A value longer than two characters, combined with a gold
     * status other than "1" or "2", sends downloads to status "16" and makes canRead true in
     * updateActionButtons.
     */
    private String evrivoLibId;

    /**
     * Created and opened in onCreate. reloadUserData creates it again if needed and reopens it
     * when the underlying database is closed.
     */
    private MagazineDatabase dbHelper;

    /**
     * Holds the screen height, but adjustLayoutSizes overwrites it with the width in tablet
     * landscape, so it holds whichever side the cover size is derived from.
     */
    private int screenHeight;

    /**
     * Built with Glide.with(this), which ties requests to this fragment's lifecycle. onDetach
     * pauses it and sets it to null.
     */
    private RequestManager glideRequests;

    private String magazineName, editionName, editionImage;
    private String issueId, editionDescription, issuePrice;
    /**
     * Saved in instance state, passed to MagazineArticlesTask as the article location, and
     * replaced by the file location that onArticlesLoaded receives.
     */
    private String articlePath = "";
    private String isClipAvailable = "";
    /**
     * Copied from the details metadata in bindIssueDetails. The value "154" picks the newspaper
     * wording in the showcase prompt, the related-items heading and the tablet description.
     */
    private String pcat;
    /**
     * When "1", most handlers here skip the login and new-user checks and download with status
     * "16" or open the reader directly. The cover click reads it again from preferences before its
     * guest checks.
     */
    private String guestEvrivo;
    /**
     * Computed by checkSubscriptionStatus in onViewCreated, before loadIssues. Both flags are
     * passed to the issue adapters and decide the download-tap prompt in bindIssueDetails.
     */
    private boolean isSubscriber = false;
    private boolean isGuestBlocked = false;
    /**
     * "0" until binding stores "1", "2" or "3", or "1" for geo-based gold. Download dispatch
     * compares it with "1", "2" and "4".
     */
    private String goldStatus = "0";

    /**
     * Edition ids being downloaded for this magazine. Each refresh clears the current list and
     * then assigns a new list from getDownloadingEditionIds, and the adapters then receive the new
     * reference.
     */
    private ArrayList downloadedIssues = new ArrayList<>();
    /**
     * Forwarded to the adapters, the PDF intent and the edition-switch intent. When true it forces
     * download status "16", makes canRead true, and shows the Read button.
     */
    private boolean fromSrz = false;

    /**
     * Set in onAttach from the host activity and cleared in onDetach. Most uses are null-checked,
     * so callbacks that arrive after detach do nothing.
     */
    private HostCallback callback;
    private ComposeView composeView;
    /**
     * Taken lazily from the host when it is an IssueActivityNew; with any other host it stays
     * null.
     */
    private BillingLifecycle billingManager;




    /**
     * Opens its own MagazineDatabase for the task instead of sharing dbHelper. The categories come
     * back through onSectionCategories, the last step of the section chain.
     */
    private void loadPopularTitles() {
        MagazineDatabase magazineDatabase = new MagazineDatabase(getActivity());
        magazineDatabase.openDatabase();
        new PopularCategoriesTask(this, magazineDatabase, context).execute(new String[0]);
    }

    /**
     * Set to "0" in onCreate, to "1" when the view is destroyed, and to any value passed to
     * loadIssues. With "2", the detail and special-issue callbacks refill the existing adapters
     * instead of creating new ones.
     */
    private String loadType = "1";
    /**
     * Set when toggleFavourite sends a logged-out user to the login screen, and cleared by
     * reloadUserData.
     */
    public boolean loginPrompted = false;

    /**
     * Sends a logged-out user to login and returns. Otherwise it shows the host progress, records
     * an engagement event (a showcase-specific one after the showcase prompt was tapped), and
     * starts FavoriteToggleTask with the user token and the device ANDROID_ID. The outcome arrives
     * in onToggled. The closing event takes its article fields from the first loaded article, or
     * empty strings when none are loaded.
     */
    private void toggleFavourite() {

        if (!isAdded()) return;

        UserDetails user = userDetails;

        // A user id that is null, empty or "0" counts as logged out. onIssueClick, the Read button
        // and refreshUserLogin use the same rule.
        if (user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equalsIgnoreCase("0")) {
            if (callback != null) {
                loginPrompted = true;
                callback.openLoginScreen();
            }

            return;
        }

        if (callback != null) {
            callback.displayProgress();
        }

        // showcaseFavClicked is set when the showcase prompt reports state 2, and from then on
        // every favourite tap is recorded as a showcase click.
        if (showcaseFavClicked) {
            AppUtils.trackFavoriteEngagement(getActivity(), "ShowCase - Favorite Clicked");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Landing Page", "Favorite");
            params.put("Engagement", "MP - Favorite Click");
            params.put("Page", "Magazine Page");
            AppUtils.trackEngagement(getActivity(), params);
        }

        String token = UserPrefs.getInstance(getContext()).getUserTokenFrom(getContext());

        String androidId = Settings.Secure.getString(
                getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        // The task reports back through ToggleListener.onToggled, which hides the progress shown
        // above.
        new FavoriteToggleTask("UpdateUserFavourite")
                .executeFromFragment(
                        this,
                        magazineId,
                        token,
                        magazineName,
                        androidId
                );
        // articleList stays empty until onArticlesLoaded, so for magazines without articles all
        // three properties are empty strings.
        Map<String, Object> properties = new HashMap<>();
        properties.put("articleid", articleList.isEmpty() ? "" : ((Articles) articleList.get(0)).getArtid());
        properties.put("magid", articleList.isEmpty() ? "" : ((Articles) articleList.get(0)).getMagid());
        properties.put("formattype", articleList.isEmpty() ? "" : ((Articles) articleList.get(0)).getFormat());
        UtilsKt.trackUserEvent(requireContext(), "favorite", userDetails, null, UserPrefs.getInstance(context).getEventSection(), properties, false);
    }

    /**
     * Dims the whole window and cuts a rounded transparent hole over the anchor view. It first
     * removes one direct child of the decor view tagged "dimView", then adds a full-size overlay
     * tagged "tooltipDimOverlay", which removeTooltipOverlay can find.
     */
    final void showTooltipDimOverlay(final Activity activity, final View anchor) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();


        // Only direct children of the decor view are searched, and the loop stops at the first
        // match.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if ("dimView".equals(child.getTag())) {
                rootView.removeView(child);
                break;
            }
        }

        // The anchor position is read on every draw, so the hole follows the anchor if it moves
        // and the overlay is redrawn.
        View dimView = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#B3000000"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

                // With a null anchor the overlay is a plain dim layer with no hole.
                if (anchor != null) {
                    int[] loc = new int[2];
                    anchor.getLocationOnScreen(loc);
                    int left = loc[0];
                    int top = loc[1];
                    int right = left + anchor.getWidth();
                    int bottom = top + anchor.getHeight();


                    // The hole is moved up by the status bar height before drawing, so its top is
                    // the anchor's screen position minus that height.
                    int statusBarHeight = getStatusBarHeight(activity);
                    top -= statusBarHeight;
                    bottom -= statusBarHeight;


                    // CLEAR sets the rounded rectangle's pixels to fully transparent, which
                    // removes the dim colour inside it. The corner radius is 20 pixels.
                    Paint clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    RectF rect = new RectF(left, top, right, bottom);
                    canvas.drawRoundRect(rect, 20, 20, clearPaint);
                }
            }
        };

        dimView.setTag("tooltipDimOverlay");
        dimView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // A hardware layer gives the view its own offscreen buffer, so CLEAR makes pixels
        // transparent in that layer and the content under the overlay shows through, instead of
        // the cleared area being drawn onto the window as black.
        dimView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        rootView.addView(dimView);
    }


    /**
     * Looks up the platform "status_bar_height" dimension by name and returns its size in pixels,
     * or 0 when the identifier is not found.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Used in the stream filter in updateActionButtons to check whether this magazine is in the
     * stored gold magazines. It compares the Magazines mid with the fragment's magazineId and
     * throws if that mid is null.
     */
    public static boolean isCurrentMagazine(MagazineDetailFragment magazineDetailFragment, Magazines magazine) {

        return magazine.getMid().equals(magazineDetailFragment.magazineId);
    }

    /**
     * Sends the magazine id, the screen type and an empty third value to AdCampaignTask. It does
     * nothing once the fragment has no activity.
     */
    private void trackPageView() {
        if (getActivity() != null) {
            // screen_type "1" is the phone layout and is reported as "android"; every other value
            // is reported as "androidtab".
            String screenType = getResources().getString(R.string.screen_type).equals("1") ? "android" : "androidtab";

            String[] params = {magazineId, screenType, ""};

            new AdCampaignTask(context).execute(params);
        }
    }


    /**
     * Same overlay as showTooltipDimOverlay, but the hole uses the raw screen coordinates with no
     * status-bar shift, the corner radius is 24, and no existing overlay is removed first. Each
     * call adds one more layer, and each removeTooltipOverlay call removes one.
     */
    final void showTooltipOverlay(final Activity activity, final View anchor) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();

        View dimView = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Dim background
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#B3000000"));
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

                // Without an anchor only the dim fill is drawn.
                if (anchor != null) {
                    int[] loc = new int[2];
                    anchor.getLocationOnScreen(loc);
                    int left = loc[0];
                    int top = loc[1];
                    int right = left + anchor.getWidth();
                    int bottom = top + anchor.getHeight();


                    Paint clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    RectF rect = new RectF(left, top, right, bottom);
                    canvas.drawRoundRect(rect, 24, 24, clearPaint);
                }
            }
        };

        dimView.setTag("tooltipDimOverlay");
        dimView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Added full size over the whole decor view, so it covers the status bar area as well.
        rootView.addView(dimView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Only opens the host login screen; with no callback attached it does nothing.
     */
    private void showLoginPrompt() {
        if (callback != null) {

            callback.openLoginScreen();
        }
    }


    /**
     * Sets isSubscriber or isGuestBlocked from the first stored gold record. The record's mids
     * string is split on "_", and fields 0, 3 and 4 are checked. For example "1_a_b_0_0" gives
     * isSubscriber true, while "1_a_b_1_0" and "1_a_b_1_1" give false. A first field other than
     * "1" with "0" and "0" in fields 3 and 4 sets isGuestBlocked. Other combinations leave both
     * flags unchanged, and the split needs at least five fields.
     */
    private void checkSubscriptionStatus() {
        ArrayList goldMagazines;
        // Nothing is changed while userDetails or its uuid is null. onViewCreated calls this
        // before any details have loaded, so at that point userDetails is only set if an earlier
        // refreshUserLogin call filled it.
        if (!(userDetails == null || userDetails.getUuID() == null)) {
            // Without active gold access for this uuid, isSubscriber is set false and
            // isGuestBlocked is left as it is.
            if (dbHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                goldMagazines = dbHelper.getMagGold(userDetails.getUuID(), "1");
                // An empty record list, or a record with an empty mids string, also means not a
                // subscriber.
                if (goldMagazines.isEmpty() || ((GetMagGold) goldMagazines.get(0)).getMids().equalsIgnoreCase("")) {
                    this.isSubscriber = false;

                } else {
                    String[] mids = ((GetMagGold) goldMagazines.get(0)).getMids().split("_");
                    if (mids[0].equalsIgnoreCase("1")) {
                        if (mids[3].equalsIgnoreCase("0") && mids[4].equalsIgnoreCase("0")) {
                            this.isSubscriber = true;

                        } else if (mids[3].equalsIgnoreCase("1") && mids[4].equalsIgnoreCase("0")) {
                            this.isSubscriber = false;

                        } else if (mids[3].equalsIgnoreCase("1") && mids[4].equalsIgnoreCase("1")) {
                            this.isSubscriber = false;
                        }
                    } else if (mids[3].equalsIgnoreCase("0") && mids[4].equalsIgnoreCase("0")) {
                        this.isGuestBlocked = true;

                    }
                }
            } else {

                isSubscriber = false;
            }
        }
    }

    /**
     * Removes the first view in the decor tree tagged "tooltipDimOverlay". Because findViewWithTag
     * searches the whole tree, one call removes exactly one overlay.
     */
    final void removeTooltipOverlay(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        View dimView = rootView.findViewWithTag("tooltipDimOverlay");
        if (dimView != null) {
            rootView.removeView(dimView);
        }
    }

    /**
     * Passes the given texts plus the publisher name and slug from magazineData to the host
     * dialog, so it needs magazineData to be loaded.
     */
    private void openDescriptionDialog(String publisherName, String publisherWebsite, String mag_description, String issue_description) {
        if (callback != null) {

            callback.showDescriptionDialog(publisherName, publisherWebsite, mag_description, issue_description, magazineData.getPublisherName(), magazineData.getPublisherSlug());
        }
    }

    /**
     * Shows the edition picker only when the metadata lists other editions. Picking an edition
     * stores its id in the "Newspaper_Preference" file, restarts IssueActivityNew with that id,
     * and finishes the current activity. The listener is also attached again to a picker that
     * already exists under the "dialog" tag.
     */
    private void setupOtherEditions(IssueDetailsHolder details) {
        // No other editions hides the picker row, and no click listener is installed.
        if (details.getMetaData().getOtherEditions() == null || details.getMetaData().getOtherEditions().isEmpty()) {
            editionsLayout.setVisibility(View.GONE);
            return;
        }
        editionsLayout.setVisibility(View.VISIBLE);

        // Show the name of the currently selected edition
        for (OtherEditions edition : details.getMetaData().getOtherEditions()) {
            // If several editions are marked current, the last one's name is shown; if none is
            // marked, the text keeps its layout default.
            if (edition.getCurrentEdt().equals("1")) {
                editionSelectedText.setText(edition.getEdtName());
            }
        }

        EditionListFragment.OnEditionSelectedListener onEditionSelected = editionId -> {
            Map<String, Object> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Engagement", "MP - Newspaper Edition Item");
            params.put("Page", "Magazine Page");
            AppUtils.trackEngagement(getActivity(), params);
            // Mode 0 is MODE_PRIVATE.
            SharedPreferences preferences = context.getSharedPreferences("Newspaper_Preference", 0);

            SharedPreferences.Editor editor = preferences.edit();
            String magIdLocal = magazineId;
            String editionName1 = magazineName;
            // The preference key is the mid of the last listed edition that already has an entry,
            // or this magazine's id when none has. For editions A, B and C with only B stored, the
            // new id is written under B's mid.
            for (OtherEditions edition : details.getMetaData().getOtherEditions()) {
                if (preferences.contains(edition.getMid())) {
                    magIdLocal = edition.getMid();
                    editionName1 = edition.getEdtName();
                }
            }

            Map<String, Object> params1 = new HashMap<>();
            params1.put("OS", "Android");
            params1.put("Engagement", "MP - Edition Click");
            params1.put("Page", "Magazine Page");
            params1.put("Landing Page", editionName1);
            AppUtils.trackEngagement(getActivity(), params1);

            // apply writes asynchronously, which is enough here because the new activity only
            // reads the value after startActivity.
            editor.putString(magIdLocal, editionId);
            editor.apply();

            // The selected edition id becomes the magazine_id of the new screen, and fromSRZ is
            // carried over.
            Intent intent = new Intent(context, IssueActivityNew.class);
            intent.putExtra("magazine_id", editionId);
            intent.putExtra("fromSRZ", fromSrz);
            context.startActivity(intent);

            // Finishing the current activity leaves only the new edition's screen in place.
            getActivity().finish();
        };

        // Each tap creates a new EditionListFragment sheet under the "dialog" tag and attaches the
        // selection listener after show.
        editionsLayout.setOnClickListener(view -> {
            Map<String, Object> p = new HashMap<>();
            p.put("OS", "Android");
            p.put("Engagement", "MP - Newspaper Edition");
            p.put("Page", "Magazine Page");
            AppUtils.trackEngagement(getActivity(), p);
            EditionListFragment newspaperBottomFragment = new EditionListFragment(context, details.getMetaData().getOtherEditions());
            newspaperBottomFragment.show(getChildFragmentManager(), "dialog");
            newspaperBottomFragment.setListener(onEditionSelected);
        });
        // A list of editions that the system restored with the page takes this page's listener again.
        Fragment shownEditions = getChildFragmentManager().findFragmentByTag("dialog");
        if (shownEditions instanceof EditionListFragment) {
            ((EditionListFragment) shownEditions).setListener(onEditionSelected);
        }
    }

    /**
     * Only an IssueActivityNew host supplies a billing helper, and the lookup runs once because it
     * is skipped while billingManager is set.
     */
    private void initBillingManager() {
        // Initialize the BillingManager

        if (billingManager == null && getActivity() instanceof IssueActivityNew) {
            billingManager = ((IssueActivityNew) getActivity()).getBillingHelper();
        }
    }

    /**
     * Fetches geo-aware titles in category_id, excluding this magazine. A non-"BS" category fills
     * the "Similar <category> Titles" row and then calls itself with "BS", whose result fills the
     * popular row and hides progressLayout. For example, pcat "12" with hits shows "Similar <name
     * of 12> Titles" and then loads "BS". A null response ends the chain without hiding
     * progressLayout.
     */
    private void loadSimilarMagazines(final String category_id) {

        new CoroutineAsyncTask<Void, Void, MagDataResponse>("getMagazinesGeoBlockCategory") {


            @Override
            public MagDataResponse doInBackground(Void... voids) {
                // Page 0 only, with the same store, age rating and version values that
                // loadOtherEditions sends.
                HashMap<String, Object> param = new HashMap<>();
                param.put("storeID", userDetails.getStoreID());
                param.put("categoryID", category_id);
                param.put("page", "0");
                param.put("age_rating", userDetails.getAgeRating());
                param.put("ver", "3");
                param.put("isGeoBlock", true);
                param.put("mid", magazineId);
                // excludedMid is a comma-joined list that holds only this magazine id.
                List<String> exclusion = new ArrayList<>();
                exclusion.add(magazineId);
                param.put("excludedMid", TextUtils.join(",", exclusion));
                // Language filter
                String language = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
                // Both the stored default "mag_lang='All'" and a plain "All" mean no language
                // filter, so lang is sent only for a specific language.
                if (language != null && !language.equalsIgnoreCase("mag_lang='All'") && !language.equalsIgnoreCase("All")) {
                    param.put("lang", language);
                }
                // Gold filter
                param.put("gold", magazineData.getMag_gold().equals("2") || magazineData.getMag_gold().equals("1") ? "1" : "0");

                Log.e("search", new JSONObject(param).toString());
                // The request is built through Retrofit's Call. execute() runs it synchronously,
                // and body() is null for a non-success response.
                Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsDefault().getMagazinesBasedOnGeoBlock(param);

                try {
                    // Any exception becomes a null result, which onPostExecute treats as nothing
                    // to show.
                    return call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }


            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }


            @Override
            public void onPostExecute(MagDataResponse magData) {
                super.onPostExecute(magData);
                // A null response stops here, with no further load and no change to
                // progressLayout.
                if (magData != null) {
                    if (magData.getHits() != null && magData.getHits().size() > 0) {
                        RelatedMagazinesAdapter4 adapter = new RelatedMagazinesAdapter4(new ArrayList<>(magData.getHits()), getActivity(), category_id.equals("BS") ? "Popular Titles" : "Similar Titles", similarTitle);

                        // The label passed to the adapter is "Popular Titles" for "BS" and
                        // "Similar Titles" otherwise.
                        if (!category_id.equals("BS")) {
                            similarMagText.setText("Similar " + dbHelper.getCategoryName(category_id) + " Titles");
                            similarLayout.setVisibility(View.VISIBLE);
                            similarRecyclerView.setAdapter(adapter);
                            // The popular request starts only after the similar row has been
                            // filled.
                            loadSimilarMagazines("BS");
                        } else {
                            popularMagLayout.setVisibility(View.VISIBLE);
                            popularMagRecyclerView.setAdapter(adapter);

                            if (progressLayout != null) {
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (category_id.equals("BS")) {
                        // An empty "BS" result hides the popular row and ends the chain by hiding
                        // the progress spinner.
                        popularMagLayout.setVisibility(View.GONE);
                        if (progressLayout != null) progressLayout.setVisibility(View.GONE);


                    } else {
                        // An empty result is acted on only for the magazine's own pcat: the
                        // similar row is hidden and the "BS" load still runs. Any other empty
                        // category ends the chain.
                        if (category_id.equals(magazineData.getPcat())) {
                            similarLayout.setVisibility(View.GONE);
                            loadSimilarMagazines("BS");
                        }
                    }
                }
            }


        }.execute();
    }


    /**
     * Fetches other editions through getSimilarEditionMagazines with the same parameters as the
     * similar query. It sets similarTitle, fills or hides the "Other Magazines of …" row, and then
     * always starts loadSimilarMagazines with the magazine's pcat. A null response skips all of
     * this, so the later rows never load.
     */
    private void loadOtherEditions(final String category_id) {

        new CoroutineAsyncTask<Void, Void, MagDataResponse>("getOtherEditions") {

            @Override
            public MagDataResponse doInBackground(Void... voids) {

                // Sends the same parameters as loadSimilarMagazines, so the two rows filter by
                // store, age, language and gold the same way.
                HashMap<String, Object> param = new HashMap<>();
                param.put("storeID", userDetails.getStoreID());
                param.put("categoryID", category_id);
                param.put("page", "0");
                param.put("age_rating", userDetails.getAgeRating());
                param.put("ver", "3");
                param.put("mid", magazineId);
                param.put("isGeoBlock", true);
                List<String> exclusion = new ArrayList<>();
                exclusion.add(magazineId);
                param.put("excludedMid", TextUtils.join(",", exclusion));
                // Language filter
                String language = "" + UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
                if (language != null && !language.equalsIgnoreCase("mag_lang='All'") && !language.equalsIgnoreCase("All")) {
                    param.put("lang", language);
                }
                // Gold filter
                param.put("gold", magazineData.getMag_gold().equals("2") || magazineData.getMag_gold().equals("1") ? "1" : "0");

                Log.e("search", new JSONObject(param).toString());
                Call<MagDataResponse> call = ApiServiceFactory.evrorexMaglistsDefault().getSimilarEditionMagazines(param);
                try {
                    return call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }


            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }


            @Override
            public void onPostExecute(MagDataResponse magData) {
                super.onPostExecute(magData);
                if (magData != null) {
                    // similarTitle is set before the hits are checked, so it is filled even when
                    // the other-editions row stays hidden.
                    if (magData.getSimtitle() != null && !magData.getSimtitle().isEmpty()) {
                        similarTitle = magData.getSimtitle();
                    } else {
                        similarTitle = magazineName;
                    }
                    // With hits, the heading and similarTitle use simtitle, or magazineName when
                    // simtitle is empty.
                    if (magData.getHits() != null && magData.getHits().size() > 0) {

                        if (magData.getSimtitle() != null && !magData.getSimtitle().isEmpty()) {
                            otherEditionText.setText("Other Magazines of " + magData.getSimtitle());

                            similarTitle = magData.getSimtitle();
                        } else {
                            otherEditionText.setText("Other Magazines of " + magazineName);

                            similarTitle = magazineName;
                        }

                        RelatedMagazinesAdapter4 adapter = new RelatedMagazinesAdapter4(new ArrayList<>(magData.getHits()), getActivity(), "Other Magazines", similarTitle);
                        otherEditionLayout.setVisibility(View.VISIBLE);
                        otherEditionRecyclerView.setAdapter(adapter);

                    } else {
                        otherEditionLayout.setVisibility(View.GONE);
                    }
                    // The similar chain runs whether or not other editions were found.
                    loadSimilarMagazines(magazineData.getPcat());

                }
            }


        }.execute();
    }

    /**
     * Turns an issue list into display prices. Paid issues' identifiers go to the store as in-app
     * SKUs. In the callback every issue gets one SingleIssuePrice in list order: the store's
     * formatted price, a forex conversion when the store has none, or "" for free issues. The
     * result then carries the start and end positions and the special flag to applyPrices on the
     * UI thread.
     */
    private void fetchIssuePrices(GetPriceFromIdentifier priceRequest) {
        initBillingManager();
        // skuIds holds identifiers only for paid issues, while prices gets one entry for every
        // issue so positions line up with the adapter rows.
        List<String> skuIds = new ArrayList<>();
        ArrayList<SingleIssuePrice> prices = new ArrayList<>();
        // A copy of the request's list, so later changes to the holder's list do not shift
        // positions while the query runs.
        ArrayList<Issues> issues = new ArrayList<>(priceRequest.getIssuesArrayList());
        // Without a forex rate the whole query is skipped and the adapters keep the prices they
        // already have.
        if (forexPrice != null && forexPrice.getForexPrice() != null) {
            // The rate is parsed once and reused for every fallback conversion.
            float forexRate = Float.parseFloat(forexPrice.getForexPrice());
            for (Issues issue : issues) {
                // Only paid issues are sent to the store as SKUs. A price containing "FREE",
                // "Free" or "free" counts as free, and the identifier "com.talvarex.notavailable" is
                // never queried.
                if (!issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free")
                        && !issue.getEditionPrice().contains("free")
                        && !issue.getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                    skuIds.add(issue.getEditionPriceIdentifier());
                }
            }
            // The query needs billingManager to be set, which initBillingManager above only does
            // for an IssueActivityNew host.
            new SkuDetailsFetcher().querySkuDetailsInApp(billingManager.getClient(), skuIds, new SkuDetailsCallback() {
                @Override
                public void onSkuDetailsLoaded(Map productDetails, Map otherDetails) {
                    // The same free test as above decides which issues get a blank price, but
                    // "com.talvarex.notavailable" items are not excluded here, so they fall
                    // through to the forex branch when the store returns no details for them.
                    for (Issues issue : issues) {
                        SingleIssuePrice price = new SingleIssuePrice();
                        if (!issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free")
                                && !issue.getEditionPrice().contains("free")) {
                            // The store results are keyed by product identifier, so issues that
                            // share an identifier share a price.
                            com.android.billingclient.api.ProductDetails details = (com.android.billingclient.api.ProductDetails) productDetails.get(issue.getEditionPriceIdentifier());
                            // A store price is shown exactly as the store formats it, with the
                            // payment flag set to true.
                            if (details != null) {
                                price.setPrice(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                price.setPaymentThroughGoogle(true);
                            } else {
                                // No store price available, convert the listed price with the forex rate
                                String convertedPrice = String.valueOf(Math.round(Float.parseFloat(issue.getEditionPrice()) * forexRate
                                        * 100.0) / 100.0);
                                // Example: listed price "1.99" at rate 80 gives 159.2. Multiplying
                                // by 100 and rounding gives 15920, and dividing by 100.0 gives
                                // 159.2, shown as the symbol, a space and "159.2".
                                price.setPrice(forexPrice.getCurrencySymbol() + " " + convertedPrice);
                                price.setPaymentThroughGoogle(false);
                            }
                        } else {
                            // Free issues get an empty price string, so their rows show no amount.
                            price.setPrice("");
                            price.setPaymentThroughGoogle(false);
                        }
                        prices.add(price);
                    }
                    // Start and end positions tell the adapter which rows the list replaces. The
                    // special flag picks the special-issue adapter or the main one.
                    GetPriceResult result = new GetPriceResult();
                    result.setStartPosition(priceRequest.getStartPosition());
                    result.setEndPosition(priceRequest.getEndPosition());
                    result.setSpecialIssue(priceRequest.isSpecialIssue());
                    result.setPriceArrayList(prices);
                    // Nothing is applied once the fragment has lost its activity.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> applyPrices(result));
                    }
                }
            });
        }
    }

    // Shows the free trial warning based on the stored cancellation time.
    private void checkFreeTrialExpiry() {
        CouponDateHelper dateHelper = CouponDateHelper.INSTANCE;
        // The stored value defaults to "0" when no cancellation has been saved. describeDate and
        // daysSince both read this same string.
        String cancelledMillis = UserPrefs.getInstance(context).getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0");
        String trialStatus = dateHelper.describeDate(cancelledMillis);
        // The switch compares the exact strings that CouponDateHelper.describeDate returns. Any
        // other string only logs and leaves the layout as it was.
        switch (trialStatus) {
            case "greater than date":
                System.out.println("Status : Subscription has expired.");
                freeTrialExpiryLayout.setVisibility(View.VISIBLE);
                freeTrialWarning.setText(context.getString(R.string.free_trail_ended_on, DateFormatter.INSTANCE.formatEpochSeconds(cancelledMillis)));
                subscribeNowButton.setOnClickListener(this);
                return;
            case "within date":
                System.out.println("Status : Subscription is still active.");
                freeTrialExpiryLayout.setVisibility(View.VISIBLE);
                // The warning text takes the day count from daysSince as a boxed Integer format
                // argument.
                freeTrialWarning.setText(context.getString(R.string.your_free_trial_ends_in_days, Integer.valueOf(dateHelper.daysSince(cancelledMillis))));
                subscribeNowButton.setOnClickListener(this);
                return;
            case "no date":
                System.out.println("Status : No subscription date provided.");
                freeTrialExpiryLayout.setVisibility(View.GONE);
                return;
            default:
                System.out.println("Status : Unknown status.");
                return;
        }
    }

    /**
     * True only when the "isNewUser" preference is "1" in any letter case.
     */
    private boolean isNewUser() {
        return UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Skipped once the fragment is detached. Results come back in onRelatedMagazinesLoaded, which
     * continues the chain to popular categories.
     */
    private void loadRelatedMagazines() {
        if (isAdded()) {
            RelatedMagazinesTask relatedMagazinesTask = new RelatedMagazinesTask("GetRelatedMagazinesTask");
            relatedMagazinesTask.attach(this, getActivity());
            relatedMagazinesTask.execute(new String[]{magazineId});
        }
    }

    /**
     * Stores loadType first so the callbacks know whether to reuse adapters. It then starts
     * MagIssueDisplayTask with the magazine id, the value "11" and the load type, and reads the
     * current downloading ids from the database right away, while the task is still running.
     */
    public void loadIssues(String loadType) {
        this.loadType = loadType;
        initBillingManager();
        MagIssueDisplayTask filterTask = new MagIssueDisplayTask(this);
        // The task reports to this fragment through the listener methods, beginning the chain that
        // onDetailsLoaded continues.
        filterTask.execute(new String[]{magazineId, "11", loadType});

        // The clear empties the previous list before the field is replaced by the fresh database
        // result.
        downloadedIssues.clear();
        downloadedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");

    }

    /**
     * Re-reads the logged-in user from the database, reopening the database if needed, and then
     * calls toggleFavourite for that user. It does this whether or not loginPrompted was set.
     */
    public void reloadUserData() {
        if (!isAdded()) return;

        if(dbHelper == null){
            dbHelper = new MagazineDatabase(getActivity());
        }

        // The helper may exist with its database closed, so the open state is checked separately
        // from the null check.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }

        // Cleared before toggleFavourite, which sets it again if the reloaded user is still logged
        // out.
        loginPrompted = false;
        userDetails = dbHelper.getUserDetails();
        toggleFavourite();
    }

    /**
     * Restores identifiers, with saved state taking priority over the arguments bundle.
     * articlePath is only restored from saved state. It also opens the database, reads the gold
     * magazine count shown in the expiry text, and records the screen height and the Glide
     * manager.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // On recreation the saved bundle replaces the arguments, because onSaveInstanceState
        // writes the same keys plus the article path.
        if (savedInstance != null) {
            magazineId = savedInstance.getString("arg_magazine_id");
            sharingId = savedInstance.getString("arg_sharing_id");
            sharingPage = savedInstance.getString("arg_sharing_pgno");
            articlePath = savedInstance.getString("arg_article_path");
            fromSrz = savedInstance.getBoolean("from_srz");
        } else if (getArguments() != null) {
            magazineId = getArguments().getString("arg_magazine_id");
            sharingId = getArguments().getString("arg_sharing_id");
            sharingPage = getArguments().getString("arg_sharing_pgno");
            fromSrz = getArguments().getBoolean("from_srz");

        }

        // Every new instance starts at "0", so the first details callback creates fresh adapters
        // instead of reusing any.
        loadType = "0";

        this.dbHelper = new MagazineDatabase(getActivity());
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }

        // The first app-config row supplies goldMagsLimit. Without a row the value is "9000",
        // which replaces the field's "10000" default.
        ArrayList check = dbHelper.getAppConfigs();
        goldMagsLimit = "9000";

        if (check != null && !check.isEmpty()) {
            goldMagsLimit = ((AppConfigModel) check.get(0)).getMags();

        }


        screenHeight = getResources().getDisplayMetrics().heightPixels;

        glideRequests = Glide.with(this);
    }

    /**
     * Inflates the phone layout for screen_type "1" and the tablet layout otherwise. Only the
     * tablet branch binds actionLayout and tabDescriptionLayout, and later code null-checks them.
     * The method also binds the remaining views, sets click listeners and horizontal lists, sizes
     * the cover, and wires the calendar button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView;
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            rootView = inflater.inflate(R.layout.fragment_issue_mobile_fragment_new, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_issue_tab_fragment_new, container, false);
            actionLayout = rootView.findViewById(R.id.action_layout);
            tabDescriptionLayout = rootView.findViewById(R.id.tab_description_layout);
        }
        // Window insets are applied to the root once, before any views are looked up.
        UtilsKt.applyWindowInsets(rootView);

        issueDateText = rootView.findViewById(R.id.topissue_date);
        datePicker=rootView.findViewById(R.id.date_picker);

        readStatusText = rootView.findViewById(R.id.topissue_read_status);

        readPercentageText = rootView.findViewById(R.id.topissue_read_percentage);

        readProgress = rootView.findViewById(R.id.top_issue_read_progress);

        readCompletedIcon = rootView.findViewById(R.id.topissue_read_completed);

        readLayout = rootView.findViewById(R.id.layout_read);
        composeView=rootView.findViewById(R.id.composeView);
        // Both preference values are read once per view creation. guestEvrivo uses the context
        // stored in onAttach, which runs before this method.
        evrivoLibId = UserPrefs.getInstance(getActivity()).getStringWithDefault("evrivo_libId", "");
        guestEvrivo = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");
        offerText = rootView.findViewById(R.id.top_issue_offertextView);

        freeTrialWarning = rootView.findViewById(R.id.tv_free_trail_ends_warning);

        notesText = rootView.findViewById(R.id.top_issue_notes_textView);

        geoBlockNotesLayout = rootView.findViewById(R.id.geoBlockNotes);

        mainLayout = rootView.findViewById(R.id.top_issue_mobile_mainLayout);

        freeTrialExpiryLayout = rootView.findViewById(R.id.ll_free_trail_expiry);

        subscribeNowButton = rootView.findViewById(R.id.btn_subscribe_now);

        previewButton = rootView.findViewById(R.id.top_issue_preview_btn);

        subscribeButton = rootView.findViewById(R.id.top_issue_subscribe_btn);

        // refreshUserLogin also reloads userDetails from the database, so this label check fills
        // userDetails before details arrive.
        if (AppUtils.isIndianCurrency(getContext())) {
            subscribeButton.setText(refreshUserLogin() ? R.string.read_with_gold : R.string.unlimited_offer);
        }

        notAvailableButton = rootView.findViewById(R.id.top_issue_not_available);

        viewAllPlansButton = rootView.findViewById(R.id.top_issue_viewAllPlans_btn);

        readButton = rootView.findViewById(R.id.top_issue_read_btn);

        goldLiteButton = rootView.findViewById(R.id.top_issue_gold_lite_btn);

        relatedMagazineText = rootView.findViewById(R.id.related_magazine_text);

        previewButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        goldLiteButton.setOnClickListener(this);
        viewAllPlansButton.setOnClickListener(this);


        // A logged-out user with Indian currency sees "read for free". updateActionButtons
        // recomputes this label after details load.
        if (AppUtils.isIndianCurrency(getContext()) && !refreshUserLogin()) {
            readButton.setText(getResources().getString(R.string.read_for_free));
        } else {
            readButton.setText(getResources().getString(R.string.read));
        }

        goldLiteButton.setText(String.format("+%s", getResources().getString(R.string.evrorex_gold_lite_alert)));

        articlesLayout = rootView.findViewById(R.id.mobile_fragment_articles_layout);

        specialIssueLayout = rootView.findViewById(R.id.issue_fragment_special_issue_layout);

        otherMagazineLayout = rootView.findViewById(R.id.issue_fragment_other_magazine_layout);

        trendingClipsLayout = rootView.findViewById(R.id.issue_fragment_trending_clips_layout);

        popularCategoriesLayout = rootView.findViewById(R.id.issue_fragment_popular_categories_layout);

        issuesLayout = rootView.findViewById(R.id.mobile_fragment_issues_layout);

        otherEditionLayout = rootView.findViewById(R.id.mobile_other_edition_layout);

        similarLayout = rootView.findViewById(R.id.mobile_similar_layout);

        popularMagLayout = rootView.findViewById(R.id.mobile_popular_mag_layout);

        latestIssueMenu = rootView.findViewById(R.id.latestIssueMenu);
        similarMagText = rootView.findViewById(R.id.similarMagText);

        otherEditionText = rootView.findViewById(R.id.otherEditionText);

        editionsLayout = rootView.findViewById(R.id.mobile_fragment_editions_layout);

        editionSelectedText = rootView.findViewById(R.id.edition_selected);

        topImageLayout = rootView.findViewById(R.id.rl_topIssue_mobile_imageView);

        downloadLayout = rootView.findViewById(R.id.download_layout);

        ImageView ezRead = rootView.findViewById(R.id.ezRead_layout);

        ImageView shareButton = rootView.findViewById(R.id.share_layout);

        shareButton.setOnClickListener(this);

        ezRead.setOnClickListener(this);

        downloadButton = rootView.findViewById(R.id.top_issue_mobile_readLayout_download);

        downloadCompleteIcon = rootView.findViewById(R.id.top_issue_mobile_readLayout_download_complete);

        downloadProgress = rootView.findViewById(R.id.top_issue_read_Layout_downloadProgress);

        downloadPercentage = rootView.findViewById(R.id.top_issue_download_percentage);

        progressLayout = rootView.findViewById(R.id.progress_layout);

        // Publisher and description views exist only on tablet layouts, so bindIssueDetails checks
        // them for null before use.
        if (isTabletLayout()) {
            publisherName = rootView.findViewById(R.id.tab_top_publisherName);

            descriptionText = rootView.findViewById(R.id.tab_top_magazineDescription);

            LinearLayout magazineDescriptionLayout = rootView.findViewById(R.id.tab_top_magazine_description_layout);

            magazineDescriptionLayout.setOnClickListener(this);
        }

        goldBadge = rootView.findViewById(R.id.mag_gold);

        ImageView info = rootView.findViewById(R.id.info_layout);

        info.setOnClickListener(this);

        favouriteButton = rootView.findViewById(R.id.mobile_favourite_imageview);

        favouriteButton.setOnClickListener(this);

        coverImage = rootView.findViewById(R.id.topIssue_mobile_imageView);

        coverImage.setOnClickListener(this);

        // Every row below is a horizontal LinearLayoutManager list. setHasFixedSize tells
        // RecyclerView that item changes do not change the list's own size.
        issuesRecyclerView = rootView.findViewById(R.id.mobile_fragment_issues_recycler_view_list);
        LinearLayoutManager issuesLayoutManager = new LinearLayoutManager(getActivity());
        issuesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        issuesRecyclerView.setLayoutManager(issuesLayoutManager);
        issuesRecyclerView.setHasFixedSize(true);

        articlesRecyclerView = rootView.findViewById(R.id.mobile_fragment_article_recycler_view_list);
        LinearLayoutManager articlesLayoutManager = new LinearLayoutManager(getActivity());
        articlesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        articlesRecyclerView.setLayoutManager(articlesLayoutManager);
        articlesRecyclerView.setHasFixedSize(true);

        specialIssueRecyclerView = rootView.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        LinearLayoutManager specialIssueLayoutManager = new LinearLayoutManager(getActivity());
        specialIssueLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        specialIssueRecyclerView.setLayoutManager(specialIssueLayoutManager);
        specialIssueRecyclerView.setHasFixedSize(true);

        otherMagazineRecyclerView = rootView.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager otherMagazineLayoutManager = new LinearLayoutManager(getActivity());
        otherMagazineLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherMagazineRecyclerView.setLayoutManager(otherMagazineLayoutManager);
        otherMagazineRecyclerView.setHasFixedSize(true);

        trendingClipsRecyclerView = rootView.findViewById(R.id.issue_fragment_trending_clips_recycler_view_list);
        LinearLayoutManager trendingClipsLayoutManager = new LinearLayoutManager(getActivity());
        trendingClipsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendingClipsRecyclerView.setLayoutManager(trendingClipsLayoutManager);
        trendingClipsRecyclerView.setHasFixedSize(true);


        popularCategoriesRecyclerView = rootView.findViewById(R.id.issue_fragment_popular_categories_recycler_view_list);
        LinearLayoutManager popularCategoriesLayoutManager = new LinearLayoutManager(getActivity());
        popularCategoriesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        popularCategoriesRecyclerView.setLayoutManager(popularCategoriesLayoutManager);
        popularCategoriesRecyclerView.setHasFixedSize(true);

        otherEditionRecyclerView = rootView.findViewById(R.id.mobile_other_edition_recycler_view_list);
        LinearLayoutManager otherEditionLayoutManager = new LinearLayoutManager(getActivity());
        otherEditionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherEditionRecyclerView.setLayoutManager(otherEditionLayoutManager);
        otherEditionRecyclerView.setHasFixedSize(true);

        similarRecyclerView = rootView.findViewById(R.id.mobile_similar_recycler_view_list);
        LinearLayoutManager similarLayoutManager = new LinearLayoutManager(getActivity());
        similarLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        similarRecyclerView.setLayoutManager(similarLayoutManager);
        similarRecyclerView.setHasFixedSize(true);

        popularMagRecyclerView = rootView.findViewById(R.id.mobile_popular_mag_recycler_view_list);
        LinearLayoutManager popularMagLayoutManager = new LinearLayoutManager(getActivity());
        popularMagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        popularMagRecyclerView.setLayoutManager(popularMagLayoutManager);
        popularMagRecyclerView.setHasFixedSize(true);

        specialIssueLoadMore = rootView.findViewById(R.id.issue_fragment_special_issue_load_more);

        specialIssueLoadMore.setOnClickListener(this);

        ImageView trendingClipLoadMore = rootView.findViewById(R.id.issue_fragment_trending_clips_load_more);

        trendingClipLoadMore.setOnClickListener(this);

        ImageView moreIssues = rootView.findViewById(R.id.mobile_fragment_issues_load_more);

        moreIssues.setOnClickListener(this);

        ImageView moreSimilar = rootView.findViewById(R.id.mobile_similar_load_more);

        moreSimilar.setOnClickListener(this);

        ImageView moreArticles = rootView.findViewById(R.id.mobile_fragment_article_load_more);

        moreArticles.setOnClickListener(this);

        // Must run after coverImage, readProgress, readButton and previewButton are bound, because
        // it replaces or edits their layout params.
        adjustLayoutSizes();

        // Depends on freeTrialExpiryLayout, freeTrialWarning and subscribeNowButton, which are all
        // bound above.
        checkFreeTrialExpiry();
        // post queues the runnable on the view's message queue, so it runs after the current
        // layout work and not inside onCreateView.
        datePicker.post(new TooltipRunnable(this));
        // Each tap records two analytics events, renders the issue calendar into composeView with
        // the current time, and waits for a date range. When the calendar returns both dates,
        // launchDatePicker opens ComposeMainActivity with the range and the filtered issues.
        datePicker.setOnClickListener(clickedView -> {
            // composeView is looked up again on each tap from the captured root view.
            composeView=rootView.findViewById(R.id.composeView);

            System.out.println("DatePicker : clicked");

            Map<String, Object> p1 = new HashMap<>();
            p1.put("Engagement", "MP - " + magazineName+" : Calendar Open");
            p1.put("Page", "Magazine Page");
            p1.put("Landing Page","Issue Calendar Selection Page");
            UtilsKt.pushCleverTapEvent(context, p1);

            Map<String, Object> properties = new HashMap<>();
            properties.put("magazine_name", magazineName);
            properties.put("engagement", "Calendar Open");
            properties.put("landing_page", "Issue Calendar Selection Page");
            properties.put("page", "Magazine Page");
            UtilsKt.trackUserEvent(context,"Calendar_Open",userDetails,UtilsKt.getCurrentSection(),AppConstants.MAGAZINE_DETAIL_PAGE, properties,true) ;

            long instant = System.currentTimeMillis();

            Map<String, Object> props = new HashMap<>();
            props.put("source_page", UserPrefs.getInstance(context).getEventSection());
            props.put("page", AppConstants.ISSUE_CALENDAR_PAGE);
            UtilsKt.pushCleverTapEvent(requireContext(), props);

            Map<String, Object> props1 = new HashMap<>();
            props1.put("source_page", UserPrefs.getInstance(context).getEventSection());
            props1.put("page", AppConstants.ISSUE_CALENDAR_PAGE);
            UtilsKt.trackUserEvent(requireContext(), "page_view", userDetails, UtilsKt.getCurrentSection(),AppConstants.ISSUE_CALENDAR_PAGE, props1,true);

            // The Kotlin callback must return a value, so the Java lambda returns null. A null
            // start or end date means no activity is launched.
            UtilsKt.setCalendarContent(composeView, magazineId,magazineName, instant, (s,e,filter) -> {
                if(s!=null && e!=null){

                    launchDatePicker(s,e,filter);

                }

                return null;
            });
        });
        return rootView;
    }


    /**
     * loadType goes back to "1" while there is no view. onViewCreated later sets it to "0" through
     * loadIssues.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadType = "1";
    }

    /**
     * Releases both issue adapters and pauses image requests. After callback is set to null, the
     * null-checked host calls in late loader results do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the issues and prices before dropping the reference empties any list that still
        // shows this adapter.
        if (issuesAdapter != null) {
            issuesAdapter.clearIssuesAndPrices();
            issuesAdapter = null;
        }

        if (specialIssuesAdapter != null) {
            specialIssuesAdapter.clearAll();
            specialIssuesAdapter = null;
        }


        if (glideRequests != null) {
            glideRequests.pauseRequests();
        }

        glideRequests = null;
        callback = null;
    }

    /**
     * Sizes the cover on tablet layouts only; phones keep the XML size. The long side used is the
     * width in landscape and the height in portrait. screen_type "2" or "3" makes the cover a
     * quarter of it tall, any other tablet type a third, and the width is three quarters of the
     * height. Example: landscape width 2000 with type "2" gives height 500 and width (2000/4/4)*3
     * = 375, by integer division.
     */
    public void adjustLayoutSizes() {
        int layoutWidth;
        int layoutHeight;
        if (isTabletLayout()) {
            if (getActivity() == null || getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                screenHeight = getResources().getDisplayMetrics().widthPixels;
                if (getActivity().getResources().getString(R.string.screen_type).equals("2") || getActivity().getResources().getString(R.string.screen_type).equals("3")) {
                    layoutWidth = (screenHeight / 4 / 4) * 3;
                    layoutHeight = screenHeight / 4;
                } else {
                    layoutWidth = (screenHeight / 3 / 4) * 3;
                    layoutHeight = screenHeight / 3;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);

                coverImage.setLayoutParams(layoutParams);

                // The read progress bar is fixed at 7 pixels tall and matches the cover width.
                // Read and Preview get the same width.
                LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(layoutWidth, 7);

                readProgress.setLayoutParams(linearLayout);

                readButton.getLayoutParams().width = layoutWidth;
                previewButton.getLayoutParams().width = layoutWidth;
                return;
            }
            // Portrait tablets use the display height as the long side.
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            if (getActivity().getResources().getString(R.string.screen_type).equals("2") || getActivity().getResources().getString(R.string.screen_type).equals("3")) {
                layoutWidth = (screenHeight / 4 / 4) * 3;
                layoutHeight = screenHeight / 4;
            } else {
                layoutWidth = (screenHeight / 3 / 4) * 3;
                layoutHeight = screenHeight / 3;
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);

            coverImage.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams issueLayout = new LinearLayout.LayoutParams(layoutWidth, 7);

            readProgress.setLayoutParams(issueLayout);
            readButton.getLayoutParams().width = layoutWidth;
            previewButton.getLayoutParams().width = layoutWidth;
        }
    }

    /**
     * Special-issue rows get the download and read progress map. The main list gets its copy
     * through onDownloadPercentagesReady.
     */
    @Override
    public void onIssueMapReady(HashMap issuesTable) {
        if (specialIssuesAdapter != null) {
            specialIssuesAdapter.applyDownloadProgress(issuesTable);
        }
    }

    /**
     * Handles the main issue list. Missing details or metadata are reported to the host as an
     * age-rating block. Otherwise it binds the top card and edition picker, fills the issue list
     * when there are at least two issues, opens any shared bookmark, asks for prices of the whole
     * list, and saves search history. bindIssueDetails inside it starts the next section load.
     */
    @Override
    public void onDetailsLoaded(IssueDetailsHolder detailsHolder) {

        // The progress is hidden and the page view sent before the checks, so a blocked or failed
        // load also ends the spinner.
        if (callback != null) callback.hideProgress();
        trackPageView();
        // A detached fragment is handled the same as a null holder and is reported as an
        // age-rating block.
        if (isAdded() && detailsHolder != null) {

            issueDetails = detailsHolder;

            magazineData = detailsHolder.getMetaData();
            userDetails = detailsHolder.getUserDetails();
            if (magazineData != null) {

                magazineName = magazineData.getMag_Name();

                isClipAvailable = magazineData.getIsClipAvailable();

                // analyticsSent keeps this page-view event to once per fragment instance, even
                // when details load again.
                if(!analyticsSent){

                    Map<String, Object> params = new HashMap<>();
                    params.put("OS","Android");
                    params.put("Page","Magazine Page");
                    AppUtils.trackPageView(getActivity(),params);
                    analyticsSent = true;
                }
                callback.onMagazineNameChanged(magazineName);

                // Binding must come before the issue list is built because it sets currentIssue,
                // issueId and forexPrice, which the rest of the method and the row handlers read.
                bindIssueDetails(detailsHolder);

                setupOtherEditions(detailsHolder);

                // The top card already shows the first issue, so a one-issue list hides the row
                // instead of showing a single item.
                if (detailsHolder.getIssueList().size() > 1) {
                    // Turning off change animations stops RecyclerView from cross-fading rows on
                    // each price or progress update. The cast fails for a null or non-Simple
                    // animator, and that is only logged.
                    try {
                        ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                    // Only loadType "2" reuses the existing adapter, and only that path replaces
                    // the issueList field with the new list.
                    if (issuesAdapter != null && loadType.equals("2")) {
                        issuesAdapter.resetIssues();
                        issueList=detailsHolder.getIssueList();
                        issuesAdapter.setIssueDetails(detailsHolder);
                        issuesAdapter.notifyDataSetChanged();
                    } else {
                        // A new adapter receives the subscriber and guest-blocked flags that
                        // onViewCreated computed, and the parent fragment manager for its dialogs.
                        issuesAdapter = new IssueListAdapter(getActivity(), glideRequests, detailsHolder, fromSrz, isSubscriber, isGuestBlocked, getParentFragmentManager());
                        issuesRecyclerView.setAdapter(issuesAdapter);
                    }

                    // The adapter receives the downloading ids that loadIssues read from the
                    // database.
                    issuesAdapter.setDownloadingIds(downloadedIssues);

                    issuesAdapter.setListener(new IssueListAdapter.Listener() {
                        // Row events return to this fragment. New-user prompts, login and reader
                        // opening all go through the host callback.
                        @Override
                        public void onNewUser() {

                            if (callback != null) {
                                callback.onLoginDismissed();
                            }
                        }

                        @Override
                        public void onIssueInfo(String pName, String pWebsite, String issueDescription, String magazineDescription) {

                            openDescriptionDialog(pName, pWebsite, issueDescription, magazineDescription);
                        }

                        // The boolean is passed to onIssueClick as its isSpecial argument, and the
                        // row's issueId is passed as the position string.
                        @Override
                        public void onPriceSelected(boolean price, Issues currentIssue, String issueId) {

                            onIssueClick(currentIssue, issueId, price);
                        }

                        @Override
                        public void onLoginRequired() {

                            if (callback != null) {

                                callback.openLoginScreen();
                            }
                        }

                        // Download dispatch for an issue in the list. Guest evrivo goes
                        // straight to "16". New users go to login, and logged-out users get the
                        // login prompt. Free prices give "5". Status "4", SRZ, or a library id
                        // without gold "1"/"2" give "16". Without gold access, the result is "3"
                        // if the issue is in the gold downloading list, "4" if it is in the
                        // all-access list, and "7" otherwise. Gold "1" and "2" pass their own
                        // value.
                        @Override
                        public void onDownloadRequested(Issues currentIssue, ArrayList downloadingEditionIdsOfGold, ArrayList downloadingEditionIdsOfAllAccess) {
                            if (guestEvrivo.equalsIgnoreCase("1")) {
                                requestIssueAccess(currentIssue, "16", userDetails.getUserID());
                            } else {
                                if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                                    AppUtils.showLoginForPurchase(getActivity());
                                } else {
                                    if (refreshUserLogin()) {
                                        if (currentIssue != null) {

                                            if (!currentIssue.getEditionPrice().contains("free") && !currentIssue.getEditionPrice().contains("Free") && !currentIssue.getEditionPrice().contains("FREE")) {

                                                if (!goldStatus.equalsIgnoreCase("4")) {
                                                    if (!fromSrz) {
                                                        if (evrivoLibId != null && evrivoLibId.length() > 2 && !goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2")) {

                                                            requestIssueAccess(currentIssue, "16", userDetails.getUserID());
                                                        } else {
                                                            if (!hasGoldAccess) {

                                                                if (downloadingEditionIdsOfGold.contains(currentIssue.getEditionId())) {

                                                                    requestIssueAccess(currentIssue, "3", userDetails.getUserID());
                                                                } else {
                                                                    if (downloadingEditionIdsOfAllAccess.contains(currentIssue.getEditionId())) {

                                                                        requestIssueAccess(currentIssue, "4", userDetails.getUserID());
                                                                    } else {
                                                                        requestIssueAccess(currentIssue, "7", userDetails.getUserID());
                                                                    }
                                                                }
                                                            } else {
                                                                if (goldStatus.equalsIgnoreCase("1")) {

                                                                    requestIssueAccess(currentIssue, "1", userDetails.getUserID());
                                                                } else {
                                                                    if (goldStatus.equalsIgnoreCase("2")) {

                                                                        requestIssueAccess(currentIssue, "2", userDetails.getUserID());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        requestIssueAccess(currentIssue, "16", userDetails.getUserID());
                                                    }
                                                } else {

                                                    requestIssueAccess(currentIssue, "16", userDetails.getUserID());
                                                }
                                            } else {
                                                requestIssueAccess(currentIssue, "5", userDetails.getUserID());
                                            }
                                        }
                                    } else if (callback != null) {

                                        callback.openLoginScreen();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onIssueOpen(Issues currentIssue) {

                            // Rows without an edition id are ignored. fromPage "1" and
                            // readLatestIssue false separate this from top-card opens, which use
                            // "0".
                            if (currentIssue != null && currentIssue.getEditionId() != null) {
                                openIssueReader(currentIssue.getEditionId(), "1", false);
                            }
                        }
                    });

                } else {

                    issuesLayout.setVisibility(View.GONE);
                }

                // A shared page opens that page. A shared edition without a page opens page "0".
                // openPdfBookmark finishes the activity, yet the rest of this method still runs.
                if (sharingId != null && !sharingId.isEmpty() && sharingPage != null && !sharingPage.isEmpty()) {

                    openPdfBookmark(sharingId, sharingPage, "");
                } else if (sharingId != null && !sharingId.isEmpty()) {

                    openPdfBookmark(sharingId, "0", "");
                }

                // One price request covers the whole list, from position 0 to the list size, as a
                // non-special range.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();

                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(detailsHolder.getIssueList().size());
                getPriceFromIdentifier.setSpecialIssue(false);
                getPriceFromIdentifier.setIssuesArrayList(detailsHolder.getIssueList());

                fetchIssuePrices(getPriceFromIdentifier);


                // Search history uses the first issue's edition image as the thumbnail.
                if (detailsHolder.getIssueList() != null && detailsHolder.getIssueList().size() > 0)
                    AppUtils.saveSearchHistory(magazineId, magazineName, detailsHolder.getIssueList().get(0).getEditionImage(), getActivity());
            } else {
                if (callback != null) callback.onBlockedByAgeRate();
            }
        } else {
            if (callback != null) callback.onBlockedByAgeRate();

        }
    }

    /**
     * Shows recent articles when any arrived, apart from one fixed magazine id whose row stays
     * hidden. In every case it then continues the chain with special issues when the magazine has
     * them, or with related magazines otherwise. It reads magazineData without a check.
     */
    @Override
    public void onArticlesLoaded(GetDetailedArticles articles, String fileLocation) {
        if (isAdded()) {
            // An empty or missing article list leaves articleList unchanged and the row hidden,
            // but the chain still continues below.
            if (articles != null && articles.getmArticlesList() != null && !articles.getmArticlesList().isEmpty()) {
                articlePath = fileLocation;
                articleList = articles.getmArticlesList();
                articlesLayout.setVisibility(View.VISIBLE);
                // The row was just made visible, and this check hides it again for magazine id
                // 29971.
                if (magazineId != null && !magazineId.isEmpty() && magazineId.equalsIgnoreCase("29971")) {
                    articlesLayout.setVisibility(View.GONE);
                } else {
                    articlesLayout.setVisibility(View.VISIBLE);
                }

                // Tapping an article passes its position and the full list to the host.
                ArticlesAdapter2 articlesAdapter = new ArticlesAdapter2(getContext(), articles.getmArticlesList());
                articlesRecyclerView.setAdapter(articlesAdapter);


                articlesAdapter.setListener(new ArticlesAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, ArrayList articlesList) {

                        if (callback != null) {
                            callback.onArticleSelected(position, articlesList);
                        }
                    }


                });
            }

            if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                // Only the IssueDetailsLoader constructor is called here with this fragment as
                // listener; special issues come back through onIssueDetailsLoaded.
                new IssueDetailsLoader(this, magazineId, "10", loadType);
            } else {

                loadRelatedMagazines();
            }
        }
    }


    /**
     * Called by the host after a purchase changes. Before details have loaded it reloads the issue
     * list instead. Otherwise it updates userDetails, redraws the action buttons with the stored
     * price and expiry, updates the favourite icon, pushes the purchase data into both adapters,
     * and sends refreshed data to the host.
     */
    public void onPurchaseUpdated(PurchaseNotifyModel purchaseNotifyModel) {
        if (!isAdded() || purchaseNotifyModel == null) {
            return;
        }

        // userDetails is replaced before the redraw, so the login checks in updateActionButtons
        // see the updated user.
        userDetails = purchaseNotifyModel.getUserDetails();
        // Without a bound holder there is no issuePrice or expiry to redraw with, so a full reload
        // from "0" is used instead.
        if (magazineData == null || issueDetails == null) {
            loadIssues("0");
            return;
        }
        // The top card keeps using issuePrice and expiry from the last full load; only the status
        // and purchase lists come from the notification.
        updateActionButtons(purchaseNotifyModel.getGoldStatus(), purchaseNotifyModel.getSubscribedIssueList(), purchaseNotifyModel.getSingleIssuePurchase(), issuePrice, issueDetails.getExpiryDate());
        updateFavouriteIcon(purchaseNotifyModel.isFavourite());
        if (issuesAdapter != null) {
            issuesAdapter.setPurchaseInfo(purchaseNotifyModel);
        }
        if (specialIssuesAdapter != null) {
            specialIssuesAdapter.updatePurchases(purchaseNotifyModel);
        }
        // The issueList field passed to the host is only refreshed on the loadType "2" path in
        // onDetailsLoaded.
        if (callback != null) {
            callback.onMagazineDataLoaded(userDetails, forexPrice, magazineData, editionImage, issueList, issueDetails.getGoldStatus());
        }
    }


    /**
     * The map is keyed by edition id. The top issue's entry is copied into currentIssue first, and
     * the same map then updates the main list adapter. The top card's download controls change
     * only when canRead is true, but read progress is always refreshed.
     */
    @Override
    public void onDownloadPercentagesReady(HashMap issuesTable) {
        // An empty or null map, or a detached fragment, returns before currentIssue is touched.
        if (!isAdded() || issuesTable == null || issuesTable.isEmpty()) {
            return;
        }

        // Expects the map to hold an entry for the top issue's edition id and currentIssue to be
        // bound.
        currentIssue.setDownnloadPercentage(((DownloadAndReadPercentage) issuesTable.get(currentIssue.getEditionId())).getDownloadPercentage());
        currentIssue.setReadPercentage(((DownloadAndReadPercentage) issuesTable.get(currentIssue.getEditionId())).getReadPercentage());
        // When canRead is false, updateActionButtons has already set the download controls for a
        // locked issue, so they are left as they are.
        if (canRead) {
            try {
                downloadProgress.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            // "100" means fully downloaded. The completed icon replaces the download button and
            // progress bar.
            if (currentIssue.getDownloadPercentage().equals("100")) {
                downloadProgress.setVisibility(View.GONE);
                downloadCompleteIcon.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
            } else {
                downloadCompleteIcon.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);

            }
        }
        // Called outside the canRead check, so the read status updates even for locked issues.
        updateReadProgress();

        if (issuesAdapter != null) {
            issuesAdapter.updateDownloadPercentages(issuesTable);
        }
    }

    /**
     * Load failures go to the host as the error text.
     */
    @Override
    public void onError(String e) {

        if (callback != null) callback.onLoadFailed(e);
    }

    /**
     * Attaches one RelatedMagazinesAdapter2 instance to four lists at once, without changing their
     * visibility, and always moves on to popular categories, even when nothing was returned.
     */
    @Override
    public void onRelatedMagazinesLoaded(ArrayList relatedMagazines) {
        if (!isAdded()) return;
        if (relatedMagazines != null && !relatedMagazines.isEmpty()) {
            otherMagazineLayout.setVisibility(View.VISIBLE);
            // pcat "154" changes the heading to the newspaper wording. It reads issueDetails
            // metadata, which onDetailsLoaded has set by this point in the chain.
            if (issueDetails.getMetaData().getPcat().equals("154")) {
                relatedMagazineText.setText(getResources().getString(R.string.related_newspaper));
            }
            // smartContent is the magazine's pcat, or "" when metadata or pcat is missing.
            String smartContent = magazineData != null && magazineData.getPcat() != null ? magazineData.getPcat() : "";
            RelatedMagazinesAdapter2 relatedMagazinesAdapter = new RelatedMagazinesAdapter2(relatedMagazines, getActivity(), smartContent);

            otherMagazineRecyclerView.setAdapter(relatedMagazinesAdapter);
            otherEditionRecyclerView.setAdapter(relatedMagazinesAdapter);
            similarRecyclerView.setAdapter(relatedMagazinesAdapter);
            popularMagRecyclerView.setAdapter(relatedMagazinesAdapter);
        }
        // The last step of the chain: popular categories load and hide the progress spinner.
        loadPopularTitles();
    }

    /**
     * A failure reported here goes on to related magazines instead of ending the chain.
     */
    @Override
    public void onLoadFailed() {
        loadRelatedMagazines();
    }

    /**
     * Fills the special-issues row when the list is non-empty, then starts related magazines and
     * the special price query. When the list is null or empty, nothing happens here, so neither
     * related magazines nor popular categories are loaded from this path.
     */
    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder detailsHolder) {
        if (isAdded() && detailsHolder != null && detailsHolder.getSpecialIssueList() != null
                && !detailsHolder.getSpecialIssueList().isEmpty()) {
            specialIssueLayout.setVisibility(View.VISIBLE);
            try {
                ((SimpleItemAnimator) specialIssueRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            // loadType "2" reuses the adapter, as in onDetailsLoaded; otherwise a new adapter is
            // built.
            if (specialIssuesAdapter != null && loadType.equals("2")) {
                specialIssuesAdapter.clearAll();
                specialIssuesAdapter.addIssueDetails(detailsHolder);
                specialIssuesAdapter.notifyDataSetChanged();
            } else {
                specialIssuesAdapter = new IssueListAdapter3(fromSrz, getActivity(), glideRequests, detailsHolder, false, isSubscriber, isGuestBlocked, getParentFragmentManager());
                specialIssueRecyclerView.setAdapter(specialIssuesAdapter);
            }
            // The same downloading-id list as the main list, so special rows show shared download
            // state.
            specialIssuesAdapter.setActiveDownloads(downloadedIssues);
            specialIssuesAdapter.setListener(new IssueListAdapter3.IssueActionListener() {
                // The boolean is passed to onIssueClick as isSpecial, just as in the main list.
                @Override
                public void onPurchase(boolean price, Issues currentIssue, String issueId) {
                    onIssueClick(currentIssue, issueId, price);
                }

                @Override
                public void onSignUp() {
                    if (callback != null) {
                        callback.onLoginDismissed();
                    }
                }

                @Override
                public void onShowDescription(String issueDescription, String magazineDescription) {
                    openDescriptionDialog("", "", issueDescription, magazineDescription);
                }

                // Same decision as the main list's download dispatch, written with early returns.
                // The checks run in order: guest evrivo, new user, then the price test. There is
                // no logged-in check between them.
                @Override
                public void onDownload(Issues currentIssue, ArrayList downloadingEditionIdsOfGold, ArrayList downloadingEditionIdsOfAllAccess) {
                    if (guestEvrivo.equalsIgnoreCase("1")) {
                        requestIssueAccess(currentIssue, "16", userDetails.getUserID());
                        return;
                    }
                    if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                        AppUtils.showLoginForPurchase(getActivity());
                        return;
                    }
                    if (currentIssue != null) {
                        if (!currentIssue.getEditionPrice().contains("free") && !currentIssue.getEditionPrice().contains("Free")
                                && !currentIssue.getEditionPrice().contains("FREE")) {
                            // && binds tighter than ||, so this is status "4", or fromSrz, or (a
                            // library id longer than two characters with gold status neither "1"
                            // nor "2"). Example: status "3", fromSrz false, library id "abc" gives
                            // "16".
                            if (goldStatus.equalsIgnoreCase("4") || fromSrz || evrivoLibId != null
                                    && evrivoLibId.length() > 2 && !goldStatus.equalsIgnoreCase("1")
                                    && !goldStatus.equalsIgnoreCase("2")) {
                                requestIssueAccess(currentIssue, "16", userDetails.getUserID());
                                return;
                            }
                            // Without gold access, an edition in the gold downloading list gives
                            // "3", one in the all-access list gives "4", and any other gives "7".
                            if (!hasGoldAccess) {
                                if (downloadingEditionIdsOfGold.contains(currentIssue.getEditionId())) {
                                    requestIssueAccess(currentIssue, "3", userDetails.getUserID());
                                    return;
                                }
                                if (downloadingEditionIdsOfAllAccess.contains(currentIssue.getEditionId())) {
                                    requestIssueAccess(currentIssue, "4", userDetails.getUserID());
                                    return;
                                }
                                requestIssueAccess(currentIssue, "7", userDetails.getUserID());
                                return;
                            }
                            if (goldStatus.equalsIgnoreCase("1")) {
                                requestIssueAccess(currentIssue, "1", userDetails.getUserID());
                                return;
                            }
                            if (goldStatus.equalsIgnoreCase("2")) {
                                requestIssueAccess(currentIssue, "2", userDetails.getUserID());
                            }
                        } else {
                            requestIssueAccess(currentIssue, "5", userDetails.getUserID());
                        }
                    }
                }

                // Special reads pass readLatestIssue true, unlike main-list opens.
                @Override
                public void onRead(String editionId) {
                    openIssueReader(editionId, "1", true);
                }

                @Override
                public void onLogin() {
                    if (callback != null) {
                        callback.openLoginScreen();
                    }
                }
            });
            // The view-all arrow appears only when the holder asks for it; it is never hidden
            // again here.
            if (detailsHolder.isHasToShowSpecialIssueViewAll()) {
                specialIssueLoadMore.setVisibility(View.VISIBLE);
            }
            // Related magazines start before the special price query is sent.
            loadRelatedMagazines();
            // Prices for the whole special list as one special range, so applyPrices sends them to
            // the special adapter.
            GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
            getPriceFromIdentifier.setStartPosition(0);
            getPriceFromIdentifier.setEndPosition(detailsHolder.getSpecialIssueList().size());
            getPriceFromIdentifier.setSpecialIssue(true);
            getPriceFromIdentifier.setIssuesArrayList(detailsHolder.getSpecialIssueList());
            fetchIssuePrices(getPriceFromIdentifier);
        }
    }

    /**
     * Maps currentIssue's read percentage to the top card. Null or empty and "0" both show "start
     * to read" at 0%. "100" shows Completed with the icon. Any other value is parsed as a number:
     * "45" shows "45%", progress 45 and the Continue label. A non-numeric value throws from
     * parseInt in that last branch.
     */
    private void updateReadProgress() {
        if (currentIssue.getReadPercentage() == null || currentIssue.getReadPercentage().isEmpty()) {
            readStatusText.setText(getResources().getString(R.string.start_to_read));
            readPercentageText.setText("0%");
            readProgress.setProgress(0);
            readCompletedIcon.setVisibility(View.GONE);
        } else if (currentIssue.getReadPercentage().equals("0")) {
            readStatusText.setText(getResources().getString(R.string.start_to_read));
            readPercentageText.setText("0%");
            readProgress.setProgress(0);
            readCompletedIcon.setVisibility(View.GONE);
            readStatusText.setVisibility(View.VISIBLE);
        } else if (currentIssue.getReadPercentage().equals("100")) {
            readStatusText.setText("Completed");
            readPercentageText.setText("100");
            readProgress.setProgress(100);
            readCompletedIcon.setVisibility(View.VISIBLE);
            readPercentageText.setVisibility(View.GONE);
            readProgress.setVisibility(View.GONE);
        } else {
            readStatusText.setText(getResources().getString(R.string.progress));
            readPercentageText.setText(String.format("%s%%",currentIssue.getReadPercentage()));
            readProgress.setProgress(Integer.parseInt(currentIssue.getReadPercentage()));
            readCompletedIcon.setVisibility(View.GONE);
            readStatusText.setVisibility(View.VISIBLE);
        }
        // The button label is decided separately: any positive parsed value gives Continue, and
        // null, empty, zero or unparsable values give Read.
        if (currentIssue.getReadPercentage() == null || currentIssue.getReadPercentage().isEmpty()) {
            readButton.setText(getResources().getString(R.string.read));
        } else {
            try {
                if (Integer.parseInt(currentIssue.getReadPercentage()) > 0) {
                    readButton.setText(getResources().getString(R.string.continue_));
                } else {
                    readButton.setText(getResources().getString(R.string.read));

                }
            } catch (NumberFormatException e) {
                readButton.setText(getResources().getString(R.string.read));
            }
        }
    }


    /**
     * The host receives the magazine name, or "" when metadata or its name is missing, along with
     * the edition id, the source page code and the latest-issue flag.
     */
    private void openIssueReader(String issueId, String fromPage, Boolean readLatestIssue) {
        if (callback != null) {

            callback.onIssueSelected(magazineData != null && magazineData.getMag_Name() != null ? magazineData.getMag_Name() : "", issueId, fromPage, readLatestIssue);
        }
    }

    /**
     * Puts a price range into the adapter named by the result's special flag. Results that arrive
     * after detach, or before that adapter exists, are dropped.
     */
    public void applyPrices(GetPriceResult getPriceResult) {
        if (isAdded()) {
            if (getPriceResult.isSpecialIssue()) {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.replacePrices(getPriceResult.getPriceArrayList(), getPriceResult.getStartPosition(), getPriceResult.getEndPosition());

                }

            } else {
                if (issuesAdapter != null) {
                    issuesAdapter.updatePrices(getPriceResult.getPriceArrayList(), getPriceResult.getStartPosition(), getPriceResult.getEndPosition());
                }
            }
        }
    }


    /**
     * Progress from the host for one edition. For the top issue it updates the top card: the
     * "download" extra when present, otherwise "process_progress", shown as "<downloading> N%"
     * with the pause icon. Both are parsed as integers. Progress for any other edition hides the
     * top percentage and goes to the main or special adapter, as chosen by isSpecialIssue.
     */
    public void onDownloadProgress(Intent intent, String magazineId, String issueId, boolean isSpecialIssue) {
        // Only edition ids equal to the top issue's issueId update the top card.
        if (issueId.equals(this.issueId)) {
            downloadPercentage.setVisibility(View.VISIBLE);

            if (intent.getStringExtra("download") != null) {
                currentIssue.setDownnloadPercentage(intent.getStringExtra("download"));
                downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("download")));
                downloadButton.setImageResource(R.drawable.mag_pause);
                downloadPercentage.setText(String.format("%s %s%%", getResources().getString(R.string.downloading), intent.getStringExtra("download")));

            } else {
                // With no "download" extra, "process_progress" must be present and numeric,
                // because parseInt is applied to it.
                currentIssue.setDownnloadPercentage(intent.getStringExtra("process_progress"));
                downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                downloadPercentage.setText(String.format("%s %s%%", getResources().getString(R.string.downloading),intent.getStringExtra("process_progress")));
                downloadButton.setImageResource(R.drawable.mag_pause);
            }

            return;
        }

        // Any other edition's progress hides the top card's percentage text.
        downloadPercentage.setVisibility(View.GONE);

        if (!isSpecialIssue) {

            if (issuesAdapter != null) {
                issuesAdapter.updateDownloadProgress(intent, issueId);
            }
        } else {
            if (specialIssuesAdapter != null) {


                specialIssuesAdapter.updateDownloadProgress(intent, issueId);
            }
        }
    }

    /**
     * Logged-in users go to the host's single-issue purchase with the position string and the
     * special flag. Logged-out users get the login screen. The user id rule matches
     * toggleFavourite.
     */
    private void onIssueClick(Issues currentIssue, String position, boolean isSpecial) {
        UserDetails user = userDetails;

        if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equalsIgnoreCase("0")) {
            if (callback != null) {

                callback.onSinglePurchaseSelected(position, currentIssue, isSpecial);
            }
        } else if (callback != null) {

            callback.openLoginScreen();
        }
    }

    /**
     * For the top issue it marks currentIssue as "100" and shows the completed icon. For other
     * editions it reloads the downloading ids and marks that edition in the adapter chosen by
     * isSpecialIssue.
     */
    public void onDownloadComplete(String issueId, String magazineId, boolean isSpecialIssue) {
        if (issueId.equals(this.issueId)) {
            downloadPercentage.setVisibility(View.GONE);
            currentIssue.setDownnloadPercentage("100");
            downloadProgress.setVisibility(View.GONE);
            downloadCompleteIcon.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            // The list is reloaded from the database before the adapter gets it, so finished
            // editions drop out of the downloading set.
            downloadedIssues.clear();
            downloadedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.markEditionDownloaded(issueId);
                    issuesAdapter.setDownloadingIds(downloadedIssues);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.markDownloadComplete(issueId);
                    specialIssuesAdapter.setActiveDownloads(downloadedIssues);
                }
            }

        }
    }

    /**
     * For the top issue it only restores the download icon. For other editions it reloads the
     * downloading ids and refreshes that one row in the adapter chosen by the flag.
     */
    public void updateDownloadedIssue(String magazineId, String issueId, boolean isSpecialIssue) {


        if (issueId.equals(this.issueId)) {
            downloadButton.setImageResource(R.drawable.mag_download);
        } else {

            downloadedIssues.clear();
            downloadedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadingIds(downloadedIssues);
                    issuesAdapter.notifyEditionChanged(issueId);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.setActiveDownloads(downloadedIssues);
                    specialIssuesAdapter.notifyEditionChanged(issueId);
                }
            }
        }
    }



    /**
     * For other editions it reloads the downloading ids and refreshes that row. For the top issue
     * it shows the "waiting to download" text and the pause icon.
     */
    public void onDownloadStateChange(String issueId, String magazineId, boolean isSpecialIssue) {
        if (!issueId.equals(this.issueId)) {
            downloadedIssues.clear();
            downloadedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {

                    issuesAdapter.setDownloadingIds(downloadedIssues);

                    issuesAdapter.notifyEditionChanged(issueId);
                }
            } else {
                if (specialIssuesAdapter != null) {
                    specialIssuesAdapter.setActiveDownloads(downloadedIssues);
                    specialIssuesAdapter.notifyEditionChanged(issueId);
                }

            }
        } else {

            downloadPercentage.setVisibility(View.VISIBLE);
            downloadPercentage.setText(getResources().getString(R.string.waitingtodownload));
            downloadButton.setImageResource(R.drawable.mag_pause);
        }

    }

    /**
     * The end of the section chain: the progress spinner is hidden whatever the result. Categories
     * show only when non-empty and the title is not geo-blocked.
     */
    @Override
    public void onSectionCategories(ArrayList categories) {
        progressLayout.setVisibility(View.GONE);
        if (categories != null && !categories.isEmpty()&&!isGeoBlocked) {
            popularCategoriesLayout.setVisibility(View.VISIBLE);
            popularCategoriesRecyclerView.setAdapter(new CategoryAdapter(categories,context,""));
        }
    }

    @Override
    public void onGuestLoginFailed() {

    }

    @Override
    public void onGuestLoginSuccess(UserDetails userDetails, Bundle bundle) {


    }

    /**
     * true shows the selected favourite icon and false shows the outline icon.
     */
    private void updateFavouriteIcon(boolean favourite) {
        if (favourite) {
            favouriteButton.setImageResource(R.drawable.mag_selected_fav);
        } else {
            favouriteButton.setImageResource(R.drawable.mag_fav);
        }
    }

    /**
     * Checks for an exact "free" in any case, unlike the contains tests elsewhere. "Free" matches,
     * but "FREE issue" and "1.99" do not.
     */
    private boolean isEmptyOrFree(String price) {
        return price == null || price.isEmpty() || price.equalsIgnoreCase("free");
    }

    /**
     * Binds the first issue to the top card: cover, date, download and read state, tablet
     * description, gold status, badge, favourite, showcase, and the download-tap handler. It then
     * calls updateActionButtons and starts exactly one next load: other editions for a geo-blocked
     * title, else articles, else special issues, else related magazines. It expects a non-empty
     * issue list and price list, because get(0) is read from both.
     */
    private void bindIssueDetails(final IssueDetailsHolder detailsHolder) {
        if (detailsHolder != null) {

            // forexPrice is set here, before fetchIssuePrices runs in onDetailsLoaded.
            forexPrice = detailsHolder.getForexPrice();
            issuesLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);

            if (magazineData != null) {


                RequestOptions options;

                // Only the app's default night mode picks the dark placeholder; a night theme that
                // only follows the system keeps the grey one.
                int mode = AppCompatDelegate.getDefaultNightMode();
                if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                    options = new RequestOptions().placeholder(R.color.place_holder_night).dontAnimate();
                } else {
                    options = new RequestOptions().placeholder(R.color.place_holder_grey).dontAnimate();
                }


                CdnUrls imgUrls = new CdnUrls(context);

                // The first issue becomes currentIssue, and its edition id becomes issueId, which
                // the click handlers and download callbacks compare against.
                Issues firstIssue = detailsHolder.getIssueList().get(0);
                glideRequests.load(CdnUrls.thumbnailUrl(firstIssue.getEditionImage())).apply(options).into(coverImage);
                glideRequests.load(imgUrls.pageViewUrl(firstIssue.getEditionImage())).apply(options).into(coverImage);

                issueDateText.setText(firstIssue.getEditionName());
                currentIssue = firstIssue;
                issueId = currentIssue.getEditionId();

                // editionImage is the thumbnail URL, used for sharing and sent to the host.
                editionImage = CdnUrls.thumbnailUrl(firstIssue.getEditionImage());

                // The host gets the loaded user, rates, metadata, thumbnail, issue list and gold
                // status before any buttons are decided.
                if (callback != null)
                    callback.onMagazineDataLoaded(userDetails, forexPrice, magazineData, editionImage, detailsHolder.getIssueList(), detailsHolder.getGoldStatus());
                editionName = firstIssue.getEditionName();
                editionDescription = firstIssue.getEditionDescription();
                // The top issue's price is the first entry of the holder's price list. An empty or
                // "free" value counts as free in updateActionButtons.
                issuePrice = ((SingleIssuePrice) detailsHolder.getIssuePriceList().get(0)).getPrice();

                // An empty download percentage skips the progress bar. Parse errors here and in
                // updateReadProgress are logged and the binding goes on.
                try {
                    if (!currentIssue.getDownloadPercentage().isEmpty())
                        downloadProgress.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
                    updateReadProgress();
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                // Reads getDownloadPercentage outside the try, so it expects a non-null
                // percentage.
                if (currentIssue.getDownloadPercentage().equals("100")) {
                    downloadPercentage.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    downloadCompleteIcon.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadCompleteIcon.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                }

                if (currentIssue.getReadPercentage() == null || currentIssue.getReadPercentage().isEmpty()) {
                    readButton.setText(getResources().getString(R.string.read));
                } else {
                    try {
                        if (Integer.parseInt(currentIssue.getReadPercentage()) > 0) {
                            readButton.setText(getResources().getString(R.string.continue_));
                        } else {
                            readButton.setText(getResources().getString(R.string.read));
                        }

                    } catch (NumberFormatException e) {
                        readButton.setText(getResources().getString(R.string.read));
                    }
                }

                // Tablets show "<edition> | <language>,<country>". The edition name gets the
                // darker span from index 0 to its length, and the rest gets the lighter span.
                if (isTabletLayout()) {
                    String launchDate = firstIssue.getEditionName();
                    String displayText = launchDate + " | " + magazineData.getMagLanguage() + "," + magazineData.getMagCountry();

                    SpannableString spannableString = new SpannableString(displayText);

                    ForegroundColorSpan launchDateSpan = new ForegroundColorSpan(Color.parseColor("#434343"));

                    ForegroundColorSpan languageCountrySpan = new ForegroundColorSpan(Color.parseColor("#929292"));

                    spannableString.setSpan(launchDateSpan, 0, launchDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableString.setSpan(languageCountrySpan, launchDate.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    String description;
                    // pcat "154" uses the newspaper description heading. The HTML puts bold
                    // headings before the magazine and issue descriptions.
                    if (detailsHolder.getMetaData().getPcat().equals("154")) {
                        description = "<b>" + getResources().getString(R.string.newspaper_description) + ":</b><br/>" + magazineData.getMag_description() + "<br/><b>" + getResources().getString(R.string.issuedescription) + ":</b><br/>" + firstIssue.getEditionDescription();
                    } else {
                        description = "<b>" + getResources().getString(R.string.magdescription) + ":</b><br/>" + magazineData.getMag_description() + "<br/><b>" + getResources().getString(R.string.issuedescription) + ":</b><br/>" + firstIssue.getEditionDescription();
                    }


                    if (descriptionText != null) {
                        descriptionText.setText(Html.fromHtml(description));
                    }
                    if (publisherName != null) {
                        publisherName.setText(String.format("%s: %s", getActivity().getString(R.string.publishedby), magazineData.getPublisherName()));
                    }
                    issueDateText.setText(launchDate);
                }

                // Gold statuses "1" and "2" grant access and are stored. "3" is stored without
                // access. Geo-based gold is stored as "1" with access. Other statuses leave the
                // earlier values in place.
                if (detailsHolder.getGoldStatus().equalsIgnoreCase("1") || detailsHolder.getGoldStatus().equalsIgnoreCase("2")) {
                    hasGoldAccess = true;
                    goldStatus = detailsHolder.getGoldStatus();
                } else if (detailsHolder.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else if (detailsHolder.isGeoBasedGoldUser()) {
                    hasGoldAccess = true;
                    goldStatus = "1";
                }
                // Download tap handler. Guest evrivo downloads without a login check. A
                // guest-blocked user gets the error prompt and a subscriber gets the upgrade
                // prompt, each only when online and otherwise a toast. Everyone else downloads.
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (guestEvrivo.equalsIgnoreCase("1")) {
                            downloadIssue(issueId, detailsHolder);
                            try {
                                // Comparing constant states tells whether the button still shows
                                // the download icon rather than pause, so only taps that start a
                                // download are recorded.
                                if (downloadButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.mag_download).getConstantState()) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("OS", "Android");
                                    params.put("Engagement", "MP - Download Click");
                                    params.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(getActivity(), params);
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        } else {
                            // Logged-in users get the checks below, and logged-out users get the
                            // login prompt.
                            if (refreshUserLogin()) {
                                // Both prompts need a network transport. Without one, a long toast
                                // asks the user to check the connection.
                                if (isGuestBlocked) {
                                    if (AppUtils.hasActiveTransport(context)) {
                                        new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS)
                                                .show(getParentFragmentManager(), null);

                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                                    }
                                } else if (isSubscriber) {
                                    // The upgrade event names the stored purchase platform in its
                                    // landing page text.
                                    String platform = UserPrefs.getInstance(context).getStringWithDefault("purchased_platform", "");

                                    Map<String, Object> params = new HashMap<>();
                                    params.put("OS", "Android");
                                    params.put("Landing Page", "MDP - Download - " + platform + " Upgrade Popup Page");
                                    params.put("Engagement", "Upgrade");
                                    params.put("Page", "Magazine Page");
                                    AppUtils.trackEngagement(context, params);

                                    if (AppUtils.hasActiveTransport(context)) {
                                        new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.SHOW_UPGRADE)
                                                .show(getParentFragmentManager(), null);
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    downloadIssue(issueId, detailsHolder);
                                    try {
                                        if (downloadButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.mag_download).getConstantState()) {
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("OS", "Android");
                                            params.put("Engagement", "MP - Download Click");
                                            params.put("Page", "Magazine Page");
                                            AppUtils.trackEngagement(getActivity(), params);
                                        }
                                    } catch (Exception e) {
                                        ErrorReporter.logException(e);
                                    }
                                }
                            } else showLoginPrompt();
                        }
                    }
                });

                // mag_gold "1" shows the badge, "0" hides it, and any other value leaves the
                // layout default.
                if (magazineData.getMag_gold().equalsIgnoreCase("1")) {
                    goldBadge.setVisibility(View.VISIBLE);
                } else if (magazineData.getMag_gold().equalsIgnoreCase("0")) {
                    goldBadge.setVisibility(View.GONE);
                }

                // The favourite icon follows the holder's flag until onToggled changes it.
                updateFavouriteIcon(detailsHolder.isFavourite());

                // Geo blocking is a substring test: the title's geoBlock text must contain the
                // defaultStore preference value.
                if (magazineData.getGeoBlock() != null && !magazineData.getGeoBlock().isEmpty() && magazineData.getGeoBlock().contains(UserPrefs.getInstance(getContext()).getStringPref("defaultStore"))) {
                    isGeoBlocked = true;
                }

                pcat = detailsHolder.getMetaData().getPcat();
                // The showcase appears once: only when it has not been shown before, no favourites
                // are stored, the user is logged in, and the title is not geo-blocked. It reads
                // userDetails without a null check.
                boolean result = UserPrefs.getInstance(getActivity()).getBoolean("fav_showcase", false);
                if (!result && dbHelper.getFavoritesCount() == 0 && userDetails.getUserID() != null && !userDetails.getUserID().equals("0") && !isGeoBlocked) {
                    showFavouriteShowcase();
                }


                // Buttons are decided from the holder's status and lists, with issuePrice from the
                // first price entry.
                updateActionButtons(detailsHolder.getGoldStatus(), detailsHolder.getSubscribedIssueListArray(), detailsHolder.getSingleIssuePurchasedList(), issuePrice, detailsHolder.getExpiryDate());

                // The same geo test as above decides the next load. A geo-blocked title hides the
                // host progress and loads other editions, which go on to similar and popular
                // titles.
                if (magazineData.getGeoBlock() != null && !magazineData.getGeoBlock().isEmpty() && magazineData.getGeoBlock().contains(UserPrefs.getInstance(getContext()).getStringPref("defaultStore"))) {

                    if (callback != null) callback.hideProgress();
                    loadOtherEditions(magazineData.getPcat());

                } else if (magazineData.getIsArticleAvailable().equals("1")) {
                    // Articles come back in onArticlesLoaded with the saved articlePath as the
                    // location.
                    MagazineArticlesTask articlesTask = new MagazineArticlesTask("GetMagazineArticles");
                    articlesTask.start(this, magazineId, "0", articlePath, getContext());
                } else if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                    // Constructing the loader is the only call made here; results arrive in
                    // onIssueDetailsLoaded.
                    new IssueDetailsLoader(this, magazineId, "10", loadType);
                } else {
                    loadRelatedMagazines();
                }
            }
        }
    }

    /**
     * Sets canRead, then hides every action button and shows the set for the first matching case:
     * SRZ or status "4"; gold "1" or "2" on a gold title; subscribed issue; single-issue purchase
     * or free price; status "3" on a gold title under the gold-lite limit; otherwise the
     * subscribe, plans or offer buttons plus Preview. Geo blocking then hides almost everything,
     * and buy-now cases can finally show the subscribe button as "buy now".
     */
    private void updateActionButtons(String status, ArrayList issuesTable, ArrayList singleIssuesTable, String price, long expiryDate) {
        // Same status mapping as bindIssueDetails, so a later purchase notification can switch on
        // gold access.
        if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2")) {
            hasGoldAccess = true;
            goldStatus = status;
        } else if (status.equalsIgnoreCase("3")) {
            goldStatus = status;
        }

        // canRead is true for status "4", fromSrz, or a library id longer than two characters
        // without gold "1"/"2". Otherwise it needs a logged-in user plus gold access, a subscribed
        // or purchased issueId, or a free price. Example: status "0", no library id, logged in,
        // unpurchased "1.99" gives false and resets the download bar to 0.
        if (!status.equalsIgnoreCase("4") && !fromSrz) {
            if (evrivoLibId == null || evrivoLibId.length() <= 2 || status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2")) {
                if (refreshUserLogin() && (hasGoldAccess || issuesTable.contains(issueId) || singleIssuesTable.contains(issueId) || isEmptyOrFree(price))) {
                    canRead = true;
                } else {
                    canRead = false;
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadCompleteIcon.setVisibility(View.GONE);
                    downloadProgress.setProgress(0);

                }
            } else {
                // Library-id readers can always read, and the download area is shown.
                canRead = true;
                downloadLayout.setVisibility(View.VISIBLE);
            }
        } else {
            canRead = true;
            downloadLayout.setVisibility(View.VISIBLE);
        }

        // For magazine id 29971, a user whose mag_gold_lst_ad_dt is null or "0" has the title's
        // mag_gold set to "0" before the button cases below read it.
        if (magazineId != null && !magazineId.isEmpty() && magazineId.equalsIgnoreCase("29971")) {
            UserDetails user = userDetails;
            if (user != null) {
                if (user.getMag_gold_lst_ad_dt() == null || user.getMag_gold_lst_ad_dt().equalsIgnoreCase("0")) {
                    magazineData.setMag_gold("0");
                }
            }
        }

        // Everything is hidden first, so a redraw from onPurchaseUpdated starts clean and does not
        // keep buttons from an earlier state.
        readLayout.setVisibility(View.GONE);
        readButton.setVisibility(View.GONE);
        previewButton.setVisibility(View.GONE);
        goldLiteButton.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
        viewAllPlansButton.setVisibility(View.GONE);
        notAvailableButton.setVisibility(View.GONE);
        coverImage.setClickable(true);
        downloadLayout.setClickable(true);

        // Gold-lite picks are capped at 5, or at 3 when the goldType preference is "4".
        final int defaultMagazineLimit = 5;
        final int restrictedMagazineLimit = 3;

        int goldMagazineLimit = defaultMagazineLimit;

        if (!(UserPrefs.getInstance(context).getStringWithDefault("goldType", "").isBlank()) &&
                UserPrefs.getInstance(context).getStringWithDefault("goldType", "").equalsIgnoreCase("4")) {
            goldMagazineLimit = restrictedMagazineLimit;
        }
        // Same label rule as in onCreateView and bindIssueDetails: "read for free" for logged-out
        // Indian-currency users, otherwise Read or Continue from the read percentage.
        if (AppUtils.isIndianCurrency(getContext()) && !refreshUserLogin()) {

            readButton.setText(getResources().getString(R.string.read_for_free));

        } else {
            if (currentIssue.getReadPercentage() == null || currentIssue.getReadPercentage().isEmpty()) {
                readButton.setText(getResources().getString(R.string.read));
            } else {

                try {
                    if (Integer.parseInt(currentIssue.getReadPercentage()) > 0) {
                        readButton.setText(getResources().getString(R.string.continue_));
                    } else {
                        readButton.setText(getResources().getString(R.string.read));

                    }
                } catch (NumberFormatException e) {
                    readButton.setText(getResources().getString(R.string.read));
                }

            }

        }

        // SRZ readers and status "4" only get Read, with no subscribe options.
        if (fromSrz || status.equals("4")) {
            readButton.setVisibility(View.VISIBLE);
            readLayout.setVisibility(View.VISIBLE);
        } else if ((status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2")) && magazineData.getMag_gold().equalsIgnoreCase("1")) {

            // Gold status only opens a title whose mag_gold is "1".
            readButton.setVisibility(View.VISIBLE);
            readLayout.setVisibility(View.VISIBLE);

        } else if (issuesTable.contains(issueId)) {

            readButton.setVisibility(View.VISIBLE);
            readLayout.setVisibility(View.VISIBLE);

        } else if (singleIssuesTable.contains(issueId) || isEmptyOrFree(price)) {
            // A purchased or free issue still offers subscription when the title has one: View All
            // Plans when mag_gold is "0", Subscribe otherwise.
            readButton.setVisibility(View.VISIBLE);
            readLayout.setVisibility(View.VISIBLE);

            // Single issue purchased or free
            if (magazineData.getIsSubAvailable().equalsIgnoreCase("1")) {
                if (magazineData.getMag_gold().equalsIgnoreCase("0")) {
                    viewAllPlansButton.setVisibility(View.VISIBLE);
                } else {
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (status.equalsIgnoreCase("3") && magazineData.getMag_gold().equalsIgnoreCase("1")
                && dbHelper.getGoldMagazineIds(dbHelper.getUserDetails().getUuID(), "2").length < goldMagazineLimit) {

            // Gold-lite shows when fewer than the limit of ids are returned by getGoldMagazineIds
            // for the current uuid with "2".
            goldLiteButton.setVisibility(View.VISIBLE);
            // Preview is added only when this magazine is not among the stored gold magazines.
            if (dbHelper.getGoldMagazines().stream().filter(magazine -> isCurrentMagazine(this, (Magazines) magazine)).toList().isEmpty()) {
                previewButton.setVisibility(View.VISIBLE);
            }

        } else {
            // The fallback for locked issues always ends with Preview visible. Which buy button
            // shows depends on expiry, free-trial and mag_gold.
            subscribeButton.setVisibility(View.VISIBLE);
            // A non-zero expiry means an expired subscription: the renew text shows with View All
            // Plans for mag_gold "0", or Subscribe with the gold pitch otherwise.
            if (expiryDate != 0) {
                if (magazineData.getMag_gold().equalsIgnoreCase("0")) {
                    viewAllPlansButton.setVisibility(View.VISIBLE);
                    subscribeButton.setVisibility(View.GONE);
                } else {
                    viewAllPlansButton.setVisibility(View.GONE);
                    subscribeButton.setVisibility(View.VISIBLE);
                }
                offerText.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

                // expiryDate is in seconds, so it is multiplied by 1000 for Calendar, which then
                // formats it as dd-MM-yyyy.
                calendar.setTimeInMillis(expiryDate * 1000);
                String date = DateFormat.format("dd-MM-yyyy", calendar).toString();
                String text = magazineData.getMag_gold().equalsIgnoreCase("0") ?
                        "Your subscription has <font color='#FF0000'>expired on " + date + "</font>" +
                                "<br/> Please renew it to read this title again." :
                        "Your subscription has <font color='#FF0000'>expired on " + date + "</font>" +
                                "<br/> Please subscribe to Evrorex GOLD to read this title along with " + goldMagsLimit + "+ other magazines and newspapers.";
                // Html.fromHtml renders the font tag, so the expiry part shows in red.
                offerText.setText(Html.fromHtml(text));
            } else if (!AppUtils.isIndianCurrency(getContext()) && magazineData.getFreeTrialAvailable() != null && !magazineData.getFreeTrialAvailable().equals("null") && !magazineData.getFreeTrialAvailable().equals("") && !UserPrefs.getInstance(getContext()).getBoolean("gold_offer_user", false)) {
                if (magazineData.getFreeTrialAvailable().equals("7")) {
                    viewAllPlansButton.setVisibility(View.VISIBLE);
                    subscribeButton.setVisibility(View.GONE);
                    viewAllPlansButton.setText(context.getResources().getString(R.string.try_frer_for_7_days_now));
                } else if (magazineData.getFreeTrialAvailable().equals("30")) {
                    viewAllPlansButton.setVisibility(View.VISIBLE);
                    subscribeButton.setVisibility(View.GONE);
                    viewAllPlansButton.setText(context.getResources().getString(R.string.try_free_30_days_now));
                }
            } else if (magazineData.getMag_gold().equalsIgnoreCase("0")) {

                // Titles with mag_gold "0" use View All Plans instead of Subscribe.
                viewAllPlansButton.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.GONE);
            }
            previewButton.setVisibility(View.VISIBLE);
        }

        // For a geo-blocked title, isGeoBlocked is set and every action, section and header view
        // is hidden except the geo notes. This overrides all the cases above.
        if (magazineData.getGeoBlock() != null && !magazineData.getGeoBlock().isEmpty() && magazineData.getGeoBlock().contains(UserPrefs.getInstance(getContext()).getStringPref("defaultStore"))) {
            isGeoBlocked = true;
            readButton.setVisibility(View.GONE);
            goldLiteButton.setVisibility(View.GONE);
            notAvailableButton.setVisibility(View.GONE);
            issuesLayout.setVisibility(View.GONE);
            otherMagazineLayout.setVisibility(View.GONE);
            articlesLayout.setVisibility(View.GONE);
            popularCategoriesLayout.setVisibility(View.GONE);
            specialIssueLayout.setVisibility(View.GONE);
            trendingClipsLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);
            viewAllPlansButton.setVisibility(View.GONE);
            notesText.setVisibility(View.GONE);
            offerText.setVisibility(View.GONE);
            issueDateText.setVisibility(View.GONE);
            topImageLayout.setVisibility(View.GONE);

            // The tablet-only and optional views below are null-checked because the phone layout
            // may not contain them.
            geoBlockNotesLayout.setVisibility(View.VISIBLE);
            if (latestIssueMenu != null) {
                latestIssueMenu.setVisibility(View.GONE);
            }
            if (actionLayout != null) {
                actionLayout.setVisibility(View.GONE);
            }
            if (tabDescriptionLayout != null) {
                tabDescriptionLayout.setVisibility(View.GONE);
            }

        } else {
            // Notes appear only when non-empty and not the text "null", and only for titles that
            // are not geo-blocked.
            if (magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {
                notesText.setVisibility(View.VISIBLE);
                notesText.setText(magazineData.getMag_Notes());
            }
        }

        // The spinner is shown here, and the last section of the chain hides it again.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        // At most one of these applies: an active free trial, an active campaign without gold, or
        // a discount coupon. Each shows Subscribe with the "buy now" label, and the first two
        // require status other than "1".
        if(!(context == null)) {
            if (AppUtils.isIndianCurrency(context) && dbHelper.isFreeTrialActive(userDetails.getUuID(), "1") && !status.equalsIgnoreCase("1")) {
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setText(context.getResources().getString(R.string.buy_now));
            }else if ((CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext())) && !dbHelper.hasActiveGoldAccess(userDetails.getUuID(), "1") && !status.equalsIgnoreCase("1")) {
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setText(context.getResources().getString(R.string.buy_now));
            }else if(CouponDateHelper.INSTANCE.hasDiscountCoupon(context)){
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setText(context.getResources().getString(R.string.buy_now));
            }
        }


    }

    /**
     * isGeoBlocked blocks the cover tap and popular categories. analyticsSent limits the page-view
     * event to once.
     */
    private boolean isGeoBlocked = false, analyticsSent = false;
    /**
     * Set when the favourite showcase reports state 2. toggleFavourite then records the tap as a
     * showcase click.
     */
    private boolean showcaseFavClicked = false;

    /**
     * Points a tap-target prompt at the favourite button, using newspaper wording for pcat "154".
     * The "fav_showcase" preference is set right after show, so the prompt appears only once
     * whether or not it is tapped.
     */
    private void showFavouriteShowcase() {

        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(R.id.mobile_favourite_imageview)
                .setPrimaryText(pcat.equals("154") ? getResources().getString(R.string.fav_newspaper_show_case_test) : getResources().getString(R.string.fav_show_case_test))
                .setPrimaryTextTypeface(SecondaryFontLoader.getTypeface(getActivity()))
                .setPrimaryTextSize(R.dimen.sp16)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // Only state 2 records the showcase engagement and marks the next
                        // favourite tap as coming from the showcase.
                        if (state == 2) {
                            AppUtils.trackFavoriteEngagement(getActivity(), "ShowCase - Fav");
                            showcaseFavClicked = true;
                        }
                    }
                })
                .show();


        // Setting the flag here, not in the listener, means a dismissed prompt also counts as
        // shown.
        UserPrefs.getInstance(getActivity()).setBoolean("fav_showcase", true);

    }

    /**
     * Asks the user to enable notifications. OK records an event and opens this app's system
     * settings page; Cancel records an event and closes the dialog.
     */
    private void showNotificationDialog() {

        new AlertDialog.Builder(context)
                .setTitle("Enable Notifications")
                .setMessage("Please enable notifications to get real-time updates when the latest issue of your favorite title goes live.")
                .setPositiveButton("OK", (dialog, which) -> {
                    // Redirect to app settings
                    Map<String, Object> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Engagement", "MP - Notification Dialog Ok Click");
                    params.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), params);
                    // The package URI sends the settings screen straight to this app's details
                    // page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("OS", "Android");
                    params.put("Engagement", "MP - Notification Dialog Cancel Click");
                    params.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), params);

                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Starts ComposeMainActivity in date-picker mode with the selected range as LocalDate.toString
     * ISO text, plus the magazine id and name and the filtered issues. A null filter sends an
     * empty list.
     */
    private void launchDatePicker(LocalDate startDate, LocalDate endDate, List filter) {
        ArrayList<Issues> issueList = new ArrayList<>();
       // The filter is copied into an ArrayList because putParcelableArrayListExtra needs that
       // type.
       if(filter!=null){
           issueList.addAll(filter);
       }

        Intent intent = new Intent(requireContext(), ComposeMainActivity.class);
        intent.putExtra("DATE_PICKER", true);
        intent.putExtra("startDate", startDate.toString());
        intent.putExtra("endDate", endDate.toString());
        intent.putExtra("magazineId", magazineId);
        intent.putExtra("magazineName",magazineName);
        intent.putParcelableArrayListExtra("filterList", issueList);
        startActivity(intent);
    }


    /**
     * Stamps the issue with this magazine's mid and passes it to the host with the access status
     * code. The special flag is true only when getIsSpecialIssue is "1", and the last argument is
     * always true. With no callback attached nothing happens.
     */
    private void requestIssueAccess(Issues currentIssue, String status, String userId) {
                if (callback != null) {
                    currentIssue.setMid(magazineId);
                    callback.onIssueTapped(currentIssue, status, userId, currentIssue.getIsSpecialIssue() != null && currentIssue.getIsSpecialIssue().equalsIgnoreCase("1"), true);
                }

    }

    /**
     * Opens PDFActivity at a shared bookmark page and finishes the host activity. An isArticle of
     * "" gives hasToShowSubscription false, because only "0" makes it true.
     */
    public void openPdfBookmark(String sharingId, String sharingPage, String isArticle) {

        Log.e("start", "yes");
        Intent issueViewer = createPdfIntent(magazineName, magazineId, sharingId, isArticle);

        issueViewer.putExtra("user_selected", "bookmark");

        issueViewer.putExtra("page", sharingPage);
        issueViewer.putExtra("isIssueScreen", true);

        // Request code 250, and finish is called right after starting the reader.
        startActivityForResult(issueViewer, 250);
        getActivity().finish();
    }

    /**
     * Builds a view intent for the PDF reader with CLEAR_TOP, so an existing reader above it in
     * the task is reused and the activities above that are cleared.
     */
    private Intent createPdfIntent(String issueName, String magazineId, String editionId, String hasToShowSubscription) {
        Intent pdfViewer = new Intent(context, PDFActivity.class);
        pdfViewer.putExtra("magazineName", issueName);
        pdfViewer.putExtra("magazineId", magazineId);
        // String concatenation turns a null edition id into the text "null" instead of a null
        // extra.
        pdfViewer.putExtra("editionId", "" + editionId);
        // hasToShowSubscription is true only when the fourth argument equals "0".
        pdfViewer.putExtra("hasToShowSubscription", hasToShowSubscription.equalsIgnoreCase("0"));
        pdfViewer.putExtra("fromSRZ", fromSrz);
        pdfViewer.setAction(Intent.ACTION_VIEW);
        pdfViewer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return pdfViewer;
    }

    /**
     * Stores the four values under the same keys that onCreate reads and onSaveInstanceState
     * writes.
     */
    public static MagazineDetailFragment newInstance(final String magazineId, final String sharingId, final String sharingPage, boolean fromSrz) {

        MagazineDetailFragment magazineDetailFragment = new MagazineDetailFragment();

        Bundle arguments = new Bundle();

        arguments.putString("arg_magazine_id", magazineId);
        arguments.putString("arg_sharing_id", sharingId);
        arguments.putString("arg_sharing_pgno", sharingPage);
        arguments.putBoolean("from_srz", fromSrz);

        magazineDetailFragment.setArguments(arguments);

        return magazineDetailFragment;
    }

    /**
     * Set by updateActionButtons. It controls whether the top card's download controls follow
     * progress and whether downloadIssue dispatches or asks the host to subscribe.
     */
    private boolean canRead = true;

    /**
     * Replaced in onCreate by the app-config value or "9000". Shown in the expired-subscription
     * text as the count of other titles.
     */
    private String goldMagsLimit = "10000";


    /**
     * Heading of the related row. onRelatedMagazinesLoaded changes it to the newspaper wording for
     * pcat "154".
     */
    private TextView relatedMagazineText;

    /**
     * On API 33 and later, a missing POST_NOTIFICATIONS grant shows the settings dialog. Earlier
     * versions do nothing here.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                showNotificationDialog();
            }
        }
    }


    /**
     * Any screen_type other than "1" is treated as the tablet layout, the same split used in
     * onCreateView.
     */
    private boolean isTabletLayout() {
        return !getResources().getString(R.string.screen_type).equalsIgnoreCase("1");
    }

    /**
     * True for the large and xlarge size buckets, by masking the screen-layout size bits.
     */
    final boolean isLargeScreen(Context c) {
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reloads userDetails from the database on every call and returns whether the user id marks a
     * login. Callers rely on this side effect to refresh userDetails.
     */
    private boolean refreshUserLogin() {
        userDetails = dbHelper.getUserDetails();

        return !(userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0"));
    }

    /**
     * Throws ClassCastException if the host activity does not implement HostCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is taken from getActivity only when the context is an Activity, and a host
        // that does not implement HostCallback fails the cast.
        if (context instanceof Activity) {
            callback = (HostCallback) getActivity();
        }
        // The attach context is kept and used by handlers and dialogs. onDetach does not clear it.
        this.context = context;
    }

    /**
     * Raw list of Articles set by onArticlesLoaded. EZRead gets it as is, and the favourite event
     * reads its first item.
     */
    ArrayList articleList = new ArrayList<>();
    /**
     * Issues given to the host in onPurchaseUpdated; onDetailsLoaded refreshes it only on the
     * loadType "2" path.
     */
    ArrayList issueList = new ArrayList<>();

    /**
     * Saves the article path along with the creation arguments, so onCreate can restore all five
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("arg_article_path", articlePath);
        outState.putString("arg_magazine_id", magazineId);
        outState.putString("arg_sharing_id", sharingId);
        outState.putString("arg_sharing_pgno", sharingPage);
        outState.putBoolean("from_srz", fromSrz);
    }

    /**
     * Decides subscriber status before the first load, because the adapters receive isSubscriber
     * when they are built. An empty upgrade_sku_type or "subscription" runs the check; any other
     * value forces isSubscriber false. It then starts the chain with loadIssues("0").
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type").isEmpty() && UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type") != null) {
            if (UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type").equalsIgnoreCase("subscription")) {
                checkSubscriptionStatus();
            } else {
                isSubscriber = false;
            }
        } else {
            checkSubscriptionStatus();
        }
        // Load type "0" makes the first details callback build fresh adapters.
        loadIssues("0");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page-duration event includes the title's language code, or "" before metadata loads.
        String langCode = magazineData != null&&magazineData.getLangCode()!=null ? magazineData.getLangCode() : "";
        UtilsKt.trackPageDuration(requireContext(), "page_view", userDetails, null, UserPrefs.getInstance(requireContext()).getEventSection(), true, "mdp", null, null, langCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A page view is recorded on every resume, with userDetails as it is at that moment.
        UtilsKt.trackEventBasic(requireContext(), "page_view", userDetails, null,AppConstants.MAGAZINE_DETAIL_PAGE, true,"mdp");

        // Returning from the reader updates the top card from currentIssue's stored download and
        // read values; download controls change only when canRead.
        if (currentIssue != null && canRead) {
            if (currentIssue.getDownloadPercentage().equals("100")) {
                downloadPercentage.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                downloadCompleteIcon.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);

            } else {

                downloadCompleteIcon.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }

        }
        if (currentIssue != null) {
            updateReadProgress();
        }

    }

    /**
     * A successful favourite may show the notification dialog. The progress is hidden, the home
     * screen is flagged to refresh its favourites, and the icon shows the new state.
     */
    @Override
    public void onToggled(boolean result) {
        if (!isAdded()) return;
        if (result)
            requestNotificationPermission();
        if (callback != null) callback.hideProgress();
        // "home_favourite_refresh" is set after every toggle, whether the result is true or false.
        UserPrefs.getInstance(getActivity()).setBoolean("home_favourite_refresh", true);
        updateFavouriteIcon(result);
    }


    /**
     * Dispatches a download for the top card. It finds the issue by edition id (ignoring case) in
     * the holder's list, then applies the same status rules as the row handlers, except that "3"
     * and "4" come from the holder's subscribed and single-issue purchase lists. When canRead is
     * false it asks the host to subscribe instead. An id that is not found does nothing.
     */
    public void downloadIssue(String issueId, IssueDetailsHolder detailsHolder) {

        Issues issue = null;

        // Guest evrivo goes straight to status "16" without the new-user or canRead checks.
        if (guestEvrivo.equalsIgnoreCase("1")) {

            for (int i = 0; i < detailsHolder.getIssueList().size(); i++) {
                if (detailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(issueId)) {
                    issue = detailsHolder.getIssueList().get(i);
                    break;
                }
            }
            if (issue != null) {

                requestIssueAccess(issue, "16", userDetails.getUserID());

            }
        } else {
            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                AppUtils.showLoginForPurchase(getActivity());
            } else {
                // canRead from updateActionButtons decides whether to dispatch or send the user to
                // subscription.
                if (canRead) {
                    for (int i = 0; i < detailsHolder.getIssueList().size(); i++) {
                        if (detailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(issueId)) {
                            issue = detailsHolder.getIssueList().get(i);
                            break;
                        }
                    } if (issue != null) {

                        // A price containing "free", "Free" or "FREE" gives status "5". Status
                        // "4", fromSrz, or a library id without gold "1"/"2" gives "16".
                        if (!issue.getEditionPrice().contains("free") && !issue.getEditionPrice().contains("Free") && !issue.getEditionPrice().contains("FREE")) {

                            if (!goldStatus.equalsIgnoreCase("4")) {
                                if (fromSrz) {
                                    requestIssueAccess(issue, "16", userDetails.getUserID());
                                } else {
                                    if (evrivoLibId != null && evrivoLibId.length() > 2 && !goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2")) {

                                        requestIssueAccess(issue, "16", userDetails.getUserID());
                                    } else {
                                        if (!hasGoldAccess) {

                                            // Without gold access, a subscribed edition gives "3",
                                            // a purchased single issue gives "4", and any other
                                            // gives "7".
                                            if (detailsHolder.getSubscribedIssueListArray().contains(issue.getEditionId())) {

                                                requestIssueAccess(issue, "3", userDetails.getUserID());
                                            } else {
                                                if (detailsHolder.getSingleIssuePurchasedList().contains(issue.getEditionId())) {

                                                    requestIssueAccess(issue, "4", userDetails.getUserID());
                                                } else {
                                                    requestIssueAccess(issue, "7", userDetails.getUserID());
                                                }
                                            }
                                        } else {
                                            if (goldStatus.equalsIgnoreCase("1")) {

                                                requestIssueAccess(issue, "1", userDetails.getUserID());
                                            } else {
                                                if (goldStatus.equalsIgnoreCase("2")) {

                                                    requestIssueAccess(issue, "2", userDetails.getUserID());
                                                }
                                            }
                                        }

                                    }
                                }
                            } else {

                                requestIssueAccess(issue, "16", userDetails.getUserID());
                            }
                        } else {

                            requestIssueAccess(issue, "5", userDetails.getUserID());
                        }
                    }
                } else {
                    // The host receives the top issue's id and the title's mag_gold value to open
                    // subscription.
                    callback.onSubscribeRequested(this.issueId, magazineData.getMag_gold());

                }
            }
        }

    }

    /**
     * One handler for every clickable view here, chosen by view id. Most cases record an
     * engagement event before acting.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.share_layout:
                if (callback != null) {
                    // Shares the top issue's thumbnail URL with type 4.
                    callback.onShareTapped(editionImage, 4);
                }
                break;

            case R.id.mobile_fragment_article_load_more:
                Map<String, Object> params1 = new HashMap<>();
                params1.put("OS", "Android");
                params1.put("Landing Page", "Article Page");
                params1.put("Engagement", "MP - Recent Articles - View All");
                params1.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), params1);
                if (callback != null) {

                    callback.onArticlesRequested();
                }
                break;
            case R.id.ezRead_layout:
                Map<String, Object> params0 = new HashMap<>();

                params0.put("OS", "Android");
                params0.put("Landing Page", "EZRead");
                params0.put("Engagement", "MP - EZRead Click");
                params0.put("Page", "Magazine Page");

                // EZRead starts with the loaded article list, the magazine and edition names, an
                // empty second list and true.
                context.startActivity(EZReadPlusContentsActivity.buildIntent(context, articleList, magazineName, editionName, new ArrayList<>(), true));

                break;

            case R.id.mobile_fragment_issues_load_more:
                Map<String, Object> params = new HashMap<>();
                params.put("OS", "Android");
                params.put("Landing Page", "List All Issues");
                params.put("Engagement", "MP - Recent Issue - View All");
                params.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), params);
                if (callback != null) {

                    // Opening the full issue list is left to the host.
                    callback.onIssueFragmentRequested();
                }
                break;


            case R.id.mobile_similar_load_more:
                Map<String, Object> params2 = new HashMap<>();
                params2.put("OS", "Android");
                params2.put("Landing Page", "List All Similar Magazines");
                params2.put("Engagement", "MP - Similar Magazines - View All");
                params2.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), params2);
                if (callback != null) {

                    // The similar view-all passes magazineData to the host through onGeoBlocked.
                    callback.onGeoBlocked(magazineData);
                }
                break;

            case R.id.top_issue_viewAllPlans_btn:
                Map<String, Object> p1 = new HashMap<>();
                p1.put("OS", "Android");
                p1.put("Landing Page", "Subscription Offers Page");
                p1.put("Engagement", "MP - Subscribe Click");
                p1.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), p1);
                // The plans button asks the host to subscribe for the top issue with the title's
                // mag_gold.
                callback.onSubscribeRequested(issueId, magazineData.getMag_gold());

                break;

            case R.id.mobile_favourite_imageview:
                // Favourite taps need an active network connection. Guest evrivo skips the
                // new-user check.
                if (AppUtils.hasActiveTransport(context)) {
                    // Guest evrivo toggles directly. Otherwise a new user is sent to
                    // onLoginDismissed, and everyone else toggles, which itself checks login.
                    if (guestEvrivo.equalsIgnoreCase("1")) {
                        toggleFavourite();
                    } else {
                        if (isNewUser()) {
                            if (callback != null) callback.onLoginDismissed();

                        } else {
                            toggleFavourite();
                        }
                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.info_layout:
                if (magazineData != null) {
                    Map<String, Object> params3 = new HashMap<>();
                    params3.put("OS", "Android");
                    params3.put("Engagement", "MP - Issue Description Click");
                    params3.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), params3);
                    // Opens the description dialog with the magazine name (or ""), its
                    // description, and the edition name and description.
                    openDescriptionDialog(magazineData.getMag_Name() != null && !TextUtils.isEmpty(magazineData.getMag_Name()) ? magazineData.getMag_Name() : "", magazineData.getMag_description(), editionName, editionDescription);
                }
                break;
            case R.id.tab_top_magazine_description_layout:
                if (magazineData != null) {
                    Map<String, Object> params4 = new HashMap<>();
                    params4.put("OS", "Android");
                    params4.put("Engagement", "MP - Issue Description Click");
                    params4.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), params4);
                    openDescriptionDialog(magazineData.getMag_Name() != null ? magazineData.getMag_Name() : "", magazineData.getMag_description(), editionName, editionDescription);


                }
                break;
            case R.id.topIssue_mobile_imageView:
                // The cover does nothing for geo-blocked titles. Logged-in users open the reader
                // unless they are new users; logged-out users go through the guest and purchase
                // checks below.
                if (!isGeoBlocked) {
                    Map<String, Object> p0 = new HashMap<>();
                    p0.put("OS", "Android");
                    p0.put("Engagement", "MP - Image Click");
                    p0.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), p0);
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                        if (guestEvrivo.equalsIgnoreCase("1")) {
                            openIssueReader(issueId, "0", false);
                        } else {
                            if (isNewUser()) {
                                if (callback != null) callback.onLoginDismissed();

                            } else {
                                openIssueReader(issueId, "0", false);
                            }
                        }
                    } else {
                        // guestEvrivo is read again here because the preference may have changed
                        // since the view was created.
                        guestEvrivo = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");
                        // Unix seconds, compared with the stored evrivo_valdity.
                        long unixTime = System.currentTimeMillis() / 1000L;

                        String evrivoName = UserPrefs.getInstance(context).getStringPref("evrivo_name");
                        long evrivoValidity = UserPrefs.getInstance(context).getLong("evrivo_valdity");
                        // forGuest needs a non-empty evrivo name and a stored validity, in Unix
                        // seconds, later than now. For example, a validity 1000 seconds ahead of
                        // now counts as valid.
                        boolean forGuest = !evrivoName.equals("") && evrivoValidity > unixTime;
                        if (forGuest && guestEvrivo != null && !TextUtils.isEmpty(guestEvrivo) && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.equals("0"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("isguest", "isguest");
                            bundle.putString("issueId", issueId);
                            bundle.putString("position", "0");
                        } else
                            if (forGuest && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.equals("0"))) {
                            // A valid guest pass without a guest flag sends the user to login.
                            if (callback != null) {
                                callback.openLoginScreen();
                            }

                        } else {
                            // Logged-out users are sent to login for a purchased or free top
                            // issue; otherwise the cover opens the reader as a preview.
                            if (issueDetails != null && (issueDetails.getSingleIssuePurchasedList().contains(issueId) || issuePrice == null || issuePrice.isEmpty() || issuePrice.equalsIgnoreCase("free"))) {
                                if (callback != null) {
                                    callback.openLoginScreen();
                                }
                            } else {
                                // open reader
                                openIssueReader(issueId, "0", false);
                            }
                        }
                    }
                }
                break;

            case R.id.top_issue_preview_btn:
                Map<String, Object> p2 = new HashMap<>();
                p2.put("OS", "Android");
                p2.put("Landing Page", "Magazine Reader Page");
                p2.put("Engagement", "MP - Preview Click");
                p2.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), p2);
                // Preview opens the top issue with fromPage "0", with no login check.
                openIssueReader(issueId, "0", false);
                break;
            case R.id.top_issue_read_btn:
                Map<String, Object> parms = new HashMap<>();
                parms.put("OS", "Android");
                parms.put("Landing Page", "Magazine Reader Page");
                parms.put("Engagement", "MP - Read Click");
                parms.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), parms);
                // Read skips checks for guest evrivo, sends new users to onLoginDismissed, and
                // needs a logged-in id for everyone else.
                if (guestEvrivo.equalsIgnoreCase("1")) {
                    openIssueReader(issueId, "0", false);
                } else {
                    if (isNewUser()) {
                        if (callback != null) callback.onLoginDismissed();

                    } else {
                        UserDetails user = userDetails;
                        if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equalsIgnoreCase("0")) {
                            openIssueReader(issueId, "0", false);
                        } else {
                            if (callback != null) callback.openLoginScreen();
                        }
                    }
                }
                break;

            case R.id.top_issue_gold_lite_btn:
                // Gold-lite opens the reader directly for guest evrivo. Otherwise new users go to
                // onLoginDismissed, and the rest hand userDetails to the host through
                // onUserNotReady.
                if (guestEvrivo.equalsIgnoreCase("1")) {
                    openIssueReader(issueId, "0", false);
                } else {
                    if (isNewUser()) {
                        if (callback != null) callback.onLoginDismissed();

                    } else {
                        if (callback != null) {
                            callback.onUserNotReady(userDetails);
                        }
                    }
                }
                break;
            case R.id.btn_subscribe_now:
            case R.id.top_issue_subscribe_btn:
                // The subscribe button's current label picks the event name: renew, free trial
                // (both 7 and 30 days use the 7-day name), or subscribe. The same handler serves
                // the free-trial banner button.
                if (subscribeButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.renew_now))) {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("OS", "Android");
                    parameters.put("Landing Page", "Subscription Offers Page");
                    parameters.put("Engagement", "MP - Renew Now Click");
                    parameters.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), parameters);
                } else if (subscribeButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.try_frer_for_7_days_now)) || subscribeButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.try_free_30_days_now))) {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("OS", "Android");
                    parameters.put("Landing Page", "Subscription Offers Page");
                    parameters.put("Engagement", "MP - Try Free for 7 Days");
                    parameters.put("Page", "Magazine Page");
                    AppUtils.trackEngagement(getActivity(), parameters);
                } else {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("OS", "Android");
                    parameters.put("Landing Page", "Subscription Offers Page");
                    parameters.put("Engagement", "MP - Subscribe Click");
                    parameters.put("Page", "Magazine Page");

                    AppUtils.trackEngagement(getActivity(), parameters);
                }
                // Gold-offer users also get a payment event, with uid "0" when refreshUserLogin
                // reports no login.
                if (UserPrefs.getInstance(getActivity()).getBoolean("gold_offer_user", false)) {
                    HashMap<String, String> v4Params = new HashMap<>();

                    v4Params.put("Type", "MP - Gold 3 Month Page");
                    v4Params.put("Engagement", "MP - Click");
                    v4Params.put("Page", "Magazine Page");
                    v4Params.put("uid", refreshUserLogin() ? userDetails.getUserID():"0");

                    AppUtils.trackPayment(getActivity(),v4Params);
                }
                // Both subscribe buttons end in the same host call with the top issue's id and
                // mag_gold.
                if (callback != null) {
                    callback.onSubscribeRequested(issueId, magazineData.getMag_gold());
                }
                break;


            case R.id.issue_fragment_special_issue_load_more:
                Map<String, Object> parms1 = new HashMap<>();
                parms1.put("OS", "Android");
                parms1.put("Landing Page", "List All Special Issues");
                parms1.put("Engagement", "MP - Special Issues - View All");
                parms1.put("Page", "Magazine Page");
                AppUtils.trackEngagement(getActivity(), parms1);
                // The special-issues view-all only records the event and asks the host to open the
                // list.
                if (callback != null) callback.onSpecialIssuesRequested();
                break;

            default:
                break;

        }

    }


}

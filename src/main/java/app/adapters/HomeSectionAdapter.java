/*
 * Binds one home-screen section as a list of cards, and every position in a section shares a
 * single view type taken from the section or from the constructor's override. The constructor
 * picks the item list, sizes cards from the screen metrics and loads the current user from the
 * local database. onCreateViewHolder maps the view type to a layout and holder. onBindViewHolder
 * fills that holder by view type or by the item's model class, and re-reads the gold and lapsed
 * flags that the Continue Reading tap uses to cap offline opens. Taps log engagement and analytics
 * events, then start a reader, issue, category, subscription, login or web screen, mostly through
 * startActivityForResult on the hosting Activity.
 */
package app.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.LibraryMagazineActivity;
import com.talvarex.evrorex.MagazineCategoryDetailActivity;
import com.talvarex.evrorex.PurchaseDialogFragment;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SharingActivity;
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew;
import com.talvarex.evrorex.category.CategoryActivity;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.BannersNew;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.ReaderClips;
import com.talvarex.evrorex.models.ShopEvrorexModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.search.model.PopularKeywords;
import com.talvarex.evrorex.trendingclips.ClipProfileActivity;
import com.talvarex.evrorex.trendingclips.TrendingClipsReaderActivity;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.MShapableImageView;
import com.talvarex.evrorex.views.MyInterestPopUp;
import com.flurry.android.FlurryAgent;
import com.google.android.material.shape.CornerFamily;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The context is cast to Activity throughout, and to HomeActivity on the Continue Reading, shop,
 * login and banner paths, so those taps only work when the adapter is hosted by a HomeActivity.
 */
public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose element class depends on the section: MagData, Articles, ShopEvrorexModel,
     * ReaderClips, Category, BannersNew, Bookmarks, PopularKeywords or HomeSection.
     * onBindViewHolder casts each element to the class its branch expects.
     */
    ArrayList items;
    /**
     * Its title goes into analytics events and engagement labels, and its category ID is pushed
     * onto the recently clicked categories preference by type 1 taps.
     */
    HomeSection section;
    private Context context;
    private Fragment fragment;
    /**
     * Opened in the constructor and kept open, because refreshGoldStatus reads gold access on
     * every bind and Continue Reading taps reload the user from it.
     */
    private MagazineDatabase userStore;
    /**
     * Loaded once in the constructor and reloaded before each Continue Reading login check. It may
     * be null, which refreshGoldStatus and isLoggedIn handle, but several click paths read it
     * without a null check.
     */
    private UserDetails user;
    /**
     * Magazine filter preference. When it equals "2", non-gold magazine cards are hidden.
     */
    private String filteredMagazines;
    /**
     * Card sizes computed by computeLayoutParams from the display. Holder constructors apply them,
     * so they must exist before the first holder is created.
     */
    private FrameLayout.LayoutParams magazineImageParams, shopParams, squareParams;
    private LinearLayout.LayoutParams bookmarkParams;
    private RelativeLayout.LayoutParams articleParams;
    /**
     * continueClicks mirrors the persisted continue_click_count during an offline Continue Reading
     * tap. viewType is the single type reported for every position.
     */
    private int continueClicks, viewType;
    private ImageLoader imageLoader;
    private CdnUrls imageUrls;

    /**
     * Favourites timestamp in epoch milliseconds, held as a string. The constructor moves it to
     * the current time once it is more than a day old.
     */
    private String favoriteLut;
    /**
     * Called on every bind of a type 25 or 200 card, so it must be non-null for those sections.
     */
    private ImageStateListener listener;

    // Flag to control whether thumbnails should be shown
    private boolean showImages = true;

    /**
     * Receives true only when the article just bound has a non-null, non-empty base image path.
     */
    public interface ImageStateListener {
        void onImageStateChanged(boolean hasImage);
    }

    private List colorResIds = new ArrayList();
    /**
     * Recomputed by refreshGoldStatus on each bind. Only the offline Continue Reading tap branches
     * on them.
     */
    private boolean isGoldUser = false, isLapsedUser = false;

    /**
     * A non-null type overrides the section's own view type. 201 binds the persona magazine list,
     * 200 binds the persona article list, and any other value binds the regular section data. For
     * example, type 200 turns every card into a NewsViewHolder over getPersonasArticleList(). A
     * null type keeps both the section's type and its regular data.
     */
    public HomeSectionAdapter(HomeSection section, Context context, Fragment fragment,ImageStateListener listener, Integer type) {
        this.context = context;
        // Must run before any holder exists. MagazineViewHolder, BookmarkViewHolder,
        // ArticleViewHolder, ShopViewHolder and ClipViewHolder all read the params it sets, and
        // ClipViewHolder reads the magazine height without a null check. The call also needs the
        // context to be an Activity.
        computeLayoutParams(context);
        this.section = section;
        this.fragment = fragment;
        items = section.getSectionDataArrayList();
        this.viewType = section.getType();

        if(type != null){
            this.viewType = type;

            if(type == 201){
                items = section.getPersonasMagazineList();
            }else if(type == 200){
                items = section.getPersonasArticleList();
            }else{
                items = section.getSectionDataArrayList();
            }
        }else{
            this.viewType = section.getType();
            items = section.getSectionDataArrayList();
        }

        this.listener = listener;

        // Loader and URL builder shared by every bind branch that shows a picture, except the clip
        // images, which use Glide directly.
        imageLoader = new ImageLoader(fragment);
        imageUrls = new CdnUrls(context);
        userStore = new MagazineDatabase(context);
        // The database is opened before getUserDetails and stays open for the gold checks made on
        // each bind.
        userStore.openDatabase();
        user = userStore.getUserDetails();

        // getStringPref gives "" for a missing pref, so filteredMagazines is never null.
        if (UserPrefs.getInstance(context).getStringPref("filteredMagazines") != null)
            filteredMagazines = UserPrefs.getInstance(context).getStringPref("filteredMagazines");

        colorResIds.add(R.color.magazineAscentColor);
        colorResIds.add(R.color.magazineColor);
        colorResIds.add(R.color.articleColor);
        colorResIds.add(R.color.collectionAscentColor);
        colorResIds.add(R.color.collectionColor);
        colorResIds.add(R.color.newsColor);

        // Reset the favourites timestamp once it is older than a day
        favoriteLut = UserPrefs.getInstance(context).getStringWithDefault("favorite_lut", String.valueOf(System.currentTimeMillis()));
        // The default is now, so a missing preference never triggers the reset. The limit 24 * 60
        // * 60 * 1000 is 86,400,000 ms. A value stored 90,000,000 ms ago is replaced with the
        // current time; one stored 3,600,000 ms ago is kept. Long.valueOf throws
        // NumberFormatException if the stored text is not a number.
        if(System.currentTimeMillis() - Long.valueOf(favoriteLut) > (24 * 60 * 60 * 1000)){
            // The preference and the field are both set to the current time so they agree for the
            // rest of this adapter's life.
            UserPrefs.getInstance(context).putLongObject("favorite_lut", System.currentTimeMillis());
            favoriteLut = String.valueOf(System.currentTimeMillis());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so one adapter never mixes holder kinds.
        // onCreateViewHolder and the type checks in onBindViewHolder depend on this.
        return viewType;
    }

    /**
     * Turns an epoch time in seconds into a relative label. Minutes, hours and days come from
     * integer division of the difference, so they are truncated. For a difference of 5,400 s,
     * minutes is 90 and hours is 1, so the minutes < 60 test fails and the result is "1" plus the
     * hr_ago string. For 90,000 s, hours is 25 and days is 1, so the result is "1" plus day_ago.
     */
    private String formatRelativeTime(long inputTime) {
        Calendar cal = Calendar.getInstance();
        // The current time is converted to seconds so it can be compared with the seconds-based
        // input.
        long currentTime = cal.getTimeInMillis() / 1000;
        long diffTime = currentTime - inputTime;
        // Math.round receives a value that division has already truncated, so nothing rounds up.
        // For example, 119 seconds gives 1 minute.
        int minutes = Math.round(diffTime / (60));
        int hours = Math.round(diffTime / (60 * 60));
        int days = Math.round(diffTime / (60 * 60 * 24));

        // Anything under a minute is "just now". That includes a future input, where the
        // difference is negative.
        if (diffTime < 60L) {
            return context.getResources().getString(R.string.just_now);
        } else if (minutes < 60) {
            if (minutes == 1) {
                return "1 " + context.getResources().getString(R.string.min_ago);
            } else {
                return minutes + " " + context.getResources().getString(R.string.mins_ago);
            }
        } else if (hours < 24) {
            if (hours == 1) {
                return "1 " + context.getResources().getString(R.string.hr_ago);
            } else {
                return hours + " " + context.getResources().getString(R.string.hrs_ago);
            }
        } else if (days <= 1) {
            return "1 " + context.getResources().getString(R.string.day_ago);
        } else if (days < 7) {
            return days + " " + context.getResources().getString(R.string.days_ago);
        } else if (days < 14) {
            return "1 " + context.getResources().getString(R.string.week_ago);
        } else if (days < 21) {
            return "2 " + context.getResources().getString(R.string.weeks_ago);
        } else if (days < 31) {
            // Months are bucketed too: 31–60 days is 1 month, 61–90 is 2 and 91–119 is 3. For
            // example, 45 days gives "1" plus month_ago.
            return "3 " + context.getResources().getString(R.string.weeks_ago);
        } else if (days < 61) {
            return "1 " + context.getResources().getString(R.string.month_ago);
        } else if (days < 91) {
            return "2 " + context.getResources().getString(R.string.months_ago);
        } else if (days < 120) {
            return "3 " + context.getResources().getString(R.string.months_ago);
        } else {
            // From 120 days on, the label is an absolute month and year. The input is multiplied
            // by 1000 because DateFormat.format takes milliseconds.
            CharSequence result = DateFormat.format("MMM yyyy", inputTime * 1000);
            return result.toString();
        }
    }

    /**
     * Derives isGoldUser and isLapsedUser from the stored gold record for the current user.
     * isLapsedUser always starts false. A missing user or UUID returns early and leaves isGoldUser
     * unchanged. With active access, the first record's mids string is split on underscores and
     * parts 0, 3 and 4 decide the result: "1_a_b_0_0" sets isGoldUser true, "1_a_b_1_0" sets it
     * false, and "2_a_b_0_0" sets only isLapsedUser. Combinations not listed leave isGoldUser as
     * it was. The split needs at least five parts.
     */
    private void refreshGoldStatus() {
        this.isLapsedUser = false;

        if (user == null || user.getUuID() == null) {
            return;
        }
        // Without active gold access the flag is cleared and the record is never read.
        if (!userStore.hasActiveGoldAccess(user.getUuID(), "1")) {
            isGoldUser = false;
            return;
        }
        ArrayList<GetMagGold> magGold = userStore.getMagGold(user.getUuID(), "1");
        // An empty record list or blank mids also means not gold. Only the first record is ever
        // examined.
        if (magGold.size() <= 0 || magGold.get(0).getMids().equalsIgnoreCase("")) {
            isGoldUser = false;
        } else {
            String[] split = magGold.get(0).getMids().split("_");
            if (split[0].equalsIgnoreCase("1")) {
                if (split[3].equalsIgnoreCase("0") && split[4].equalsIgnoreCase("0")) {
                    isGoldUser = true;
                } else if (split[3].equalsIgnoreCase("1") && split[4].equalsIgnoreCase("0")) {
                    isGoldUser = false;
                } else if (split[3].equalsIgnoreCase("1") && split[4].equalsIgnoreCase("1")) {
                    isGoldUser = false;
                }
            } else if (split[3].equalsIgnoreCase("0") && split[4].equalsIgnoreCase("0")) {
                isLapsedUser = true;
            }
        }
    }

    /**
     * True only for a non-null user whose user ID is non-empty and not "0". It decides which uid
     * the reactivation offer event sends.
     */
    private boolean isLoggedIn() {
        return user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equalsIgnoreCase("0");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts this to its own model class. If the section's view type and its item
        // class disagree, a ClassCastException is thrown.
        Object type = items.get(position);
        // A non-empty upgrade_sku_type other than "subscription" forces isGoldUser false and
        // leaves isLapsedUser as it was. "subscription" or an empty value recomputes both flags
        // from the database.
        if (!UserPrefs.getInstance(fragment.getContext()).getStringPref("upgrade_sku_type").isEmpty() && UserPrefs.getInstance(fragment.getContext()).getStringPref("upgrade_sku_type") != null) {
            if (UserPrefs.getInstance(fragment.getContext()).getStringPref("upgrade_sku_type").equalsIgnoreCase("subscription")) {
                refreshGoldStatus();
            } else {
                this.isGoldUser = false;
            }
        } else {
            refreshGoldStatus();
        }

        if (holder.getItemViewType() == 5) {
            // Add-interest tile. The item is itself a HomeSection whose title becomes the tile
            // text, and this local section shadows the field inside the branch.
            final HomeSection section = HomeSection.class.cast(type);
            AddInterestViewHolder viewHolder = (AddInterestViewHolder)holder;

            viewHolder.addInterestText.setText(section.getTitle());
            viewHolder.addInterestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "My Interests Page");
                    eventMap.put("Engagement", "HP - Add More Interest");
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(context,eventMap);
                    // The interest picker opens only with a connection, using request code 190 on
                    // the hosting activity. Without one, a toast is shown.
                    if(AppUtils.hasActiveTransport(context)){
                        Intent intent=new Intent(context, MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) context).startActivityForResult(intent,190);
                    }else{
                        Toast.makeText(context,context.getResources().getString(com.talvarex.evrorex.R.string.please_check_your_internet),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (holder.getItemViewType() == 25) {

            // Trending news card. The title arrives as HTML, is trimmed and rendered through
            // Html.fromHtml.
            Articles article = Articles.class.cast(type);
            TrendingNewsViewHolder newHolder = (TrendingNewsViewHolder) holder;
            newHolder.magazineName.setText(article.getMagname());
            newHolder.shortDesc.setText(Html.fromHtml(article.getTitle().trim()));

            // Notify host about thumbnail status
            listener.onImageStateChanged(article.getBase_img() != null && !TextUtils.isEmpty(article.getBase_img()));

            if (showImages) {
                // A known width under 250 or a known height under 150 counts as too small for the
                // large image; a zero dimension means unknown and never counts. For example,
                // 200×300 gets the small thumbnail with the short description beside it, while 0×0
                // and 600×400 get the large image.
                if ((article.getImageWidth() != 0 && article.getImageWidth() < 250) || (article.getImageHeight() != 0 && article.getImageHeight() < 150)) {
                    // INVISIBLE keeps the large image's space in the layout while the small
                    // thumbnail shows.
                    newHolder.trendingNewsImage.setVisibility(View.INVISIBLE);
                    newHolder.smallImageLayout.setVisibility(View.VISIBLE);
                    newHolder.newsDescFull.setVisibility(View.GONE);
                    imageLoader.loadImage(imageUrls.articleViewUrl(article.getBase_img()), newHolder.trendingSmallImage);
                    // The short description is shown beside the small thumbnail only.
                    newHolder.newsDesc.setText(Html.fromHtml(article.getShort_desc()));
                } else {
                    newHolder.trendingNewsImage.setVisibility(View.VISIBLE);
                    newHolder.smallImageLayout.setVisibility(View.GONE);
                    newHolder.newsDescFull.setVisibility(View.GONE);
                    imageLoader.loadImage(imageUrls.articleViewUrl(article.getBase_img()), newHolder.trendingNewsImage);
                }
            } else {
                // When setShowImages(false) is in effect, both images are removed and the full
                // short description takes their place.
                newHolder.trendingNewsImage.setVisibility(View.GONE);
                newHolder.smallImageLayout.setVisibility(View.GONE);
                newHolder.newsDescFull.setVisibility(View.VISIBLE);
                newHolder.newsDescFull.setText(Html.fromHtml(article.getShort_desc()));
            }

            // The publisher logo is fetched from the magazine ID plus ".png" whatever showImages
            // says.
            imageLoader.loadImage(imageUrls.newspaperUrl(article.getMagid()+".png"),newHolder.magazineLogo);

            // The whole list and the tapped position are passed so the article reader can page
            // through the section. Request code 600 reports back to the hosting activity.
            newHolder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "Stories Reader Page");
                    eventMap.put("Engagement", "HP - Trending News - Stories Click");
                    eventMap.put("Page", "Home Page");

                    AppUtils.trackEngagement(context, eventMap);

                    // Both branches open the reader with the same extras. Only the path for
                    // guest_evrivo other than "1" also applies the fade transition.
                    if(UserPrefs.getInstance(context).getStringPref("guest_evrivo").equals("1")){

                        Intent intent = new Intent(context, ArticleActivity.class);
                        intent.putExtra("articlemodel", items);
                        // position is the bind-time index into the same list passed as
                        // articlemodel.
                        intent.putExtra("position", position);
                        intent.putExtra("from", "articles");
                        intent.putExtra("onBack", "articleList");
                        intent.putExtra("isFrom", "Trending News");
                        UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                        AnalyticsModel analyticsModel = new AnalyticsModel(article.getMagid(), article.getMagname(),
                                article.getArtid(), article.getLangCode(), "article", article.getAgerate(), "0",
                                String.valueOf(position), section.getTitle(), UtilsKt.getCurrentSection(),
                                null, null, null, null, null, null);
                        // The last argument is the event section with a leading "mg_" removed, so
                        // a value "mg_x" becomes "x".
                        UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true,"home", UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));

                        ((Activity) context).startActivityForResult(intent, 600);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        Intent intent = new Intent(context, ArticleActivity.class);
                        intent.putExtra("articlemodel", items);
                        intent.putExtra("position", position);
                        intent.putExtra("from", "articles");
                        intent.putExtra("onBack", "articleList");
                        intent.putExtra("isFrom", "Trending News");
                        UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                        AnalyticsModel analyticsModel = new AnalyticsModel(article.getMagid(), article.getMagname(),
                                article.getArtid(), article.getLangCode(), "article", article.getAgerate(), "0",
                                String.valueOf(position), section.getTitle(), UtilsKt.getCurrentSection(),
                                null, null, null, null, null, null);
                        UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true,"home", UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));

                        ((Activity) context).startActivityForResult(intent, 600);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });

        } else if (holder.getItemViewType() == 200) {//NEWS

            // Persona news card. The title and description are set as plain text, with no HTML
            // parsing.
            Articles article = Articles.class.cast(type);
            NewsViewHolder newHolder = (NewsViewHolder) holder;
            newHolder.newsMagazineName.setText(article.getMagname());
            newHolder.newsTitle.setText(article.getTitle());
            newHolder.newsDesc.setText(article.getShort_desc());

            // Notify host about thumbnail status
            listener.onImageStateChanged(article.getBase_img() != null && !TextUtils.isEmpty(article.getBase_img()));

            if (showImages) {
                // Same small-image rule as the trending card, but a small image is dropped
                // entirely. The description then gets six lines instead of the two it has beside a
                // large image.
                if ((article.getImageWidth() != 0 && article.getImageWidth() < 250) || (article.getImageHeight() != 0 && article.getImageHeight() < 150)) {
                    newHolder.newsImage.setVisibility(View.GONE);
                    newHolder.newsDesc.setMaxLines(6);
                } else {
                    newHolder.newsImage.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(imageUrls.articleViewUrl(article.getBase_img()), newHolder.newsImage);
                    newHolder.newsDesc.setMaxLines(2);
                }
            } else {
                newHolder.newsImage.setVisibility(View.GONE);
                newHolder.newsDesc.setMaxLines(6);
            }

            // Opens the same reader as the trending card, with identical extras including the
            // "Trending News" isFrom label.
            newHolder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "Stories Page");
                    eventMap.put("Engagement", "HP - Relevant Stories - Stories Click");
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(context, eventMap);

                    // Both branches start ArticleActivity with the same extras. The branch for
                    // guest_evrivo other than "1" also applies the fade transition after the
                    // enter/exit one.
                    if(UserPrefs.getInstance(context).getStringPref("guest_evrivo").equals("1")){
                        Intent intent = new Intent(context, ArticleActivity.class);
                        intent.putExtra("articlemodel", items);
                        intent.putExtra("position", position);
                        intent.putExtra("from", "articles");
                        intent.putExtra("onBack", "articleList");
                        intent.putExtra("isFrom", "Trending News");
                        UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                        AnalyticsModel analyticsModel = new AnalyticsModel(article.getMagid(), article.getMagname(),
                                article.getArtid(), article.getLangCode(), "article", article.getAgerate(), "0",
                                String.valueOf(position), section.getTitle(), UtilsKt.getCurrentSection(),
                                null, null, null, null, null, null);
                        UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true,"home", UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));
                        ((Activity) context).startActivityForResult(intent, 600);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        Intent intent = new Intent(context, ArticleActivity.class);
                        intent.putExtra("articlemodel", items);
                        intent.putExtra("position", position);
                        intent.putExtra("from", "articles");
                        intent.putExtra("onBack", "articleList");
                        intent.putExtra("isFrom", "Trending News");
                        UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                        AnalyticsModel analyticsModel = new AnalyticsModel(article.getMagid(), article.getMagname(),
                                article.getArtid(), article.getLangCode(), "article", article.getAgerate(), "0",
                                String.valueOf(position), section.getTitle(), UtilsKt.getCurrentSection(),
                                null, null, null, null, null, null);
                        UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true,"home", UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));
                        ((Activity) context).startActivityForResult(intent, 600);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
        } else if (type instanceof MagData) {
            new MagData();
            final MagazineViewHolder magHolder = (MagazineViewHolder) holder;
            final MagData magazine = MagData.class.cast(type);
            // The issue name and new badge are reset on every bind because holders are recycled
            // across magazines. Only Continue Reading shows the issue name, and only types 12 and
            // 27 can show the badge.
            magHolder.issueName.setVisibility(View.GONE);
            magHolder.magazineName.setText(magazine.getMagName());
            magHolder.newBadge.setVisibility(View.GONE);

            // Recently visited (17) loads its cover from the issue image path through
            // magazineCoverUrl.
            if (holder.getItemViewType() == 17) {
                imageLoader.loadImage(imageUrls.magazineCoverUrl(magazine.getNew_imgPath()), magHolder.coverImage);
            } else if (holder.getItemViewType() == 12 || holder.getItemViewType() == 27) {
                // Show the new badge when this magazine is in the stored list of new issues
                String newissues = UserPrefs.getInstance(context).getStringWithDefault("newIssues", "");
                // newIssues is a JSON array of magazine object IDs. An empty preference skips
                // parsing and leaves the badge hidden. For example, ["m1","m7"] shows the badge
                // only for the magazine whose ID is m7.
                if (!newissues.equals("")){
                    List<String> newIssuesList = new Gson().fromJson(newissues, new TypeToken<List<String>>(){}.getType());
                    if (magazine.getObjectID() != null && newIssuesList != null && newIssuesList.contains(magazine.getObjectID())) {
                        magHolder.newBadge.setVisibility(View.VISIBLE);
                    }else {
                        magHolder.newBadge.setVisibility(View.GONE);
                    }
                }

                // Types 12 and 27 use a cover addressed by magazine ID rather than by issue image
                // path.
                imageLoader.loadImage(imageUrls.staticMagUrl(magazine.getObjectID()), magHolder.coverImage);
            } else if (holder.getItemViewType() == 16) {// Continue Reading
                magHolder.issueName.setText(magazine.getIssueName());
                magHolder.issueName.setVisibility(View.VISIBLE);
                // Paths starting with "resize" go through the thumbnail URL builder. Any other
                // path is appended to a fixed CDN base URL.
                if(magazine.getNew_imgPath().startsWith("resize")){
                    imageLoader.loadImage(CdnUrls.thumbnailUrl(magazine.getNew_imgPath()), magHolder.coverImage);
                }else{
                    imageLoader.loadImage("https://cdn.zinely.example/" + magazine.getNew_imgPath(), magHolder.coverImage);
                }
            } else if (holder.getItemViewType() == 9) {
                // Similar magazines (9), like all the remaining magazine types, loads the
                // thumbnail built from the issue image path.
                imageLoader.loadImage(CdnUrls.thumbnailUrl(magazine.getNew_imgPath()), magHolder.coverImage);
            } else { // All other sections
                String imagePath = CdnUrls.thumbnailUrl(magazine.getNew_imgPath());
                imageLoader.loadImage(imagePath, magHolder.coverImage);
            }
            // Captured by the cover click listener below.
            final String magId = magazine.getObjectID();
            final String magName = magazine.getMagName();
            final String issueId = magazine.getIssueId();
            // Non-gold magazines lose the gold badge. When filteredMagazines is "2", their whole
            // card is also set GONE, though the item still occupies its position. getIsGold must
            // not return null.
            if (!magazine.getIsGold().equals("1")) {
                magHolder.goldBadge.setVisibility(View.GONE);
                if (filteredMagazines.equals("2"))
                    magHolder.itemView.setVisibility(View.GONE);
                else
                    magHolder.itemView.setVisibility(View.VISIBLE);
            } else {
                magHolder.goldBadge.setVisibility(View.VISIBLE);
            }
            // Each tap first records a card_click analytics event. Continue Reading (16) then goes
            // to the PDF reader, subject to the login gate and the offline cap. Every other type
            // opens the magazine's issue page.
            magHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing age rating is sent as an empty content group.
                    String contentGroup = "";
                    if(magazine.getAgeRat()!=null){
                        contentGroup = magazine.getAgeRat();
                    }
                    UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                    AnalyticsModel analyticsModel = new AnalyticsModel(magId, magName, "", "", "magazine",
                            contentGroup, "0", String.valueOf(position), section.getTitle(),
                            UtilsKt.getCurrentSection(), null, null, null, null, null, null);
                    // The event is sent before the type check, so Continue Reading taps are
                    // counted even when the login gate or the cap stops them.
                    UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true, "home",UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));
                    // Continue Reading path. Offline, gold and lapsed users get up to 25 opens,
                    // counted in continue_click_count. Offline users who are neither, and every
                    // user online, open the reader after the login gate alone.
                    if (holder.getItemViewType() == 16) {// Continue Reading
                        if (userStore == null) {
                            userStore = new MagazineDatabase(context);
                        }
                        // Only the offline case branches on gold status.
                        if (!AppUtils.hasActiveTransport(context)) {
                            if (isGoldUser) {
                                // Both branches below store the stored count plus one. A first tap
                                // stores 1, and a tap with 25 stored stores 26.
                                continueClicks = UserPrefs.getInstance(context).getInt("continue_click_count");

                                if (continueClicks == 0) {
                                    continueClicks++;
                                    UserPrefs.getInstance(context).putInt("continue_click_count", continueClicks);
                                } else {
                                    continueClicks = UserPrefs.getInstance(context).getInt("continue_click_count");
                                    continueClicks++;
                                    UserPrefs.getInstance(context).putInt("continue_click_count", continueClicks);
                                }
                                // At 25 or fewer the reader opens; later offline taps fall through
                                // to the upgrade event. For example, a stored 24 becomes 25 and
                                // still opens, while a stored 25 becomes 26 and does not.
                                if (UserPrefs.getInstance(context).getInt("continue_click_count") <= 25) {
                                    // The user is reloaded here, so a login completed after the
                                    // adapter was built is seen.
                                    user = userStore.getUserDetails();
                                    // Login gate: a missing, empty or "0" user ID, or a guest
                                    // purchase user with a UUID, is sent to the login screen with
                                    // request code 111 and the reader does not open.
                                    if (user.getUserID() != null && !user.getUserID().equals("") && !user.getUserID().equals("0")) {
                                        if (user.getUuID() != null && AppUtils.isGuestPurchaseUser(context,user)) {
                                            ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                                            return;
                                        }
                                    } else {
                                        ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                                        return;
                                    }
                                    HashMap<String, String> eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Landing Page", "Magazine Reader Page");
                                    eventMap.put("Engagement", "HP - Continue Reading - Magazine Click");
                                    eventMap.put("Page", "Home Page");
                                    AppUtils.trackEngagement(context, eventMap);
                                    // Reader intent: magazine name, ID and edition, marked as
                                    // coming from on-device storage and from Continue Reading.
                                    // CLEAR_TOP and request code 145 return control to the home
                                    // activity.
                                    Intent intent = new Intent(context, PDFActivity.class);
                                    intent.putExtra("magazineName", magName);
                                    intent.putExtra("magazineId", magId);
                                    intent.putExtra("editionId", "" + issueId);
                                    intent.putExtra("comingFrom", "onmydevice");
                                    intent.putExtra("home-continue", "continue-reading");
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ((HomeActivity) context).startActivityForResult(intent, 145);
                                    return;
                                }
                                // Over the cap: an upgrade event is logged, labelled with
                                // purchased_platform and the current connectivity.
                                String purchased_platform = UserPrefs.getInstance(context).getStringWithDefault("purchased_platform", "");
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                // Connectivity is checked again here, so the label reflects the
                                // state at this moment rather than at the earlier check.
                                if (AppUtils.hasActiveTransport(context)) {
                                    eventMap.put("Landing Page", "Continue Reading - Online - " + purchased_platform + " Upgrade Popup Page");
                                } else {
                                    eventMap.put("Landing Page", "Continue Reading - Offline - " + purchased_platform + " Upgrade Popup Page");
                                }
                                eventMap.put("Engagement", "Upgrade");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEngagement(context, eventMap);

                                // The try-again dialog is shown on the fragment's parent fragment
                                // manager, only while still offline. Either way the tap ends
                                // without opening the reader.
                                if (!AppUtils.hasActiveTransport(context)) {
                                    new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.OFFLINE_UPGRADE_TRY_AGAIN).show(fragment.getParentFragmentManager(), null);
                                    return;
                                }
                                return;
                            } else if (isLapsedUser) {
                                // Lapsed users share the same counter and the same 25-open cap as
                                // gold users.
                                continueClicks = UserPrefs.getInstance(context).getInt("continue_click_count");

                                if (continueClicks == 0) {
                                    continueClicks++;
                                    UserPrefs.getInstance(context).putInt("continue_click_count", continueClicks);
                                } else {
                                    continueClicks = UserPrefs.getInstance(context).getInt("continue_click_count");
                                    continueClicks++;
                                    UserPrefs.getInstance(context).putInt("continue_click_count", continueClicks);
                                }
                                if (UserPrefs.getInstance(context).getInt("continue_click_count") <= 25) {
                                    user = userStore.getUserDetails();
                                    if (user.getUserID() != null && !user.getUserID().equals("") && !user.getUserID().equals("0")) {
                                        if (user.getUuID() != null && AppUtils.isGuestPurchaseUser(context,user)) {
                                            ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                                            return;
                                        }
                                    } else {
                                        ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                                        return;
                                    }
                                    HashMap<String, String> eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Landing Page", "Magazine Reader Page");
                                    eventMap.put("Engagement", "HP - Continue Reading - Magazine Click");
                                    eventMap.put("Page", "Home Page");
                                    AppUtils.trackEngagement(context, eventMap);
                                    Intent intent = new Intent(context, PDFActivity.class);
                                    intent.putExtra("magazineName", magName);
                                    intent.putExtra("magazineId", magId);
                                    intent.putExtra("editionId", "" + issueId);
                                    intent.putExtra("comingFrom", "onmydevice");
                                    intent.putExtra("home-continue", "continue-reading");
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ((HomeActivity) context).startActivityForResult(intent, 145);
                                    return;
                                }
                                String purchased_platform = UserPrefs.getInstance(context).getStringWithDefault("purchased_platform", "");
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                if (AppUtils.hasActiveTransport(context)) {
                                    eventMap.put("Landing Page", "Continue Reading - Online - " + purchased_platform + " Upgrade Popup Page");
                                } else {
                                    eventMap.put("Landing Page", "Continue Reading - Offline - " + purchased_platform + " Upgrade Popup Page");
                                }
                                eventMap.put("Engagement", "Upgrade");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEngagement(context, eventMap);

                                // Lapsed users over the cap who are offline get a different
                                // PurchaseDialogFragment prompt type from the one gold users get.
                                if (!AppUtils.hasActiveTransport(context)) {
                                    new PurchaseDialogFragment(PurchaseDialogFragment.PromptType.ERROR_MESSAGE_FOR_IOS).show(fragment.getParentFragmentManager(), null);
                                    return;
                                }
                                return;
                            } else {
                                // Offline users who are neither gold nor lapsed pass only the
                                // login gate and are not counted.
                                user = userStore.getUserDetails();
                                if (user.getUserID() != null && !user.getUserID().equals("") && !user.getUserID().equals("0")) {
                                    if (user.getUuID() != null && AppUtils.isGuestPurchaseUser(context,user)) {
                                        ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                                        return;
                                    }
                                } else {
                                    ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                                    return;
                                }
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                eventMap.put("Landing Page", "Magazine Reader Page");
                                eventMap.put("Engagement", "HP - Continue Reading - Magazine Click");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEngagement(context, eventMap);
                                Intent intent = new Intent(context, PDFActivity.class);
                                intent.putExtra("magazineName", magName);
                                intent.putExtra("magazineId", magId);
                                intent.putExtra("editionId", "" + issueId);
                                intent.putExtra("comingFrom", "onmydevice");
                                intent.putExtra("home-continue", "continue-reading");
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ((HomeActivity) context).startActivityForResult(intent, 145);
                                return;
                            }
                        }
                        // Online: no counter, only the same login gate before the reader opens.
                        user = userStore.getUserDetails();
                        if (user.getUserID() != null && !user.getUserID().equals("") && !user.getUserID().equals("0")) {
                            if (user.getUuID() != null && AppUtils.isGuestPurchaseUser(context,user)) {
                                ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                                return;
                            }
                        } else {
                            ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                            return;
                        }
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Reader Page");
                        eventMap.put("Engagement", "HP - Continue Reading - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                        Intent intent = new Intent(context, PDFActivity.class);
                        intent.putExtra("magazineName", magName);
                        intent.putExtra("magazineId", magId);
                        intent.putExtra("editionId", "" + issueId);
                        intent.putExtra("comingFrom", "onmydevice");
                        intent.putExtra("home-continue", "continue-reading");
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((HomeActivity) context).startActivityForResult(intent, 145);
                        return;
                    }
                    // Every other magazine type: an engagement label is chosen by view type, then
                    // the issue page opens for magId.
                    Intent intent = new Intent(context, IssueActivityNew.class);
                    if (holder.getItemViewType() == 17) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - Recently Visited - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else if (holder.getItemViewType() == 12) {

                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - My Favorites");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);

                        // from_fav is set only for favourites (12) and relevant magazines (201).
                        intent.putExtra("from_fav", true);
                    } else if (holder.getItemViewType() == 201) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - Relevant Magazine - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);

                        intent.putExtra("from_fav", true);
                    } else if (holder.getItemViewType() == 18) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - Popular Magazines - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else if (holder.getItemViewType() == 19) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - New Arrivals - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else if (holder.getItemViewType() == 26) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - Top Free Titles - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else if (holder.getItemViewType() == 27) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - Gold Lite - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else if (getItemViewType(position) == 1) {
                        // this should only be categories cards
                        String oldCatIdStringArray = UserPrefs.getInstance(context).getStringPref("user_clicked_categories");
                        // Type 1 keeps a comma-separated list of clicked category IDs, most recent
                        // first and without duplicates. For example, a stored "7,3,9" with
                        // category 3 becomes [7,3,9], then [7,9] after removal, and "3,7,9" after
                        // inserting at the front. An empty preference is never split, so no blank
                        // ID enters the list.
                        List<String> visitedCatIdArrayList = new ArrayList<>();

                        if (!oldCatIdStringArray.equals(""))
                            visitedCatIdArrayList.addAll(Arrays.asList(oldCatIdStringArray.split(",")));

                        // check if its already present, remove it if so
                        visitedCatIdArrayList.remove(section.getCategoryId());

                        if (visitedCatIdArrayList.size() == 0) { // means this the first category item
                            // init with 1 element
                            visitedCatIdArrayList.add(section.getCategoryId());
                        } else { // put this on top of list
                            visitedCatIdArrayList.add(0, section.getCategoryId());
                        }
                        UserPrefs.getInstance(context).putStringValue("user_clicked_categories", TextUtils.join(",", visitedCatIdArrayList));
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        // The label carries the section title, so each category row is reported
                        // separately.
                        eventMap.put("Engagement", "HP - Category - Magazine Click -" + section.getTitle() + " ");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else if (getItemViewType(position) == 9) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Magazine Page");
                        eventMap.put("Engagement", "HP - Similar Magazines - Magazine Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else if (getItemViewType(position) == 20) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Language Page");
                        eventMap.put("Engagement", "HP - Language - Magazine Click - " + section.getTitle());
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    }
                    // magazine_id is the one extra that every magazine type sends.
                    intent.putExtra("magazine_id", magId);
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).doubleRightArrow();
                        // Shared-element transition: the cover always maps to "sectionimage", and
                        // the gold badge joins it only when visible. Request code 104 returns to
                        // the home activity.
                        ActivityOptions options = magHolder.goldBadge.getVisibility() == View.VISIBLE ?
                                ActivityOptions.makeSceneTransitionAnimation(((HomeActivity) context),
                                        Pair.create((View) magHolder.coverImage, "sectionimage"),
                                        Pair.create((View) magHolder.goldBadge, "evrorex_gold")) :
                                ActivityOptions.makeSceneTransitionAnimation(((HomeActivity) context),
                                        Pair.create((View) magHolder.coverImage, "sectionimage"));
                        ((HomeActivity) context).startActivityForResult(intent, 104, options.toBundle());
                    } else {
                        // Outside HomeActivity, the issue page opens with no transition and no
                        // result.
                        context.startActivity(intent);
                    }
                }
            });
        } else if (type instanceof Articles) {
            // Article card, created for view type 2.
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            final Articles articles = Articles.class.cast(type);

            // A thumbnail counts only when it is non-empty and contains ".jpg". Without one, the
            // card hides the image and shows the title in both the description and title views,
            // plus the magazine name, read time and short description.
            if (articles.getThumb() == null || TextUtils.isEmpty(articles.getThumb()) || !articles.getThumb().contains(".jpg")) {
                articleHolder.articleImage.setVisibility(View.GONE);
                articleHolder.articleDesc.setText(articles.getTitle());
                articleHolder.articleTitle.setText(articles.getTitle());
                articleHolder.articleContent.setText(articles.getMagname());
                articleHolder.articleDuration.setText(AppUtils.formatReadTime(context, articles.getTime_read()));
                articleHolder.articleShortDesc.setText(articles.getShort_desc());
            } else {
                // With a thumbnail, the description view is hidden and the title, magazine name,
                // read time and image are shown.
                articleHolder.articleDesc.setVisibility(View.GONE);
                articleHolder.articleContent.setVisibility(View.VISIBLE);
                articleHolder.articleTitle.setVisibility(View.VISIBLE);
                articleHolder.articleImage.setVisibility(View.VISIBLE);
                articleHolder.articleTitle.setText(articles.getTitle());
                articleHolder.articleContent.setText(articles.getMagname());
                articleHolder.articleDuration.setText(AppUtils.formatReadTime(context, articles.getTime_read()));
                imageLoader.loadImage(articles.getThumb(), articleHolder.articleImage);
            }

            articleHolder.articleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                    AnalyticsModel analyticsModel = new AnalyticsModel(articles.getMagid(), articles.getMagname(),
                            articles.getArtid(), articles.getLangCode(), "article", articles.getAgerate(), "0",
                            String.valueOf(position), section.getTitle(), UtilsKt.getCurrentSection(),
                            null, null, null, null, null, null);
                    UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true,"home", UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));

                    // Navigation needs an article ID and a non-empty list. Otherwise, inside
                    // HomeActivity, openArticlesFromPending takes over.
                    if (articles.getArtid() != null && !articles.getArtid().equals("") && articles.getArtid() != null && items.size() > 0) {
                        // guest_evrivo "1" opens the reader directly. Otherwise a user flagged
                        // isNewUser "1" gets the login prompt and nothing opens.
                        if(UserPrefs.getInstance(context).getStringPref("guest_evrivo").equals("1")){
                            // Matching the section title against home_recommended_read only picks
                            // the engagement label; the reader opens the same way either way.
                            if(section.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.home_recommended_read))){
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                eventMap.put("Engagement", "HP - Topics You Follow");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEngagement(context,eventMap);
                            }else {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                eventMap.put("Landing Page", "Article Reader Page");
                                eventMap.put("Engagement", "HP - Stories For You - Stories Click");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEngagement(context, eventMap);
                            }
                            // The whole list and the position go to the reader with request code
                            // 145.
                            Intent intent = new Intent(context, ArticleActivity.class);
                            intent.putExtra("articlemodel", items);
                            intent.putExtra("position", position);
                            intent.putExtra("from", "articles");
                            intent.putExtra("isFrom", "Stories For You");
                            ((Activity) context).startActivityForResult(intent, 145);
                            ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        }else{
                            if(UserPrefs.getInstance(context).getStringPref("isNewUser").equals("1")){
                                AppUtils.showLoginForPurchase(context);
                                return;
                            }
                            if(section.getTitle().equalsIgnoreCase(context.getResources().getString(R.string.home_recommended_read))){
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                eventMap.put("Engagement", "HP - Topics You Follow");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEngagement(context,eventMap);
                            }else {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                eventMap.put("Landing Page", "Article Reader Page");
                                eventMap.put("Engagement", "HP - Stories For You - Stories Click");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEngagement(context, eventMap);
                            }
                            Intent intent = new Intent(context, ArticleActivity.class);
                            intent.putExtra("articlemodel", items);
                            intent.putExtra("position", position);
                            intent.putExtra("from", "articles");
                            intent.putExtra("isFrom", "Stories For You");
                            ((Activity) context).startActivityForResult(intent, 145);
                            ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        }

                        return;
                    } else if (context instanceof HomeActivity) {
                        ((HomeActivity) context).openArticlesFromPending();
                    }
                }
            });
        } else if (type instanceof ShopEvrorexModel) {
            ShopViewHolder shopHolder = (ShopViewHolder) holder;
            ShopEvrorexModel shop = ShopEvrorexModel.class.cast(type);
            shopHolder.shopTitle.setText(shop.getTitle());
            shopHolder.shopContent.setText(shop.getMagz());
            // The image URL is the item's base path with "/2x.jpg" appended.
            imageLoader.loadImage(shop.getImg() + "/2x.jpg", shopHolder.shopImage);
            final String link = shop.getLink();
            shopHolder.shopImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps only show a toast. Online, the event is logged even when the
                    // link is empty, but only a non-empty link is opened, as intent data for
                    // SharingActivity.
                    if (AppUtils.hasActiveTransport(context)) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Stories Reader Page");
                        eventMap.put("Engagement", "HP - Shop On Zinely - Product Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                        if (link != null && !link.equals("")) {
                            Intent intent = new Intent(context, SharingActivity.class);
                            intent.setData(Uri.parse(link));
                            intent.putExtra("fromShopping", "yes");
                            ((HomeActivity) context).startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (type instanceof ReaderClips) {
            ClipViewHolder clipHolder = (ClipViewHolder) holder;
            ReaderClips clip = ReaderClips.class.cast(type);
            // The nickname is shown with an "@" prefix. Verified profiles get a tick drawable at
            // the right end, and others have it cleared because holders are reused.
            clipHolder.clipNickName.setText("@" + clip.getNickname());

            if (clip.isVerifiedProfile()) {
                clipHolder.clipNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_tick, 0);
            } else {
                clipHolder.clipNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            int grey = ContextCompat.getColor(context, R.color.grey);
            // The placeholder colour comes from the clip's colour code, falling back to grey when
            // it is null or empty. Color.parseColor throws IllegalArgumentException for text it
            // cannot parse.
            int colorCode = clip.getColor_code()!=null && !clip.getColor_code().equals("") ? Color.parseColor(clip.getColor_code()) : grey;
            // Integer.MIN_VALUE is Glide's original-size marker, so the clip image loads at full
            // resolution, and DiskCacheStrategy.ALL caches both source and transformed data.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(new ColorDrawable(colorCode))
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
            Glide
                    .with(fragment)
                    .load(clip.getImage())
                    .apply(requestOptions)
                    .into(clipHolder.clipImage);

            // The profile picture is circle-cropped over a default avatar placeholder, and a
            // half-size thumbnail request is shown while the full image loads.
            com.bumptech.glide.request.BaseRequestOptions<?> options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.profile_android);
            options.circleCrop();
            Glide
                    .with(fragment)
                    .load(clip.getProfile_thumb())
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(clipHolder.clipUserImage);

            // ad is an epoch time in seconds, and only when it is present are the posted time and
            // magazine name set. Long.parseLong throws NumberFormatException for non-numeric text.
            if (clip.getAd() != null && !clip.getAd().equalsIgnoreCase("")) {
                String formattedTime = formatRelativeTime(Long.parseLong(clip.getAd()));
                clipHolder.clipPostedTime.setText(formattedTime);
                clipHolder.clipMagName.setText("" + clip.getMagName());
            }

            clipHolder.clipCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "Clips Page");
                    eventMap.put("Engagement", "HP - Zinely Connect Clips Click");
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(context, eventMap);

                    UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                    AnalyticsModel analyticsModel = new AnalyticsModel(clip.getMid(), clip.getMagName(), "",
                            clip.getLang(), "issues", clip.getAgeRat(), "0", String.valueOf(position),
                            section.getTitle(), UtilsKt.getCurrentSection(), null, null, null, null, null,
                            null);
                    UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true,"home",UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));

                    // Copies the section into a typed list for the reader. Every item must be a
                    // ReaderClips, or the cast throws ClassCastException.
                    ArrayList<ReaderClips> clips = new ArrayList<>();
                    for (Object object : items) {
                        ReaderClips clip = ReaderClips.class.cast(object);
                        clips.add(clip);
                    }

                    // A user with no nickname also gets the profile screen started before the
                    // reader, so both activities launch.
                    if (user.getNickName() == null || user.getNickName().equals("")) {
                        Intent intent = new Intent(context, ClipProfileActivity.class);
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }

                    // page and next_page come from the clip at the holder's current adapter
                    // position, which can differ from the bind-time position after items move.
                    // total_records is the list size and total_pages is sent as 0.
                    Intent intent = new Intent(context, TrendingClipsReaderActivity.class);
                    intent.putExtra("item_position", position);
                    intent.putExtra("isPagination", true);
                    intent.putExtra("from", "home");
                    intent.putExtra("page", clips.get(holder.getAdapterPosition()).getTempPage());
                    intent.putExtra("next_page", clips.get(holder.getAdapterPosition()).getTmpNextPage());
                    intent.putExtra("total_pages", 0);
                    intent.putExtra("total_records", clips.size());
                    intent.putParcelableArrayListExtra("trending_clips", clips);
                    ((Activity) context).startActivityForResult(intent, HomeActivity.activityRequestCode);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
            // The profile area opens the clip author's profile by nickname, separately from the
            // card tap.
            clipHolder.openProfileLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "Connect Profile page");
                    eventMap.put("Engagement", "HP - Zinely Connect - Profile Click");
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(context,eventMap);
                    Intent intent = new Intent(context, ClipProfileActivity.class);
                    intent.putExtra("nick_name", clip.getNickname());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        } else if (type instanceof Category) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

            // Position 9 is always the "All categories" tile, replacing whatever category sits
            // there. Its image comes from the placeholder drawable, loaded through Glide scoped to
            // the context.
            if (position == 9) {
                categoryHolder.categoryTitle.setText(context.getResources().getString(R.string.home_all_categories));
                Glide.with(context).load("").placeholder(R.drawable.all_categories).into(categoryHolder.categoryImage);
                categoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tile opens the full category list with no engagement event.
                        context.startActivity(new Intent(context, CategoryActivity.class));
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
            } else {
                final Category category = Category.class.cast(type);
                categoryHolder.categoryTitle.setText(category.getName());
                // The icon loads with the all-categories drawable as its placeholder.
                imageLoader.loadImageWithPlaceholderRes(category.getCat_icon(), categoryHolder.categoryImage, R.drawable.all_categories);
                categoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", "Category Page");
                        eventMap.put("Engagement", "HP - Popular Categories - Category Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                        try {
                            // The item is serialized with Gson and its "name" field is read back,
                            // so the extra depends on the JSON field name. Any failure is printed
                            // and the screen does not open.
                            String data = new Gson().toJson(items.get(position));
                            JSONObject jObject = new JSONObject(data);
                            String category_name = jObject.getString("name");
                            context.startActivity(new Intent(context, MagazineCategoryDetailActivity.class)
                                    .putExtra("categoryname", category_name)
                                    .putExtra("position", position));
                            ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else if (type instanceof PopularKeywords) {
            // Popular keywords have nothing to bind here
        } else if (type instanceof BannersNew) {
            // Banner card. Tapping it logs one of two engagement labels, then branches on the
            // banner type string.
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            final BannersNew banner = BannersNew.class.cast(type);
            imageLoader.loadImage(banner.getImagePath3(), bannerViewHolder.bannerImage);
            bannerViewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This type is the banner's type string, shadowing the bound item inside the
                    // listener, and it must be non-null.
                    final String type = banner.getType();
                    final String unitID = banner.getUnit_id();
                    final String marqueeName = banner.getBannerName();
                    // A banner named "Free Trial" gets its own engagement label; navigation does
                    // not depend on the name.
                    if (marqueeName != null && marqueeName.equals("Free Trial")) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", " Gold Subscription Page");
                        eventMap.put("Engagement", "HP - MG Free Trial Banner");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    } else {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Landing Page", " Gold Subscription Page");
                        eventMap.put("Engagement", "HP - MG Banner");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, eventMap);
                    }
                    // Type "2": issue page for the magazine ID in unit_id. Tracking sits inside
                    // try/catch, so a tracking failure is reported and the page still opens with
                    // request code 104.
                    if (type.equals("2")) {
                        Intent intent = new Intent(context, IssueActivityNew.class);
                        intent.putExtra("magazine_id", unitID);
                        intent.putExtra("magazine_name", marqueeName);
                        try {
                            // A tracking session is opened and closed around the single
                            // banner-click log.
                            FlurryAgent.onStartSession(context);
                            FlurryTracker flurryTracker = new FlurryTracker(context);
                            flurryTracker.logBannerClick("MagazineBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("Name", "MagazineBanner");
                            eventMap.put("ID", unitID);
                            eventMap.put("Type", "Magazine");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClicked(context, eventMap);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                        ((Activity) context).startActivityForResult(intent, 104);
                    } else if (type.equals("1")) {
                        // Type "1": category detail for unit_id, opened with flag 4 and position
                        // 0.
                        int flag = 4;
                        Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                        intent.putExtra("categoryname", marqueeName);
                        intent.putExtra("categoryid", unitID);
                        intent.putExtra("position", 0);
                        intent.putExtra("flag", flag);
                        try {
                            FlurryAgent.onStartSession(context);
                            FlurryTracker flurryTracker = new FlurryTracker(context);
                            flurryTracker.logBannerClick("MagazineCategoryBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("Name", "MagazineCategoryBanner");
                            eventMap.put("ID", unitID);
                            eventMap.put("Type", "Category");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClicked(context, eventMap);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                        ((Activity) context).startActivityForResult(intent, 104);
                    } else if (type.equals("3") || type.equals("5")) {
                        // Types "3" and "5": subscription payment for a logged-in, non-guest user,
                        // otherwise login with request code 111. Navigation and tracking share one
                        // try block, and an exception is printed.
                        try {
                            String userID = user.getUserID();
                            if (userID != null && !user.getUserID().equals("") && !user.getUserID().equals("0")
                                    && (user.getUuID() == null || !AppUtils.isGuestPurchaseUser(context,user))) {
                                Intent intent = new Intent(context, SubscriptionPaymentIndiaActivityNew.class);
                                intent.putExtra("isFromIssueActivity", "no");
                                intent.putExtra("magazineId", "");
                                intent.putExtra("magazineName", "");
                                ((Activity) context).startActivityForResult(intent, 55);
                            } else {
                                ((HomeActivity) context).startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
                            }
                            // Users flagged gold_offer_user also send a reactivation event, with
                            // uid "0" when not logged in.
                            if (UserPrefs.getInstance(context).getBoolean("gold_offer_user", false)) {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("Type", "HP - Gold 3 Month Page");
                                eventMap.put("Action", "HP - Banner Click");
                                eventMap.put("Page", "Home Page");
                                eventMap.put("uid", isLoggedIn() ? user.getUserID() : "0");
                                AppUtils.trackReactivationOffer(context, eventMap);
                            }
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("Name", "ZinelyGold");
                            eventMap.put("ID", unitID);
                            eventMap.put("Type", "Magazine");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClicked(context, eventMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("6")) {
                        // Type "6": unit_id is the URL for the in-app web page, started without a
                        // result.
                        Intent intent = new Intent(context, WebPageActivity.class);
                        intent.putExtra("url", unitID);
                        try {
                            FlurryAgent.onStartSession(context);
                            FlurryTracker flurryTracker = new FlurryTracker(context);
                            flurryTracker.logBannerClick("MagazineWebLinkBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("Name", "MagazineWebLinkBanner");
                            eventMap.put("ID", unitID);
                            eventMap.put("Type", "Link");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClicked(context, eventMap);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                        context.startActivity(intent);
                    } else if (type.equals("11")) {
                        // Type "11": library screen keyed by the banner ID rather than unit_id,
                        // with the banner type passed as libraryType. Tracking runs after the
                        // screen starts.
                        String itemId = banner.getBannerID();
                        ((Activity) context).startActivityForResult(new Intent(context, LibraryMagazineActivity.class)
                                .putExtra("libraryId", itemId)
                                .putExtra("libraryName", marqueeName)
                                .putExtra("libraryType", type), 104);
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("Name", marqueeName);
                        eventMap.put("ID", itemId);
                        eventMap.put("Type", "Library");
                        eventMap.put("OS", "Android");
                        AppUtils.trackBannerClicked(context, eventMap);
                    }
                    else {
                        // Any other type treats unit_id as a deep-link URI handed to
                        // SharingActivity.
                        Intent intent = new Intent(context, SharingActivity.class);
                        intent.setData(Uri.parse(unitID));
                        try {
                            FlurryAgent.onStartSession(context);
                            FlurryTracker flurryTracker = new FlurryTracker(context);
                            flurryTracker.logBannerClick("DeepLinkBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("Name", "DeepLinkBanner");
                            eventMap.put("ID", unitID);
                            eventMap.put("Type", "DeepLink");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClicked(context, eventMap);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                        context.startActivity(intent);
                    }
                }
            });
        } else if (holder.getItemViewType() == 13) {
            // Bookmark card showing the two-page spread around the bookmarked page.
            Bookmarks bookmarks = Bookmarks.class.cast(type);
            BookmarkViewHolder bookmarksViewHolder = (BookmarkViewHolder) holder;
            int pageNo1, pageNo2;
            items.get(position);
            // pi holds one or more page numbers separated by '-'. Only the first is used, and it
            // must parse as an integer after trimming.
            String[] pageNo = bookmarks.getPi().split("-");

            pageNo[0] = pageNo[0].trim();
            // Even page n shows pages n-1 and n; odd page n shows n-2 and n-1. For example,
            // "12-13" gives 11 and 12, "7" gives 5 and 6, and "1" gives -1 and 0.
            if (Integer.parseInt(pageNo[0]) % 2 == 0) {
                pageNo1 = Integer.parseInt(pageNo[0]) - 1;
                pageNo2 = Integer.parseInt(pageNo[0]);
            } else {
                pageNo1 = Integer.parseInt(pageNo[0]) - 2;
                pageNo2 = Integer.parseInt(pageNo[0]) - 1;
            }

            // Local file URIs under the storage root: the magazine ID twice, then the issue ID,
            // then the page number with an "_1" suffix.
            String leftImagePath = "file://" + EvrorexApp.storagePath + "/" + bookmarks.getMid() + "/" + bookmarks.getMid() + "/" + bookmarks.getIss_id() + "/" + Integer.toString(pageNo1) + "_1";
            String rightImagePath = "file://" + EvrorexApp.storagePath + "/" + bookmarks.getMid() + "/" + bookmarks.getMid() + "/" + bookmarks.getIss_id() + "/" + Integer.toString(pageNo2) + "_1";

            imageLoader.loadImage(leftImagePath, bookmarksViewHolder.leftImage);
            imageLoader.loadImage(rightImagePath, bookmarksViewHolder.rightImage);

            bookmarksViewHolder.bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Landing Page", "Magazine Reader Page");
                    eventMap.put("Engagement", "HP - My Bookmarks");
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEngagement(context, eventMap);

                    UserPrefs.getInstance(context).setEventSection(AppConstants.EVENT_SECTION);
                    AnalyticsModel analyticsModel = new AnalyticsModel(bookmarks.getMid(), "", "", "", "article", "",
                            "0", String.valueOf(position), section.getTitle(), UtilsKt.getCurrentSection(),
                            null, null, null, null, null, null);
                    UtilsKt.sendDataItemEvent(context,UserPrefs.getInstance(context).getEventSection(),analyticsModel,user, "card_click", true,"home",UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_",""));

                    // The page number is parsed again at tap time and passed as the pNo string,
                    // along with geoBlock false and the home-screen bookmark flag.
                    String[] pageNo = bookmarks.getPi().split("-");
                    pageNo[0] = pageNo[0].trim();
                    Intent intent = new Intent(context, IssueActivityNew.class);
                    intent.putExtra("geoBlock", false);
                    intent.putExtra("magazine_id", "" + bookmarks.getMid());
                    intent.putExtra("issueId", "" + bookmarks.getIss_id());
                    intent.putExtra("pNo", pageNo[0]);
                    intent.putExtra("Homesecreen_boomark", true);
                    ((Activity) context).startActivityForResult(intent, 104);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
            case 20:
            case 16:
            case 17:
            case 9:
            case 12:
            case 18:
            case 19:
            case 26:
            case 27:
            case 22:
            case 201:
                // The magazine layout serves every type in this group, including Continue Reading
                // (16) and persona magazines (201).
                View v9 = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_sectionadapter, parent, false);
                return new MagazineViewHolder(v9);
            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_for_you_new, parent, false);
                return new ArticleViewHolder(v2);
            case 200:
                View v8 = LayoutInflater.from(parent.getContext()).inflate(R.layout.persona_article_row, parent, false);
                return new NewsViewHolder(v8);
            case 25:
                View v5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trending_news, parent, false);
                return new TrendingNewsViewHolder(v5);
            case 21:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_articles, parent, false);
                return new ShopViewHolder(v3);
            case 10:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_categories_new, parent, false);
                return new CategoryViewHolder(v4);
            case 5:
                View v6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_more_interest_new, parent, false);
                return new AddInterestViewHolder(v6);
            case 3:
                View v11 = LayoutInflater.from(parent.getContext()).inflate(R.layout.banners_layout, parent, false);
                return new BannerViewHolder(v11);
            case 15:
                View v10 = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_clips, parent, false);
                // Clip cards are at least half the screen width.
                v10.setMinimumWidth(parent.getContext().getResources().getDisplayMetrics().widthPixels / 2);
                return new ClipViewHolder(v10);
            case 13:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_bookmark, parent, false);
                return new BookmarkViewHolder(view);
            default:
                return new MagazineViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * Sizes cards from the display metrics; the context must be an Activity. In portrait,
     * screen_type "2" or "3" sets the unit to a fifth of a fifth of the height, and other types
     * use a fifth of a quarter; landscape uses a fifth of a fifth of the width. Cover, shop,
     * square and article sizes are fixed multiples of that unit. For example, a portrait "1"
     * screen 2000 px tall gives unit 100, covers 450×550, shop 420×530, squares 400×400 and
     * articles 600×400.
     */
    public void computeLayoutParams(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        String screenType = context.getResources().getString(R.string.screen_type);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if ((screenType.equals("2") || screenType.equals("3"))) {
                int imageHeight = screenHeight / 5 / 5;
                magazineImageParams = new FrameLayout.LayoutParams((int) (imageHeight * 4.5), (int) (imageHeight * 5.5));
                shopParams = new FrameLayout.LayoutParams((int) (imageHeight * 4.2), (int) (imageHeight * 5.3));
                squareParams = new FrameLayout.LayoutParams(imageHeight * 4, imageHeight * 4);
                articleParams = new RelativeLayout.LayoutParams(imageHeight * 6, imageHeight * 4);
                // Bookmark pages are sized from both screen dimensions instead. A screen 1080 px
                // wide and 2000 px tall gives 284×476.
                bookmarkParams = new LinearLayout.LayoutParams((int) (screenWidth / 3.8), (int) (screenHeight / 4.2));
            } else {
                int imageHeight = screenHeight / 4 / 5;
                magazineImageParams = new FrameLayout.LayoutParams((int) (imageHeight * 4.5), (int) (imageHeight * 5.5));
                shopParams = new FrameLayout.LayoutParams((int) (imageHeight * 4.2), (int) (imageHeight * 5.3));
                squareParams = new FrameLayout.LayoutParams(imageHeight * 4, imageHeight * 4);
                articleParams = new RelativeLayout.LayoutParams(imageHeight * 6, imageHeight * 4);
                // For other screen types, the same screen gives 1080/2.8 = 385 by 2000/3.3 = 606.
                bookmarkParams = new LinearLayout.LayoutParams((int) (screenWidth / 2.8), (int) (screenHeight / 3.3));
            }
        } else {
            // Landscape takes the unit from the width: 2000 px wide gives 80, so covers are
            // 360×440.
            int imageHeight = screenWidth / 5 / 5;
            magazineImageParams = new FrameLayout.LayoutParams((int) (imageHeight * 4.5), (int) (imageHeight * 5.5));
            shopParams = new FrameLayout.LayoutParams((int) (imageHeight * 4.2), (int) (imageHeight * 5.3));
            squareParams = new FrameLayout.LayoutParams(imageHeight * 4, imageHeight * 4);
            articleParams = new RelativeLayout.LayoutParams(imageHeight * 6, imageHeight * 4);
            // The landscape bookmark size takes its width from the screen height and its height
            // from the screen width.
            bookmarkParams = new LinearLayout.LayoutParams((int) (screenHeight / 3.8), (int) (screenWidth / 4.2));
        }
    }

    /**
     * Holder for every magazine-style type. The cover is resized to the computed magazine size
     * when one exists.
     */
    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage, newBadge;
        private TextView issueName, magazineName;
        private ImageView goldBadge;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.topIssue_mobile_imageView);
            magazineName = itemView.findViewById(R.id.sm_magazineName);
            issueName = itemView.findViewById(R.id.sm_IssueName);
            goldBadge = itemView.findViewById(R.id.mag_gold);
            newBadge = itemView.findViewById(R.id.new_view);
            if (magazineImageParams != null)
                coverImage.setLayoutParams(magazineImageParams);
        }
    }

    /**
     * Both pages of a spread get the same computed size.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private ImageView leftImage, rightImage;
        private LinearLayout bookmarkLayout;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            leftImage = itemView.findViewById(R.id.leftimage);
            rightImage = itemView.findViewById(R.id.rightimage);
            bookmarkLayout = itemView.findViewById(R.id.bookmark_layout);
            if (bookmarkParams != null) {
                leftImage.setLayoutParams(bookmarkParams);
                rightImage.setLayoutParams(bookmarkParams);
            }
        }
    }

    /**
     * The image gets the article size and the whole card's width is set to match, so articleParams
     * must already be computed.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView articleContent, articleDuration, articleTitle, articleDesc, articleShortDesc;
        private ImageView articleImage;
        private RelativeLayout articleLayout;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            articleImage = itemView.findViewById(R.id.article_image);
            articleDesc = itemView.findViewById(R.id.article_desc);
            articleShortDesc = itemView.findViewById(R.id.article_short_desc);
            articleImage = itemView.findViewById(R.id.article_image);
            articleTitle = itemView.findViewById(R.id.article_title);
            articleContent = itemView.findViewById(R.id.article_content);
            articleDuration = itemView.findViewById(R.id.article_duration);
            articleLayout = itemView.findViewById(R.id.article_layout);
            articleImage.setLayoutParams(articleParams);
            articleLayout.getLayoutParams().width = articleParams.width;
        }
    }

    /**
     * Only the bottom two corners of the news image are rounded, by the dp12 dimension.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView newsMagazineName, newsTitle, newsDesc;
        private MShapableImageView newsImage;
        private LinearLayout newsLayout;

        public NewsViewHolder(View itemView) {
            super(itemView);
            newsImage = itemView.findViewById(R.id.newsImage);
            newsMagazineName = itemView.findViewById(R.id.magazineName);
            newsTitle = itemView.findViewById(R.id.title);
            newsDesc = itemView.findViewById(R.id.Desc);
            newsLayout = itemView.findViewById(R.id.newsLayout);
            float bottomRadius = context.getResources().getDimension(R.dimen.dp12);
            newsImage.setShapeAppearanceModel(newsImage.getShapeAppearanceModel().toBuilder().setBottomLeftCorner(CornerFamily.ROUNDED, bottomRadius).setBottomRightCorner(CornerFamily.ROUNDED, bottomRadius).build());
        }
    }

    /**
     * The large image rounds its bottom corners by dp12. The small image starts from the large
     * image's shape and then rounds all four corners by dp4, which replaces those bottom radii.
     */
    public class TrendingNewsViewHolder extends RecyclerView.ViewHolder {
        private MShapableImageView trendingNewsImage, trendingSmallImage;
        private TextView magazineName, shortDesc, newsDesc, newsDescFull;
        private ImageView  magazineLogo;
        private LinearLayout newsLayout, smallImageLayout;

        public TrendingNewsViewHolder(View itemView) {
            super(itemView);
            trendingNewsImage = itemView.findViewById(R.id.newsImage);
            trendingSmallImage = itemView.findViewById(R.id.newsSmallImage);
            magazineLogo = itemView.findViewById(R.id.magzLogo);
            magazineName = itemView.findViewById(R.id.magazineName);
            shortDesc = itemView.findViewById(R.id.shortDesc);
            newsDesc = itemView.findViewById(R.id.newsDesc);
            newsDescFull = itemView.findViewById(R.id.newsDescFull);
            newsLayout = itemView.findViewById(R.id.newsLayout);
            smallImageLayout = itemView.findViewById(R.id.smallImageLayout);

            float bottomRadius = context.getResources().getDimension(R.dimen.dp12);
            float imageRadius = context.getResources().getDimension(R.dimen.dp4);
            trendingNewsImage.setShapeAppearanceModel(trendingNewsImage.getShapeAppearanceModel().toBuilder()
                    .setBottomLeftCorner(CornerFamily.ROUNDED, bottomRadius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, bottomRadius).build());

            trendingSmallImage.setShapeAppearanceModel(trendingNewsImage.getShapeAppearanceModel().toBuilder()
                    .setAllCorners(CornerFamily.ROUNDED, imageRadius).build());
        }
    }

    /**
     * The card and its image both take the computed shop size.
     */
    public class ShopViewHolder extends RecyclerView.ViewHolder {
        private TextView shopTitle, shopContent;
        private ImageView shopImage;
        private RelativeLayout shopLayout;

        public ShopViewHolder(View itemView) {
            super(itemView);
            shopImage = itemView.findViewById(R.id.article_image);
            shopTitle = itemView.findViewById(R.id.article_title);
            shopContent = itemView.findViewById(R.id.article_content);
            shopLayout = itemView.findViewById(R.id.shop_layout);
            shopLayout.setLayoutParams(shopParams);
            shopImage.getLayoutParams().width = shopParams.width;
            shopImage.getLayoutParams().height = shopParams.height;
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryTitle;
        private ImageView categoryImage;
        private LinearLayout categoryLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.popular_cat_image);
            categoryTitle = itemView.findViewById(R.id.popular_cat_title);
            categoryLayout = itemView.findViewById(R.id.popular_cat_lay);
            // The selected state is set so that a title using marquee ellipsizing can scroll.
            categoryTitle.setSelected(true);
        }
    }

    public class AddInterestViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout addInterestLayout;
        private TextView addInterestText;

        public AddInterestViewHolder(View itemView) {
            super(itemView);
            addInterestLayout = itemView.findViewById(R.id.add_interest);
            addInterestText = itemView.findViewById(R.id.addinterest);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;
        private CardView bannerCard;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.img_banner);
            bannerCard = itemView.findViewById(R.id.banners_card_view);
            // Card elevation is set to zero.
            bannerCard.setCardElevation(0);
        }
    }

    public class ClipViewHolder extends RecyclerView.ViewHolder {
        private ImageView clipImage, clipUserImage;
        private CardView clipCard;
        private TextView clipNickName, clipPostedTime, clipMagName;
        private RelativeLayout openProfileLayout;
        private LinearLayout clipLayout;

        public ClipViewHolder(View itemView) {
            super(itemView);
            clipImage = itemView.findViewById(R.id.img_trending_clip);
            clipUserImage = itemView.findViewById(R.id.img_trending_clip_user);
            // The user avatar is made visible in every clip card.
            clipUserImage.setVisibility(View.VISIBLE);
            clipCard = itemView.findViewById(R.id.trending_clips_cardView);
            clipNickName = itemView.findViewById(R.id.txt_trending_clip_nick_name);
            clipPostedTime = itemView.findViewById(R.id.txt_trending_clip_posted_time);
            clipMagName = itemView.findViewById(R.id.txt_trending_clip_mag_name);
            openProfileLayout = itemView.findViewById(R.id.layout_open_profile);
            clipLayout = itemView.findViewById(R.id.layout_with_clip);

            // The clip image takes the magazine cover height with wrap-content width.
            // magazineImageParams must already be set, which the constructor guarantees by calling
            // computeLayoutParams first.
            clipImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, magazineImageParams.height));
        }
    }

    // Method to control image visibility
    public void setShowImages(boolean showImages) {
        // The flag is read on the next bind of a type 25 or 200 card. Rows already on screen
        // change only when they are rebound, for example after notifyDataSetChanged.
        this.showImages = showImages;
    }

}

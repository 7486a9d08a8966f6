/*
 * Builds the home screen's vertical feed from a list of HomeSection entries. Each entry's integer
 * type selects both the holder that onCreateViewHolder makes and the branch that onBindViewHolder
 * runs. Many types share one section layout holding a horizontal RecyclerView, which each bind
 * fills with a new HomeSectionAdapter; these rows draw item views from one shared pool. Other
 * types show tag clouds, a campaign banner with countdowns, a sign-in prompt, or Compose content
 * backed by view models passed to the constructor. A trailing type-14 entry acts as the loading
 * row, and the append, insert and addBeforeLoader methods put new sections in front of it. Clicks
 * log engagement maps and start activities, several by casting the context to HomeActivity.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.ArticleListNewActivity;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.MagazineCategoryDetailActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SharingActivity;
import com.talvarex.evrorex.ShopEvrorexListActivity;
import com.talvarex.evrorex.compose.ComposeMainActivity;
import com.talvarex.evrorex.compose.presentation.onboarding.customize.CustomizeViewModel;
import com.talvarex.evrorex.compose.presentation.onboarding.language.LanguageSelectViewModel;
import com.talvarex.evrorex.compose.presentation.parentalview.ParentalHomeViewModel;
import com.talvarex.evrorex.compose.presentation.storiesforyou.StoriesForYouViewModel;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.model.PopularKeywords;
import com.talvarex.evrorex.trendingclips.ClipProfileActivity;
import com.talvarex.evrorex.utils.AlertDialogs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ComposeViewManager;
import com.talvarex.evrorex.utils.DialogChoiceListener;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.EvrorexButtonHindSemiBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;
import com.google.gson.Gson;

import app.database.MagazineDatabase;
import app.nav.Route;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Implements ImageStateListener so the inner section adapters can report an image on/off switch.
 * The switch reaches only the inner adapter that was created most recently, through the
 * sectionAdapter field.
 */
public class HomeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HomeSectionAdapter.ImageStateListener {

    /**
     * Raw list of HomeSection objects, cast at every use. The constructor replaces this initial
     * list with the caller's own list object, so the caller and the adapter add to and remove from
     * the same list.
     */
    private ArrayList sections = new ArrayList();
    private Context context;
    private Activity activity;
    private Fragment fragment;
    private ImageLoader imageLoader;
    /**
     * One pool handed to the inner RecyclerView of every SectionViewHolder except type 8. A row
     * recycled off screen can then give its item views to another row instead of inflating new
     * ones.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Overwritten on each bind of a section row. It therefore points only at the adapter of the
     * row bound last, which is the only one onImageStateChanged updates.
     */
    private HomeSectionAdapter sectionAdapter;
    /**
     * Taken from the constructor's context by a cast. Constructing the adapter with a context that
     * does not implement HomeActionListener throws ClassCastException.
     */
    private HomeActionListener homeListener;
    /**
     * Cached split of the "mag_orderid" preference, refreshed by loadOrderIds after each follow or
     * unfollow. containsOrderId does not use this cache and reads the preference directly.
     */
    private List orderIds = new ArrayList<String>();
    /**
     * Opened in the constructor so userDetails can be loaded once. That snapshot is passed to
     * every UtilsKt.trackUserEvent call in the click handlers.
     */
    private MagazineDatabase userStore;
    private UserDetails userDetails;

    /**
     * Callbacks the hosting context handles for view-all taps and for clearing the reading and
     * recently-visited rows. The adapter calls them only after checking homeListener for null,
     * except for onInterestAdded and onInterestRemoved.
     */
    public interface HomeActionListener {
        void onViewAllFeatured();
        void onInterestAdded(String categoryId);
        void onInterestRemoved(String categoryId);
        void clearReadingHistory();
        void clearRecentlyVisited();
        void onViewAllMore();
        void onShowAll();
    }
    private LanguageSelectedListener languageCallback;
    /**
     * Called by the Compose language card in a type-29 row once the user picks a language.
     */
    public interface LanguageSelectedListener {
        void onLanguageSelected();
    }

    private AgeRateListener ageRateCallback;
    /**
     * Receives the age rating chosen in the type-204 parental card, either when no user row exists
     * or when the user row has an empty ID.
     */
    public interface AgeRateListener {
        void onAgeRateSelected(Integer ageRate);
    }

    /**
     * Receives the pendingSections buffer from HomeSectionScrollListener. The buffer is cleared as
     * soon as this call returns, so a receiver that keeps the items must copy them first.
     */
    public interface ItemsReadyListener {
        void onItemsReady(ArrayList items);
    }

    /**
     * The order matters. homeListener is cast first, loadOrderIds reads preferences through the
     * context, and the view models are stored before any holder is created because
     * onCreateViewHolder passes them to the Compose holders. The database is opened last to load
     * the user snapshot used for tracking.
     */
    public HomeFeedAdapter(Activity activity, Context context, Fragment fragment, ArrayList sections, LanguageSelectViewModel languageState, StoriesForYouViewModel storiesState, CustomizeViewModel customizeState, ParentalHomeViewModel parentalHomeViewModel, LanguageSelectedListener languageCallback,ItemsReadyListener listener,AgeRateListener ageRateListener) {
        this.activity = activity;
        this.context = context;
        this.fragment = fragment;
        this.sections = sections;
        this.homeListener = (HomeActionListener) context;
        this.imageLoader = new ImageLoader(fragment);
        this.viewPool = new RecyclerView.RecycledViewPool();
        loadOrderIds();

        this.languageState = languageState;
        this.storiesState = storiesState;
        this.customizeState = customizeState;
        this.parentalState = parentalHomeViewModel;
        this.languageCallback = languageCallback;
        this.itemsListener=listener;
        this.ageRateCallback = ageRateListener;

        userStore = new MagazineDatabase(context);
        userStore.openDatabase();
        userDetails = userStore.getUserDetails();
    }
    /**
     * Splits the comma-separated preference into a fixed-size list. For example, "12,40,7" becomes
     * ["12", "40", "7"]. The list cannot be added to, so each refresh replaces it with a new
     * split.
     */
    private void loadOrderIds() {
        orderIds = Arrays.<String>asList(UserPrefs.getInstance(this.context).getStringPref("mag_orderid").split(","));
    }
    /**
     * Reads the preference fresh on each call, so a follow or unfollow already written by the host
     * is seen on the next tap. Matching is exact per token: with "12,40,7", id "4" is not found
     * but "40" is.
     */
    private boolean containsOrderId(String orderId, int position) {
        String[] passes = UserPrefs.getInstance(this.context).getStringPref("mag_orderid").split(",");
        boolean result=false;
        for (String pass:passes)
        {
            if(pass.equals(orderId)) {
                result=true;
            }
        }
       return result;
    }
    /**
     * Both are filled only while binding a type-203 row, from the "referral" preference file.
     */
    private SharedPreferences referralPrefs;
    private String referrer;
    private LanguageSelectViewModel languageState;
    private StoriesForYouViewModel storiesState;
    private CustomizeViewModel customizeState;
    private ParentalHomeViewModel parentalState;
    /**
     * Replaces the first section whose title equals the localized recently-visited string with
     * tempSections' first element, and redraws only that row. When no title matches, nothing
     * changes and tempSections is never read.
     */
    public void replaceRecentlyVisited(ArrayList tempSections) {
        for (int i = 0; i < sections.size(); i++) {
            if (((HomeSection) sections.get(i)).getTitle().equals(context.getResources().getString(R.string.home_recently_visited))) {
                HomeSection homeSection = (HomeSection) tempSections.get(0);
                sections.set(i, homeSection);
                notifyItemChanged(i);
                break;
            }
        }
    }
    /**
     * Drops the type-14 loading row when it is last. The RecyclerView is not notified here, so the
     * caller must refresh the list afterwards.
     */
    public void removeTrailingLoader(){
        if(sections.size()>0 && ((HomeSection) sections.get(sections.size()-1)).getType()==14)
        sections.remove(sections.size()-1);
    }
    /**
     * Runs from bindCampaignTimer only once the campaign end time has passed. It starts two timers
     * on the holder: one for the "Day N" label and one counting down to 23:59:59 local time today.
     * Both are kept on the holder so the next bind can cancel them.
     */
    public void  startCampaignCountdown(AppConfigModel.Campaigns campaigns, ReferralBannerViewHolder bannerViewHolder) {
        long now=System.currentTimeMillis();

        // Calendar.getInstance holds the current local time; moving only the hour, minute and
        // second to 23:59:59 gives today's last second as the target.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        long timeHome=c.getTimeInMillis();

        // The duration is one day plus the time elapsed since the end time, which is given in
        // seconds and converted here. If now is 2.5 days past the end, the duration is 3.5 days,
        // so ticks show "Day 3 ends in" until the remainder drops below three days.
        long duration= ((now+(24*60*60*1000))-(Long.parseLong(campaigns.getEd_time())*1000l));
        bannerViewHolder.dayTimer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                String hms = String.format("Day %d ends in", TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
                // Hidden on every tick because this path shows its own labels instead of the
                // referral countdown.
                bannerViewHolder.referralTimer.setVisibility(View.GONE);
                bannerViewHolder.campaignDayTimer.setText(hms);
            }
            public void onFinish() {

            }
        };
        bannerViewHolder.dayTimer.start();
        // Counts down to today's 23:59:59. For example, from 22:30:00 that is 1 h 29 m 59 s, and
        // the first tick shows " 01:29:59".
        bannerViewHolder.timer = new CountDownTimer(timeHome-now, 1000) {

            public void onTick(long millisUntilFinished) {
                // Each field subtracts the larger unit, so the hours stay within a day. For 26 h 5
                // m 3 s, the hours are 26 − 24 = 2, giving " 02:05:03".
                String hms = String.format(" %02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                bannerViewHolder.referralTimer.setVisibility(View.GONE);
                bannerViewHolder.campaignTimer.setText(hms);
            }
            public void onFinish() {
            }
        };
        bannerViewHolder.timer.start();
    }
    /**
     * Shows the banner countdown only when the campaign's timer flag is "1"; otherwise the whole
     * card is hidden. The target is the start time while that is still ahead, otherwise the end
     * time. Once both have passed, control goes to startCampaignCountdown.
     */
    public void bindCampaignTimer(AppConfigModel.Campaigns campaigns, ReferralBannerViewHolder bannerViewHolder) {
        if (campaigns.getTimer().equals("1")) {
            long time = Long.parseLong(campaigns.getSt_time());
            // Convert the timestamp from seconds to milliseconds
            time = (time * 1000);
            // Milliseconds left until the chosen target. It is negative only when the end time has
            // passed, and in that case the branch below does not use it.
            long counter;
            long Curr_time = System.currentTimeMillis();
            if (time > Curr_time){
                counter = (time - Curr_time);
            }else {
                time = Long.parseLong(campaigns.getEd_time());
                time = (time * 1000);
                counter = (time - Curr_time);
            }

            // Reached with time set to the start time while that is ahead, otherwise to the end
            // time. This check is true whenever either of those is still in the future.
            if(Curr_time < time) {
                bannerViewHolder.cardView.setVisibility(View.VISIBLE);
                // A visible countdown is started only when fewer than ten whole days remain. With
                // 12 days left, the timer layout is hidden and the card shows without a countdown.
                if (TimeUnit.MILLISECONDS.toDays(counter) < 10) {
                    bannerViewHolder.referralTimerLayout.setVisibility(View.VISIBLE);
                    bannerViewHolder.timer = new CountDownTimer(counter, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // Hours are not reduced to a single day here. For 51 hours left the
                            // label reads "51:00:00", and minutes and seconds wrap at 60.
                            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                            bannerViewHolder.referralTimer.setText(hms);
                        }
                        public void onFinish() {
                            // The countdown row hides itself when the target moment is reached;
                            // the card itself stays visible.
                            bannerViewHolder.referralTimerLayout.setVisibility(View.GONE);
                        }
                    };
                    bannerViewHolder.timer.start();
                } else {
                    bannerViewHolder.referralTimerLayout.setVisibility(View.GONE);
                }
            }else {
                startCampaignCountdown(campaigns, bannerViewHolder);
            }
        }else {
            bannerViewHolder.cardView.setVisibility(View.GONE);
        }
    }
    /**
     * New sections are added only while the list is non-empty and ends with the type-14 loading
     * row; otherwise they are dropped. With five entries and the loader at index 4, adding three
     * puts them at 4–6 and the loader moves to 7.
     */
    public void appendSections(ArrayList newSections) {

        if(!(sections.isEmpty()) && ((HomeSection) sections.get(sections.size()-1)).getType()==14) {
            // Taken before addAll because the notified range starts where the loader was.
            int position=getItemCount()-1;
            sections.addAll(sections.size() - 1, newSections);
            notifyItemRangeInserted(position,newSections.size());
        }

    }
    /**
     * Inserts at the given index when it is within the list size and the loader is last; every
     * other case falls back to appendSections. An index equal to the size puts the new sections
     * after the loader.
     */
    public void insertSections(int position, ArrayList newSections){
        if(sections.size()>0) {
            if (sections.size() >= position && ((HomeSection) sections.get(sections.size() - 1)).getType() == 14) {
                sections.addAll(position,newSections);
                notifyItemRangeInserted(position, newSections.size());
            }else {
                appendSections(newSections);
            }
        }else {
            appendSections(newSections);
        }
    }
    @Override
    public void onImageStateChanged(boolean showImages) {
        if (sectionAdapter != null) {
            sectionAdapter.setShowImages(showImages);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {

        return ((HomeSection) sections.get(position)).getType();
    }
    /**
     * Dispatches on the holder's view type to one branch per row kind. Holders are reused, so each
     * branch first resets the views it toggles and then shows only what its section needs. A type
     * with no branch here, such as 8 or 14, is left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These twelve types all use SectionViewHolder with a horizontal item row. Inside, they
        // differ only in header text, the view-all control and the follow icon.
        if (holder.getItemViewType() == 15 || holder.getItemViewType() == 1
                || holder.getItemViewType() == 20 || holder.getItemViewType() == 18
                || holder.getItemViewType() == 19 || holder.getItemViewType() == 26
                || holder.getItemViewType() == 27 || holder.getItemViewType() == 9
                || holder.getItemViewType() == 5 || holder.getItemViewType() == 13
                || holder.getItemViewType() == 12 || holder.getItemViewType() == 25) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            HomeSection section = (HomeSection) sections.get(position);
            // The stored persona value is read once per bind and captured by the click handlers
            // created below.
            String selected = context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE).getString("selected", "");
            // Reset because a recycled holder may still show another section's view-all or follow
            // controls.
            sectionHolder.viewAllImg.setVisibility(View.GONE);
            sectionHolder.viewAllText.setVisibility(View.GONE);
            sectionHolder.followIcon.setVisibility(View.GONE);
            // With no items, the header, row adapter and listeners are not set. The holder keeps
            // whatever content it last showed, apart from the three controls hidden above.
            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.adapterRow.setHasFixedSize(true);
                // A new horizontal manager is made on each bind; the inner list always scrolls
                // sideways.
                sectionHolder.adapterRow.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                sectionHolder.sectionLayout.setVisibility(View.VISIBLE);
                sectionHolder.title.setText(section.getTitle());

                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.subtitle.setVisibility(View.VISIBLE);
                    sectionHolder.subtitle.setText(section.getSubTitle());
                } else {
                    sectionHolder.subtitle.setVisibility(View.GONE);
                }
                // Type 15 replaces the arrow with an "explore now" text link that logs an event
                // and opens ClipProfileActivity.
                if(holder.getItemViewType()==15){
                    sectionHolder.viewAllText.setVisibility(View.VISIBLE);
                    sectionHolder.viewAllText.setText(R.string.explore_now);
                    sectionHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("OS", "Android");
                            data.put("Landing Page", "Connect Page");
                            data.put("Engagement", "HP - Zentora Connect - Explore Now");
                            data.put("Page","Home Page");
                            AppUtils.trackEngagement(context, data);
                            Intent p = new Intent(context, ClipProfileActivity.class);
                            context.startActivity(p);
                            ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });
                }else if(holder.getItemViewType()==25){
                    sectionHolder.viewAllText.setVisibility(View.VISIBLE);
                    sectionHolder.viewAllText.setText(R.string.explore_all);
                    sectionHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("OS", "Android");
                            data.put("Landing Page", "Trending News Page");
                            data.put("Engagement", "HP - Trending News - Explore All");
                            data.put("Page", "Home Page");
                            AppUtils.trackEngagement(context, data);


                            // The toast is shown only when the section has no items. A missing
                            // preference or an empty link simply does nothing.
                            if (section.getSectionDataArrayList() != null && !section.getSectionDataArrayList().isEmpty()) {
                                String res = UserPrefs.getInstance(context).getStringWithDefault("spl_news_section","");
                                if (!res.equals("")){
                                    // Gson maps the stored JSON onto NewsSection; only its
                                    // deeplink field is used here.
                                    AppConfigModel.NewsSection newsSection = new Gson().fromJson(res, AppConfigModel.NewsSection.class);
                                    String deeplinkFull = newsSection.getDeeplink();
                                    deeplinkFull = deeplinkFull.replaceAll("\\/", "/");
                                    if (!deeplinkFull.equals("")){
                                        Intent intent = new Intent(context, SharingActivity.class);
                                        intent.setData(Uri.parse(deeplinkFull));
                                        // Tells SharingActivity which list kind to open the link
                                        // as; the trending-topic card uses the same value 10.
                                        intent.putExtra("storiesType", 10);
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else if (holder.getItemViewType() == 201) {
                    sectionHolder.personaText.setVisibility(View.VISIBLE);
                    sectionHolder.viewAllText.setVisibility(View.VISIBLE);
                    sectionHolder.viewAllImg.setVisibility(View.VISIBLE);
                    sectionHolder.divider.setVisibility(View.VISIBLE);
                    sectionHolder.moreTitlesLayout.setVisibility(View.VISIBLE);
                    sectionHolder.personaText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ComposeMainActivity.class);
                            context.startActivity(intent);
                            ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });
                    sectionHolder.moreTitlesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                            intent.putExtra("persona_name", selected);
                            intent.putExtra("categoryname", selected);
                            intent.putExtra("position", 0);
                            intent.putExtra("is_persona", true);
                            ((HomeActivity) context).startActivityForResult(intent, 104);
                            ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });
                } else  if (holder.getItemViewType() == 200) {
                    sectionHolder.personaText.setVisibility(View.GONE);
                    sectionHolder.viewAllText.setVisibility(View.GONE);
                    sectionHolder.title.setVisibility(View.VISIBLE);
                    sectionHolder.viewAllImg.setVisibility(View.VISIBLE);
                    sectionHolder.goldLine.setVisibility(View.VISIBLE);
                    sectionHolder.divider.setVisibility(View.VISIBLE);
                    sectionHolder.moreTitlesLayout.setVisibility(View.VISIBLE);
                    sectionHolder.articleName.setText("More Stories");
                    sectionHolder.moreTitlesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ArticleListNewActivity.class);
                            intent.putExtra("storiesType", 15);
                            intent.putExtra("title", "Stories For You");
                            intent.putExtra("sub_title", "");
                            intent.putExtra("persona_name", selected);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // Branch for all grouped types other than 15 and 25. The persona extras are
                    // hidden, and a view-all arrow is added when the row has enough items.
                    sectionHolder.personaText.setVisibility(View.GONE);
                    sectionHolder.divider.setVisibility(View.GONE);
                    sectionHolder.moreTitlesLayout.setVisibility(View.GONE);

                    // The arrow appears only for rows with more than two items. A row of exactly
                    // two items gets none, and type 9 never gets one.
                    if(holder.getItemViewType()!=9&&holder.getItemViewType()!=7 && section.getSectionDataArrayList().size()>2) {
                        sectionHolder.viewAllImg.setVisibility(View.VISIBLE);
                        sectionHolder.viewAllImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tap target depends on the row. Type 12 asks the host for
                                // featured items and type 27 for the full collection. A "Featured
                                // Articles" title opens the article reader or a login prompt, type
                                // 13 asks for more rows, and any other type opens category
                                // details.
                                if (holder.getItemViewType() == 12) {
                                    if (homeListener != null) {
                                        homeListener.onViewAllFeatured();
                                    }
                                } else if (holder.getItemViewType() == 27) {
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    data.put("OS", "Android");
                                    data.put("Landing Page", "My Collections Page");
                                    data.put("Engagement", "HP - Gold Lite - View All");
                                    data.put("Page", "Home Page");
                                    AppUtils.trackEngagement(context, data);
                                    if (homeListener != null) {
                                        homeListener.onShowAll();
                                    }
                                } else {

                                    if (section.getTitle().equals("Featured Articles")) {
                                        // New users, flagged by the "isNewUser" preference equal
                                        // to "1", get the login prompt instead of the article
                                        // list.
                                        if (UserPrefs.getInstance(context).getStringPref("isNewUser").equals("1")) {
                                            AppUtils.showLoginForPurchase(context);
                                        }else{
                                            Intent intent = new Intent(context, ArticleActivity.class);
                                            // Opens the reader at the first article, passing this
                                            // section's items as the list to page through; the
                                            // result is returned under request code 145.
                                            intent.putExtra("articlemodel", section.getSectionDataArrayList());
                                            intent.putExtra("position", 0);
                                            intent.putExtra("from", "articles");
                                            intent.putExtra("isFrom", "Featured Articles");
                                            ((HomeActivity) context).startActivityForResult(intent, 145);
                                        }
                                    }else  if(holder.getItemViewType()!=13){
                                        // A language row passes the section's category id as the
                                        // language and its title as the display name. The return
                                        // skips the generic category intent built after this
                                        // chain.
                                        if(holder.getItemViewType()==20){
                                            HashMap<String, String> data = new HashMap<String, String>();
                                            data.put("OS", "Android");
                                            data.put("Landing Page", "Language Page");
                                            data.put("Engagement","HP - Language - View All - "+ section.getTitle());
                                            data.put("Page", "Home Page");
                                            AppUtils.trackEngagement(context, data);
                                            Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                                            intent.putExtra("categoryname","");
                                            intent.putExtra("categoryid", "");
                                            intent.putExtra("position", 0);
                                            intent.putExtra("flag", 4);
                                            intent.putExtra("language", section.getCategoryId());
                                            intent.putExtra("language_display_name", section.getTitle());
                                            ((HomeActivity) context).startActivityForResult(intent, 104);
                                            ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);

                                            return;
                                        } else if (holder.getItemViewType() == 18) {
                                            HashMap<String, String> data = new HashMap<String, String>();
                                            data.put("OS", "Android");
                                            data.put("Landing Page", "Popular On Zentora");
                                            data.put("Engagement", "HP - Popular Magazines - View All");
                                            data.put("Page", "Home Page");
                                            AppUtils.trackEngagement(context, data);
                                        } else if (holder.getItemViewType() == 19) {
                                            HashMap<String, String> data = new HashMap<String, String>();
                                            data.put("OS", "Android");
                                            data.put("Landing Page", "New Arrivals");
                                            data.put("Engagement", "HP - New Arrivals - View All");
                                            data.put("Page", "Home Page");
                                            AppUtils.trackEngagement(context, data);
                                        } else {
                                            HashMap<String, String> data = new HashMap<String, String>();
                                            data.put("OS", "Android");
                                            data.put("Landing Page", "Category Page");
                                            data.put("Engagement", "HP - Category - View All -" + section.getTitle());
                                            data.put("Page", "Home Page");
                                            AppUtils.trackEngagement(context, data);
                                        }
                                        // Shared by types 18, 19 and the other category rows after
                                        // their event is logged. The subtitle is sent as the
                                        // category id and the section's items as the preloaded
                                        // list.
                                        Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                                        intent.putExtra("categoryname", section.getTitle());
                                        intent.putExtra("categoryid", section.getSubTitle());
                                        intent.putExtra("position", 0);
                                        intent.putExtra("flag", 4);
                                        intent.putExtra("categorymodel", section.getSectionDataArrayList());
                                        ((HomeActivity) context).startActivityForResult(intent, 104);
                                        ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                                    }else{
                                        if (homeListener != null) {
                                            homeListener.onViewAllMore();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                // Type 1 rows show a follow toggle whose state comes from the "mag_orderid"
                // preference for this section's category id.
                if (holder.getItemViewType() == 1) {
                    String categoryId = ((HomeSection) sections.get(position)).getCategoryId();
                    // A followed category keeps the icon hidden; any other shows it again after
                    // the reset to GONE above.
                    if (containsOrderId(categoryId,position)) {
                        sectionHolder.followIcon.setVisibility(View.GONE);
                    } else {
                        sectionHolder.followIcon.setVisibility(View.VISIBLE);
                    }
                    // The icon image is always reset to the "follow" drawable on bind. Only a tap
                    // in this bind switches it to the tick.
                    Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.follow_interest);
                    sectionHolder.followIcon.setImageDrawable(myDrawable);
                    sectionHolder.followIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The followed state is read again at tap time, so repeated taps
                            // alternate between add and remove as long as the host updates the
                            // preference.
                            if (!containsOrderId(categoryId,position)) {
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("OS", "Android");
                                data.put("Engagement", "HP - Interests Add -" + section.getTitle());
                                data.put("Page", "Home Page");
                                AppUtils.trackEngagement(context, data);
                                homeListener.onInterestAdded(categoryId);
                                // Refreshes the cached id list after the host has handled the
                                // change.
                                loadOrderIds();
                                // Swapped in place so the row does not need a rebind to show the
                                // new state.
                                sectionHolder.followIcon.setImageResource(R.drawable.followed_interest_tick);
                                Toast.makeText(context, context.getResources().getString(R.string.you_are_following) + " " + section.getTitle(), Toast.LENGTH_SHORT).show();
                            } else {
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("OS", "Android");
                                data.put("Engagement", "HP - Interests Remove -" + section.getTitle());
                                data.put("Page", "Home Page");
                                AppUtils.trackEngagement(context, data);
                                homeListener.onInterestRemoved(categoryId);
                                loadOrderIds();
                                Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.follow_interest);
                                sectionHolder.followIcon.setImageDrawable(drawable2);
                            }

                        }
                    });

                }
                if(holder.getItemViewType()==5) {
                    // Type 5 rows show only their items, with no header.
                    sectionHolder.title.setVisibility(View.GONE);
                    sectionHolder.subtitle.setVisibility(View.GONE);
                    sectionHolder.goldLine.setVisibility(View.GONE);
                }
                // A new inner adapter is made per bind, and the field is pointed at it so image
                // switches reach the row bound last.
                sectionAdapter = new HomeSectionAdapter(section, context, fragment, this, null);
                sectionHolder.adapterRow.setAdapter(sectionAdapter);
                // Cleared first because a recycled holder would otherwise keep the scroll listener
                // of the section it showed before, and report that section's items too.
                sectionHolder.adapterRow.clearOnScrollListeners();
                // The listener captures this section, its adapter position and holder, and reports
                // which items are visible as the row scrolls.
                sectionHolder.adapterRow.addOnScrollListener(new HomeSectionScrollListener(this, section, position, sectionHolder));

                // Off so the inner row does not pass its scrolls on to the outer feed.
                sectionHolder.adapterRow.setNestedScrollingEnabled(false);
            }
        } else if (holder.getItemViewType() == 16 || holder.getItemViewType() == 17) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            HomeSection section = (HomeSection) sections.get(position);
            sectionHolder.viewAllImg.setVisibility(View.GONE);
            sectionHolder.viewAllText.setVisibility(View.GONE);
            sectionHolder.followIcon.setVisibility(View.GONE);
            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.adapterRow.setHasFixedSize(true);
                sectionHolder.adapterRow.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                sectionHolder.sectionLayout.setVisibility(View.VISIBLE);
                sectionHolder.title.setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.subtitle.setVisibility(View.VISIBLE);
                    sectionHolder.subtitle.setText(section.getSubTitle());
                } else {
                    sectionHolder.subtitle.setVisibility(View.GONE);
                }
                sectionHolder.viewAllText.setVisibility(View.VISIBLE);
                sectionHolder.viewAllText.setText(R.string.clear_all);
                sectionHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (holder.getItemViewType() == 16) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("OS", "Android");
                            data.put("Engagement", "HP - Continue Reading - Clear All");
                            data.put("Page","Home Page");
                            AppUtils.trackEngagement(context, data);
                        }

                        // The confirmation dialog uses the yes and no strings, with the last flag
                        // set to true.
                        AlertDialogs.showConfirmDialog(context, "", context.getResources().getString(R.string.alert_clear), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no), true, new DialogChoiceListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                // The positive callback only logs an event, and only for a
                                // "Continue Reading" section. It does not clear anything.
                                if (section.getTitle().equals("Continue Reading")) {
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    data.put("OS", "Android");
                                    data.put("Engagement", "HP - Continue Reading - Clear All - No");
                                    data.put("Page","Home Page");
                                    AppUtils.trackEngagement(context, data);
                                }
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                                if (holder.getItemViewType() == 16) {
                                    if (homeListener != null) {
                                        HashMap<String, String> data = new HashMap<String, String>();
                                        data.put("OS", "Android");
                                        data.put("Engagement", "HP - Continue Reading - Clear All - Yes");
                                        data.put("Page","Home Page");
                                        AppUtils.trackEngagement(context, data);
                                        homeListener.clearReadingHistory();
                                    }
                                } else if (holder.getItemViewType() == 17) {
                                    // The stored history is removed even when there is no host
                                    // listener to refresh the row.
                                    UserPrefs.getInstance(context).removePref("recently_viewed_history");
                                    if (homeListener != null) {
                                        homeListener.clearRecentlyVisited();
                                        HashMap<String, String> data = new HashMap<String, String>();
                                        data.put("OS", "Android");
                                        data.put("Engagement", "HP - Recently Visited - Clear All");
                                        data.put("Page","Home Page");
                                        AppUtils.trackEngagement(context, data);
                                    }
                                }

                            }
                        });
                    }
                });
                sectionAdapter = new HomeSectionAdapter(section, context, fragment, this, null);
                sectionHolder.adapterRow.setAdapter(sectionAdapter);
                sectionHolder.adapterRow.setNestedScrollingEnabled(false);

            }
        } else if (holder.getItemViewType() == 202){
            final PersonaViewHolder personaViewHolder = (PersonaViewHolder) holder;
            final SharedPreferences prefs = context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE);
            String selected = prefs.getString("selected","");
            String selectedTitle = prefs.getString("selected_title","");
            HomeSection section = (HomeSection) sections.get(position);
            personaViewHolder.personaText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, String> details = new HashMap<String, String>();
                    details.put("OS", "Android");
                    details.put("Landing Page", "mg_persona_selection");
                    details.put("Engagement", "HP - Change Persona");
                    details.put("Page", "Home Page");
                    AppUtils.trackEngagement(context, details);
                    Map<String,Object> eventData = new HashMap<>();
                    eventData.put("event_section", "mg_home");
                    eventData.put("action", "HP - Change Persona");
                    eventData.put("landing_page", "mg_persona_selection");
                    UtilsKt.trackUserEvent(context, "engagement", userDetails, null , UserPrefs.getInstance(context).getEventSection(), eventData, true);

                    Intent intent = new Intent(activity, ComposeMainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the current task, so back does not
                    // return to this feed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);

                }
            });
            personaViewHolder.viewAllIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Landing Page", "Stories Page");
                    data.put("Engagement", "HP - Relevant Magazine - View All");
                    data.put("Page", "Home Page");
                    // Writes the event map to the error log before it is sent.
                    Log.e("@@@cleverTap",data.toString());
                    AppUtils.trackEngagement(context, data);

                    Map<String,Object> eventData = new HashMap<>();
                    eventData.put("event_section", "mg_home");
                    eventData.put("action", "HP - Relevant Magazine - View All");
                    UtilsKt.trackUserEvent(context, "engagement", userDetails, null , UserPrefs.getInstance(context).getEventSection(), eventData, true);

                    Intent intentandroid = new Intent(context, MagazineCategoryDetailActivity.class);
                    intentandroid.putExtra("persona_name", selected);
                    intentandroid.putExtra("categoryname", selected);
                    intentandroid.putExtra("position", 0);
                    intentandroid.putExtra("is_persona", true);
                    ((HomeActivity) context).startActivityForResult(intentandroid, 104);
                    ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);


                }
            });
            personaViewHolder.viewAllImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Landing Page", "Stories Page");
                    data.put("Engagement", "HP - Relevant Stories - View All");
                    data.put("Page", "Home Page");
                    Log.e("@@@cleverTap",data.toString());
                    AppUtils.trackEngagement(context, data);

                    Map<String,Object> eventData = new HashMap<>();
                    eventData.put("event_section", "mg_home");
                    eventData.put("action", "HP - Relevant Stories - View All");
                    UtilsKt.trackUserEvent(context, "engagement", userDetails, null , UserPrefs.getInstance(context).getEventSection(), eventData, true);

                    Intent intent = new Intent(context, ArticleListNewActivity.class);
                    intent.putExtra("storiesType", 15);
                    intent.putExtra("title", "Stories For You");
                    intent.putExtra("sub_title", "");
                    intent.putExtra("persona_name", selected);
                    context.startActivity(intent);

                }
            });
            personaViewHolder.titleText.setText(selectedTitle);
            // The last constructor argument picks which kind of item the inner adapter shows: 201
            // for the magazine list here and 200 for the story list below, both fed from the same
            // section.
            HomeSectionAdapter magazineAdapter = new HomeSectionAdapter(section, context, fragment, this, 201);
            personaViewHolder.magazineList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
            personaViewHolder.magazineList.setAdapter(magazineAdapter);
            personaViewHolder.magazineList.setNestedScrollingEnabled(false);

            HomeSectionAdapter articleAdapter = new HomeSectionAdapter(section, context, fragment, this, 200);
            personaViewHolder.articleList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
            personaViewHolder.articleList.setAdapter(articleAdapter);
            personaViewHolder.articleList.setNestedScrollingEnabled(false);
            // Only the story list is marked fixed-size.
            personaViewHolder.articleList.setHasFixedSize(true);
        }else if(holder.getItemViewType()==203){
            final CorporateLoginViewHolder corporateLoginViewHolder = (CorporateLoginViewHolder) holder;
            referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            referrer = referralPrefs.getString("referrer", "");
            if (referrer != null && !referrer.isEmpty()) {
                // The prefix check ignores case and the cut has a fixed length. For example,
                // "SPLOGIN=north" and "splogin= north" both leave "north".
                if (referrer.toLowerCase().startsWith("splogin=")) {
                    referrer = referrer.substring("splogin=".length()).trim();
                }
                // Checked again because a referrer made only of the prefix is empty after
                // trimming, and substring(0, 1) would then throw.
                if (!referrer.isEmpty()) {
                    // The name is shown with only its first letter in upper case. For example,
                    // "nORTH" becomes "North", and the heading uses "NORTH".
                    String modifiedRefer =
                            referrer.substring(0, 1).toUpperCase() + referrer.substring(1).toLowerCase();
                    corporateLoginViewHolder.switchLoginButton.setText("Switch to " + modifiedRefer + " Login");
                    corporateLoginViewHolder.mandatoryText.setText(modifiedRefer.toUpperCase() + " LOGIN REQUIRED");
                    corporateLoginViewHolder.contentText.setText("You are currently logged in with a personal email. To access your "+modifiedRefer + " content, please log out and log in with your "+modifiedRefer+" credentials.");
                }
            }
            corporateLoginViewHolder.switchLoginButton.setOnClickListener(v->{
                Intent intent = new Intent(context, LoginNewActivity.class);
                context.startActivity(intent);
                Map<String, Object> properties = new HashMap<>();
                properties.put("action", "switch");
                UtilsKt.trackUserEvent(context, "accenture_login_alert", userDetails, null, UserPrefs.getInstance(context).getEventSection(), properties, true);
            });
            // Skipping stores a preference flag and removes the row at once. It uses the holder's
            // current adapter position rather than the bind-time position, which can be out of
            // date after earlier changes.
            corporateLoginViewHolder.skipView.setOnClickListener(v->{
                SharedPreferences loginPrefs = context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE);
                loginPrefs.edit().putBoolean("skipAccentureLogin", true).apply();
                int pos = holder.getBindingAdapterPosition();
                // NO_POSITION means the holder is no longer tied to an item, for example during
                // removal, so the list is not touched.
                if (pos != RecyclerView.NO_POSITION && corporateLoginViewHolder.getBindingAdapter() != null) {
                    sections.remove(pos);
                    corporateLoginViewHolder.getBindingAdapter().notifyItemRemoved(pos);
                }

                Map<String, Object> properties = new HashMap<>();
                properties.put("action", "skip");
                UtilsKt.trackUserEvent(context, "accenture_login_alert", userDetails, null, UserPrefs.getInstance(context).getEventSection(), properties, true);
            });

        } else if (holder.getItemViewType() == 2 || holder.getItemViewType() == 21
                || holder.getItemViewType() == 10 || holder.getItemViewType() == 3) {
            HomeSection section = (HomeSection) sections.get(position);
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;

            sectionHolder.viewAllImg.setVisibility(View.GONE);
            sectionHolder.viewAllText.setVisibility(View.GONE);
            sectionHolder.followIcon.setVisibility(View.GONE);
            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.adapterRow.setHasFixedSize(true);
                sectionHolder.adapterRow.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                sectionHolder.sectionLayout.setVisibility(View.VISIBLE);
                sectionHolder.title.setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.subtitle.setVisibility(View.VISIBLE);
                    sectionHolder.subtitle.setText(section.getSubTitle());
                } else {
                    sectionHolder.subtitle.setVisibility(View.GONE);
                }
                // An empty title hides the whole header bar, not just the text.
                if (section.getTitle().isEmpty()) {
                    sectionHolder.titleLayout.setVisibility(View.GONE);
                } else {
                    sectionHolder.titleLayout.setVisibility(View.VISIBLE);
                }
                if(section.getSectionDataArrayList().size()>2&&section.isViewAll())
                    sectionHolder.viewAllImg.setVisibility(View.VISIBLE);

                // Type 10 never shows the arrow, even when the section allows view-all.
                if(holder.getItemViewType()==10)
                    sectionHolder.viewAllImg.setVisibility(View.GONE);
                if (section.getTitle()!= null && !section.getTitle().equalsIgnoreCase(""))
                    sectionHolder.goldLine.setVisibility(View.VISIBLE);
                else
                    sectionHolder.goldLine.setVisibility(View.GONE);

                sectionHolder.viewAllImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 21 opens the shop list. A type-2 "Top News" section does nothing.
                        // Every other row opens the stories list, but only while a host listener
                        // exists.
                        if (holder.getItemViewType() == 21) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("OS", "Android");
                            data.put("Landing Page", "Shop On Zentora Listing");
                            data.put("Engagement", "HP - Shop On Zentora - View All");
                            data.put("Page","Home Page");
                            AppUtils.trackEngagement(context, data);
                            context.startActivity(new Intent(context, ShopEvrorexListActivity.class));
                        }else if (holder.getItemViewType() == 2 && (section.getTitle().equalsIgnoreCase("Top News"))) {
                            // "Top News" has no view-all target
                        }else {
                            if (homeListener != null) {
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("OS", "Android");
                                data.put("Landing Page", "Article Page");
                                data.put("Engagement", "HP - Stories For You - View All");
                                data.put("Page","Home Page");
                                AppUtils.trackEngagement(context, data);
                                Intent intent = new Intent(context, ArticleListNewActivity.class);
                                // Uses list kind 14, where the persona card's "more stories" uses
                                // 15.
                                intent.putExtra("storiesType", 14);
                                intent.putExtra("title", "Stories For You");
                                intent.putExtra("sub_title", "");
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                // Type 3 hides its title and subtitle but keeps the header bar, whose visibility
                // was set above from the title.
                if(holder.getItemViewType()==3){

                    sectionHolder.title.setVisibility(View.GONE);
                    sectionHolder.subtitle.setVisibility(View.GONE);
                }
                sectionAdapter = new HomeSectionAdapter(section, context, fragment, this, null);
                sectionHolder.adapterRow.setAdapter(sectionAdapter);
                sectionHolder.adapterRow.setNestedScrollingEnabled(false);
            }
        } else if (holder.getItemViewType() == 6) {
            PopularTopicsViewHolder popularTopicsViewHolder = (PopularTopicsViewHolder) holder;
            HomeSection section = (HomeSection) sections.get(position);
            List<String> topics = new ArrayList<>();
            for (Object tagObj : section.getSectionDataArrayList()) {
                PopularKeywords popularKeywords = new PopularKeywords();
                popularKeywords = PopularKeywords.class.cast(tagObj);
                if (popularKeywords.getTrendingArticles() != null && popularKeywords.getTrendingArticles().size() > 0) {
                    topics = popularKeywords.getTrendingArticles();
                }
            }
            // When no item has trending entries, the title and gold line are hidden and any tags
            // set in an earlier bind stay in place.
            if (topics != null && topics.size() > 0) {
                popularTopicsViewHolder.tagLayout.setTags(topics);
                popularTopicsViewHolder.tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagLongClick(int position, String text) {

                    }

                    @Override
                    public void onTagCrossClick(int position) {

                    }

                    // A tag tap opens stories for that single keyword, passing the tag text as
                    // both the title and the followed topic.
                    @Override
                    public void onTagClick(int position, String tagName) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("OS", "Android");
                        data.put("Landing Page", "Stories Page");
                        data.put("Engagement", "HP - Popular Topics Click");
                        data.put("Page", "Home Page");
                        AppUtils.trackEngagement(context, data);
                        Intent intent = new Intent(context, ArticleListNewActivity.class);
                        intent.putExtra("storiesType", 3);
                        intent.putExtra("title", tagName);
                        intent.putExtra("sub_title", "");
                        intent.putExtra("topicsFollow", tagName);
                        intent.putExtra("isOneKeyword", true);
                        context.startActivity(intent);
                        ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
            } else {
                popularTopicsViewHolder.titleView.setVisibility(View.GONE);
                popularTopicsViewHolder.goldLine.setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == 7) {
            CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
            HomeSection section = (HomeSection) sections.get(position);
            ArrayList<String> topics = new ArrayList<>();
            ArrayList<String> topics_sub = new ArrayList<>();
            for (Object tagObj : section.getSectionDataArrayList()) {
                String list = tagObj.toString();
                topics_sub.add(list);
                // Only strings of two or more characters are changed. For example, "travel" shows
                // as "Travel" while "a" is kept unchanged, so both lists stay the same length.
                if (list.length() >= 2) {
                    list = list.substring(0, 1).toUpperCase() + list.substring(1);
                    topics.add(list);
                } else
                    topics.add(list);
            }

            collectionsViewHolder.tagLayout.setEnabledot(true);
            collectionsViewHolder.tagLayout.setTags(topics);
            collectionsViewHolder.titleView.setText(section.getTitle());
            collectionsViewHolder.tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }

                @Override
                public void onTagClick(int position, String tagName) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Landing Page", "Collection");
                    data.put("Engagement", "HP - Collections - " + tagName);
                    data.put("Page", "Home Page");
                    AppUtils.trackEngagement(context, data);
                    Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    // The index from the tag view matches topics_sub because both lists were
                    // filled in the same order.
                    intent.putExtra("collection", topics_sub.get(position));
                    ((HomeActivity) context).startActivityForResult(intent, 104);
                    ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

        } else if (holder.getItemViewType() == 23) {
            TrendingTopicViewHolder trendingTopicViewHolder = (TrendingTopicViewHolder) holder;
            HomeSection section = (HomeSection) sections.get(position);
            final AppConfigModel.Home_section home_section = (AppConfigModel.Home_section) section.getSectionDataArrayList().get(0);
            Spannable wordtoSpan = new SpannableString(home_section.getTitle() + " " + home_section.getMsg());
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, (home_section.getTitle().length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.magColor)), 0, (home_section.getTitle().length()), 
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            trendingTopicViewHolder.topicText.setText(wordtoSpan);
            trendingTopicViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Landing Page", "Stories Page");
                    data.put("Engagement", "HP - COVID");
                    data.put("Page", "Home Page");
                    AppUtils.trackEngagement(context, data);
                    String deeplinkFull = home_section.getDeeplink();
                    // A missing link skips the rewrite and leads to the toast below.
                    if (deeplinkFull != null)
                        deeplinkFull = deeplinkFull.replaceAll("\\/", "/");
                    if (deeplinkFull != null && !deeplinkFull.equals("")) {
                        Intent intent = new Intent(context, SharingActivity.class);
                        intent.setData(Uri.parse(deeplinkFull));
                        intent.putExtra("storiesType", 10);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (holder.getItemViewType() == 24) {
            final ReferralBannerViewHolder bannerViewHolder = (ReferralBannerViewHolder) holder;
            HomeSection section = (HomeSection) sections.get(position);
            final AppConfigModel.Campaigns campaigns = (AppConfigModel.Campaigns) section.getSectionDataArrayList().get(0);
            bannerViewHolder.cardView.setCardBackgroundColor(Color.parseColor(campaigns.getBgcolor()));
            bannerViewHolder.bannerTitle1.setText(campaigns.getTitle1());
            bannerViewHolder.bannerTitle2.setText(campaigns.getTitle2());
            // Both timers are cancelled before the rebind. A recycled holder would otherwise keep
            // ticking for its previous campaign and overwrite the new labels.
            if (bannerViewHolder.timer != null)
                bannerViewHolder.timer.cancel();
            if (bannerViewHolder.dayTimer != null)
                bannerViewHolder.dayTimer.cancel();
            // A non-empty end text replaces the countdown with that text, and no timer is started
            // on this path.
            if (campaigns.getEnd_text()!=null&&!TextUtils.isEmpty(campaigns.getEnd_text())) {
                bannerViewHolder.bannerText.setVisibility(View.VISIBLE);
                bannerViewHolder.bannerText.setText(campaigns.getEnd_text());
                bannerViewHolder.bannerCountText.setVisibility(View.GONE);
                bannerViewHolder.referralTimerLayout.setVisibility(View.GONE);
            } else {
                bannerViewHolder.bannerText.setVisibility(View.GONE);
                bannerViewHolder.referralTimerLayout.setVisibility(View.VISIBLE);
                bannerViewHolder.bannerCountText.setVisibility(View.VISIBLE);
                bindCampaignTimer(campaigns,bannerViewHolder);
            }
            // The image is loaded through the fragment-bound loader, with the referral drawable as
            // placeholder.
            imageLoader.loadImageWithPlaceholderRes(campaigns.getImg(), bannerViewHolder.bannerImage, R.drawable.referimagein);
            bannerViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("OS", "Android");
                    data.put("Landing Page", campaigns.getName());
                    data.put("Engagement", "HP - " + campaigns.getName());
                    data.put("Page", "Home Page");
                    AppUtils.trackEngagement(context, data);
                    Intent intent = new Intent(context, SharingActivity.class);
                    // Tapping the card opens the campaign's deep link in SharingActivity, with no
                    // extra list kind.
                    intent.setData(Uri.parse(campaigns.getDeeplink()));
                    context.startActivity(intent);
                }
            });

        }
        else if (holder.getItemViewType() == 28){
            // Types 28, 29, 30 and 204 hand their whole card to the Compose holders built in
            // onCreateViewHolder.
            final CustomizeViewHolder customizeViewHolder = (CustomizeViewHolder) holder;
            customizeViewHolder.showCustomize();
        }
        else if (holder.getItemViewType() == 29) {
            final LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            languageViewHolder.showLanguageSelector(languageCallback);
        }
        else if (holder.getItemViewType() == 204){
            // A view event is sent on every bind of the parental card, so scrolling it back into
            // view sends it again.
            Map<String,Object> eventData = new HashMap<>();
            eventData.put("feature_name", "card");
            eventData.put("interaction_type", "view");
            eventData.put("feature_type", "parental_control");
            eventData.put("ui_type", "in_feed_card");
            eventData.put("action","ON");
            // The section name drops a leading "mg_" prefix. For example, "mg_home" becomes
            // "home", while "home_mg_" is left unchanged.
            eventData.put("section", UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_", ""));
            eventData.put("referrer", "age_rating_card");
            eventData.put("message", "");

            UtilsKt.trackUserEvent(context, "engagement", userDetails, null , UserPrefs.getInstance(context).getEventSection(), eventData, true);

            final ParentalControlViewHolder parentalControlViewHolder = (ParentalControlViewHolder) holder;
            parentalControlViewHolder.showParentalPin(ageRateCallback);
        } else if (holder.getItemViewType() == 30) {
            final StoriesForYouViewHolder storiesForYouViewHolder = (StoriesForYouViewHolder) holder;
            storiesForYouViewHolder.showStoriesForYou();
        }
        else if(holder.getItemViewType() == 51) {
            throw null;
        }
        else if(holder.getItemViewType() == 52) {
            throw null;
        }
        else if(holder.getItemViewType() == 53) {
            throw null;
        }
    }

    /**
     * Maps each view type to a layout and holder. Any type not listed falls to the shared section
     * layout, and those holders get the shared item pool.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_topics_new, null);
            PopularTopicsViewHolder popularTopicsViewHolder = new PopularTopicsViewHolder(view);
            return popularTopicsViewHolder;
        }else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections_layout, null);
            CollectionsViewHolder collectionsViewHolder = new CollectionsViewHolder(view);
            return collectionsViewHolder;
        }  else if (viewType == 14) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_progress, null);
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(view);
            return progressViewHolder;
        }  else if (viewType == 23) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_topic, null);
            TrendingTopicViewHolder trendingTopicViewHolder = new TrendingTopicViewHolder(view);
            return trendingTopicViewHolder;
        }else if (viewType == 28) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customize_layout_item, parent, false);
            CustomizeViewHolder customizeViewHolder = new CustomizeViewHolder(view,context,customizeState);
            return customizeViewHolder;
        }else if (viewType == 204) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parental_control_item, parent, false);
            ParentalControlViewHolder parentalControlViewHolder = new ParentalControlViewHolder(view,context,parentalState);
            return parentalControlViewHolder;
        }
        else if (viewType == 29) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_language_item, parent, false);
            LanguageViewHolder languageViewHolder = new LanguageViewHolder(view,context,languageState);
            return languageViewHolder;
        }else if (viewType == 30) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_for_you_item, parent, false);
            StoriesForYouViewHolder storiesForYouViewHolder = new StoriesForYouViewHolder(view,context,storiesState);
            return storiesForYouViewHolder;
        }
        else if (viewType == 24) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.referral_banners_layout, parent, false);
            ReferralBannerViewHolder referralBannerViewHolder = new ReferralBannerViewHolder(view);
            return referralBannerViewHolder;
        }
        else if (viewType == 203) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accenture_login_layout, parent, false);
            CorporateLoginViewHolder corporateLoginViewHolder = new CorporateLoginViewHolder(view);
            return corporateLoginViewHolder;
        } else if (viewType == 202) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.persona_row_adapter, parent, false);
            PersonaViewHolder personaViewHolder = new PersonaViewHolder(view);
            return personaViewHolder;
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_adapter, null);
            SectionViewHolder sectionHolder = new SectionViewHolder(view);
            // Type 8 gets a bare empty View, so its holder's fields are all null. No bind branch
            // handles type 8, so those fields are never used.
            if (viewType == 8) {
                return new SectionViewHolder(new View(parent.getContext()));
            } else {
                // Shared so inner rows of different sections reuse each other's item views.
                sectionHolder.adapterRow.setRecycledViewPool(viewPool);
            }
            return sectionHolder;
        }
    }


    /**
     * Holds the shared section layout's views, found once when the holder is made. Bind code then
     * only toggles visibility and sets text and listeners on them.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView adapterRow;
        private RelativeLayout sectionLayout;
        EvrorexTextViewHindSemiBold title;
        private TextView subtitle, viewAllText;
        private ImageView viewAllImg;
        private View goldLine;
        private RelativeLayout titleLayout;
        private ImageView followIcon;
        private TextView personaText;
        private View divider;
        private LinearLayout moreTitlesLayout;
        private TextView articleName;

        public SectionViewHolder(View itemView) {
            super(itemView);
            adapterRow = (RecyclerView) itemView.findViewById(R.id.adapter_row);
            sectionLayout = (RelativeLayout) itemView.findViewById(R.id.section_parent_layout);
            title = (EvrorexTextViewHindSemiBold) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            viewAllText = (TextView) itemView.findViewById(R.id.view_all_txt);
            viewAllImg = (ImageView) itemView.findViewById(R.id.view_all_img);
            goldLine = (View) itemView.findViewById(R.id.gold_line);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.titlelayout);
            followIcon = (ImageView) itemView.findViewById(R.id.follow_category);
            personaText = (TextView) itemView.findViewById(R.id.persona);
            divider = (View) itemView.findViewById(R.id.divider);
            moreTitlesLayout = (LinearLayout) itemView.findViewById(R.id.more_titles_layout);
            articleName = (TextView) itemView.findViewById(R.id.article_name);
        }
    }

    /**
     * Holder for type-7 collection rows: the tag container, its title and the accent line.
     */
    public class CollectionsViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;
        private TextView titleView;
        private View goldLine;

        public CollectionsViewHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.popular_topics_tag_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            goldLine = (View) itemView.findViewById(R.id.gold_line);
        }
    }

    /**
     * Holder for type-6 popular-topic rows, using the same view ids as the collection holder.
     */
    public class PopularTopicsViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;
        private TextView titleView;
        private View goldLine;

        public PopularTopicsViewHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.popular_topics_tag_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            goldLine = (View) itemView.findViewById(R.id.gold_line);
        }
    }
    /**
     * Holder for the type-14 loading row. It has no bind step, so the layout is shown as inflated.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the type-23 card, where the whole layout takes the tap.
     */
    public class TrendingTopicViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardLayout;
        private TextView topicText;

        public TrendingTopicViewHolder(View itemView) {
            super(itemView);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.topic_cardview);
            topicText = (TextView) itemView.findViewById(R.id.txt_topic);
        }
    }

    /**
     * Inserts in front of the last entry without notifying the RecyclerView, so the caller must
     * refresh. On an empty list the index is −1 and addAll throws.
     */
    public void addBeforeLoader(ArrayList tempSections) {
        sections.addAll(sections.size()-1,tempSections);
    }

    /**
     * Empties the visible-item buffer that the scroll listeners fill.
     */
    public void clearPendingSections() {
        pendingSections.clear();
    }

    /**
     * Package-visible so HomeSectionScrollListener can deliver batches through it.
     */
    ItemsReadyListener itemsListener;
    /**
     * Shared by all section rows. collectVisibleAnalytics adds visible items to it, and the scroll
     * listener's callback passes it on and then clears it.
     */
    ArrayList pendingSections = new ArrayList();

    /**
     * Redraws every row. This is the refresh to use after addBeforeLoader or removeTrailingLoader,
     * which change the list without notifying.
     */
    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Finds the row whose title equals the new section's subtitle. For example, a new section with
     * subtitle "Sports" replaces the existing "Sports" row even if its own title differs.
     */
    public void replaceBySubTitle(ArrayList tempSections) {
        for (int i = 0; i < sections.size(); i++) {
            if (((HomeSection) sections.get(i)).getTitle().equals(((HomeSection) tempSections.get(0)).getSubTitle())) {
                HomeSection homeSection = (HomeSection) tempSections.get(0);
                sections.set(i, homeSection);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the first row whose title equals the new section's title and redraws only that row;
     * no match leaves the list unchanged.
     */
    public void replaceSectionTitleMatch(ArrayList tempSections) {
        for (int i = 0; i < sections.size(); i++) {
            if (((HomeSection) sections.get(i)).getTitle().equals(((HomeSection) tempSections.get(0)).getTitle())) {
                HomeSection homeSection = (HomeSection) tempSections.get(0);
                sections.set(i, homeSection);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Uses the same title matching and single-row redraw as replaceSectionTitleMatch.
     */
    public void replaceSectionTitleMatchTwin(ArrayList tempSections) {
        for (int i = 0; i < sections.size(); i++) {
            if (((HomeSection) sections.get(i)).getTitle().equals(((HomeSection) tempSections.get(0)).getTitle())) {
                HomeSection homeSection = (HomeSection) tempSections.get(0);
                sections.set(i, homeSection);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the row titled with the localized continue-reading string with the first new
     * section.
     */
    public void replaceContinueReading(ArrayList tempSections) {

        for (int i = 0; i < sections.size(); i++) {

            if (((HomeSection) sections.get(i)).getTitle().equals(context.getResources().getString(R.string.home_continue_reading))) {

                HomeSection existingHomeSection = (HomeSection) sections.get(i);
                HomeSection homeSection = (HomeSection) tempSections.get(0);
                sections.set(i, homeSection);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the row titled with the localized favourites string with the first new section.
     */
    public void replaceFavorites(ArrayList tempSections) {

        for (int i = 0; i < sections.size(); i++) {

            if (((HomeSection) sections.get(i)).getTitle().equals(context.getResources().getString(R.string.home_favorite))) {

                HomeSection existingHomeSection = (HomeSection) sections.get(i);
                HomeSection homeSection = (HomeSection) tempSections.get(0);
                sections.set(i, homeSection);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Holder for the type-24 banner. The two timers live here so a rebind can cancel the
     * countdowns started for this holder's previous banner.
     */
    public class ReferralBannerViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private RelativeLayout bannerLayout;
        private TextView bannerTitle;
        private TextView bannerTitle1;
        private TextView bannerTitle2;
        private TextView bannerCountText;
        private TextView bannerText;
        private ImageView bannerImage;
        private TextView referralTimer;
        private TextView campaignTimer;
        private TextView campaignDayTimer;
        private RelativeLayout referralTimerLayout;
        private CountDownTimer timer;
        private CountDownTimer dayTimer;


        public ReferralBannerViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.banner_card_view);
            this.bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_layout);
            this.bannerTitle = (TextView) itemView.findViewById(R.id.banner_title);
            this.bannerTitle1 = (TextView) itemView.findViewById(R.id.banner_title_1);
            this.bannerTitle2 = (TextView) itemView.findViewById(R.id.banner_title_2);
            this.bannerCountText = (TextView) itemView.findViewById(R.id.banner_ct);
            this.bannerText = (TextView) itemView.findViewById(R.id.banner_text);
            this.bannerImage = (ImageView) itemView.findViewById(R.id.banner_img);
            this.referralTimer = (TextView) itemView.findViewById(R.id.referral_timer);
            this.campaignTimer = (TextView) itemView.findViewById(R.id.referral_campaign_timer);
            this.campaignDayTimer = (TextView) itemView.findViewById(R.id.referral_campaign_daytimer);
            this.referralTimerLayout = (RelativeLayout) itemView.findViewById(R.id.referral_timer_layout);


        }

    }

    /**
     * Holder for the type-203 login prompt: switch button, skip link and the two texts rewritten
     * from the referrer.
     */
    public class CorporateLoginViewHolder extends RecyclerView.ViewHolder {
        public EvrorexButtonHindSemiBold switchLoginButton;
        public TextView skipView;
        public TextView mandatoryText;
        public TextView contentText;

        public CorporateLoginViewHolder(View itemView) {
            super(itemView);
            this.switchLoginButton = (EvrorexButtonHindSemiBold) itemView.findViewById(R.id.switch_login);
            this.skipView = (TextView) itemView.findViewById(R.id.skip);
            this.mandatoryText = (TextView) itemView.findViewById(R.id.login_mandory);
            this.contentText = (TextView) itemView.findViewById(R.id.login_content);
        }

    }
  /**
   * Holder for the type-202 persona card with its two horizontal lists and two view-all images.
   */
  public class PersonaViewHolder extends RecyclerView.ViewHolder {
      public RecyclerView  magazineList;
      public RecyclerView articleList;
      public TextView personaText;
      public TextView  titleText;
      public ImageView viewAllIcon;
      public ImageView viewAllImage;


      public PersonaViewHolder(View itemView) {
          super(itemView);
          this.magazineList = (RecyclerView) itemView.findViewById(R.id.persona_magzine);
          this.articleList = (RecyclerView) itemView.findViewById(R.id.persona_article);
          this.personaText = (TextView) itemView.findViewById(R.id.persona);
          this.titleText = (TextView) itemView.findViewById(R.id.titleText);
          this.viewAllIcon = (ImageView)itemView.findViewById(R.id.view_all);
          this.viewAllImage = (ImageView)itemView.findViewById(R.id.view_all_img);
      }

  }
    /**
     * Static holder that fills its ComposeView with the customize card. The card's action restarts
     * the Compose activity with forceCategory set and clears the current task.
     */
    public static class CustomizeViewHolder extends RecyclerView.ViewHolder {
        CustomizeViewModel customizeState;
        Context context;
        ComposeView composeView;
        public CustomizeViewHolder(View itemView, Context context,CustomizeViewModel customizeState) {
            super(itemView);
            this.composeView = (ComposeView) itemView.findViewById(R.id.composeView);
            this.context = context;
            this.customizeState = customizeState;
        }

        void showCustomize(){

            ComposeViewManager.INSTANCE.setCustomizeUiContent(composeView,customizeState,()->{
                Intent intent = new Intent(context, ComposeMainActivity.class);
                intent.putExtra("forceCategory",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                return null;
            });

        }
    }
    /**
     * Static holder for the parental card. Each bind opens the database to read the current user,
     * and this snapshot decides what the chosen age rating triggers.
     */
    public static class ParentalControlViewHolder extends RecyclerView.ViewHolder {
        ParentalHomeViewModel parentalState;
        Context context;
        ComposeView composeView;
        public ParentalControlViewHolder(View itemView, Context context,ParentalHomeViewModel parentalState) {
            super(itemView);
            this.composeView = (ComposeView) itemView.findViewById(R.id.composeView);
            this.context = context;
            this.parentalState = parentalState;
        }

        void showParentalPin(AgeRateListener listener){
            MagazineDatabase userStore = new MagazineDatabase(context);
            userStore.openDatabase();
            UserDetails userDetails = userStore.getUserDetails();


            // With no user row, or a user with an empty ID, the rating goes straight to the
            // listener. Otherwise the PIN screen opens for result 901, with the rating as a string
            // ("0" when null) and only when the context is an Activity.
            ComposeViewManager.INSTANCE.setParentalControlContent(composeView,parentalState,(integer)->{
                if(userDetails == null){
                    listener.onAgeRateSelected(integer);
                }else {
                    if(userDetails.getUserID()!=null&&!userDetails.getUserID().isEmpty()) {
                        Intent intent = new Intent(context, ComposeMainActivity.class);
                        intent.putExtra("parental_control_pin", true);
                        intent.putExtra("activityFrom", "HomeActivity");
                        intent.putExtra("ageRate", String.valueOf(integer != null ? integer : 0));
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 901);
                        }
                    }else {
                        listener.onAgeRateSelected(integer);
                    }
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Static holder for the language card, which takes two actions: a completed choice notifies
     * the listener, and the second action restarts onboarding at the language route.
     */
    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        LanguageSelectViewModel languageState;
        ComposeView composeView;
        Context context;
        public LanguageViewHolder(View itemView, Context context, LanguageSelectViewModel languageState) {
            super(itemView);
            this.composeView = (ComposeView) itemView.findViewById(R.id.composeView);
            this.languageState = languageState;
            this.context = context;
        }

        public void showLanguageSelector(LanguageSelectedListener listener)
        {
            ComposeViewManager.INSTANCE.setLanguageSelectContent(composeView,languageState,(data)->{
                listener.onLanguageSelected();
                return null;
            },()->{
                Intent i = new Intent(context, ComposeMainActivity.class);
                i.putExtra("COMPOSE_ROUTE_KEY", Route.OnboardingLanguage.INSTANCE.getRoute());
                i.putExtra("navLanguage", true);
                // The task is cleared so the onboarding screen replaces the whole feed.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
                return null;
            });

        }
    }

    /**
     * Static holder that shows the stories card in its ComposeView. The action passed to it does
     * nothing.
     */
    public static class StoriesForYouViewHolder extends RecyclerView.ViewHolder {
        StoriesForYouViewModel storiesState;
        Context context;
        ComposeView composeView;
        public StoriesForYouViewHolder(View itemView, Context context,StoriesForYouViewModel storiesState) {
            super(itemView);
            this.composeView = (ComposeView) itemView.findViewById(R.id.composeView);
            this.context = context;
            this.storiesState = storiesState;
        }

        public void showStoriesForYou(){
            ComposeViewManager.INSTANCE.setStoriesForYouContent(composeView,context,storiesState,()->{
                return null;
            });
        }
    }
}

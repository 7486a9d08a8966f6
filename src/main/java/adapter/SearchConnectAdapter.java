/*
 * Backs a search results list whose first row is a header holding a horizontal strip of matching
 * users, and whose remaining rows are clip cards, one for each entry in the clips list. The
 * constructor captures the two lists, the query, the screen metrics and the Glide options.
 * getItemViewType sends position 0 to the header and every other position to a clip card showing
 * clip position minus one. Tapping a user or a clip's author opens the profile screen, tapping a
 * card opens the clip reader with a slice of the clip list, and each tap also notifies the
 * optional ClickCallback. refreshData works through the header holder saved in onCreateViewHolder,
 * so the header row must have been created before it is called.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.ReaderClips;
import com.talvarex.evrorex.search.model.SearchUser;
import com.talvarex.evrorex.trendingclips.ClipProfileActivity;
import com.talvarex.evrorex.trendingclips.TrendingClipsReaderActivity;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder by its view type.
 */
public class SearchConnectAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this empty list with the caller's list reference, which the
     * header's user adapter and the user click handler also read.
     */
    private List<SearchUser> users = new ArrayList<>();
    /**
     * Also the caller's list reference: item counts, binding and the reader slice all read it
     * directly.
     */
    private List<ReaderClips> clips = new ArrayList<>();
    private Context context;
    private String query;
    /**
     * Filled once in the constructor from the activity's default display; scaleImageHeight reads
     * its widthPixels.
     */
    private DisplayMetrics displayMetrics;
    /**
     * The two view types are constant fields, so they can serve as case labels in
     * onCreateViewHolder and onBindViewHolder.
     */
    final private int viewTypeHeader = 0;
    final private int viewTypeItem = 1;
    /**
     * Read from the screen_type string resource: "1" gives two columns, "2" gives three, and any
     * other value gives four.
     */
    private String screenType;
    private com.bumptech.glide.request.RequestOptions imageOptions;
    private com.bumptech.glide.request.RequestOptions profileOptions;
    private ClickCallback callback;
    public SearchConnectAdapter(List<SearchUser> users, List<ReaderClips> clips, Context context, String query, ClickCallback callback) {
        this.users = users;
        this.clips = clips;
        this.context = context;
        this.query = query;
        // Thumbnails are cached on disk and shown over a transparent placeholder with no animation
        // or transform, so the height set in onBindViewHolder decides the card's size.
        imageOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .dontAnimate()
                .dontTransform();

        // Profile pictures are cropped to a circle and show a placeholder until loaded.
        profileOptions = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.user_place_holder)
                .circleCrop();
        // Casting the context to Activity means the constructor throws ClassCastException when
        // given any other kind of Context.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenType = context.getResources().getString(R.string.screen_type);
        this.callback=callback;
    }

    private int toPixels(int dp)
    {
        // The density factor keeps its fraction and the result is rounded. At 480 dpi, 35 dp
        // becomes 105 px, and at 420 dpi the factor is 2.625 and 35 dp becomes 92 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // Scales an image height to the column width used for the current screen type.
    private float scaleImageHeight(float height, float width)
    {
        // targetWidth stays 0 if there are no metrics, and then every scaled height is 0.
        int targetWidth = 0;
        if(displayMetrics != null)
        {
            int pHeight = displayMetrics.heightPixels;
            // Subtracts a 35 dp margin before dividing the screen width among the columns.
            int pWidth = displayMetrics.widthPixels - toPixels(35);
            // On a 1080 px wide screen at 420 dpi with screen type "1", the width is 1080 - 92 =
            // 988 and the column is 988 / 2 = 494 px, using integer division.
            int scale = 4;
            if(screenType.equals("1"))
            scale = 2;
            else  if(screenType.equals("2"))
            scale = 3;
            targetWidth = pWidth / scale;
        }
        // width is a float, so the ratio keeps its fraction: a 800 by 1200 image in a 494 px
        // column gives 1200 * 0.6175 = 741.
        return height * (targetWidth / width);
    }

    /**
     * Builds the list of clips handed to the reader, logs the engagement, and starts the reader at
     * the tapped item.
     */
    private void openClipReader(int position, ReaderClips clip)
    {
        ArrayList<ReaderClips> trendingClips = new ArrayList<>();

        // A clip with first position 0 sends at most the first 30 clips; for example, 45 clips
        // gives indexes 0 to 29. Any other clip sends the inclusive range from its first to its
        // last position, and subList throws IndexOutOfBoundsException if that range runs past the
        // list.
        if(clip.getFirstPosition() == 0) {
            if(clips.size() > 29) {
                trendingClips.addAll(clips.subList(0, 30));
            }
            else
                trendingClips.addAll(clips);
        }

        else
            trendingClips.addAll(clips.subList(clip.getFirstPosition(), clip.getLastPosition() + 1));

        // Engagement properties for the post-click event, sent before the reader starts.
        HashMap<String,String> engHashMap = new HashMap<>();
        engHashMap.put("OS","Android");
        engHashMap.put("Landing Page","Clips Page");
        engHashMap.put("Engagement","Search Page - Connect - Post Click");
        engHashMap.put("Page","Search Page");
        AppUtils.trackEngagement(context,engHashMap);

        Intent clipsReader = new Intent(context, TrendingClipsReaderActivity.class);
        clipsReader.putExtra("item_position",position);
        clipsReader.putExtra("isPagination", false);
        clipsReader.putExtra("from", "search");
        clipsReader.putExtra("page", clip.getTempPage());
        clipsReader.putExtra("next_page", clip.getTmpNextPage());
        // total pages arrives as a string, and parseInt throws NumberFormatException if it is not
        // a plain integer.
        clipsReader.putExtra("total_pages", Integer.parseInt(clip.getTotal_pages()));
        clipsReader.putExtra("nickname", clip.getNickname());
        // Matches the 30-clip slice built above for the first page.
        clipsReader.putExtra("hits_per_page",30);
        clipsReader.putParcelableArrayListExtra("trending_clips", trendingClips);
        clipsReader.putExtra("total_records",clip.getTotalRecords());
        clipsReader.putExtra("query",query);
        context.startActivity(clipsReader);
    }

    /**
     * timeStamp is in seconds, as compared with the current time divided by 1000.
     */
    private String timeAgo(Long timeStamp)
    {
        String timeAgo = "";
        // The divisions below are whole-number divisions, so each unit is truncated: 7,500 seconds
        // gives 125 minutes, 2 hours and 0 days, which falls into the hours branch.
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        long timeDifference = currentTime - timeStamp;
        int mins = Math.round(timeDifference / 60);
        int hrs = Math.round(timeDifference / 3600);
        int days = Math.round(timeDifference / (3600 * 24));
        // A future timestamp gives a negative difference and also reads as just now.
        if (timeDifference < 60)
            timeAgo = context.getResources().getString(R.string.just_now);
        else if (mins < 60) {
            if (mins == 1)
                timeAgo = "1 " + this.context.getResources().getString(R.string.min_ago);
            else
                timeAgo = mins + this.context.getResources().getString(R.string.mins_ago);
        } else if (hrs < 24) {
            if (hrs == 1)
                timeAgo = "1 " + this.context.getResources().getString(R.string.hr_ago);
            else
                timeAgo = hrs + this.context.getResources().getString(R.string.hrs_ago);
        } else if (days <= 1) {
            timeAgo = "1 " + this.context.getResources().getString(R.string.day_ago);
        } else if (days < 7) {
            timeAgo = days + this.context.getResources().getString(R.string.days_ago);
        } else if (days < 14) {
            timeAgo = "1 " + this.context.getResources().getString(R.string.week_ago);
        } else if (days < 21) {
            timeAgo = "2 " + this.context.getResources().getString(R.string.weeks_ago);
        } else if (days < 31) {
            timeAgo = "3 " + this.context.getResources().getString(R.string.weeks_ago);
        } else if (days < 61) {
            timeAgo = "1 " + this.context.getResources().getString(R.string.month_ago);
        } else if (days < 91) {
            timeAgo = "2 " + this.context.getResources().getString(R.string.months_ago);
        } else if (days < 120) {
            timeAgo = "3 " + this.context.getResources().getString(R.string.months_ago);
        } else {
            // From 120 days on, the seconds are converted to milliseconds and shown as month and
            // year.
            timeAgo = DateFormat.format("MMM yyyy", timeStamp * 1000L).toString();
        }
        return timeAgo;
    }

    /**
     * An inner class, so its click handler can reach the outer adapter's context, users list and
     * callback.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        private ImageView profilePic;
        private TextView nameView;

        public UserViewHolder(View itemView) {
            super(itemView);
            profilePic = (ImageView) itemView.findViewById(R.id.follow_profile_pic);
            nameView = (TextView) itemView.findViewById(R.id.follow_username);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String,String> engHashMap = new HashMap<>();
                    engHashMap.put("OS","Android");
                    engHashMap.put("Landing Page","Connect Profile page");
                    engHashMap.put("Engagement","Search Page - Connect - Post Profile Click");
                    engHashMap.put("Page","Search Page");
                    AppUtils.trackEngagement(context,engHashMap);
                    Intent intent  = new Intent(context, ClipProfileActivity.class);
                    // Indexes the outer users list, which is the same reference the header hands
                    // to SearchUserAdapter, so the adapter position matches the bound user.
                    intent.putExtra("nick_name", users.get(getAdapterPosition()).getName());
                    context.startActivity(intent);
                    // The callback is notified after the profile activity has been started.
                    if(callback!=null)
                    {
                        callback.onItemClicked();
                    }
                }
            });

        }
    }
    /**
     * Adapter for the horizontal user strip in the header; its users and context fields shadow the
     * outer adapter's fields of the same names.
     */
    public class SearchUserAdapter extends RecyclerView.Adapter {

        private List<SearchUser> users = new ArrayList<>();
        private Context context;
        private com.bumptech.glide.request.RequestOptions requestOptions;

        public SearchUserAdapter(List<SearchUser> users, Context context) {
            this.users = users;
            this.context = context;
            requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.user_place_holder)
                    .circleCrop();
        }


        @Override
        public int getItemCount() {
            return users.size();
        }

        public void bindUser(UserViewHolder holder, int position) {
            SearchUser user = users.get(position);
            holder.nameView.setText(user.getName());

            // A null verified flag leaves whatever tick a recycled row already had.
            if (user.getProfileVerified() != null) {
                if (user.getProfileVerified()) {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_tick, 0);

                } else {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            Glide.with(context).load(user.getProfileThumb()).apply(requestOptions).into(holder.profilePic);
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_adapter_item, parent, false);
            return new UserViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUser((UserViewHolder) holder, position);
        }
    }

    /**
     * Holds the views of one clip card; the outer onBindViewHolder fills them and attaches the
     * click handlers.
     */
    public class ClipViewHolder extends RecyclerView.ViewHolder {

        private TextView profileName, profilePosted, likesCount;
        private ImageView profilePic, thumbnail;
        private CardView cardView;
        private LinearLayout contentLayout;
        public ClipViewHolder(View itemView) {
            super(itemView);
            profileName = (TextView) itemView.findViewById(R.id.profileName);
            profilePosted = (TextView) itemView.findViewById(R.id.profilePosted);
            likesCount = (TextView) itemView.findViewById(R.id.likesCount);
            profilePic = (ImageView) itemView.findViewById(R.id.profilePic);
            thumbnail = (ImageView) itemView.findViewById(R.id.img);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so the header is shown even when there are no clips.
        return clips.size()+1;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0) {
            return viewTypeHeader;
        }
        return viewTypeItem;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only clip rows are bound here; the header fills itself in its holder's constructor and
        // in refreshData.
        switch(holder.getItemViewType()) {
            case viewTypeItem:
                // Position 0 is the header, so clips are offset by one
                int pos = position;
                // The clamp to 0 only matters if a clip type ever sits at position 0, which
                // getItemViewType does not produce.
                if((pos-1)<0)
                    pos=0;
                else
                    pos=pos-1;
                    final ClipViewHolder clipViewHolder = (ClipViewHolder) holder;
                final ReaderClips clip = clips.get(pos);
                clipViewHolder.likesCount.setText(""+clip.getTotal_likes());
               // An empty or missing colour code falls back to grey, while a code that
               // Color.parseColor cannot read throws IllegalArgumentException.
               int color_code = (clip.getColor_code() != null && !clip.getColor_code().equals("")) ? Color.parseColor(clip.getColor_code()) : context.getResources().getColor(R.color.grey);
                clipViewHolder.thumbnail.setBackgroundColor(color_code);

                // Width and height come as strings that may hold the text "null"; a value that is
                // not numeric makes Float.valueOf throw NumberFormatException.
                if(clip.getImage_width() != null && !clip.getImage_width().contains("null") && clip.getImage_height() != null && !clip.getImage_height().contains("null"))
                {
                    clipViewHolder.thumbnail.getLayoutParams().height = Math.round(scaleImageHeight(Float.valueOf(clip.getImage_height()), Float.valueOf(clip.getImage_width())));
                    clipViewHolder.thumbnail.requestLayout();
                }
                else
                {
                    // Without dimensions the card is treated as square, so its height equals the
                    // column width.
                    clipViewHolder.thumbnail.getLayoutParams().height = Math.round(scaleImageHeight(1024, 1024));
                    clipViewHolder.thumbnail.requestLayout();
                }

                String timeRemaining = "";
                // The ad field holds a seconds timestamp as text; when it is empty the posted
                // label is set to an empty string.
                if (clip.getAd() != null && !clip.getAd().equals("")) {
                    timeRemaining = timeAgo(Long.valueOf(clip.getAd()));
                }

                clipViewHolder.profileName.setText(clip.getNickname());

                if (clip.isVerifiedProfile()) {
                    clipViewHolder.profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_tick, 0);

                } else {
                    clipViewHolder.profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // Visibility and text are set on every bind because holders are recycled.
                clipViewHolder.profilePosted.setVisibility(View.VISIBLE);
                clipViewHolder.profilePosted.setText(timeRemaining);

                Glide.with(context).load(clip.getThumb_image()).apply(imageOptions).into(clipViewHolder.thumbnail);
                Glide.with(context).load(clip.getProfile_thumb()).apply(profileOptions).into(clipViewHolder.profilePic);

                clipViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Turns the adapter position back into the clip index, the same value as
                        // pos above.
                        int newPosition=position;
                        if(position!=0)
                            newPosition=position-1;
                        else
                            newPosition=0;
                        if(callback!=null)
                        {
                            callback.onItemClicked();
                        }
                        // Opens the reader with the same clip object that was bound to this card.
                        openClipReader(newPosition, clip);
                        if(callback!=null)
                        {
                            callback.onItemClicked();
                        }
                    }
                });

                // Tapping the author area opens that author's profile by nickname instead of the
                // reader.
                clipViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent  = new Intent(context, ClipProfileActivity.class);
                        intent.putExtra("nick_name",clip.getNickname());
                        context.startActivity(intent);
                        if(callback!=null)
                        {
                            callback.onItemClicked();
                        }
                    }
                });
        }
    }

    /**
     * Implemented by the host and told about each tap on a user, a clip card or an author; the
     * adapter accepts null and then skips it.
     */
    public interface ClickCallback
    {
        void onItemClicked();

    }

    /**
     * Builds the user strip in its constructor from the outer lists as they are at creation time;
     * later changes go through refreshData.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView usersRecycler;
        TextView userTitle, postsTitle, viewAllButton;
        private RelativeLayout userTitleLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            usersRecycler = (RecyclerView) itemView.findViewById(R.id.search_users_recyclerview);
            userTitle = (TextView) itemView.findViewById(R.id.user_txt);
            postsTitle = (TextView) itemView.findViewById(R.id.posts_txt);
            viewAllButton = (TextView) itemView.findViewById(R.id.view_all);
            userTitleLayout = (RelativeLayout) itemView.findViewById(R.id.user_title_layout);

            usersRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            usersRecycler.setHasFixedSize(true);
            // Stores the strip adapter in the outer userAdapter field, which refreshData replaces.
            userAdapter = new SearchUserAdapter(users, context);
            usersRecycler.setAdapter(userAdapter);
            // The strip and its title row are hidden when there are no users.
            if (users != null && users.size() != 0) {
                usersRecycler.setVisibility(View.VISIBLE);
                userTitleLayout.setVisibility(View.VISIBLE);
            } else {
                usersRecycler.setVisibility(View.GONE);
                userTitleLayout.setVisibility(View.GONE);
            }

            // The posts title is hidden when there are no clips.
            if (clips != null && clips.size() != 0) {
                postsTitle.setVisibility(View.VISIBLE);
            } else {
                postsTitle.setVisibility(View.GONE);
            }
            if (users.size() == 0) {
                userTitle.setVisibility(View.GONE);
                viewAllButton.setVisibility(View.GONE);
            }
            else
            {
                userTitle.setVisibility(View.VISIBLE);
                viewAllButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the header falls through to a clip card.
        switch (viewType) {
            case viewTypeHeader:
                View viewHeader = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_connect_users_layout, parent, false);
                // Saved so that refreshData can update the header without waiting for it to be
                // bound again.
                headerHolder = new HeaderViewHolder(viewHeader);
                return headerHolder;
            case viewTypeItem:
            default:
                View viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feeds_item_list, parent, false);
                return new ClipViewHolder(viewItem);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The header spans all columns of a staggered grid
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only has an effect under a staggered grid layout manager; other layout params leave the
        // header alone.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    /**
     * Null until the header has been created, and reused after that.
     */
    private HeaderViewHolder headerHolder;

    /**
     * Replaced by each HeaderViewHolder construction and by each refreshData call.
     */
    private SearchUserAdapter userAdapter;

    /**
     * Call this only after the header has been created, since it dereferences headerHolder. The
     * users and clips arguments are not stored. The user strip is rebuilt from the list held since
     * construction, and the clips argument only decides whether the posts title is shown.
     */
    public void refreshData(List<SearchUser> users, String query, List<ReaderClips> clips) {
        // The new query takes effect for clip reader launches that happen after this call.
        this.query = query;
        Log.v("SearchConnect", "adaptersize" + this.clips.size());
        headerHolder.usersRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        headerHolder.usersRecycler.setHasFixedSize(true);
        userAdapter = new SearchUserAdapter(this.users, context);
        headerHolder.usersRecycler.setAdapter(userAdapter);
        if (this.users != null && this.users.size() != 0) {
            headerHolder.usersRecycler.setVisibility(View.VISIBLE);
            headerHolder.userTitleLayout.setVisibility(View.VISIBLE);
        } else {
            headerHolder.usersRecycler.setVisibility(View.GONE);
            headerHolder.userTitleLayout.setVisibility(View.GONE);
        }
        if (clips != null && clips.size() != 0) {
            headerHolder.postsTitle.setVisibility(View.VISIBLE);
        } else {
            headerHolder.postsTitle.setVisibility(View.GONE);
        }
        if (this.users.size() == 0) {
            headerHolder.userTitle.setVisibility(View.GONE);
            headerHolder.viewAllButton.setVisibility(View.GONE);

        }
        else
        {
            headerHolder.userTitle.setVisibility(View.VISIBLE);
            headerHolder.viewAllButton.setVisibility(View.GONE);
        }
        // Rebinds every clip row from the clips list held since construction.
        notifyDataSetChanged();
    }
}

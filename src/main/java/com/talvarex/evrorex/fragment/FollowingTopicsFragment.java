/*
 * Shows the signed-in user's followed topics as removable chips in a flow layout, with a
 * horizontal row of popular topics below to follow. The screen is built from the stored user: with
 * no uuid (or "0") it offers login; online, it reads the followed keywords from the local database
 * and asks PopularTopicsTask2 for popular ones, which arrive in onTopicsLoaded. Tapping a popular
 * topic follows it, and tapping a chip's tick in edit mode unfollows it. Both go through
 * FollowTopicTask, whose answer in onFollowChanged writes the change to the database.
 * selectedKeyword, tickViews and editMode are the state these callbacks share.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.ArticleListNewActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Following;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.FollowTopicTask;
import com.talvarex.evrorex.task.PopularTopicsTask2;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.FlowLayout;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.google.android.material.snackbar.Snackbar;

import app.adapters.HotTopicsAdapter;
import app.database.MagazineDatabase;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FollowingTopicsFragment extends Fragment implements PopularTopicsTask2.TopicsListener, HotTopicsAdapter.TopicClickListener,FollowTopicTask.FollowTopicListener {
    /**
     * Holds the user details and the followed keywords; onCreate opens it if it is not already
     * open.
     */
    private MagazineDatabase database;
    private Context context;
    private FrameLayout mainLayout;
    private LinearLayout followingLoginLayout;
    private LinearLayout noFollowingLayout;
    private TextView liveFollowingText;
    private TextView followingDescText;
    private Button loginButton;
    private UserDetails userDetails;
    private FlowLayout favFlowLayout;
    private LinearLayout hotTopicsLayout;
    private RecyclerView hotTopicsList;
    private HotTopicsAdapter topicsAdapter;
    private LoadingDialog loadingDialog;
    /**
     * The keyword of the latest follow or unfollow request; onFollowChanged saves or deletes only
     * this one, so a later request replaces an earlier one here.
     */
    private String selectedKeyword = "";
    /**
     * The tick image of every chip on screen, in the order added; the edit toggle shows or hides
     * all of them, and an empty list ends edit mode in onFollowChanged.
     */
    private ArrayList tickViews = new ArrayList();
    /**
     * While true the ticks are visible, and tapping one unfollows its keyword.
     */
    private boolean editMode = false;
    private RelativeLayout topicsTitleLayout;
    private TextView editButtonText;
    private View shadowView;

    public static FollowingTopicsFragment newInstance() {
        FollowingTopicsFragment fragment = new FollowingTopicsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, used for resources, the database and intents.
        context = getActivity();
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen())
            database.openDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_topics_fragment, null);
        loadingDialog = new LoadingDialog(getContext(), true);
        mainLayout = (FrameLayout) view.findViewById(R.id.main_layout);
        followingLoginLayout = (LinearLayout) view.findViewById(R.id.mlinear_following_login);
        noFollowingLayout = (LinearLayout) view.findViewById(R.id.mlinear_no_following);
        liveFollowingText = (TextView) view.findViewById(R.id.mtxt_live_following);
        followingDescText = (TextView) view.findViewById(R.id.mtxt_following_desc);
        loginButton = (Button) view.findViewById(R.id.btn_following_login);
        favFlowLayout = (FlowLayout) view.findViewById(R.id.fav_flow_layout);
        hotTopicsLayout = (LinearLayout) view.findViewById(R.id.hot_topics_layout);
        shadowView = view.findViewById(R.id.shadow_view);
        hotTopicsList = (RecyclerView) view.findViewById(R.id.hot_topics);
        editButtonText = (TextView) view.findViewById(R.id.txt_edit);
        topicsTitleLayout = view.findViewById(R.id.topics_title_layout);
        hotTopicsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // A uuid that is null, empty or "0" counts as signed out: the login prompt replaces the
        // hot topics and their shadow.
        userDetails = database.getUserDetails();
        if (userDetails.getUuID() == null || userDetails.getUuID().equals("") || userDetails.getUuID().equalsIgnoreCase("0")) {
            followingDescText.setText(context.getResources().getString(R.string.please_login_to_view_your_my_topics));
            followingDescText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            hotTopicsLayout.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            setupLoginButton();
        } else {
            followingDescText.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            // Followed topics load only with an active network; otherwise the no-internet text is
            // shown and nothing is requested.
            if (AppUtils.hasActiveTransport(getActivity())) {
                loadFollowedTopics();
                setupLoginButton();
            } else {
                noFollowingLayout.setVisibility(View.VISIBLE);
                liveFollowingText.setText(getResources().getString(R.string.no_internet));
            }
        }
        // Entering edit mode shows every tick with the white_selected_tick_new image; leaving
        // hides them all and restores the plain tick.
        editButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    for (ImageView imageView: (ArrayList<ImageView>)tickViews) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.white_selected_tick_new);
                    }
                    editMode = true;
                    editButtonText.setText("Done");
                } else {
                    for (ImageView imageView : (ArrayList<ImageView>) tickViews) {
                        imageView.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.white_selected_tick);
                    }
                    editMode = false;
                    editButtonText.setText("Edit");
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The activity, not this fragment, starts the login screen with request code 111, so the
     * result goes to the activity; the collection_store_instance flag is cleared first.
     */
    private void setupLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);

                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                getActivity().startActivityForResult(intent, 111);

            }
        });
    }

    /**
     * Long snackbar anchored on the main layout, with the message in yellow and its case kept as
     * given.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(mainLayout, "" + msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        textView.setAllCaps(false);
        snackbar.show();
    }

    /**
     * Unlike onCreateView, this check does not treat a uuid of "0" as signed out. It starts the
     * popular-topics request, then rebuilds the chips from the stored keywords, which
     * onTopicsLoaded later uses to drop topics already followed.
     */
    public void loadFollowedTopics() {
        if (userDetails.getUuID() == null || userDetails.getUuID().equals("")) {
            noFollowingLayout.setVisibility(View.GONE);
            followingLoginLayout.setVisibility(View.VISIBLE);
            hotTopicsLayout.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        } else {
            PopularTopicsTask2 task = new PopularTopicsTask2("GetStoriesKeyWordsTask");
            task.start(userDetails.getUuID(), userDetails.getStoreID(), this);
            noFollowingLayout.setVisibility(View.GONE);
            storedKeywords = database.getFollowingNames(userDetails.getUuID());
            if (getActivity() != null && isAdded()) {
                if (storedKeywords.size() > 0) {
                    topicsTitleLayout.setVisibility(View.VISIBLE);
                    // Chips and ticks are cleared together so that tickViews matches the chips on
                    // screen.
                    favFlowLayout.removeAllViews();
                    tickViews.clear();
                    for (String keyword : (List<String>) storedKeywords) {
                        addKeywordView(keyword, -1);
                    }
                } else {
                    noFollowingLayout.setVisibility(View.VISIBLE);
                    liveFollowingText.setVisibility(View.VISIBLE);
                    liveFollowingText.setText(getResources().getString(R.string.no_following_topics));
                }
            }
        }
    }

    /**
     * The followed keywords as the database returns them; addKeywordView URL-decodes them for
     * display when given index -1.
     */
    List storedKeywords = new ArrayList();

    // index -1 appends a stored (URL-encoded) keyword; any other index inserts a newly followed one
    private void addKeywordView(String keyword, int index) {
        // Each chip is a horizontal layout of the keyword text and a hidden tick. The text's tag
        // keeps the keyword as given, so taps and unfollow requests use that form rather than the
        // decoded text shown.
        LinearLayout keywordLayout = new LinearLayout(getActivity());
        keywordLayout.setOrientation(LinearLayout.HORIZONTAL);
        EvrorexTextViewHindRegular keywordText = new EvrorexTextViewHindRegular(getActivity());
        if (index == -1) {
            try {
                // If decoding fails, for instance on a malformed escape, the chip shows the
                // keyword as stored.
                keywordText.setText(URLDecoder.decode(keyword, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                keywordText.setText(keyword);
            }

        } else {
            keywordText.setText(keyword);
        }
        keywordText.setMaxLines(1);
        keywordText.setTextSize(13);
        keywordText.setTextColor(Color.WHITE);
        keywordText.setTag(keyword);
        keywordLayout.addView(keywordText);
        ImageView tickImage = new ImageView(getActivity());
        // The tick is 15dp square, scaled to the density, with a 5dp left margin.
        int imageWidth = (int) AppUtils.scaleToDensity(15, getActivity());
        tickImage.setImageResource(R.drawable.white_selected_tick);
        tickImage.setVisibility(View.GONE);
        LinearLayout.LayoutParams tickImageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        tickImageParams.setMargins((int)AppUtils.scaleToDensity(5,getActivity()),0,0, 0);
        tickImage.setLayoutParams(tickImageParams);
        keywordLayout.addView(tickImage);
        // Registered so that the edit toggle reaches this chip's tick.
        tickViews.add(tickImage);
        keywordLayout.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.topics_selected));
        int hPadding = (int) AppUtils.scaleToDensity(10, getActivity());
        keywordLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        keywordLayout.setPadding(hPadding, 5, hPadding, 5);
        // The chip is 30dp high, scaled to the density; its margins are 12 raw pixels.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) AppUtils.scaleToDensity(30, getActivity()));
        params.rightMargin = 12;
        params.bottomMargin = 12;
        params.topMargin = 12;
        params.leftMargin = 12;
        keywordLayout.setLayoutParams(params);
        if (index == -1) {
            favFlowLayout.addView(keywordLayout);
        } else {
            // A chip added during edit mode shows its tick at once, to match the others.
            if (editMode) {
                tickImage.setVisibility(View.VISIBLE);
                tickImage.setImageResource(R.drawable.white_selected_tick_new);
            }
            favFlowLayout.addView(keywordLayout, index);
        }
        keywordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag is upper-cased before decoding and then used as the title and the
                    // topicsFollow extra of the article list, which opens with storiesType 3.
                    String keywordStr = URLDecoder.decode(String.valueOf(keywordText.getTag()).toUpperCase(Locale.US), "UTF-8");
                    HashMap<String, String> fVars = new HashMap<>();
                    fVars.put("OS", "Android");
                    fVars.put("Engagement", "SE - Keyword Tapped - " + keywordStr);
                    fVars.put("Page", "Stories Edit Page");
                    AppUtils.trackEngagement(getActivity(), fVars);
                    Intent data = new Intent(context, ArticleListNewActivity.class);
                    data.putExtra("storiesType", 3);
                    data.putExtra("title", keywordStr);
                    data.putExtra("sub_title", "");
                    data.putExtra("topicsFollow", keywordStr);
                    startActivity(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode the tick is hidden, so this handler only acts while editing.
                if (editMode) {
                    loadingDialog.show();
                    if (userDetails == null) {
                        userDetails = database.getUserDetails();
                    }
                    selectedKeyword = String.valueOf(keywordText.getTag());
                    HashMap<String, String> fVars = new HashMap<>();
                    fVars.put("OS", "Android");
                    fVars.put("Engagement", "SE - Keyword remove - " + selectedKeyword);
                    fVars.put("Page", "Stories Edit Page");
                    AppUtils.trackEngagement(getActivity(), fVars);
                    // follow type "2" unfollows the keyword
                    FollowTopicTask task = new FollowTopicTask(getActivity(), FollowingTopicsFragment.this, selectedKeyword, "2", userDetails.getUuID(), "en");
                    // The chip and its tick are removed at once, before the server answers.
                    favFlowLayout.removeView(keywordLayout);
                    tickViews.remove(tickImage);
                }
            }
        });
    }

    @Override
    public void onTopicsLoaded(ArrayList topics) {
        // Drops popular topics the user already follows; with no topics, the row and its shadow
        // are hidden.
        if (topics != null && topics.size() != 0) {
            for (String topic : (List<String>) storedKeywords) {
                if (topics.contains(topic))
                    topics.remove(topic);
            }
            topicsAdapter = new HotTopicsAdapter(topics, this);
            hotTopicsList.setAdapter(topicsAdapter);
        } else {
            hotTopicsLayout.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopicSelected(String topic) {

        // HotTopicsAdapter calls this on a tap; the loading dialog stays up until onFollowChanged
        // dismisses it.
        loadingDialog.show();
        HashMap<String, String> fVars = new HashMap<>();
        fVars.put("OS", "Android");
        fVars.put("Engagement", "SE - Hot Topics - " + topic);
        fVars.put("Page", "Stories Edit Page");
        AppUtils.trackEngagement(getActivity(), fVars);
        if (userDetails == null) {
            userDetails = database.getUserDetails();
        }
        selectedKeyword = topic;
        // follow type "1" follows the keyword
        FollowTopicTask task = new FollowTopicTask(getActivity(), this, selectedKeyword, "1", userDetails.getUuID(), "en");
        // Index 0 places the new chip first, and it is shown without URL-decoding.
        addKeywordView(selectedKeyword, 0);
        // The no-topics text and the title row are switched to suit a list that now has a chip.
        if (liveFollowingText.getVisibility() == View.VISIBLE) {
            liveFollowingText.setVisibility(View.GONE);
        }
        if (topicsTitleLayout.getVisibility() == View.GONE)
            topicsTitleLayout.setVisibility(View.VISIBLE);
        // Once the adapter reports no items, the hot-topics row and its shadow are hidden.
        if (topicsAdapter.getItemCount() == 0) {
            hotTopicsLayout.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowChanged(Following following, String followType) {
        loadingDialog.dismiss();
        // Only a "Success" status changes the database, and it sets result 115 on the hosting
        // activity.
        if (following.getStatus() != null && following.getStatus().equals("Success")) {
            if (getActivity() != null)
                getActivity().setResult(115, new Intent());
            if (followType.equals("1")) {
                // Seconds since the epoch: 1700000000123 ms is stored as "1700000000".
                long timeStamp = System.currentTimeMillis() / 1000;
                database.saveNewsFollowing(selectedKeyword, String.valueOf(timeStamp), userDetails.getUuID(), "");
            } else {
                database.deleteFollowing(selectedKeyword);
            }
        }
        if (following.getMsg() != null) {
            try {
                // The message is upper-cased and then URL-decoded; a malformed escape throws
                // IllegalArgumentException, and then no snackbar appears.
                String message = URLDecoder.decode(following.getMsg().toUpperCase(Locale.US), "UTF-8");
                showSnackbar(message);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // With no chips left, edit mode ends and the title row is hidden.
        if(tickViews==null || tickViews.size()==0){
            editMode = false;
            editButtonText.setText("Edit");
            topicsTitleLayout.setVisibility(View.GONE);
        }
    }
}

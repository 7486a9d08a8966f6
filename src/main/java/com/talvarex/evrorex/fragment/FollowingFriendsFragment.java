/*
 * Shows the signed-in user's friends for the tab whose position argument is 2, provided a stored
 * fbId preference is non-empty; otherwise it shows a login button. The user's uuId comes from the
 * local MagazineDatabase, and loadFriends fetches the friends over the API in an AsyncTask and
 * creates or refreshes a FollowingFriendsAdapter. The login button and the adapter's callbacks
 * start activities for request codes 56 and 57. A result for 57 on tab 2 re-checks the preference
 * and reloads. Scrolling hides or shows the host's header when the host implements
 * HeaderScrollListener.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvarex.evrorex.CommunityUserPostsActivity;
import com.talvarex.evrorex.FollowingLoginActivity;
import com.talvarex.evrorex.InviteFriends;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.FollowingFriendsAdapter;
import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.TopUserModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HeaderScrollListener;
import com.talvarex.evrorex.views.MProgress;
import com.talvarex.evrorex.views.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class FollowingFriendsFragment extends Fragment implements FollowingFriendsAdapter.FriendActionListener{

    private RecyclerView friendsRecycler;
    private FollowingFriendsAdapter friendsAdapter;
    private MagazineDatabase userSession;
    private UserDetails userDetails;
    /**
     * Stays empty when no user record or uuId is stored.
     */
    private String uuId = "";
    private List<TopUserModel> topUsers = new ArrayList<>();
    private Button inviteButton,logFollowButton;
    /**
     * Values from the last openFollowLogin call, kept while the login activity is open.
     */
    private String groupId, pendingType,followStatus = "";
    private int position;
    private String storeId;
    private List<TopUserModel> friendList;

    private Context context;

    private ImageLoader progressHelper;
    private HeaderScrollListener activityCallback;
    private MProgress progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hosts without HeaderScrollListener leave activityCallback null, and the scroll callbacks
        // then do nothing.
        if(getActivity() !=null && getActivity() instanceof HeaderScrollListener){
            activityCallback = (HeaderScrollListener) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fbfriends,container,false);
        context = getContext();

        Bundle bundle = getArguments();
        progressHelper = new ImageLoader(getActivity());
        userSession = new MagazineDatabase(getActivity());

        // Opens the database first if needed, since getUserDetails reads from it.
        if(!userSession.getDatabase().isOpen()){
            userSession.openDatabase();
        }

        userDetails = userSession.getUserDetails();


        if(userDetails !=null) {
            storeId = userDetails.getStoreID();
            if (userDetails.getUuID() != null) {
                uuId = userDetails.getUuID();
            }
        }else{
            uuId = "";
        }

        friendList = new ArrayList<>();

        progressView = (MProgress)fragmentView.findViewById(R.id.progress_wheelfbfriends);
        progressView.setBarColor(getResources().getColor(R.color.communityProfileViewColor));

        inviteButton = (Button)fragmentView.findViewById(R.id.fbfriends_invitefriends);
        logFollowButton = (Button)fragmentView.findViewById(R.id.fbfriends_mBtnLogFollow);

        friendsRecycler = (RecyclerView)fragmentView.findViewById(R.id.fbfriends_recycler);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsRecycler.setLayoutManager(layoutManager);
        // Gaps are 3 units scaled by AppUtils.scaleToDensity, doubled above the first friend.
        friendsRecycler.addItemDecoration(new FriendSpacingDecoration((int)AppUtils.scaleToDensity(3.0F,getActivity())));

        context = getActivity();
        // Arguments must be set. A missing position key reads as 0, so only an explicit 2 enables
        // the friend list and login button logic.
        position = bundle.getInt("position");


        if(position ==2) {
            String loginId = UserPrefs.getInstance(getContext()).getStringPref("fbId");
            // A non-empty fbId counts as logged in, and the list is shown and loaded; otherwise
            // the login button replaces the list. The invite button shows either way.
            if (loginId !=null && !loginId.equals("")) {
                logFollowButton.setVisibility(View.GONE);
                friendsRecycler.setVisibility(View.VISIBLE);
                inviteButton.setVisibility(View.VISIBLE);
                loadFriends();
            } else {
                logFollowButton.setVisibility(View.VISIBLE);
                friendsRecycler.setVisibility(View.GONE);
                inviteButton.setVisibility(View.VISIBLE);
            }
        }

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getActivity(), InviteFriends.class);
                startActivity(myIntent);
            }
        });
        logFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the collection_store_instance preference to false before the login; request
                // code 57 brings control back to onActivityResult.
                UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent loginIntent = new Intent(getActivity(), FollowingLoginActivity.class);
                startActivityForResult(loginIntent, 57);
            }
        });


        friendsRecycler.setOnScrollListener(new ScrollStateListener() {
            @Override
            public void onHide() {

                if(activityCallback !=null)
                activityCallback.hideHeader();
            }

            @Override
            public void onShow() {
                if(activityCallback !=null)
                activityCallback.showHeader();
            }
        });


        return fragmentView;
    }


    /**
     * Fetches friends for the stored uuId and shows them. A null or empty result hides the list,
     * and the progress view is hidden either way.
     */
    public void loadFriends(){
        new AsyncTask<String,Void,List<TopUserModel>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if(progressView !=null){
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected List<TopUserModel> doInBackground(String... params) {

                List<TopUserModel> friendList = null;
                try{

                    // Re-reads the user record at load time; if none is stored, the resulting
                    // exception is caught and the load yields null.
                    userDetails = userSession.getUserDetails();

                    String userUuId = userDetails.getUuID() != null ? userDetails.getUuID() : "";

                    Call<List<TopUserModel>> friendListCall = ApiClient.getService().getUserFrnds(userUuId);
                    friendList = friendListCall.execute().body();

                }catch(Exception e){
                    e.printStackTrace();
                }

                return friendList;
            }

            @Override
            protected void onPostExecute(List<TopUserModel> frndList) {
                super.onPostExecute(frndList);

                // Skipped entirely when detached, so the progress view also stays as it was.
                if(isAdded()) {

                    if (frndList != null && frndList.size() > 0) {
                        friendsRecycler.setVisibility(View.VISIBLE);

                        // The adapter is created once with this fragment as its listener; later
                        // loads replace its data through updateList.
                        if (friendsRecycler.getAdapter() == null) {
                            friendsAdapter = new FollowingFriendsAdapter(getContext(), frndList, FollowingFriendsFragment.this);
                            friendsRecycler.setAdapter(friendsAdapter);
                        } else {
                            friendsAdapter.updateList(frndList);
                        }

                    } else {
                        friendsRecycler.setVisibility(View.GONE);
                    }

                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Passes the group id, type and status to the login activity under request code 56 and
     * remembers them in the fields.
     */
    @Override
    public void openFollowLogin(String grpId, String type, String status) {
        Intent loginIntent = new Intent(getContext(), FollowingLoginActivity.class);
        loginIntent.putExtra("grpId", grpId);
        loginIntent.putExtra("type", type);
        loginIntent.putExtra("followStatus",status);
        startActivityForResult(loginIntent, 56);

        this.groupId = grpId;
        this.pendingType = type;
        this.followStatus = status;
    }

    /**
     * Request code 57 means returning from the posts screen reruns the login check and reload on
     * tab 2.
     */
    @Override
    public void openUserPosts(String userId, String isLiked) {
        Intent myIntent = new Intent(context, CommunityUserPostsActivity.class);
        myIntent.putExtra("topUserId", userId);
        myIntent.putExtra("userIsFollow",isLiked);
        startActivityForResult(myIntent, 57);

    }


    /**
     * Same spacing rule as the posts list: with spacing 6 px the first item gets 12 px above and 6
     * below, and the others 6 and 6.
     */
    public class FriendSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public FriendSpacingDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            }else{
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 56) {
            String loginId = UserPrefs.getInstance(context).getStringPref("fbId");

            int loginIdLength = loginId.length();

        }else if(requestCode ==57 && position == 2){
            // resultCode is not checked, so a cancelled login also re-reads fbId. A non-empty
            // value hides the login button and reloads the friends.
            String loginId = UserPrefs.getInstance(getContext()).getStringPref("fbId");
            if (loginId != null && !loginId.equals("")) {
                logFollowButton.setVisibility(View.GONE);
                loadFriends();
            } else {
                logFollowButton.setVisibility(View.VISIBLE);
            }
        }

    }
}

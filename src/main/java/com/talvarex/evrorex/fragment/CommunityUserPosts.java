/*
 * Shows one community user's posts in a vertical list, loading the user's profile first and only
 * then the posts. onCreateView builds a UserProfileLoader with this fragment as listener.
 * onUserProfileLoaded turns the first profile entry into a CommunityUserDetails and builds a
 * UserPostsLoader. onPostsLoaded creates the CommunityPostsAdapter with those details on the first
 * batch and hands later batches to the adapter. Paging state lives in page and loadingMore, which
 * the scroll listener, the pull-to-refresh handler and the load callbacks all read or reset. Like,
 * follow and delete actions from the adapter run as AsyncTask network calls that dim the list
 * while running and update the adapter on success.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.CommunityUserPostsActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.listeners.ArticleActionListener;
import com.talvarex.evrorex.adapters.CommunityPostsAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.models.CommunityUserDetails;
import com.talvarex.evrorex.models.DeletePost;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.models.UserAction;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.models.UserProfileModel;
import com.talvarex.evrorex.task.UserPostsLoader;
import com.talvarex.evrorex.task.UserProfileLoader;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.MProgress;

import java.util.List;

import retrofit2.Call;

/**
 * Implements the adapter's action and follow callbacks and both loader callbacks, so this one
 * instance is passed as listener to each of them.
 */
public class CommunityUserPosts extends Fragment implements CommunityPostsAdapter.PostActionListener,CommunityPostsAdapter.PostFollowListener,UserPostsLoader.UserPostsListener,UserProfileLoader.UserProfileListener{

    private RecyclerView postsRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Next page number to request, starting at 1. onPostsLoaded advances it after a full 30-item
     * page and sets it to 0 after a shorter one, and 0 stops the scroll listener from asking for
     * more.
     */
    private int page =1;
    /**
     * True while a scroll-triggered page request is outstanding, so further scroll events in that
     * time start no duplicates; both load callbacks clear it.
     */
    private boolean loadingMore = false;


    private MProgress progressView;
    private RelativeLayout failureLayout;
    private String userId,postUserId,isLiked,storeId,language;
    private CommunityPostsAdapter postsAdapter;
    /**
     * Built in onUserProfileLoaded and needed before the adapter is created, since it is passed to
     * the adapter's constructor.
     */
    private CommunityUserDetails userDetails;

    private TextView failureText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Host activity, set in onAttach and cleared in onDetach; tap callbacks and owner detection
     * forward to it.
     */
    private ArticleActionListener listener;
    private FrameLayout mainLayout;

    /**
     * Packs the five ids into the argument bundle so they survive fragment recreation and are read
     * back in onCreate under the same keys.
     */
    public static CommunityUserPosts newInstance(String userId,String postUserId,String isLiked,String storeId,String language){
        CommunityUserPosts fragment = new CommunityUserPosts();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("postUserId",postUserId);
        args.putString("isLiked",isLiked);
        args.putString("storeId",storeId);
        args.putString("language",language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments all five fields stay null and the loaders receive null ids.
        if (getArguments() != null) {
             userId = getArguments().getString("userId");
             postUserId = getArguments().getString("postUserId");
             isLiked =  getArguments().getString("isLiked");
             storeId = getArguments().getString("storeId");
             language = getArguments().getString("language");
        }
    }

    /**
     * Adds vertical gaps between posts, with twice the gap above the first post.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(){
            // Converts 5 units through AppUtils.scaleToDensity using the host activity, so the
            // decoration must be constructed while the fragment is attached.
            spacing = (int) AppUtils.scaleToDensity(5.0F,getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example: with spacing 10 px the first post gets 20 px above and 10 below, and every
            // other post 10 above and 10 below, giving 20 px between neighbours.
            if(parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            }else{
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }


    /**
     * Shows msg on mainLayout for a long duration with an OK action that has no handler of its
     * own; Snackbar dismisses itself when the action is tapped. Concatenating with an empty string
     * turns a null msg into the text null instead of failing.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(mainLayout, ""+msg, Snackbar.LENGTH_LONG)
                .setAction("OK" , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        // Reaches into the Snackbar's own message view to set its gravity and yellow colour; the
        // action keeps the white colour set above.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);

        snackbar.show();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_community_user_posts,container,false);

        mainLayout = (FrameLayout)view.findViewById(R.id.mainLayout1);
        progressView = (MProgress)view.findViewById(R.id.community_user_post_activity_progress);
        failureLayout = (RelativeLayout)view.findViewById(R.id.community_user_post_activity_failure_layout);
        postsRecycler = (RecyclerView)view.findViewById(R.id.community_user_post_recycler);
        failureText = (TextView)view.findViewById(R.id.community_user_post_activity_failure_text_view);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.community_user_post_refresh_layout);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        postsRecycler.setLayoutManager(layoutManager);
        // Pull-to-refresh reloads from page 1, but only when the list has items and its first item
        // is fully visible; otherwise the spinner is stopped at once.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

                if(totalItemCount > 0 && firstVisibleItem == 0){
                    if(AppUtils.isNetworkAvailable(getActivity())){
                        // Resetting page to 1 also re-enables scroll paging after a short last
                        // page had set it to 0.
                        page = 1;
                        refreshLayout.setRefreshing(true);

                        // The spinner stays on until onPostsLoaded or onPostsLoadFailed turns it
                        // off, and onPostsLoaded reads it to tell a refresh from a next-page load.
                        UserPostsLoader task = new UserPostsLoader(CommunityUserPosts.this, userId, postUserId,   storeId, language, String.valueOf(page));

                    }else{
                        refreshLayout.setRefreshing(false);
                        showSnackbar(getResources().getString(R.string.check_your_internet));

                    }
                }else{
                    refreshLayout.setRefreshing(false);
                }

            }
        });

        postsRecycler.addItemDecoration(new CommunityUserPosts.SpacingItemDecoration());
        postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = postsRecycler.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Asks for the next page when the last adapter item is on screen, e.g. first
                // visible 25 plus 5 attached children equals 30 items. Page 0 means the last page
                // was shorter than 30, and loadingMore blocks repeats until the current request
                // ends.
                if(firstVisibleItem + visibleItemCount == totalItemCount && page > 0 && !loadingMore){

                    // Without a network nothing happens and loadingMore stays false, so the next
                    // scroll event tries again.
                    if(AppUtils.isNetworkAvailable(getActivity())){
                        loadingMore = true;
                        showLoading();
                        UserPostsLoader task = new UserPostsLoader(CommunityUserPosts.this, userId, postUserId,   storeId, language, String.valueOf(page));
                    }
                }

            }
        });

        // Builds the profile loader with this fragment as listener; posts are requested only from
        // onUserProfileLoaded, after userDetails exists.
        UserProfileLoader task=   new UserProfileLoader(this,postUserId, userId);



        return view;
    }

    /**
     * Fades the list fully out when no adapter is set yet and to half opacity otherwise, keeping
     * loaded posts visible behind the progress view; every fade uses the platform long animation
     * time.
     */
    public void showLoading(){
        if(postsRecycler.getAdapter() == null){
            postsRecycler.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        }else{
            postsRecycler.animate().alpha(0.5f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        }

        // Visibility is set only after the fade-in finishes, mirroring hideLoading, which sets
        // GONE after its fade-out.
        progressView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading(){

        // Skipped when detached because getResources on a detached fragment throws; the null
        // checks cover calls before onCreateView has run.
        if(isAdded()) {
            if (postsRecycler != null)
                postsRecycler.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            if (progressView != null) {
                progressView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }


    @Override
    public void onLoadStarted() {
    }




    /**
     * The three tap callbacks only forward their arguments to the host listener: onUserTapped to
     * openFollowingLogin, onCommentTapped to startFollowTask and onReportTapped to
     * onUserActionResult.
     */
    @Override
    public void onUserTapped(String postId, String postUserId, String articlePosition) {
        listener.openFollowingLogin(postId, postUserId, articlePosition);
    }

    @Override
    public void onErrorMessage(String msg) {
        showSnackbar(msg);
    }

    /**
     * Deletes a post through the API off the main thread, then removes it from the adapter at
     * position, which must be a decimal integer string.
     */
    @Override
    public void deletePost(String postId, String postUserId,final String position) {
        new AsyncTask<String,Void,DeletePost>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();


            }

            @Override
            protected DeletePost doInBackground(String... params) {

                Call<DeletePost> deletePost = ApiClient.getService().deletePost(postId, postUserId);

                DeletePost deletepst = null;

                // Any exception from the blocking call is printed and yields null, which
                // onPostExecute treats as a connectivity failure.
                try{
                    deletepst = deletePost.execute().body();

                }catch (Exception e) {
                    e.printStackTrace();
                }


                return deletepst;

            }

            @Override
            protected void onPostExecute(DeletePost deletePost) {
                super.onPostExecute(deletePost);

                hideLoading();

                // Only a Success status changes the list; other statuses end silently. The tick is
                // shown only when the host is CommunityUserPostsActivity.
                if(deletePost !=null) {
                    if (deletePost.getStatus().equals("Success")) {
                        postsAdapter.removePost(Integer.valueOf(position));
                        if (getActivity() instanceof CommunityUserPostsActivity) {
                            ((CommunityUserPostsActivity) getActivity()).showSavedTick();
                        }
                    }
                }else if(isAdded()){
                    // The snackbar needs resources, so it is skipped if the fragment was detached
                    // while the request ran.
                    showSnackbar(getResources().getString(R.string.check_your_internet));
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId,userId);
    }

    @Override
    public void onCommentTapped(String postId, String postUserId, String articlePosition) {
        listener.startFollowTask(postId, postUserId, articlePosition);
    }

    @Override
    public void onReportTapped(String postId, String postUserId, String articlePosition) {
        listener.onUserActionResult(postId, postUserId, articlePosition);
    }

    /**
     * Sends a like action and, on status code 1 compared case-insensitively, writes the returned
     * like count into the adapter item at position; any other outcome only hides the loading
     * state.
     */
    @Override
    public void likePost(final int position, String action, String postId, String postUserId, String articleId) {
        new AsyncTask<String,Void,UserAction>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected UserAction doInBackground(String... params) {

                // The order maps the execute arguments below to the call: userId, action, postId,
                // the fragment's postUserId field, then the method's postUserId argument.
                Call<UserAction> call = ApiClient.getService().usrAction(params[4], params[0], params[1], params[2], params[3]);
                UserAction userAction = null;

                try{
                    userAction = call.execute().body();
                }catch(Exception e){
                    e.printStackTrace();
                }
                return userAction;
            }

            @Override
            protected void onPostExecute(UserAction userAction) {
                super.onPostExecute(userAction);

                hideLoading();

                if(userAction != null && userAction.getStatuscode().equalsIgnoreCase("1")) {
                    postsAdapter.updateLikeCount(position, userAction.getLikecount());
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action, postId, this.postUserId, postUserId, userId);
    }

    @Override
    public void onPostImageTapped(Drawable drawable, PostModels.Post post) {
        listener.sharePost(drawable, post);
    }

    /**
     * Sends a follow request and, when the result has a Success status, asks the adapter to update
     * the follow state for guId.
     */
    @Override
    public void followUser(String pPostUserId, String userId, final String guId) {
        new AsyncTask<String,Void,UserFollow>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();

            }

            @Override
            protected UserFollow doInBackground(String... params) {

                UserFollow userFollow = null;

                try{
                    // Arguments arrive as the fragment's postUserId field, the fragment's userId
                    // field, pPostUserId and the userId argument, which shadows the field inside
                    // followUser.
                    Call<UserFollow> call =ApiClient.getService().usrFollow(params[0], params[1], params[2], params[3]);
                    userFollow = call.execute().body();
                }catch(Exception e){
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);

                hideLoading();

                if(userFollow!=null) {
                    if (userFollow.getStatus() != null) {

                        if (userFollow.getStatus().equals("Success")) {
                            postsAdapter.updateFollowState(guId);
                        }
                    }
                }



            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId,this.userId,pPostUserId,userId);
    }


    /**
     * The host must implement ArticleActionListener; otherwise attaching fails at once with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ArticleActionListener){
            listener = (ArticleActionListener)context;
        }else{
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Uses only the first profile entry. A null list shows the connectivity error if still
     * attached, while an empty list does nothing, so no posts request is made.
     */
    @Override
    public void onUserProfileLoaded(List<UserProfileModel> userProfileModel) {

        if(userProfileModel !=null){
            if(userProfileModel.size()>0) {
                UserProfileModel model = userProfileModel.get(0);

                String userName = model.getName();
                String userIamge = model.getImage();
                String followersCount = model.getFollowercount();
                String followingCount = model.getFollowing();
                String userIsFollow = model.getIsfollow();

                userDetails = new CommunityUserDetails();
                userDetails.setUserName(userName);
                userDetails.setUserIamge(userIamge);
                userDetails.setFollowersCount(followersCount);
                userDetails.setFollowingCount(followingCount);
                userDetails.setUserIsFollow(userIsFollow);


                // The posts request is built only after userDetails is set, because onPostsLoaded
                // passes it to the adapter.
                UserPostsLoader   task = new UserPostsLoader(this, userId, postUserId, storeId, language, String.valueOf(page));
                postsRecycler.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
            }


        }else if(isAdded()){
            showError(getResources().getString(R.string.please_check_your_internet));
        }


    }

    /**
     * Keeps the list visible under the failure layout rather than hiding it.
     */
    private void showError(String error){
        postsRecycler.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.VISIBLE);
        failureText.setText(error);
    }


    @Override
    public void onPostsLoaded(List<PostModels.Post> posts) {

        // Ignored when detached, since views and resources may no longer be usable.
        if(isAdded()) {

            hideLoading();

            // Page size is taken as 30: page 1 returning 30 posts sets page to 2, while 12 posts
            // set it to 0 and end paging.
            if (posts.size() == 30) {
                page++;
            } else {
                page = 0;
            }

            // The first batch creates the adapter; later batches go to updatePosts with true while
            // the refresh spinner is on and false for scroll pages.
            if (postsRecycler.getAdapter() == null) {
                if (posts != null) {
                    postsRecycler.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);

                    Boolean isOwner = false;
                    // When the viewer owns these posts, the host is marked editable and the
                    // adapter is told the viewer is the owner.
                    if (userId.equals(postUserId)) {
                            listener.setEditable(true);
                            isOwner = true;
                    }

                    postsAdapter = new CommunityPostsAdapter(getActivity(), userDetails, posts, isOwner, this, this);
                    postsRecycler.setAdapter(postsAdapter);
                }

            }else{
                if(refreshLayout.isRefreshing()){
                    postsAdapter.updatePosts(posts,true);
                }else{
                    postsAdapter.updatePosts(posts,false);
                }
            }

            // Cleared after the page update so the next scroll event requests the new page value.
            loadingMore = false;
            refreshLayout.setRefreshing(false);

        }
    }

    /**
     * Shows the failure layout without changing its text, and resets loadingMore and the spinner
     * so scrolling or pulling can retry.
     */
    @Override
    public void onPostsLoadFailed() {

        hideLoading();

        progressView.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        loadingMore = false;
        refreshLayout.setRefreshing(false);

    }


    /**
     * postsAdapter exists only after the first batch of posts has arrived, so this must not be
     * called before that.
     */
    public void setAdapterEnabled(boolean state){
        postsAdapter.setEnabled(state);
    }

}

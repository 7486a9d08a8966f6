/*
 * Lists the posts a user has liked, page by page, in a RecyclerView and sends like, follow and
 * delete requests for those posts. onCreateView wires pull-to-refresh and an end-of-list scroll
 * listener. Both of these, like the first load, call loadLikedPosts, which fetches the current
 * page on a background AsyncTask and passes the result to CommunityPostsAdapter. The page field is
 * shared by all of them: it grows by one after a full page of 30, drops to 0 after a shorter page
 * to stop scroll loads, and goes back to 1 on refresh. Taps on users, comments, reports and images
 * go to the host activity, which must implement ArticleActionListener.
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

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.CommunityPostsAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.listeners.ArticleActionListener;
import com.talvarex.evrorex.models.DeletePost;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.models.UserAction;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.MProgress;

import retrofit2.Call;

public class CommunityLikesFragment extends Fragment implements CommunityPostsAdapter.PostActionListener, CommunityPostsAdapter.PostFollowListener {

    private LinearLayoutManager layoutManager;
    private MProgress progressView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request; 0 means the last page has arrived and scrolling loads nothing more.
     */
    private int page = 1;
    /**
     * Set by the scroll listener so it starts no second load while one runs; cleared when a load
     * finishes.
     */
    private boolean loading = false;
    private RecyclerView recyclerView;
    private RelativeLayout failureLayout;
    private TextView failureText;
    /**
     * postUserId and userId come from the arguments and are sent with the list, like and follow
     * requests.
     */
    private String userId, postUserId, isLiked, storeId, language;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private ArticleActionListener listener;
    private CommunityPostsAdapter postsAdapter;
    private FrameLayout mainLayout;

    public CommunityLikesFragment() {
    }


    /**
     * Values are kept in the arguments Bundle so onCreate can read them back when the fragment is
     * recreated.
     */
    public static CommunityLikesFragment newInstance(String userId, String postUserId, String isLiked, String storeId, String language) {
        CommunityLikesFragment fragment = new CommunityLikesFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("postUserId", postUserId);
        args.putString("isLiked", isLiked);
        args.putString("storeId", storeId);
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            postUserId = getArguments().getString("postUserId");
            isLiked = getArguments().getString("isLiked");
            storeId = getArguments().getString("storeId");
            language = getArguments().getString("language");
        }
    }
    /**
     * Anchored to mainLayout, which is set in onCreateView, so this works only after the view
     * exists.
     */
    private void showSnackbar(String s) {
        Snackbar snackbar = Snackbar.make(mainLayout, "" + s, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View view = snackbar.getView();
        TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
        textview.setGravity(Gravity.FILL_VERTICAL);
        textview.setTextColor(Color.YELLOW);
        snackbar.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_user_posts, container, false);
        mainLayout = (FrameLayout) view.findViewById(R.id.mainLayout1);
        progressView = (MProgress) view.findViewById(R.id.community_user_post_activity_progress);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.community_user_post_refresh_layout);
        failureLayout = (RelativeLayout) view.findViewById(R.id.community_user_post_activity_failure_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.community_user_post_recycler);
        failureText = (TextView) view.findViewById(R.id.community_user_post_activity_failure_text_view);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());

        // A refresh runs only when the list has items and its first item is fully visible; in any
        // other case the spinner is stopped at once.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                int totalCount = layoutManager.getItemCount();
                int firstVisibleCount = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (totalCount > 0 && firstVisibleCount == 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        refreshLayout.setRefreshing(true);
                        // Restarts from the first page; the result then replaces the listed posts
                        // through updatePosts with true.
                        page = 1;
                        loadLikedPosts();
                    } else {
                        refreshLayout.setRefreshing(false);
                        showSnackbar(getResources().getString(R.string.check_your_internet));
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The number of attached child views stands in for the visible count: with 30
                // items, first visible position 25 and 5 children the sum is 30 and the next page
                // loads.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Load the next page once the end of the list is reached
                if ((layoutManager.findFirstVisibleItemPosition() + visibleItemCount) == totalItemCount) {
                    // A page of 0 stops paging, loading blocks a repeat while a load runs, and no
                    // request starts offline.
                    if (page > 0 && !loading && AppUtils.isNetworkAvailable(getActivity())) {
                        loading = true;
                        showLoading();
                        loadLikedPosts();
                    }
                }
            }
        });
        // The first page loads on every view creation, using whatever page currently holds.
        loadLikedPosts();
        return view;
    }

    private void showFailure(String message) {
        recyclerView.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        failureText.setText(message);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs on the thread pool executor; postUserId and userId arrive as strings[0] and strings[1],
     * and the page value is read when the request is built.
     */
    private void loadLikedPosts() {
        new AsyncTask<String, Integer, PostModels>() {

            @Override
            protected PostModels doInBackground(String... strings) {
                return fetchPosts(strings);
            }

            @Override
            protected void onPostExecute(PostModels postModels) {
                onPostsLoaded(postModels);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            protected PostModels fetchPosts(String... strings) {
                Call<PostModels> listCall = ApiClient.getPostService().getLikedPost(strings[0], strings[1], String.valueOf(page));
                try {
                    // A response without a body or any thrown exception gives null, which
                    // onPostsLoaded treats as a connection problem.
                    return listCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostsLoaded(PostModels postModels) {
                super.onPostExecute(postModels);
                // Skips all view work when the fragment is no longer attached by the time the
                // request returns.
                if (isAdded()) {
                    hideLoading();
                    if (postModels != null) {
                        if (postModels.getPost().size() > 0) {
                            // A full page of 30 means more pages may follow
                            if (postModels.getPost().size() == 30) {
                                page++;
                            } else {
                                page = 0;
                            }
                            // The first non-empty page creates the adapter; later pages go to
                            // updatePosts with true during a refresh and false while paging.
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setVisibility(View.VISIBLE);
                                postsAdapter = new CommunityPostsAdapter(getActivity(), null, postModels.getPost(), false, CommunityLikesFragment.this, CommunityLikesFragment.this);
                                recyclerView.setAdapter(postsAdapter);
                            } else {
                                if (refreshLayout.isRefreshing()) {
                                    postsAdapter.updatePosts(postModels.getPost(), true);
                                } else {
                                    postsAdapter.updatePosts(postModels.getPost(), false);
                                }
                            }
                        } else {
                            // An empty page shows the failure view only when no posts are listed
                            // yet or on a refresh. Otherwise it ends paging and keeps the list.
                            if (recyclerView.getAdapter() == null || refreshLayout.isRefreshing()) {
                                showFailure("No posts found");
                            } else {
                                page = 0;
                            }
                        }
                    } else if (isAdded()) {
                        // With no result, the failure view appears only if nothing is listed yet;
                        // otherwise a snackbar keeps the current posts visible.
                        if (recyclerView.getAdapter() == null) {
                            showFailure(getResources().getString(R.string.please_check_your_internet));
                        } else {
                            showSnackbar(getResources().getString(R.string.please_check_your_internet));
                        }
                    }
                    // Cleared after every finished load, failed or not, so the next scroll to the
                    // end can try again.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{postUserId, userId});
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ArticleActionListener) {
            listener = (ArticleActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ILanguageChosen");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The first load fades the list out completely, while later loads dim it to half so current
     * posts stay visible; all fades use the platform's long animation time.
     */
    public void showLoading() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.animate().alpha(0.0f).setDuration(getResources().
                    getInteger(android.R.integer.config_longAnimTime)).
                    setListener(null);
        } else {
            recyclerView.animate().alpha(0.5f).setDuration(getResources().
                    getInteger(android.R.integer.config_longAnimTime)).
                    setListener(null);
        }
        progressView.animate().alpha(1.0f).setDuration(getResources().
                getInteger(android.R.integer.config_longAnimTime)).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The progress view becomes visible only when its fade-in ends.
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Called from async callbacks, so it checks that the fragment is attached and the views exist
     * before animating.
     */
    private void hideLoading() {
        if (isAdded()) {
            if (recyclerView != null) {
                recyclerView.animate().alpha(1.0f).setDuration(getResources().
                        getInteger(android.R.integer.config_longAnimTime)).
                        setListener(null);
            }
            if (progressView != null) {
                progressView.animate().alpha(0.0f).setDuration(getResources().
                        getInteger(android.R.integer.config_longAnimTime)).
                        setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }


    /**
     * Hands user taps on to the host activity.
     */
    @Override
    public void onUserTapped(String userId, String postUserId, String userName) {
        listener.openFollowingLogin(userId, postUserId, userName);
    }

    @Override
    public void onErrorMessage(String message) {
        showSnackbar(message);
    }

    /**
     * The strings passed to execute are not read; the request uses the captured postId and
     * storeId.
     */
    @Override
    public void deletePost(final String postId, final String storeId, final String position) {
        new AsyncTask<String, Integer, DeletePost>() {

            @Override
            protected DeletePost doInBackground(String... strings) {
                return removePost(strings);
            }

            @Override
            protected void onPostExecute(DeletePost deletePost) {
                onPostDeleted(deletePost);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            protected DeletePost removePost(String... strings) {
                Call<DeletePost> listCall = ApiClient.getCommunityService().deletePost(postId, storeId);
                try {
                    return listCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // The list changes only when the server status is "Success", which parses position
            // with Integer.valueOf and removes that row; hideLoading runs either way.
            protected void onPostDeleted(DeletePost postModels) {
                super.onPostExecute(postModels);
                if (postModels != null && postModels.getStatus().equals("Success")) {
                    postsAdapter.removePost(Integer.valueOf(position));
                }
                hideLoading();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{postId, userId});
    }

    /**
     * Comment taps and report taps below are passed straight to the host activity.
     */
    @Override
    public void onCommentTapped(String postId, String postStoreId, String postTitle) {
        listener.startFollowTask(postId, postStoreId, postTitle);
    }

    @Override
    public void onReportTapped(String postId, String postUserId, String title) {
        listener.onUserActionResult(postId, postUserId, title);
    }

    /**
     * Values are packed as like, likeStoreId, postUserId, action and userId, and usrAction
     * receives them reordered as userId, like, likeStoreId, postUserId, action.
     */
    @Override
    public void likePost(final int position, String like, String likeStoreId, String action, String postId) {
        new AsyncTask<String, Integer, UserAction>() {

            @Override
            protected UserAction doInBackground(String... strings) {
                return sendLike(strings);
            }

            @Override
            protected void onPostExecute(UserAction userAction) {
                onLikeResult(userAction);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            protected UserAction sendLike(String... strings) {
                Call<UserAction> listCall = ApiClient.getCommunityService().usrAction(strings[4], strings[0], strings[1], strings[2], strings[3]);
                try {
                    return listCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onLikeResult(UserAction userAction) {
                super.onPostExecute(userAction);
                hideLoading();
                // Only status code "1" updates the like count at position and shows the success
                // message; any other reply just ends the loading state.
                if (isAdded() && userAction != null && userAction.getStatuscode().equalsIgnoreCase("1")) {
                    postsAdapter.updateLikeCount(position, userAction.getLikecount());
                    showSnackbar(getResources().getString(R.string.success));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{like, likeStoreId, postUserId, action, userId});
    }

    @Override
    public void onPostImageTapped(Drawable drawable, PostModels.Post post) {
        listener.sharePost(drawable, post);
    }


    /**
     * Sends postUserId, userId, likeId and likeStoreId in that order; on "Success" the adapter
     * updates the follow state by userName, not by position.
     */
    @Override
    public void followUser(String likeId, String likeStoreId, final String userName) {
        new AsyncTask<String, Integer, UserFollow>() {

            @Override
            protected UserFollow doInBackground(String... strings) {
                return sendFollow(strings);
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                onFollowResult(userFollow);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            protected UserFollow sendFollow(String... strings) {
                Call<UserFollow> listCall = ApiClient.getCommunityService().usrFollow(strings[0], strings[1], strings[2], strings[3]);
                try {
                    return listCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onFollowResult(UserFollow userFollow) {
                super.onPostExecute(userFollow);
                hideLoading();
                if (userFollow != null && userFollow.getStatus().equals("Success")) {
                    postsAdapter.updateFollowState(userName);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{postUserId, userId, likeId, likeStoreId});
    }

    /**
     * Adds vertical gaps between post cards, with a larger gap above the first one.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converts 5 density-independent units to pixels when the decoration is created in
         * onCreateView, while getActivity() is available.
         */
        private int spacing = (int) AppUtils.scaleToDensity(5.0f, getActivity());

        public SpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // When parent.getChildAdapterPosition(view) is 0, the top gap is doubled. At 5dp that is 10dp above and 5dp
            // below, and other items get 5dp on each side.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }
}

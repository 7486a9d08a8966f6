/*
 * Shows a community group's posts in a two-column staggered grid, fetched from the community API
 * one page at a time. It also lets the user follow or unfollow the group, pick a country store
 * that filters the feed, open related screens and share a post image. onCreate reads the group
 * either from a launch that carries a userId extra or from a normal launch, then calls loadPosts.
 * Scrolling near the end, pull-to-refresh and a country change call loadPosts again, and the
 * shared pageNumber and canLoadMore fields pace those requests. Network calls run as AsyncTasks on
 * the thread pool executor and write into fields (userId, storeId, countryId, isFollow,
 * followStatusLabel) that later calls read, while the login and settings screens report back
 * through onActivityResult with request codes 57 and 58.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.snackbar.Snackbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvarex.evrorex.adapters.PostAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.IssueSharingProperty;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.models.UpdateCountry;
import com.talvarex.evrorex.models.UserAction;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.task.FollowTask;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.talvarex.evrorex.views.LoadingDialog;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class PostListingActivity extends AppCompatActivity implements PostAdapter.PostAdapterListener, FollowTask.FollowUserTaskListener {
	private RecyclerView postList;
	private FrameLayout articleFrame;
	private SwipeRefreshLayout refreshLayout;

	private PostAdapter postAdapter;
	/**
	 * Re-read from the database by several background tasks, so it may change after onCreate.
	 */
	private UserDetails currentUser;
	private StaggeredGridLayoutManager gridLayoutManager;

	private MagazineDatabase dbHelper;

	private Context context;
	private LoadingDialog loadingDialog;

	private Button followButton;
	private TextView followersText, postsText, followingTitleText, noPostText, postTitleText;
	private String groupId, groupName, postCount, followerCount;
	/**
	 * Sent as the type of follow to the follow API and passed on to the login and settings
	 * screens.
	 */
	private String followType;
	/**
	 * Set only on a launch with a userId extra. If the first page does not start with this post,
	 * PostNotificationActivity is opened for it.
	 */
	private String pendingPostId = "";

	private ImageView settingButton;
	private String postId = "";
	private Button countryButton;
	private String uniqId = "";
	private String shareSource = "";
	/**
	 * Set by the country dialog and then overwritten by the country in each post response. When
	 * non-empty it replaces storeId in loadPosts.
	 */
	private String countryId = "";
	private LoadingDialog countryDialog;
	/**
	 * Positions in this list match the item positions of the country dialog, which uses them to
	 * look up the chosen store.
	 */
	private ArrayList<Stores> storeList;
	/**
	 * Index into storeList of the store whose id equals countryId, used for the country button's
	 * text.
	 */
	private int countryIndex = 0;
	private String userId = "";
	/**
	 * "All" is turned into an empty string before the first request and stays empty afterwards.
	 */
	private String language;
	private String storeId = "0";
	// 0 means the last page has been loaded
	private int pageNumber = 1;
	/**
	 * Label the follow button takes after a successful toggle. It stays null until toggleFollow
	 * has run once and is also passed to the login screen.
	 */
	private String followStatusLabel;
	/**
	 * "0" shows a Follow button, while "1" and "2" hide the button. toggleFollow sends a request
	 * only for "0" or "1".
	 */
	private String isFollow;
	/**
	 * Cleared when a scroll starts a load and set again in loadPosts' onPostExecute, so only one
	 * scroll-triggered load runs at a time.
	 */
	private boolean canLoadMore = true;
	/**
	 * True only on the first open, as read from the tips_how_to_post preference, and makes
	 * onDestroy open ArticleCommunity.
	 */
	public boolean showTipsHint = false;

	/**
	 * Creating storeList here means loadCountryStores and the country dialog never see a null list
	 * before the stores load.
	 */
	public PostListingActivity() {
		storeList = new ArrayList<Stores>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_following);
		context = this;
		dbHelper = new MagazineDatabase(context);
		// Code below and the background tasks read through dbHelper, so it must be open first.
		if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();
		if (getIntent().hasExtra("uniqId")) {
			uniqId = getIntent().getStringExtra("uniqId");
		}
		currentUser = dbHelper.getUserDetails();
		if (currentUser != null) userId = currentUser.getUuID();

		// The preference is cleared at once, so the hint is shown on one visit only.
		if (UserPrefs.getInstance(context).getBoolean("tips_how_to_post", true)) {
			showTipsHint = true;
			UserPrefs.getInstance(context).putBoolean("tips_how_to_post", false);
		}

		language = UserPrefs.getInstance(context).getStringWithDefault("community_lang_selected", "All");
		// A launch carrying a non-null userId extra supplies its own user, store, language and
		// post id. These override the values taken from the database and preferences.
		if (getIntent().hasExtra("userId") && getIntent().getStringExtra("userId") != null) {

			userId = getIntent().getStringExtra("userId");
			groupId = getIntent().getStringExtra("groupId");
			storeId = getIntent().getStringExtra("sid");
			language = getIntent().getStringExtra("language");
			groupName = getIntent().getStringExtra("title");
			followerCount = getIntent().getStringExtra("follows");
			postCount = getIntent().getStringExtra("post");
			postId = getIntent().getStringExtra("postId");
			followType = getIntent().getStringExtra("followType");
			// Forcing "2" keeps the follow button hidden for this kind of launch.
			isFollow = "2";
			pendingPostId = postId;
			if (uniqId != null && !uniqId.isEmpty()) dbHelper.markNotificationRead(uniqId);
		} else {
			followerCount = getIntent().getStringExtra("follows");
			postCount = getIntent().getStringExtra("post");
			groupId = getIntent().getStringExtra("groupId");
			groupName = getIntent().getStringExtra("title");
			isFollow = getIntent().getStringExtra("isFollow");
			followType = getIntent().getStringExtra("type");
		}
		applyStatusBarColor(R.color.followingStatusColor);
		postList = (RecyclerView) findViewById(R.id.article_following_list);
		// Two columns stacked vertically. The scroll and refresh listeners read positions through
		// this manager.
		gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		postList.setLayoutManager(gridLayoutManager);
		// Registered before the first load so that reaching the end of page 1 can request page 2.
		setupScrollListener();

		followersText = (TextView) findViewById(R.id.followerstxt);
		postsText = (TextView) findViewById(R.id.posttxt);
		followingTitleText = (TextView) findViewById(R.id.article_following_text);
		followButton = (Button) findViewById(R.id.buttonfollow);
		postTitleText = (TextView) findViewById(R.id.posttitle);
		articleFrame = (FrameLayout) findViewById(R.id.framelayout_article);
		countryButton = (Button) findViewById(R.id.article_countrybutton);

		followersText.setText(followerCount + " Followers");
		postsText.setText(postCount + " Posts");
		followingTitleText.setText(groupName);
		postTitleText.setText(groupName);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.community_post_refresh_layout);
		settingButton = (ImageView) findViewById(R.id.following_setting);
		Toolbar toolbar = (Toolbar) findViewById(R.id.post_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		loadingDialog = new LoadingDialog(this);
		noPostText = (TextView) findViewById(R.id.article_nopost);

		// The first call runs with pageNumber 1. Its result creates the adapter and then loads the
		// country stores.
		loadPosts();
		countryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PostListingActivity.this, R.style.Theme_pdfPreview);
				builder.setTitle("Select Country");
				ArrayList<String> storeNames = new ArrayList<String>();
				// Names are added in storeList order, so the dialog's which value indexes
				// storeList directly.
				for (int i = 0; i < storeList.size(); i++)
					storeNames.add(storeList.get(i).getStore_name());
				ArrayAdapter<String> countries = new ArrayAdapter<String>(PostListingActivity.this, android.R.layout.simple_list_item_1, storeNames);
				builder.setAdapter(countries, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String storeName = storeList.get(which).getStore_name();
						countryId = storeList.get(which).getStore_id();
						// countryId is assigned on the line above and read by updateCountry2, so
						// that assignment must come first.
						updateCountry2();
						storeId = countryId;
						countryButton.setText(storeName);
						dialog.dismiss();
					}
				});
				builder.create().show();

			}
		});

		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Following needs a non-empty fbId preference. Otherwise the login screen is
				// opened with request 57, and its return triggers the follow once fbId is set.
				String fbID = UserPrefs.getInstance(PostListingActivity.this).getStringPref("fbId");
				if (fbID != null && !fbID.equals("")) {
					toggleFollow(groupId, followType);
					// Result code 55 and the communitychange flag tell the caller that follow
					// state may have changed.
					setResult(55);
					UserPrefs.getInstance(context).putBoolean("communitychange", true);
				} else {
					Intent intent = new Intent(context, FollowingLoginActivity.class);
					intent.putExtra("grpId", groupId);
					intent.putExtra("type", followType);
					intent.putExtra("followStatus", followStatusLabel);
					startActivityForResult(intent, 57);
				}

			}
		});
		// Applies the follow state read from the launch. onActivityResult repeats the same mapping
		// after the settings screen returns.
		if (isFollow.equals("0")) {
			followButton.setText("Follow");
			followButton.setVisibility(View.VISIBLE);
		} else if (isFollow.equals("1")) {
			followButton.setText("UnFollow");
			followButton.setVisibility(View.INVISIBLE);
		} else if (isFollow.equals("2")) {
			followButton.setVisibility(View.INVISIBLE);
		}
		// The settings screen returns its follow state in settingisFollow, which the request code
		// 58 branch of onActivityResult reads.
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PostSettingActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("type", followType);
				intent.putExtra("isFollow", isFollow);
				startActivityForResult(intent, 58);
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh proceeds only when the first visible item in the first column is adapter
				// position 0, that is, when the list is at the top. If no view holder exists, for
				// example on an empty list, the spinner simply stops.
				int[] lastVisiblesz = gridLayoutManager.findFirstVisibleItemPositions((int[]) null);
				RecyclerView.ViewHolder viewHolder = postList.findViewHolderForAdapterPosition(lastVisiblesz[0]);

				if (viewHolder == null) {
					refreshLayout.setRefreshing(false);
					return;
				}
				int pos = viewHolder.getAdapterPosition();
				if (gridLayoutManager.getItemCount() > 0 && pos == 0) {
					boolean connvalue = AppUtils.isNetworkAvailable(PostListingActivity.this);
					if (connvalue) {
						// Restarting at page 1 with the spinner on makes loadPosts' onPostExecute
						// call updatePosts with true and scroll back to the top.
						pageNumber = 1;
						refreshLayout.setRefreshing(true);
						loadPosts();
					} else {
						refreshLayout.setRefreshing(false);
						showSnackbar(getResources().getString(R.string.check_your_internet));
					}
				} else {
					// When the list is not at the top, the refresh is cancelled and the same
					// no-internet message is shown.
					refreshLayout.setRefreshing(false);
					showSnackbar(getResources().getString(R.string.check_your_internet));
				}

			}


		});

	}

	/**
	 * Requests the next page once the visible children plus the first visible position of the
	 * first column reach the item count. For example, with 30 items, 8 children and first position
	 * 22, 8 + 22 >= 30 loads page 2. A pageNumber of 0 stops further requests.
	 */
	private void setupScrollListener() {

		postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int visibleItemCount = gridLayoutManager.getChildCount();
				int totalItemCount = gridLayoutManager.getItemCount();
				int pastVisibleItems = 0;
				int[] firstVisibleItemPositions = gridLayoutManager.findFirstVisibleItemPositions((int[]) null);
				if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
					pastVisibleItems = firstVisibleItemPositions[0];
				}

				if (canLoadMore && pageNumber != 0 && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
					// Cleared before the call so that scroll events arriving while the request is
					// in flight start no second load.
					canLoadMore = false;
					loadPosts();
				}
			}
		});
	}

	/**
	 * The stores are loaded in either branch. The saved dd-MM-yyyy date is rewritten only when it
	 * is empty or not today's date.
	 */
	public void refreshCountryDate() {

		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		String countryloaddate = UserPrefs.getInstance(context).getStringWithDefault("country_date", "");
		if (countryloaddate.equals("") || !countryloaddate.equals(today)) {
			loadCountryStores();
			UserPrefs.getInstance(context).putString("country_date", today);
		} else {
			loadCountryStores();

		}

	}

	/**
	 * Does nothing once storeList has entries. Otherwise it fills the list from the database and
	 * labels the country button with the store matching countryId, the last match winning. If no
	 * store matches, the previous countryIndex (0 at first) is used. An empty database falls back
	 * to fetchStores.
	 */
	public void loadCountryStores() {
		MagazineDatabase udb = new MagazineDatabase(context);
		udb.openDatabase();
		if (storeList == null || storeList.size() == 0) {
			storeList = new ArrayList<Stores>();
			storeList.addAll(udb.getStores());
			if (storeList.size() > 0) {
				for (int i = 0; i < storeList.size(); i++) {
					if (countryId.equals(storeList.get(i).getStore_id())) {
						countryIndex = i;
					}
				}
				countryButton.setText(storeList.get(countryIndex).getStore_name());
			} else {

				fetchStores();
			}
		}
	}

	/**
	 * The action sent depends on isFollow when the background step runs: "0" sends "1" and "1"
	 * sends "2". Any other value sends nothing, returns null and leaves the button unchanged.
	 * grpId and type are passed through unchanged.
	 */
	public void toggleFollow(final String grpId, final String type) {
		new AsyncTask<String, String, UserFollow>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}

			@Override
			protected UserFollow doInBackground(String... args) {

				UserFollow userFollow = null;

				try {
					ApiServices apiServices = ApiClient.getCommunityService();

					// "1" follows the group, "2" unfollows it
					if (isFollow.equals("0")) {
						// The label is set on the background thread after the request. isFollow and
						// the button text change only on a "Success" status.
						userFollow = apiServices.usrFollow(grpId, userId, type, "1").execute().body();
						followStatusLabel = "UnFollow";
					} else if (isFollow.equals("1")) {
						userFollow = apiServices.usrFollow(grpId, userId, type, "2").execute().body();
						followStatusLabel = "Follow";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return userFollow;
			}

			@Override
			protected void onPostExecute(UserFollow result) {
				super.onPostExecute(result);
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();

				if (result != null && result.getStatus() != null && result.getStatus().equals("Success")) {

					// Derives the new state from the label set in the background. After a follow,
					// the label "UnFollow" gives "1", and after an unfollow, "Follow" gives "0".
					isFollow = followStatusLabel.equals("UnFollow") ? "1" : "0";
					followButton.setText(followStatusLabel);
				}


			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}


	/**
	 * Fetches the page in pageNumber for the group, using the current user, store and language. It
	 * then creates the adapter, appends to it or replaces its posts depending on whether one
	 * exists and whether a refresh is showing.
	 */
	public void loadPosts() {

		new AsyncTask<String, String, PostModels>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}

			@Override
			protected PostModels doInBackground(String... params) {

				PostModels postResult = null;

				try {
					if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();
					currentUser = dbHelper.getUserDetails();
					// The database user is used only when the activity was not launched with a
					// userId extra, so a launched userId is kept across pages.
					if (currentUser != null && getIntent().getStringExtra("userId") == null) userId = currentUser.getUuID();
					if (userId == null) userId = "";
					// A country picked in the dialog or returned by the previous response takes
					// priority over the launched or user store.
					if (countryId.length() > 0) storeId = countryId;
					if (language.equals("All")) language = "";

					ApiServices apiServices = ApiClient.getCommunityService();
					postResult = apiServices.getPosts(userId, groupId, storeId, language, String.valueOf(pageNumber)).execute().body();
					// A full page holds 30 posts; anything less is the last page
					if (postResult.getPost().size() == 30) {
						// With 30 posts on page 1, pageNumber becomes 2. With 12 posts it becomes
						// 0 and the scroll listener stops loading.
						pageNumber = pageNumber + 1;
					} else

						pageNumber = 0;

				} catch (Exception e) {
					e.printStackTrace();
				}

				return postResult;
			}

			@Override
			protected void onPostExecute(PostModels result) {
				super.onPostExecute(result);

				if (result != null) {
					noPostText.setVisibility(View.GONE);
					postList.setVisibility(View.VISIBLE);
					// Remembered so the next request filters by this country and the dialog can
					// mark it.
					countryId = result.getCountry();
					if (result.getPost().size() > 0) {

						// Only the first non-empty response creates the adapter, passing half the
						// list width as the column width for the two columns.
						if (postList.getAdapter() == null) {
							postAdapter = new PostAdapter(context, result.getPost(), PostListingActivity.this, (postList.getWidth() / 2));
							postList.setAdapter(postAdapter);

							// Checked only when the adapter is created, so the pending post is
							// opened at most once per adapter. A length of 1 or less counts as no
							// pending post.
							if (pendingPostId.length() > 1 && !result.getPost().get(0).getPostid().equals(pendingPostId)) {
								Intent postNotificationIntent = new Intent(PostListingActivity.this, PostNotificationActivity.class);
								postNotificationIntent.putExtra("notificationPostId", pendingPostId);
								postNotificationIntent.putExtra("follow", followerCount);
								postNotificationIntent.putExtra("title", groupName);
								postNotificationIntent.putExtra("userId", userId);
								postNotificationIntent.putExtra("typeValue", followType);
								postNotificationIntent.putExtra("groupId", groupId);
								postNotificationIntent.putExtra("isFollow", isFollow);
								startActivity(postNotificationIntent);
							}
							// Loads the country stores once the first page is shown.
							refreshCountryDate();

						} else if (refreshLayout.isRefreshing()) {

							postAdapter.updatePosts(result.getPost(), true);
							postList.scrollToPosition(0);

						} else {
							// A page reached by scrolling is passed with false.
							postAdapter.updatePosts(result.getPost(), false);
						}
					} else {
						// An empty page hides the grid in favour of the no-post message, whether
						// or not earlier pages were shown.
						postList.setVisibility(View.GONE);
						noPostText.setVisibility(View.VISIBLE);
						if (result != null) {
							refreshCountryDate();
							noPostText.setText("No post available ");
						} else {
							noPostText.setText("Server error");
						}
					}
				} else if (postList.getAdapter() == null) {
					postList.setVisibility(View.GONE);
					noPostText.setVisibility(View.VISIBLE);
					noPostText.setText("Server error");
				}
				// Reset on every outcome so that a failed page can be requested again by
				// scrolling.
				canLoadMore = true;
				refreshLayout.setRefreshing(false);
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Lollipop and later colour the status bar through the window. KitKat uses StatusBarHelper's
	 * tint, and older versions keep the default.
	 */
	private void applyStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(color));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarHelper statusBarHelper = new StatusBarHelper(this);
			statusBarHelper.setTintEnabled(true);
			statusBarHelper.setTintColor(getResources().getColor(color));
		}
	}

	@Override
	public void onArticleOpen(String userId, String postId, String type) {
		FollowTask task = new FollowTask(this, userId, postId, type);
	}

	/**
	 * Reports a post action to the community API. The user id and store are re-read from the
	 * database first, so a later loadPosts without a country uses the user's store.
	 */
	@Override
	public void onShareRequested(final String postId, final String action, final String mid, final String url) {
		new AsyncTask<String, Void, UserAction>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}

			@Override
			protected UserAction doInBackground(String... value) {
				UserAction result = new UserAction();
				try {
					ApiServices apiServices = ApiClient.getCommunityService();
					if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();

					currentUser = dbHelper.getUserDetails();
					userId = "";
					if (currentUser != null) {
						userId = currentUser.getUuID();
						storeId = currentUser.getStoreID();
					}

					result = apiServices.usrAction(userId, postId, action, mid, url).execute().body();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(UserAction result) {
				super.onPostExecute(result);

				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();


			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onArticleAction(Context context, GetArticle data, String type, String name, String bookId, String artId) {

	}

	@Override
	public void onIssueOpen(String name, String bookId, String language) {

	}

	/**
	 * The name argument is sent under the isLike extra.
	 */
	@Override
	public void onUserPostsOpen(String userId, String name) {
		Intent intent = new Intent(context, CommunityUserPostsActivity.class);
		intent.putExtra("topUserId", userId);
		intent.putExtra("isLike", name);
		startActivity(intent);
	}

	/**
	 * Shares the loaded image together with the post's ids, type and title.
	 */
	@Override
	public void onPostIconLoaded(Drawable drawable, PostModels.Post post) {
		sharePostImage(drawable, post.getImage(), post.getIssid(), post.getMagid(), post.getPosttype(), post.getPostid(), post.getTitle());
	}


	/**
	 * Re-reads the user id from the current user when one exists, even after a launch that
	 * supplied its own userId.
	 */
	@Override
	public void onLikesOpen(String pid) {

		if(currentUser != null)
			userId = currentUser.getUuID();

		Intent intent = new Intent(this, GetLikesActivity.class);
		intent.putExtra("postUserId", pid);
		intent.putExtra("grpName", groupName);
		intent.putExtra("userId", userId);
		intent.putExtra("grpId", groupId);
		startActivity(intent);
	}

	/**
	 * Uses request code 58, so the return goes through the settings branch of onActivityResult,
	 * which acts only when settingisFollow data comes back.
	 */
	@Override
	public void openFollowingLogin() {
		Intent intent = new Intent(context, FollowingLoginActivity.class);
		intent.putExtra("grpId", groupId);
		intent.putExtra("type", followType);
		intent.putExtra("followStatus", followStatusLabel);
		startActivityForResult(intent, 58);
	}


	@Override
	public void onArticleSelected(GetArticle article) {
		Intent newIntent = new Intent(this, ArticleActivity.class);
		newIntent.putExtra("article", article);
		newIntent.putExtra("position", 0);
		newIntent.putExtra("from", "shared_articles");
		// A unique action per launch keeps each intent distinct from earlier ones.
		newIntent.setAction(System.currentTimeMillis() + "");
		startActivity(newIntent);
	}

	@Override
	public void onRefreshRequested() {
		showSnackbar(getResources().getString(R.string.net_toast_article));
	}

	/**
	 * Sends the caption as plain text with the image URI as a stream through the system chooser.
	 * It then logs one analytics event inside a short session and a second engagement event. Any
	 * exception is printed and the share is skipped.
	 */
	private void shareWithIntent(final String text, final Uri uri) {

		try {

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.read) + "  on " + getString(R.string.app_name));
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));
			startActivity(Intent.createChooser(shareIntent, "Share image"));
			final String flurry = AnalyticsConfig.getApiKey();
			FlurryAgent.onStartSession(getApplicationContext(), flurry);
			FlurryTracker analyticsLogger = new FlurryTracker(getApplicationContext());
			// shareSource is never reassigned in this class, so the event name is
			// "MagazineSharing" alone.
			analyticsLogger.logEvent("MagazineSharing" + shareSource, "Other");
			FlurryAgent.onEndSession(getApplicationContext());
			HashMap<String, Object> eventMap = new HashMap<>();
			eventMap.put("Platform", "More");
			eventMap.put("Type", "Magazine");
			eventMap.put("OS", "Android");
			AppUtils.trackEngagement(getApplicationContext(), eventMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tapping OK only dismisses the snackbar, because the action listener is empty.
	 */
	private void showSnackbar(String msg) {
		Snackbar mySnackbar = Snackbar.make(findViewById(R.id.coordinatorLayout),
				msg, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		mySnackbar.setActionTextColor(Color.WHITE);
		View snackbarView = mySnackbar.getView();
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setGravity(Gravity.FILL);
		textView.setTextColor(Color.YELLOW);
		mySnackbar.show();
	}

	/**
	 * Builds a share link and caption from the post, with type "2" linking the magazine and other
	 * types the article. It appends the user id when one is present and not "0". In the background
	 * it writes the drawable's bitmap as an 80-quality JPEG, then hands the caption and file URI
	 * to shareWithIntent.
	 */
	public void sharePostImage(final Drawable d, String image, String issId, String magId, String type, String pId, String caption) {
		// Spaces in the image address are encoded as %20.
		image = image.replaceAll(" ", "%20");
		String shareUrl = "";
		String shareCaption;

		// Posts of type "2" share the magazine, others share the article
		if (type.equalsIgnoreCase("2")) {
			shareUrl = "http://www.readwell.example/share/mag/" + magId + "?mg_pf=android_readwell";
			if (userDetailsHasId() && !currentUser.getUserID().equalsIgnoreCase("0"))
				shareUrl = shareUrl + "&utm_ID=" + currentUser.getUserID();
			shareCaption = "" + caption + " Read more on Readwell Community: " + getString(R.string.app_name) + " " + shareUrl;

		} else {
			shareUrl = "http://www.readwell.example/articles/" + magId + "/" + issId + "/" + pId + "?mg_pf=android_readwell";
			if (userDetailsHasId() && !currentUser.getUserID().equalsIgnoreCase("0"))
				shareUrl = shareUrl + "&utm_ID=" + currentUser.getUserID();
			shareCaption = "" + caption + " Read more on Readwell Community: " + getString(R.string.app_name) + " " + shareUrl;
		}

		final String msg = shareCaption;

		new AsyncTask<String, Void, IssueSharingProperty>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}

			@Override
			protected IssueSharingProperty doInBackground(String... strings) {

				String rootDir = Environment.getExternalStorageDirectory().toString();
				// A single fixed file in a hidden folder on external storage, deleted and
				// rewritten on every share.
				File storageDir = new File(rootDir + "/.EvrorexShare");
				storageDir.mkdirs();
				File imageFile = new File(storageDir, "temp.jpg");
				if (imageFile.exists()) imageFile.delete();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(imageFile);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				IssueSharingProperty result = new IssueSharingProperty();
				result.setScreenShotUri(Uri.fromFile(imageFile));
				// strings[1] is the caption passed to executeOnExecutor below, and strings[0] is
				// the encoded image address.
				result.setShareUrl(strings[1]);
				return result;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);

			}

			@Override
			protected void onPostExecute(IssueSharingProperty result) {
				super.onPostExecute(result);

				int type = result.getShareBy();

				shareWithIntent(msg, result.getScreenShotUri());

				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image, shareCaption);
	}

	/**
	 * True only when a user is loaded and has a non-empty user id.
	 */
	private boolean userDetailsHasId() {

		return (currentUser != null && currentUser.getUserID() != null && !currentUser.getUserID().isEmpty());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("requestCode ", String.valueOf(requestCode));
		Log.v("requestCode resultCode", String.valueOf(resultCode));
		// 57: back from login before following, 58: back from settings or login
		if (requestCode == 57) {

			dbHelper = new MagazineDatabase(context);
			if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();
			currentUser = dbHelper.getUserDetails();
			if (currentUser != null) {

				userId = currentUser.getUuID();
				storeId = currentUser.getStoreID();
			}
			String fbID = UserPrefs.getInstance(context).getStringPref("fbId");
			if (fbID != null && !fbID.equals("")) toggleFollow(groupId, "1");
		} else if (requestCode == 58 && null != data) {
			isFollow = data.getStringExtra("settingisFollow");
			if (isFollow.equals("0")) {
				followButton.setText("Follow");
				followButton.setVisibility(View.VISIBLE);
			} else if (isFollow.equals("1")) {
				followButton.setText("UnFollow");
				followButton.setVisibility(View.INVISIBLE);
			} else if (isFollow.equals("2")) {
				followButton.setVisibility(View.INVISIBLE);
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Replaces storeList with the store service's list plus an "All Countries" entry with id "0",
	 * sorted by Stores' natural order, then saves it to the database. On failure the list is kept,
	 * or emptied if the response left it null.
	 */
	private void fetchStores() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				storeList.clear();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					ApiServices apiServices = ApiClient.getStoreService();
					storeList = (ArrayList<Stores>) apiServices.getStores().execute().body();
					Stores s = new Stores();
					s.setStore_id("0");
					s.setStore_name("All Countries");
					s.setCountry_code("All Countries");
					s.setFlag("");
					storeList.add(s);
					if (storeList != null && storeList.size() > 0)
						Collections.sort(storeList);
				} catch (Exception e) {
					ErrorReporter.logException(e);
					if (storeList == null) storeList = new ArrayList<Stores>();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void status) {

				MagazineDatabase udb = new MagazineDatabase(context);
				udb.openDatabase();
				udb.saveStores(storeList);


			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends the chosen country to the server behind a dialog that cannot be cancelled. On a
	 * non-null reply the feed restarts at page 1 with the spinner on, so the new posts replace the
	 * old ones.
	 */
	private void updateCountry2() {

		new AsyncTask<Void, Void, UpdateCountry>() {
			@Override
			protected void onPreExecute() {
				countryDialog = new LoadingDialog(PostListingActivity.this);
				countryDialog.setCancelable(false);
				countryDialog.show();
			}

			@Override
			protected UpdateCountry doInBackground(Void... v) {
				UpdateCountry result = null;

				try {
					result = ApiClient.getCountryService().updateCountry(userId, groupId, countryId).execute().body();
				} catch (Exception e) {
					ErrorReporter.logException(e);
				}


				return result;
			}

			@Override
			protected void onPostExecute(UpdateCountry result) {
				if (countryDialog != null && countryDialog.isShowing())
					countryDialog.dismiss();

				// On a null reply the feed is not reloaded, although the button already shows the
				// new store name.
				if (result != null) {
					pageNumber = 1;
					refreshLayout.setRefreshing(true);
					loadPosts();

				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Opens the tips screen when this visit was the first one.
		if (showTipsHint) {
			Intent articleCommunity = new Intent(this, ArticleCommunity.class);
			articleCommunity.putExtra("x", -1);
			articleCommunity.putExtra("y", -1);
			articleCommunity.putExtra("i", 4);
			startActivity(articleCommunity);
		}
	}


}

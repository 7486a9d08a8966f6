/*
 * Shows a vertical list of users fetched from the server and routes taps on them to a follow-login
 * screen or a user-posts screen. Only the page opened with argument "position" equal to 1 loads
 * the list, first in onCreateView and again whenever request 57 returns, so a login or a visit to
 * a profile refreshes it. Loading runs in loadTopUsers: a background task reads the stored uuid,
 * calls the top-users API synchronously, then on the main thread creates the adapter or updates
 * the existing one. Scroll direction is forwarded to the host activity so it can hide or show its
 * header.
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

/**
 * Receives row actions from FollowingFriendsAdapter through openFollowLogin and openUserPosts,
 * since the fragment is passed as the adapter's listener.
 */
public class FollowingTopUsersFragment extends Fragment implements
		FollowingFriendsAdapter.FriendActionListener {
	private Button inviteButton, followButton;
	private ImageLoader imageLoader;
	private MProgress progressBar;
	private Context context;
	private RecyclerView topUsersList;
	private HeaderScrollListener scrollListener;
	private MagazineDatabase userManager;
	private UserDetails userDetails;
	private String storeId;
	private String groupId, postType, followStatus = "";
	private FollowingFriendsAdapter adapter;
	/**
	 * Page index from the arguments; only the value 1 hides the invite button and triggers
	 * loading.
	 */
	private int position;
	/**
	 * Starts as "" so the API call always gets a non-null id, even with no stored user.
	 */
	private String userUuid = "";
	private FragmentCallbacks callback;
	private List<TopUserModel> topUsers = new ArrayList<>();
	int[] placeholderIcons = {R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays null unless the activity implements HeaderScrollListener, which turns the header
		// callbacks below into no-ops.
		if(getActivity()!=null && getActivity() instanceof HeaderScrollListener)
			scrollListener= (HeaderScrollListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.topuser, container, false);
		context = getContext();
		final Bundle args = getArguments();
		imageLoader = new ImageLoader(getActivity());
		userManager = new MagazineDatabase(getActivity());
		// opening the database if connection closed
		if(!userManager.getDatabase().isOpen()){userManager.openDatabase();}
		// A missing user record or a null uuid leaves userUuid as "".
		userDetails = userManager.getUserDetails();
		if (userDetails != null) {
			storeId = userDetails.getStoreID();
			if (userDetails.getUuID() != null) {
				userUuid = userDetails.getUuID();
			}
		} else{userUuid = "";}
		progressBar =  rootView.findViewById(R.id.progress_wheeltopuser);
		progressBar.setBarColor(getResources().getColor(R.color.communityProfileViewColor));
		inviteButton = rootView.findViewById(R.id.invitefriends);
		followButton = rootView.findViewById(R.id.mBtnLogFollow);
		topUsersList = rootView.findViewById(R.id.mtopuser);

		final LinearLayoutManager horizontalLayoutManagaer
				= new LinearLayoutManager(getActivity());
		horizontalLayoutManagaer.setOrientation(LinearLayoutManager.VERTICAL);
		topUsersList.setLayoutManager(horizontalLayoutManagaer);
		// 3 dp is converted to pixels for the spacing; on a 2x-density screen that gives 6 px per
		// gap.
		topUsersList.addItemDecoration(new SpacingItemDecoration((int) AppUtils.scaleToDensity(3, getActivity())));
		context = getActivity();
		// getArguments() must be non-null here; a missing key reads as 0, so the list is not
		// loaded.
		position = args.getInt("position");
		if (position == 1) {
			inviteButton.setVisibility(View.GONE);
			// Records the current section in preferences before the first load.
			UserPrefs.getInstance(getContext()).setEventSection("topuser");
			loadTopUsers();
		}

		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), InviteFriends.class);
				startActivity(intent);
			}
		});
		followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserPrefs preferenceHelper = UserPrefs.getInstance(getActivity());
				// Clears this preference flag before opening login; request 57 makes the list
				// reload when login returns.
				preferenceHelper.putBoolean("collection_store_instance", false);
				Intent intent = new Intent(getActivity(),
						FollowingLoginActivity.class);
				startActivityForResult(intent,
						57);
			}
		});
		// Forwards hide and show events from the scroll listener to the activity's header.
		topUsersList.setOnScrollListener(new ScrollStateListener() {
			@Override
			public void onHide() {
				if(scrollListener!=null)
					scrollListener.hideHeader();
			}

			@Override
			public void onShow() {
				if(scrollListener!=null)
					scrollListener.showHeader();
			}
		});
		return rootView;
	}

	public interface FragmentCallbacks {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public void openFollowLogin(String groupId, String type, String following) {
		Intent followLogin = new Intent(getContext(), FollowingLoginActivity.class);
		followLogin.putExtra("grpId", groupId);
		followLogin.putExtra("type", type);
		followLogin.putExtra("followStatus", following);
		startActivityForResult(followLogin, 56);
		this.groupId = groupId;
		this.postType = type;
		this.followStatus = following;
	}

	@Override
	public void openUserPosts(String topuserId, String following) {
		Intent openTopUserPosts = new Intent(context, CommunityUserPostsActivity.class);
		openTopUserPosts.putExtra("topUserId", topuserId);
		openTopUserPosts.putExtra("userIsFollow", following);
		startActivityForResult(openTopUserPosts, 57);
	}

	/**
	 * Adds vertical space around each row. When parent.getChildAdapterPosition(view) returns 0 the top gap is doubled;
	 * for example, a spacing of 6 px gives 12 px above and 6 px below that row, and 6 px on each
	 * side of the others.
	 */
	public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacingItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// getChildAdapterPosition returns -1 for views that no longer have an adapter
			// position, so those get the normal spacing.
			if (parent.getChildAdapterPosition(view) == 0) {
				outRect.top = spacing * 2;
				outRect.bottom = spacing;
			} else {
				outRect.top = spacing;
				outRect.bottom = spacing;
			}
		}
	}

	/**
	 * To load the topusers from server
	 */
	public void loadTopUsers() {
		// Runs on the thread-pool executor so this fetch is not queued behind other AsyncTasks on
		// the default serial executor.
		new AsyncTask<String, Void, List<TopUserModel>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			@Override
			protected List<TopUserModel> doInBackground(final String... params) {
				return fetchTopUsers(params);
			}

			@Override
			protected void onPostExecute(List<TopUserModel> topUsers) {
				showTopUsers(topUsers);
			}

			// Reads the user details again on the background thread so a login that finished after
			// onCreateView is included; any exception is printed and yields null.
			protected List<TopUserModel> fetchTopUsers(final String... params) {
				List<TopUserModel> topUserModels = null;
				try {
					userDetails = userManager.getUserDetails();
					// To get the uuid
					if (userDetails != null && userDetails.getUuID() != null) {
						userUuid = userDetails.getUuID();
					}
					final Call<List<TopUserModel>> topUserImages = ApiClient.getTopUsersApi().getTopUsers(userUuid);
					// execute() blocks this worker thread; body() is null for an unsuccessful
					// response, and null is handled like an empty list.
					topUserModels = topUserImages.execute().body();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return topUserModels;
			}

			protected void showTopUsers(List<TopUserModel> topUsers) {
				super.onPostExecute(topUsers);
				// Drops the result if the fragment was detached while the request was running,
				// because the views and context would no longer be usable.
				if (isAdded()) {
					if (topUsers != null && topUsers.size() > 0) {
						topUsersList.setVisibility(View.VISIBLE);
						// The first non-empty result creates the adapter; later loads reuse it
						// through updateList, which keeps the RecyclerView's adapter.
						if (topUsersList.getAdapter() == null) {
							adapter = new FollowingFriendsAdapter(getContext(), topUsers, FollowingTopUsersFragment.this);
							topUsersList.setAdapter(adapter);
						}
						else
							adapter.updateList(topUsers);
					} else
						topUsersList.setVisibility(View.GONE);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 56: follow login from the list, 57: login button or top user posts
		if (requestCode == 56) {
			UserPrefs preferenceHelper = UserPrefs
					.getInstance(context);
			preferenceHelper.remove("fbId");
		}else  if (requestCode == 57 ) {
			// Only the page that loads on creation reloads here, so other pages stay empty.
			if (position == 1) {
				loadTopUsers();
			}
		}
	}

}

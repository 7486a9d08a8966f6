/*
 * Shows the users returned by the community service's getLikes call for a post, with postUserId
 * and userId taken from the launching intent. loadTopUsers runs the call on the thread pool and
 * fills the RecyclerView through FollowingFriendsAdapter, hiding the list when nothing comes back.
 * The activity is the adapter's action listener. openFollowLogin starts FollowingLoginActivity
 * with request 56 and records the chosen group, type and status. The follow button opens
 * LoginNewActivity with request 501.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.adapters.FollowingFriendsAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.TopUserModel;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.StatusBarHelper;
import com.talvarex.evrorex.views.HeaderScrollListener;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.ScrollStateListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * openUserPosts is empty, so that adapter action has no effect here.
 */
public class GetLikesActivity extends AppCompatActivity implements FollowingFriendsAdapter.FriendActionListener {

	private RecyclerView recyclerView;
	private FollowingFriendsAdapter topUserAdapter;
	private Context appContext;
	/**
	 * userId defaults to "" when the extra is absent; postUserId stays null and is still sent to
	 * getLikes.
	 */
	private String userId = "";
	private String postUserId;
	private String groupId, groupName;
	private ImageView settingsIcon;
	private HeaderScrollListener headerScrollListener;
	RelativeLayout headerLayout;
	private Button followButton;
	private TextView titleView;
	private String selectedType;
	/**
	 * These three fields hold the arguments of the last openFollowLogin call.
	 */
	private String selectedFollowStatus = "";
	private String selectedGroupId;
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topuser);
		loadingDialog = new LoadingDialog(GetLikesActivity.this);
		followButton = (Button) findViewById(R.id.mBtnLogFollow);
		recyclerView = (RecyclerView) findViewById(R.id.mtopuser);
		settingsIcon = (ImageView) findViewById(R.id.getlikes_setting);
		titleView = (TextView) findViewById(R.id.posttitle);
		headerLayout = (RelativeLayout) findViewById(R.id.getlikestop_layout);
		headerLayout.setVisibility(View.VISIBLE);
		// Header hiding works only when the application object implements HeaderScrollListener;
		// otherwise the scroll callbacks do nothing.
		if (getApplicationContext() instanceof HeaderScrollListener) {
			headerScrollListener = (HeaderScrollListener) getApplicationContext();
		}
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserPrefs.getInstance(GetLikesActivity.this).putBoolean("collection_store_instance", false);
				Intent intent = new Intent(GetLikesActivity.this, LoginNewActivity.class);
				startActivityForResult(intent, 501);
			}
		});
		recyclerView.setOnScrollListener(new ScrollStateListener() {
			@Override
			public void onHide() {
				if (headerScrollListener != null)
					headerScrollListener.hideHeader();
			}

			@Override
			public void onShow() {
				if (headerScrollListener != null)
					headerScrollListener.showHeader();
			}
		});

		// Each extra is taken only when present and non-null; otherwise the field keeps its
		// default.
		if (getIntent().hasExtra("postUserId") && getIntent().getStringExtra("postUserId") != null) {
			postUserId = getIntent().getStringExtra("postUserId");
		}

		if (getIntent().hasExtra("userId") && getIntent().getStringExtra("userId") != null) {
			userId = getIntent().getStringExtra("userId");
		}

		if (getIntent().hasExtra("grpId") && getIntent().getStringExtra("grpId") != null) {
			groupId = getIntent().getStringExtra("grpId");
		}
		if (getIntent().hasExtra("grpName") && getIntent().getStringExtra("grpName") != null) {
			groupName = getIntent().getStringExtra("grpName");
		}
		// A missing grpName leaves the title empty.
		titleView.setText(groupName);
		Toolbar toolbar = (Toolbar) findViewById(R.id.topuser_post_toolbar);
		setSupportActionBar(toolbar);
		// The title is hidden while the back arrow stays, and tapping it finishes the activity.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		setStatusBarColor(R.color.followingStatusColor);
		settingsIcon.setVisibility(View.GONE);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GetLikesActivity.this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// Spacing is 3 dp in pixels, e.g. 6 px at density 2.0.
		recyclerView.addItemDecoration(new SpacingItemDecoration((int) AppUtils.scaleToDensity(3, getApplicationContext())));
		appContext = getApplicationContext();
		loadTopUsers();
	}

	private void setStatusBarColor(int color) {
		// Lollipop and later colour the bar through the window; KitKat tints it with
		// StatusBarHelper; older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources()
					.getColor(color));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarHelper tintManager = new StatusBarHelper(this);
			tintManager.setTintEnabled(true);
			tintManager.setTintColor(getResources()
					.getColor(color));
		}
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void openUserPosts(String userid, String status) {
	}

	@Override
	public void openFollowLogin(String groupId, String type, String followStatus) {
		Intent fb = new Intent(GetLikesActivity.this, FollowingLoginActivity.class);
		fb.putExtra("grpId", groupId);
		fb.putExtra("type", type);
		fb.putExtra("followStatus", followStatus);
		// The selections are stored right after the activity starts, overwriting any earlier ones.
		startActivityForResult(fb, 56);
		selectedGroupId = groupId;
		selectedType = type;
		selectedFollowStatus = followStatus;
	}

	public void loadTopUsers() {
		new AsyncTask<String, Void, List<TopUserModel>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}

			@Override
			protected List<TopUserModel> doInBackground(String... args) {
				List<TopUserModel> userList = null;
				try {
					// Any network or parse error leaves the list null, which onPostExecute treats
					// like an empty result.
					Call<List<TopUserModel>> call = ApiClient.getCommunityService().getLikes(postUserId, userId);
					Response<List<TopUserModel>> result = call.execute();
					userList = (List<TopUserModel>) result.body();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return userList;
			}

			/**
			 * After completing background task Dismiss the progress dialog
			 **/
			protected void onPostExecute(List<TopUserModel> result) {
				super.onPostExecute(result);
				// A null or empty list hides the RecyclerView instead of showing an empty adapter.
				if (result != null && result.size() > 0) {
					topUserAdapter = new FollowingFriendsAdapter(getApplicationContext(),
							result, GetLikesActivity.this);
					if (recyclerView != null)
						recyclerView.setAdapter(topUserAdapter);
					topUserAdapter.notifyDataSetChanged();
				} else {
					recyclerView.setVisibility(View.GONE);
				}
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class SpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spacing;

		public SpacingItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The first row gets double top spacing. With spacing 6, row 0 gets 12 top and 6
			// bottom, and every other row 6 and 6, so adjacent rows sit 12 apart.
			if (parent.getChildAdapterPosition(view) == 0) {
				outRect.top = 2 * spacing;
				outRect.bottom = spacing;
			} else {
				outRect.top = spacing;
				outRect.bottom = spacing;
			}
		}
	}
}

/*
 * Shows the signed-in user's purchased magazines in one RecyclerView, using either a cover grid
 * (subscriptions or gold titles) or a list of single issues with download controls. onCreate opens
 * the database and sizes the items, and onCreateView binds the views and calls loadUser. When a
 * user id exists, loadUser sets up the filter and sort dialogs and picks an adapter, then after
 * 300 ms calls loadPurchases to refill the shared source lists. Both adapters copy and sort these
 * lists inside getItemCount. Single-issue rows are recorded in holderMap and issueIdOrder so that
 * the public download callbacks can update rows that are on screen, while IssueSyncTask fills in
 * missing issue details from the network.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.evrorex.download.PDFDownloadService;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import app.crypto.StringUtils;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineSeiSample;
import com.talvarex.evrorex.models.IsIssuePurchased;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.MagazineMetaDataNew;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.ApiAsyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.LoadingDialog;
import com.talvarex.evrorex.views.ScrollStateListener;
import com.talvarex.evrorex.views.SortFilterDilalog;

import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

/**
 * Needs an arguments bundle holding an int "position", and a host activity that implements
 * HomeCallback; onCreate fails without either.
 */
public class PurchaseFragment extends Fragment
{
	/**
	 * Set in onAttach and again in onCreate from getActivity(). Several methods cast it to
	 * Activity, so it must be the host activity.
	 */
	private Context context;
	private GridLayoutManager gridLayoutManager;
	private MagazineGridAdapter gridAdapter;
	private SingleIssuesAdapter singleAdapter;

	private int orientation;
	private DisplayMetrics displayMetrics;
	private MagazineDatabase dbHelper;
	/**
	 * Mode passed to the downloading-ids query, the download-URL lookup and the purchase check. In
	 * startDownload, "1" stores files directly under storagePath; any other value stores them
	 * under a Books folder.
	 */
	private String readMode = "1";

	/**
	 * Current filter. It picks the adapter and which source list getItemCount copies. The filter
	 * dialog sets it with values()[position], so the dialog's option order must follow the enum
	 * order.
	 */
	private PurchaseType purchaseType = PurchaseType.SUBSCRIBE;
	/**
	 * Read by PurchaseComparator on every sort, so changing it takes effect the next time an
	 * adapter's getItemCount runs.
	 */
	private SortOrder sortOrder = SortOrder.ASC;

	/**
	 * Formatted once in onCreate with the pattern day, short month name, year, and stored with
	 * each issue inserted after a passed purchase check.
	 */
	private String currentDate;

	/**
	 * Resource string. Values "2" and "3" select the larger grid and row sizes in
	 * computeGridParams, computeItemParams and IssueRowHolder.
	 */
	private String screenType;

	/**
	 * Issue ids of singleList in display order, rebuilt in SingleIssuesAdapter.getItemCount. The
	 * download callbacks use indexOf on it to find the matching singleList entry.
	 */
	private ArrayList<String> issueIdList = new ArrayList<String>();
	/**
	 * List the grid adapter displays. getItemCount refills it from subscriptionList or goldList
	 * and sorts it on each call.
	 */
	private ArrayList<Purchases> magazineList = new ArrayList<Purchases>();
	/**
	 * List the single-issue adapter displays. It is refilled from singleIssueList only while
	 * purchaseType is SINGLE.
	 */
	private LinkedList<Purchases> singleList = new LinkedList<Purchases>();
	/**
	 * Issue ids in the order their rows were first bound; code here only appends to it. The
	 * download callbacks treat an id's index here as its position when checking whether its row is
	 * visible.
	 */
	private List<String> issueIdOrder = new ArrayList<String>();

	/**
	 * Built by loadPurchases from the gold magazines, one Purchases entry per magazine, and shown
	 * when purchaseType is MAGZTERGOLDLITE.
	 */
	private ArrayList<Purchases> goldList = new ArrayList<Purchases>();
	private ArrayList<Purchases> subscriptionList = new ArrayList<Purchases>();
	/**
	 * Loaded from the database by loadPurchases and setupSingleGrid. IssueSyncTask replaces its
	 * entries by index on a background thread.
	 */
	private ArrayList<Purchases> singleIssueList = new ArrayList<Purchases>();
	/**
	 * Issue ids the database reports as downloading. Rows for these ids show the stop icon and
	 * waiting text. It is reloaded in getItemCount and after each mark call.
	 */
	private ArrayList<String> downloadingIds = new ArrayList<String>();

	private LinearLayout filterContainer;
	private LinearLayout sortContainer;
	private Button loginButton;
	private TextView filterText;
	private TextView sortText;

	private LinearLayout headerContainer;
	private LinearLayout gridContainer;

	/**
	 * Filled by IssueSyncTask with the first fetched Issues for each issue id.
	 */
	private androidx.collection.ArrayMap<String, Issues> issuesCache = new androidx.collection.ArrayMap<String, Issues>();
	private LinearLayout contentLayout;
	private LinearLayout alertLayout;
	private RecyclerView recyclerView;
	private FrameLayout animateLayout;
	private LinearLayout nothingFoundLayout;
	private ArrayList<Issues> issueResults = new ArrayList<Issues>();
	private LoadingDialog progressDialog;
	private GridLayoutManager singleLayoutManager;
	/**
	 * Built in onCreate with a single action string.
	 */
	private IntentFilter intentFilter = null;
	private boolean downloadStarted = false;
	/**
	 * Holder last bound for each issue id. Holders are recycled, so an entry can point to a row
	 * that now shows another issue; callers compare the id's position with the visible range
	 * before touching the holder.
	 */
	private HashMap<String, RecyclerView.ViewHolder> holderMap = new HashMap<String, RecyclerView.ViewHolder>();
	/**
	 * Device id from Settings.Secure, sent with the purchase check.
	 */
	private String androidId;
	/**
	 * The item layout params below are computed once in onCreate, and every holder created
	 * afterwards shares them.
	 */
	private LinearLayout.LayoutParams imageParams;
	private LinearLayout.LayoutParams rowParams;
	private FrameLayout.LayoutParams goldBadgeLayoutParams;
	private FrameLayout.LayoutParams coverLayoutParams;
	private FrameLayout.LayoutParams badgeLayoutParams;
	private FrameLayout.LayoutParams gridLayoutParams;
	/**
	 * The host activity cast to HomeCallback. The list's scroll listener forwards hide and show
	 * events to it.
	 */
	private HomeCallback scrollHost;
	private TextView nothingFoundText;
	private View rootView;
	private ImageLoader imageLoader;
	/**
	 * Result of splitting the first gold record's mids on commas. loadPurchases only uses its
	 * length.
	 */
	private String[] mids;
	private List<Purchases> pendingList = new ArrayList<Purchases>();
	private ArrayList<GetMagGold> goldMagazineList = new ArrayList<GetMagGold>();
	private ArrayList<Magazines> magazines = new ArrayList<Magazines>();

	/**
	 * Filter labels indexed like PurchaseType: 0 SUBSCRIBE, 1 SINGLE, and, for gold type "2"
	 * users, 2 MAGZTERGOLDLITE.
	 */
	public String[] filterOptions = new String[2];

	/**
	 * Sort labels indexed like SortOrder: 0 A to Z, 1 Z to A, 2 latest. The two-entry form leaves
	 * out DATE.
	 */
	public String[] sortOptions = new String[3];

	private boolean isRefreshing = false;

	/**
	 * The most recent magazine metadata call made by IssueSyncTask.
	 */
	private Call<MagazineMetaDataNew> metaDataCall;

	private int itemLimit = 5;

	private int currentIndex = 0;

	public PurchaseFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context must be set before the database, the loading dialog and both params
		// computations, since each of them uses it.
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Throws ClassCastException if the host activity does not implement HomeCallback.
		scrollHost = (HomeCallback)getActivity();
		screenType = context.getResources().getString(R.string.screen_type);
		imageLoader = new ImageLoader(this.getContext());

		dbHelper = new MagazineDatabase(context);
		// Opens the shared database only when it is not open already, so an open connection is
		// reused.
		if(!dbHelper.getDatabase().isOpen())
		{
			dbHelper.openDatabase();
		}

		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Read once here so updateLabels and setupSingleGrid have a user even before loadUser's
		// background read finishes.
		userDetails = dbHelper.getUserDetails();


		intentFilter = new IntentFilter();
		intentFilter.addAction("com.talvarex.evrorex");

		progressDialog = new LoadingDialog(context, true);

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		// SimpleDateFormat uses the default locale, so the month abbreviation follows the device
		// language.
		currentDate = sdf.format(new Date());

		// getArguments() must not be null and should hold "position"; a missing int key gives 0.
		position = getArguments().getInt("position");

		// Runs before onCreateView, so the holders created later find their params ready.
		// computeGridParams also casts context to Activity.
		computeGridParams(context);
		computeItemParams(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.purchase_layout, container, false);
		nothingFoundLayout = (LinearLayout) rootView.findViewById(R.id.mNothingFoundFrag);
		filterText = (TextView) rootView.findViewById(R.id.curentFilterFrag);
		sortText = (TextView) rootView.findViewById(R.id.curentSortFrag);
		nothingFoundText = (TextView) rootView.findViewById(R.id.mTxtNothingFoundFrag);
		headerContainer = (LinearLayout) rootView.findViewById(R.id.purchaseHeaderContainerFrag);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.purchaseSubscribeGridFrag);
		animateLayout = (FrameLayout) rootView.findViewById(R.id.purcahse_list_animate_layout);
		sortContainer = (LinearLayout) rootView.findViewById(R.id.purchaseSortingContainerFrag);
		filterContainer = (LinearLayout) rootView.findViewById(R.id.purchaseFilterContainer);

		gridContainer = (LinearLayout) rootView.findViewById(R.id.purchaseSubscribeGridLinearFrag);
		alertLayout = (LinearLayout) rootView.findViewById(R.id.alertLayoutPurFrag);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.mLinearPurchaseFrag);
		loginButton = (Button) rootView.findViewById(R.id.mBtnLogFrag);

		// Scroll events are forwarded to the host so it can hide or show its own views. The null
		// check covers a host that was never set.
		recyclerView.setOnScrollListener(new ScrollStateListener()
		{
			@Override
			public void onHide() {
				if(scrollHost != null)
					scrollHost.hideViews();
			}

			@Override
			public void onShow() {
				if(scrollHost != null)
					scrollHost.showViews();
			}
		});
		// loadUser works asynchronously, so the login button is wired and the root view returned
		// before any user data arrives.
		loadUser();
		setupLoginButton();
		return rootView;
	}

	/**
	 * Must run after configureOptions. For gold type "2" users the filter list has three entries,
	 * and index 2 is the gold label that matches purchaseType MAGZTERGOLDLITE; every other user
	 * gets entry 0. The sort label is reset to entry 0.
	 */
	private void updateLabels()
	{
		if(dbHelper.isGoldMember(userDetails.getUuID(), "1"))
			filterText.setText(filterOptions[0]);
		else if(dbHelper.isGoldMember(userDetails.getUuID(), "2"))
			filterText.setText(filterOptions[2]);
		else
			filterText.setText(filterOptions[0]);
		sortText.setText(sortOptions[0]);
	}

	/**
	 * Type 1 updates the sort label and sortOrder; any other type updates the filter label and
	 * purchaseType. After a choice, the chosen list is checked for emptiness, a new adapter is
	 * built, and the sort labels are rebuilt for the next dialog.
	 */
	private void showSortDialog(int type, String[] options, String title)
	{
		FragmentManager manager = getChildFragmentManager();
		final SortFilterDilalog dialog = new SortFilterDilalog(context, options, title);
		dialog.setOnSortSelectListener(new SortFilterDilalog.OnSortSelectListener()
		{
			@Override
			public void onSortSelected(int position, String text) {
				if(type == 1)
				{
					sortText.setText(text);
					// Example: choosing the third sort label gives position 2, which is
					// SortOrder.DATE; the next getItemCount sorts newest first.
					sortOrder = SortOrder.values()[position];
				}
				else
				{
					filterText.setText(text);
					// Example: choosing the second filter label gives position 1, which is
					// PurchaseType.SINGLE, so the single-issue grid is built below.
					purchaseType = PurchaseType.values()[position];
				}
				
				if(purchaseType == PurchaseType.SUBSCRIBE || purchaseType == PurchaseType.MAGZTERGOLDLITE)
				{
					if(purchaseType == PurchaseType.MAGZTERGOLDLITE)
					{
						if(goldList.size() == 0)
						{
							recyclerView.setVisibility(View.GONE);
							nothingFoundLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							recyclerView.setVisibility(View.VISIBLE);
							nothingFoundLayout.setVisibility(View.GONE);
						}
					}
					else
					{
						if(subscriptionList.size() == 0)
						{
							recyclerView.setVisibility(View.GONE);
							nothingFoundLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							recyclerView.setVisibility(View.VISIBLE);
							nothingFoundLayout.setVisibility(View.GONE);
						}
					}
					// Old child views are cleared before setupMagazineGrid attaches a fresh grid
					// adapter.
					recyclerView.removeAllViews();
					setupMagazineGrid();
				}
				else
				{
					// setupSingleGrid reloads singleIssueList from the database and, when it is
					// not empty, starts a new IssueSyncTask.
					setupSingleGrid();
				}
				// Rebuilt after the grid is set, so the change only shows the next time the sort
				// dialog opens. Gold users get two entries with no "latest".
				if(purchaseType == PurchaseType.SINGLE || purchaseType == PurchaseType.SUBSCRIBE)
				{
					sortOptions = new String[3];
					sortOptions[0] = context.getResources().getString(R.string.title_az);
					sortOptions[1] = context.getResources().getString(R.string.title_za);
					sortOptions[2] = context.getResources().getString(R.string.latest);
				}
				else
				{
					sortOptions = new String[2];
					sortOptions[0] = context.getResources().getString(R.string.title_az);
					sortOptions[1] = context.getResources().getString(R.string.title_za);
				}
			}
		});

		dialog.show(manager, "dialog");
	}

	/**
	 * Declaration order must match the filterOptions indexes, because showSortDialog maps the
	 * dialog position straight to values()[position].
	 */
	public enum PurchaseType
	{
		SUBSCRIBE, SINGLE, MAGZTERGOLDLITE
	}

	private UserDetails userDetails;
	private int position;


	/**
	 * Tailors both option arrays and the starting filter to the gold membership type. Type "2"
	 * removes "latest" from sorting, adds a third gold filter and starts on MAGZTERGOLDLITE. Type
	 * "1" and non-members keep three sorts and two filters and start on SUBSCRIBE.
	 */
	private void configureOptions()
	{
		if(dbHelper.isGoldMember(userDetails.getUuID(), "1"))
		{
			// After initDefaults the filter list has two entries, so removal only happens once a
			// three-entry list exists; otherwise the shorter copy would have no room.
			if(filterOptions.length > 2)
				filterOptions = removeOption(filterOptions, context.getResources().getString(R.string.evrorex_gold_lite_alert));
			sortOptions = new String[3];
			sortOptions[0] = context.getResources().getString(R.string.title_az);
			sortOptions[1] = context.getResources().getString(R.string.title_za);
			sortOptions[2] = context.getResources().getString(R.string.latest);
			purchaseType = PurchaseType.SUBSCRIBE;
		}
		else if(dbHelper.isGoldMember(userDetails.getUuID(), "2"))
		{
			// The check keeps "latest" from being removed twice; removeOption needs the option to
			// be present.
			if(sortOptions.length > 2)
				sortOptions = removeOption(sortOptions, context.getResources().getString(R.string.latest));
			filterOptions = new String[3];
			filterOptions[0] = context.getResources().getString(R.string.subscription);
			filterOptions[1] = context.getResources().getString(R.string.single_issues);
			filterOptions[2] = context.getResources().getString(R.string.evrorex_gold_lite_alert);
			purchaseType = PurchaseType.MAGZTERGOLDLITE;
		}
		else
		{
			if(filterOptions.length > 2)
				filterOptions = removeOption(filterOptions, context.getResources().getString(R.string.evrorex_gold_lite_alert));
			sortOptions = new String[3];
			sortOptions[0] = context.getResources().getString(R.string.title_az);
			sortOptions[1] = context.getResources().getString(R.string.title_za);
			sortOptions[2] = context.getResources().getString(R.string.latest);
			purchaseType = PurchaseType.SUBSCRIBE;
		}
	}

	/**
	 * Returns a copy one element shorter that leaves out option. Precondition: option occurs
	 * exactly once and no element is null. Example: {"A","B","C"} with "B" gives {"A","C"}. A null
	 * array returns null, and an empty array is returned as it is.
	 */
	public String[] removeOption(String[] array, String option)
	{
		if(array == null) {
			return null;
		}
		else if(array.length <= 0)
		{
			return array;
		}
		int j = 0;
		String[] newArray = new String[array.length - 1];
		for(String str : array)
		{
			if(!str.equals(option))
			{
				newArray[j] = str;
				j++;
			}
		}
		return newArray;
	}

	/**
	 * Resets both arrays to two filters and three sorts so that configureOptions starts from a
	 * known shape on every user load.
	 */
	private void initDefaults()
	{
		sortOptions = new String[3];
		filterOptions = new String[2];
		filterOptions[0] = context.getResources().getString(R.string.subscription);
		filterOptions[1] = context.getResources().getString(R.string.single_issues);
		sortOptions[0] = context.getResources().getString(R.string.title_az);
		sortOptions[1] = context.getResources().getString(R.string.title_za);
		sortOptions[2] = context.getResources().getString(R.string.latest);
	}

	/**
	 * Walks singleIssueList on a background thread. Entries that already have an image path are
	 * reloaded from the database. Entries without one get their issue details and magazine
	 * metadata fetched, written into the list, the database and issuesCache. It publishes progress
	 * so the UI thread can refresh the adapter, and it shares singleIssueList with the adapter.
	 */
	public class IssueSyncTask extends ApiAsyncTask<Void, Integer, Void>
	{
		Context context;
		int lastIndex = 0;
		/**
		 * A separate helper opened inside doInBackground, so database work in this task does not
		 * go through the fragment's dbHelper.
		 */
		private MagazineDatabase dbHelper;

		public IssueSyncTask(Context context)
		{
			this.context = context;
			lastIndex = 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.v("PurchaseSync", "Handle intent ");
			dbHelper = new MagazineDatabase(context);
			if(!dbHelper.getDatabase().isOpen())
			{
				dbHelper.openDatabase();
			}

			// An empty or null list skips all work and publishes nothing, so onProgressUpdate
			// never runs.
			if(singleIssueList != null && singleIssueList.size()>0) {

				Issues issues = null;
				ApiServices apiServices = ApiClient.getContentService();
				for (int i = 0; i < singleIssueList.size(); i++) {
					boolean shouldFetch = false;
					String issueId = singleIssueList.get(i).getIssueId();
					String magId = singleIssueList.get(i).getMagId();
					String imgPath = singleIssueList.get(i).getImagePath();
					// A null or empty image path is the sign that the entry still needs its
					// details from the network.
					if (imgPath == null || imgPath.isEmpty())
						shouldFetch = true;
					else {
						Purchases purchases;
						if (magId != null && issueId != null) {
							// Replaces the entry with the database row built from these values,
							// and only when both ids are present.
							purchases = dbHelper.getPurchase(magId, issueId, imgPath, singleIssueList.get(i).getMagName(), singleIssueList.get(i).getIssName());
							singleIssueList.set(i, purchases);
						}
						processedIds.add(issueId);
					}
					lastIndex = i;

					if (shouldFetch) {
						// Any exception from the calls below prints a trace and moves to the next
						// index; the continue also skips this index's progress publish.
						try {
							ArrayList<Issues> mIssuesList = new ArrayList<Issues>();
							if ("".isEmpty())
								issues = apiServices.getIssuesDetails(issueId).execute().body();
							else
								issues = apiServices.getIssuesDetails(issueId).execute().body();

							issues.setEditionId(issueId);
							issues.setMid(magId);
							if (issues != null) {
								ApiServices api = ApiClient.getContentService();
								HashMap<String, String> fields = new HashMap<String, String>();
								fields.put("mid", issues.getMid());
								metaDataCall = api.getMagMetaData(fields);
								// execute() is synchronous, which is allowed here because
								// doInBackground runs off the main thread.
								final MagazineMetaDataNew mmdn = metaDataCall.execute().body();
								if (mmdn != null) {
									Purchases objn = singleIssueList.get(i);
									objn.setImagePath(issues.getEditionImage());
									objn.setIssName(issues.getEditionName());
									objn.setMagName(mmdn.getMagazineName());
									singleIssueList.set(i, objn);
									// The list entry, the database row and the synced mark are
									// updated only when the metadata response is not null.
									dbHelper.updateSingleIssue(magId, issueId, issues.getEditionImage(), issues.getEditionName(), mmdn.getMagazineName());
									dbHelper.markIssueSynced(issueId);
									mIssuesList.add(issues);
								}

							}

							if ("".isEmpty())
								dbHelper.updateIssueVersion(singleIssueList.get(i).getMagId(), issues.getMag_iss_ver());
							// A fetched issue is stored, remembered in processedIds and cached,
							// and its entry is replaced with the database row built from the
							// fetched image and edition name.
							if (mIssuesList.size() > 0) {
								dbHelper.insertIssues(magId, "0", mIssuesList);
								processedIds.add(issueId);
								issuesCache.put(issueId, mIssuesList.get(0));
								Purchases purchases;
								if (magId != null && issueId != null) {
									purchases = dbHelper.getPurchase(magId, issueId, issues.getEditionImage(), singleIssueList.get(i).getMagName(), issues.getEditionName());
									singleIssueList.set(i, purchases);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}

					// Refresh the list every ten issues and after the last one
					if (lastIndex != 0 && lastIndex % 10 == 0)
					{
				        publishProgress(1);

					}
					else if(lastIndex == (singleIssueList.size() - 1))
					{
						publishProgress(1);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread. The isAdded check stops an adapter refresh after the fragment
			// has left its activity, and crossFadeOut brings the list back to full opacity.
			if(isAdded() && singleAdapter != null)
				singleAdapter.notifyDataSetChanged();
			crossFadeOut(recyclerView, animateLayout);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}

	private IssueSyncTask syncTask;
	/**
	 * Refills the source lists on a background thread and sends a state code to updateView. Code 1
	 * means there is content, 3 means a signed-in user with no purchases at all, and 4 covers the
	 * other empty cases. Only type 0 reads the database; any other type ends with the lists
	 * cleared.
	 */
	protected void loadPurchases(final int type)
	{
		AsyncTask task = new AsyncTask() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Object[] params) {
				return loadData(params);
			}

			@Override
			public void onProgressUpdate(Object... objects)
			{
				updateView(objects);
			}

			@Override
			protected void onPostExecute(Object o) {
				onLoaded((Void) o);
			}

			protected Void loadData(Object... params)
			{
				if(!dbHelper.getDatabase().isOpen())
				{
					dbHelper.openDatabase();
				}

				// The user is read again so purchases load for whoever is signed in now.
				userDetails = dbHelper.getUserDetails();
				subscriptionList.clear();
				singleIssueList.clear();
				goldMagazineList.clear();
				magazines.clear();
				goldList.clear();
				if(type == 0) {
					dbHelper.applyAgeRating(userDetails.getAgeRating());
					// Gold records of type "2". The gold grid is built only when the first record
					// has a non-empty mids string.
					goldMagazineList = dbHelper.getMagGold(userDetails.getUuID(), "2");
					if(goldMagazineList.size() > 0 && !goldMagazineList.get(0).getMids().equalsIgnoreCase(""))
					{
						mids = goldMagazineList.get(0).getMids().split(",");
						// Gold magazines are listed only for five ids or fewer; for example
						// "a,b,c" splits to length 3 and passes.
						if(mids.length <= 5)
						{
							magazines.clear();
							magazines = dbHelper.getGoldMagazines("");
					
							if(magazines != null && magazines.size() > 0) {
								// Each gold magazine becomes a Purchases entry: the mid gives the
								// magazine id, An_lii the issue id, Mn the name and An_lmi the
								// image path.
								for (Magazines magObj : magazines) {
									Purchases pObj = new Purchases();
									pObj.setMagId(magObj.getMid());
									pObj.setIssueId(magObj.getAn_lii());
									pObj.setMagName(magObj.getMn());
									pObj.setImagePath(magObj.getAn_lmi());
									goldList.add(pObj);
								}
							}
						}
						// Published early so the gold grid can show before subscriptions and
						// single issues are read.
						if(goldList.size() > 0)
							publishProgress(1);
					}
					if(dbHelper == null)
					{
						dbHelper = new MagazineDatabase(context);
						dbHelper.openDatabase();
					}
					subscriptionList = dbHelper.getSubscriptions();
					singleIssueList = dbHelper.getSingleIssues(userDetails.getUuID());
				}
				
				// Example: no subscriptions, no single issues, an empty goldList and a non-empty
				// user id publish 3. The same case with gold entries publishes 4.
				if(subscriptionList.size() > 0 || singleIssueList.size() > 0)
				{
					publishProgress(1);
				}
				else
				{
					if(goldList.size() == 0 && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase(""))
						publishProgress(3);
					else
						publishProgress(4);
				}
				return null;
			}

			// Runs on the UI thread with the code from loadData. Code 1 shows all containers, then
			// hides the list again when the current filter's list is empty, and notifies the grid
			// adapter so that its getItemCount copies the lists again.
			public void updateView(Object... objects)
			{
				switch ((int) objects[0])
				{
					case 1:

						gridContainer.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.VISIBLE);
						nothingFoundLayout.setVisibility(View.GONE);
						if(purchaseType == PurchaseType.MAGZTERGOLDLITE)
						{
							if(goldList.size() == 0)
							{
								recyclerView.setVisibility(View.GONE);
								nothingFoundLayout.setVisibility(View.VISIBLE);
							}
							else
							{
								recyclerView.setVisibility(View.VISIBLE);
								nothingFoundLayout.setVisibility(View.GONE);
							}
						}
						else if(purchaseType == PurchaseType.SUBSCRIBE)
						{
							if(subscriptionList == null || subscriptionList.size() == 0)
							{
								recyclerView.setVisibility(View.GONE);
								nothingFoundLayout.setVisibility(View.VISIBLE);
							}
						}
						gridAdapter.notifyDataSetChanged();
						break;
					case 11:
						
						gridContainer.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.GONE);
						nothingFoundLayout.setVisibility(View.GONE);
						gridAdapter.notifyDataSetChanged();
						break;

					case 3:
						gridContainer.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
						nothingFoundLayout.setVisibility(View.VISIBLE);
						break;
						
					// Code 4 only hides the nothing-found view and leaves the other containers as
					// they were.
					case 4:
						nothingFoundLayout.setVisibility(View.GONE);
						break;

					case 6:
						gridContainer.setVisibility(View.VISIBLE);
						headerContainer.setVisibility(View.GONE);
						nothingFoundLayout.setVisibility(View.VISIBLE);
						break;
					case 7:
						gridContainer.setVisibility(View.GONE);
						headerContainer.setVisibility(View.GONE);
						nothingFoundLayout.setVisibility(View.VISIBLE);
						break;
				}
			}

			// Once loading ends, the list returns to full opacity and the overlay fades out, but
			// only while the fragment is attached.
			protected void onLoaded(Void aVoid) {
				super.onPostExecute(aVoid);
				if(isAdded())
					crossFadeOut(recyclerView, animateLayout);
			}
		};

		// The thread pool lets this load run alongside other tasks that might otherwise wait on
		// the serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	/**
	 * Dims the list behind the overlay, then reads the user on a background thread. On the UI
	 * thread, a signed-in user gets dialogs, options, an adapter and a purchases load 300 ms
	 * later; otherwise the login alert is shown and the content is hidden.
	 */
	public void loadUser()
	{
		AsyncTask task = new AsyncTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				crossFadeIn(recyclerView, animateLayout);
			}

			@Override
			protected Void doInBackground(Object[] params) {
				return loadUserData((Void[])params);
			}

			protected Void loadUserData(Void... params)
			{
				userDetails = dbHelper.getUserDetails();
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				onUserLoaded((Void)o);
			}

			protected void onUserLoaded(Void result)
			{
				super.onPostExecute(result);
				if(isAdded())
				{
					// A null or empty user id counts as signed out.
					if(userDetails.getUserID() != null && !userDetails.getUserID().equals(""))
					{
						sortContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(purchaseType == PurchaseType.SINGLE)
								{
									// In SINGLE mode the sort dialog is refused with a toast while
									// the sync task is RUNNING.
									if (syncTask != null && syncTask.getStatus() == ApiAsyncTask.Status.RUNNING)
									{
										Toast.makeText(getContext(), R.string.sync_progress, Toast.LENGTH_SHORT).show();
									}
									else
									{
										showSortDialog(1, sortOptions, context.getResources().getString(R.string.sortbyn));
									}
								}
								else
								{
									showSortDialog(1, sortOptions, context.getResources().getString(R.string.sortbyn));
								}
							}
						});
						filterContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showSortDialog(2, filterOptions, context.getResources().getString(R.string.filterbyn));
							}
						});
						// Order matters: initDefaults resets the arrays, configureOptions tailors
						// them and sets purchaseType, and updateLabels reads both.
						initDefaults();
						configureOptions();
						updateLabels();
						contentLayout.setVisibility(View.VISIBLE);

						// The adapter is picked from the purchaseType that configureOptions has
						// just set.
						if(purchaseType == PurchaseType.SUBSCRIBE || purchaseType == PurchaseType.MAGZTERGOLDLITE)
							setupMagazineGrid();
						else
							setupSingleGrid();
						alertLayout.setVisibility(View.GONE);

						orientation = context.getResources().getConfiguration().orientation;
						displayMetrics = new DisplayMetrics();
						((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						
						// A Handler made on the UI thread posts the load 300 ms later, after the
						// adapter and the views are set.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								loadPurchases(0);
							}
						}, 300);

					}
					else
					{
						// The signed-out path still builds the single grid from the user's stored
						// uuid before hiding the content.
						crossFadeOut(recyclerView, animateLayout);
						setupSingleGrid();
						headerContainer.setVisibility(View.GONE);
						nothingFoundLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						alertLayout.setVisibility(View.VISIBLE);
					}
				}
			}


		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private void setupLoginButton()
	{
		// Sets the collection_store_instance preference to false and opens login with request code
		// 501.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
				Intent i = new Intent(context, LoginNewActivity.class);
				startActivityForResult(i, 501);
			}
		});
	}

	// Grid covers are sized with a 4:5 width to height ratio
	public void computeGridParams(Context context)
	{
		displayMetrics = new DisplayMetrics();
		if(context != null && displayMetrics != null)
		{
			AppUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
		}
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		double heightpx, widthpx;
		// The orientation value 1 from AppUtils.getDeviceOrientation selects the width-based
		// branch.
		if(AppUtils.getDeviceOrientation(getActivity()) == 1)
		{
			if(screenType.equals("2") || screenType.equals("3"))
			{
				double a = displayMetrics.widthPixels / 4.5;

				a = (int) (a / 4) * 5;
				heightpx = a;
				widthpx = displayMetrics.widthPixels / 4.5;

				gridLayoutParams = new FrameLayout.LayoutParams(((int) widthpx),
						(int) heightpx);
			}
			else
			{
				double a = displayMetrics.widthPixels / 3.5;
				a = (int) (a / 4) * 5;
				heightpx = a;
				widthpx = displayMetrics.widthPixels / 3.5;

				gridLayoutParams = new FrameLayout.LayoutParams(((int) widthpx),
						(int) heightpx);
			}
		}
		else
		{
			// Landscape sizes are set only for screen types "2" and "3": one third of the height
			// and the width divided by 6.5. On other screens gridLayoutParams keeps its earlier
			// value, and the holder only applies it to the cover when it is not null.
			if(screenType.equals("2") || screenType.equals("3"))
			{
				heightpx = displayMetrics.heightPixels / 3;
				widthpx = displayMetrics.widthPixels / 6.5;
				gridLayoutParams = new FrameLayout.LayoutParams(((int) widthpx),
						(int) heightpx);
			}
		}
	}
	
	/**
	 * Computes the single-issue row sizes in dp, converted through AppUtils.scaleToDensity. Large
	 * screens get a 115 by 150 image and a 55 by 150 row. Other screens get an 80-wide image whose
	 * height is 120 or 100, depending on the value returned by getScreenAspectRatio.
	 */
	private void computeItemParams(Context context)
	{
		displayMetrics = new DisplayMetrics();
		float diagonalInches = 0f;
		if(this.context != null && displayMetrics != null) {
			diagonalInches = AppUtils.getScreenAspectRatio(this.context, displayMetrics.heightPixels, displayMetrics.widthPixels);
		}
		if(screenType.equals("2") || screenType.equals("3"))
		{
			imageParams = new LinearLayout.LayoutParams(((int) AppUtils.scaleToDensity(115, context)),
					(int) AppUtils.scaleToDensity(150, context));
			coverLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(70, context),
					(int) AppUtils.scaleToDensity(100, context));
			coverLayoutParams.gravity = Gravity.CENTER;
			badgeLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(35, context),
					(int) AppUtils.scaleToDensity(35, context));
			badgeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			rowParams = new LinearLayout.LayoutParams(((int) AppUtils.scaleToDensity(55, context)),
					(int) AppUtils.scaleToDensity(150, context));
			// goldBadgeLayoutParams is assigned only in the large-screen branch.
			goldBadgeLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(10, context),
					(int) AppUtils.scaleToDensity(10, context));
			goldBadgeLayoutParams.gravity = Gravity.CENTER;
		}
		else
		{
			if(diagonalInches > 1.7)
				imageParams = new LinearLayout.LayoutParams(((int) AppUtils.scaleToDensity(80, context)),
					(int) AppUtils.scaleToDensity(120, context));
			else
				imageParams = new LinearLayout.LayoutParams(((int) AppUtils.scaleToDensity(80, context)),
						(int) AppUtils.scaleToDensity(100, context));
			coverLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(55, context),
					(int) AppUtils.scaleToDensity(70, context));
			badgeLayoutParams = new FrameLayout.LayoutParams((int) AppUtils.scaleToDensity(25, context),
					(int) AppUtils.scaleToDensity(25, context));
			badgeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			rowParams = new LinearLayout.LayoutParams(((int) AppUtils.scaleToDensity(55, context)),
					(int) AppUtils.scaleToDensity(120, context));
		}
	}

	/**
	 * Column count comes from grid_count or grid_count_land, chosen by the current orientation.
	 * Each call builds a new adapter, which reads the lists again through getItemCount.
	 */
	private void setupMagazineGrid()
	{
		if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
			gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(gridLayoutManager);
		}
		else
		{
			gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_land));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(gridLayoutManager);
		}
		gridAdapter = new MagazineGridAdapter(context);
		recyclerView.setAdapter(gridAdapter);
	}

	/**
	 * Reads the single issues from the database on the calling thread. A non-empty result gets a
	 * new adapter, a dimmed list and a new IssueSyncTask; an empty one shows the nothing-found
	 * view.
	 */
	private void setupSingleGrid()
	{
		if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
			singleLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_single_issue));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(singleLayoutManager);
		}
		else
		{
			singleLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_single_issue_land));
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(singleLayoutManager);
		}
		singleIssueList.clear();
		// The field now points to the new list from the database, and the sync task started below
		// reads this new list.
		singleIssueList = dbHelper.getSingleIssues(userDetails.getUuID());
		if(singleIssueList != null && singleIssueList.size() != 0)
		{
			if(singleIssueList != null && singleIssueList.size() > 0)
			{
				recyclerView.setVisibility(View.VISIBLE);
				nothingFoundLayout.setVisibility(View.GONE);
			}
			singleAdapter = new SingleIssuesAdapter(context);
			recyclerView.setAdapter(singleAdapter);
			crossFadeIn(recyclerView, animateLayout);
			syncTask = new IssueSyncTask(context);
			syncTask.executeOnExecutor(ApiAsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
			nothingFoundLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dims outView to 30 percent and fades inView in, making inView VISIBLE only when its
	 * animation ends. setListener(null) clears any listener left over from an earlier fade.
	 */
	private void crossFadeIn(View outView, final View inView)
	{
		outView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
		inView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
				.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation) {
						inView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Returns the list to full opacity and fades the overlay to 0, then sets it GONE. The isAdded
	 * check guards getResources, which needs an attached fragment.
	 */
	private void crossFadeOut(final View inView, final View outView)
	{
		if(isAdded()) {
			inView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
			outView.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							outView.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Declaration order matches the sortOptions indexes: 0 A to Z, 1 Z to A, 2 latest.
	 */
	public enum SortOrder
	{
		ASC, DESC, DATE
	}
	
	/**
	 * Rebuilds the adapter for the current filter. The single path reloads from the database and
	 * starts a new sync task.
	 */
	public void refreshList()
	{
		if(purchaseType == PurchaseType.SUBSCRIBE || purchaseType == PurchaseType.MAGZTERGOLDLITE)
		setupMagazineGrid();
		else
		setupSingleGrid();
	}
	


	private class PurchaseComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByOrder((Purchases)arg0, (Purchases)arg1);
		}

		public int compareByOrder(Purchases arg0, Purchases arg1)
		{
			switch (sortOrder)
			{
				case DATE:
					return arg1.getMagAdddedDate().compareToIgnoreCase(arg0.getMagAdddedDate());
				case ASC:
					return arg0.getMagName().compareToIgnoreCase(arg1.getMagName());
				case DESC:
					return arg1.getMagName().compareToIgnoreCase(arg0.getMagName());
				default:
					return 0;
			}
		}
	}
	
	private class MagazineGridHolder extends RecyclerView.ViewHolder
	{
		private ImageView coverImage;
		private ImageView goldBadge;
		private TextView magazineName;
		
		public MagazineGridHolder(View itemView) {
			super(itemView);
			coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
			// Covers are centre-cropped to fill the computed grid cell, while the gold badge is
			// fitted whole.
			coverImage.setAdjustViewBounds(true);
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			goldBadge =	(ImageView) itemView.findViewById(R.id.mag_Gold);
			goldBadge.setAdjustViewBounds(true);
			goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
			magazineName = (TextView) itemView.findViewById(R.id.home_grid_mag_name);
			// The name is hidden but still set; setSelected(true) lets a marquee scroll if the
			// name is shown.
			magazineName.setVisibility(View.GONE);
			magazineName.setSelected(true);
			if(gridLayoutParams != null)
				coverImage.setLayoutParams(gridLayoutParams);
			// The badge gets the same params object as the cover.
			goldBadge.setLayoutParams(gridLayoutParams);
		}
	}
	
	private class MagazineGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private LayoutInflater inflater;
		private Context context;
		
		public MagazineGridAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			// Replaces the fragment's imageLoader, so the single-issue adapter also uses this
			// instance afterwards.
			imageLoader = new ImageLoader(getContext());
		}
		
		/**
		 * A sort failure, for example a null name, is printed and swallowed, and the list is left
		 * without a guaranteed order.
		 */
		private void sortList(List<Purchases> list)
		{
			try {
				Collections.sort(list, new PurchaseComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflating with a null parent means the layout params of the XML root are not
			// applied.
			View view = inflater.inflate(R.layout.purchasescreen, null);
			return new MagazineGridHolder(view);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
		{
			MagazineGridHolder gridHolder = (MagazineGridHolder)holder;
			gridHolder.magazineName.setText(magazineList.get(position).getMagName());
			// The cover URL is built from the magazine id alone, through CdnUrls.magazineCoverUrl.
			imageLoader.loadImageDefault(new CdnUrls(context).magazineCoverUrl(magazineList.get(position).getMagId()), gridHolder.coverImage, 1);
			gridHolder.coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("OS", "Android");
					params.put("Type", "Magazine");
					params.put("Section", "Purchased");
					params.put("Page", "My Collections");
					// Records the engagement, then opens the magazine page with request code 104.
					AppUtils.trackEngagement(context,params);
					UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
					Intent i = new Intent(context, IssueActivityNew.class);
					i.putExtra("magazine_id", ""+magazineList.get(position).getMagId());
					i.putExtra("geoBlock", false);
					startActivityForResult(i, 104);
				}
			});

		}

		@Override
		public int getItemCount() {

			// The RecyclerView calls this often, so the display list stays in step with the source
			// list and the current sortOrder. In SINGLE mode magazineList keeps its previous
			// contents.
			switch (purchaseType) {
				case SUBSCRIBE:
					issueIdList.clear();
					magazineList.clear();
					pendingList.clear();
					magazineList.addAll(subscriptionList);
					break;
				case MAGZTERGOLDLITE:
					issueIdList.clear();
					magazineList.clear();
					magazineList.addAll(goldList);
					break;

			}
			if (magazineList != null)
				sortList(magazineList);
			return magazineList.size();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
	}
	
	private class IssueRowHolder extends RecyclerView.ViewHolder
	{
		private RelativeLayout rowLayout;
		private FrameLayout percentageLayout;
		private ImageView downloadButton;
		private ImageView coverImage;
		private TextView magazineName;
		private TextView issueName;
		private TextView readButton;
		private TextView removeButton;
		private ImageView downloadComplete;
		private TextView percentageText;
		private ProgressBar downloadProgress;
		private TextView waitingText;
		
		
		
		public IssueRowHolder(View itemView) {
			super(itemView);
			rowLayout = (RelativeLayout) itemView.findViewById(R.id.mRelRowLayout);
			percentageLayout = (FrameLayout)itemView.findViewById(R.id.mFrameDwldPercentage);
			downloadButton = (ImageView) itemView.findViewById(R.id.mDownloadImg);
			downloadComplete = (ImageView)itemView.findViewById(R.id.mDownComplete);
			downloadProgress = (ProgressBar) itemView.findViewById(R.id.mDownloadProgress);
			coverImage = (ImageView) itemView.findViewById(R.id.mImg);
			magazineName = (TextView) itemView.findViewById(R.id.mTxtMagName);
			issueName = (TextView) itemView.findViewById(R.id.mTxtIssueName);
			readButton = (TextView) itemView.findViewById(R.id.mBtnRead);
			removeButton = (TextView) itemView.findViewById(R.id.mBtnRemove);
			percentageText = (TextView) itemView.findViewById(R.id.mPercentage);
			waitingText = (TextView) itemView.findViewById(R.id.waiting_to_download);

			magazineName.setSingleLine(true);

				// Every row's cover shares the imageParams object from computeItemParams.
				coverImage.setLayoutParams(imageParams);

			rowLayout.setLayoutParams(rowParams);
			if(screenType.equals("2") || screenType.equals("3"))
			{

			}

			
		}
	}

	/**
	 * Runs only for ids that have a bound holder. The id's index in issueIdOrder is taken as its
	 * position, defaulting to 0 when absent. The holder is updated only if that position is
	 * visible.
	 */
	public void updateDownloadProgress(String issueId, Intent intent)
	{
		if(holderMap.containsKey(issueId))
		{
			int position = 0;
			try {
				for (int i = 0; i < issueIdOrder.size(); i++) {
					if (issueIdOrder.get(i).equalsIgnoreCase(issueId)) {
						position = i;
						break;
					}
				}

				if (position >= singleLayoutManager.findFirstVisibleItemPosition() && position <= singleLayoutManager.findLastVisibleItemPosition()) {
					if (intent.getStringExtra("process_progress") != null) {
						try {
							IssueRowHolder rowHolder = (IssueRowHolder) holderMap.get(issueId);
							if (rowHolder != null) {
								rowHolder.waitingText.setVisibility(View.GONE);
								// The "download" extra takes priority over "process_progress".
								// Both must be integer strings; for example "42" shows 42% and
								// sets the bar to 42.
								if (intent.getStringExtra("download") != null) {
									rowHolder.percentageText.setText(intent.getStringExtra("download") + "%");
									rowHolder.downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("download")));
								} else {
									rowHolder.percentageText.setText(intent.getStringExtra("process_progress") + "%");
									rowHolder.downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Stores the progress on the singleList entry so a later bind shows it. An id
				// missing from issueIdList gives index -1, which throws and is reported by the
				// outer catch.
				if (singleList.size() > 0)
					singleList.get(issueIdList.indexOf(issueId)).setDownloadPercentage(intent.getStringExtra("process_progress"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ErrorReporter.logException(e);
			}
		}
	}

	/**
	 * For an issue with a bound, visible row, shows the stop icon and the waiting text, then
	 * reloads downloadingIds for readMode so that later binds agree.
	 */
	public void markDownloading(String issueId)
	{
		if(holderMap.containsKey(issueId))
		{
			int position = 0;
			for(int i=0; i<issueIdOrder.size(); i++)
			{
				if(issueIdOrder.get(i).equalsIgnoreCase(issueId))
				{
					position = i;
					break;
				}
			}

			if (position >= singleLayoutManager.findFirstVisibleItemPosition() && position <= singleLayoutManager.findLastVisibleItemPosition()) {
				try {
					IssueRowHolder rowHolder = (IssueRowHolder) holderMap.get(issueId);
					if (rowHolder != null) {
						rowHolder.downloadButton.setBackgroundResource(R.drawable.downloadstop);
						rowHolder.waitingText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorReporter.logException(e);
				}
			}
			downloadingIds.clear();
			downloadingIds = dbHelper.getDownloadingIssueIds("", readMode);
		}
		
	}

	/**
	 * Switches a visible row to the completed icon, sets "100" on the singleList entry so
	 * rebinding keeps that state, and reloads downloadingIds.
	 */
	public void markDownloaded(String issueId)
	{
		if(holderMap.containsKey(issueId))
		{
			try {
				int position = 0;
				for (int i = 0; i < issueIdOrder.size(); i++) {
					if (issueIdOrder.get(i).equalsIgnoreCase(issueId)) {
						position = i;
						break;
					}
				}

				if (position >= singleLayoutManager.findFirstVisibleItemPosition() && position <= singleLayoutManager.findLastVisibleItemPosition()) {
					try {
						IssueRowHolder rowHolder = (IssueRowHolder) holderMap.get(issueId);
						if (rowHolder != null) {
							rowHolder.downloadProgress.setVisibility(View.GONE);
							rowHolder.downloadButton.setVisibility(View.GONE);
							rowHolder.percentageText.setVisibility(View.GONE);
							rowHolder.downloadComplete.setVisibility(View.VISIBLE);
							rowHolder.waitingText.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ErrorReporter.logException(e);
					}
				}
				if (singleList.size() > 0)
					singleList.get(issueIdList.indexOf(issueId)).setDownloadPercentage("100");
				downloadingIds.clear();
				downloadingIds = dbHelper.getDownloadingIssueIds("", readMode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private class SingleIssuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private Context context;
		private LayoutInflater inflater;
		
		public SingleIssuesAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		private void sortList(List<Purchases> list)
		{
			try {
				Collections.sort(list, new PurchaseComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return createRowHolder(viewGroup, i);
		}

		public IssueRowHolder createRowHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.home_onmydev_row, null);
			return new IssueRowHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final IssueRowHolder row = (IssueRowHolder) holder;
			// Portrait uses GONE to drop the remove button's space; landscape uses INVISIBLE to
			// keep the space but hide it.
			if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
				row.removeButton.setVisibility(View.GONE);
			}
			else{
				row.removeButton.setVisibility(View.INVISIBLE);
			}
			// "100" marks a finished download. Any other value must parse as an integer for the
			// progress bar, or parseInt throws during the bind.
			if(singleList.get(position).getDownloadPercentage().equalsIgnoreCase("100"))
			{
				row.downloadButton.setVisibility(View.GONE);
				row.downloadProgress.setVisibility(View.GONE);
				row.percentageText.setVisibility(View.GONE);
				row.downloadComplete.setVisibility(View.VISIBLE);
			}
			else
			{
				if(downloadingIds.contains(singleList.get(position).getIssueId()))
				{
					row.downloadButton.setBackgroundResource(R.drawable.downloadstop);
					row.waitingText.setVisibility(View.VISIBLE);
				}
				else {
					row.downloadButton.setBackgroundResource(R.drawable.download);
				}
				row.downloadProgress.setProgress(Integer.parseInt(singleList.get(position).getDownloadPercentage()));
				row.percentageText.setText(singleList.get(position).getDownloadPercentage()+"%");
			}
			row.magazineName.setText(singleList.get(position).getMagName());
			if(singleList.get(position).getIssName() != null) {
				row.issueName.setText(singleList.get(position).getIssName());
			}
			// A null image path shows a rounded placeholder drawable and blanks the issue name.
			if(singleList.get(position).getImagePath() != null)
				imageLoader.loadImage(CdnUrls.thumbnailUrl(singleList.get(position).getImagePath()), row.coverImage);
			else {
				row.issueName.setText("");
				imageLoader.loadImage("drawable://"+R.drawable.round_corner, row.coverImage);
			}
			// Records the first bind position and the latest holder, which the download callbacks
			// need to find and update this row.
			if(!issueIdOrder.contains(singleList.get(position).getIssueId()))
				issueIdOrder.add(singleList.get(position).getIssueId());
			holderMap.put(singleList.get(position).getIssueId(), row);
			row.readButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					issueResults.clear();
					// With no stored read-mode issue, the magazine page opens with request code
					// 270. Otherwise a download still in progress is first sent a type 4 request
					// with bulk_download, then the PDF reader opens with request code 260.
					issueResults = dbHelper.getIssues(singleList.get(position).getMagId(), "1", singleList.get(position).getIssueId());
					if(issueResults.size() == 0)
					{
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("OS", "Android");
						params.put("Type", "Magazine");
						params.put("Section", "Purchased");
						params.put("Page", "My Collections");
						AppUtils.trackEngagement(context,params);
						UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
						Intent i = new Intent(context, IssueActivityNew.class);
						i.putExtra("magazine_id", ""+singleList.get(position).getMagId());
						i.putExtra("geoBlock", false);
						startActivityForResult(i, 270);
					}
					else
					{
						if(downloadingIds.contains(singleList.get(position).getIssueId()))
						{
							String downloadUrl = dbHelper.getDownloadUrl(singleList.get(position).getMagId(), "1", ""+singleList.get(position).getIssueId());
							if(!downloadUrl.equals(""))
							{
								Intent intent = new Intent(context, PDFDownloadService.class);
								intent.setAction("com.talvarex.evrorex.IDownloadService");
								intent.putExtra("type", 4);
								intent.putExtra("url", downloadUrl);
								intent.putExtra("bulk_download", true);
								context.startService(intent);
							}
						}
						UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
						Intent i = new Intent(context, PDFActivity.class);
						i.putExtra("magazineName", singleList.get(position).getMagName());
						i.putExtra("magazineId", singleList.get(position).getMagId());
						i.putExtra("editionId", ""+singleList.get(position).getIssueId());
						i.setAction(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(i, 260);
					}
				}
			});
			row.coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("OS", "Android");
					params.put("Type", "Magazine Page");
					params.put("Action", "MC - Purchased - Magazine Click");
					params.put("Page", "My Collections Page");
					AppUtils.trackEngagement(context, params);
					UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
					Intent i = new Intent(context, IssueActivityNew.class);
					i.putExtra("magazine_id", "" + singleList.get(position).getMagId());
					i.putExtra("geoBlock", false);
					// Both filter values open the magazine page with request code 104.
					if (purchaseType == PurchaseType.SINGLE) {
						startActivityForResult(i, 104);
					} else {
						startActivityForResult(i, 104);
					}
				}
			});
			row.percentageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// When the issue is not downloading, a stored, unfinished issue gets a
					// purchase check and a download. When it is downloading, a type 4 request for
					// its URL goes to PDFDownloadService, the id leaves downloadingIds and the
					// download icon returns.
					if(!downloadingIds.contains(singleList.get(position).getIssueId()))
					{
						issueResults.clear();
						// Looks up the stored issue with mode "0". An empty result opens the
						// magazine page without waiting for a result; an issue already at "100"
						// does nothing here.
						issueResults = dbHelper.getIssues(singleList.get(position).getMagId(), "0", singleList.get(position).getIssueId());
						if(issueResults.size() > 0)
						{
							if(!singleList.get(position).getDownloadPercentage().equalsIgnoreCase("100"))
							{
								Issues currentEdition = issueResults.get(0);
								
								AsyncTask task = new AsyncTask() {

									@Override
									protected void onPreExecute()
									{
										// The shared loading dialog is shown only if it is not
										// showing already, so two quick taps do not open it twice.
										if(!progressDialog.isShowing())
											progressDialog.show();
									}

									@Override
									protected String doInBackground(Object[] objects)
									{
										return checkPurchase((Void[]) objects);
									}

									@Override
									protected void onPostExecute(final Object o) {
										onPurchaseChecked((String) o);
									}

									protected String checkPurchase(Void... params)
									{
										// Only an edition whose download percentage is "0" is
										// checked with the server; any other value returns "1" and
										// goes straight to download.
										if(currentEdition.getDownloadPercentage().equals("0"))
										{
											IsIssuePurchased mResult;
											try
											{
												ApiServices apiService = ApiClient.getPurchaseService();
												PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
												String version = String.valueOf(pInfo.versionCode);

												// AnalyticsConfig.useTestKey chooses the test or
												// production purchase endpoint. Both take the same
												// arguments, including the device id, the stored
												// reg_id and the version code.
												if(AnalyticsConfig.useTestKey)
												{
													mResult = apiService.getIsUserPurchasedDevPost(readMode, userDetails.getUserID(), singleList.get(position).getMagId(), ""+currentEdition.getEditionId(), "", "0", androidId, "android", "android", "4", UserPrefs.getInstance(context).getStringWithDefault("reg_id", ""), version, "500").execute().body();
												}
												else
												{
													mResult = apiService.getIsUserPurchasedPost(readMode, userDetails.getUserID(), singleList.get(position).getMagId(), ""+currentEdition.getEditionId(), "", "0", androidId, "android", "android", "4", UserPrefs.getInstance(context).getStringWithDefault("reg_id", ""), version, "500").execute().body();
												}
											}
											catch(Exception e)
											{
												e.printStackTrace();
												ErrorReporter.logException(e);
												// A network or package-lookup exception and a null
												// response both become "-2", which leads to the
												// network toast.
												return "-2";
											}

											if (mResult == null)
											{
												return "-2";
											}
											else
											{
												// A non-empty fp from the response is saved with pw
												// as the issue key before the result is returned.
												if(!mResult.getFp().equalsIgnoreCase(""))
													dbHelper.saveIssueKey(singleList.get(position).getMagId(), ""+currentEdition.getEditionId(), mResult.getFp(), mResult.getPw());

												return mResult.getResult();
											}
										}
										else
											return "1";
									}

									protected void onPurchaseChecked(final String purchaseResult)
									{
										if(progressDialog.isShowing())
											progressDialog.dismiss();
										// "1" records the purchase and downloads the edition's
										// first format. "-2" shows the network toast, "0" and "-1"
										// show the buy toast, and any other result only closes the
										// dialog.
										if(purchaseResult.equalsIgnoreCase("1"))
										{
											dbHelper.insertPurchasedIssue(singleList.get(position).getMagId(), singleList.get(position).getIssueId(), "1", currentDate, currentEdition.getEditionName(), singleList.get(position).getMagName(), "1", ""+System.currentTimeMillis(), "", "4", singleList.get(position).getImagePath());
											startDownload(currentEdition.getFormats().get(0).getPath(), currentEdition.getEditionId(), currentEdition.getFormats().get(0).getIssthree(), currentEdition.getFormats().get(0).getNumber_pages(), currentEdition.getFormats().get(0).getBucketname(), currentEdition.getEditionName(), "1", "1", singleList.get(position).getMagId(), singleList.get(position).getMagName(), currentEdition.getFormats().get(0).getIs_sei());
										}
										else if(purchaseResult.equals("-2"))
										{
											Toast.makeText(getActivity(), ""+getResources().getString(R.string.network_toast), Toast.LENGTH_LONG).show();
										}
										else if(purchaseResult.equalsIgnoreCase("0") || purchaseResult.equalsIgnoreCase("-1"))
										{
											Toast.makeText(getActivity(), ""+getResources().getString(R.string.buy_to_read_full_page), Toast.LENGTH_LONG).show();
										}
									}
								};
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							}
						}
						else
						{
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("OS", "Android");
							params.put("Type", "Magazine");
							params.put("Section", "Purchased");
							params.put("Page", "My Collections");
							AppUtils.trackEngagement(context,params);
							UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
							Intent i = new Intent(context, IssueActivityNew.class);
							i.putExtra("magazine_id", ""+singleList.get(position).getMagId());
							i.putExtra("geoBlock", false);
							startActivity(i);
						}
					}
					else
					{
						String downloadUrl = dbHelper.getDownloadUrl(singleList.get(position).getMagId(), readMode, singleList.get(position).getIssueId());
						if(!downloadUrl.equals(""))
						{
							Intent intent = new Intent(context, PDFDownloadService.class);
							intent.setAction("com.talvarex.evrorex.IDownloadService");
							intent.putExtra("type", 4);
							intent.putExtra("url", downloadUrl);
							downloadStarted = true;
							context.startService(intent);
							downloadingIds.remove(singleList.get(position).getIssueId());
							v.findViewById(R.id.mDownloadImg).setBackgroundResource(R.drawable.download);
						}
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// In SINGLE mode each call copies singleIssueList, queries the database for
			// downloading ids in mode "1", and rebuilds issueIdList. A non-empty list also shows
			// the containers and sorts before the ids are collected.
			switch (purchaseType) {
				case SINGLE:
					issueIdList.clear();
					singleList.clear();
					singleList.addAll(singleIssueList);
					downloadingIds.clear();
					downloadingIds = dbHelper.getDownloadingIssueIds("", "1");
					break;
			}
			if(singleList != null && singleList.size() > 0)
			{
				nothingFoundLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.VISIBLE);
				headerContainer.setVisibility(View.VISIBLE);
				if(singleList != null)
					sortList(singleList);
				for(int i=0; i<singleList.size(); i++)
				{
					issueIdList.add(singleList.get(i).getIssueId());
				}
			}
			return singleList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * The caller passes the edition id as magId and the magazine id as mag_id. The edition id is
	 * the decryption key and the last folder of fileRoot. Sends a type 6 request to
	 * PDFDownloadService.
	 */
	protected void startDownload(String path, String magId, String issThree, String noPages, String bucketName, String editionName, String pdfFlag, String bulkDown, String mag_id, String magName, String is_sei)
	{
		Intent intent = new Intent(context, PDFDownloadService.class);
		intent.setAction("com.talvarex.evrorex.IDownloadService");
		intent.putExtra("type", 6);

		boolean isBulkDown = true;
		// "2" asks for a single-page download with pageCount "1"; any other value is a bulk
		// download with noPages pages.
		if(bulkDown.equals("2"))
		{
			isBulkDown = false;
		}

		String key = "";
		path = StringUtils.decrypt(path,magId);
		
		// For is_sei "1", the first sample's fp is added as a path segment. When no sample exists,
		// the method returns without starting a download.
		if(is_sei.equalsIgnoreCase("1"))
		{
			if(dbHelper.hasSeiSample(magId))
			{
				ArrayList<GetMagazineSeiSample> samplesList = dbHelper.getSeiSamples(magId);
				if(samplesList != null && samplesList.size()>0)
					path += "/"+samplesList.get(0).getFp();
				else
					return;
			}
			else if(dbHelper.hasMagazineSeiSample(mag_id, magId))
			{
				Values values = Values.getInstance();
				path += "/"+StringUtils.decrypt(((GetMagazineSeiSample) dbHelper.getMagazineSeiSamples(mag_id, magId).get(0)).getFp(), magId, values.seiAKey());
			}
			else
			{
				return;
			}
		}
		// When issThree is not "1", the URL is rebuilt through the multi-argument URI constructor,
		// which quotes illegal characters, so a space becomes %20. On failure the decrypted path
		// is kept. When issThree is "1", the decrypted bucket name is sent instead.
		if(!issThree.equalsIgnoreCase("1"))
		{
			try
			{
				URL url = new URL(path);
				URI uri1 = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				url = uri1.toURL();
				path = url.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ErrorReporter.logException(e);
			}
		}
		else
		{
			key = StringUtils.decrypt(bucketName, magId);
		}

		try {
			// Sleeps 100 ms on the calling thread, which is the UI thread when called from
			// onPurchaseChecked.
			Thread.sleep(100);
			intent.putExtra("url", path);
			// Example: edition e, magazine m, pdfFlag "1" and bulkDown "1" give "e,m,1,1".
			intent.putExtra("zero_pdf_position", magId + "," + mag_id + "," + pdfFlag + "," + bulkDown);
			intent.putExtra("is_special_issue", false);
			if(isBulkDown)
			{
				intent.putExtra("bulk_download", true);
				intent.putExtra("pageCount", noPages);
			}
			else
			{
				intent.putExtra("bulk_download", false);
				intent.putExtra("pageCount", "1");
			}
			intent.putExtra("edition_title", magName + "_" + editionName);
			// readMode "1" gives storagePath/m/m/e; other modes insert a Books folder after
			// storagePath.
			if(readMode.equalsIgnoreCase("1"))
			intent.putExtra("fileRoot", EvrorexApp.storagePath +"/"+mag_id+"/"+mag_id+"/"+magId);
			else
			intent.putExtra("fileRoot", EvrorexApp.storagePath +"/Books/"+mag_id+"/"+mag_id+"/"+magId);
			intent.putExtra("bucket_name", key);
			context.startService(intent);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreate, so context is available to any code that runs in between.
		this.context = context;
	}
	
	public void refreshSingles()
	{
		// singleAdapter is only created by setupSingleGrid for a non-empty list; before that it is
		// null.
		singleAdapter.notifyDataSetChanged();
	}

	/**
	 * Issue ids IssueSyncTask has handled, either from the database or after a successful fetch;
	 * code here only appends to it.
	 */
	ArrayList<String> processedIds = new ArrayList<String>();
}

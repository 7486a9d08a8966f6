/*
 * Shows the stored user's saved articles from the local magazine database in a one- or two-column
 * grid, with a login prompt when no user id is stored and an empty message when the list is empty.
 * onCreate opens the database and reads arguments, onCreateView binds the views and starts
 * loadSavedArticles, and a background task fetches user details before the UI thread reads the
 * article list. The fields articles and newsModel are replaced on each load or delete and are read
 * directly by the adapter, so every replacement is followed by a new adapter or a notify call. The
 * text of the Edit/Done label serves as the edit-mode flag that decides whether row delete icons
 * show.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.DetailedNewsActivity;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.NewsSideMenuActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;

import java.util.ArrayList;

public class SavedArticlesFragment2 extends Fragment{
	
	private RecyclerView recyclerView;
	private LinearLayout editLayout,loginLayout;
	private TextView editDoneText,liveTitleText,descText;
	private TextView emptyText;
	private Context context;
	private ActionCallbacks homeCallback;
	private ImageLoader imageLoader;
	private SavedArticlesAdapter adapter;
	private LinearLayout noFollowingLayout,followingLayout,addLayout;
	private View divider;
	private FrameLayout animateLayout;
	private ProgressBar progressWheel;
	private Button loginButton;
	/**
	 * Holds the whole list last read from the database; it is passed as-is to the detail screen
	 * together with a row position, so its article order must match that of articles.
	 */
	private NewsLiveModel newsModel;
	private UserDetails userDetails;
	private GridLayoutManager layoutManager;
	/**
	 * Starts empty so the adapter's count is 0 before the first load; later it is swapped for the
	 * list inside newsModel rather than filled in place.
	 */
	private ArrayList<NewsLiveModel.Article> articles = new ArrayList<NewsLiveModel.Article>();
	/**
	 * Keeps this default only when no arguments bundle is supplied; otherwise it takes the
	 * "commimgFrom" argument, which Bundle.getString returns as null if the key is absent.
	 */
	private String sourceScreen="MyCollections";
	private MagazineDatabase newsDataStore;
    private UserPrefs prefsHelper;
	/**
	 * The value "1" selects a single grid column and 15sp headings; any other value gives two
	 * columns and 17sp.
	 */
	private String screenType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Left null when the host is any other activity.
		if(getActivity() instanceof HomeActivity) homeCallback = (ActionCallbacks) getActivity();
        screenType = context.getResources().getString(R.string.screen_type);
		imageLoader=new ImageLoader(getContext());
        newsDataStore=new MagazineDatabase(context);
        // Opens the database only when it is not already open, so the later queries in the load
        // and delete paths have a live connection.
        if (!newsDataStore.getDatabase().isOpen()) {
            newsDataStore.openDatabase();
        }

        if (getArguments()!=null) {
            sourceScreen=getArguments().getString("commimgFrom");
        }

        prefsHelper =UserPrefs.getInstance(context);

        initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's XML layout params are not applied
		// against the container.
		View view = inflater.inflate(R.layout.following_keyword, null);
		recyclerView = view.findViewById(R.id.mFollowingGrid);
		animateLayout = view.findViewById(R.id.following_list_animate_layout);
        if (screenType.equals("1")){
            layoutManager = new GridLayoutManager(context, 1);
        }else {
            layoutManager = new GridLayoutManager(context, 2);
        }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            editLayout = view.findViewById(R.id.mTxtFollowingEdit);
            loginLayout = view.findViewById(R.id.mLinearFollowingLogin);
            noFollowingLayout = view.findViewById(R.id.mLinearNoFollowing);
            editDoneText = view.findViewById(R.id.mTxtEditDone);
            emptyText = view.findViewById(R.id.mTxtLiveFollowing);
            liveTitleText = view.findViewById(R.id.mTxtLiveTitle);
            loginButton=view.findViewById(R.id.mBtn_FollowingLogin);
            followingLayout = view.findViewById(R.id.mLinearFollowing);
            divider= view.findViewById(R.id.mViewDivider);
            addLayout = view.findViewById(R.id.mTxtFollowingAdd);
            // This screen never uses the layout's divider or add control, so both are hidden up
            // front.
            divider.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            progressWheel= view.findViewById(R.id.progress_wheel_collection);
            descText = view.findViewById(R.id.mTxtFollowingDesc);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // setMargins takes pixels, so the 25 right margin is 25px regardless of screen
            // density.
            params.setMargins(0, 0, 25, 0);
            editLayout.setLayoutParams(params);

            // Starting with the Edit label means edit mode is off and rows bind without delete
            // icons.
            editDoneText.setText(getActivity().getResources().getString(R.string.edit));

            liveTitleText.setText(getActivity().getResources().getString(R.string.saved_news));
            if (screenType.equals("1")){
                liveTitleText.setTextSize(15f);
                editDoneText.setTextSize(15f);
            }else {
                liveTitleText.setTextSize(17f);
                editDoneText.setTextSize(17f);
            }
        // Listeners are attached synchronously right after the load starts, so they exist before
        // the load's callbacks change any visibility.
        loadSavedArticles();
        setClickListeners();

		
		return view;
		
	}

	private void initData() {
        
    }


    /**
     * Only the user-details read runs in the background; the delete, the reload and the view
     * updates all run in onPostExecute. The position comes from the row's bind time and indexes
     * the current articles list.
     */
    private void deleteArticle(final int position) {

		CoroutineAsyncTask loadTask = new CoroutineAsyncTask<Void, Void, Void>("deleteArtilce") {

			@Override
			public void onPreExecute() {
				super.onPreExecute();
                crossFadeShow(recyclerView,animateLayout);
			}

			@Override
			public Void doInBackground(Void... voids) {
				userDetails=newsDataStore.getUserDetails();
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				super.onPostExecute(result);

                // Deletes by the article's URL, then rebuilds the list from the database instead
                // of removing the row locally.
                newsDataStore.deleteSavedArticle(articles.get(position).getUrl());
                articles.clear();

                newsModel = newsDataStore.getSavedArticles(userDetails.getUuID());
                articles= (ArrayList<NewsLiveModel.Article>) newsModel.getArticles();

                // Only the empty case changes layouts; with articles left, visibilities stay as
                // they were and the notify call below rebinds the remaining rows.
                if (articles.size() == 0) {
                    liveTitleText.setVisibility(View.VISIBLE);
                    editDoneText.setVisibility(View.GONE);
                    followingLayout.setVisibility(View.GONE);
                    noFollowingLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.no_saved_news));
                }
                adapter.notifyDataSetChanged();
                crossFadeHide(recyclerView,animateLayout);
			}

        };
			// Without an active transport nothing is deleted; the user only sees the toast.
			if (AppUtils.hasActiveTransport(context)) {
				loadTask.execute();
			} else {
                Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
            }
	}

    /**
     * Returns the list to full opacity and fades the overlay out over the platform's long
     * animation time, marking it GONE when the fade ends. The isAdded guard matters because
     * getResources on a detached fragment throws.
     */
    private void crossFadeHide(View recyclerView, View animateLayout) {
        if(isAdded()) {
            recyclerView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            animateLayout.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Dims the list to 30% opacity and fades the overlay to full opacity over the platform's short
     * animation time; the overlay's visibility is set to VISIBLE in the end listener.
     */
    private void crossFadeShow(View recyclerView, View animateLayout) {
        recyclerView.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        animateLayout.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setClickListeners()
	{
        editLayout .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the label between the edit and done strings, compared
				// case-insensitively. Rebinding every row then lets onBindViewHolder show or hide
				// the delete icons from the new label.
				if(editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
					editDoneText.setText(getActivity().getResources().getString(R.string.done));
				}else {
					editDoneText.setText(getActivity().getResources().getString(R.string.edit));
				}
				if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
			}
		});
        loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Clears the "collection_store_instance" preference before leaving for the login
                // screen.
                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
				Intent intent=new Intent(getActivity(), LoginNewActivity.class);
					// Started through the activity, so request code 300 returns to the activity's
					// onActivityResult rather than this fragment's.
					getActivity().startActivityForResult(intent,300);
			}
		});
	}


	/**
	 * Reads user details off the UI thread, then on the UI thread picks between the article list
	 * and the login prompt. A stored non-empty uuid counts as signed in: the overlay is shown,
	 * articles are read, and after 1000 ms the list or empty message replaces it. A null or empty
	 * uuid shows the login prompt with no overlay.
	 */
	public void loadSavedArticles()
	{
        CoroutineAsyncTask loadTask = new CoroutineAsyncTask<Void, Void, Void>("mLinearSavedArticlesLogin") {

            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public Void doInBackground(Void... voids) {
                userDetails=newsDataStore.getUserDetails();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The task can finish after the fragment is detached, when its views and resources
                // must not be touched.
                if (isAdded()) {
                    if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                        crossFadeShow(recyclerView, animateLayout);

                        loginLayout.setVisibility(View.GONE);
                        noFollowingLayout.setVisibility(View.GONE);

                        // The articles are read here on the UI thread, before the delay starts;
                        // the delayed runnable only updates the views.
                        newsModel = newsDataStore.getSavedArticles(userDetails.getUuID());
                        articles = (ArrayList<NewsLiveModel.Article>) newsModel.getArticles();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The one-second delay gives the fragment time to detach, so the
                                // check is repeated before touching views.
                                if (!isAdded()) {
                                    return;
                                }
                                if (articles.size() > 0) {
                                    liveTitleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.VISIBLE);
                                    followingLayout.setVisibility(View.VISIBLE);
                                    // A fresh adapter is built on every load instead of notifying
                                    // the old one, so the grid always reflects the newly assigned
                                    // articles list.
                                    adapter = new SavedArticlesAdapter(context);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    liveTitleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.GONE);
                                    followingLayout.setVisibility(View.GONE);
                                    noFollowingLayout.setVisibility(View.VISIBLE);
                                    emptyText.setText(getResources().getString(R.string.no_saved_news));
                                }
                                crossFadeHide(recyclerView, animateLayout);
                            }
                        }, 1000);
                    } else {

                        liveTitleText.setVisibility(View.GONE);
                        editDoneText.setVisibility(View.GONE);
                        followingLayout.setVisibility(View.GONE);
                        noFollowingLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        descText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_news));
                    }
                }
            }

        };
        loadTask.execute();
	}
	
	

	/**
	 * Reads the outer articles field on every call, so it always shows whichever list the fragment
	 * currently holds.
	 */
	private class SavedArticlesAdapter extends RecyclerView.Adapter {
		LayoutInflater inflater;

		public SavedArticlesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			return articles.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

			ArticleViewHolder holder = (ArticleViewHolder) viewHolder;

			String title = articles.get(position).getTitle();
			// Titles may contain HTML markup, which is rendered as styled text instead of shown
			// raw.
			holder.descText.setText(Html.fromHtml(title));

            // The thumbnail is loaded unless its string is "null", "" or "0"; in those cases the
            // whole image frame is hidden.
            if (!articles.get(position).getThumb().equals("null") && !articles.get(position).getThumb().equals("") && !articles.get(position).getThumb().equals("0")) {
                holder.imageFrame.setVisibility(View.VISIBLE);
                holder.articleImage.setVisibility(View.VISIBLE);
                imageLoader.loadImageNoFade(articles.get(position).getThumb(), holder.articleImage);
            }else {
                holder.imageFrame.setVisibility(View.GONE);
            }

            // Edit mode is on exactly when the label reads the done string; e.g. after one tap on
            // Edit every rebound row shows its delete icon.
            if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done))) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}

			String date = articles.get(position).getDate();
			String newDate= AppUtils.getTimeAgo(date);
			if (!newDate.equals("")) {
				holder.dateText.setText("");
			} else {
				holder.dateText.setText("");
			}

			// The captured position is refreshed on each rebind, and a delete always ends in
			// notifyDataSetChanged, so later taps use current positions.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					deleteArticle(position);

				}
			});

            // Opens the detail screen with the whole saved list plus the tapped index, so the
            // detail screen receives every saved article and the tapped one's place in it.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
                    Intent intent = new Intent(context, DetailedNewsActivity.class);
                    intent.putExtra("newsModel", newsModel);
                    intent.putExtra("language", "en");
                    intent.putExtra("tappedPosition", position);
                    intent.putExtra("categoryId", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Inside NewsSideMenuActivity the fragment starts the screen with request code
                    // 100 so a result comes back; elsewhere it resets "clicked_collection_pos" to
                    // 0 and starts it with no result expected.
                    if (getActivity() instanceof NewsSideMenuActivity){
                        startActivityForResult(intent,100);
                    }else {
                        UserPrefs.getInstance(getActivity()).putInt("clicked_collection_pos", 0);
                        startActivity(intent);
                    }
                }
            });
        }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Rows are inflated with a null parent, so the row root's XML layout params are not
			// resolved against the grid.
			View view = inflater.inflate(R.layout.live_savedarticles, null);
			ArticleViewHolder articleViewHolder = new ArticleViewHolder(view);
			return articleViewHolder;

		}

		/**
		 * Caches a row's views once at creation so binding needs no repeated lookups.
		 */
		private class ArticleViewHolder extends RecyclerView.ViewHolder {

			private TextView descText;
			private ImageView deleteIcon;
			private ImageView articleImage;
			private TextView dateText;
			private FrameLayout imageFrame;
            private CardView card;

			public ArticleViewHolder(View holder) {
				super(holder);
				descText = holder.findViewById(R.id.mTxtLiveSavedArticlesDesc);
				deleteIcon = (ImageView) holder.findViewById(R.id.mLiveSavedArticlesDelete);
				articleImage = (ImageView) holder.findViewById(R.id.mImgLiveSavedArticles);
				dateText = (TextView) holder.findViewById(R.id.mTxtLiveSavedArticleDate);
                imageFrame = holder.findViewById(R.id.mFrameImg);
                card =holder.findViewById(R.id.mCardViewSavedArticles);

			}
		}

	}
	
	/**
	 * Reloads only when the "hasToRefreshNewsSavedArticle" preference reads true, then sets it
	 * false so later resumes skip the reload until it is set true again. If it reads true on the
	 * first resume, this load follows the one already started in onCreateView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (prefsHelper.getBooleanDefaultTrue("hasToRefreshNewsSavedArticle")) {
			loadSavedArticles();
			prefsHelper.setBoolean("hasToRefreshNewsSavedArticle", false);
		}
	}
}

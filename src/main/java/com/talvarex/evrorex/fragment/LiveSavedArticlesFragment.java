/*
 * Shows the signed-in user's saved news articles from the local MagazineDatabase in a
 * RecyclerView, or a login prompt when no user id is stored. onCreate opens the database and reads
 * the fragment arguments. onCreateView binds the views, picks a one- or two-column grid from the
 * screen_type resource, then calls loadArticles and setListeners. loadArticles reads user details
 * on a background thread, then on the main thread fills the shared articles field, which the inner
 * adapter reads directly for every row. The Edit/Done label text doubles as edit-mode state: rows
 * show a delete button while it reads Done, and deleting goes through removeArticle, which reloads
 * the list.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.evrorex.DetailedNewsActivity;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.NewsSideMenuActivity;
import com.talvarex.evrorex.R;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.MProgress;

import java.util.ArrayList;

public class LiveSavedArticlesFragment extends Fragment {

    private RecyclerView recyclerView;
    private String screenType;
    private LinearLayout addLayout, editLayout,loginLayout,emptyLayout,listLayout;
    private TextView editDoneText,emptyText,titleText,descText;
    private GridLayoutManager layoutManager;
    private SavedArticlesAdapter adapter;
    private Context context;
    private View dividerView;
    private Button loginButton;
    private MProgress progressWheel;
    private MagazineDatabase database;
    private UserDetails userDetails;
    private NewsLiveModel newsModel;
    /**
     * Each load and each delete assigns a new list here rather than changing it in place; the
     * adapter reads this field on every bind, so notifyDataSetChanged is enough to pick up the new
     * contents.
     */
    private ArrayList<NewsLiveModel.Article> articles =new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Replaced by the "commimgFrom" argument when one is supplied; in the shown code its only use
     * is choosing the progress bar colour.
     */
    private String collectionFrom ="MyCollections";
    private HomeCallback homeListener;
    private UserPrefs preferences;
    private FrameLayout animateLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity is non-null here;
        // homeListener stays null unless the host is a HomeActivity.
        context = getActivity();
        if (getActivity() instanceof HomeActivity) {
            homeListener = (HomeCallback) getActivity();
        }
        screenType=context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        database = new MagazineDatabase(context);
        // Opens the database only when it is not already open, so a database shared with other
        // screens is not reopened.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        if (getArguments() != null) {
            collectionFrom = getArguments().getString("commimgFrom", collectionFrom);
        }
        preferences = UserPrefs.getInstance(context);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.following_keyword, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.mFollowingGrid);
        animateLayout    = (FrameLayout) view.findViewById(R.id.following_list_animate_layout);
        // A screen_type of "1" gives a single-column grid; any other value gives two columns.
        if(screenType.equals("1")){
            layoutManager = new GridLayoutManager(context,1);
        }else{
            layoutManager = new GridLayoutManager(context,2);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        editLayout = (LinearLayout) view.findViewById(R.id.mTxtFollowingEdit);
        loginLayout = (LinearLayout) view.findViewById(R.id.mLinearFollowingLogin);
        emptyLayout = (LinearLayout) view.findViewById(R.id.mLinearNoFollowing);
        editDoneText=(TextView) view.findViewById(R.id.mTxtEditDone);
        emptyText=(TextView) view.findViewById(R.id.mTxtLiveFollowing);
        titleText=(TextView) view.findViewById(R.id.mTxtLiveTitle);
        loginButton = (Button) view.findViewById(R.id.mBtn_FollowingLogin);
        listLayout= (LinearLayout) view.findViewById(R.id.mLinearFollowing);
        dividerView = view.findViewById(R.id.mViewDivider);
        addLayout = (LinearLayout) view.findViewById(R.id.mTxtFollowingAdd);
        // The divider and the add button are hidden because this screen offers only the Edit/Done
        // action.
        dividerView.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        progressWheel=(MProgress) view.findViewById(R.id.progress_wheel_collection);

        if(collectionFrom.equalsIgnoreCase("MyCollections")) {
            progressWheel.setBarColor(getResources().getColor(R.color.colorPrimary));
        }else{
            progressWheel.setBarColor(getResources().getColor(R.color.colorPrimary));
        }

        descText=(TextView) view.findViewById(R.id.mTxtFollowingDesc);
        // setMargins takes pixels, so this leaves a 25-pixel right margin after the edit action.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, 0, 25, 0);
        editLayout.setLayoutParams(layoutParam);
        editDoneText.setText(getActivity().getResources().getString(R.string.edit));
        titleText.setText(getActivity().getResources().getString(R.string.saved_news));
        // The same screen_type test sets the text size: 15 on single-column screens and 17
        // otherwise.
        if(screenType.equals("1")){
            titleText.setTextSize(15);
            editDoneText.setTextSize(15);
        }else{
            titleText.setTextSize(17);
            editDoneText.setTextSize(17);
        }

        // Both calls must come after every findViewById above, because the load callbacks and the
        // click listeners use these views.
        loadArticles();
        setListeners();
        return view;
    }

    public void loadArticles() {
        AsyncTask<Void, Void, Void> showList   = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Only the user details are read off the main thread; the saved articles are read
                // later in onPostExecute on the main thread.
                userDetails =  database.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The task can finish after the fragment is detached, when getResources and
                // getActivity would fail, so nothing is touched then.
                if (!isAdded()) {
                    return;
                }

                // A non-null, non-empty uuid counts as signed in; any other value leads to the
                // login prompt in the else branch.
                if(userDetails.getUuID()!=null&&!userDetails.getUuID().equals("")){
                    fadeToLoading(recyclerView,animateLayout);
                    loginLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    newsModel=database.getSavedNewsArticles(userDetails.getUuID());
                    articles  = (ArrayList<NewsLiveModel.Article>) newsModel.getArticles();

                    // Handler() binds to the looper of the current thread, which is the main
                    // thread in onPostExecute. The 1000 ms delay keeps the loading state visible
                    // for at least a second, and isAdded is checked again because the fragment may
                    // detach during that wait.
                    Handler handler  = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }

                            if(articles.size()>0){
                                titleText.setVisibility(View.VISIBLE);
                                editDoneText.setVisibility(View.VISIBLE);
                                listLayout.setVisibility(View.VISIBLE);
                                // A new adapter is made on every load; it takes no list because it
                                // reads the articles field directly.
                                adapter = new SavedArticlesAdapter(context);
                                recyclerView.setAdapter(adapter);
                            }else{
                                titleText.setVisibility(View.VISIBLE);
                                editDoneText.setVisibility(View.GONE);
                                listLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.no_saved_news));
                            }
                            fadeToContent(recyclerView,animateLayout);

                        }
                    }, 1000);
                }else{
                    titleText.setVisibility(View.GONE);
                    editDoneText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    descText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_news));
                }

            }
        };
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other tasks, unlike execute(),
        // which removeArticle uses and which queues tasks one after another.
        showList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void setListeners() {

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is compared case-insensitively with the edit string to decide which
                // mode to switch to. notifyDataSetChanged then rebinds every row so each one shows
                // or hides its delete button for the new mode.
                if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
                    editDoneText.setText(getActivity().getResources().getString(R.string.done));
                } else {
                    editDoneText.setText(getActivity().getResources().getString(R.string.edit));
                }
                if(adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears collection_store_instance before login. The request is started from the
                // activity, so result code 300 goes to the activity's onActivityResult and not to
                // this fragment.
                UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance",false);
                Intent intent=new Intent(getActivity(), LoginNewActivity.class);
                getActivity().startActivityForResult(intent,300);
            }
        });
    }

    /**
     * position is the row index captured when the row was bound; it picks which article's url is
     * deleted before the list is read again.
     */
    private void removeArticle(final int position) {
        AsyncTask<Void, Void, Void> removeArtface = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading fade starts before the background read so the list is dimmed while
                // the removal runs.
                fadeToLoading(recyclerView,animateLayout);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                userDetails =  database.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The row is deleted by its url, then the whole list is read again from the
                // database for the same uuid, so the adapter shows exactly what is still stored.
                database.deleteSavedNewsArticle(articles.get(position).getUrl());
                articles.clear();
                newsModel=database.getSavedNewsArticles(userDetails.getUuID());
                articles =(ArrayList<NewsLiveModel.Article>)newsModel.getArticles();
                // The deletion and reload happen before this check, so the article is removed even
                // if the fragment detached while the task ran.
                if (!isAdded()) {
                    return;
                }
                // When the last article is removed, the list is swapped for the empty message; a
                // non-empty result keeps the current layouts.
                if(articles.size()==0){
                    titleText.setVisibility(View.VISIBLE);
                    editDoneText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.no_saved_news));
                }
                // adapter is non-null here because a delete button can only be tapped in a row
                // that this adapter bound.
                adapter.notifyDataSetChanged();
                fadeToContent(recyclerView,animateLayout);
            }
        };
        // Without a network connection only a toast is shown and nothing is deleted.
        if (AppUtils.isNetworkAvailable(context)) {
            removeArtface.execute();
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the flag is true and then resets it, so later resumes do not reload
        // again until the flag is set once more.
        if(preferences.getBoolean("hasToRefreshNewsSavedArticle")) {
            loadArticles();
            preferences.putBoolean("hasToRefreshNewsSavedArticle", false);
        }
    }

    private class SavedArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        public SavedArticlesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView;
            itemView = inflater.inflate(R.layout.live_savedarticles, null);
            return new ArticleViewHolder(itemView);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
            // Titles may hold HTML markup, so they are rendered with Html.fromHtml instead of
            // being shown as raw text.
            holder.descText.setText(Html.fromHtml(articles.get(position).getTitle()));

            // A thumb of "null", "" or "0" counts as no image and hides the whole image frame; any
            // other value is handed to the ImageLoader.
            if (!articles.get(position).getThumb().equals("null") && !articles.get(position).getThumb().equals("") &&  !articles.get(position).getThumb().equals("0")) {
                holder.imageFrame.setVisibility(View.VISIBLE);
                holder.thumbImage.setVisibility(View.VISIBLE);
                imageLoader.loadImage(articles.get(position).getThumb(),holder.thumbImage);
            } else {
                holder.imageFrame.setVisibility(View.GONE);
            }

            // Edit mode is read from the label text, so the delete button shows only while the
            // label reads Done.
            if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done))) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (!AppUtils.formatDate(articles.get(position).getDate()).equals("")) {
                holder.dateText.setText("");
            } else {
                holder.dateText.setText("");
            }

            // The listener keeps the position from this bind, and removeArticle uses it to find
            // the article to delete.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeArticle(position);
                }
            });

            // Sends the whole newsModel and the tapped index to DetailedNewsActivity, with
            // FLAG_ACTIVITY_CLEAR_TOP set. Under a NewsSideMenuActivity host it is started for
            // result with code 100, which comes back to this fragment. Under any other host,
            // clicked_collection_pos is reset to 0 and the activity is started without expecting a
            // result.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance",false);
                    Intent intent = new Intent(context, DetailedNewsActivity.class);
                    intent.putExtra("newsModel", newsModel);
                    intent.putExtra("language","en");
                    intent.putExtra("tappedPosition", position);
                    intent.putExtra("categoryId","");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if(getActivity()instanceof NewsSideMenuActivity) {
                        startActivityForResult(intent, 100);
                    }else{
                        UserPrefs.getInstance(getActivity()).putInt("clicked_collection_pos", 0);
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        private class ArticleViewHolder extends RecyclerView.ViewHolder {

            private TextView descText;
            private TextView dateText;
            private ImageView thumbImage;
            private ImageView deleteButton;
            private FrameLayout imageFrame;
            private CardView cardView;

            public ArticleViewHolder(final View view) {
                super(view);
                descText = (TextView) view.findViewById(R.id.mTxtLiveSavedArticlesDesc);
                deleteButton = (ImageView) view.findViewById(R.id.mLiveSavedArticlesDelete);
                thumbImage = (ImageView) view.findViewById(R.id.mImgLiveSavedArticles);
                dateText = (TextView) view.findViewById(R.id.mTxtLiveSavedArticleDate);
                imageFrame = (FrameLayout) view.findViewById(R.id.mFrameImg);
                cardView = (CardView) view.findViewById(R.id.mCardViewSavedArticles);
            }

        }
    }

    /**
     * Dims the content to 0.3 alpha and fades the loading overlay to full alpha over the short
     * system animation time; the overlay becomes VISIBLE only when its animation ends.
     */
    private void fadeToLoading(final View contentView, final View contentLoading) {
        contentView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        contentLoading.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * getResources throws once the fragment is detached, hence the early return. Otherwise the
     * content fades back to full alpha over the long system animation time, and the overlay is set
     * GONE when its fade ends.
     */
    private void fadeToContent(final View contentView, final View contentLoading) {
        if (!isAdded()) {
            return;
        }
        contentView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        contentLoading.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentLoading.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {

    }

}

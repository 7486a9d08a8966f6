/*
 * Loads a magazine edition's table of contents from the local database on a background task and
 * lists it. Tapping an entry returns that entry's page number to the calling activity. The
 * magazine and edition ids arrive as intent extras and reach doInBackground as args[0] and
 * args[1]. The list then flows through onPostExecute into showTableOfContents and TocAdapter. The
 * toolbar and list are set up only once data arrives.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Article_keywords;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;

public class ActivityTableOfContents extends AppCompatActivity {

    private void loadContents(){
        // The order of the two extras matters, because they are passed to execute in this order
        // and fetchToc reads them by position.
        String magazine_id = getIntent().getStringExtra("magazineId");
        String edition_id = getIntent().getStringExtra("editionId");

        new CoroutineAsyncTask<String, Void, ArrayList>("getTocContent") {

            public ArrayList fetchToc(String... args) {

                // A new database helper is opened per load, and it is closed in finally so a
                // failing query does not leave it open.
                MagazineDatabase mdb = new MagazineDatabase(ActivityTableOfContents.this);
                ArrayList<Article_keywords> tocList;
                try {
                    mdb.openDatabase();
                    tocList = mdb.getTableOfContents(args[0], args[1]);
                } finally {
                    mdb.close();
                }
                // An empty result is turned into null, so onPostExecute has a single "nothing to
                // show" case.
                if(tocList != null && tocList.size() >0)
                    return tocList;
                else
                    return null;
            }

            @Override
            public ArrayList doInBackground(String... args) {
                return fetchToc(args);
            }

            @Override
            public void onPostExecute(ArrayList articles) {
                super.onPostExecute(articles);
                // Skips UI work if the activity is already closing by the time the background load
                // finishes.
                if (!ActivityTableOfContents.this.isFinishing()) {
                    // With no entries, showTableOfContents is never called, so the toolbar and
                    // list keep their layout defaults.
                    if(articles != null){
                        showTableOfContents(articles);
                    }
                }
            }

        }.execute(magazine_id, edition_id);
    }

    private void showTableOfContents(ArrayList contentList){
        Toolbar toolbar = findViewById(R.id.toc_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        RecyclerView tocList = findViewById(R.id.toc_list);
        // A padding of 15 is scaled by AppUtils.scaleToDensity and applied only to the left and
        // right of the list.
        int padding = (int)AppUtils.scaleToDensity(15, ActivityTableOfContents.this);
        tocList.setPadding(padding,0,padding,0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityTableOfContents.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tocList.setLayoutManager(layoutManager);
        TocAdapter tocAdapter = new TocAdapter(contentList);
        tocList.setAdapter(tocAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_of_contents);
        loadContents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home, and it simply closes this screen
        // without setting a result.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class TocAdapter extends RecyclerView.Adapter {

        ArrayList<Article_keywords> articles = new ArrayList<>();

        public TocAdapter(ArrayList articles) {
            // Copies the entries into the adapter's own list. The caller only passes a non-null,
            // non-empty list.
            this.articles.addAll(articles);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_toc_item, parent, false);
            TocViewHolder viewHolder = new TocViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TocViewHolder viewHolder = (TocViewHolder)holder;
            viewHolder.titleText.setText(articles.get(position).getArt_title());
            viewHolder.pageNoText.setText(articles.get(position).getPagenum());
            // The description view is shown or hidden on every bind, because recycled holders keep
            // the visibility set for an earlier row.
            if(articles.get(position).getArt_description() != null && !articles.get(position).getArt_description().isEmpty()) {
                viewHolder.descriptionText.setVisibility(View.VISIBLE);
                viewHolder.descriptionText.setText(articles.get(position).getArt_description());
            }
            else
                viewHolder.descriptionText.setVisibility(View.GONE);

            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the position at bind time. It sends back the trimmed
                    // page number under "pageNo" with result code 220, then closes the screen.
                    Intent intent = new Intent();
                    intent.putExtra("pageNo", articles.get(position).getPagenum().trim());
                    setResult(220, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * Looks up the row's views once, so binding does not repeat the findViewById calls.
         */
        class TocViewHolder extends RecyclerView.ViewHolder{

            LinearLayout parentLayout;
            AppCompatTextView titleText;
            AppCompatTextView pageNoText;
            AppCompatTextView descriptionText;

            public TocViewHolder(View itemView) {
                super(itemView);
                parentLayout = itemView.findViewById(R.id.toc_parent_layout);
                titleText = itemView.findViewById(R.id.toc_title);
                pageNoText = itemView.findViewById(R.id.toc_page_no);
                descriptionText = itemView.findViewById(R.id.toc_description);
            }
        }
    }
}

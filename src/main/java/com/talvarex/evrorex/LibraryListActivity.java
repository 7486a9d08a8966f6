/*
 * Shows the libraries passed in the "libraryList" intent extra as a numbered vertical list.
 * Tapping a name opens LibraryMagazineActivity with that library's id, name and type. onCreate
 * reads the list and sets up the toolbar. onStart attaches the adapter, which keeps its own copy
 * of the items.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.models.LibUser;

import java.util.ArrayList;

public class LibraryListActivity extends AppCompatActivity {

    private RecyclerView libraryRecycler;
    private ArrayList libraries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_list);

        // The screen_type string resource is compared case-insensitively; when it equals "1", the
        // screen is locked to portrait.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        libraries=getIntent().getParcelableArrayListExtra("libraryList");
        Toolbar toolbar = findViewById(R.id.library_list_toolbar);
       setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.new_back);


        libraryRecycler=findViewById(R.id.library_list_recycle);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar menu items
        switch (item.getItemId()) {

            // The toolbar's up arrow finishes this activity, then falls through to the superclass
            // handler.
            case android.R.id.home:

                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again when returning from a library screen; the null check keeps the
        // adapter from being rebuilt. If the list is null or empty, no layout manager or adapter
        // is set and nothing is shown.
        if (libraryRecycler.getAdapter() == null) {
            if (libraries != null && libraries.size() > 0) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                libraryRecycler.setLayoutManager(llm);

                libraryRecycler.setAdapter(new LibraryAdapter(libraries));
            }
        }
    }


    class LibraryAdapter extends RecyclerView.Adapter {
        private ArrayList libraries;

        public LibraryAdapter(ArrayList libraryArrayList) {
            // The field is still null at construction, so a new list is always created here and
            // filled with the passed items.
            if (libraries == null) {
                libraries = new ArrayList();
            }
            libraries.addAll(libraryArrayList);

        }

        @Override
        public 	RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_item, parent, false);
            return new LibraryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int  position) {
            final LibraryViewHolder viewHolder = (LibraryViewHolder) holder;
            // Numbering is one-based: position 0 shows as "1. " followed by the library name.
            viewHolder.nameView.setText((position+1)+". "+((LibUser)libraries.get(position)).getLibName());
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(LibraryListActivity.this,LibraryMagazineActivity.class);
                    // The click reads the item at the bound position and passes its id, name and
                    // type as extras.
                    intent.putExtra("libraryId",((LibUser)libraries.get(position)).getLibId());
                    intent.putExtra("libraryName",((LibUser)libraries.get(position)).getLibName());
                    intent.putExtra("libraryType",((LibUser)libraries.get(position)).getLibraryType());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return libraries.size();
        }

        class LibraryViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public LibraryViewHolder(View itemView) {
                super(itemView);
                nameView=itemView.findViewById(R.id.library_list_view_item_name);
            }
        }
    }
}

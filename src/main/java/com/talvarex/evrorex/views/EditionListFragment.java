/*
 * Shows a cancelable, title-less dialog that lists editions in a vertical RecyclerView and passes
 * the chosen edition to a registered listener. The list arrives through the constructor, is saved
 * to the instance state as JSON and is read back in onCreate when the dialog is rebuilt.
 * onCreateView inflates the layout and keeps the RecyclerView, and onActivityCreated, which runs
 * after it, attaches the adapter and registers this fragment as its click listener.
 */
package com.talvarex.evrorex.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EditionsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.OtherEditions;

import java.util.List;

public class EditionListFragment extends androidx.fragment.app.DialogFragment implements EditionsAdapter.OnEditionClickListener {
    private com.talvarex.evrorex.views.EditionListFragment.OnEditionSelectedListener listener;
    private Context context;
    List editions;
    private RecyclerView recyclerView;

    /**
     * The system rebuilds the dialog through this constructor; onCreate then restores editions.
     * context stays null, and the listener is set again by the fragment that shows the dialog.
     */
    public EditionListFragment() {
    }

    public interface OnEditionSelectedListener {
        void onEditionSelected(String selectedEdition);
    }

    public EditionListFragment(Context context, List editions) {
        this.context = context;
        this.editions = editions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the JSON written in onSaveInstanceState as a list of OtherEditions; the
            // TypeToken supplies the element type that erasure would otherwise hide from Gson.
            editions = new Gson().fromJson(savedInstanceState.getString("editions"), new TypeToken<List<OtherEditions>>(){}.getType());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("editions", new Gson().toJson(editions));
    }

    public void setListener(com.talvarex.evrorex.views.EditionListFragment.OnEditionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditionClick(String selectedEdition) {
        // Clicks that arrive before setListener is called, or after a rebuild where no one has set
        // the listener again, are dropped.
        if (listener != null) {
            listener.onEditionSelected(selectedEdition);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EditionsAdapter adapter = new EditionsAdapter(editions,context);
        // recyclerView is already assigned here because onCreateView runs before
        // onActivityCreated.
        recyclerView.setAdapter(adapter);
        adapter.setOnEditionClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_edition_list, null, false);
        recyclerView = view.findViewById(R.id.listView1);
        TextView textViewTitle = view.findViewById(R.id.dialogtitle);

        textViewTitle.setText("Editions");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        Dialog dialog = getDialog();
        // The title bar is removed through the dialog window at this point, as a window feature
        // must be requested before the window receives its content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return view;
    }

}

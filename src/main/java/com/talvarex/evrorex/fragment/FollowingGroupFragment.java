/*
 * Inflates the following-groups screen, takes the followList passed in the arguments and loads the
 * stored user from the local database. configureLayout then picks a grid column count from the
 * screen_type resource. It shows either a login button or the list, depending on whether that user
 * has a uuid. configureLayout relies on onCreateView having already set rootView, alertLayout,
 * loginButton, context and uuid. Tapping the login button clears the collection_store_instance
 * preference flag and then opens LoginNewActivity.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.FollowingGroupDetails;
import com.talvarex.evrorex.models.GroupsModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HeaderScrollListener;

import java.util.ArrayList;

public class FollowingGroupFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;

    ArrayList<FollowingGroupDetails> followingGroupDetails = new ArrayList<>();

    private Button loginButton;
    private LinearLayout alertLayout;
    private Context context;
    private String countryCode;
    private HeaderScrollListener headerScrollListener;
    private String screenType;

    private UserDetails userDetails;
    private MagazineDatabase dbHelper;
    private ArrayList<GroupsModel> groups = new ArrayList<>();
    private String uuid = "";
    private ArrayList<GroupsModel> followList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.following_group, container, false);
        followingGroupDetails = new ArrayList<>();

        loginButton = (Button) rootView.findViewById(R.id.group_loginbutton);
        alertLayout = (LinearLayout) rootView.findViewById(R.id.alertlayoutfollow);
        context = getContext();

        Bundle data = getArguments();
        followList = new ArrayList<>();
        // Once read, the key is removed, so the list no longer sits in the arguments bundle and
        // any later read of "followList" returns null.
        followList = (ArrayList<GroupsModel>) data.getSerializable("followList");
        data.remove("followList");

        dbHelper = new MagazineDatabase(getActivity());
        // Opens the database only when it is not already open, so repeated view creation does not
        // reopen it.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }

        userDetails = dbHelper.getUserDetails();
        // When no user is stored, uuid keeps its initial "" and countryCode stays null, which
        // configureLayout treats as logged out.
        if (null != userDetails) {
            countryCode = userDetails.getCountry_Code();
            uuid = userDetails.getUuID();
        }

        context = getContext();
        // Must come after uuid is assigned, because configureLayout reads uuid to decide which
        // view to show.
        configureLayout();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written as false before LoginNewActivity starts, so it is already
                // set when the login screen runs.
                UserPrefs.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

    public void configureLayout() {

        if (getActivity() instanceof HeaderScrollListener) {
            headerScrollListener = (HeaderScrollListener) getActivity();
        }

        // The alert layout is made visible whether or not the user is logged in.
        alertLayout.setVisibility(View.VISIBLE);
        screenType = getActivity().getResources().getString(R.string.screen_type);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.following_recycle);

        // column count follows the screen type
        if (screenType.equalsIgnoreCase("1")) {
            // For example, screen_type "1" gives 2 columns, "2" gives 3 and "3" gives 4.
            GridLayoutManager llm = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
        } else if (screenType.equalsIgnoreCase("2")) {
            GridLayoutManager llm = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);

        } else if (screenType.equalsIgnoreCase("3")) {
            GridLayoutManager llm = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);

        }

        // Both a null and an empty uuid count as logged out: the login button shows and the list
        // is hidden with GONE, so it takes no space.
        if (null == uuid || uuid.equals("")) {
            loginButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }
}

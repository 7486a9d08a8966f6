/*
 * Shows a full-screen dialog that previews a clipped image, asks for a caption and a group, and
 * passes the choice to the host activity. The host activity must implement PostDialogListener,
 * because onAttach casts the context to that type. onCreate reads the image path, the size and the
 * crop mode from the arguments. onCreateView loads the stored uuid and starts loadGroups, which
 * fetches groups in the background and fills the spinner. In the spinner, only groups of type "1"
 * are listed, after a placeholder row at index 0. The Done button accepts only a real selection,
 * reports it through onPostSubmitted and dismisses. Every dismissal, including after a submit,
 * also calls onDialogDismissed.
 */
package com.talvarex.evrorex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GroupsModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.views.MProgress;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PostDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {


	private ImageView clippedImage, cancelButton;
	private EditText captionInput;
	private TextView categoryText;
	private AppCompatButton doneButton;
	private Spinner groupSpinner;
	/**
	 * Path of the clipped image; it is shown in the preview and passed unchanged to
	 * onPostSubmitted.
	 */
	private String clippedPath;
	private LinearLayout parentLayout, groupLayout, textLayout;

	private MagazineDatabase userSession;
	private UserDetails userDetails;
	private String uuid;

	/**
	 * Holds only type "1" groups, in the same order as the spinner rows after the placeholder, so
	 * spinner position p maps to index p-1.
	 */
	private List<GroupsModel> groups;
	private ArrayAdapter<String> groupAdapter;
	private MProgress progressBar;
	/**
	 * Stays "" until the user picks a row past the placeholder; Done checks it before submitting.
	 */
	private String selectedGroupId="";

	// sizes
	int width, height;
	private boolean cropToFill;

	private PostDialogListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load the parameters from caller
		if (getArguments() != null) {

			clippedPath = getArguments().getString("clippedPath");

			width = getArguments().getInt("width");
			height = getArguments().getInt("height");

			// When arguments are present, "imageSize" must be present as well; only "1", in any
			// case, selects crop-to-fill.
			if (getArguments().getString("imageSize").equalsIgnoreCase("1")) {
				cropToFill = true;
			} else {
				cropToFill = false;
			}

		}

		// set the style to full screen
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);

		// init the data members
		groups = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.post_dialog_layout, container, false);
		clippedImage =  rootView.findViewById(R.id.post_dialog_imageView);
		captionInput =  rootView.findViewById(R.id.post_dialog_caption);
		cancelButton =  rootView.findViewById(R.id.post_dialog_cancel_action);
		categoryText =  rootView.findViewById(R.id.category_text_view);
		parentLayout = rootView.findViewById(R.id.post_dialog_parent);
		groupSpinner =  rootView.findViewById(R.id.group_spinner);
		doneButton =  rootView.findViewById(R.id.post_dialog_done);
		progressBar =  rootView.findViewById(R.id.post_dialog_progress);
		groupLayout =  rootView.findViewById(R.id.group_layout);
		textLayout =  rootView.findViewById(R.id.text_layout);
		final ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.loadImageDataCached(clippedPath, clippedImage, 0);


		// set the scale type for the image based on param
		if (cropToFill) {
			// Crop-to-fill fills the preview and trims the edges, while the other mode fits the
			// whole image inside it.
			clippedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			clippedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// get the details of the user
		userSession = new MagazineDatabase(getActivity());

		// opening the database if connection closed
		if(!userSession.getDatabase().isOpen()){userSession.openDatabase();}

		// uuid stays null if no user is stored; fetchGroups substitutes "" before the request.
		userDetails = userSession.getUserDetails();
		if (userDetails != null) {
			uuid = userDetails.getUuID();
		}

		// setup click listener on done button
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// Row 0 is the "Choose a group" placeholder, so it is rejected even before any
				// group has been chosen.
				if (groupSpinner.getSelectedItemPosition() == 0) {

					showMessage(getResources().getString(R.string.select_valid_group));

				} else if (selectedGroupId != null && !selectedGroupId.isEmpty()){

					final String captionText = captionInput.getText().toString();

					if (listener != null){
						// The second argument is always true here, and the caption may be empty.
						listener.onPostSubmitted(selectedGroupId, true, captionText, clippedPath);
					}

					// Dismissing after the callback means onDismiss follows, so the listener
					// receives onPostSubmitted first and then onDialogDismissed.
					getDialog().dismiss();

				} else{
					showMessage(getResources().getString(R.string.please_choose_group));
				}
			}
		});

		// setup the close button
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Cancelling also goes through onDismiss, so the listener receives only
				// onDialogDismissed.
				getDialog().dismiss();
			}
		});

		// load the groups and return
		loadGroups();

		// return the inflated view
		return rootView;
	}

	private void loadGroups() {

		new AsyncTask<String, Void, List<GroupsModel>>() {

			@Override
			protected List<GroupsModel> doInBackground(String... params) {
				return fetchGroups(params);
			}

			@Override
			protected void onPostExecute(List<GroupsModel> result) {
				showGroups(result);

			}

			protected List<GroupsModel> fetchGroups(final String... params) {

				// iniy the list of groups
				groups = new ArrayList<>();

				final ApiServices groupServices = ApiClient
						.getGroupsApi();

				// A null uuid would otherwise reach the API call; "" is sent instead.
				if(uuid == null){uuid = "";}

				// params[0] and params[1] are the two strings passed to executeOnExecutor, "1" and
				// "en"; the current time in milliseconds is sent as a string.
				final Call<List<GroupsModel>> getMyGroups = groupServices
						.getGroupsforPost(uuid,String.valueOf(System
								.currentTimeMillis()), params[0], params[1], "2");
				try {
					return getMyGroups.execute().body();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void showGroups(List<GroupsModel> groups) {
				super.onPostExecute(groups);
				if(isAdded()) {

					// The progress bar is hidden on every result; with null or no groups, the
					// group and text layouts keep their inflated visibility.
					progressBar.setVisibility(View.GONE);

					if(groups != null && groups.size() > 0) {
						textLayout.setVisibility(View.VISIBLE);
						groupLayout.setVisibility(View.VISIBLE);

						if(PostDialogFragment.this.groups==null)
							PostDialogFragment.this.groups =new ArrayList<GroupsModel>();
						// Appends to the list that fetchGroups reset, keeping only type "1". For
						// example, a response [A type 1, B type 2, C type 1] stores [A, C].
						for (GroupsModel model : groups) {
							if (model.getType().equals("1")) {
								PostDialogFragment.this.groups.add(model);
							}
						}

						List<String> groupNames = new ArrayList<String>();
						// The placeholder row shifts every group by one; with [A, C], the spinner
						// shows [Choose a group, A, C].
						groupNames.add("Choose a group");

						for (GroupsModel model : PostDialogFragment.this.groups) {

							if(model.getType().equals("1")) {
								groupNames.add(model.getName());
							}

						}

						groupAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, groupNames);
						groupSpinner.setAdapter(groupAdapter);
						groupSpinner.setOnItemSelectedListener(PostDialogFragment.this);
						groupSpinner.setSelection(-1);

						categoryText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the category text opens the spinner's drop-down, so the
								// visible label acts as the picker.
								groupSpinner.performClick();
							}
						});

					}


				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", "en");

	}

	@Override
	public void onAttach(Context context) {
		// Throws ClassCastException if the host does not implement PostDialogListener.
		super.onAttach(context);
		// get the callbacks
		listener = (PostDialogListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// clear the callback reference to avoid leaks
		listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		if (dialog != null) {
			int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
			// Stretches the dialog window to the full screen, because the dialog window's default
			// size does not fill it.
			dialog.getWindow().setLayout(matchParent, matchParent);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored, which keeps the previous selection. With [A, C], position 2 reads
		// groups.get(1), which is C.
		if (position > 0) {
			categoryText.setText(groups.get(position - 1).getName());
			selectedGroupId = groups.get(position - 1).getGrpid();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void showMessage(final String message) {

		// show the message in a snackbar
		Snackbar snackbar = Snackbar.make(parentLayout, "" + message, Snackbar.LENGTH_LONG)
				.setAction("OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		snackbar.setActionTextColor(Color.WHITE);
		View sbView = snackbar.getView();
		TextView textView = sbView.findViewById(R.id.snackbar_text);
		// The message text is recoloured to yellow, and the OK action only closes the snackbar.
		textView.setGravity(Gravity.FILL);
		textView.setTextColor(Color.YELLOW);
		snackbar.show();

	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is null after onDetach, so this callback is skipped once the fragment is
		// detached.
		if(listener!=null)
			listener.onDialogDismissed();
	}

	public interface PostDialogListener {

		void onPostSubmitted(final String groupId, boolean isGroupPrivate, final String captionText, final String imagePath);

		void onDialogDismissed();
	}

}

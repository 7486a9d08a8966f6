/*
 * Lets the user pick a store from a list fetched through getStores, with the one saved in the user
 * details preselected. onCreate shows a blocking progress dialog, and onCreateView checks
 * connectivity; when online it starts storeTask, which fills the list and dismisses the dialog
 * when it completes. A row tap records the choice: under UserChoiceActivity it submits at once,
 * while other hosts rely on the submit button. submitSelection saves a changed store, refreshes
 * categories in the background and calls updateNewsAvailability. That method sets the "news" flag
 * from a cached or downloaded country list and then notifies OnStoreChosenListener. The stores
 * list and the three selected fields are shared by all of these steps.
 */
package com.talvarex.evrorex.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SettingsActivity;
import com.talvarex.evrorex.UserChoiceActivity;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Stores;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class StoreFragment extends Fragment {

	private LoadingDialog progressDialog;
	/**
	 * Raw list of Stores; storeTask fills it only while it is empty, and the adapter and row taps
	 * index straight into it.
	 */
	private ArrayList stores = new ArrayList();
	private Stores selectedStore;
	private LinearLayout storeContainer, coordinateLayout;
	private AppCompatButton submitButton;
	private ListView storeList;
	private LayoutInflater inflater;
	private StoreListAdapter adapter;
	/**
	 * The three selection fields start empty and are set together, either from a row tap or from
	 * the saved store that storeTask finds.
	 */
	private String selectedStoreName = "";
	private String selectedCountryCode = "";
	private String selectedStoreId = "";
	private MagazineDatabase userSession;
	private Context context;

	private OnStoreChosenListener listener;

	public void setListener (OnStoreChosenListener listener){
		this.listener = listener;
	}

	private void setListeners() {
		storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (getActivity() instanceof SettingsActivity){
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("OS", "Android");
					hashMap.put("Landing Page","Country Page");
					hashMap.put("Engagement", "SP - Country Change");
					hashMap.put("Page","Settings Page");
					AppUtils.trackEngagement(context, hashMap);
				}
				// Position matches the stores index because the adapter shows stores in list
				// order.
				selectedCountryCode = ((Stores) stores.get(position)).getCountry_code();
				selectedStoreId =  ((Stores) stores.get(position)).getStore_id();
				selectedStoreName = ((Stores) stores.get(position)).getStore_name();
				// Under UserChoiceActivity the submit button is hidden, so a row tap submits
				// immediately.
				if (getActivity() instanceof UserChoiceActivity) {
					submitSelection();
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSelection();
			}
		});
	}

	// Uses the cached news-country list when present, otherwise downloads and caches it
	private void updateNewsAvailability(String selectedStoreId){
		try {
			String jsontext = UserPrefs.getInstance(getActivity()).getStringPref("getnewscountries");
			if(!jsontext.isEmpty()) {
				JSONObject jobj = new JSONObject(jsontext);
                JSONArray jarray = jobj.getJSONArray("stores");
                // Only the first object in "stores" is consulted; its keys are compared with the
                // store ID exactly, with case mattering.
                JSONObject jData = (JSONObject) jarray.get(0);
                Iterator<String> iter = jData.keys();
                // news is rewritten on every key. With keys "12" and "15" and ID "15", the first
                // key writes 0, then the second writes 1 and stops, leaving 1. With no keys at
                // all, news keeps its old value.
                while (iter.hasNext()) {
                    String key = iter.next();
                    if(selectedStoreId.equals(key.toString())){
                        UserPrefs.getInstance(getActivity()).putInt("news", 1);
                        break;
                    }else{
                        UserPrefs.getInstance(getActivity()).putInt("news", 0);
                    }
                }

				// Marks a store as chosen and zeroes the banner update time, then notifies the
				// listener with the selectedStoreId field, which submitSelection also passes as
				// the argument.
				UserPrefs.getInstance(getActivity()).putInt("store", 1);
				UserPrefs.getInstance(getActivity()).putLongObject("home_banner_update_time", 0L);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (listener != null) {
					listener.onStoreChosen(this.selectedStoreId);
				}
			}else {
				// In the download path the store ID arrives as params[0], and the finishing steps
				// sit in onPostExecute so they run after the news flag is written.
				new CoroutineAsyncTask<String, Void, Void>("isNewsAvailable") {
					@Override
					public Void doInBackground(String... params) {
						try {
							URL url = new URL("http://live.newsstand.example/webservices/getCountries.php");

							HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
							urlConnection.setReadTimeout(30000);
							urlConnection.setConnectTimeout(30000);
							urlConnection.setRequestMethod("GET");
							urlConnection.setDoInput(true);
							urlConnection.connect();

							// Reads the body as UTF-8 in 500-char chunks; the finally block
							// disconnects even when reading fails.
							char[] buffer = new char[500];
							StringBuilder text = new StringBuilder();
							int n;
							try (Reader reader = new InputStreamReader(urlConnection.getInputStream(), "UTF-8")) {
								while ((n = reader.read(buffer)) != -1) text.append(buffer, 0, n);
							} finally {
								urlConnection.disconnect();
							}
							String jsontext = text.toString().trim();
							// The trimmed body is cached before it is parsed, so later calls take
							// the cached branch.
							UserPrefs.getInstance(getActivity()).putStringValue("getnewscountries", jsontext);

							JSONObject jobj = new JSONObject(jsontext);
							JSONArray jarray = jobj.getJSONArray("stores");
							JSONObject jData = (JSONObject) jarray.get(0);
							Iterator<String> iter = jData.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								if(params[0].equals(key.toString())){
									UserPrefs.getInstance(getActivity()).putInt("news", 1);
									break;
								}else{
									UserPrefs.getInstance(getActivity()).putInt("news", 0);
								}
							}

						} catch (Exception e) {
							// Network and parse failures are only printed; onPostExecute still
							// runs and finishes the choice, with news possibly unchanged.
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						UserPrefs.getInstance(getActivity()).putInt("store", 1);
						UserPrefs.getInstance(getActivity()).putLongObject("home_banner_update_time", 0L);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (listener != null) {
							listener.onStoreChosen(StoreFragment.this.selectedStoreId);
						}
					}
				}.execute(selectedStoreId);
			}
		} catch (Exception e) {
			// An unreadable cached list leaves news unchanged and finishes like a failed download.
			e.printStackTrace();
			UserPrefs.getInstance(getActivity()).putInt("store", 1);
			UserPrefs.getInstance(getActivity()).putLongObject("home_banner_update_time", 0L);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (listener != null) {
				listener.onStoreChosen(this.selectedStoreId);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		inflater = LayoutInflater.from(context);
		userSession = new MagazineDatabase(context);
		// storeTask, fetchCategories and submitSelection all read and write through this
		// userSession.
		userSession.openDatabase();
		progressDialog = new LoadingDialog(context, false);
		// The dialog appears before any view exists and stays up until storeTask finishes or the
		// offline branch of onCreateView dismisses it; setCancelable(false) keeps a back press
		// from closing it.
		progressDialog.show();
		progressDialog.setCancelable(false);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_store, null);
		coordinateLayout = (LinearLayout) v.findViewById(R.id.coordinateLayout);
		storeContainer = (LinearLayout) v.findViewById(R.id.storeContainer);
		storeList = (ListView) v.findViewById(R.id.country_list);
		submitButton = (AppCompatButton) v.findViewById(R.id.btnLocSubmit);
		// Online under UserChoiceActivity, the submit button and settings title are hidden and the
		// user-choice title is shown, while other hosts keep the submit button. Offline shows the
		// no-internet text and never loads stores.
		boolean isOnline = AppUtils.hasActiveTransport(context);
		if (isOnline) {
			if (getActivity() instanceof UserChoiceActivity) {
				submitButton.setVisibility(View.GONE);
				v.findViewById(R.id.txt_title).setVisibility(View.GONE);
				v.findViewById(R.id.line).setVisibility(View.GONE);
				v.findViewById(R.id.txt_title_user_choice).setVisibility(View.VISIBLE);
                v.findViewById(R.id.titleDivider).setVisibility(View.VISIBLE);
			} else {
				submitButton.setVisibility(View.VISIBLE);
				v.findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
				v.findViewById(R.id.line).setVisibility(View.GONE);
				v.findViewById(R.id.txt_title_user_choice).setVisibility(View.GONE);
			}
			v.findViewById(R.id.txt_no_internet).setVisibility(View.GONE);
			storeTask();
		} else {
			v.findViewById(R.id.txt_no_internet).setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// Listeners are set in both branches; offline the list stays empty and submitSelection
		// would only show the check-internet snackbar.
		setListeners();
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	private void fetchCategories() {
		new CoroutineAsyncTask<Void, Void, List>("UpdateCategories") {
			@Override
			public List doInBackground(Void... params) {
				ApiServices apiService = ApiServiceFactory.evrorexMagServicesTimedAlt();
				HashMap<String, Object> hashMap = new HashMap<>();
				// Falls back to "en" when the default locale has no language.
				String currentLang = Locale.getDefault().getLanguage();
				if (currentLang == null || currentLang.equalsIgnoreCase("")) {
					currentLang = "en";
				}

				String transactionType = UserPrefs.getInstance(context).getStringWithDefault("sku_currency","USD");
				// adult_restrict is 1 for AED or SAR currency. For USD it is 1 only when
				// defaultStore equals one entry of the comma-separated adultRestrictCountries, for
				// example "AE,SA" with default "SA". Any other currency leaves it out.
				if(transactionType.equals("AED") || transactionType.equals("SAR")){
					hashMap.put("adult_restrict", 1);
				}else if (transactionType.equals("USD")) {
					String defaultCode = UserPrefs.getInstance(context).getStringPref("defaultStore");
					String[] rCountries = UserPrefs.getInstance(context).getStringPref("adultRestrictCountries").split(",");
					List lstRestrictCountries = Arrays.asList(rCountries);

					if (!lstRestrictCountries.isEmpty()) {
						for (int i = 0; i < lstRestrictCountries.size(); i++) {
							AppUtils.logMessage("lstRestrictCountries.get(i): " + lstRestrictCountries.get(i) + "Default Store : " +defaultCode);
							if (defaultCode.equals(lstRestrictCountries.get(i))) {
								AppUtils.logMessage("lstRestrictCountries.get(i) = Restricted : " + lstRestrictCountries.get(i));
								hashMap.put("adult_restrict", 1);
							}
						}
					}
				}
				hashMap.put("lang", currentLang);
				// sid is the selection as it stands when the background step runs, which
				// submitSelection has already set.
				hashMap.put("sid", selectedStoreId);
				Call categoryReq = apiService.getCategories(hashMap);
				List categories = null;
				try {
					// An IOException leaves categories null, and onPostExecute then saves nothing.
					categories = (List) categoryReq.execute().body();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return categories;
			}

			@Override
			public void onPostExecute(List categoriesList) {
				super.onPostExecute(categoriesList);
				if (categoriesList != null && categoriesList.size() > 0) {
					// Only a non-empty list replaces the saved categories under "1" and stamps
					// category_time with the current epoch seconds.
					userSession.saveCategories("1", categoriesList);
					UserPrefs.getInstance(context).putStringValue("category_time", String.valueOf(System.currentTimeMillis() / 1000));
				}
			}
		}.execute();
	}

	private void storeTask() {
		new CoroutineAsyncTask<Void, Void, Void>("storeTask") {
			@Override
			public void onPreExecute() {
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			public Void doInBackground(Void... params) {
				try {
					// Downloads only when the list is empty, so a second run reuses the stores
					// already loaded.
					if (stores == null || stores.size() == 0) {
						ApiServices apiService = ApiServiceFactory.evrorexMagServices();
						Call<List<Stores>> storesRequest = apiService.getStores();
						List<Stores> storesTaskList = storesRequest.execute().body();
						if (storesTaskList != null && storesTaskList.size() > 0) {
							// Sorted by the natural ordering of Stores before use; a null or empty
							// response leaves stores as it was.
							Collections.sort(storesTaskList);
							stores = (ArrayList)storesTaskList;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures are logged and reported, and onPostExecute still runs with whatever
					// stores holds.
					ErrorReporter.logException(e);
				}
				return null;
			}

			@Override
			public void onPostExecute(Void aVoid) {
				// The adapter is created even for an empty list, in which case getCount returns 0.
				adapter = new StoreListAdapter();
				storeList.setAdapter(adapter);
				if (stores != null && stores.size() > 0) {
					for (int i = 0; i < stores.size(); i++) {
						selectedStore = (Stores) stores.get(i);
						// Finds the saved store by case-insensitive ID, checks and scrolls to its
						// row, and copies it into the selection fields, so submitting without a
						// tap resubmits the current store. With no match, the fields keep their
						// values.
						if (selectedStore.getStore_id().equalsIgnoreCase(userSession.getUserDetails().getStoreID())) {
							storeList.setSelected(true);
							storeList.setSelection(i);
							storeList.setItemChecked(i, true);
							adapter.notifyDataSetChanged();

							selectedCountryCode = selectedStore.getCountry_code();
							selectedStoreId = selectedStore.getStore_id();
							selectedStoreName = selectedStore.getStore_name();
							break;
						}
					}
				}
				// The dialog is dismissed only while attached, and the list container is shown
				// only when stores loaded.
				if (getActivity() != null) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

				if (stores != null && stores.size() > 0) {
					storeContainer.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	protected void saveStoreSelection() {
		// Shows the dialog again if it is hidden; updateNewsAvailability dismisses it later.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setCancelable(false);
		ContentValues values = new ContentValues();
		// Only store ID and country code are written to the user details; the name is kept in
		// memory only.
		values.put("store_id", selectedStoreId);
		values.put("country_code", selectedCountryCode);
		userSession.saveUserDetails(values);

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("New Store Name", selectedStoreId);
		hashMap.put("New Store ID",selectedCountryCode);
		hashMap.put("OS","Android");
		AppUtils.trackStoreChanged(getContext(),hashMap);

		// Hosts other than UserChoiceActivity get a confirmation snackbar.
		if (!(getActivity() instanceof UserChoiceActivity)) {
			showSnackbar(getResources().getString(R.string.loaction_changed));
		}
	}

	public void submitSelection() {
		boolean isOnline = AppUtils.hasActiveTransport(context);
		if (isOnline) {
			// A full change runs when there is no saved store, or when a non-empty selection
			// differs from the saved one ignoring case. The same store, or an empty selection with
			// a saved store, goes to the last branch; for example, saved "7" with selected ""
			// lands there.
			if (selectedStoreId == null) {
				showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
			} else {
				if (userSession.getUserDetails().getStoreID() == null) {
					fetchCategories();
					// saveStoreSelection writes the database before updateNewsAvailability can
					// notify the listener.
					saveStoreSelection();
					updateNewsAvailability(selectedStoreId);
				} else if (!selectedStoreId.equalsIgnoreCase("") && !userSession.getUserDetails().getStoreID().equalsIgnoreCase(selectedStoreId)) {
					fetchCategories();
					saveStoreSelection();
					updateNewsAvailability(selectedStoreId);
				} else {
					// An unchanged store still notifies the listener under UserChoiceActivity;
					// elsewhere it only shows a snackbar.
					if (getActivity() instanceof UserChoiceActivity) {
						if (listener !=  null) {
							listener.onStoreChosen(this.selectedStoreId);
						}
					} else {
						showSnackbar(getResources().getString(R.string.you_have_already_selected));
					}
				}
			}
			// HomeActivity is started for every online submit, including the error and
			// already-selected cases, and without waiting for the background news check.
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				getActivity().startActivity(intent);
			}
		} else {
			showSnackbar(getResources().getString(R.string.please_check_your_internet));
		}
	}

	private void showSnackbar(String text) {
		// Anchored on coordinateLayout; the OK action's handler is empty, so tapping it only
		// dismisses the snackbar.
		Snackbar snack = Snackbar.make(coordinateLayout,  "" + text, Snackbar.LENGTH_LONG)
				.setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		// Changing the color of Action text
		snack.setActionTextColor(Color.WHITE);

		// Changing the message text color
		View sbView = snack.getView();
		// Reaches the Material message view by its id to set its gravity and yellow text.
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);

		textView.setGravity(Gravity.FILL);
		textView.setTextColor(Color.YELLOW);

		snack.show();
	}

	public class StoreListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the stores field at call time, so the count follows whichever list storeTask
			// assigned.
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the store; row code reads stores directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			// Rows are inflated once and then reused; the holder stored as the tag keeps the
			// CheckedTextView, so later binds skip findViewById.
			if (v == null) {

				v = inflater.inflate(R.layout.store_content, null);

				StoreViewHolder holder = new StoreViewHolder();
				holder.checkedText = (CheckedTextView) v.findViewById(R.id.countryName);

				// The check mark tint is magColor in both the checked and unchecked states.
				ColorStateList colorStateList = new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_checked}, // unchecked
								new int[]{android.R.attr.state_checked}   // checked
						},
						new int[]{

								ContextCompat.getColor(getActivity(), R.color.magColor),
								ContextCompat.getColor(getActivity(), R.color.magColor)
						}
				);
				holder.checkedText.setCheckMarkTintList(colorStateList);
				v.setTag(holder);
			}

			StoreViewHolder holder = (StoreViewHolder) v.getTag();
			// Set store name

			holder.checkedText.setText("" + ((Stores) stores.get(position)).getStore_name());

			return v;
		}

	}

	public static class StoreViewHolder {
		/**
		 * One holder is kept per inflated row, in that row's tag.
		 */
		private CheckedTextView checkedText;
	}
	
	/**
	 * Receives the chosen store ID after the news flag is updated, or directly when an unchanged
	 * store is submitted under UserChoiceActivity.
	 */
	public interface OnStoreChosenListener {
		void onStoreChosen(String storeId);
	}
}

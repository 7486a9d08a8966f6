/*
 * Runs a Facebook sign-in and hands the result to the backend. A tap on fbLayout starts the login,
 * and the callback registered in onCreate fetches the Graph profile. When the profile has an
 * email, it goes to registerUser at once; when it has none, showEmailDialog collects one first.
 * The call is flagged "0" for a returning user and "1" for a new one. After a non-null
 * registration result, a first-time user row is saved locally, prefs flags are set and the friend
 * list is passed to FollowFriendsTask. A successful follow triggers checkDeviceChange, which may
 * start a full sync through syncUser. userDetails is re-read from MagazineDatabase at several
 * steps so it reflects the latest stored row.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.fragment.FollowingRecommendFragment;
import com.talvarex.evrorex.models.ChangeDevice;
import com.talvarex.evrorex.models.User;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.task.DeviceChangeTask;
import com.talvarex.evrorex.task.FollowFriendsTask;
import com.talvarex.evrorex.task.GetSingleIssuePurchase;
import com.talvarex.evrorex.task.RegisterUserTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in through Facebook, registers or updates the account on the backend, then
 * follows the user's Facebook friends. SyncTask reports back through onSyncCompleted.
 */
public class FollowingLoginActivity extends Activity implements SyncTask.SyncCompletedListener {

	/**
	 * Receives login activity results; onActivityResult forwards them here, which is what fires
	 * the LoginManager callback registered in onCreate.
	 */
	private CallbackManager callbackManager;
	private LoginManager loginManager;
	/**
	 * Cached local user row, replaced by fresh database reads before registering, before following
	 * friends and inside the email dialog.
	 */
	private UserDetails userDetails;
	private MagazineDatabase userDatabase;
	private FollowingRecommendFragment recommendFragment;
	/**
	 * Shown when the Graph profile arrives; dismissed in onSyncCompleted or onDestroy.
	 */
	private LoadingDialog loadingDialog;
	private AppsFlyerTracker referralTracker;
	private LinearLayout loginOptions;
	private RelativeLayout fbLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.following_facebook);
		// Touches outside the window do not finish the activity; it ends through back, a failed
		// registration or the follow step.
		setFinishOnTouchOutside(false);
		loadingDialog = new LoadingDialog(FollowingLoginActivity.this);
		userDatabase = new MagazineDatabase(getApplicationContext());
		// The database must be open before the first getUserDetails read just below.
		if (!userDatabase.getDatabase().isOpen())
			userDatabase.openDatabase();
		loginManager = LoginManager.getInstance();
		userDetails = userDatabase.getUserDetails();
		referralTracker = new AppsFlyerTracker(FollowingLoginActivity.this);

		// The SDK is initialised before the CallbackManager and any Graph request are created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
		fbLayout = (RelativeLayout) findViewById(R.id.fblayout);
		loginOptions = (LinearLayout) findViewById(R.id.facebooklogins);
		// Permissions apply to the LoginButton only; loginWithFacebook passes its own list to
		// LoginManager.
		List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");
		loginButton.setReadPermissions(permissionNeeds);

		fbLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		});

		// onCancel and onError are empty, so a cancelled or failed login leaves the screen
		// unchanged with the options still visible.
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {

				// The profile is fetched asynchronously; onCompleted runs once the Graph response
				// returns.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(final JSONObject object, GraphResponse response) {
						Log.v("LoginActivity", response.toString());
						// The loading dialog and hidden options signal that registration is under
						// way.
						if (loadingDialog != null  && !loadingDialog.isShowing())
							loadingDialog.show();
						loginOptions.setVisibility(View.INVISIBLE);
						try {
							// Each field stays "" when the profile lacks that key, so registration
							// still proceeds with partial data.
							String email = "", birthday = "", name = "", gender = "", fb_id="", image_url = "";
							if (object.has("email"))
								email = object.getString("email");
							if (object.has("birthday")) {
								birthday = object.getString("birthday");

							}
							if (object.has("name"))
								name = object.getString("name");
							if (object.has("gender"))
								gender = object.getString("gender");
							if (object.has("id"))
								fb_id = object.getString("id");
							// The picture address is built from the Graph id rather than requested
							// as a field.
							image_url = "https://graph.facebook.com/" + fb_id + "/picture?type=large";

							// Without an email, registration continues from the dialog's OK button
							// instead of here.
							if (email.length() < 1) {
								showEmailDialog(fb_id, name, email, birthday, gender, image_url);
							} else {
								// A stored user id marks a returning user: its stored uuid and
								// stored email, not the Facebook email, are sent with "0".
								// Otherwise the uuid is empty and the Facebook email is sent with
								// "1".
								if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
									//old user
									String userid = userDetails.getUuID();
									String user_email = userDetails.getUsrEmail();
									String countryCode = "";
									if (!userDatabase.getDatabase().isOpen()) {
										userDatabase.openDatabase();
									}
									// Refreshed only to read the country code; a null row leaves
									// it "".
									userDetails = userDatabase.getUserDetails();
									if(userDetails!=null)
										countryCode = userDetails.getCountry_Code();
									String regId = UserPrefs.getInstance(FollowingLoginActivity.this).getStringWithDefault("reg_id", "");
									String communityLang = UserPrefs.getInstance(FollowingLoginActivity.this).getStringWithDefault("community_lang_selected", "");
									String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
									registerUser(userid, fb_id, name, user_email, birthday, gender, image_url, "0", countryCode, regId, communityLang, androidId);
								} else {
									//new user
									String countryCode = "";
									if (!userDatabase.getDatabase().isOpen()) {
										userDatabase.openDatabase();
									}
									userDetails = userDatabase.getUserDetails();
									if(userDetails!=null)
										countryCode = userDetails.getCountry_Code();
									String regId = UserPrefs.getInstance(FollowingLoginActivity.this).getStringWithDefault("reg_id", "");
									String communityLang = UserPrefs.getInstance(FollowingLoginActivity.this).getStringWithDefault("community_lang_selected", "");
									String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
									registerUser("", fb_id, name, email, birthday, gender, image_url, "1", countryCode, regId, communityLang, androidId);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Limits the me response to these five fields.
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email,gender,birthday");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException exception) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The result arrives in onUserRegistered. Callers pass "0" in is_fbUser for a returning user
	 * and "1" for a new one, and the same value is stored as is_fb_usr for a first-time row.
	 */
	public void registerUser(String uuid, final String fb_id, final String name, final String email,
			final String birthday, final String gender, final String image_url, final String is_fbUser,
			final String countryCode,final String regId, final String communityLang, final String androidId) {
		new RegisterUserTask(uuid, fb_id, name, email, birthday, gender, image_url, is_fbUser, countryCode, regId, communityLang, androidId) {
			@Override
			public void onUserRegistered(final User user) {
				if (user != null) {
					// A local row is written, and the referral logged, only when no uuid is stored
					// yet, so an existing row is never overwritten here. gender and year come from
					// AppUtils static fields, not from the Graph values.
					if (userDetails.getUuID() == null || userDetails.getUuID().equals("")) {
						ContentValues values = new ContentValues();
						values.put("uuid", user.getUuid());
						values.put("user_id", user.getUserId());
						values.put("is_publisher", "" + 0);
						values.put("lib_usr_id", "0");
						values.put("is_fb_usr", is_fbUser);
						values.put("usr_f_name", "" + name);
						values.put("usr_email", "" + email);
						values.put("usr_img", "" + image_url);
						values.put("is_new_user", "" + 0);
						values.put("gender", "" + AppUtils.gender);
						values.put("year", "" + AppUtils.year);
						values.put("fb_graph_id", "" + fb_id);
						userDatabase.saveUserDetails(values);
						trackReferral(email);
					}

					// A non-empty fbId is what onBackPressed treats as a completed sign-in.
					UserPrefs.getInstance(FollowingLoginActivity.this).putString( "fbId", fb_id);
					UserPrefs.getInstance(FollowingLoginActivity.this).putBoolean( "topuser", true);
					UserPrefs.getInstance(FollowingLoginActivity.this).putBoolean( "fbfriends", true);
					UserPrefs.getInstance(FollowingLoginActivity.this).putBoolean( "communitychange", true);
					loadFacebookFriends();
				} else {
					// Without a user, the Facebook session is dropped and fbId cleared, so the
					// next attempt starts clean.
					LoginManager.getInstance().logOut();
					UserPrefs.getInstance(FollowingLoginActivity.this).putString( "fbId", "");
					finish();
				}

			}
		};

	}

	/**
	 * Logs a login event with the email, a success marker and the referrer kept in the "referral"
	 * prefs file, or "" when none is stored.
	 */
	private void trackReferral(String email) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("email", email);
		eventMap.put("af_success", "success");
		SharedPreferences referral = getApplicationContext().getSharedPreferences("referral", Context.MODE_PRIVATE);
		String referre = referral.getString("referrer", "");

		eventMap.put("source", referre);
		referralTracker.logLogin(eventMap);
	}

	/**
	 * Fetches the friend list with the current access token and passes its "data" array as a JSON
	 * string to FollowFriendsTask. getJSONArray throws when "data" is missing, which lands in the
	 * catch and finishes.
	 */
	private void loadFacebookFriends() {
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
				"/me/friends", null, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try {
							// If the body or "data" is absent, the follow step is skipped and the
							// activity finishes.
							JSONObject body = response.getJSONObject();
							if (body == null) {
								finish();
								return;
							}
							JSONArray jsonArray = body.getJSONArray("data");
							userDetails = userDatabase.getUserDetails();
							String uuid = "";
							// A missing, empty or "0" uuid is sent as "", so the task never
							// receives the placeholder "0".
							if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0")){
								uuid = userDetails.getUuID();
							}else{
								uuid = "";
							}

							new FollowFriendsTask(jsonArray.toString(), uuid) {
								@Override
								public void onFriendsFollowed(UserFollow user) {
									if (user != null) {
										// Runs only on a non-null follow result and may start a
										// full sync.
										checkDeviceChange();
										// Stored in whole seconds, e.g. 12,345,678 ms becomes
										// 12345.
										long systime = System.currentTimeMillis()/1000;
										UserPrefs.getInstance(FollowingLoginActivity.this).putLong("fbsynctime", systime);
										// A detached fragment instance is created only to call
										// refreshIfCommunityChanged.
										recommendFragment = new FollowingRecommendFragment();
										recommendFragment.refreshIfCommunityChanged();

									}
									// The activity finishes whether or not the follow call
									// succeeded.
									finish();

								}

							};

						} catch (JSONException e) {
							e.printStackTrace();
							finish();
						}

					}
				});
		request.executeAsync();
	}

	/**
	 * The email parameter is carried along, but the address typed into the dialog is what gets
	 * registered.
	 */
	private void showEmailDialog(final String fb_id, final String name, final String email, final String birthday, final String gender, final String image_url) {
		final Dialog dialog = new Dialog(FollowingLoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.email_dialog);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside taps do not close the dialog, so it stays until an email is entered.
		dialog.setCanceledOnTouchOutside(false);

		final EditText emailText = (EditText) dialog.findViewById(R.id.edit_email);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button ok = (Button) dialog.findViewById(R.id.mBtnOk);
        TextView text = (TextView)dialog.findViewById(R.id.txtTitle);

        // The Facebook name is inserted into the HTML title as-is.
        text.setText(Html.fromHtml("Hi <font color='#33b5e5'>"+name+"</font> "+getString(R.string.fb_dialog_text)));

        dialog.show();

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newemail = emailText.getText().toString();
				// Only exactly empty input is rejected; whitespace passes through to registration.
				if (newemail.equals("")) {
					Toast.makeText(FollowingLoginActivity.this, "Empty email id", Toast.LENGTH_LONG).show();
				} else {
					// Read from the cached row before the refresh below; both branches send this
					// uuid.
					String userid = userDetails.getUuID();
					UserPrefs.getInstance(FollowingLoginActivity.this).putString( "fbId", fb_id);
					String countryCode = "";
					if (!userDatabase.getDatabase().isOpen()) {
						userDatabase.openDatabase();
					}
					userDetails = userDatabase.getUserDetails();
					if (userDetails != null)
						countryCode = userDetails.getCountry_Code();
					String reg_id = UserPrefs.getInstance(FollowingLoginActivity.this).getStringWithDefault("reg_id", "");
					String communityLang = UserPrefs.getInstance(FollowingLoginActivity.this).getStringWithDefault("community_lang_selected", "");
					String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					// A stored user id selects "0", otherwise "1", matching the choice made in
					// onCreate.
					if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
						registerUser(userid, fb_id, name, newemail, birthday, gender,image_url, "0", countryCode, reg_id, communityLang, androidId);
					} else {
						// if email not available
						registerUser(userid, fb_id, name, newemail, birthday, gender,image_url, "1", countryCode, reg_id, communityLang, androidId);
					}
					dialog.cancel();
				}
			}
		});


	}

	/**
	 * Does nothing without a stored user id. true runs startFullSync and false runs
	 * startPartialSync, both with the token from UserPrefs after startSync receives this activity
	 * and the database.
	 */
	public void syncUser(boolean syncdetails) {
		UserDetails user = userDatabase.getUserDetails();
		String userid = user.getUserID();
		String uuid = user.getUuID();
		if (userid != null && !userid.equalsIgnoreCase("")) {
			final SyncTask task = new SyncTask();
			task.startSync(FollowingLoginActivity.this, null, userDatabase, userid, uuid, "", null);
			if (syncdetails) {
				String token = UserPrefs.getInstance(FollowingLoginActivity.this).getUserTokenFrom(FollowingLoginActivity.this);
				task.startFullSync(token);
			} else {
				String token = UserPrefs.getInstance(FollowingLoginActivity.this).getUserTokenFrom(FollowingLoginActivity.this);
				task.startPartialSync(token);
			}
		}
	}
	/**
	 * Sends reg_id, ANDROID_ID and the stored uuid to DeviceChangeTask; any non-null answer
	 * triggers a full sync. uuid stays "" when no user id is stored.
	 */
	private void checkDeviceChange() {
		String regId = UserPrefs.getInstance(FollowingLoginActivity.this).getStringPref("reg_id");

		String androidId = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String uuid = "";
		if(userDetails!=null && userDetails.getUserID()!=null){
			uuid = userDetails.getUuID();
		}
		new DeviceChangeTask(regId, androidId, uuid) {
			@Override
			public void onDeviceChanged(ChangeDevice changed){
				if(changed!=null){
					syncUser(true);
				}
			}
		};
	}

	/**
	 * The login result comes back through onActivityResult into callbackManager.
	 */
	public void loginWithFacebook() {
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile, email, user_friends"));
	}

	@Override
	public void onBackPressed() {
		// An empty fbId means registration never completed, so the Facebook session is dropped
		// before leaving.
		String fb_id = UserPrefs.getInstance(FollowingLoginActivity.this).getStringPref("fbId");
		if(fb_id == null || fb_id.length() < 1){
			LoginManager.getInstance().logOut();
		}
		finish();
	}

	/**
	 * Starts the GetSingleIssuePurchase service, sets two refresh flags and closes the loading
	 * dialog; any exception is printed and ignored.
	 */
	@Override
	public void onSyncCompleted() {
		try {

			startService(new Intent(FollowingLoginActivity.this,GetSingleIssuePurchase.class));
			UserPrefs.getInstance(FollowingLoginActivity.this).setBoolean("login_logout", true);
			UserPrefs.getInstance(FollowingLoginActivity.this).setBoolean("myinterest_changed", true);


			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}

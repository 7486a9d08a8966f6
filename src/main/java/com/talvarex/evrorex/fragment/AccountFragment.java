/*
 * Shows the settings account screen and switches it between three states: a signed-in profile, a
 * guest view when the guest_evrivo preference is "1", and a signed-out prompt to log in. onCreate
 * reads the user row from MagazineDatabase, and onCreateView binds the views and picks the state
 * from that row and from UserPrefs. The state is refreshed when a launched activity returns result
 * code 111 and when logout finishes. Clicks start logout, a password change, login, registration
 * or a full sync, and the sync icon spins until SyncTask calls back onSyncCompleted. Logout runs
 * in LogoutTask, which signs out of the login providers, wipes user tables and preferences through
 * clearUserData, and then redraws the signed-out state; the shared userDetails field is reloaded
 * from the database at most of these state changes.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import analytics.Analytics;

import app.database.MagazineDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SettingsActivity;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.DownloadingList;
import com.talvarex.evrorex.models.UserChangePassword;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.FavMagMetaTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.workmanager.DownloadScheduler;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import download.DownloadTask;

import androidx.core.content.ContextCompat;

import retrofit2.Call;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the five account controls bound in bindViews and as the
 * SyncTask completion listener, so a manual sync started in onClick ends in onSyncCompleted on
 * this same instance.
 */
public class AccountFragment extends Fragment implements View.OnClickListener, SyncTask.SyncCompletedListener {
    private AppCompatButton loginButton;
    private TextView registerButton;
    /**
     * Used for profile pictures that do not come from profilePicUrl: a Graph picture URL for
     * provider code "1" and the stored usr_img for codes "2" and "3".
     */
    ImageLoader imageLoader;
    private AppCompatButton logoutButton;
    private TextView emailText,nameText, lastSyncTimeText;
    private TextView syncNowButton;
    private ImageView profileImage,syncImage;
    /**
     * Opened in onCreate and shared by every view update, the password check and both background
     * tasks; clearUserData builds a new one if this is null.
     */
    private MagazineDatabase database;
    private LinearLayout signoutLayout;
    private LinearLayout loginLayout;
    /**
     * Set in onAttach and used for resources, Glide, UserPrefs and activity transitions, so those
     * calls need the fragment to have been attached first.
     */
    private Context context;
    private FrameLayout backgroundLayout;
    /**
     * Cached user row read from the database; showGuestState, updateUserView and
     * updateLayoutParams re-read it, while onClick and LogoutTask use whatever copy is held at
     * that moment.
     */
    private UserDetails userDetails;
    private FrameLayout syncUsersLayout;
    /**
     * Read from a string resource in onCreate; updateLayoutParams takes its single-layout branch
     * only when this equals "1", and the orientation-based branches for any other value.
     */
    private String screenType;
    private TextView changePasswordText;
    private LinearLayout accountLayout;
    private TextView lastSyncText;
    private FrameLayout changePassAnimateLayout;
    private RelativeLayout passwordParentLayout;
    private TextView goldValidDateText;
    private LinearLayout goldExpiryLayout;
    private TextView signInContentText;
    private FrameLayout accountAnimateLayout;
    /**
     * Holds the running sync spinner so it can be cancelled before a new one starts and when the
     * view is destroyed.
     */
    private ValueAnimator rotateAnimator;
    /**
     * Characters the input filter below rejects when they are typed.
     */
    private String invalidChars = "><^";
    /**
     * Returning null from an InputFilter keeps the typed text, and returning "" drops it. The test
     * asks whether the whole inserted text is a substring of invalidChars, so typing ">" is
     * dropped, but pasting "a>b" is kept because "a>b" is not a substring of "><^".
     */
    private InputFilter charFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // A null source keeps the edit; otherwise only text that occurs inside invalidChars,
            // such as ">" or "<^", falls through to the empty return.
            if (source == null || !invalidChars.contains("" + source)) return null;
            return "";  // filtered
        }
    };
    /**
     * Kept as a field so ChangePasswordTask can find the failure label in the dialog and dismiss
     * it after a successful change.
     */
    private Dialog passwordDialog;

    /**
     * Needs userDetails already loaded, which onCreate does before the view is created; bindViews
     * reads it for the change-password link.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // Must run before any of the show or update methods below, because each of them writes to
        // the views bound here.
        bindViews(rootView);

        // The guest_evrivo flag is compared case-insensitively and wins over every other check, so
        // a guest session shows showGuestView even if a user row exists.
        if(UserPrefs.getInstance(getActivity()).getStringWithDefault("guest_evrivo","").equalsIgnoreCase("1")){
            showGuestView();
        }else {
            // An isNewUser value of "0" (also the default when it is missing) lets a stored user
            // id decide the view; clearUserData writes "1" here, so after logout the signed-out
            // state is shown.
            if (UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("0")) {
                // Only emptiness is tested here; updateUserView adds its own test that rejects an
                // id of "0".
                if (userDetails.getUserID() != null && !(userDetails.getUserID().equals(""))) {
                    updateUserView();
                } else {
                    showGuestState();
                }
            } else {
                showGuestState();//guest user
            }
        }
        return rootView;
    }

    /**
     * Does nothing when profilePicUrl is null or empty, which leaves whatever image profileImage
     * already shows.
     */
    private void loadProfilePic() {
        if (userDetails.getProfilePicUrl() != null && !userDetails.getProfilePicUrl().equalsIgnoreCase("")) {
            // The circle-crop transform rounds the photo, the placeholder is shown while loading,
            // and DiskCacheStrategy.NONE keeps the image out of Glide's disk cache, so each new
            // load fetches the URL again.
            Glide.with(context).load(userDetails.getProfilePicUrl())
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profile_circle).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(profileImage);
        }
    }

    /**
     * Looks up every widget the state methods use and registers this fragment as the click handler
     * for the login, logout, register, sync and change-password controls.
     */
    private void bindViews(View view) {
        logoutButton = view.findViewById(R.id.logoutButton);
        syncNowButton = view.findViewById(R.id.sync_now);
        loginButton = view.findViewById(R.id.loginButton);
        registerButton = view.findViewById(R.id.registerButton);
        changePasswordText = view.findViewById(R.id.changePassword);
        // Shows the change-password link at bind time when an email is stored; the state method
        // that runs next may hide it again.
        if (userDetails.getUsrEmail() != null && !(userDetails.getUsrEmail().isEmpty())) {
            changePasswordText.setVisibility(View.VISIBLE);
        }
        emailText = view.findViewById(R.id.email);
        nameText = view.findViewById(R.id.name);
        lastSyncTimeText = view.findViewById(R.id.last_sync_timeync_time);
        profileImage = view.findViewById(R.id.profile_image);
        signoutLayout = view.findViewById(R.id.signout_layout);
        loginLayout = view.findViewById(R.id.mLinearLogin);
        lastSyncText = view.findViewById(R.id.last_sync_txt);
        accountLayout = view.findViewById(R.id.mLinearAccount);
        accountAnimateLayout = view.findViewById(R.id.account_animate_layout);
        syncUsersLayout = view.findViewById(R.id.sync_users);
        signInContentText = view.findViewById(R.id.sign_in_content);

        goldExpiryLayout = view.findViewById(R.id.gold_user_expiry);
        goldValidDateText = view.findViewById(R.id.gold_valid_date);

        // All five listeners point at this fragment, and onClick tells them apart by view id.
        loginButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        syncNowButton.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
        syncImage =view.findViewById(R.id.image_rotate);
        backgroundLayout = view.findViewById(R.id.back_ground_img);

    }


    /**
     * Writes an empty age_rating through saveUserDetails with only that one key in the
     * ContentValues; LogoutTask calls it in onPostExecute after showGuestState.
     */
    private void resetAgeRating(){
        //Updates parental control in user details table
        ContentValues values = new ContentValues();
        values.put("age_rating","");
        database.saveUserDetails(values);
    }

    /**
     * Signed-out layout: hides account details, sync, gold expiry and change-password, shows the
     * sign-in text and login button, and labels the name with the guest string.
     */
    private void showGuestState() {
        // Re-reads the row so that later clicks use the cleared data after a logout rather than
        // the copy cached before it.
        userDetails = database.getUserDetails();
        goldExpiryLayout.setVisibility(View.GONE);

        logoutButton.setVisibility(View.GONE);
        syncUsersLayout.setVisibility(View.GONE);
        lastSyncText.setVisibility(View.GONE);
        lastSyncTimeText.setVisibility(View.GONE);
        changePasswordText.setVisibility(View.GONE);

        // Resets the photo to the default circle and, below, removes any gold ring background that
        // updateUserView may have set.
        profileImage.setImageResource(R.drawable.profile_circle);
        goldValidDateText.setVisibility(View.GONE);

        profileImage.setBackgroundResource(0);
        signInContentText.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        // The register button stays hidden in this state as well, so the login button is the only
        // entry point shown here.
        registerButton.setVisibility(View.GONE);

        emailText.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        // Reads the string through context, so this needs the fragment attached.
        nameText.setText(context.getResources().getString(R.string.guest));
        backgroundLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Spins syncImage while a manual sync runs, until onSyncCompleted or onDestroyView stops it.
     */
    private void startRotateAnimation() {
        // Cancels any running spinner first so two animators never fight over the rotation of the
        // same image.
        stopRotateAnimation();
        // Each cycle moves from 0 to 180 degrees in 1000 ms at a steady rate, then restarts from
        // 0.
        rotateAnimator = ValueAnimator.ofFloat(0f, 180f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // INFINITE repeat means the animation never ends by itself; only stopRotateAnimation halts
        // it.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Set the update listener to update the rotation of the ImageView
        rotateAnimator.addUpdateListener(animation -> {
            // Get the current animated value
            float value = (float) animation.getAnimatedValue();
            // Set the rotation of the ImageView
            syncImage.setRotation(value);
        });

        // Start the animation
        rotateAnimator.start();
    }

    /**
     * Acts only on a running animator; an animator that exists but is not running keeps its
     * reference.
     */
    private void stopRotateAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            // cancel leaves syncImage at whatever angle it had reached, unlike end, which would
            // jump to 180.
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Stops the infinite animator before the view goes away so it no longer updates syncImage.
     */
    @Override
    public void onDestroyView() {
        stopRotateAnimation();
        super.onDestroyView();
    }


    /**
     * Sets up the database, the cached user row, the screen type and the image loader before
     * onCreateView needs them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new MagazineDatabase(getActivity());
        // Opens the connection only when it is not already open.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        userDetails = database.getUserDetails();
        // Because this comes from resources, resource qualifiers decide which layout branch
        // updateLayoutParams takes.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());

    }

    /**
     * Turns the local state into a signed-out one: blanks the user row, resets many preferences
     * and tokens, empties the user tables and signs out of Firebase. Uses getActivity, so the
     * fragment must still be attached when LogoutTask calls it.
     */
    private void clearUserData() {
        //Clears user details table
        ContentValues values = new ContentValues();
        values.put("uuid", "");
        values.put("user_id", "");
        values.put("is_publisher", "");
        values.put("lib_usr_id", "");
        values.put("is_fb_usr", "");
        values.put("usr_f_name", "");
        values.put("usr_email", "");
        values.put("usr_mob", "");
        values.put("usr_img", "");
        // Last-update markers are reset to "0" while text columns become empty strings.
        values.put("bookmark_lst_ad_dt", "0");
        values.put("fav_lst_ad_dt", "0");
        values.put("pur_lst_ad_dt", "0");
        values.put("sub_lst_ad_dt", "0");
        values.put("mag_gold_lst_ad_dt", "0");
        // The table column is set to "0" while the isNewUser preference below is set to "1";
        // onCreateView reads the preference, not this column.
        values.put("is_new_user", "0");
        values.put("nick_name", "");
        values.put("profile_pic_url", "");
        values.put("followers_count", "");
        values.put("following_count", "");
        values.put("total_likes", "");
        values.put("age_rating", "");
        // The preference copy of age_rating is blanked right away, separately from the table
        // value, which is decided further down.
        UserPrefs.getInstance(context).putStringValue("age_rating", "");

        Analytics.setUserId("");

        // With "1" stored, onCreateView shows showGuestState on its next run even if a user id
        // were still present.
        UserPrefs.getInstance(context).putStringValue("isNewUser", "1");

        // Guards against a missing database; after onCreate it is normally already set.
        if (database == null) {
            database = new MagazineDatabase(context);
            if (!database.getDatabase().isOpen()) {
                database.openDatabase();
            }
        }

        //For parental control
        String ageRatingLogOut = database.getUserDetails().getAgeRating();
        // The referral rules are kept in their own preference files, not in UserPrefs.
        SharedPreferences preferences = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE);
        // "0" is both the default and the value meaning no referral age limit, so the comparison
        // below is skipped.
        String restrictAgeRating = preferences.getString("referrer_age_limit", "0");
        // Clears the stored referral value in a separate "refer_earn" file.
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("refer_earn", Context.MODE_PRIVATE).edit();
        edit.putString("usr_ref", "");
        edit.apply();
        //Apply age if coping user restricted age is more than referral code user age
        // If referral user age is 0 then we will apply age of coping user
        if (!restrictAgeRating.equals("0")) {
            String mAgeRating = restrictAgeRating;
            // Worked case: referrer limit "12" and current rating "16" give 12 < 16, so
            // ageRatingLogOut becomes "12"; with limit "18" and rating "12" the current "12"
            // stays.
            int referrerAge = AppUtils.parseIntSafe(mAgeRating);
            int copingUserAge = AppUtils.parseIntSafe(ageRatingLogOut);
            if (referrerAge < copingUserAge) {
                ageRatingLogOut = restrictAgeRating;
            }
        }
        // Marks the user for the gold offer when the stored deep link contains that campaign text;
        // updateUserView applies the same rule for expired gold.
        if (UserPrefs.getInstance(getActivity()).getStringWithDefault("offer_deeplink", "").contains("3-months-reactivation-offer")) {
            UserPrefs.getInstance(getActivity()).setBoolean("gold_offer_user", true);

        }
        // A later put on the same key replaces the earlier empty value, so age_rating becomes "8"
        // only when adult_restrict is "0" and no referral age block is set; otherwise it stays "".
        if (UserPrefs.getInstance(context).getStringWithDefault("adult_restrict", "").equals("0") && (preferences.getString("referrer_age_block", "0").equals("0"))) {
            values.put("age_rating", "8");
        }
        // Copies the referral age block into the user row, defaulting to "0".
        values.put("age_block", preferences.getString("referrer_age_block", "0"));
        UserPrefs.getInstance(getActivity()).putStringValue("parental_age","");
        UserPrefs.getInstance(getActivity()).putInt("magz_read_count",1);
        UserPrefs.getInstance(getActivity()).putInt("magz_skip_read_count",1);
        UserPrefs.getInstance(getActivity()).putStringValue("magz_read_list","");
        // The parental-control flag is true only when the rating worked out above is exactly "8";
        // it is not taken from the ContentValues.
        UserPrefs.getInstance(getActivity()).setBoolean("selected_parental_control", ((ageRatingLogOut).equals("8")));
        UserPrefs.getInstance(getActivity()).putStringValue("upgrade_sku_type", "");
        UserPrefs.getInstance(getContext()).putStringValue("guest_user_email", "");
        // Saves all the blanked columns together, after the age values are settled, and before the
        // user tables are cleared.
        database.saveUserDetails(values);

        // Empties the purchase, subscription, record, favorite, book and following tables so no
        // data from the old account remains.
        database.clearPurchases();
        database.clearSubscriptions();
        database.clearUserRecords();
        database.clearFavorites2();

        database.clearBookPurchases();

        database.clearFavorites();
        // Downloaded items are reset instead of cleared; what that does to the stored rows is up
        // to the database class.
        database.resetDownloadedItems();

        database.clearLiveSource();

        database.clearPurchasedArticles();
        database.clearLibraryUsers();
        database.clearFollowing();

        // uid and uuid are set to "0" rather than empty, matching the "0" id that updateUserView
        // treats as signed out.
        UserPrefs.getInstance(getActivity()).putInt("login", 1);
        UserPrefs.getInstance(getActivity()).putStringValue("uid", "0");
        UserPrefs.getInstance(getActivity()).putStringValue("uuid", "0");
        UserPrefs.getInstance(getActivity()).putStringValue("email", "");
        UserPrefs.getInstance(getActivity()).putStringValue("googleId", "");
        // Leaves the content languages as a one-element list holding "en".
        ArrayList<String> langArray = new ArrayList();
        langArray.add("en");
        UserPrefs.getInstance(getActivity()).putList("Languages", langArray);
        // apply writes the token asynchronously; LogoutTask clears the same key again with commit
        // in onPostExecute.
        SharedPreferences userSyncPref = getActivity().getSharedPreferences("usersync", Context.MODE_PRIVATE);
        SharedPreferences.Editor toklen = userSyncPref.edit();
        toklen.putString("MGZ_TKN", "");
        toklen.apply();

        // Each last-updated marker is set to empty, so no sync position from the old account
        // carries over.
        UserPrefs.getInstance(context).setFavLastUpdated("");
        UserPrefs.getInstance(context).setFollowingLastUpdated("");
        UserPrefs.getInstance(context).setBookmarkLastUpdated("");
        UserPrefs.getInstance(context).setClipsLastUpdated("");
        UserPrefs.getInstance(context).setArticleLastUpdated("");
        UserPrefs.getInstance(context).setSingleIssueLud("");
        UserPrefs.getInstance(context).setMagSubscriptionLud("");
        UserPrefs.getInstance(context).setGoldLastUpdated("");

        UserPrefs.getInstance(context).putStringValue("newIssues", "");

        // Gold end date and free-trial state go back to "0".
        UserPrefs.getInstance(context).putStringValue("goldEndDateNew", "0");
        UserPrefs.getInstance(context).putStringValue("goldFreeTrialClaimedNew", "0");

        UserPrefs.getInstance(context).putStringValue("show_stories_lang", "1");


        // Signs out of Firebase only when a current user exists and has a phone number or an
        // email.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() != null || FirebaseAuth.getInstance().getCurrentUser().getEmail() != null) {
                FirebaseAuth.getInstance().signOut();
            }
        }

    }

    /**
     * Refreshes the account view when a launched activity returns result code 111 and ignores
     * every other code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so result 111 is handled the same whether
        // the login or the register screen (requests 111 and 100) sent it.
        switch (resultCode) {
            case 111:
                userDetails = database.getUserDetails();
                updateUserView();
                ((SettingsActivity) getActivity()).loadUpgradeOptions();
                // The cast on the line above requires the host activity to be SettingsActivity;
                // the login flag is then set to 1 before the pager is notified.
                UserPrefs.getInstance(getActivity()).putInt("login", 1);
                ((SettingsActivity) getActivity()).notifyPagerChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Ends the logout overlay: restores the account layout to full opacity and fades the overlay
     * out, hiding it when the fade ends. Returns early when detached because it is called from a
     * task callback.
     */
    public void hideAccountAnimate() {
        if (!isAdded())
            return;
        // setListener(null) clears the listener left on this view's animator by an earlier
        // animation, since the ViewPropertyAnimator is reused and keeps its listener.
        accountLayout.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        // GONE is set in onAnimationEnd so the overlay stays visible until it has fully faded out.
        accountAnimateLayout.animate()
                .alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        accountAnimateLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Starts the logout overlay: dims the account layout to 30% opacity and fades the overlay in
     * using the short duration.
     */
    public void showAccountAnimate() {
        if (!isAdded())
            return;
        accountLayout.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        // Made visible before its fade starts, otherwise a GONE view would animate unseen.
        accountAnimateLayout.setVisibility(View.VISIBLE);
        accountAnimateLayout.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        accountAnimateLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds layout parameters from screen width, the screenType resource and orientation, and
     * applies some of them to the login area and its buttons. Also re-reads userDetails and
     * initializes the Facebook SDK.
     */
    public void updateLayoutParams() {
        userDetails = database.getUserDetails();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Width in pixels of the default display, used for the container widths below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        LinearLayout.LayoutParams layoutParamsSignout;
        LinearLayout.LayoutParams layoutParamsSignoutLayout;
        LinearLayout.LayoutParams layoutParamsLogin;
        LinearLayout.LayoutParams layoutParamsRegister;
        LinearLayout.LayoutParams layoutParamsContent;
        FrameLayout.LayoutParams layoutParamsLLayout;
        // Screen type "1" uses a vertical login layout whatever the orientation; other screen
        // types decide by orientation below.
        if (screenType.equals("1")) {
            loginLayout.setOrientation(LinearLayout.VERTICAL);
            // For example, a 1080 px wide display gives (int)(1080 / 1.1) = 981 px.
            layoutParamsLLayout = new FrameLayout.LayoutParams((int) (width / 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsLLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParamsLLayout.setMargins(0, 10, 0, 0);
            // The scaleToDensity values are passed as 210 and 170 here, and 100 further down, for
            // the button and container widths.
            layoutParamsSignout = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(210, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsSignout.setMargins(0, 10, 0, 0);
            layoutParamsSignoutLayout = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(210, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsSignoutLayout.setMargins(0, 20, 0, 0);
            // Provider codes "4" and "5" take this branch; in this screen-type "1" case both
            // branches build the same parameters.
            if (userDetails.getIsFBUser() != null &&(( userDetails.getIsFBUser().equals("4"))||( userDetails.getIsFBUser().equals( "5")))) {
                layoutParamsLogin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsLogin.weight = 1.0f;
            } else {
                layoutParamsLogin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsLogin.weight = 1.0f;
            }
            layoutParamsRegister = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsRegister.weight = 1.0f;
            layoutParamsContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Configuration reports ORIENTATION_PORTRAIT as 1 and ORIENTATION_LANDSCAPE as 2.
            int orientation = getActivity().getResources().getConfiguration().orientation; //1 for portrait, 2 for landscape
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                loginLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParamsSignout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Portrait gives the login row full width.
                loginLayout.setLayoutParams(layoutParamsSignout);
                // For example, 1080 px gives (int)(1080 / 1.2) = 900 px.
                layoutParamsLLayout = new FrameLayout.LayoutParams((int) (width / 1.2), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsLLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParamsLLayout.setMargins(0, 100, 0, 0);
                // setPadding and setMargins take raw pixels, so these spacings are not scaled by
                // density.
                signoutLayout.setPadding(0, 50, 0, 30);
                layoutParamsSignoutLayout = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(170, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParamsSignoutLayout.setMargins(0, 0, 10, 0);
                if ((userDetails.getIsFBUser() != null &&(( userDetails.getIsFBUser().equals("4"))||( userDetails.getIsFBUser().equals( "5"))))) {
                    layoutParamsLogin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParamsLogin.weight = 1.0f;
                    layoutParamsLogin.setMargins(40, 0, 10, 0);
                }else{
                    layoutParamsLogin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParamsLogin.weight = 1.0f;
                    layoutParamsLogin.setMargins(40, 0, 40, 0);
                }
                layoutParamsRegister = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsRegister.weight = 1.0f;
                layoutParamsRegister.setMargins(10, 0, 40, 0);
                layoutParamsContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParamsContent.setMargins(40, 20, 40, 0);
            } else {
                // Landscape uses half the width, for example 2400 px gives 1200 px.
                layoutParamsLLayout = new FrameLayout.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsLLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParamsLLayout.setMargins(0, 30, 0, 0);
                loginLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParamsSignoutLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                signoutLayout.setPadding(0, 50, 0, 50);
                layoutParamsSignout = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(170, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                // Both buttons share one parameters object, so they get the same scaled width.
                loginButton.setLayoutParams(layoutParamsSignout);
                registerButton.setLayoutParams(layoutParamsSignout);
                if ((userDetails.getIsFBUser() != null &&(( userDetails.getIsFBUser().equals("4"))||( userDetails.getIsFBUser().equals( "5"))))) {
                    layoutParamsLogin = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(100, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParamsLogin.weight = 1.0f;
                    layoutParamsLogin.setMargins(40, 0, 10, 0);
                }else{
                    layoutParamsLogin = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(100, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParamsLogin.weight = 1.0f;
                    layoutParamsLogin.setMargins(40, 0, 40, 0);
                }
                layoutParamsRegister = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(100, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsRegister.weight = 1.0f;
                layoutParamsRegister.setMargins(10, 0, 40, 0);
                layoutParamsContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParamsContent.setMargins(40, 20, 40, 0);
            }
        }
        // Runs on every call to this method.
        FacebookSdk.sdkInitialize(getContext());

    }

    /**
     * Creates a new dialog on each call and keeps it in passwordDialog, so ChangePasswordTask can
     * close the one that started it.
     */
    protected void showResetPasswordDialog() {
        // Uses getActivity, so the fragment must be attached when the dialog is opened.
        passwordDialog = new Dialog(getActivity());
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        passwordDialog.setContentView(R.layout.settingsscreen_setpswd);
        // Keeps the keyboard closed when the dialog appears; it opens when a field is tapped.
        passwordDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside the dialog dismisses it without changing anything.
        passwordDialog.setCanceledOnTouchOutside(true);
        View mBtnBack = (ImageView) passwordDialog.findViewById(R.id.back);

        TextView txtTitle = (TextView) passwordDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(context.getResources().getString(R.string.reset_password));

        final EditText current_passwd = (EditText) passwordDialog.findViewById(R.id.current_password);
        final EditText new_password = (EditText) passwordDialog.findViewById(R.id.newSet_password);
        final EditText reenter_password = (EditText) passwordDialog.findViewById(R.id.reEnter_password);
        View settingsBtnReset = (Button) passwordDialog.findViewById(R.id.save_password);

        // These two layouts are kept in fields but are not used elsewhere in this class.
        passwordParentLayout = (RelativeLayout) passwordDialog.findViewById(R.id.mRelativePassParent);
        changePassAnimateLayout = (FrameLayout) passwordDialog.findViewById(R.id.change_pass_animate_layout);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            passwordDialog.dismiss();
                                        }
                                    }
        );
        // The dialog is shown before the save listener is attached; both run on the main thread,
        // so no click can arrive in between.
        passwordDialog.show();

        // Validates the three fields locally and, when they pass, sends the user id, current
        // password and new password to ChangePasswordTask.
        settingsBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current password is taken untrimmed while the new and repeated ones are
                // trimmed, so surrounding spaces only count for the current password.
                String currentPwd = current_passwd.getText().toString();
                String newpwd = new_password.getText().toString().trim();
                String repwd = reenter_password.getText().toString().trim();
                // Reads a fresh row from the database instead of the cached field for the user id.
                UserDetails userDetails = database.getUserDetails();
                // Checks go in order: any empty field, then a mismatch between the new and
                // repeated password, then a length under 4. For example, "abc" typed twice passes
                // the match check and then fails on length 3.
                if (currentPwd.isEmpty() || newpwd.isEmpty() || repwd.isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_LONG).show();
                } else if (!newpwd.equals(repwd)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
                } else if (newpwd.length() < 4) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.password_validation), Toast.LENGTH_LONG).show();
                } else {

                    repwd.split("(?!^)");

                    // Without an active transport nothing happens on this click; no message is
                    // shown and the dialog stays open.
                    if (AppUtils.hasActiveTransport(getActivity())) {
                        // The repeated password is sent as the new one; it equals newpwd at this
                        // point because the match check passed.
                        String[] params = new String[]{"" + userDetails.getUserID(), "" + currentPwd, "" + repwd};
                        new ChangePasswordTask("ChangePasswordTask").execute(params);
                    }
                }

            }
        });
    }

    /**
     * Guest-session layout used when guest_evrivo is "1": the email line reads "Guest", logout and
     * sync are shown, and the login area is hidden.
     */
    public void showGuestView() {
        emailText.setText("Guest");
        logoutButton.setVisibility(View.VISIBLE);
        // Whatever this check sets, changePasswordText ends up GONE a few lines later, so guests
        // never see the link.
        if (userDetails.getUsrEmail() != null && !(userDetails.getUsrEmail().isEmpty())) {
            changePasswordText.setVisibility(View.VISIBLE);
        }
        loginButton.setVisibility(View.GONE);
        syncUsersLayout.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);

        loginLayout.setVisibility(View.GONE);
        goldExpiryLayout.setVisibility(View.GONE);
        // Overrides the visibility set by the email check above.
        changePasswordText.setVisibility(View.GONE);
        signInContentText.setVisibility(View.GONE);
    }

    /**
     * Draws the signed-in profile from a fresh user row: picks the email, name and photo according
     * to the provider code in getIsFBUser, shows the last sync date and the gold status, and
     * decides whether change-password is shown.
     */
    public void updateUserView() {
        userDetails = database.getUserDetails();
        // An id that is null, empty or "0" leaves the whole view unchanged, since there is no else
        // branch.
        if (userDetails.getUserID() != null && !(userDetails.getUserID().equalsIgnoreCase("")) && !("0".equals(userDetails.getUserID()))) {
            logoutButton.setVisibility(View.VISIBLE);
            if (userDetails.getUsrEmail() != null && !(userDetails.getUsrEmail().isEmpty())) {
                changePasswordText.setVisibility(View.VISIBLE);
            }
            loginButton.setVisibility(View.GONE);
            syncUsersLayout.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.GONE);

            emailText.setVisibility(View.VISIBLE);
            syncUsersLayout.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);

            goldValidDateText.setVisibility(View.VISIBLE);
            syncNowButton.setVisibility(View.VISIBLE);
            // An empty syncedtime preference hides both sync labels; otherwise the value is taken
            // as epoch milliseconds.
            if (UserPrefs.getInstance(getActivity()).getStringPref("syncedtime").equals("")) {
                lastSyncText.setVisibility(View.GONE);
                lastSyncTimeText.setVisibility(View.GONE);
            } else {
                lastSyncText.setVisibility(View.VISIBLE);
                lastSyncTimeText.setVisibility(View.VISIBLE);

                DateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
                Calendar cal = Calendar.getInstance();
                // Long.parseLong throws on anything that is not a number, so syncedtime must hold
                // epoch milliseconds as text.
                cal.setTimeInMillis(Long.parseLong(UserPrefs.getInstance(getActivity()).getStringPref("syncedtime")));
                lastSyncTimeText.setText(" " + formatter.format(cal.getTime()));
            }
            syncImage.setVisibility(View.VISIBLE);
            signInContentText.setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.GONE);
            // Provider code "0": email and profilePicUrl photo, and the name is shown only when it
            // is not empty.
            if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("0")) {

                emailText.setText(userDetails.getUsrEmail());
                loadProfilePic();
                if (!userDetails.getUsrFName().equals("")) {
                    nameText.setText(userDetails.getUsrFName());
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setVisibility(View.GONE);
                }
            } else if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("1")) {
                emailText.setText(userDetails.getUsrEmail());
                if (!userDetails.getUsrFName().equals("")) {
                    nameText.setText(userDetails.getUsrFName());
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setVisibility(View.GONE);
                }
                if (userDetails.getProfilePicUrl() != null && !userDetails.getProfilePicUrl().equalsIgnoreCase("")) {
                    loadProfilePic();
                } else {
                    // Code "1" without a profilePicUrl builds a Graph picture URL from the stored
                    // graph id, asking for 128 by 128 pixels.
                    imageLoader.loadCircleProfile("http://graph.facebook.com/" + userDetails.getFb_graphid() + "/picture?width=128&height=128", profileImage);
                }
            } else if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("")&&(userDetails.getIsFBUser().equals("2")||userDetails.getIsFBUser().equals("3"))) {
                if (!userDetails.getUsrEmail().equals("")) {
                    emailText.setText(userDetails.getUsrEmail());

                } else {
                    emailText.setVisibility(View.GONE);
                }
                if (!userDetails.getUsrFName().equals("")) {
                    nameText.setText(userDetails.getUsrFName());
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setVisibility(View.GONE);
                }
                if (userDetails.getProfilePicUrl() != null && !userDetails.getProfilePicUrl().equalsIgnoreCase("")) {
                    loadProfilePic();

                } else {
                    // Codes "2" and "3" fall back to the stored usr_img when no profilePicUrl
                    // exists.
                    imageLoader.loadImageNoFade(userDetails.getUsrImg(), profileImage);

                }
            }else if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("4")) {
                // Codes "4" through "7" show the email when present and otherwise the mobile
                // number; a code outside "0" to "7" leaves the email, name and photo as they were.
                if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("")) {
                    emailText.setText(userDetails.getUsrEmail());
                    loadProfilePic();
                } else {//user loggedin with mobile number only
                    emailText.setText(userDetails.getUsrMob());
                    loadProfilePic();
                }
            }else if ((userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("5"))||(userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("7"))) {
                if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("")) {
                    emailText.setText(userDetails.getUsrEmail());
                    loadProfilePic();
                } else {//user loggedin with mobile number only
                    emailText.setText(userDetails.getUsrMob());
                    loadProfilePic();
                }
            }else if ((userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("6"))) {
                if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("")) {
                    emailText.setText(userDetails.getUsrEmail());
                    loadProfilePic();
                } else {//user loggedin with mobile number only
                    emailText.setText(userDetails.getUsrMob());
                    loadProfilePic();
                }
            }

            // Gold views start hidden and are shown only when an expiry is found below.
            goldExpiryLayout.setVisibility(View.GONE);
            goldValidDateText.setVisibility(View.GONE);
            long goldExpDate;
            // An expiry of 0 means no stored gold record for product type "1"; any other value is
            // treated as epoch milliseconds.
            goldExpDate = database.getGoldExpiry(userDetails.getUuID(), "1");
            // A nonzero value shows the date in "MMM dd, yyyy" format, prefixed by the expired-on
            // or valid-till string.
            if (goldExpDate != 0) {
                long currentTimeStamp = System.currentTimeMillis();
                goldExpiryLayout.setVisibility(View.VISIBLE);
                goldValidDateText.setVisibility(View.VISIBLE);

                Date expiryDate = new Date(goldExpDate);
                String dateString = new SimpleDateFormat("MMM dd, yyyy").format(expiryDate);

                // Strictly later than the expiry counts as expired; a current time equal to the
                // expiry still shows valid-till.
                if (currentTimeStamp > goldExpDate) {
                    goldValidDateText.setText(getResources().getString(R.string.expired_on) + dateString);
                    goldValidDateText.setTextColor(getResources().getColor(R.color.expired_gold_red));

                    if (UserPrefs.getInstance(getActivity()).getStringWithDefault("offer_deeplink", "").contains("3-months-reactivation-offer")) {
                        UserPrefs.getInstance(getActivity()).setBoolean("gold_offer_user", true);
                    }
                } else {
                    goldValidDateText.setTextColor(getResources().getColor(R.color.text_color_grey));
                    // ContextCompat.getColor returns the packed ARGB int, which is written into
                    // the font color attribute as a decimal number.
                    goldValidDateText.setText(Html.fromHtml(getResources().getString(R.string.valid_till) + "<font color=" + ContextCompat.getColor(getContext(), R.color.color_262626) + ">" + " " + dateString + "</font>"));

                }
            }
            // The ring behind the photo is gold for active type "1", gold-lite for active type "2"
            // or "4", and none otherwise; type "1" is checked first.
            if (database.hasActiveGoldAccess(userDetails.getUuID(), "1")) {
                profileImage.setBackgroundResource(R.drawable.gold_background);
            } else if (database.hasActiveGoldAccess(userDetails.getUuID(), "2")  || database.hasActiveGoldAccess(userDetails.getUuID(), "4") ) {
                profileImage.setBackgroundResource(R.drawable.goldlite_background);
            } else {
                profileImage.setBackgroundResource(0);
            }
            // The change-password link is left visible only for codes "4" and "5" with a non-empty
            // email, and forced GONE for every other code.
            if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && (userDetails.getIsFBUser().equals("4")||userDetails.getIsFBUser().equals("5"))) {

                if (userDetails.getUsrEmail() != null && !(userDetails.getUsrEmail().isEmpty())) {
                    changePasswordText.setVisibility(View.VISIBLE);
                }
            } else {
                changePasswordText.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Each branch first sends an engagement event with OS, landing page, action and page names,
     * then performs the action.
     */
    @Override
    public void onClick(View v) {
        // A new map for each click, so properties never carry over between events.
        HashMap<String, String> mEventPropMap = new HashMap<>();
        switch (v.getId()) {
            case R.id.logoutButton:
                mEventPropMap.put("OS", "Android");
                mEventPropMap.put("Landing Page", "My Account Page");
                mEventPropMap.put("Engagement", "SP - My Account - Logout Click");
                mEventPropMap.put("Page", "Settings Page");
                AppUtils.trackEngagement(context, mEventPropMap);
                // Logout needs a connection; offline it only shows a toast.
                if (AppUtils.hasActiveTransport(getActivity())) {
                    // When isNewUser is "1" a logout click sends the event and does nothing else.
                    if (userDetails.getIsNewUser() == null || (!userDetails.getIsNewUser().equals("1"))) {
                        LogoutTask logout = new LogoutTask("LogoutTask");
                        logout.execute(new Void[0]);
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.changePassword:
                mEventPropMap.put("OS", "Android");
                mEventPropMap.put("Landing Page", "My Account Page");
                mEventPropMap.put("Engagement", "SP - My Account - Reset Password");
                mEventPropMap.put("Page", "Settings Page");
                AppUtils.trackEngagement(context, mEventPropMap);

                if (AppUtils.hasActiveTransport(getActivity())) {
                    // Existing users get the reset dialog; new users are sent to the login screen
                    // in register mode under request code 111.
                    if (userDetails.getIsNewUser() == null || !userDetails.getIsNewUser().equals("1")) {
                        showResetPasswordDialog();
                    } else {
                        // The cast on the next line requires the attached context to be an
                        // Activity, which is true for the context passed to onAttach.
                        startActivityForResult(new Intent(getActivity(), LoginNewActivity.class).putExtra("fromActivity", "AutoLoginRegister"), 111);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.loginButton:

                mEventPropMap.put("OS", "Android");
                mEventPropMap.put("Landing Page", "Sign In Page");
                mEventPropMap.put("Engagement", "SP - My Account - Login Click");
                mEventPropMap.put("Page", "Settings Page");
                AppUtils.trackEngagement(context, mEventPropMap);

                // Request code 111 here, 100 for register below; onActivityResult ignores both and
                // reacts to result code 111.
                startActivityForResult(new Intent(getActivity(), LoginNewActivity.class), 111);
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.registerButton:
                mEventPropMap.put("OS", "Android");
                mEventPropMap.put("Landing Page", "Sign Up Page");
                mEventPropMap.put("Engagement", "SP - My Account - Register Click");
                mEventPropMap.put("Page", "Settings Page");
                AppUtils.trackEngagement(context, mEventPropMap);

                // The "Register" extra is the only difference from the login launch apart from the
                // request code.
                startActivityForResult(new Intent(getActivity(), LoginNewActivity.class).putExtra("fromActivity", "Register"), 100);
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.sync_now:
                mEventPropMap.put("OS", "Android");
                mEventPropMap.put("Landing Page", "My Account Page");
                mEventPropMap.put("Engagement", "SP - My Account - Sync Account");
                mEventPropMap.put("Page", "Settings Page");
                AppUtils.trackEngagement(context, mEventPropMap);
                if (AppUtils.hasActiveTransport(getActivity())) {
                    // Shows the syncing label and starts the spinner; onSyncCompleted puts back
                    // the "Sync Account" label and stops it.
                    syncNowButton.setText("Syncing...        ");
                    startRotateAnimation();
                    SyncTask task = new SyncTask();
                    // Passes this fragment as the completion listener, together with the database
                    // and the cached user id, uuid and token.
                    task.initSync(getActivity(), this, null, database, userDetails.getUserID(), userDetails.getUuID(), UserPrefs.getInstance(context).getUserTokenFrom(context));
                    task.startFullSync(UserPrefs.getInstance(context).getUserTokenFrom(context));
                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the host context in a field for later use by methods that run outside the lifecycle
     * callbacks.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Called by SyncTask when a manual sync finishes: starts FavMagMetaTask, resets the button
     * label and stops the spinner.
     */
    @Override
    public void onSyncCompleted() {
        new FavMagMetaTask(context).execute(new Void[0]);
        syncNowButton.setText("Sync Account");
        stopRotateAnimation();
    }

    /**
     * Sends a password change to the server in the background and reports the result as a toast,
     * closing the dialog on success.
     */
    private class ChangePasswordTask extends CoroutineAsyncTask {

        public ChangePasswordTask(String taskName) {
            super(taskName);
        }


        /**
         * Expects params as user id, current password and new password; only the user id is
         * trimmed here.
         */
        public String requestPasswordChange(String... params) {
            ApiServices apiService = ApiServiceFactory.servicesHost();
            try {
                // Runs the Retrofit call synchronously with execute, so this must run off the main
                // thread.
                Call<UserChangePassword> changePassword = apiService.getChangePwd(params[0].trim(), params[1], params[2]);
                // A null body throws inside the try. Every exception ends in the connection-failed
                // return below.
                UserChangePassword response = changePassword.execute().body();
                return response.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A "-2" result makes handlePasswordResult show the connection-failed message.
            return "-2";
        }

        /**
         * Passes the task arguments through to requestPasswordChange as a String array.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return requestPasswordChange((String[]) params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Casts the result to String; requestPasswordChange returns the server code or "-2".
         */
        @Override
        public void onPostExecute(Object result) {
            handlePasswordResult((String) result);
        }

        /**
         * Maps the server code to a message: "1" success, "-1" wrong old password, "-2" connection
         * failure, and anything else the password-mismatch text.
         */
        public void handlePasswordResult(String result) {
            // Skips all UI work when the activity is gone or finishing, since the toasts and
            // getResources need an attached fragment.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // A null result would throw here; requestPasswordChange returns getResponse as it
                // comes from the server.
                if (result.equals("1")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
                    final View label = passwordDialog.findViewById(R.id.failTxt);
                    label.setVisibility(View.GONE);
                    passwordDialog.dismiss();

                } else if (result.equals("-1")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.old_password_is_wrong), Toast.LENGTH_LONG).show();
                } else if (result.equals("-2")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                } else {
                    // Any code other than "1", "-1" and "-2", for example "0", shows the
                    // password-mismatch message.
                    Toast.makeText(getActivity(), getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
                }
                // Reached only when the activity is still alive, so the base post-execute step is
                // skipped otherwise.
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Runs logout: shows the overlay, clears data in the background, re-submits pending downloads
     * through progress updates, and on completion resets preferences and shows the signed-out
     * state.
     */
    private class LogoutTask extends CoroutineAsyncTask {


        public LogoutTask(String taskName) {
            super(taskName);
        }

        /**
         * Removes only the parental_pin key from the "parental_prefs" file; requireActivity throws
         * if the fragment is detached.
         */
        private void clearParentalPin() {
            //Method to clear parental pin
            SharedPreferences preferences = requireActivity().getSharedPreferences("parental_prefs", Context.MODE_PRIVATE);
            preferences.edit().remove("parental_pin").apply();
        }


        /**
         * Dims the account screen before background work starts.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showAccountAnimate();
        }

        /**
         * Receives one download at a time as [url, formatType] from publishProgress and hands it
         * to DownloadScheduler.
         */
        public void enqueueDownloads(String... params) {
            super.onProgressUpdate(params);
            // params[1] is read without a length check; the arrays built in doInBackground always
            // have two elements.
            if (params != null && params.length > 0) {
                // Only the URL is filled in; the other constructor arguments are left null or
                // false, with fixed numbers 121 and 4.
                DownloadTask downloadTask = new DownloadTask(params[0], null, null, null, null, null, null, false, false, null, null, null, 121, 4);

                // A format type of "1" (case-insensitive) marks the download as bulk.
                if (params[1].equalsIgnoreCase("1")) {

                    downloadTask.setBulkDownload(true);
                } else {
                    downloadTask.setBulkDownload(false);
                }

                // requireContext throws if the fragment was detached before this update arrives.
                DownloadScheduler.INSTANCE.startDownload(requireContext(), downloadTask);
            }
        }

        /**
         * Delegates to the Void overload; onClick starts the task with an empty Void array.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return doInBackground((Void[]) params);
        }

        /**
         * An exception at any step is printed and stops the remaining steps, and null is returned
         * either way.
         */
        public Void doInBackground(Void... params) {
            try {

                // Sets result 111 on the host activity; onPostExecute later replaces it with 1.
                getActivity().setResult(111, new Intent());
                // Provider code "1" signs out through the Facebook LoginManager and code "2"
                // through Firebase, the latter only when the current user has a phone or email.
                if ("1".equals(userDetails.getIsFBUser())) {
                    LoginManager.getInstance().logOut();
                } else if("2".equals(userDetails.getIsFBUser())){
                    if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                        if (FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() != null || FirebaseAuth.getInstance().getCurrentUser().getEmail() != null) {
                            FirebaseAuth.getInstance().signOut();
                        }
                    }
                }
                // clearUserData does not reload the userDetails field, so onPostExecute still sees
                // the provider code of the account being logged out.
                clearUserData();
                // Reads the downloading list after clearUserData has reset downloaded items.
                ArrayList<DownloadingList> downloadingLists = database.getDownloadingList();
                if (downloadingLists != null && downloadingLists.size() > 0) {
                    for (DownloadingList current : downloadingLists) {


                        // Each entry becomes a two-element array that onProgressUpdate hands to
                        // enqueueDownloads.
                        String[] values = {current.getUrl(), current.getFormatType()};

                        publishProgress(values);
                    }
                }
                // Runs the Facebook logout for every provider code, not just "1".
                LoginManager.getInstance().logOut();
                UserPrefs.getInstance(getActivity()).putStringValue("community_user_image", "");
                UserPrefs.getInstance(getActivity()).putStringValue("SUBSCRIPTION_CANCELLED_MILLIS", "0");

                UserPrefs.getInstance(getActivity()).putStringValue("fbId", "");
                // Clears the on-my-device data last, after the preference resets above.
                database.clearOnMyDevice();
            } catch (Exception e) {
                // Prints the stack trace and lets the task continue to its result.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Delegates to the Void overload below.
         */
        @Override
        public void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        /**
         * Finishes logout on the UI side: clears the parental pin, hides the overlay, redraws the
         * signed-out state and resets sort flags, tokens and the activity result.
         */
        public void onPostExecute(Void aVoid) {

            // The base step runs before the isAdded guard, so it happens even when the fragment is
            // detached.
            super.onPostExecute(aVoid);
            // Stops here if the fragment is detached, since the rest needs views, getActivity and
            // the stored context.
            if (!isAdded())
                return;

            // userDetails still holds the pre-logout row here, so code "1" accounts log out of
            // Facebook again and fblogout is set to 2.
            if (userDetails.getIsFBUser() != null && userDetails.getIsFBUser().equals("1")) {
                LoginManager.getInstance().logOut();
                UserPrefs.getInstance(getContext()).putInt("fblogout", 2);
            }

            // The parental pin is removed before showGuestState re-reads the cleared user row.
            clearParentalPin();
            hideAccountAnimate();
            // showGuestState must run before resetAgeRating, because it reloads userDetails from
            // the cleared table.
            showGuestState();
            // Writes age_rating as empty after clearUserData saved its own value during the
            // background step.
            resetAgeRating();
            UserPrefs.getInstance(getActivity()).putInt("login", 1);
            // Resets the sort and filter flags of the on-my-device, favorites and purchased lists
            // to false.
            UserPrefs.getInstance(getActivity()).setBoolean("onmydevice_recently_read_flag", false);
            UserPrefs.getInstance(getActivity()).putStringValue("guest_evrivo", "");
            UserPrefs.getInstance(getActivity()).putStringValue("dh_campaign", "");
            UserPrefs.getInstance(getActivity()).setBoolean("onmydevice_a_z_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("onmydevice_z_a_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("onmydevice_new_to_old_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("onmydevice_old_to_new_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("favorites_recently_read_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("favorites_a_z_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("favorites_z_a_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_recently_read_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_a_z_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_z_a_flag", false);
            // trans_popup is set to true, unlike the other flags in this block.
            UserPrefs.getInstance(getActivity()).setBoolean("trans_popup", true);
            UserPrefs.getInstance(getActivity()).putStringValue("login_partner_id", "");
            // The same "usersync" file clearUserData cleared with apply.
            SharedPreferences userSyncPref = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
            UserPrefs.getInstance(getActivity()).putStringValue("SUBSCRIPTION_CANCELLED_MILLIS", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("your_password", "0");
            SharedPreferences.Editor toklen = userSyncPref.edit();
            toklen.putString("MGZ_TKN", "");
            // commit writes synchronously, so the empty token is stored before the activity result
            // is set.
            toklen.commit();
            // Replaces the 111 set in doInBackground; the last setResult before the activity
            // finishes is the one delivered.
            getActivity().setResult(1, new Intent());
            HashMap<String, String> mEventPropMap = new HashMap<>();
            mEventPropMap.put("OS", "Android");
            // Sends the logout event with only the OS property.
            AppUtils.trackLogout(getContext(), mEventPropMap);
        }

        /**
         * Casts to String[] because doInBackground publishes String arrays.
         */
        @Override
        public void onProgressUpdate(Object[] params) {
            enqueueDownloads((String[]) params);
        }
    }
}

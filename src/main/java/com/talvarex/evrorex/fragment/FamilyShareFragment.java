/*
 * Manages sharing a gold subscription with up to four family members: it reads the signed-in user
 * from the local database, shows four email slots with kid checkboxes, and adds, lists or cancels
 * members through Retrofit calls. Every server reply ends by calling refreshChildList, which
 * refetches the list and redraws the slots, so the screen follows the server after each change.
 * The fields userDetails, familySharingList and the static loadingDialog are shared by the click
 * handlers, the network callbacks and the dialogs. Android calls onAttach, onCreate and then
 * onCreateView, and that order sets the context, database, dialogs and views before any handler
 * can run. The host activity must implement FamilyActionListener, because the subscribe and
 * upgrade actions cast getActivity() to it.
 */
package com.talvarex.evrorex.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.WebViewActivity;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.billing.BillingProvider;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.FamilySharing;
import com.talvarex.evrorex.models.Flag;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.Logger;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.PurchaseManager;
import com.talvarex.evrorex.views.LoadingDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for a family plan. Slot n (1 to 4) pairs userEmailn, kidCheckBoxn, addMemberButtonn and
 * removeMemberButtonn, and it shows entry n-1 of the server's childs and kids arrays.
 */
public class FamilyShareFragment extends Fragment {
    //widgets
    boolean isSubscriptionPending = false;
    /**
     * Editable while a slot is empty. Once the slot is filled from the server list it is disabled,
     * and its text then names the member that a remove click sends.
     */
    private EditText userEmail1, userEmail2, userEmail3, userEmail4;
    private TextView subscribeText, addMoreMembersText, cancelEvrorexGoldText, startReadingText;
    /**
     * In each slot only one of the pair is visible at a time. resetChildFields shows every add
     * icon, and updateChildViews swaps a filled slot to its remove icon.
     */
    private ImageView addMemberButton1, addMemberButton2, addMemberButton3, addMemberButton4,
            removeMemberButton1, removeMemberButton2, removeMemberButton3, removeMemberButton4;
    /**
     * Three panels of which the code shows one: sharingLayout for the member slots, cancelLayout
     * when someone else shares with this user, upgradeLayout when the server reports type "3".
     */
    private LinearLayout sharingLayout, cancelLayout, upgradeLayout;
    private AppCompatCheckBox kidCheckBox1, kidCheckBox2, kidCheckBox3, kidCheckBox4;
    private Button upgradeButton;
    private LinearLayout snackbarParent;

    /**
     * Only LoadGoldListTask uses it, to fetch the gold package list again after the user cancels a
     * shared plan.
     */
    private BillingProvider webService;
    /**
     * Forex rows for the user's country code. Only the first row is read, to set the three
     * currency fields.
     */
    private ArrayList<Forex> forexList = new ArrayList<>();
    private MagazineDatabase localDb;
    private UserDetails userDetails;
    Point screenSize;
    private Context appContext;
    /**
     * Handles purchase checks after the web purchase returns and after permission results.
     * onCreate gives it the progress dialog, the database and its own BillingProvider.
     */
    private PurchaseManager evrorexGoldManager;

    private String deviceToken;
    /**
     * "Mobile" or "Tablet", taken from the screen_type resource in bindViews and sent with every
     * API call.
     */
    private String deviceType;
    private String platform;
    /**
     * The device's Settings.Secure ANDROID_ID, sent as the device identifier on insertChild,
     * parentCancel and getChild.
     */
    private String androidId;
    /**
     * Set together with currencyRate and currencyDcr in bindViews, from the first forex row or the
     * fallback USD, "1", "1".
     */
    private String currencyCode;
    private String currencyRate;
    private String currencyDcr;

    /**
     * Lets only one remove-member dialog exist at a time. A click clears it and the dialog's
     * dismiss listener sets it again, so a double tap cannot stack two dialogs.
     */
    private boolean canRemoveChild = true;
    /**
     * The same one-dialog guard for the cancel-shared-plan dialog, also set again by that dialog's
     * dismiss listener.
     */
    private boolean canCancelParent = true;

    /**
     * refreshChildList clears it before each fetch and adds at most one response, so every reader
     * uses index 0 only.
     */
    private ArrayList<FamilySharing> familySharingList = new ArrayList<>();
    private ArrayList<AppConfigModel> appConfigList = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares it. Each onCreate replaces it with a
     * dialog bound to the current activity.
     */
    private static LoadingDialog loadingDialog;
    private static ProgressDialog progressDialog;

    private String emailToAdd = "";
    /**
     * Copied from the tapped slot's email field before showRemoveChildDialog runs. The dialog text
     * and its OK action both read it.
     */
    private String emailToRemove = "";

    private String screenType;
    private int popupWidth;
    /**
     * Screen diagonal in whole inches, worked out in bindViews. Above 6 it narrows the cancel-plan
     * popup in portrait.
     */
    private int screenInches;
    /**
     * The sharer's email, taken from childs[0] when the server reports type "2", and shown in the
     * cancel-plan dialog.
     */
    private String parentEmail = "";

    private boolean canShowPopup = true;

    private String blankText = "";
    private String blankTitle = "";
    private String blankLabel = "";
    private String blankValue = "";
    private String blankNote = "";
    private String defaultType = "1";
    private String blankExtra = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database is opened if needed before any read, because getAppConfig and
        // getUserDetails below query it directly.
        localDb = new MagazineDatabase(getActivity());
        webService = new BillingProvider(getActivity());
        screenType = getResources().getString(R.string.screen_type);
        if (!localDb.getDatabase().isOpen())
            localDb.openDatabase();

        appConfigList.clear();
        appConfigList = localDb.getAppConfig();

        loadingDialog = new LoadingDialog(getActivity(), false);
        // This themed progress dialog is handed only to the purchase manager. The fragment's own
        // waits use loadingDialog.
        progressDialog = new ProgressDialog(getActivity(), R.style.Theme_PurchaseMessage);

        userDetails = localDb.getUserDetails();
        // The manager gets a separate BillingProvider instance, not webService, along with the
        // user details read just above.
        evrorexGoldManager = new PurchaseManager(getActivity(), progressDialog, localDb, new BillingProvider(getActivity()));
        evrorexGoldManager.setUserDetails(userDetails);
    }

    /**
     * Anchored to snackbarParent, so it only works after bindViews has run. The "" + msg
     * concatenation turns a null message into the text "null" instead of throwing.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "" + msg, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // The snackbar's text view is restyled to fill vertically with yellow text, and the action
        // color is set to white.
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters declared on the XML root are not
        // applied. The fragment manager attaches the returned view itself.
        View mainView = inflater.inflate(R.layout.family_sharing_new,null);
        bindViews(mainView);
        return mainView;
    }

    /**
     * Binds every widget, works out the device fields and currency, applies the subscription
     * state, and then attaches the listeners. refreshSubscriptionState must run after the widgets
     * are found because it writes to them.
     */
    private void bindViews(View mainView) {

        // Bind Widgets on Mainview
        subscribeText = mainView.findViewById(R.id.txt);
        TextView titleText = mainView.findViewById(R.id.txt_title);
        View divider = mainView.findViewById(R.id.titleDivider);
        userEmail1 = mainView.findViewById(R.id.user_email1);
        userEmail2 = mainView.findViewById(R.id.user_email2);
        userEmail3 = mainView.findViewById(R.id.user_email3);
        userEmail4 = mainView.findViewById(R.id.user_email4);
        addMemberButton1 = mainView.findViewById(R.id.addmember1);
        addMemberButton2 = mainView.findViewById(R.id.addmember2);
        addMemberButton3 = mainView.findViewById(R.id.addmember3);
        addMemberButton4 = mainView.findViewById(R.id.addmember4);
        removeMemberButton1 = mainView.findViewById(R.id.removeMember1);
        removeMemberButton2 = mainView.findViewById(R.id.removeMember2);
        removeMemberButton3 = mainView.findViewById(R.id.removeMember3);
        removeMemberButton4 = mainView.findViewById(R.id.removeMember4);

        sharingLayout = mainView.findViewById(R.id.sharingLay);
        cancelLayout = mainView.findViewById(R.id.cancellay);
        kidCheckBox1 = mainView.findViewById(R.id.kid1);
        kidCheckBox2 = mainView.findViewById(R.id.kid2);
        kidCheckBox3 = mainView.findViewById(R.id.kid3);
        kidCheckBox4 = mainView.findViewById(R.id.kid4);
        upgradeLayout = mainView.findViewById(R.id.upgradelayout);
        addMoreMembersText = mainView.findViewById(R.id.addmoremembers_txt);
        cancelEvrorexGoldText = mainView.findViewById(R.id.cancel_magztergold);
        startReadingText = mainView.findViewById(R.id.startreading_txt);
        snackbarParent = mainView.findViewById(R.id.coordinatorLayout);
        upgradeButton = mainView.findViewById(R.id.btn_upgrade);

        // Reads the same screen_type resource that onCreate stored in screenType. "1" is reported
        // as Mobile, and any other value as Tablet.
        if (getString(R.string.screen_type).equalsIgnoreCase("1"))
            deviceType = "Mobile";
        else
            deviceType = "Tablet";

        platform = "Android";
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Diagonal in inches via Pythagoras on physical width and height. int / float gives float
        // division, so 1080 px at 400 xdpi is 2.7 in and 1920 px at 400 ydpi is 4.8 in, and
        // sqrt(7.29 + 23.04) = 5.51, which rounds to 6.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        screenInches = Math.round((float) Math.sqrt(x + y));
        screenSize = AppUtils.getScreenSize(getActivity());

        String regularText = getActivity().getResources().getString(R.string.family_sharing_txt);
        // The HTML fragment underlines the click_here text and colors it blue. Html.fromHtml turns
        // it into spans, and the whole subscribeText view handles the click.
        String clickableText = " <u><font color='#4A8CCD'>"  + getActivity().getResources().getString(R.string.click_here) + "</font></u> to subscribe or upgrade.";
        String finalText = regularText + clickableText;

        subscribeText.setText(Html.fromHtml(finalText), TextView.BufferType.SPANNABLE);
        // Reloads userDetails and may replace the text just set with the gold-user wording. The
        // forex lookup below depends on that reloaded userDetails.
        refreshSubscriptionState();

        // On phone layouts ("1") the fragment shows its own title and hides the divider. Other
        // screen types keep the layout defaults.
        if (screenType.equalsIgnoreCase("1")) {
            titleText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        }

        forexList.clear();
        // With no forex rows for the user's country, the code falls back to USD at rate "1" and
        // dcr "1". Otherwise it takes all three values from the first row.
        forexList = localDb.getForex(userDetails.getCountry_Code());
        if (forexList.size() == 0) {
            currencyCode = "USD";
            currencyRate = "1";
            currencyDcr = "1";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();
            currencyRate = forexList.get(0).getRate();
            currencyDcr = forexList.get(0).getDcr();
        }

        setClickListeners();

        // The upgrade button hands control to the host activity, which must implement
        // FamilyActionListener or the cast throws.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FamilyActionListener)getActivity()).onUpgradeRequested();
            }
        });
    }

    /**
     * Re-reads user details from a fresh MagazineDatabase. No user ID, or logged in without gold,
     * sets isSubscriptionPending true. Gold with an email sets it false and switches to the gold
     * text and active add icons. Gold without an email only shows the login snackbar and leaves
     * the flag unchanged.
     */
    public void refreshSubscriptionState() {
        // This local variable hides the localDb field, so the checks in this method run on a fresh
        // connection, while refreshChildList still uses the field.
        MagazineDatabase localDb = new MagazineDatabase(getActivity());
        if (!localDb.getDatabase().isOpen())
            localDb.openDatabase();

        userDetails = localDb.getUserDetails();

        // A null or empty user ID counts as signed out. The grey call-to-action text comes back
        // and the sharing slots are made visible.
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            String regularText = getResources().getString(R.string.family_sharing_txt);
            String clickableText = " <u><font color='#4A8CCD'>"  + getActivity().getResources().getString(R.string.click_here) + "</font></u> to subscribe or upgrade.";
            String finalText = regularText + clickableText;

            subscribeText.setText(Html.fromHtml(finalText), TextView.BufferType.SPANNABLE);

            if (sharingLayout.getVisibility() == View.GONE) {
                sharingLayout.setVisibility(View.VISIBLE);
            }

            // With no user ID, refreshChildList returns without a request. Only its offline branch
            // acts, by dismissing the loading dialog and showing the slots.
            refreshChildList();
            isSubscriptionPending = true;
        } else {

            // The blue add icons replace the grey ones only when the user has gold and a non-empty
            // email. refreshChildList then loads the current members.
            if (localDb.hasGoldSubscription(userDetails.getUuID(), "1")) {
                if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("")) {
                    subscribeText.setText(getResources().getString(R.string.family_sharing_txt_gold_user));
                    addMemberButton1.setImageResource(R.drawable.add_member);
                    addMemberButton2.setImageResource(R.drawable.add_member);
                    addMemberButton3.setImageResource(R.drawable.add_member);
                    addMemberButton4.setImageResource(R.drawable.add_member);

                    refreshChildList();
                    isSubscriptionPending = false;
                } else {
                    showSnackbar(getResources().getString(R.string.please_Login_continue));
                }
            } else {

                // Signed in without gold: refreshChildList installs kid checkbox listeners that
                // undo any tick, and the flag makes each email field open the add flow on touch.
                refreshChildList();
                isSubscriptionPending = true;
            }
        }
    }

    /**
     * Slots 1 to 4 get the same add, touch and remove handlers. Only the email field and checkbox
     * used differ.
     */
    private void setClickListeners() {

        // The add icon passes the slot's current text and checkbox to addChildMember, which checks
        // network, sign-in and gold before any request.
        addMemberButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailToAdd = userEmail1.getText().toString();
                addChildMember(userEmail1.getText().toString(), kidCheckBox1);
            }
        });

        // While isSubscriptionPending is true, a finger-down on the field runs addChildMember and
        // returns true. That consumes the event, so the field does not take the touch for editing.
        // When false, normal editing goes on.
        userEmail1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isSubscriptionPending) {
                            emailToAdd = userEmail1.getText().toString();
                            addChildMember(userEmail1.getText().toString(), kidCheckBox1);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        addMemberButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailToAdd = userEmail2.getText().toString();
                addChildMember(userEmail2.getText().toString(), kidCheckBox2);
            }
        });

        userEmail2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isSubscriptionPending) {
                            emailToAdd = userEmail2.getText().toString();
                            addChildMember(userEmail2.getText().toString(), kidCheckBox2);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        addMemberButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailToAdd = userEmail3.getText().toString();
                addChildMember(userEmail3.getText().toString(), kidCheckBox3);
            }
        });

        userEmail3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isSubscriptionPending) {
                            emailToAdd = userEmail3.getText().toString();
                            addChildMember(userEmail3.getText().toString(), kidCheckBox3);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });


        addMemberButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailToAdd = userEmail4.getText().toString();
                addChildMember(userEmail4.getText().toString(), kidCheckBox4);
            }
        });

        userEmail4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isSubscriptionPending) {
                            emailToAdd = userEmail4.getText().toString();
                            addChildMember(userEmail4.getText().toString(), kidCheckBox4);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        // The guard is cleared before the dialog opens, so further taps do nothing until the
        // dialog's dismiss listener sets it again.
        removeMemberButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRemoveChild) {
                    canRemoveChild = false;
                    emailToRemove = userEmail1.getText().toString();
                    showRemoveChildDialog();
                }
            }
        });

        removeMemberButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRemoveChild) {
                    canRemoveChild = false;
                    emailToRemove = userEmail2.getText().toString();
                    showRemoveChildDialog();
                }
            }
        });

        removeMemberButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRemoveChild) {
                    canRemoveChild = false;
                    emailToRemove = userEmail3.getText().toString();
                    showRemoveChildDialog();
                }
            }
        });

        removeMemberButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRemoveChild) {
                    canRemoveChild = false;
                    emailToRemove = userEmail4.getText().toString();
                    showRemoveChildDialog();
                }
            }
        });

        // Opens the confirmation for leaving a plan shared by someone else. The same one-dialog
        // guard pattern is used as for removing members.
        cancelEvrorexGoldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canCancelParent) {
                    canCancelParent = false;
                    showCancelParentDialog();
                }
            }
        });

        // Re-reads user details on click and starts the subscribe flow only for signed-out users
        // or users without gold. A tap by a gold user does nothing.
        subscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!localDb.getDatabase().isOpen())
                    localDb.openDatabase();

                userDetails = localDb.getUserDetails();

                if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                    openSubscribeFlow();
                } else {
                    if (!localDb.hasGoldSubscription(userDetails.getUuID(), "1")) {
                        openSubscribeFlow();
                    }
                }
            }
        });
    }

    /**
     * Shows the loading dialog, then checks in order: network, the isNewUser preference, user ID,
     * gold, and a non-empty email. Each failing check dismisses the dialog, and most show a
     * snackbar. On success the dialog stays up until the request's callback refreshes the list.
     */
    private void addChildMember(String emailId, AppCompatCheckBox kidCheckBox) {

        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();

            // A stored "1" sends the user to AppUtils.handleNewUser and no add request is made. A
            // missing key defaults to "0" and the checks continue.
            String isNew = UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0");
            if (isNew.equals("1")) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                AppUtils.handleNewUser(getActivity());
            } else {
                if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    showSnackbar(getResources().getString(R.string.please_Login_continue));
                    return;
                } else {
                    if (localDb.hasGoldSubscription(userDetails.getUuID(), "1")) {
                        // An empty field shows the empty-email snackbar. A ticked kid box sends
                        // "1" at once, and an unticked one asks through showKidDialog, which sends
                        // "1" or "0".
                        if (!emailId.equals("")) {
                            if (kidCheckBox.isChecked()) {
                                insertChild2("1", emailId);
                            } else {
                                showKidDialog(emailId);
                            }
                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            showSnackbar(getResources().getString(R.string.emailid_cannotbe_empty));
                        }
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                }
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * isKidChecked is sent as "1" or "0". Each known flag maps to one snackbar. Unknown flags show
     * nothing. A null body or flag throws inside the try, is printed and shows the add-failed
     * message. -9 and -10 share a
     * message.
     */
    private void insertChild2(String isKidChecked, final String emailId) {

        // The request carries the user ID, the child email, the device ID, the uuid, the device
        // type, the platform, the token and the kid flag, in the order insertChild takes them.
        String userID = userDetails.getUserID();
        String uuid = userDetails.getUuID();

        Call<Flag> projectCall = ApiClient.getApiService().insertChild(userID, emailId, androidId, uuid, deviceType, platform, deviceToken, isKidChecked);
        projectCall.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {

                // Inside the try, a reply with a null body or a null flag throws
                // NullPointerException. The catch prints it and, if the fragment is still added,
                // shows the could-not-include message.
                if (response != null) {
                    try {
                        String insertFlag = response.body().getFlag();
                        if (insertFlag.equalsIgnoreCase("1")) {

                            // On success ("1") an engagement event tagged as a Family Plan add
                            // goes out first, then the snackbar naming the added email, then a
                            // Flurry event.
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("OS", "Android");
                            params.put("Type", "Family Plan Page");
                            params.put("Action", "SP - Family Plan - Add");
                            params.put("Page", "Settings Page");
                            AppUtils.trackEngagement(appContext, params);

                            String msg = emailId + " " + getResources().getString(R.string.subscription_has_been_added_successfully);
                            showSnackbar(msg);
                            trackChildAdded(userDetails.getUserID(), emailId);
                        } else if (insertFlag.equalsIgnoreCase("0")) {

                            showSnackbar(getResources().getString(R.string.could_not_include_gold_subscription));
                        } else if (insertFlag.equalsIgnoreCase("-1")) {

                            showSnackbar(getResources().getString(R.string.user_id_Unique_dynamodb_id_is_not_matching));
                        } else if (insertFlag.equalsIgnoreCase("-2")) {

                            showSnackbar(getResources().getString(R.string.unique_dynamodb_id_is_missing));
                        } else if (insertFlag.equalsIgnoreCase("-3")) {

                            showSnackbar(getResources().getString(R.string.unique_device_id_is_missing));
                        } else if (insertFlag.equalsIgnoreCase("-4")) {

                            showSnackbar(getResources().getString(R.string.child_email_is_missing));
                        } else if (insertFlag.equalsIgnoreCase("-5")) {

                            showSnackbar(getResources().getString(R.string.user_id_is_missing));
                        } else if (insertFlag.equalsIgnoreCase("-6")) {

                            showSnackbar(getResources().getString(R.string.your_gold_subscription_has_already_been_cancelled));
                        } else if (insertFlag.equalsIgnoreCase("-7")) {

                            String msg = emailId + " " + getResources().getString(R.string.already_availed_subscription);
                            showSnackbar(msg);
                        } else if (insertFlag.equalsIgnoreCase("-8")) {

                            showSnackbar(getResources().getString(R.string.exceeded_number_of_sharing));
                        } else if (insertFlag.equalsIgnoreCase("-9")) {

                            showSnackbar(getResources().getString(R.string.you_do_not_have_gold_subscription));
                        } else if (insertFlag.equalsIgnoreCase("-10")) {
                            showSnackbar(getResources().getString(R.string.you_do_not_have_gold_subscription));
                        } else if (insertFlag.equalsIgnoreCase("-11")) {

                            showSnackbar(getResources().getString(R.string.we_could_not_find_this_user_in_our_records));
                        } else if (insertFlag.equalsIgnoreCase("-12")) {

                            showSnackbar(getResources().getString(R.string.invalid_emailid));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isAdded())
                            showSnackbar(getResources().getString(R.string.could_not_include_gold_subscription));
                    }
                }

                // Runs after every reply, whatever the flag, so the slots are redrawn from the
                // server. Its callback also dismisses the loading dialog shown by addChildMember.
                refreshChildList();
            }
            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });

    }

    /**
     * markcancel "1" comes from the remove-member dialog with the member's email. "2" comes from
     * the cancel-plan dialog with the user's own email. The request is sent only for users with a
     * user ID and gold.
     */
    private void cancelChildSubscription(final String parentEmailId, final String markcancel) {

        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();


            if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {

                return;
            } else {
                if (localDb.hasGoldSubscription(userDetails.getUuID(), "1")) {
                    String userID = userDetails.getUserID();
                    String uuid = userDetails.getUuID();

                    Call<Flag> projectCall = ApiClient.getApiService().parentCancel(userID, markcancel, parentEmailId, androidId, uuid ,deviceType,platform,deviceToken);
                    projectCall.enqueue(new Callback<Flag>() {
                        @Override
                        public void onResponse(Call<Flag> call, Response<Flag> response) {

                            // For "1" only the success flag has an effect: an engagement event for
                            // a Family Plan remove, a snackbar and a Flurry event. Other flags and
                            // parse errors are silent apart from a printed stack trace.
                            if (markcancel.equals("1")) {

                                if (response != null) {
                                    try {

                                        String deleteFlag = response.body().getFlag();
                                        if (deleteFlag.toString().equalsIgnoreCase("1")) {
                                            HashMap<String, Object> parms = new HashMap<>();
                                            parms.put("OS", "Android");
                                            parms.put("Type", "Family Plan Page");
                                            parms.put("Action", "SP - Family Plan - Remove");
                                            parms.put("Page", "Settings Page");
                                            AppUtils.trackEngagement(appContext, parms);

                                            String msg = parentEmailId + " " + getResources().getString(R.string.subscription_has_been_cancelled_successfully);
                                            showSnackbar(msg);
                                            trackChildRemoved(userDetails.getUserID(), parentEmailId, markcancel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // For "2", success drops the cached gold list and starts a background
                            // reload. It then returns the screen to the non-gold look with grey
                            // icons, the slots shown and the call-to-action text. Failure flags
                            // map to snackbars, and -2 and -5 share one message.
                            if (markcancel.equals("2")) {

                                if (response != null) {
                                    try {
                                        String deleteFlag = response.body().getFlag();
                                        if (deleteFlag.equalsIgnoreCase("1")) {
                                            String msg = parentEmailId + " " + getResources().getString(R.string.subscription_has_been_cancelled_successfully);
                                            showSnackbar(msg);
                                            trackChildRemoved(userDetails.getUserID(), parentEmailId, markcancel);

                                            localDb.deleteGoldList();

                                            // Runs on the thread pool, so it overlaps the
                                            // refreshChildList call below. Its onPostExecute calls
                                            // refreshSubscriptionState once the gold list has been
                                            // rebuilt.
                                            new LoadGoldListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                            sharingLayout.setVisibility(View.VISIBLE);
                                            cancelLayout.setVisibility(View.GONE);
                                            addMemberButton1.setImageResource(R.drawable.add_member_grey);
                                            addMemberButton2.setImageResource(R.drawable.add_member_grey);
                                            addMemberButton3.setImageResource(R.drawable.add_member_grey);
                                            addMemberButton4.setImageResource(R.drawable.add_member_grey);
                                            addMoreMembersText.setVisibility(View.GONE);

                                            String regularText = getResources().getString(R.string.family_sharing_txt);
                                            String clickableText = " <u><font color='#4A8CCD'>"  + getActivity().getResources().getString(R.string.click_here) + "</font></u> to subscribe or upgrade.";
                                            String finalText = regularText + clickableText;

                                            subscribeText.setText(Html.fromHtml(finalText), TextView.BufferType.SPANNABLE);

                                        } else if (deleteFlag.equalsIgnoreCase("0")) {

                                            showSnackbar(getResources().getString(R.string.subscription_has_not_been_cancelled));
                                        } else if (deleteFlag.equalsIgnoreCase("-6")) {

                                            showSnackbar(getResources().getString(R.string.user_id_is_missing));
                                        } else if (deleteFlag.equalsIgnoreCase("-2")) {

                                            showSnackbar(getResources().getString(R.string.unique_device_id_is_missing));
                                        } else if (deleteFlag.equalsIgnoreCase("-3")) {

                                            showSnackbar(getResources().getString(R.string.unique_dynamodb_id_is_missing));
                                        } else if (deleteFlag.equalsIgnoreCase("-4")) {

                                            showSnackbar(getResources().getString(R.string.is_parent_is_missing));
                                        } else if (deleteFlag.equalsIgnoreCase("-5")) {

                                            showSnackbar(getResources().getString(R.string.unique_device_id_is_missing));
                                        } else if (deleteFlag.equalsIgnoreCase("-1")) {

                                            showSnackbar(getResources().getString(R.string.user_id_Unique_dynamodb_id_is_not_matching));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Called for both markcancel values after any reply, so the slots
                            // follow the server and the loading dialog is dismissed in that
                            // request's callback.
                            refreshChildList();
                        }
                        @Override
                        public void onFailure(Call<Flag> call, Throwable t) {
                            t.printStackTrace();
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    });
                }
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * Opens an analytics session, logs one event and closes the session. Any exception goes to
     * ErrorReporter, so the network callback that called it goes on.
     */
    private void trackChildRemoved(String userId, String emailId, String markcancel) {
        String apiKey = AnalyticsConfig.getApiKey();
        try {
            FlurryAgent.onStartSession(getActivity(), apiKey);
            FlurryTracker analytics = new FlurryTracker(getActivity());
            analytics.logFamilyRemoveMember(userId, emailId, markcancel);
            FlurryAgent.onEndSession(getActivity());

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * The same single-event session pattern as trackChildRemoved, for an added member.
     */
    private void trackChildAdded(String userId, String childEmailId) {
        String apiKey = AnalyticsConfig.getApiKey();
        try {
            FlurryAgent.onStartSession(getActivity(), apiKey);
            FlurryTracker analytics = new FlurryTracker(getActivity());
            analytics.logFamilyAddMember(userId, childEmailId);
            FlurryAgent.onEndSession(getActivity());

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Fetches the member list only when online, signed in and holding gold. Signed-in users
     * without gold get checkbox guards instead. Offline, it dismisses the loading dialog and makes
     * sure some panel is visible.
     */
    private void refreshChildList() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                return;
            } else {
                if (localDb.hasGoldSubscription(userDetails.getUuID(), "1")) {
                    // Cleared before the call so index 0 is this fetch's response. Without
                    // clearing, the readers would keep seeing the first response ever added.
                    familySharingList.clear();
                    if (loadingDialog != null && !loadingDialog.isShowing())
                        loadingDialog.show();

                    String userID = userDetails.getUserID();
                    String uuid = userDetails.getUuID();
                    Call<FamilySharing> projectCall = ApiClient.getApiService().getChild(userID, androidId, uuid, deviceType,platform,deviceToken);
                    projectCall.enqueue(new Callback<FamilySharing>() {
                        @Override
                        public void onResponse(Call<FamilySharing> call, Response<FamilySharing> response) {

                            // Retrofit leaves body() null for a non-2xx reply. The list then stays
                            // empty and no view changes, and only the loading dialog is dismissed.
                            FamilySharing familySharingResponse = response.body();
                            if (familySharingResponse != null){
                                familySharingList.add(familySharingResponse);
                            }

                            if (familySharingList != null && familySharingList.size() >= 1) {
                                // Type "1" shows the member slots, "2" switches to the
                                // shared-by-someone-else panel, and "3" shows the upgrade panel.
                                // Any other type leaves the panels as they are.
                                if (familySharingList.get(0).getType() != null && familySharingList.get(0).getType().equals("1")) {
                                    if (sharingLayout.getVisibility() == View.GONE)
                                        sharingLayout.setVisibility(View.VISIBLE);
                                } else if (familySharingList.get(0).getType() != null && familySharingList.get(0).getType().equals("2")) {
                                    showChildSharing();
                                } else if (familySharingList.get(0).getType() != null && familySharingList.get(0).getType().equalsIgnoreCase("3")) {
                                    showUpgradeLayout();
                                }

                                // updateChildViews runs for every type, not only "1". It only
                                // fills slots when is_parent is "1", and the getActivity check
                                // avoids resource lookups after detachment.
                                if (getActivity() != null)
                                    updateChildViews();
                            }

                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                        @Override
                        public void onFailure(Call<FamilySharing> call, Throwable t) {
                            t.printStackTrace();
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    });


                } else {
                    // Without gold each checkbox click re-checks gold through the database and
                    // unticks the box if gold is still missing. A box therefore stays ticked only
                    // once gold exists.
                    kidCheckBox1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!localDb.hasGoldSubscription(userDetails.getUuID(), "1"))
                                kidCheckBox1.setChecked(false);
                        }
                    });

                    kidCheckBox2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!localDb.hasGoldSubscription(userDetails.getUuID(), "1"))
                                kidCheckBox2.setChecked(false);
                        }
                    });

                    kidCheckBox3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!localDb.hasGoldSubscription(userDetails.getUuID(), "1"))
                                kidCheckBox3.setChecked(false);
                        }
                    });

                    kidCheckBox4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!localDb.hasGoldSubscription(userDetails.getUuID(), "1"))
                                kidCheckBox4.setChecked(false);
                        }
                    });

                    if (sharingLayout.getVisibility() == View.GONE) {
                        sharingLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();

            // The slots are shown offline only when the cancel panel is also hidden, so a user
            // viewing a shared plan keeps that panel.
            if (sharingLayout.getVisibility() == View.GONE && cancelLayout.getVisibility() == View.GONE)
                sharingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from a blank state by unticking and enabling all boxes and calling resetChildFields.
     * Then, for a parent, it fills slots 1 to count and locks them. For example, childs [A, B]
     * with kids ["1", "0"] fill two disabled slots with box 1 ticked, leave slots 3 and 4 open,
     * and show "add 2".
     */
    private void updateChildViews() {
        kidCheckBox1.setChecked(false);
        kidCheckBox1.setEnabled(true);
        kidCheckBox2.setChecked(false);
        kidCheckBox2.setEnabled(true);
        kidCheckBox3.setChecked(false);
        kidCheckBox3.setEnabled(true);
        kidCheckBox4.setChecked(false);
        kidCheckBox4.setEnabled(true);
        String[] childEmailIdArray = familySharingList.get(0).getChilds();
        String[] kidArray = familySharingList.get(0).getKids();
        // Each index read below assumes kids has at least as many entries as childs. A count of 0
        // or above 4 matches no branch and leaves every slot empty and editable.
        int maximumCount = familySharingList.get(0).getChilds().length;

        resetChildFields();

        // Only a parent ("1") gets filled slots and the remaining-members text. For anyone else
        // the method stops after the blank reset.
        if (familySharingList.get(0).getIs_parent().equals("1")) {

            addMoreMembersText.setVisibility(View.VISIBLE);
            // The remaining-members text is add_member + count + add_member1, with 4 as the plan
            // size. Four members give 0 and hide the text.
            int membersToAdd = 4 - maximumCount;
            if (membersToAdd == 0) {

                addMoreMembersText.setVisibility(View.GONE);
            } else {
                addMoreMembersText.setText(getResources().getString(R.string.add_member) + " " + membersToAdd + " " + getResources().getString(R.string.add_member1));
                addMoreMembersText.setVisibility(View.VISIBLE);
            }

            if (maximumCount == 1) {
                addMemberButton1.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);

                userEmail1.setText(childEmailIdArray[0]);
                userEmail1.setEnabled(false);
                if (kidArray[0].equalsIgnoreCase("1")) {

                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {

                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }
            } else if (maximumCount == 2) {
                addMemberButton1.setVisibility(View.GONE);
                addMemberButton2.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);
                removeMemberButton2.setVisibility(View.VISIBLE);

                userEmail1.setText(childEmailIdArray[0]);
                userEmail2.setText(childEmailIdArray[1]);
                userEmail1.setEnabled(false);
                userEmail2.setEnabled(false);
                if (kidArray[0].equalsIgnoreCase("1")) {

                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {

                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }

                if (kidArray[1].equalsIgnoreCase("1")) {

                    kidCheckBox2.setChecked(true);
                    kidCheckBox2.setEnabled(false);
                } else {

                    kidCheckBox2.setChecked(false);
                    kidCheckBox2.setEnabled(false);
                }
            } else if (maximumCount == 3) {
                addMemberButton1.setVisibility(View.GONE);
                addMemberButton2.setVisibility(View.GONE);
                addMemberButton3.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);
                removeMemberButton2.setVisibility(View.VISIBLE);
                removeMemberButton3.setVisibility(View.VISIBLE);

                userEmail1.setText(childEmailIdArray[0]);
                userEmail2.setText(childEmailIdArray[1]);
                userEmail3.setText(childEmailIdArray[2]);
                userEmail1.setEnabled(false);
                userEmail2.setEnabled(false);
                userEmail3.setEnabled(false);
                if (kidArray[0].equalsIgnoreCase("1")) {

                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {

                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }
                if (kidArray[1].equalsIgnoreCase("1")) {

                    kidCheckBox2.setChecked(true);
                    kidCheckBox2.setEnabled(false);
                } else {
                    kidCheckBox2.setChecked(false);
                    kidCheckBox2.setEnabled(false);
                }
                if (kidArray[2].equalsIgnoreCase("1")) {

                    kidCheckBox3.setChecked(true);
                    kidCheckBox3.setEnabled(false);
                } else {

                    kidCheckBox3.setChecked(false);
                    kidCheckBox3.setEnabled(false);
                }
            } else if (maximumCount == 4) {
                addMemberButton1.setVisibility(View.GONE);
                addMemberButton2.setVisibility(View.GONE);
                addMemberButton3.setVisibility(View.GONE);
                addMemberButton4.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);
                removeMemberButton2.setVisibility(View.VISIBLE);
                removeMemberButton3.setVisibility(View.VISIBLE);
                removeMemberButton4.setVisibility(View.VISIBLE);

                userEmail1.setText(childEmailIdArray[0]);
                userEmail2.setText(childEmailIdArray[1]);
                userEmail3.setText(childEmailIdArray[2]);
                userEmail4.setText(childEmailIdArray[3]);
                userEmail1.setEnabled(false);
                userEmail2.setEnabled(false);
                userEmail3.setEnabled(false);
                userEmail4.setEnabled(false);
                if (kidArray[0].equalsIgnoreCase("1")) {

                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {

                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }
                if (kidArray[1].equalsIgnoreCase("1")) {

                    kidCheckBox2.setChecked(true);
                    kidCheckBox2.setEnabled(false);
                } else {

                    kidCheckBox2.setChecked(false);
                    kidCheckBox2.setEnabled(false);
                }
                if (kidArray[2].equalsIgnoreCase("1")) {

                    kidCheckBox3.setChecked(true);
                    kidCheckBox3.setEnabled(false);
                } else {

                    kidCheckBox3.setChecked(false);
                    kidCheckBox3.setEnabled(false);
                }
                if (kidArray[3].equalsIgnoreCase("1")) {

                    kidCheckBox4.setChecked(true);
                    kidCheckBox4.setEnabled(false);
                } else {

                    kidCheckBox4.setChecked(false);
                    kidCheckBox4.setEnabled(false);
                }
            }
        }

    }

    /**
     * Called from a network callback, so isAdded guards the resource lookups. The first childs
     * entry is stored as parentEmail for the cancel-plan dialog and shown in bold with the
     * shared_evrorex_gold text.
     */
    private void showChildSharing() {
        if (isAdded()) {
            sharingLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);

            String[] parentEmailIdArray = familySharingList.get(0).getChilds();
            if (parentEmailIdArray != null && parentEmailIdArray.length > 0) {
                parentEmail = parentEmailIdArray[0];
                String strShare = "<strong>" + parentEmailIdArray[0] + "</strong> " + getResources().getString(R.string.shared_evrorex_gold);
                startReadingText.setText(Html.fromHtml(strShare), TextView.BufferType.SPANNABLE);
            }
        }

    }

    /**
     * Hides both other panels. hideUpgradeLayout is the only shown path that hides it again, and
     * that path then refetches the list.
     */
    private void showUpgradeLayout() {
        sharingLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        upgradeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Baseline for updateChildViews: all add icons visible, all remove icons hidden, and the four
     * email fields empty and editable.
     */
    private void resetChildFields() {
        addMemberButton1.setVisibility(View.VISIBLE);
        addMemberButton2.setVisibility(View.VISIBLE);
        addMemberButton3.setVisibility(View.VISIBLE);
        addMemberButton4.setVisibility(View.VISIBLE);
        removeMemberButton1.setVisibility(View.GONE);
        removeMemberButton2.setVisibility(View.GONE);
        removeMemberButton3.setVisibility(View.GONE);
        removeMemberButton4.setVisibility(View.GONE);

        userEmail1.setText("");
        userEmail2.setText("");
        userEmail3.setText("");
        userEmail4.setText("");

        userEmail1.setEnabled(true);
        userEmail2.setEnabled(true);
        userEmail3.setEnabled(true);
        userEmail4.setEnabled(true);
    }

    /**
     * AppUtils.isSubscriptionAllowed picks between the host's subscribe and restrict callbacks.
     * Both need the activity to implement FamilyActionListener.
     */
    public void openSubscribeFlow() {
        if (AppUtils.isSubscriptionAllowed(getActivity())) {
            ((FamilyActionListener)getActivity()).onSubscribeRequested();
        } else
            ((FamilyActionListener)getActivity()).onRestrictUser();
    }

    public interface FamilyActionListener {
        void onSubscribeRequested();
        void onRestrictUser();
        void onUpgradeRequested();
    }

    /**
     * Starts the in-app web purchase for gold with request code 120. The reply reaches
     * onActivityResult's default branch, and its resultCode decides what follows.
     */
    public void openWebViewForGold(String userId, String emailId) {
        Intent webview = new Intent(getActivity(), WebViewActivity.class);
        webview.putExtra("userId", userId);
        webview.putExtra("magId", "");
        webview.putExtra("issueId", "");
        webview.putExtra("subscDuration", "");
        webview.putExtra("editionPrice", "");
        webview.putExtra("subscription", "2");
        webview.putExtra("itemId", "3");
        webview.putExtra("isNewstand", "0");
        webview.putExtra("priceIdentifier", "gold");
        webview.putExtra("cc_code", userDetails.getCountry_Code());
        webview.putExtra("email", emailId);
        startActivityForResult(webview, 120);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent responseData) {
        // Request code 0 is ignored. Every other code goes to the parent class and is then handled
        // by resultCode: 101 checks a purchase, 111 redraws the subscription state, and other
        // codes do nothing more.
        switch (requestCode) {
            case 0:
                break;

            default:
                super.onActivityResult(requestCode, resultCode, responseData);

                switch (resultCode) {
                    case 101:
                        try {
                            loadingDialog.show();
                            loadingDialog.setCancelable(false);
                            // A "gold" priceIdentifier reloads the user and runs the gold purchase
                            // check with restore off. Anything else runs a plain purchase check
                            // for the stored country code. A null Intent throws here and is only
                            // logged.
                            if (responseData.hasExtra("priceIdentifier") && responseData.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                                userDetails = localDb.getUserDetails();
                                evrorexGoldManager.setRestoring(false);
                                evrorexGoldManager.setActivity(getActivity());
                                evrorexGoldManager.setUserDetails(userDetails);
                                evrorexGoldManager.checkGoldPurchase(false);
                            } else {
                                evrorexGoldManager.checkPurchase(UserPrefs.getInstance(appContext).getCountryCode(appContext));
                            }

                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                        break;

                    case 111:
                        refreshSubscriptionState();
                        break;

                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the engagement tracking and UserPrefs calls made from network and
        // activity-result callbacks.
        appContext = context;
    }

    @Override
    public void onDestroy() {

        // Because the dialog is static, it is dismissed here so a dialog tied to this activity is
        // not left on screen after the fragment goes away.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The next refreshSubscriptionState, which runs during onCreateView, replaces this value with
     * a fresh database read.
     */
    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Confirms leaving a plan shared with this user. OK cancels with the user's own email and
     * markcancel "2". Any dismissal, including the one inside OK, sets canCancelParent again
     * through the dismiss listener.
     */
    private void showCancelParentDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.family_sharing_popup);
        dialog.show();

        screenSize = AppUtils.getScreenSize(getActivity());
        // Popup width as a share of screen width, in integer arithmetic. In portrait a diagonal
        // above 6 in gets 60%, otherwise 80%, and landscape gets 50%. For example, 1080 px in
        // portrait at 6 in gives 1080 * 80 / 100 = 864.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenInches > 6) {
                popupWidth = screenSize.x * 60 / 100;
            } else {
                popupWidth = screenSize.x * 80 / 100;
            }
        } else {
            popupWidth = screenSize.x * 50 / 100;
        }

        TextView subscribe_txt = dialog.findViewById(R.id.family_delete_text);
        subscribe_txt.setText(Html.fromHtml(getResources().getString(R.string.cancel_parent_evrorex_gold)+"<font color='#4A8CCD'> "+parentEmail+"</font>?"),TextView.BufferType.SPANNABLE);

        LinearLayout mLinear = dialog.findViewById(R.id.linear_family_sharing);
        // The width is applied to the content layout after show(), with height wrapping the text.
        mLinear.setLayoutParams(new LinearLayout.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView ok = dialog.findViewById(R.id.family_ok_text);
        TextView cancel = dialog.findViewById(R.id.family_cancel_text);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The bannerrefresh preference is set to true before the cancel request, whatever
                // that request returns.
                UserPrefs.getInstance(getActivity()).putBoolean("bannerrefresh", true);
                cancelChildSubscription(userDetails.getUsrEmail(), "2");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                canCancelParent = true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                canCancelParent = true;
            }
        });
    }

    /**
     * Asks before removing the member in emailToRemove. The dialog cannot be cancelled, so only OK
     * or Cancel closes it, and both go through the dismiss listener that sets canRemoveChild
     * again.
     */
    private void showRemoveChildDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.family_sharing_popup_new);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView titleText = dialog.findViewById(R.id.family_delete_text);
        titleText.setText(Html.fromHtml(getResources().getString(R.string.are_you_want_to_remove) + "<font color='#4A8CCD'> " + emailToRemove + "</font> " + getResources().getString(R.string.from_your_plan)), TextView.BufferType.SPANNABLE);

        TextView ok = dialog.findViewById(R.id.family_ok_text);
        TextView cancel = dialog.findViewById(R.id.family_cancel_text);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The window width depends on screenType: "1" gives 80% of the screen width, "2" gives
        // 60%, and anything else gives 50%. For example, 1080 px with type "2" gives 648 px.
        if (screenType.equalsIgnoreCase("1"))
            dialog.getWindow().setLayout((int) (screenWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        else if (screenType.equalsIgnoreCase("2"))
            dialog.getWindow().setLayout((int) (screenWidth * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT);
        else
            dialog.getWindow().setLayout((int) (screenWidth * 0.5), LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sends markcancel "1" with the email captured when the remove icon was tapped.
                cancelChildSubscription(emailToRemove, "1");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                canRemoveChild = true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canRemoveChild = true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled. Both branches call onPermissionResult, so the manager
        // gets the same call whether or not the permission was granted.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    evrorexGoldManager.onPermissionResult();

                } else {
                    evrorexGoldManager.onPermissionResult();
                }
                break;
        }
    }

    /**
     * Brings back the panels by refetching, because refreshChildList chooses the panel from the
     * server's type.
     */
    public void hideUpgradeLayout() {
        upgradeLayout.setVisibility(View.GONE);
        refreshChildList();
    }

    /**
     * Fetches the gold package list off the main thread, replaces the cached list and stamps the
     * reload time. onPostExecute then redraws the subscription state.
     */
    private class LoadGoldListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The request uses the user's uuid, "0", the stored country code and the device
                // ID. Any exception skips the cache update, but onPostExecute still runs.
                ArrayList packageList = webService.getGoldList(userDetails.getUuID(), "0", UserPrefs.getInstance(getActivity()).getCountryCode(getActivity()), Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                Logger.INSTANCE.logDebug("MagGoldList", packageList.size() + "");
                localDb.deleteGoldList();
                localDb.insertGoldList(userDetails.getUuID(), packageList);

                ContentValues values = new ContentValues();
                // The reload time is stored as epoch seconds in text. For example, 1700000000123
                // ms becomes "1700000000".
                values.put("mag_gold_lst_ad_dt", (System.currentTimeMillis() / 1000) + "");

                localDb.updateAppConfig(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // Only redraws while the fragment is attached, since refreshSubscriptionState uses
            // getActivity and resources.
            if (isAdded())
                refreshSubscriptionState();

            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Public hooks for the host. show makes the shared dialog non-cancelable, and hideProgress
     * uses hide(), which keeps the dialog for later show calls.
     */
    public void showProgress() {
        if (loadingDialog != null){
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }
    }

    public void hideProgress() {
        if (loadingDialog != null){
           loadingDialog.hide();
        }
    }

    /**
     * Asks whether the new member is a kid. Yes sends "1", No sends "0", and the dialog cannot be
     * cancelled, so one of them is always sent. The loading dialog from addChildMember stays up
     * until the request finishes.
     */
    private void showKidDialog(final String emailId) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.is_kid_layout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView title_txt = (TextView) dialog.findViewById(R.id.txt_error_message);
        TextView yes_txt = dialog.findViewById(R.id.yes);
        TextView no_txt = dialog.findViewById(R.id.no);
        title_txt.setText(getResources().getString(R.string.restrict_user));

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Uses the same width shares by screenType as the remove-member dialog.
        if (screenType.equalsIgnoreCase("1"))
            dialog.getWindow().setLayout((int) (screenWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        else if (screenType.equalsIgnoreCase("2"))
            dialog.getWindow().setLayout((int) (screenWidth * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT);
        else
            dialog.getWindow().setLayout((int) (screenWidth * 0.5), LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();

        yes_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertChild2("1", emailId);
                dialog.dismiss();
            }
        });

        no_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertChild2("0", emailId);
                dialog.dismiss();

            }
        });
    }
}

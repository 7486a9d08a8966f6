/*
 * Shows a dialog that cannot be cancelled, builds email-preference questions from the user's
 * consent JSON, and collects one answer per question through EmailPreferenceAdapter callbacks. It
 * then posts the answers to the preferences API and stores the user's login row locally. The
 * caller must set the public userNew and loginDetailsNew fields, and cleverTapId, before the view
 * is created, because onCreateView parses userNew at once and the submit path reads the other two.
 * Data moves from constructEmailPreferences into the adapter, and comes back through
 * updateEmailPreferences into emailPreferenceAnswerList. The submit button then sends it on to
 * submitEmailPreferences and finally saveUSRRecord, which notifies the host activity and dismisses
 * the dialog.
 */
package com.talvarex.evrorex.login;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.loginnew.EmailPreferenceAdapter;
import com.talvarex.evrorex.loginnew.model.Answer;
import com.talvarex.evrorex.loginnew.model.EmailPreferenceAnswer;
import com.talvarex.evrorex.loginnew.model.EmailPreferences;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;

import app.crypto.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.database.MagazineDatabase;

/**
 * The hosting activity must implement IEmailPreferenceDialog, because onCreateView casts
 * getActivity() to it.
 */
public class EmailPreferenceDialog extends DialogFragment implements EmailPreferenceAdapter.EmailPreferenceListener {

    private View view;

    /**
     * Must be set before onCreateView. Its getConsertDet() string is parsed as the question array,
     * and its ids, email, token and nickname go into the saved row.
     */
    public UserNew userNew;
    /**
     * Supplies country code, login type, name, image, graph id, gender and year, so it must be set
     * before submit can be pressed.
     */
    public LoginDetailsNew loginDetailsNew;
    private IEmailPreferenceDialog iEmailPreferenceDialog;
    private LoadingDialog evrorexProgress;
    /**
     * Sent as the ctp request parameter; a null value is put into the map unchanged.
     */
    public String cleverTapId;


    /**
     * Opened in onCreateView if it is not already open; saveUSRRecord writes the user row through
     * it.
     */
    private MagazineDatabase database;

    private RecyclerView recyclerViewEmailPreferences;
    private AppCompatButton btnSubmitEmailPref;
    /**
     * Holds the latest complete answer set reported by the adapter. It is emptied on every report
     * and refilled only when every question has an answer.
     */
    private List<EmailPreferenceAnswer> emailPreferenceAnswerList = new ArrayList<>();


    /**
     * Called on the host after the user row has been saved, so it can pick up the new state.
     */
    public interface IEmailPreferenceDialog {
        void syncEmailPrefWithActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        view = inflater.inflate(R.layout.email_preferences, container);

        // Throws ClassCastException if the host does not implement the interface. The reference is
        // cleared in onDetach and null-checked before use in saveUSRRecord.
        iEmailPreferenceDialog = (IEmailPreferenceDialog) getActivity();
        recyclerViewEmailPreferences = (RecyclerView) view.findViewById(R.id.recyclerview_email_preferences_fb_twitter);
        btnSubmitEmailPref = (AppCompatButton) view.findViewById(R.id.btn_continue_email_preference_fb_twitter);
        evrorexProgress = new LoadingDialog(getActivity());

        getDialog().setCanceledOnTouchOutside(false);


        /**
         * Page view tracking
         */
        if (getActivity() != null) {
            HashMap<String, String> EventData = new HashMap<String, String>();
            EventData.put("OS", "Android");
            EventData.put("Page", "EmailPreferenceDialogPage");
            AppUtils.trackPageView(getActivity(), EventData);
        }


        database = new MagazineDatabase(getActivity());
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }

        // Must run after the RecyclerView has been looked up, because it sets the adapter on it.
        constructEmailPreferences();

        // Created once and shared across clicks, so entries from an earlier attempt stay in it.
        // submitEmailPreferences also adds its fixed keys to this same map.
        final HashMap<String, String> params = new HashMap<>();

        btnSubmitEmailPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isValid = false;

                // Answers are checked in order. An entry with a null id, or a null or empty
                // answer, shows a toast and stops the loop with isValid false; an empty list shows
                // the same toast. For example, [(a,"1"),(b,"")] puts a=1, then hits b and aborts,
                // leaving a in params.
                if (emailPreferenceAnswerList.size() > 0) {

                    for (EmailPreferenceAnswer preferenceAnswer : emailPreferenceAnswerList) {

                        if (preferenceAnswer.getId() != null && preferenceAnswer.getAnswer() != null && !preferenceAnswer.getAnswer().equalsIgnoreCase("")) {
                            params.put(preferenceAnswer.getId(), preferenceAnswer.getAnswer());
                            isValid = true;
                        } else {
                            Toast.makeText(getActivity(), R.string.please_fill_all_the_feilds, Toast.LENGTH_SHORT).show();
                            isValid = false;
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_fill_all_the_feilds, Toast.LENGTH_SHORT).show();
                }

                // Only a pass in which every answer was accepted submits.
                if (isValid == true) {
                    submitEmailPreferences(params);
                }

            }
        });


        return view;
    }

    @Override
    public void onDetach() {
        iEmailPreferenceDialog = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the width to the screen and sizes the height to the content.
            // setCancelable(false) blocks dismissal with the back key, matching the outside-touch
            // setting made in onCreateView.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
        }
    }

    /**
     * Parses consertDet as a JSON array of objects with id, pref and an ans array of {id, option}.
     * If one question's object or ans array cannot be read, the error is printed and that question
     * then fails in the inner try and is skipped. A bad answer entry is skipped on its own. If
     * consertDet cannot be parsed as an array, the outer catch leaves the RecyclerView without an
     * adapter.
     */
    private void constructEmailPreferences() {

        try {
            List<EmailPreferences> emailPreferencesList = new ArrayList<>();
            List<Answer> answerList = new ArrayList<>();

            String consertDet = userNew.getConsertDet();

            JSONArray jsonArrayParentEmailPreferences = new JSONArray(consertDet);


            for (int i = 0; i < jsonArrayParentEmailPreferences.length(); i++) {
                // A fresh list per question keeps each question's answers separate.
                answerList = new ArrayList<>();
                JSONObject jsonObject = null;
                JSONArray jsonAnswerArray = null;
                try {
                    jsonObject = jsonArrayParentEmailPreferences.getJSONObject(i);
                    jsonAnswerArray = jsonObject.getJSONArray("ans");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    EmailPreferences emailPreferences = new EmailPreferences();
                    emailPreferences.setId(jsonObject.getString("id"));
                    emailPreferences.setPref(jsonObject.getString("pref"));

                    for (int j = 0; j < jsonAnswerArray.length(); j++) {

                        try {
                            JSONObject jsonAnswerObject = jsonAnswerArray.getJSONObject(j);
                            Answer answer = new Answer();
                            answer.setId(jsonAnswerObject.getString("id"));
                            answer.setOption(jsonAnswerObject.getString("option"));
                            answerList.add(answer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // A question whose answers all failed to parse is still listed, just without
                    // setAnswers.
                    if (answerList.size() > 0) {
                        emailPreferences.setAnswers(answerList);
                    }
                    emailPreferencesList.add(emailPreferences);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LinearLayoutManager layoutManagerEmailEvent = new LinearLayoutManager(getActivity());
            recyclerViewEmailPreferences.setLayoutManager(layoutManagerEmailEvent);
            // Passing this dialog as the listener routes the adapter's answer updates back into
            // updateEmailPreferences.
            RecyclerView.Adapter adapterEmailPreferences = new EmailPreferenceAdapter(emailPreferencesList, EmailPreferenceDialog.this);
            recyclerViewEmailPreferences.setAdapter(adapterEmailPreferences);
            adapterEmailPreferences.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies fields from userNew and loginDetailsNew into a ContentValues row for saveUserDetails,
     * after storing the token and resetting some UserPrefs keys. It then notifies the host and
     * dismisses both the loading dialog and this dialog. Any exception is printed, and the dialog
     * stays open.
     */
    private void saveUSRRecord() {
        try {
            String id = StringUtils.orDefault(userNew.getUserId(), "");
            String uuid = StringUtils.orDefault(userNew.getUuid(), "");
            String libId = StringUtils.orDefault(userNew.getLibraryId(), "");
            String email = StringUtils.orDefault(userNew.getEmail(), "");

            // For user ids -1, -2, 0 or -3 nothing is saved and the method returns early, so the
            // host is not notified and dismiss() is not reached.
            if (id.equals("-1") || id.equals("-2") || id.equals("0") || id.equals("-3"))
                return;

            // The token is written with commit(), which writes synchronously, and only when it is
            // non-empty.
            if (userNew != null && userNew.getToken() != null && !userNew.getToken().equalsIgnoreCase("")) {
                SharedPreferences sp = getActivity().getSharedPreferences("usersync", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("MGZ_TKN", userNew.getToken());
                editor.commit();
            }

            ContentValues content = new ContentValues();
            content.put("uuid", uuid);
            content.put("user_id", id);
            // Appending "" turns a null getter result into the text "null" rather than a null
            // column; the same holds for the fields below.
            content.put("lib_usr_id", libId + "");
            content.put("is_fb_usr", loginDetailsNew.getType() + "");
            // When getIs_fb() is "2", the name goes through StringUtils.decode before storage; any
            // other value stores it unchanged.
            if (loginDetailsNew.getIs_fb().equalsIgnoreCase("2")) {
                content.put("usr_f_name", StringUtils.decode(loginDetailsNew.getName()) + "");
            } else {
                content.put("usr_f_name", loginDetailsNew.getName() + "");
            }
            content.put("usr_email", email + "");
            content.put("usr_img", loginDetailsNew.getUsr_img() + "");
            content.put("fb_graph_id", loginDetailsNew.getFbGraphgId() + "");
            content.put("is_new_user", "0");
            content.put("gender", loginDetailsNew.getGender() + "");
            content.put("year", loginDetailsNew.getYear() + "");

            // A missing nickname is stored as an empty string rather than "null".
            if(userNew.getNickname() != null){
                content.put("nick_name", userNew.getNickname()+"");
            }
            else {
                content.put("nick_name", "");
            }
            // These UserPrefs keys are reset. The ids are kept only in the database row.
            UserPrefs.getInstance(getContext()).putStringValue("uid", "0");
            UserPrefs.getInstance(getContext()).putStringValue("uuid", "0");
            UserPrefs.getInstance(getContext()).putStringValue("email", "");
            UserPrefs.getInstance(getContext()).putStringValue("isNewUser", "0");

            // The row is written after the preference keys above are reset.
            database.saveUserDetails(content);

            if (iEmailPreferenceDialog != null) {
                iEmailPreferenceDialog.syncEmailPrefWithActivity();
            }
            evrorexProgress.dismiss();
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds fixed request fields to the answer map (type 6, uid, cc, dev, ctp, device_name, isLib 0
     * and lang), shows the loading dialog and sends the request asynchronously. Both the success
     * and failure callbacks end in saveUSRRecord, so the local row is written whether or not the
     * server accepted the answers.
     */
    private void submitEmailPreferences(HashMap<String, String> emailPreferencesParams) {
        try {

            evrorexProgress.show();

            emailPreferencesParams.put("type", "6");
            emailPreferencesParams.put("uid", userNew.getUserId());
            emailPreferencesParams.put("cc", loginDetailsNew.getCountry_code());
            emailPreferencesParams.put("dev", "android");
            emailPreferencesParams.put("ctp", cleverTapId);
            emailPreferencesParams.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
            emailPreferencesParams.put("isLib", "0");
            Log.v("Email Preference", "Email Preferences Params" + emailPreferencesParams);

            String locale = Locale.getDefault().getLanguage();
            // An empty or missing language code falls back to "en".
            if (locale == null || locale.equalsIgnoreCase("")) {
                locale = "en";
            }
            emailPreferencesParams.put("lang", locale);

            ApiServices apiServices = ApiServiceFactory.servicesHost();
            Call<Object> call = apiServices.submitPreferences(emailPreferencesParams);
            // When AnalyticsConfig.useTestKey is set, the first Call is replaced by the dev
            // endpoint before enqueue. Only one request is sent, because a Retrofit Call does
            // nothing until it is enqueued or executed.
            if (AnalyticsConfig.useTestKey) {
                call = apiServices.submitPreferencesDev(emailPreferencesParams);
            }

            call.enqueue(new Callback<Object>() {
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    t.printStackTrace();
                    evrorexProgress.dismiss();
                    saveUSRRecord();
                }

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // Retrofit also calls onResponse for HTTP error statuses, so any server reply
                    // counts as done. The null branch still saves, and saveUSRRecord dismisses the
                    // loading dialog itself.
                    if (response != null) {
                        Log.v("", "");
                        evrorexProgress.dismiss();
                        saveUSRRecord();
                    } else {
                        saveUSRRecord();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter callback. It clears the stored answers first and refills them only when the reported
     * list size equals the number of questions; otherwise it shows a toast. For example, 3
     * questions with 2 answered leaves the list empty, so a later submit press shows the same
     * message.
     */
    @Override
    public void updateEmailPreferences(List<EmailPreferenceAnswer> emailPreferenceAnswerList, int emailPreferenceListSize) {
        this.emailPreferenceAnswerList.clear();
        if (emailPreferenceListSize == emailPreferenceAnswerList.size()) {
            this.emailPreferenceAnswerList.addAll(emailPreferenceAnswerList);
        } else {
            Toast.makeText(getActivity(), R.string.please_fill_all_the_feilds, Toast.LENGTH_SHORT).show();
        }
    }
}

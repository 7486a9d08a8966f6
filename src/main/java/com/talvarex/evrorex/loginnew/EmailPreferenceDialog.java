/*
 * Shows a non-cancellable dialog of consent questions parsed from the user's JSON consent string,
 * collects one answer per question through the list adapter, and posts the answers to the server.
 * The caller must assign the public user, loginDetails and cleverTapId fields before showing it,
 * because onCreateView parses user at once and saving reads all three. The hosting activity must
 * implement SyncListener. After the adapter reports a complete answer set and continue is pressed,
 * the answers are submitted; whatever the reply, or on network failure, saveUSRRecord writes the
 * user to the local database and preferences, notifies the activity and dismisses.
 */
package com.talvarex.evrorex.loginnew;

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
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.loginnew.model.Answer;
import com.talvarex.evrorex.loginnew.model.EmailPreferenceAnswer;
import com.talvarex.evrorex.loginnew.model.EmailPreferences;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;

import app.database.MagazineDatabase;
import app.crypto.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailPreferenceDialog extends DialogFragment implements EmailPreferenceAdapter.EmailPreferenceListener {
    private View rootView;
    private RecyclerView recyclerView;
    private AppCompatButton continueButton;
    /**
     * Holds only the latest complete answer set from the adapter; it is cleared whenever the
     * adapter reports an incomplete one, so continue then finds it empty.
     */
    private List<EmailPreferenceAnswer> emailPreferences = new ArrayList<>();
    private LoadingDialog progressDialog;
    private MagazineDatabase database;
    /**
     * Public and assigned by the caller before the dialog is shown; onCreateView and saveUSRRecord
     * dereference them without checks.
     */
    public LoginDetailsNew loginDetails;
    public UserNew user;
    public String cleverTapId;
    /**
     * The hosting activity, cast in onCreateView and cleared in onDetach so late network callbacks
     * can't reach a detached activity.
     */
    private SyncListener listener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.email_preferences, container);
        // Throws ClassCastException if the activity does not implement SyncListener.
        listener = (SyncListener) getActivity();
        recyclerView = rootView.findViewById(R.id.recyclerview_email_preferences_fb_twitter);
        continueButton = rootView.findViewById(R.id.btn_continue_email_preference_fb_twitter);
        progressDialog = new LoadingDialog(getActivity());
        getDialog().setCanceledOnTouchOutside(false);
        database = new MagazineDatabase(getActivity());
        // Opens the database only when it is closed, since saveUSRRecord writes the user row
        // through it later.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        constructEmailPreferences();
        // A single map is shared by every click, and submitEmailPreferences adds its request
        // fields to this same map.
        final HashMap<String, String> answerMap = new HashMap<>();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Valid only when the list is non-empty and every entry has an id and a non-empty
                // answer; the first bad entry shows a toast and stops the loop, so with three
                // answers where the second is blank nothing is submitted.
                int size = emailPreferences.size();
                boolean isValid = false;
                if (size > 0) {
                    for (EmailPreferenceAnswer answer : emailPreferences) {
                        if (answer.getId() != null && answer.getAnswer() != null && !answer.getAnswer().equalsIgnoreCase("")) {
                            isValid = true;
                            answerMap.put(answer.getId(), answer.getAnswer());
                        } else {
                            isValid = false;
                            Toast.makeText(getActivity(), R.string.empty_validation, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.empty_validation, Toast.LENGTH_SHORT).show();
                }
                if (isValid) {
                    submitEmailPreferences(answerMap);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width with height fitted to the content; onStart also makes the dialog
            // non-cancelable on top of the outside-touch setting.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.setCancelable(false);
        }
    }

    @Override
    public void updateEmailPreferences(List preferences, int validate) {
        emailPreferences.clear();
        if (validate == preferences.size()) {
            emailPreferences.addAll(preferences);
        } else {
            Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a JSON array of objects with id, pref and an ans array of objects with id and
     * option; unreadable answer entries are skipped one by one, while a question whose object or
     * ans array can't be read makes the inner try fail and is dropped.
     */
    private void constructEmailPreferences() {
        try {
            String dataString = user.getConsertDet();
            List<EmailPreferences> preferences = new ArrayList<>();
            List<Answer> answers = new ArrayList<>();
            JSONArray dataArray = new JSONArray(dataString);
            for (int i = 0; i < dataArray.length(); i++) {
                // A fresh list for each question keeps answers from carrying over between
                // questions.
                answers = new ArrayList<>();
                JSONObject dataObject = null;
                JSONArray answerArray = null;
                try {
                    dataObject = dataArray.getJSONObject(i);
                    answerArray = dataObject.getJSONArray("ans");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    EmailPreferences preference = new EmailPreferences();
                    preference.setId(dataObject.getString("id"));
                    preference.setPref(dataObject.getString("pref"));
                    for (int j = 0; j < answerArray.length(); j++) {
                        try {
                            JSONObject answerObject = answerArray.getJSONObject(j);
                            Answer answer = new Answer();
                            answer.setId(answerObject.getString("id"));
                            answer.setOption(answerObject.getString("option"));
                            answers.add(answer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A question with no readable answers is still shown, but setAnswers is not
                    // called for it.
                    if (answers.size() > 0) {
                        preference.setAnswers(answers);
                    }
                    preferences.add(preference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only if the outer array parsed; a consent string that is not a JSON array
            // skips the adapter setup and leaves the list empty.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            EmailPreferenceAdapter adapter = new EmailPreferenceAdapter(preferences, this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds fixed fields to the user's answers (type "6", user id, country code, device, ids and
     * language) and posts them asynchronously.
     */
    private void submitEmailPreferences(final HashMap answerMap) {
        try {
            progressDialog.show();
            answerMap.put("type", "6");
            answerMap.put("uid", user.getUserId());
            answerMap.put("cc", loginDetails.getCountry_code());
            answerMap.put("dev", "android");
            answerMap.put("ctp", cleverTapId);
            answerMap.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
            answerMap.put("isLib", "0");

            Log.v("Email Preference", "Email Preferences Params" + answerMap);

            String langStr = java.util.Locale.getDefault().getLanguage();
            if (langStr==null||langStr.equalsIgnoreCase("")){
                langStr = "en";
            }
            answerMap.put("lang", langStr);

            ApiServices apiService = ApiServiceFactory.servicesHost();
            // The production call is created first and replaced when the test flag is set; only
            // the chosen call is enqueued.
            Call<Object> verifyPhoneCall = apiService.submitPreferences(answerMap);
            if (AnalyticsConfig.useTestKey) {
                verifyPhoneCall = apiService.submitPreferencesDev(answerMap);
            }
            verifyPhoneCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Callbacks can arrive after the dialog has gone; isAdded() keeps them from
                    // touching views or the activity.
                    if (!isAdded()) return;
                    // The reply's content and status are not inspected, so any response, including
                    // an error status, leads to saving the user locally.
                    if (response != null) {
                        Log.v("", "");
                        progressDialog.dismiss();
                        saveUSRRecord();
                    } else {
                        saveUSRRecord();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    t.printStackTrace();
                    // A network failure also saves locally, so the user record is kept even when
                    // the preferences never reached the server.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    saveUSRRecord();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the user only for a real id; for "-1", "-2", "-3" and "0" nothing is saved, the
     * listener is not called and the dialog stays open.
     */
    private void saveUSRRecord() {
        String userId = StringUtils.valueOrDefault(user.getUserId(), "");
        String uuId = StringUtils.valueOrDefault(user.getUuid(), "");
        String libUserId = StringUtils.valueOrDefault(user.getLibraryId(), "");
        String email = StringUtils.valueOrDefault(user.getEmail(), "");
        if (!userId.equals("-1") && !userId.equals("-2") && !userId.equals("0") && !userId.equals("-3")) {
            if (user != null) {
                // Stores the token in the usersync preferences only when it is non-empty; commit()
                // writes synchronously before the database row is built.
                if (user.getToken() != null && !user.getToken().equalsIgnoreCase("")) {
                    SharedPreferences userSync = getActivity().getSharedPreferences("usersync", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userSync.edit();
                    editor.putString("MGZ_TKN", user.getToken());
                    editor.commit();
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("uuid", uuId);
            contentValues.put("user_id", userId);
            // Concatenating with "" turns a null value into the text "null" rather than throwing.
            contentValues.put("lib_usr_id", "" + libUserId);
            contentValues.put("is_fb_usr", "" + loginDetails.getType());
            contentValues.put("usr_f_name", "" + loginDetails.getName());
            contentValues.put("usr_email", "" + email);
            contentValues.put("usr_img", "" + loginDetails.getUsr_img());
            contentValues.put("fb_graph_id", "" + loginDetails.getFbGraphgId());
            contentValues.put("is_new_user", "0");
            contentValues.put("gender", "" + loginDetails.getGender());
            contentValues.put("year", "" + loginDetails.getYear());
            if (user.getNickname() != null) {
                contentValues.put("nick_name", "" + user.getNickname());
            } else {
                contentValues.put("nick_name", "");
            }

            // Sets the uid and uuid preferences to "0", clears the email, and marks the user as
            // neither new nor a guest purchase.
            UserPrefs.getInstance(getContext()).putStringValue("uid", "0");
            UserPrefs.getInstance(getContext()).putStringValue("uuid", "0");
            UserPrefs.getInstance(getContext()).putStringValue("email", "");
            UserPrefs.getInstance(getContext()).putStringValue("isNewUser", "0");
            UserPrefs.getInstance(getContext()).putStringValue("guest_purchase", "0");
            // The activity is notified only after the user row has been written.
            database.saveUserDetails(contentValues);
            if (listener != null) {
                listener.syncEmailPrefWithActivity();
            }
            progressDialog.dismiss();
            // Allows state loss because this can run from a network callback after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Implemented by the hosting activity and called once the user row is saved.
     */
    public interface SyncListener {
        void syncEmailPrefWithActivity();
    }
}

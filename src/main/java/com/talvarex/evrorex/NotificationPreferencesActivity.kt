/*
 * Shows the user's push, SMS, WhatsApp and email notification preferences, loads them from the web
 * user service and saves changes back. onCreate reads userDetails from the local database; if a
 * transport is active, a background task fetches the lists. onPostExecute fills the three
 * non-email lists and binds each to a RecyclerView, and only then, for users with an email,
 * requests the email preferences asynchronously. Adapter callbacks route edits:
 * onPreferenceChanged saves the three non-email lists as one flat key/value map, and onPrefUpdated
 * posts the five email values. One non-cancelable LoadingDialog is shared by every request.
 */
package com.talvarex.evrorex

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.EmailNotificationAdapter
import app.adapters.NotificationPreferenceAdapter
import app.binding.NotificationPreferencesBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.EmailPref
import com.talvarex.evrorex.models.EmailPrefReq
import com.talvarex.evrorex.models.EmailPrefResp
import com.talvarex.evrorex.models.NotificationPref
import com.talvarex.evrorex.models.NotificationPrefResp
import com.talvarex.evrorex.models.NotificationReq
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class NotificationPreferencesActivity : AppCompatActivity(), NotificationPreferenceAdapter.PreferenceListener,
    EmailNotificationAdapter.EmailPrefListener {
    private lateinit var notificationPrefAdapter: NotificationPreferenceAdapter
    private lateinit var whatsappPrefAdapter: NotificationPreferenceAdapter
    private lateinit var userDetails: UserDetails
    private lateinit var dbHelper: MagazineDatabase
    private var progressDialog: LoadingDialog? = null
    private lateinit var binding: NotificationPreferencesBinding
    /**
     * These list instances are passed to the adapters, and both save paths read current values
     * back from them, so they must not be replaced with new lists after binding.
     */
    private val notificationSettings = ArrayList<NotificationPref>()
    private val smsPreferences = ArrayList<NotificationPref>()
    private val whatsappPreferences = ArrayList<NotificationPref>()
    private val emailPreferences = ArrayList<NotificationPref>()
    /**
     * Sent as the language field in both list and save requests; it stays "en" when the device
     * locale reports no language.
     */
    private var language = "en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationPreferencesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dbHelper = MagazineDatabase(this)
        dbHelper.openDatabase()
        // Taken once here; every request below reads userID from this snapshot.
        userDetails  = dbHelper.userDetails

        if (Locale.getDefault().language != null && Locale.getDefault().language != "") {
            language = Locale.getDefault().language
        }

        // Made non-cancelable so the user cannot dismiss it while a request is still running.
        progressDialog = LoadingDialog(this, true)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(false)

        // Without a transport the screen shows only the no-internet message, and nothing retries
        // the load later.
        if (AppUtils.hasActiveTransport(this)) {
            showProgressDialog()
            loadNotificationPreferences()
        } else {
            binding.txtNoInternet.visibility = View.VISIBLE
            binding.layoutContent.visibility = View.GONE
            dismissProgressDialog()
        }

        binding.back.setOnClickListener { v: View? -> onBackClicked() }

        val data: MutableMap<String, String> = HashMap()
        data["OS"] = "Android"
        data["Page"] = "Notification Settings Page"
        // The map is created as a HashMap, so this cast always holds.
        AppUtils.trackPageView(this, data as HashMap<String, String>)
    }

    override fun onPrefUpdated(notificationPref: NotificationPref?) {
        showProgressDialog()

        // Sends all five email values on every change, read by index in the order
        // loadEmailPreferences added them: eoffer, enotifications, etrends, earticle, edigest.
        // This callback depends on those five entries existing.
        ApiClientFactory().webUserService().submitEmailPreferences(
            UserPrefs.getInstance(this).getUserTokenFrom(this),
            EmailPrefReq(
                emailPreferences[0].value,
                emailPreferences[1].value,
                emailPreferences[2].value,
                emailPreferences[3].value,
                emailPreferences[4].value,
                userDetails.userID)
        ).enqueue(object: Callback<EmailPrefResp> {
            // Success and failure are handled the same way: only the dialog is closed, and the
            // response body is not read.
            override fun onResponse(call: Call<EmailPrefResp>, response: Response<EmailPrefResp>) {
                dismissProgressDialog()
            }

            override fun onFailure(call: Call<EmailPrefResp>, t: Throwable) {
                dismissProgressDialog()
            }
        })
    }

    private fun loadNotificationPreferences() {
        object : CoroutineAsyncTask<Void?, Void?, NotificationPrefResp?>("getNotificationPreferences") {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            /**
             * Uses a blocking Retrofit execute(). Any exception is printed and turned into a null
             * result, which onPostExecute treats the same as an empty response.
             */
            override fun doInBackground(vararg params: Void?): NotificationPrefResp? {
                var notificationPrefResp: NotificationPrefResp? = null
                try {
                    // The "list" action asks for the stored preferences. The save path in
                    // onPreferenceChanged sends "save" as its type.
                    val prefRequest = NotificationReq("list", language, userDetails.userID, "android")

                    val response = ApiClientFactory().webUserService()
                        .getNotificationPreferences(
                            UserPrefs.getInstance(this@NotificationPreferencesActivity)
                                .getUserTokenFrom(this@NotificationPreferencesActivity), prefRequest).execute()

                    notificationPrefResp = response.body()
                } catch (e:Exception) {
                    e.printStackTrace()
                }
                return notificationPrefResp
            }

            override fun onPostExecute(notificationPrefResp: NotificationPrefResp?) {
                super.onPostExecute(notificationPrefResp)
                // Only notificationSettings is checked for content. When it is empty or the
                // response is null, only the dialog is closed, and layoutContent is left as it
                // was.
                if (notificationPrefResp != null && notificationPrefResp.notificationSettings != null && notificationPrefResp.notificationSettings.size > 0) {
                    notificationSettings.addAll(notificationPrefResp.notificationSettings)
                    smsPreferences.addAll(notificationPrefResp.smsPreferenses)
                    whatsappPreferences.addAll(notificationPrefResp.whatsappPreferenses)

                    //Load notification settings
                    binding.recyclerViewNotfnPref.layoutManager =
                        LinearLayoutManager(this@NotificationPreferencesActivity)
                    binding.recyclerViewNotfnPref.setHasFixedSize(true)
                    notificationPrefAdapter = NotificationPreferenceAdapter(
                        false,
                        this@NotificationPreferencesActivity,
                        notificationSettings,
                        this@NotificationPreferencesActivity
                    )
                    binding.recyclerViewNotfnPref.adapter = notificationPrefAdapter

                    //Load SMS Preferences
                    binding.recyclerViewSmsPref.layoutManager =
                        LinearLayoutManager(this@NotificationPreferencesActivity)
                    binding.recyclerViewSmsPref.setHasFixedSize(true)
                    // The SMS adapter is the only one built with true as its first argument. The
                    // push and WhatsApp adapters get false.
                    binding.recyclerViewSmsPref.adapter = NotificationPreferenceAdapter(
                        true,
                        this@NotificationPreferencesActivity,
                        smsPreferences,
                        this@NotificationPreferencesActivity
                    )

                    //Load Whatsapp Preferences
                    binding.recyclerWhatsappPref.layoutManager =
                        LinearLayoutManager(this@NotificationPreferencesActivity)
                    binding.recyclerWhatsappPref.setHasFixedSize(true)
                    whatsappPrefAdapter = NotificationPreferenceAdapter(
                        false,
                        this@NotificationPreferencesActivity,
                        whatsappPreferences,
                        this@NotificationPreferencesActivity
                    )
                    binding.recyclerWhatsappPref.adapter = whatsappPrefAdapter

                    //Load Email Preferences
                    if (userDetails.usrEmail != null && userDetails.usrEmail.isNotEmpty()) {
                        loadEmailPreferences()
                    }

                    // Content becomes visible before the email request returns. The email section
                    // appears later, in its own callback.
                    binding.layoutContent.visibility = View.VISIBLE
                    dismissProgressDialog()
                } else {
                    dismissProgressDialog()
                }
            }
        }.execute()
    }

    private fun onBackClicked() {
        finish()
    }

    override fun onPreferenceChanged() {
        object : CoroutineAsyncTask<Void?, Void?, JsonObject?>("onClickOfSaveValues") {
            override fun onPreExecute() {
                super.onPreExecute()
                showProgressDialog()
            }

            override fun doInBackground(vararg params: Void?): JsonObject? {
                var responseBody: JsonObject? = null
                try {
                    // The merged order is push, then SMS, then WhatsApp. buildPreferenceMap keeps
                    // the last value for a repeated key, so a WhatsApp entry with the same key as
                    // a push entry wins.
                    val allPref = ArrayList<NotificationPref>()
                    allPref.addAll(notificationSettings)
                    allPref.addAll(smsPreferences)
                    allPref.addAll(whatsappPreferences)
                    val prefValuesMap = buildPreferenceMap(allPref)
                    // These fixed fields are set after the preference keys, so they overwrite any
                    // preference whose key is type, os, lang or uid.
                    prefValuesMap["type"] = "save"
                    prefValuesMap["os"] = "android"
                    prefValuesMap["lang"] = language
                    prefValuesMap["uid"] = userDetails.userID
                    val call = ApiClientFactory().webUserService().saveNotificationPreferences(
                        UserPrefs.getInstance(this@NotificationPreferencesActivity)
                            .getUserTokenFrom(this@NotificationPreferencesActivity), prefValuesMap
                    )
                    val response = call?.execute()
                    if (response != null) {
                        responseBody = response.body()
                    }
                } catch (e:Exception) {
                    e.printStackTrace()
                }
                return responseBody
            }

            /**
             * The response body is ignored. The only visible effect of saving is that the dialog
             * closes.
             */
            override fun onPostExecute(jsonObject: JsonObject?) {
                super.onPostExecute(jsonObject)
                dismissProgressDialog()
            }
        }.execute()
    }

    /**
     * Flattens the preferences into a key-to-value map. For example, [(k1,"1"),(k2,"0"),(k1,"0")]
     * becomes {k1="0", k2="1"}.
     */
    private fun buildPreferenceMap(prefList:ArrayList<NotificationPref>):HashMap<String,String> {
        val prefMap = HashMap<String,String>()
        for(pref in prefList) {
            prefMap[pref.key]= pref.value
        }
        return prefMap
    }

    private fun showProgressDialog() {
        // The isShowing check keeps overlapping requests from showing the dialog twice.
        if (progressDialog != null && !progressDialog!!.isShowing) progressDialog!!.show()
    }

    private fun dismissProgressDialog() {
        // Network callbacks can arrive after the activity is destroyed, and dismissing a dialog
        // attached to a destroyed activity's window is skipped here.
        if (!isDestroyed) {
            if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
        }
    }

    private fun loadEmailPreferences() {
        ApiClientFactory()
            .webUserService()
            .getEmailPreferences(
                UserPrefs.getInstance(this)
                    .getUserTokenFrom(this),
                EmailPref(userDetails.userID))
            .enqueue(object : Callback<EmailPrefResp> {
                override fun onResponse(call: Call<EmailPrefResp>, response: Response<EmailPrefResp>) {
                    // An unsuccessful or empty response returns early, so the email section stays
                    // hidden. onFailure does the same by doing nothing.
                    if (!response.isSuccessful || response.body() == null) return
                    // Round-trips the body through Gson into an untyped Map so that fields are
                    // read by their JSON names. Gson parses JSON numbers in such a map as Double,
                    // so 1 becomes "1.0", while string values pass through unchanged.
                    val opsStr = Gson().toJson(response.body())
                    val opsMap = Gson().fromJson(opsStr, Map::class.java)

                    // Prefixing "" turns each value into a string, and a missing key becomes
                    // "null". The order of these five adds fixes the indices that onPrefUpdated
                    // reads.
                    emailPreferences.add(NotificationPref("", resources.getString(R.string.notifiaction_desc_1), "eoffer", ""+opsMap["eoffer"]))
                    emailPreferences.add(NotificationPref("", resources.getString(R.string.notification_desc_2),  "enotifications", ""+opsMap["enoti"]))
                    emailPreferences.add(NotificationPref("", resources.getString(R.string.notification_desc_3),  "etrends", ""+opsMap["etrend"]))
                    emailPreferences.add(NotificationPref("", resources.getString(R.string.notification_desc_4), "earticle", ""+opsMap["earticle"]))
                    // The edigest entry takes its value from the response field eartweekend.
                    emailPreferences.add(NotificationPref("", resources.getString(R.string.notification_desc_5), "edigest", ""+opsMap["eartweekend"]))

                    binding.recyclerViewEmailPref.layoutManager =
                        LinearLayoutManager(this@NotificationPreferencesActivity)
                    binding.recyclerViewEmailPref.setHasFixedSize(true)
                    binding.recyclerViewEmailPref.adapter = EmailNotificationAdapter(
                        this@NotificationPreferencesActivity,
                        emailPreferences,
                        this@NotificationPreferencesActivity
                    )
                    binding.layoutEmailPreferences.visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<EmailPrefResp>, t: Throwable) {

                }
            })

    }
}

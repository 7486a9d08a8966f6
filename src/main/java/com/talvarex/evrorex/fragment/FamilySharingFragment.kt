/*
 * Shows and manages the family-sharing state of the signed-in user: it reads the local user record
 * and gold access from the database, then asks the family-share service for the member list and
 * switches between the sharing, upgrade and cancel layouts by the returned type. Member removal
 * and cancelling a shared plan go through confirmation dialogs into removeMember, whose callback
 * always reloads the list. onViewCreated must set up the loading dialog, request parameters and
 * database before anything fetches. Purchase results come back through onActivityResult into
 * GoldSubscription, and navigation requests go to the hosting activity through
 * FamilySharingListener.
 */
package com.talvarex.evrorex.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.talvarex.evrorex.AddFamilyMemberActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.UpgradeGoldPlanActivity
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.models.FamilyShare
import com.talvarex.evrorex.models.Flag
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.FlurryTracker
import com.talvarex.evrorex.utils.GoldSubscription
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.LoadingDialog
import com.flurry.android.FlurryAgent

import androidx.core.content.ContextCompat

import app.adapters.FamilyMembersAdapter
import app.binding.FragmentFamilySharingBinding
import app.database.MagazineDatabase
import app.evrorex.client.MagazineApiClient

import java.util.concurrent.TimeUnit

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also acts as the adapter's FamilyListener, so taps on member rows come back here as
 * onMemberRemoved and onAddMember.
 */
class FamilySharingFragment : Fragment(), FamilyMembersAdapter.FamilyListener {
    /**
     * Filled from the fragment arguments in onCreate; nothing else in this class reads either
     * value.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned in onCreateView, so any method that touches binding must only run once the view
     * exists.
     */
    private lateinit var binding: FragmentFamilySharingBinding
    /**
     * Created in onViewCreated before loadUserDetails runs, because that call may show it; the
     * null-safe calls make show and dismiss do nothing before then.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Loaded from the database in loadUserDetails and can be replaced through setUserDetails or
     * after a purchase result; most request calls read userID and uuID from it.
     */
    private var userDetails: UserDetails? = null
    private var countryCode: String? = null
    private var platform: String? = null
    private var screenType: String? = null
    private var androidId: String? = null
    private var dbHelper: MagazineDatabase? = null
    /**
     * Rounded screen diagonal in inches, computed in onViewCreated.
     */
    private var screenDiagonal = 0
    private var listener: FamilySharingListener? = null
    private var goldSubscription: GoldSubscription? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Inflated layout found by id in onCreateView; updateUpgradeViews shows or hides it.
     */
    private var interactiveLayout: View? = null
    private var upgradeButton: Button? = null
    /**
     * Set by displayParentEmail when the service reports type "2", and later shown in the cancel
     * dialog; it stays empty until then.
     */
    private var parentEmail: String = ""
     /**
      * Runs only when the user has active gold access for "1". It reads the first gold record,
      * splits its mids by "_" and picks the layouts from fields 0, 3 and 4. Fields 3 and 4 are
      * indexed directly, so mids must have at least five parts or the lookup throws.
      */
     private fun updateUpgradeViews() {
        // Both dbHelper and userDetails are dereferenced with !!, so this needs loadUserDetails to
        // have run first.
        if (dbHelper!!.hasActiveGoldAccess(userDetails!!.uuID, "1")) {
            var magazineGolds = dbHelper!!.getMagGold(userDetails!!.uuID, "1")
            // With no record or an empty mids, the else branch at the end hides the interactive
            // layout and shows the upgrade layout.
            if (magazineGolds.size > 0 && !magazineGolds[0].mids.equals("", ignoreCase = true)) {
                val golds = magazineGolds[0].mids.split("_")
                    .toTypedArray()
                if (golds[0].equals("1", ignoreCase = true)) {
                    val start = magazineGolds[0].sd.toLong()
                    val end = magazineGolds[0].ed.toLong()
                    // Length of the gold period in whole days, truncated from seconds: sd 0 and ed
                    // 2,851,199 gives 32 days, and ed 2,851,200 gives 33.
                    val diffToDays = TimeUnit.DAYS.convert(end - start, TimeUnit.SECONDS)
                    // Fields 3 and 4 both "0", or "1" then "0", keep the interactive layout
                    // visible. The 32-day test leads to the same result on both sides.
                    if (golds[3].equals("0", ignoreCase = true) && golds[4].equals(
                            "0", ignoreCase = true
                        )
                    ) {
                        if (diffToDays <= 32) {
                            if (interactiveLayout != null) {
                                interactiveLayout!!.visibility = View.VISIBLE
                            }
                        } else {
                            if (interactiveLayout != null) {
                                interactiveLayout!!.visibility = View.VISIBLE
                            }

                        }
                    } else if (golds[3].equals("1", ignoreCase = true) && golds[4].equals(
                            "0", ignoreCase = true
                        )
                    ) {
                        if (diffToDays <= 32) {
                            if (interactiveLayout != null) {
                                interactiveLayout!!.visibility = View.VISIBLE
                            }
                        } else {
                            if (interactiveLayout != null) {
                                interactiveLayout!!.visibility = View.VISIBLE
                            }
                        }
                    } else if (golds[3].equals("1", ignoreCase = true) && golds[4].equals(
                            "1",
                            ignoreCase = true
                        )
                    ) {
                        // Fields 3 and 4 both "1" hide both the interactive and the upgrade
                        // layouts.
                        interactiveLayout?.visibility = View.GONE
                        if (binding.upgradeLayout != null) {
                            binding.upgradeLayout?.visibility = View.GONE
                        }
                    }
                } else {
                    // Field 0 is not "1": for field pairs "0/0" and "1/0" the sharing text
                    // switches to the upgrade message and the member list is hidden. Other pairs
                    // leave the views unchanged.
                    if (golds[3].equals("0", ignoreCase = true) && golds[4].equals(
                            "0", ignoreCase = true
                        )
                    ) {
                        binding.sharingLayout?.visibility = View.VISIBLE
                        binding.sharingContentText.text =
                            resources.getString(R.string.family_sharing_txt_upgrade)
                        interactiveLayout?.visibility = View.GONE
                        binding.upgradeLayout?.visibility = View.GONE
                        if (binding.familyShareList != null) {
                            binding.familyShareList?.visibility = View.GONE
                        }
                    } else {
                        if (golds[3].equals("1", ignoreCase = true) && golds[4].equals(
                                "0", ignoreCase = true
                            )
                        ) {
                            interactiveLayout?.visibility = View.GONE
                            binding.upgradeLayout?.visibility = View.GONE
                            binding.sharingLayout?.visibility = View.VISIBLE
                            binding.familyShareList?.visibility = View.GONE
                            binding.sharingContentText.text =
                                resources.getString(R.string.family_sharing_txt_upgrade)
                        }


                    }
                }
            } else {
                // Reached when there is no usable gold record, even though gold access is active.
                interactiveLayout?.visibility = View.GONE
                binding.upgradeLayout?.visibility = View.VISIBLE
            }
        }
    }

     /**
      * The "" prefix turns the message into a String before the toast is built.
      */
     private fun showToast(message: String) {
        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show()
    }

     /**
      * Shows the sharing layout with the not-subscribed text plus an underlined click-here link,
      * and hides the cancel layout. The text depends on whether the currency is Indian. The click
      * itself is handled by the sharingContentText listener set in onViewCreated.
      */
     private fun showSubscribePrompt() {
        val text =
            if (AppUtils.isIndianCurrency(activity)) resources.getString(R.string.family_sharing_txt_india) else resources.getString(
                R.string.family_sharing_txt
            )
        // The colour goes into the font tag as the decimal ARGB int from ContextCompat.getColor.
        // Html.fromHtml turns the tags into spans.
        binding.sharingContentText?.setText(
            Html.fromHtml(
                "$text <u><font color=${context?.let { ContextCompat.getColor(it, R.color.magColor) }}>${requireActivity().resources.getString(R.string.click_here)}</font></u> to subscribe or upgrade."
            ),
            TextView.BufferType.SPANNABLE
        )
        binding.sharingLayout?.visibility = View.VISIBLE
        binding.cancelGoldLayout?.visibility = View.GONE
    }

     /**
      * Sends an async request for the member list with the user ids, device id and
      * screen/platform/country values set up in onViewCreated and loadUserDetails. Both callbacks
      * dismiss the loading dialog, so this also closes any dialog shown by loadUserDetails or
      * removeMember. A failed or non-2xx response, or an empty body, leaves the views unchanged.
      */
     private fun loadChildren() {
        val apiService = ApiServiceFactory.mobileV4NlGfpService()
        // screenType, platform and androidId are null if this runs before onViewCreated assigns
        // them.
        val call: Call<FamilyShare?>? = apiService.getChilds(userDetails?.userID, androidId, userDetails?.uuID, screenType, platform, countryCode)
        call?.enqueue(object : Callback<FamilyShare?> {
             override fun onFailure(call: Call<FamilyShare?>, t: Throwable) {
                dismissLoadingDialog()
            }
            override fun onResponse(
                call: Call<FamilyShare?>,
                response: Response<FamilyShare?>
            ) {
                dismissLoadingDialog()
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val familyShare = response.body()
                        val lstEmails = familyShare?.childs

                        // The elvis binds tighter than ==, so a null type is compared as "-1" and
                        // falls to the final else branch, which checks is_parent.
                        if (response.body()?.type ?: "-1" == "1") {
                            binding.sharingLayout?.visibility = View.VISIBLE
                            binding.upgradeLayout?.visibility = View.GONE
                            binding.cancelGoldLayout?.visibility = View.GONE
                            // With fewer than four entries an extra "0" item is appended to the
                            // list. For example, two emails become a three-item list ending in
                            // "0". A list that already has four items is left as it is.
                            if ((lstEmails?.count() ?: 0) < 4) {
                                lstEmails?.add("0")
                            }
                            // The adapter is only built while the fragment has an activity. The
                            // list is passed with !!, so type "1" expects childs to be present.
                            binding.familyShareList?.let {
                                it.adapter = activity?.let {
                                    FamilyMembersAdapter(
                                        this@FamilySharingFragment,
                                        it,
                                        lstEmails!!
                                    )
                                }
                            }

                        } else if (response.body()?.type ?: "-1" == "2") {
                            // Type "2": only the cancel layout is shown, and the first list entry
                            // is kept as the parent email for the cancel dialog.
                            binding.sharingLayout?.visibility = View.GONE
                            binding.upgradeLayout?.visibility = View.GONE
                            binding.cancelGoldLayout?.visibility = View.VISIBLE
                            displayParentEmail(lstEmails!![0])
                        } else if (response.body()?.type ?: "-1" == "3") {
                            // Type "3" hides sharing and cancel, and shows the upgrade layout only
                            // when the stored upgrade SKU type is "singlepayment",
                            // case-insensitively.
                            binding.sharingLayout?.visibility = View.GONE
                            binding.cancelGoldLayout?.visibility = View.GONE
                            if (UserPrefs.getInstance(activity).getStringPref("upgrade_sku_type").equals("singlepayment",true)){
                                binding.upgradeLayout?.visibility = View.VISIBLE
                            }

                        } else if (response.body()?.type ?: "-1" == "0") {
                            binding.sharingLayout?.visibility = View.VISIBLE
                            binding.cancelGoldLayout?.visibility = View.GONE
                        } else {
                            // Any other type, including a missing one, shows the sharing layout
                            // only when is_parent is "0" (null counts as "-1").
                            if (response.body()?.is_parent ?: "-1" == "0") {
                                binding.sharingLayout?.visibility = View.VISIBLE
                                binding.cancelGoldLayout?.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Opens an analytics session, logs the removal with the user id, member email and parent
     * state, then ends the session. Any exception is reported instead of being thrown, so a
     * logging failure never interrupts removal handling.
     */
    private fun logFamilyEvent(userID:String, memberId:String, parentState:String){
        try {
            FlurryAgent.onStartSession(requireActivity())
            FlurryTracker(activity)
                .logFamilyRemoveMember(userID,memberId, parentState)
            FlurryAgent.onEndSession(requireActivity())
        }catch (e:Exception){
            ErrorReporter.logException(e)
        }
    }

    /**
     * False for a null, empty or "0" user id; the sharing-text click uses this to decide on the
     * subscribe action.
     */
    private fun hasValidUserId(): Boolean {
        return userDetails?.userID != null && userDetails?.userID!!.isNotEmpty() && userDetails?.userID != "0"
    }

     /**
      * Opens the upgrade screen only when a network transport is active; otherwise a long toast
      * asks the user to check the connection.
      */
     private fun openUpgradePlan() {
        if (AppUtils.hasActiveTransport(activity)) {
            startActivity(Intent(activity, UpgradeGoldPlanActivity::class.java))
        } else {
            Toast.makeText(
                activity,
                activity?.resources?.getString(R.string.please_check_your_internet),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Confirmation for removing one member: on OK it flags a banner refresh and calls removeMember
     * with isParent "1". Cancel only closes the dialog.
     */
    @SuppressLint("InflateParams")
    private fun showRemoveMemberDialog(childMailID: String) {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.family_sharing_popup, null)

        val alertDialog = AlertDialog.Builder(activity).setView(view).show()

        // Builds HTML of the form "<prompt><font color=N> email</font> <suffix>", and
        // Html.fromHtml renders it.
        val message = StringBuilder(resources.getString(R.string.are_you_want_to_remove))
        message.append("<font color=")
            .append(context?.let { ContextCompat.getColor(it, R.color.magColor) })
            .append("> ")
            .append(childMailID)
            .append(
                "</font> "
            )
            .append(resources.getString(R.string.from_your_plan))


        view.findViewById<TextView>(R.id.txtFamilyShare)!!.setText(
            Html.fromHtml(message.toString()), TextView.BufferType.SPANNABLE
        )
        val txtOk = view.findViewById<TextView>(R.id.txtOk)!!
        txtOk.setOnClickListener {
            alertDialog.dismiss()
            UserPrefs.getInstance(activity).setBoolean("bannerrefresh", true)
            removeMember(childMailID, "1")
        }

        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)!!
        txtCancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Same popup layout as the member dialog, but it asks to cancel the shared plan of
     * parentEmail. On OK it removes the current user's own email with isParent "2".
     */
    private fun showCancelParentDialog() {
        @SuppressLint("InflateParams") val inflater = LayoutInflater.from(activity)
        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.family_sharing_popup, null)

        val alertDialog = AlertDialog.Builder(activity).setView(view).show()

        val message = StringBuilder(resources.getString(R.string.cancel_parent_evrorex_gold))
        message.append("<font color=").append(context?.let { ContextCompat.getColor(it, R.color.magColor) })
            .append("> ")
            .append(parentEmail).append("</font>")
            .append("?")


        view.findViewById<TextView>(R.id.txtFamilyShare)!!.setText(
            Html.fromHtml(message.toString()), TextView.BufferType.SPANNABLE
        )

        val txtOk = view.findViewById<TextView>(R.id.txtOk)!!
        txtOk.setOnClickListener {
            alertDialog.dismiss()
            UserPrefs.getInstance(activity).setBoolean("bannerrefresh", true)
            // The account email is passed here, not parentEmail, so the request names the member
            // who is leaving.
            removeMember(userDetails!!.usrEmail, "2")
        }
        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)!!
        txtCancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Sends the cancel request only when a transport is active, the user id is non-null and
     * non-empty, and gold access is active. If the id or gold check fails it returns silently
     * without a toast. isParent picks the handling: "1" is a parent removing a member, "2" is a
     * member cancelling a shared plan.
     */
    private fun removeMember(emailId: String, isParent: String) {
        if (AppUtils.hasActiveTransport(activity)) {
            if ((userDetails!!.userID != null) && (userDetails!!.userID != "")) {
                if (dbHelper?.hasActiveGoldAccess(userDetails?.uuID, "1")!!) {
                    // This dialog is not dismissed in onResponse; the loadChildren call at the end
                    // of the response dismisses it when the list request finishes.
                    showLoadingDialog()

                    ApiServiceFactory.mobileV4NlGfpService()
                        .parentCancel(
                            userDetails?.userID,
                            isParent,
                            emailId,
                            androidId,
                            userDetails?.uuID,
                            screenType,
                            platform,
                            countryCode
                        ).enqueue(object : Callback<Flag?> {
                            override fun onFailure(call: Call<Flag?>, t: Throwable) {
                                dismissLoadingDialog()
                                t.printStackTrace()
                            }

                            override fun onResponse(
                                call: Call<Flag?>,
                                response: Response<Flag?>
                            ) {

                                // For a member removal only flag "1" is acted on: it tracks the
                                // engagement, shows a toast and logs the event. Other flags and a
                                // null body (the !! throws into the catch) show nothing.
                                if (isParent == "1") {
                                    try {
                                        if (response.body()!!.flag.toString()
                                                .equals("1", ignoreCase = true)
                                        ) {
                                            val hsAnalytics = HashMap<String, String>()
                                            hsAnalytics["OS"] = "Android"
                                            hsAnalytics["Landing Page"] = "Family Plan Page"
                                            hsAnalytics["Engagement"] = "SP - Family Plan - Remove"
                                            hsAnalytics["Page"] = "Settings Page"
                                            AppUtils.trackEngagement(activity, hsAnalytics)

                                            resources
                                                .getString(R.string.share_account_has_been_cancelled_successfully)
                                                .let {
                                                    showToast(" $it")
                                                }
                                            logFamilyEvent(userDetails!!.userID,emailId,isParent)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                // For a plan cancellation each known flag has its own toast. On
                                // "1" the local gold state is reset and the sharing text switches
                                // back to the subscribe prompt.
                                if (isParent == "2") {
                                    try {
                                        val flag: String? = response.body()!!.flag.toString()
                                        if (flag.equals("1", ignoreCase = true)) {
                                            // isParent is always "2" inside this branch, so the
                                            // toast uses the share-account-cancelled text.
                                            val text = if (isParent == "1") {
                                                "$emailId ${resources.getString(R.string.subscription_has_been_cancelled_successfully)}"
                                            } else {
                                                " ${resources.getString(R.string.share_account_has_been_cancelled_successfully)}"
                                            }
                                            showToast(text)
                                            logFamilyEvent(userDetails!!.userID,emailId,isParent)
                                            dbHelper?.resetGoldState()
                                            // Saves the current time in whole epoch seconds, e.g.
                                            // 5,999 ms is stored as "5".
                                            val values = ContentValues()
                                            values.put(
                                                "mag_gold_lst_ad_dt",
                                                "" + System.currentTimeMillis() / 1000
                                            )
                                            dbHelper?.saveUserDetails(values)
                                            val text1 =
                                                if (AppUtils.isIndianCurrency(activity)) resources.getString(
                                                    R.string.family_sharing_txt_india
                                                ) else resources.getString(R.string.family_sharing_txt)
                                            binding.sharingContentText?.setText(
                                                Html.fromHtml(
                                                    "$text1 <u><font color=${context?.let { ContextCompat.getColor(it, R.color.magColor) }}>${requireActivity().resources.getString(R.string.click_here)}</font></u> to subscribe or upgrade."
                                                ),
                                                TextView.BufferType.SPANNABLE
                                            )

                                        } else if (flag.equals("0", ignoreCase = true)) {
                                            showToast(resources.getString(R.string.subscription_has_not_been_cancelled))
                                        } else if (flag.equals("-6", ignoreCase = true)) {
                                            showToast(resources.getString(R.string.user_id_is_missing))
                                        } else if (flag.equals("-2", ignoreCase = true)) {
                                            showToast(resources.getString(R.string.unique_device_id_is_missing))
                                        } else if (flag.equals("-3", ignoreCase = true)) {
                                            showToast(resources.getString(R.string.unique_dynamodb_id_is_missing))
                                        } else if (flag.equals("-4", ignoreCase = true)) {
                                            showToast(resources.getString(R.string.is_parent_is_missing))
                                        } else if (flag.equals("-5", ignoreCase = true)) {
                                            showToast(resources.getString(R.string.unique_device_id_is_missing))
                                        } else if (flag.equals("-1", ignoreCase = true)) {
                                            showToast(resources.getString(R.string.user_id_Unique_dynamodb_id_is_not_matching))
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                // Runs after every response, whatever the flag, so the layouts
                                // match the server's list and the loading dialog is closed.
                                loadChildren()
                            }
                        })
                }
            }

        } else {
            showToast(resources.getString(R.string.please_check_your_internet))
        }
    }

    /**
     * Skips the update if the fragment is no longer added, since the response can arrive after it
     * has left its activity.
     */
    private fun displayParentEmail(parentEmailId: String) {
        if (!isAdded) return
        binding.emailText?.text = parentEmailId
        parentEmail = parentEmailId
    }

    /**
     * Sends the listener a subscribe request when AppUtils.isVodafoneSpReferral is true, otherwise
     * a sign-in request. Nothing happens if no listener is attached.
     */
    private fun dispatchSubscribeAction() {
        if (AppUtils.isVodafoneSpReferral(activity)) {
            listener?.onSubscribeRequested()
        } else {
            listener?.onSignInRequested()
        }
    }

    /**
     * Opens a fresh database helper on each call and reloads the user. With no user id it shows
     * the subscribe prompt and stops. With active gold and an email it sets the gold text and
     * fetches members, or shows the no-internet message when offline. Without gold it shows the
     * subscribe prompt. Only IllegalStateException is caught, the kind Fragment throws when
     * resources or activity are used while detached.
     */
    fun loadUserDetails() {
        try {
            val dbHelper = MagazineDatabase(activity)
            this.dbHelper = dbHelper
            if (!this.dbHelper!!.database!!.isOpen) {
                this.dbHelper!!.openDatabase()
            }
            userDetails = this.dbHelper!!.getUserDetails()
            // Falls back to "US" when no user or no country code is stored.
            countryCode = userDetails?.country_Code ?: "US"
            if (userDetails?.userID ?: "" == "") {
                showSubscribePrompt()
                return
            }

            if (this.dbHelper!!.hasActiveGoldAccess(
                    userDetails?.uuID,
                    "1"
                )
            ) {//User have active subscription
                // An active gold user without an email gets no text change and no fetch.
                if (userDetails?.usrEmail ?: "" != "") {
                    if (AppUtils.isIndianCurrency(activity)){
                        binding.sharingContentText.text =
                            resources.getString(R.string.family_sharing_txt_gold_user_india)
                    }else{
                        binding.sharingContentText.text =
                            resources.getString(R.string.family_sharing_txt_gold_user)
                    }

                    if (AppUtils.hasActiveTransport(activity)) {
                        showLoadingDialog()
                        binding.noInternetText?.visibility = View.GONE
                        loadChildren()
                    } else {
                        binding.noInternetText?.let {
                            it.text = resources.getString(R.string.no_internet)
                            it.visibility = View.VISIBLE
                        }
                    }
                }
            } else {//User is not using active subscription
                showSubscribePrompt()
            }
        } catch (e: IllegalStateException) {
            ErrorReporter.logException(e)
        }
    }

    /**
     * Returns early if the fragment is not added or is detached, because callbacks can arrive
     * after the view is gone.
     */
    fun dismissLoadingDialog() {
        if (!isAdded || isDetached) return
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Called by the adapter when a member's remove action is tapped. The confirmation dialog opens
     * only while online; offline it shows the no-internet text instead.
     */
    override fun onMemberRemoved(email: String) {
        if (AppUtils.hasActiveTransport(activity)) {
            binding.noInternetText?.visibility = View.GONE
            showRemoveMemberDialog(email)
        } else {
            binding.noInternetText?.let {
                it.text = resources.getString(R.string.no_internet)
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only shows the dialog when onViewCreated has created it.
     */
    fun showLoadingDialog() {
        loadingDialog?.show()
    }

     /**
      * Starts the add-member screen with request code 123.
      */
     override fun onAddMember() {
        startActivityForResult(
            Intent(activity, AddFamilyMemberActivity::class.java), 123
        )
    }

     /**
      * A result code of 123 reloads the member list. Result 101 either shows the subscription
      * dialog (when priceIdentifier is "gold") or verifies the purchase with the stored token, and
      * 111 reloads the user. The loading dialog is dismissed at the end in all cases.
      */
     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 123) {
            loadChildren()
        }
        if (requestCode != 0) {
            super.onActivityResult(requestCode, resultCode, data)
            when (resultCode) {
                101 -> {
                    try {
                        showLoadingDialog()
                        if (data != null) {
                            if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier")
                                    .equals("gold", true)
                            ) {
                                // Reloads the user record from the database before it is passed to
                                // the subscription dialog.
                                userDetails = dbHelper?.userDetails
                                goldSubscription?.setAlreadyGoldUser(false)
                                goldSubscription?.setContext(activity)
                                goldSubscription?.setUserDetails(userDetails)
                                goldSubscription?.showSubscriptionDialog(false)
                            } else {
                                goldSubscription?.verifyPurchase(
                                    UserPrefs.getInstance(activity).getUserTokenFrom(activity)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        ErrorReporter.logException(e)
                    }
                }
                111 -> {

                    loadUserDetails()
                }
            }
        }
        // Closes the loading dialog shown for result 101 after the synchronous calls above return.
        dismissLoadingDialog()
    }

    /**
     * Must be implemented by the host activity: onAttach casts the context to it.
     */
    interface FamilySharingListener {
        fun onSignInRequested()
        fun onSubscribeRequested()

        fun onManageRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity does not implement
        // FamilySharingListener.
        listener = context as FamilySharingListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    /**
     * Inflates the binding and sets the background, icon and two-line upgrade text on the
     * interactive layout. The null-safe lookups skip a view that is missing from the layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFamilySharingBinding.inflate(inflater, container, false)
        val view = binding.rootView
        interactiveLayout = view.findViewById(R.id.interactive_layout_2)
        upgradeButton = view.findViewById(R.id.btn_upgrade)
        interactiveLayout?.background = ContextCompat.getDrawable(
            requireContext(), R.color.settings_background
        )
        interactiveLayout?.findViewById<ImageView?>(R.id.img_upgrade)
            ?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.family_sharing
                )
            )
        interactiveLayout?.findViewById<TextView?>(R.id.text_upgrade)?.let {
            it.text = it.resources.getString(R.string.upgrade_your_evrorex_gold_plan_to_n_download_your_favorite_titles_and_n_access_them_offline)
            it.maxLines = 2
            it.minLines = 2
        }
        return view
    }

     /**
      * Refreshes the upgrade views on every resume, but only when the stored upgrade SKU type is
      * "subscription", case-insensitively. An empty value returns at once.
      */
     override fun onResume() {
        super.onResume()
        if (UserPrefs.getInstance(activity).getStringPref("upgrade_sku_type")
                .isEmpty()
        ) {
            return
        }
        if (UserPrefs.getInstance(activity).getStringPref("upgrade_sku_type") != null && UserPrefs.getInstance(activity).getStringPref("upgrade_sku_type").equals("subscription", true)) {
            updateUpgradeViews()
        }

    }

     /**
      * Order matters here: the loading dialog, screenType, platform and androidId must exist
      * before loadUserDetails, which may show the dialog and send them in loadChildren.
      * GoldSubscription is built after it because loadUserDetails assigns dbHelper.
      */
     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.familyShareList?.layoutManager = LinearLayoutManager(activity)
        loadingDialog = LoadingDialog(activity, false)
        progressDialog = ProgressDialog(activity, R.style.Theme_PurchaseMessage)
        // The screen_type resource decides the string sent as screenType: "1" gives "Mobile" and
        // any other value gives "Tablet".
        screenType =
            if (getString(R.string.screen_type) == "1") "Mobile" else "Tablet"
        platform = "Android"

        androidId = Settings.Secure.getString(
            requireActivity().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        loadUserDetails()
        goldSubscription = GoldSubscription(
            activity, progressDialog, dbHelper, MagazineApiClient(activity)
        )
        goldSubscription?.setUserDetails(userDetails)

        // Diagonal in inches from the pixel counts and physical dpi. For example, 1080×1920 px at
        // 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59, which rounds to 5.
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels

        // Finding the screen size (width and height) in inches
        val dWi = ((width.toDouble() / dm.xdpi).pow(2.0))
        val dHi = ((height.toDouble() / dm.ydpi).pow(2.0))

        screenDiagonal = sqrt(dWi + dHi).toFloat().roundToInt()

        // Same SKU check as onResume, so the upgrade views are set once the user has loaded.
        if (UserPrefs.getInstance(activity).getStringPref("upgrade_sku_type")
                .isNotEmpty()) {
            if (UserPrefs.getInstance(activity).getStringPref("upgrade_sku_type") != null && UserPrefs.getInstance(activity).getStringPref("upgrade_sku_type").equals("subscription", true)) {
                updateUpgradeViews()
            }
        }


        // The cancel-plan button opens the confirmation only while online; otherwise it shows the
        // no-internet text.
        binding.cancelGoldButton.setOnClickListener {
            if(AppUtils.hasActiveTransport(activity)){
                binding.noInternetText?.visibility = View.GONE
                showCancelParentDialog()
            }else{
                binding.noInternetText?.let {
                    it.text = resources.getString(R.string.no_internet)
                    it.visibility = View.VISIBLE
                }
            }
        }
        binding.upgradeButton?.setOnClickListener {
            listener?.onManageRequested()
        }

        // The sharing text acts as the subscribe link only when there is no valid user id or no
        // active gold access. A missing uuID is sent as "0".
        binding.sharingContentText?.setOnClickListener {
            if (!hasValidUserId() || !dbHelper?.hasActiveGoldAccess(
                    userDetails?.uuID ?: "0",
                    "1"
                )!!
            ) {
                dispatchSubscribeAction()
            }
        }

        // The upgrade button is hidden when the currency is Indian. For everyone else a click
        // tracks an upgrade engagement and then opens the upgrade plan.
        if (AppUtils.isIndianCurrency(requireContext())){
            upgradeButton?.visibility = View.GONE
        }
        upgradeButton?.setOnClickListener(View.OnClickListener {
            val hsAnalytics = HashMap<String?, String?>()
            hsAnalytics["OS"] = "Android"
            hsAnalytics["Landing Page"] = "FSP - Gold Upgrade Page"
            hsAnalytics["Engagement"] = "Upgrade"
            hsAnalytics["Page"] = "Settings Page"
            AppUtils.trackEngagement(activity, hsAnalytics)
            openUpgradePlan()
        })

    }

    /**
     * Replaces the cached user. A later loadUserDetails call overwrites it with the database copy.
     */
    fun setUserDetails(userDetails: UserDetails?) {
        this.userDetails = userDetails
    }

    companion object Factory {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Puts both values into the arguments bundle under the keys that onCreate reads back.
         */
        fun newInstance(param1: String, param2: String) =
            FamilySharingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

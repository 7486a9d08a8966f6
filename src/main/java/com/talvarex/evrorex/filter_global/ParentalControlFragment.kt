/*
 * Lets the user pick an age rating from four rows and applies the choice only after a password
 * screen confirms it. On view creation it derives the effective rating from stored preferences and
 * the database user record, then seeds the adapter and the host's FilterResultListener with it. A
 * tap reaches onAgeRatingSelected, which either shows an access-denied dialog or keeps the row and
 * label as pending and starts ParentalControlPasswordActivity for request 100. onActivityResult
 * applies the pending choice only when that request returns result code 200. The rating values
 * pass between age labels ("3", "7", "13", "17") and numeric codes (1, 2, 3, 8) through the three
 * mapping helpers.
 */
package com.talvarex.evrorex.filter_global

import callback.FilterResultListener

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import app.binding.FilterParentalControlBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.FilterParental
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs

import kotlin.math.max
import kotlin.math.min

class ParentalControlFragment : Fragment(), FilterParentalAdapter.AgeRatingListener {

    private var param1: String? = null
    private var param2: String? = null

    private var evrorexDBHelper: MagazineDatabase? = null
    private var userDetails: UserDetails? = null

    /**
     * Set from the host in onAttach and cleared in onDetach. Calls go through null checks, so
     * reports made while detached are dropped.
     */
    private var activityCallback: FilterResultListener? = null

    private var adapter: FilterParentalAdapter? = null
    /**
     * Pending row and label from the last accepted tap. They are kept across the password screen
     * so that onActivityResult can apply them.
     */
    private var selectedPosition = 0
    private var selectKey: String = "8"

    private val ageArr = arrayOf("3", "5", "7", "8")
    private var isFirst: Boolean = true

    private var _binding: FilterParentalControlBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that span throws.
     */
    private val binding get() = _binding!!

    companion object {
        private const val DEFAULT_AGE_LIMIT = 8

        fun newInstance(param1: String, param2: String): ParentalControlFragment {
            val fragment = ParentalControlFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FilterResultListener. Otherwise the cast throws
        // ClassCastException.
        activityCallback = context as FilterResultListener?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Opens the database if needed and reads the user record once. Age checks later use this
        // snapshot, so record changes made after onCreate are not seen.
        evrorexDBHelper = MagazineDatabase(activity)
        if (!evrorexDBHelper!!.database.isOpen) {
            evrorexDBHelper!!.openDatabase()
        }

        userDetails = evrorexDBHelper!!.userDetails
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FilterParentalControlBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        activityCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.parentalControlRecyclerview.layoutManager = LinearLayoutManager(activity)

        val parentalArr = ArrayList<FilterParental>()
        parentalArr.add(FilterParental(resources.getStringArray(R.array.filter_parental)[0], R.drawable.three_plus, "3+"))
        parentalArr.add(FilterParental(resources.getStringArray(R.array.filter_parental)[1], R.drawable.seven_plus, "7+"))
        parentalArr.add(FilterParental(resources.getStringArray(R.array.filter_parental)[2], R.drawable.thirteen_plus, "13+"))
        parentalArr.add(FilterParental(resources.getStringArray(R.array.filter_parental)[3], R.drawable.seventeen_plus, "17+"))

        // The adapter is only built while an activity is present. The same computed rating both
        // checks the initial row and is reported to the host at once.
        activity?.let {
            adapter = FilterParentalAdapter(this, it, parentalArr, computeEffectiveAgeRating())
            activityCallback?.onAgeRatingSelected(computeEffectiveAgeRating())
        }

        binding.parentalControlRecyclerview.adapter = adapter

        binding.btnSetPassword.setOnClickListener {
            // Before a password exists the screen is started with mode 0 and a result is expected.
            // Afterwards it starts with mode 2 and no result, so returning from it changes nothing
            // here.
            if (isFirst) openPasswordScreen(0, true) else openPasswordScreen(2, false)
        }
        changeButtonText()
    }

    override fun onAgeRatingSelected(selectedPosition: Int, ageRating: String) {
        // The tapped label becomes a code, for example "13" becomes 3 and "17" becomes 8. That
        // code is checked against each limit below, and the first failing check shows a dialog and
        // stops.
        val usageAge = toRatingCode(AppUtils.parseIntSafe(ageRating))
        val userParentalAge = AppUtils.parseIntSafe(toAgeCode(AppUtils.parseIntSafe(UserPrefs.getInstance(activity).getStringWithDefault("parental_age", "8"))))
        val userAgeRating = AppUtils.parseIntSafe(UserPrefs.getInstance(context).getStringWithDefault("age_rating", ""))
        val selectedParentalControl : Boolean = UserPrefs.getInstance(activity).getBoolean("selected_parental_control", false)

        // Only an ageBlock value of "1" denies every choice, before any rating check.
        if (userDetails?.ageBlock!=null && userDetails?.ageBlock!!.isNotEmpty() && userDetails?.ageBlock == "1") {
            val msg : String = resources.getString(R.string.age_block_denied)
            showAccessDeniedDialog(msg)
            return
        }

        // With parental control on, the stored parental_age is mapped to a code through toAgeCode.
        // For example, with parental_age "7" the limit is 3, so "13" (code 3) passes and "17"
        // (code 8) is denied.
        if (selectedParentalControl) {
            if (usageAge > userParentalAge) {
                val msg : String = resources.getString(R.string.age_rating_denied)
                showAccessDeniedDialog(msg)
                return
            }
        }

        // An age_rating that parses to 0 skips this check.
        if (userAgeRating != 0 && usageAge > userAgeRating) {
            val msg : String = resources.getString(R.string.age_rating_denied)
            showAccessDeniedDialog(msg)
            return
        }

        // These values are stored only after all checks pass, so a denied tap leaves the previous
        // pending choice in place.
        this.selectedPosition = selectedPosition
        selectKey = ageRating

        // If a password is stored (not empty and not "0"), the screen opens in mode 1, otherwise
        // in mode 0. Both modes expect a result.
        if (!UserPrefs.getInstance(activity).getStringWithDefault("your_password", "0").isNullOrEmpty() && UserPrefs.getInstance(activity).getStringWithDefault("your_password", "0") != "0")
            openPasswordScreen(1, true) else openPasswordScreen(0, true)
    }

    private fun openPasswordScreen(from: Int, click: Boolean) {
        val intent = Intent(activity, ParentalControlPasswordActivity::class.java)
        intent.putExtra("from", from)
        intent.putExtra("click", click)
        if (click) startActivityForResult(intent, 100) else startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 for request 100 moves the check in the adapter and reports the
        // label to the host. Any other result leaves the old selection shown.
        if (requestCode == 100 && resultCode == 200) {
            if (adapter != null) {
                adapter!!.updateSelection(selectedPosition)
            }
            if (activityCallback != null) {
                activityCallback!!.onAgeRatingSelected(selectKey)
            }

            changeButtonText()
        }
    }

    // Once a password is saved the button resets it instead of setting it
    private fun changeButtonText() {
        // There is no branch that switches back. Once a password is found, the button text stays
        // on reset and isFirst stays false.
        if (!UserPrefs.getInstance(activity).getStringWithDefault("your_password", "0").isNullOrEmpty() && UserPrefs.getInstance(activity).getStringWithDefault("your_password", "0") != "0") {
            binding.btnSetPassword.text = resources.getString(R.string.reset_password)
            isFirst = false
        }
    }

    /**
     * Merges three limits into one age label. Each limit falls back to 8 when it is absent or "0",
     * and the server value also falls back when it is "-1". The parental limit goes through
     * toAgeCode, while filter_age and the server rating are used as codes as stored. For example,
     * parental_age "5" gives 2, a server rating of "3" gives 3 and no filter gives 8. Then min(2,
     * 3) is 2, min(8, 2) is 2, and the result is "7".
     */
    private fun computeEffectiveAgeRating(): String {
        val selectedParentalControl : Boolean = UserPrefs.getInstance(activity).getBoolean("selected_parental_control", false)
        //AGE_RATING as parental control
        val parentalControl = if (selectedParentalControl && (UserPrefs.getInstance(activity).getStringWithDefault("parental_age", "") != "" && UserPrefs.getInstance(activity).getStringWithDefault("parental_age", "") != "0")) {
            toAgeCode(AppUtils.parseIntSafe(UserPrefs.getInstance(activity).getStringWithDefault("parental_age", "8")))
        } else DEFAULT_AGE_LIMIT.toString()

        //AGE_FILTER_SELECTED as filter
        val selectionFilter : String =  if (UserPrefs.getInstance(activity).getStringWithDefault("filter_age", "") != "" && UserPrefs.getInstance(activity).getStringWithDefault("filter_age", "") != "0") {
            UserPrefs.getInstance(activity).getStringWithDefault("filter_age", DEFAULT_AGE_LIMIT.toString())
        } else DEFAULT_AGE_LIMIT.toString()

        //AGE_RATING_SERVER
        val ageRating = if ((!userDetails?.ageRating.isNullOrEmpty() && userDetails?.ageRating != "0") && userDetails?.ageRating != "-1") {
            userDetails?.ageRating!!
        } else DEFAULT_AGE_LIMIT.toString()
        val serverRatingCode = AppUtils.parseIntSafe(ageRating)

        //1. PARENTAL CONTROL + SERVER_AGE_RATING
        //LOWEST(MIN) OF BOTH, OR THE OTHER ONE WHEN ONE IS 0

        val lowestAge : Int = if (AppUtils.parseIntSafe(parentalControl) == 0 || AppUtils.parseIntSafe(ageRating) == 0) {
            max(AppUtils.parseIntSafe(parentalControl), serverRatingCode)
        } else min(AppUtils.parseIntSafe(parentalControl), serverRatingCode)

        //2. AGE_FILTER_SELECTED + RESULT OF 1.
        //LOWEST(MIN) OF BOTH, OR THE OTHER ONE WHEN ONE IS 0
        var effectiveAge = if (AppUtils.parseIntSafe(selectionFilter) == 0 || lowestAge == 0) {
            max(AppUtils.parseIntSafe(selectionFilter), lowestAge)
        } else {
            min(AppUtils.parseIntSafe(selectionFilter), lowestAge)
        }
        return toAgeRatingString(effectiveAge)
    }

    // Maps the stored parental_age setting to a rating code
    private fun toAgeCode(age: Int): String = when (age) {
        1, 3 -> "1"
        2, 5 -> "2"
        4, 7 -> "3"
        else -> "8"
    }

    // Maps a selectable age (3, 7, 13) to a rating code
    private fun toRatingCode(age: Int): Int = when (age) {
        3 -> 1
        7 -> 2
        13 -> 3
        else -> 8
    }

    // Maps a rating code back to an age value
    private fun toAgeRatingString(age: Int): String = when (age) {
        1 -> "3"
        2 -> "7"
        3 -> "13"
        else -> "17"
    }

    /**
     * The dialog is built with the given message and a single OK button. It is shown only while
     * the hosting activity is not finishing.
     */
    private fun showAccessDeniedDialog(msg: String) {
        val dialogBuilder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.Theme_pdfPreview))
        dialogBuilder.setCancelable(true)
        dialogBuilder.setTitle(resources.getString(R.string.access_denied))
        dialogBuilder.setMessage(msg)
        dialogBuilder.setPositiveButton(resources.getString(R.string.ok_small)) { dialog: DialogInterface, _: Int ->
            dismissDialog(dialog)
        }
        if (!activity?.isFinishing!!) {
            dialogBuilder.create().show()
        }
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

}

/*
 * Collects a family member's name, email and, for a child, an age rating, then sends them with
 * stored account and device details to a remote insert-child call and reports the returned flag as
 * a toast. onCreate reads the saved user details, builds the request fields and wires the rating
 * list, the kid checkbox and the submit button. The shared field ageRating ties these together:
 * the checkbox and the rating-selected callback set it, and validateInput rejects it when empty.
 * Submitting shows a loading dialog that both network callbacks dismiss; on success the activity
 * logs analytics, sets result 123 and finishes.
 */
package com.talvarex.evrorex

import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.ParentalControlAdapter
import app.binding.ActivityAddFamilyMemberBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.models.Flag
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.FlurryTracker
import com.talvarex.evrorex.views.LoadingDialog
import com.flurry.android.FlurryAgent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddFamilyMemberActivity : AppCompatActivity(), ParentalControlAdapter.ParentalListener {
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var binding: ActivityAddFamilyMemberBinding
    private var adapter: ParentalControlAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    private var userDetails: UserDetails? = null
    private var countryCode: String? = null
    private var deviceType: String? = null
    private var osName: String? = null
    private var androidId: String? = null
    /**
     * "17" is sent for a member who is not a child; the empty string marks a checked kid box with
     * no rating chosen yet, which validation blocks.
     */
    private var ageRating: String = "17";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddFamilyMemberBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        loadingDialog = LoadingDialog(this, false)
        linearLayoutManager = LinearLayoutManager(this)
        binding.parentalControlList.layoutManager = linearLayoutManager
        val parentalControls =
            resources.getStringArray(R.array.parental_control)
        val descriptionContent =
            resources.getStringArray(R.array.parental_control_desc)
        adapter = ParentalControlAdapter(this, this, parentalControls, descriptionContent)
        binding.parentalControlList.adapter = adapter
        // The paging members report no further pages and loadMore does nothing, so this listener
        // only hides the keyboard when its lambda receives true.
        binding.parentalControlList.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager, { isIdle: Boolean ->
                if (isIdle) {
                    hideKeyboard()
                }
            }) {
            override val isLastPage: Boolean
                get() = false

            override val isLoading: Boolean
                get() = false

            override fun loadMore() {}
        })
        val magazineDatabase = MagazineDatabase(this)
        // The database is opened only when it is not already open, before userDetails is read from
        // it.
        if (!magazineDatabase.database.isOpen) {
            magazineDatabase.openDatabase()
        }
        userDetails = magazineDatabase.userDetails
        // A screen_type resource of "1" (any case) gives "Mobile"; any other value gives "Tablet".
        deviceType = if (getString(R.string.screen_type)
                .equals("1", ignoreCase = true)
        ) "Mobile" else "Tablet"
        osName = "Android"
        androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Falls back to "US" when either the stored details or their country code are null.
        countryCode = userDetails?.country_Code ?: "US"
        binding.backImage.setOnClickListener { onBackPressed() }
        // Checking shows the child section and sets ageRating to "" so a rating must be picked.
        // Unchecking hides it, clears the list selection and restores "17". The button colours
        // follow the same state: the saveBtnTint and addChild pair while a rating is pending, and
        // magColor with white otherwise.
        binding.kidCheckBox.setOnClickListener {
            binding.addChildLayout.visibility =
                if (binding.kidCheckBox.isChecked) View.VISIBLE else View.GONE
            if (!binding.kidCheckBox.isChecked) {
                adapter?.let { it.clearSelection() }
                ageRating = "17"
            } else {
                ageRating = ""
            }
            if (binding.kidCheckBox.isChecked) {
                binding.submitButton.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.saveBtnTint)
            } else {
                binding.submitButton.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.magColor)
            }
            if (binding.kidCheckBox.isChecked) {
                binding.submitButton.setTextColor(
                    ContextCompat.getColor(this, R.color.addChild)
                )
            } else {
                binding.submitButton.setTextColor(
                    ContextCompat.getColor(this, R.color.white)
                )
            }
        }

        // The dialog is shown only after validation passes; the response and failure callbacks are
        // what dismiss it.
        binding.submitButton.setOnClickListener {
            if (validateInput()) {
                loadingDialog?.show()
                submitChild()
            }
        }
        val myCustomFont = Typeface.createFromAsset(assets, "Hind-Regular.ttf")
        val myCustomFontMedium = Typeface.createFromAsset(assets, "Hind-Medium.ttf")
        val myCustomFontSemibold = Typeface.createFromAsset(assets, "Hind-Semibold.ttf")
        binding.nameInput.typeface = myCustomFont
        binding.emailInput.typeface = myCustomFont
        binding.kidCheckBox.typeface = myCustomFontMedium
    }

    private fun showToast(message: String) {
        Toast.makeText(
            this, "" + message,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * If the service lookup does not yield an InputMethodManager, the safe cast gives null and
     * nothing happens.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.rootView.windowToken, 0)
    }

    /**
     * Sends the values captured in onCreate together with the current text of the name and email
     * fields; userID and uuID are passed as they are, even when null. Retrofit delivers these
     * callbacks on the main thread, so they can touch views directly.
     */
    private fun submitChild() {
        ApiServiceFactory
            .mobileV4NlGfpService()
            .insertChild(
                userDetails?.userID,
                binding.emailInput.text.toString(),
                androidId,
                userDetails?.uuID,
                deviceType,
                osName,
                countryCode,
                ageRating,
                binding.nameInput.text.toString()
            )
            .enqueue(object : Callback<Flag> {
                override fun onResponse(
                    call: Call<Flag>,
                    response: Response<Flag>
                ) {
                    // With no body, flag is null. The nullable equals returns false for every code
                    // below, so no toast appears and only the dialog is dismissed.
                    val flag = response.body()?.flag
                    // "1" is the only success code; every other known code only shows a message
                    // and leaves the form open for another try.
                    if (flag.equals("1", ignoreCase = true)) {
                        val eventNameValuePair: HashMap<String, String> =
                            HashMap<String, String>()
                        eventNameValuePair.put("OS", "Android")
                        eventNameValuePair.put("Landing Page", "Family Plan Page")
                        eventNameValuePair.put("Engagement", "SP - Family Plan - Add")
                        eventNameValuePair.put("Page", "Settings Page")
                        AppUtils.trackEngagement(
                            this@AddFamilyMemberActivity,
                            eventNameValuePair
                        )
                        showToast(
                            """${binding.emailInput.text}""" +
                                    " ${resources.getString(R.string.subscription_has_been_added_successfully)}"
                        )
                        // Runs before finish so the Flurry log uses this activity as its context
                        // while it is still alive.
                        trackAndSendInvite(
                            userDetails?.userID!!,
                            binding.emailInput.text.toString()
                        )
                        // Result code 123 lets the calling screen recognise that a member was
                        // added.
                        setResult(123)
                        finish()
                    } else if (flag.equals("0", ignoreCase = true)) {
                        showToast(resources.getString(R.string.could_not_include_gold_subscription))
                    } else if (flag.equals("-1", ignoreCase = true)) {
                        showToast(resources.getString(R.string.user_id_Unique_dynamodb_id_is_not_matching))
                    } else if (flag.equals("-2", ignoreCase = true)) {
                        showToast(resources.getString(R.string.unique_dynamodb_id_is_missing))
                    } else if (flag.equals("-3", ignoreCase = true)) {
                        showToast(resources.getString(R.string.unique_device_id_is_missing))
                    } else if (flag.equals("-4", ignoreCase = true)) {
                        showToast(resources.getString(R.string.child_email_is_missing))
                    } else if (flag.equals("-5", ignoreCase = true)) {
                        showToast(resources.getString(R.string.user_id_is_missing))
                    } else if (flag.equals("-6", ignoreCase = true)) {
                        showToast(resources.getString(R.string.your_gold_subscription_has_already_been_cancelled))
                    } else if (flag.equals("-7", ignoreCase = true)) {
                        showToast(
                            "${binding.emailInput.text}" +
                                    " ${resources.getString(R.string.already_availed_subscription)}"
                        )
                    } else if (flag.equals("-8", ignoreCase = true)) {
                        showToast(resources.getString(R.string.exceeded_number_of_sharing))
                    } else if (flag.equals("-9", ignoreCase = true)) {
                        showToast(resources.getString(R.string.you_do_not_have_gold_subscription))
                    } else if (flag.equals("-10", ignoreCase = true)) {
                        showToast(resources.getString(R.string.you_do_not_have_gold_subscription))
                    } else if (flag.equals("-11", ignoreCase = true)) {
                        showToast(resources.getString(R.string.we_could_not_find_this_user_in_our_records))
                    } else if (flag.equals("-12", ignoreCase = true)) {
                        showToast(resources.getString(R.string.invalid_emailid))
                    }
                    // The dialog is dismissed after every response, whether or not its flag was
                    // recognised.
                    if (loadingDialog?.isShowing!!) {
                        loadingDialog?.dismiss()
                    }
                }

                // Reached on network or conversion errors, never for an HTTP error status, which
                // still arrives in onResponse.
                override fun onFailure(
                    call: Call<Flag>,
                    t: Throwable
                ) {
                    t.printStackTrace()
                    showToast(t.localizedMessage)
                    if (loadingDialog?.isShowing!!) {
                        loadingDialog?.dismiss()
                    }
                }
            })
    }

    /**
     * The single log call is wrapped in its own Flurry session. Any exception is passed to
     * ErrorReporter instead of propagating, so a tracking failure cannot stop the success path
     * from setting the result and finishing.
     */
    private fun trackAndSendInvite(userId: String, emailId: String) {
        try {
            FlurryAgent.onStartSession(this)
            val tracker = FlurryTracker(this)
            tracker.logFamilyAddMember(userId, emailId)
            FlurryAgent.onEndSession(this)
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    /**
     * Empty input returns false without running the pattern; otherwise the whole string must match
     * Android's EMAIL_ADDRESS pattern.
     */
    private fun isValidEmail(target: CharSequence): Boolean {
        return if (target.isNotEmpty()) Patterns.EMAIL_ADDRESS.matcher(target)
            .matches() else false
    }

    /**
     * The checks run in a fixed order and only the first failure is shown. For example, with the
     * kid box checked, no rating chosen and an empty name, only the age-rating toast appears. Only
     * the emptiness checks see text content; whitespace-only names pass.
     */
    private fun validateInput(): Boolean {
        return if (ageRating.isEmpty()) {
            showToast(resources.getString(R.string.agerating_cannotbe_empty))
            false
        } else if (binding.nameInput.text.toString().isEmpty()) {
            showToast(resources.getString(R.string.name_cannotbe_empty))
            false
        } else if (binding.emailInput.text.toString().isEmpty()) {
            showToast(resources.getString(R.string.emailid_cannotbe_empty))
            false
        } else if (!isValidEmail(binding.emailInput.text.toString())) {
            showToast(resources.getString(R.string.invalid_email))
            false
        } else {
            true
        }
    }

    /**
     * Stores the chosen rating, which makes the kid path pass validation, and switches the button
     * back to the magColor and white colours that signal it is ready to submit.
     */
    override fun onRatingSelected(ageRating: String) {
        this.ageRating = ageRating
        binding.submitButton.backgroundTintList =
            ContextCompat.getColorStateList(this, R.color.magColor)
        binding.submitButton.setTextColor(
            ContextCompat.getColor(this, R.color.white)
        )
    }
}

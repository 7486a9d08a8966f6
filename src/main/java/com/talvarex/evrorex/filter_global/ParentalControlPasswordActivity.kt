/*
 * Creates, checks or changes a parental control password stored in UserPrefs under
 * "your_password". The "from" extra chooses the mode in onCreate by hiding fields and buttons: 0
 * creates, 1 verifies and 3 changes. Verifying compares the typed text with the password loaded at
 * start and finishes with result code 200 on a match. Saving runs validateNewPassword, writes the
 * new value, shows a success panel and closes after two seconds. It returns 200 only when the
 * "click" extra was true.
 */
package com.talvarex.evrorex.filter_global

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.binding.ParentalControlPasswordBinding
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs

class ParentalControlPasswordActivity : AppCompatActivity() {
    private lateinit var binding: ParentalControlPasswordBinding
    /**
     * Read once in onCreate and not reloaded after a save, so the checks use the value from launch
     * time.
     */
    private var savedPassword = ""
    /**
     * Becomes true only when the "click" extra is present and true. It decides whether a save ends
     * with result 200.
     */
    private var returnResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ParentalControlPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        savedPassword = UserPrefs.getInstance(this).getStringPref("your_password")

        if (intent.hasExtra("click") && intent.getBooleanExtra("click", false)) {
            returnResult = intent.getBooleanExtra("click", true)
        }

        // A missing "from" extra, or any value other than 0, 1 or 3, leaves the layout as
        // inflated.
        if (intent.hasExtra("from") && intent.getIntExtra("from", 0) == 0) {
            // first time create password
            binding.btnSave.visibility = View.VISIBLE
            // Create mode hides the current-password field, since there is no old password to
            // confirm.
            binding.btnSubmit.visibility = View.GONE
            binding.edtCurrentPassword.visibility = View.GONE
        } else if (intent.hasExtra("from") && intent.getIntExtra("from", 0) == 1) {
            // verify existing password
            binding.edtConfirmPassword.visibility = View.GONE
            // Verify mode leaves only edtPassword, relabelled with the enter_password hint.
            binding.edtCurrentPassword.visibility = View.GONE
            binding.edtPassword.hint = resources.getString(R.string.enter_password)
            binding.btnSave.visibility = View.GONE
            binding.btnSubmit.visibility = View.VISIBLE
        } else if (intent.hasExtra("from") && intent.getIntExtra("from", 0) == 3) {
            // change password
            binding.btnSave.visibility = View.VISIBLE
            // Change mode keeps edtCurrentPassword visible, so validateNewPassword can check the
            // old password.
            binding.btnSubmit.visibility = View.GONE
        }

        binding.back.setOnClickListener { onBackClick(this, it) }
        binding.btnSave.setOnClickListener { onSaveClick(this, it) }
        binding.btnSubmit.setOnClickListener { onVerifyClick(this, it) }
    }

    private fun onVerifyClick(
        context: ParentalControlPasswordActivity,
        it: View?
    ) {
        context.verifyOldPassword()
    }

    private fun onSaveClick(
        context: ParentalControlPasswordActivity,
        it: View?
    ) {
        context.validateNewPassword()
    }

    private fun onBackClick(
        context: ParentalControlPasswordActivity,
        it: View?
    ) {
        context.binding.coordinatorLayout.hideKeyboard()
        context.onBackPressed()
    }

    /**
     * Compares the trimmed input with savedPassword. Blank input gives the fill-fields toast, a
     * mismatch gives password_not_match, and a match finishes with result 200.
     */
    private fun verifyOldPassword() {
        binding.coordinatorLayout.hideKeyboard()
        if (binding.edtPassword.text.toString().trim().isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_SHORT).show()
        } else if (savedPassword != binding.edtPassword.text.toString().trim()) {
            Toast.makeText(this, resources.getString(R.string.password_not_match), Toast.LENGTH_SHORT).show()
        } else {
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        // 200 is a custom result code for the caller to test. It is not RESULT_OK, which is -1.
        setResult(200)
        finish()
    }

    /**
     * Checks run in order: both fields filled, fields equal, then trimmed length from 3 to 15. For
     * example, "ab" gets password_3characters and a 16-character entry gets password_15characters.
     * The old password is checked only after these pass.
     */
    private fun validateNewPassword() {
        binding.coordinatorLayout.hideKeyboard()
        if (binding.edtPassword.text.toString().trim().isEmpty() || binding.edtConfirmPassword.text.toString().trim().isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_SHORT).show()
        } else if (binding.edtPassword.text.toString().trim() != binding.edtConfirmPassword.text.toString().trim()) {
            Toast.makeText(this, resources.getString(R.string.password_not_match), Toast.LENGTH_SHORT).show()
        } else if (binding.edtConfirmPassword.text.toString().trim().length <= 2) {
            Toast.makeText(this, resources.getString(R.string.password_3characters), Toast.LENGTH_SHORT).show()
        } else if (binding.edtConfirmPassword.text.toString().trim().length > 15) {
            Toast.makeText(this, resources.getString(R.string.password_15characters), Toast.LENGTH_SHORT).show()
        } else {
            // When a password is already saved, edtCurrentPassword must match it. The flag passed
            // on only selects the success message.
            if (savedPassword.trim().isNotEmpty()) {
                if (savedPassword.trim() != binding.edtCurrentPassword.text.toString().trim()) {
                    Toast.makeText(this, resources.getString(R.string.do_not_match_old_pass), Toast.LENGTH_SHORT).show()
                } else {
                    savePassword(true)
                }
            } else {
                savePassword(false)
            }
        }
    }

    /**
     * Declared inside the activity, so it can be used only here. It hides the keyboard using the
     * view's window token.
     */
    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun savePassword(isChangePassword: Boolean) {

        binding.coordinatorLayout.hideKeyboard()
        // Stores the trimmed confirmation value, which equals edtPassword after validation.
        UserPrefs.getInstance(this).putStringValue("your_password", binding.edtConfirmPassword.text.toString().trim())
        binding.mainLayout.visibility = View.GONE
        binding.layoutSuccess.visibility = View.VISIBLE
        if (isChangePassword) {
            binding.txtMessage.text = resources.getString(R.string.password_changed_successfully)
        } else {
            binding.txtMessage.text = resources.getString(R.string.parental_control_password)
        }
        // Waits 2000 ms on the main looper so the success message stays visible, then closes,
        // returning 200 only if returnResult is set.
        Handler(Looper.getMainLooper()).postDelayed({
            if (returnResult) finishWithResult() else finish()
        }, 2000)
    }
}

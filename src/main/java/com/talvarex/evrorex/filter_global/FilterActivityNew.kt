/*
 * Hosts a three-tab filter screen whose fragments report language, age and gold choices back into
 * this activity's fields through FilterResultListener callbacks. Tapping a tab highlights it in a
 * colour chosen by night mode, clears the other two tabs and swaps the matching fragment into
 * content_layout. Save writes the collected choices to UserPrefs and the user details table, sets
 * home_filter_applied and finishes with result 116. Reset first sends the user through
 * ParentalControlPasswordActivity, and only a result of 200 for request 100 restores the defaults
 * and saves them the same way.
 */
package com.talvarex.evrorex.filter_global

import callback.FilterResultListener
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import app.binding.FilterBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.GetLanguages
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs

class FilterActivityNew : AppCompatActivity(), FilterResultListener {

    private lateinit var binding: FilterBinding
    private lateinit var dbHelper: MagazineDatabase
    /**
     * Filled only by onLanguagesSelected; more than three entries blocks saving.
     */
    private val selectedLanguages = ArrayList<GetLanguages>()

    /**
     * Defaults used until the fragments report choices; onCreate may replace ageRating with the
     * stored value.
     */
    private var goldFilter = "1"
    private var ageRating=8

    companion object {
        /**
         * Computes the age rating that counts as unfiltered, so updateHomeFilterFlag can tell
         * whether the user changed anything.
         */
        private val ageRatingProvider: (Context) -> Int = { context ->
            val prefs = UserPrefs.getInstance(context)

            val isAdult = prefs.getStringWithDefault("adult_restrict", "")
            val selectedParentalControl = prefs.getBoolean("selected_parental_control", false)

            var maxAge = 8

            if (isAdult == "0" && prefs.getStringWithDefault("referrer_age_block", "0") == "0") {
                // adult_restrict "0" gives 8 and "1" gives 7, but only when referrer_age_block is
                // "0"; any other combination keeps the starting 8.
                maxAge = 8
            } else if (isAdult == "1" && prefs.getStringWithDefault("referrer_age_block", "0") == "0") {
                maxAge = 7
            }

            val parentalMaxAge = AppUtils.parseIntSafe(
                if (selectedParentalControl) prefs.getStringWithDefault("parental_age", "8") else ""
            )

            // Use the stricter of the global age limit and the parental control limit when both are set
            if (maxAge != 0 && parentalMaxAge != 0) {
                // For example, a limit of 7 and a parental age of 5 give 5, while a parental value
                // of 0 falls through to maxOf and keeps 7.
                minOf(maxAge, parentalMaxAge)
            } else {
                maxOf(maxAge, parentalMaxAge)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dbHelper = MagazineDatabase(this)
        // The database must be open before getUserDetails reads the saved rating.
        if (!dbHelper.getDatabase().isOpen) {
            dbHelper.openDatabase()
        }
        val userDetails = dbHelper.getUserDetails()
        // An empty stored rating keeps the default 8.
        userDetails.ageRating?.let {
            if (it.isNotEmpty()) {
                ageRating = it.toInt()
            }

        }

        binding.layoutLang.setOnClickListener { selectFirstTab() }

        binding.layoutParentalControl.setOnClickListener {

            val mode = AppCompatDelegate.getDefaultNightMode()


            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                binding.layoutParentalControl.setBackgroundColor(Color.parseColor("#272727"))
            } else {
                binding.layoutParentalControl.setBackgroundColor(Color.parseColor("#F6F6F6"))

            }
            binding.layoutLang.setBackgroundColor(Color.TRANSPARENT)
            binding.layoutMagazines.setBackgroundColor(Color.TRANSPARENT)
            showFragment(ParentalControlFragment.newInstance("", ""))
        }
        binding.layoutMagazines.setOnClickListener {
            val mode = AppCompatDelegate.getDefaultNightMode()
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                binding.layoutMagazines.setBackgroundColor(Color.parseColor("#272727"))
            } else {
                binding.layoutMagazines.setBackgroundColor(Color.parseColor("#F6F6F6"))

            }
            binding.layoutLang.setBackgroundColor(Color.TRANSPARENT)
            binding.layoutParentalControl.setBackgroundColor(Color.TRANSPARENT)
            showFragment(MagFilterFragment.newInstance("", ""))
        }
        binding.btnReset.setOnClickListener { requestParentalPassword() }
        binding.btnSave.setOnClickListener { applyFilterAndClose() }
        binding.imgClose.setOnClickListener { onBackPressed() }

        // The screen always opens on the language tab.
        selectFirstTab()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 comes from startParentalControl, so only a passed password check with result
        // 200 triggers the reset.
        if (requestCode == 100 && resultCode == 200) {
            applyResultFilters()
        }
    }

    private fun requestParentalPassword() {
        checkParentalPassword()
    }

    private fun applyFilterAndClose() {
        // Up to three languages may be saved; otherwise a toast is shown and the screen stays
        // open.
        if (selectedLanguages.size <= 3) {
            // saveAgeRating must run before updateHomeFilterFlag, because the flag check rereads
            // the rating from the database.
            saveAgeRating()
            saveLanguagePreferences()
            saveMagazineFilter()
            updateHomeFilterFlag()
            val resultIntent = Intent()
            setResult(116, resultIntent)
            finish()
        } else {
            Toast.makeText(this, resources.getString(R.string.more_than_3), Toast.LENGTH_SHORT).show()
        }
    }

    private fun startParentalControl(type: Int) {
        val intent = Intent(this, ParentalControlPasswordActivity::class.java)
        intent.putExtra("from", type)
        intent.putExtra("click", true)
        startActivityForResult(intent, 100)
    }

    private fun applyResultFilters() {
        // Reset clears languages and gold, then re-derives the age rating from adult_restrict and
        // the referral preferences before saving.
        selectedLanguages.clear()
        goldFilter = "1"
        val prefReferral = getSharedPreferences("referral", MODE_PRIVATE)
        val isAdult = UserPrefs.getInstance(this).getStringWithDefault("adult_restrict", "")
        if (isAdult == "0" && prefReferral.getString("referrer_age_block", "0") == "0") {
            ageRating = 8
        } else if (isAdult == "1" && prefReferral.getString("referrer_age_block", "0") == "0") {
            ageRating = 7
        }

        saveAgeRating()
        saveLanguagePreferences()
        saveMagazineFilter()
        updateHomeFilterFlag()

        setResult(116, Intent())
        finish()
    }

    // --- Helpers ---
    private fun saveLanguagePreferences() {
        val prefs = UserPrefs.getInstance(this)
        if (selectedLanguages.size > 0) {
            if (selectedLanguages.size <= 3) {
                // For selected codes en and fr, languageClause becomes enfr and langClause becomes
                // en,fr, with its trailing comma removed below.
                val languageClause = StringBuffer(200)
                val langClause = StringBuffer()
                for (language in selectedLanguages) {
                    languageClause.append(language.lang_code)
                    langClause.append("${language.lang_code},")
                }

                val favLanguages =
                    if (languageClause.isNotEmpty()) languageClause.toString() else "mag_lang='All'"
                // Falls back to the language stored at first launch when no code text was
                // collected.
                if (favLanguages == "mag_lang='All'") {
                    prefs.putStringValue("fav_language", "${prefs.getStringPref("store_language_first_time")}")
                } else {
                    prefs.putStringValue("fav_language", "$favLanguages")
                }

                // The outer size check guarantees at least one comma, so deleting the last
                // character is valid.
                val storeLanguages = langClause.deleteCharAt(langClause.length - 1).toString()
                prefs.putStringValue("store_language", "$storeLanguages")
            } else Toast.makeText(this, resources.getString(R.string.more_than_3), Toast.LENGTH_SHORT)
                .show()
        } else {
            // With no selection, the stored language list is emptied and the favourite reverts to
            // the first-launch language.
            prefs.putStringValue("fav_language", "${prefs.getStringPref("store_language_first_time")}")
            prefs.putStringValue("store_language", "")
        }
    }

    private fun saveMagazineFilter() {
        val prefs = UserPrefs.getInstance(this)
        // Both keys receive the same gold value.
        prefs.putStringValue("showMagazines", goldFilter)
        prefs.putStringValue("filteredMagazines", goldFilter)

    }

    private fun saveAgeRating() {
        val prefs = UserPrefs.getInstance(this)
        val isSelectedParentalControl = prefs.getBoolean("selected_parental_control", false)
        val agelabel = AppUtils.parseIntSafe(
            if (isSelectedParentalControl) prefs.getStringWithDefault("parental_age", "8") else ""
        )
        // filter_age keeps the raw selection, while the database gets the value combined with
        // parental control.
        prefs.putStringValue("filter_age", "$ageRating")
        // Same stricter-of-two rule as ageRatingProvider, e.g. 2 and a parental 8 give 2.
        val age_rating = if (ageRating != 0 && agelabel != 0) {
            minOf(ageRating, agelabel)
        } else {
            maxOf(ageRating, agelabel)
        }
        val values = ContentValues().apply {
            put("age_rating", age_rating)
        }
        dbHelper.saveUserDetails(values)
    }

    private fun showFragment(fragment: androidx.fragment.app.Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.content_layout, fragment).commit()
    }

    private fun checkParentalPassword() {
        val prefs = UserPrefs.getInstance(this)
        // A missing, empty or "0" password counts as none set and opens the activity with from =
        // 0; otherwise from = 1.
        if (prefs.getStringWithDefault("your_password", "0") == null || prefs.getStringWithDefault(
                "your_password",
                "0"
            ) == "" || prefs.getStringWithDefault("your_password", "0") == "0"
        ) {
            startParentalControl(0)
        } else {
            startParentalControl(1)
        }
    }

    private fun updateHomeFilterFlag() {
        val prefs = UserPrefs.getInstance(this)

        // The flag is true if the saved rating differs from the provider's default, gold is not
        // "1", or any language is selected. After a reset, only the age rating can make it true.
        if (dbHelper.getUserDetails().ageRating.toInt() != ageRatingProvider(this) || goldFilter != "1" || selectedLanguages.isNotEmpty()) {
            println("checkIfUpdated true")
            prefs.setBoolean("home_filter_applied", true)
        } else {
            println("checkIfUpdated false")

            prefs.setBoolean("home_filter_applied", false)
        }
    }


    /**
     * Maps the position reported by the age fragment: 3 gives 1, 7 gives 2, 13 gives 3, and
     * anything else gives 8.
     */
    private fun mapPositionToAge(position: Int): Int = when (position) {
        3 -> 1
        7 -> 2
        13 -> 3
        else -> 8
    }


    private fun selectFirstTab() {

        val mode = AppCompatDelegate.getDefaultNightMode()


        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            binding.layoutLang.setBackgroundColor(Color.parseColor("#272727"))
        } else {
            binding.layoutLang.setBackgroundColor(Color.parseColor("#F6F6F6"))

        }
        binding.layoutParentalControl.setBackgroundColor(Color.TRANSPARENT)
        binding.layoutMagazines.setBackgroundColor(Color.TRANSPARENT)
        showFragment(LanguageFilterFragment.newInstance("", ""))
    }

    override fun onLanguagesSelected(langList: ArrayList<GetLanguages>) {
        selectedLanguages.clear()
        // Each callback replaces the whole list rather than adding to it.
        selectedLanguages.addAll(langList)
    }

    override fun onAgeRatingSelected(ageRating: String) {
        // For example, "7" becomes 2 and "5" becomes 8.
        this.ageRating = mapPositionToAge(AppUtils.parseIntSafe(ageRating))
        Log.v("FilterActivity", "Age Rating : ${this.ageRating}")
    }

    override fun onGoldSelected(isGold: String) {
        // Stored as reported and compared against "1" when deciding the home filter flag.
        goldFilter = isGold
        Log.v("FilterActivity", "Gold : $goldFilter")
    }
}

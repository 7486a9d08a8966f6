/*
 * Builds one string map describing an article read and reports it twice: as a "MagArticleStream"
 * event through sendDHEvent, then through AppUtils.trackArticleRead. trackArticleStream is the
 * entry point. It reads the library id from UserPrefs, asks the database which access the user
 * holds to pick a read type, and stamps the map with the current date and time.
 */
package com.talvarex.evrorex.utils

import app.database.MagazineDatabase
import app.tier.TierResolver
import com.talvarex.evrorex.AppConstants
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.UserDetails
import java.util.Calendar
import java.util.Date

object ArticleAnalytics {
    private val deviceType: String by lazy {
        if (AppUtils2.application.resources.getString(R.string.screen_type).equals("1", ignoreCase = true)) {
            "Mobile"
        } else {
            "Tablet"
        }
    }

    private var currentYear = Calendar.getInstance().get(Calendar.YEAR)

    fun trackArticleStream(
        article: Articles,
        readTime: Long,
        userDetails: UserDetails,
        db: MagazineDatabase
    ) {
        val currentDate = Date()
        val calendar = Calendar.getInstance()
        calendar.time = currentDate
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH counts from zero, so March gives 2 and is stored as "3".
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        val currentYear = calendar.get(Calendar.YEAR)

        val libId = UserPrefs.getInstance(AppUtils2.application)
            .getStringWithDefault("evrivo_libId", "")

        val uuid = userDetails.uuID

        // Checked in order, first match wins: access for "1" beats "2", and only a user with
        // neither falls through to the library id test.
        val readtype = when {
            db.hasActiveGoldAccess(uuid, "1") -> "1"
            db.hasActiveGoldAccess(uuid, "2") -> "2"
            libId!!.isEmpty() || libId == "0" -> "7"
            else -> "16"
        }
        val readTypeLabel = TierResolver.tierLabel(readtype)

        val trackObject = hashMapOf<String, String>()

        // Experiment entries go in first, so the fixed fields below overwrite any key they share.
        article.experiment?.let { exp -> trackObject.putAll(exp) }

        trackObject["articleid"] = article.artid ?: ""
        trackObject["magid"] = article.magid ?: ""
        trackObject["issid"] = article.issueid ?: ""
        trackObject["catid"] = article.magcat ?: ""
        trackObject["readtype"] = readTypeLabel
        // readTime is in milliseconds and is sent as whole seconds: 45300 becomes "45".
        trackObject["duration"] = (readTime / 1000).toString()
        trackObject["numofflips"] = "0"
        // Unix time in seconds at the moment of sending.
        trackObject["datetime"] = (System.currentTimeMillis() / 1000).toString()
        trackObject["date"] = "$currentDay"
        trackObject["month"] = "$currentMonth"
        trackObject["year"] = "$currentYear"
        trackObject["age"] = userDetails.year ?: ""

        sendDHEvent(
            AppUtils2.application,
            "MagArticleStream",
            null,
            null,
            AppConstants.userTraits,
            trackObject,
            true
        )

        // The same entries, copied into a map with Any values for trackArticleRead.
        val appTrackObject = hashMapOf<String, Any>()
        appTrackObject.putAll(trackObject)
        AppUtils.trackArticleRead(AppUtils2.application, appTrackObject)
    }
}

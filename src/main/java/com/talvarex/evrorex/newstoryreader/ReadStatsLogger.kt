package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.DisposableEffectResult
import com.talvarex.evrorex.AppConstants
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils2
import com.talvarex.evrorex.utils.Stopwatch
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import app.tier.TierResolver
import com.talvarex.evrorex.utils.sendDHEvent

class ReadStatsLogger(
    private val articles: Articles,
    private val database: MagazineDatabase,
    private val userDetails: UserDetails,
    private val stopwatch: Stopwatch,
    private val lazy: kotlin.Lazy<UserPrefs>,
) : DisposableEffectResult {

    /**
     * On dispose this collects the article, magazine and issue ids, a tier label for the read
     * type, and the stopwatch's formatted elapsed time, and sends them as the article-read event.
     */
    override fun dispose() {
        sendDHEvent(AppUtils2.application, "MagArticleStream", userDetails, null, AppConstants.userTraits, mapOf(
            "articleid" to articles.artid,
            "magid" to articles.magid,
            "issid" to articles.issueid,
            "readtype" to TierResolver.tierLabel(
                // Type "1" wins, types "2" and "4" both count as "2", otherwise the stored read type
                when {
                    // The checks stop at the first match, so a user holding types "1" and "4" is
                    // labelled "1". The stored read type is read only when no check matches, and
                    // it defaults to "7" when absent.
                    database.hasActiveGoldAccess(userDetails.getUuID(), "1") -> "1"
                    database.hasActiveGoldAccess(userDetails.getUuID(), "2") ||
                        database.hasActiveGoldAccess(userDetails.getUuID(), "4") -> "2"
                    else -> lazy.value.getStringWithDefault("Article_Read_Type", "7")
                }
            ),
            "duration" to stopwatch.formattedElapsed
        ), true)
    }
}

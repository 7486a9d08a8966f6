package app.tier

import android.content.Context
import app.database.MagazineDatabase
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.UserPrefs

/**
 * Determines which access tier the current user currently belongs to.
 *
 * Tier codes:
 *   0 — none of the tiers below
 *   1 — Gold
 *   2 — Gold Lite
 *   3 — Magazine subscription
 *   4 — Single issue
 *  16 — EvriVo (SRZ)
 */
abstract class TierResolver {
    /**
     * tierLabel also maps 5, 6 and 7, though resolveTier only ever returns 0, 1, 2, 3, 4 or 16; an
     * unknown or null code gives an empty label.
     */
    companion object {

        /**
         * Returns the tier code for [userDetails].
         *
         * Priority order (highest wins):
         *   Any stored purchase          → 3
         *   Any purchase of this user    → 4
         *   EvriVo ID present         → 16
         *   Active Gold                  → 1
         *   Active Gold Lite             → 2
         *   Default                      → 0
         */
        @JvmStatic
        fun resolveTier(context: Context, userDetails: UserDetails?, sharedPref: UserPrefs): String {
            // Any exception from opening or querying the database yields "0".
            return try {
                val db = MagazineDatabase(context)
                db.openDatabase()
                // Starts as "2", so Gold Lite is kept only when neither EvriVo nor Gold applies
                // and the Gold Lite check succeeds.
                var tier = "2"
                // A null stored value counts as absent, the same as an empty one.
                if (!sharedPref.getStringWithDefault("evrivo_id", "").isNullOrEmpty()) {
                    // EvriVo ID present
                    tier = "16"
                } else if (db.hasActiveGoldAccess(userDetails?.uuID ?: "", "1")) {
                    // Active Gold subscriber
                    tier = "1"
                } else if (!db.hasActiveGoldAccess(userDetails?.uuID ?: "", "2")) {
                    // Neither Gold nor Gold Lite
                    tier = "0"
                }
                // Purchases of this user override the tiers above
                if (!db.getPurchases(userDetails?.userID ?: "").isNullOrEmpty()) {
                    // Applies after the EvriVo, Gold and Gold Lite checks, so it replaces
                    // whichever of them was chosen.
                    tier = "4"
                }
                // Any stored purchase overrides everything
                if (!db.purchases.isNullOrEmpty()) {
                    "3"
                } else {
                    // Reached only when no purchases are stored at all.
                    tier
                }
            } catch (e: Exception) {
                // The trace is printed, then the user is treated as having no tier.
                e.printStackTrace()
                "0"
            }
        }

        /**
         * Human-readable label for a tier code.
         */
        @JvmStatic
        fun tierLabel(code: String?): String = when (code) {
            "16" -> "SRZ"
            "1"  -> "Gold"
            "2"  -> "Gold Lite"
            "4"  -> "Single Issue"
            "3"  -> "Magazine Subscription"
            "6"  -> "Library"
            "7"  -> "Preview"
            "5"  -> "Free"
            else -> ""
        }
    }
}

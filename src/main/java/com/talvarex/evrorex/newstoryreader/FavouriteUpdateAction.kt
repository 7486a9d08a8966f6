/*
 * Handles a favourite tap in one of three ways. A user without a real ID is sent to login, and
 * false is returned. A logged-in user whose getCurrentText() value isn't yet a favourite in the
 * database starts a FavoriteToggleTask, and true is returned. Any other user gets no request and
 * false.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import app.database.MagazineDatabase
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavoriteToggleTask
import com.talvarex.evrorex.utils.UserPrefs

/**
 * Told when "Add To Favorites" is tapped; answers whether a favourite update was started, which
 * the header then shows as the magazine's favourite state.
 */
interface FavouriteClickAction {
    fun onFavouriteClick(): Boolean
}

class FavouriteUpdateAction(
    private val userDetails: UserDetails,
    private val databaseHandler: MagazineDatabase?,
    private val context: Context,
) : FavouriteClickAction {

    // Returns true only when a favourite update request was started
    override fun onFavouriteClick(): Boolean {
        val userToken = userDetails.userID
        // A null, empty or "0" userID counts as logged out; userID "0" goes to login.
        if (userToken == null || userToken.isEmpty() || userToken.equals("0", ignoreCase = true)) {
            // The values are both saved and sent as magazine_id and magazine_name extras.
            saveMagazineId(getCurrentText())
            saveMagazineName(getMagazineName())

            val intent = Intent(context, LoginNewActivity::class.java)
            intent.putExtra("magazine_id", getCurrentText())
            intent.putExtra("magazine_name", getMagazineName())
            context.startActivity(intent)
            return false
        } else if (!databaseHandler!!.hasFavorite(getCurrentText())) {
            Log.v("Article", "mProgress")

            // The request carries the stored user token and the device's ANDROID_ID.
            val token = UserPrefs.getInstance(context).getUserTokenFrom(context)
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val params = FavoriteToggleTask("UpdateUserFavourite")
            params.startWithContext(context, getCurrentText(), token, getMagazineName(), deviceId)
            // True means the request was started, not that it succeeded.
            return true
        } else {
            // Already a favourite: no request is made.
            return false
        }
    }
}

/*
 * Backs the account screen, exposing user details and the progress of logout, password change and
 * device sync as StateFlows that the UI observes. Cached user details are loaded into
 * userDetailsState, and most getters and sync calls read that value, so they see whatever was
 * loaded last. Logout signs out of the social provider used to log in, reports each downloading
 * item through downloadingFlow, and clears several local preferences. Device sync runs six
 * fetch-and-store steps in a fixed order. Each step catches its own exceptions, so a failed step
 * does not stop the ones after it.
 */
package com.talvarex.evrorex.compose.presentation.account

import android.content.ContentValues
import android.content.SharedPreferences
import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.Bookmarks
import com.talvarex.evrorex.models.GetFollowing
import com.talvarex.evrorex.models.MyFavourite
import com.talvarex.evrorex.models.PurchasedMagazine
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.campaignActive
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountViewModel : BaseViewModel() {
    private val _userDetailsState = MutableStateFlow<UserDetails?>(null)
    val userDetailsState: StateFlow<UserDetails?> = _userDetailsState

    /**
     * Holds Loading during logout. It then holds one Success(arrayOf(url, formatType)) for each
     * item in the downloading list, and each new value replaces the previous one.
     */
    private val _downloadingList = MutableStateFlow<UiState?>(null)
    val downloadingFlow: StateFlow<UiState?> = _downloadingList

    private val _logoutState  = MutableStateFlow<UiState?>(null)
    val logoutFlow: StateFlow<UiState?> = _logoutState

    private val _syncState  = MutableStateFlow<UiState?>(null)
    val syncFlow: StateFlow<UiState?> = _syncState

    /**
     * Driven only by syncAccount, which calls repository.changePassword.
     */
    private val _loginState = MutableStateFlow<UiState?>(null)
    val loginFlow: StateFlow<UiState?> = _loginState


    /**
     * Clears logout, download, user details and sync state. The login state is left as it is.
     */
    fun resetStates() {
        _logoutState.value = null
        _downloadingList.value = null
        _userDetailsState.value = null
        _syncState.value=null
    }

    /**
     * Loads the stored user details in a coroutine and publishes them to userDetailsState, which
     * the getters below read.
     */
    private fun refreshHeaderState() {
        viewModelScope.launch {
            _userDetailsState.value = repository.sessionStore.getUserDetails()
        }
    }

    /**
     * Returns the first name when it is not blank, otherwise the email, otherwise an empty string.
     * It also returns an empty string when no details are loaded.
     */
    fun getDisplayName(): String {
        return if (!userDetailsState.value?.usrFName.isNullOrBlank()) {
            userDetailsState.value?.usrFName ?: ""
        } else {
            userDetailsState.value?.usrEmail ?: ""
        }
    }
    /**
     * The checks run in order. If guest_evrivo is "1" (any case), the result is 2 whatever else is
     * set. If isNewUser is "0" and userID is non-empty, such as "42", the result is 1. Anything
     * else, including a missing userID, gives 0.
     */
    fun getUserType() :Int{
        refreshHeaderState()
        return if (repository.prefs.getStringWithDefault("guest_evrivo", "").equals("1", ignoreCase = true)){
            2 // smart zone user
        } else if (repository.prefs.getStringWithDefault("isNewUser", "0") == "0" && userDetailsState.value?.userID != null && userDetailsState.value?.userID != ""){
            1 // registered user
        } else {
            0 // new or unregistered user
        }
    }
    fun getGoldExpiredTimeStamp() : Long {
        // Reads the expiry for access type "1" of the current uuID.
        return repository.sessionStore.getGoldExpiry(_userDetailsState.value?.uuID,"1")
    }
    /**
     * Type "1" is checked first, so a user with both "1" and "2" active gets 1. Having "2" or "4"
     * active gives 2, and having none of them gives 0.
     */
    fun getSubscriptionType():Int{
        return if (repository.sessionStore.hasActiveGoldAccess(_userDetailsState.value?.uuID,"1")){
            1
        } else if (repository.sessionStore.hasActiveGoldAccess(_userDetailsState.value?.uuID,"2") || repository.sessionStore.hasActiveGoldAccess(_userDetailsState.value?.uuID,"4")){
            2
        }else{
            0
        }
    }

    fun applyReactivationOffer() {
        // Sets gold_offer_user only when the stored deeplink contains the reactivation marker.
        // Otherwise the flag keeps its earlier value and is not set to false.
        val deeplinkData = repository.prefs.getStringWithDefault("offer_deeplink", "")
        if (deeplinkData.contains("3-months-reactivation-offer")) repository.prefs.putBoolean("gold_offer_user", true)
        else return
    }

    /**
     * True only when isFBUser is "4" or "5". Null, empty or any other value gives false.
     */
    fun isSocialLogin(): Boolean = !_userDetailsState.value?.isFBUser.isNullOrEmpty() &&
            (_userDetailsState.value?.isFBUser == "4" || _userDetailsState.value?.isFBUser == "5")

    /**
     * Both flows go to Loading before any sign-out work. The provider branch runs first: "1" logs
     * out of Facebook, and "2" signs out of Firebase only when the current user has a phone number
     * or email.
     */
    fun logout() {
        viewModelScope.launch {
           try {
               _logoutState.value = UiState.Loading
                   _downloadingList.value = UiState.Loading
               if (_userDetailsState.value?.isFBUser == "1") {
                   LoginManager.getInstance().logOut()
               } else if (_userDetailsState.value?.isFBUser == "2") {
                   if (FirebaseAuth.getInstance().currentUser != null && (FirebaseAuth.getInstance().currentUser!!.phoneNumber != null || FirebaseAuth.getInstance().currentUser!!.email != null)) FirebaseAuth.getInstance().signOut()
               }
               // Each downloading entry is pushed through _downloadingList in turn. An empty list
               // leaves that flow at Loading.
               val downloadedList = repository.sessionStore.getDownloadingList()
               if (downloadedList.size > 0) {
                   for (downloadItem in downloadedList) {
                       _downloadingList.value = UiState.Success(arrayOf(downloadItem.url, downloadItem.formatType))
                   }
               }
               LoginManager.getInstance().logOut()
               // The parental PIN is stored in its own preferences file, so it is removed through
               // that file's editor rather than repository.prefs.
               val sharedPreferences: SharedPreferences = repository.prefs.getSharedPreferences("parental_prefs")
               val editor: SharedPreferences.Editor = sharedPreferences.edit()
               editor.remove("parental_pin")
               editor.apply()
               repository.prefs.remove("your_password")
               repository.prefs.putString("community_user_image", "")
               repository.prefs.putInt("fblogout", 2)
               repository.prefs.putString("fbId", "")
               repository.prefs.putString("SUBSCRIPTION_CANCELLED_MILLIS", "0")
               clearAgeRatingPref()
               // Success(true) is set only after every clearing step has finished.
               _logoutState.value = UiState.Success(true)
           } catch (e: Exception) {
               // Any failure is reported as Success(false) rather than Error, so observers must
               // check the boolean.
               _logoutState.value = UiState.Success(false)
               e.printStackTrace()
           }
        }
    }
    /**
     * Blanks age_rating in the stored user details and sets the shared campaignActive flag to
     * true.
     */
    private fun clearAgeRatingPref() {
        val values = ContentValues().apply {
            put("age_rating", "")
        }

        repository.sessionStore.saveUserDetails(values)
        campaignActive = true
    }

    /**
     * userData is passed unchanged to repository.changePassword. Loading from the callback is
     * ignored because the flow is already Loading. Success and Error are copied into loginFlow,
     * and an exception thrown by the call becomes Error with its message or an empty string.
     */
    fun syncAccount(userData: Array<String>) {
        viewModelScope.launch {
            _loginState.value = UiState.Loading
            try {
                repository.changePassword(userData) { result->
                    when (result) {
                        is UiState.Loading -> {
                        }
                        is UiState.Success -> {
                            _loginState.value = UiState.Success(result.data)
                        }
                        is UiState.Error -> {
                            _loginState.value = UiState.Error(result.error)
                            println("Err : "+result.error)
                        }
                    }
                }
            } catch (e: Exception) {
                _loginState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Sends four fixed engagement fields for the reset-password action.
     */
    fun trackResetPasswordEvent() {
        val params: HashMap<String, String> = HashMap()
        params["OS"] = "Android"
        params["Landing Page"] = "My Account Page"
        params["Engagement"] = "SP - My Account - Reset Password"
        params["Page"] = "Settings Page"
        AppUtils.trackEngagement(repository.context, params)
    }
    /**
     * 以下处理设备账号的同步操作
     */
    private fun markSeen() {
        try {
            // Runs last in runSyncAccount. A failure here is logged and does not change the sync
            // result.
            repository.prefs.setAccountSynced(true)
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }
    }

    /**
     * The whole body runs on Dispatchers.IO. It logs a sync engagement event, then builds the
     * parameter array as userID, uuID and user token, with missing IDs becoming "".
     */
    fun syncDeviceAccount(deviceId:String){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                _syncState.value = UiState.Loading
                val params: HashMap<String?, String?> = HashMap<String?, String?>()
                params["OS"] = "Android"
                params["Landing Page"] = "My Account Page"
                params["Engagement"] = "SP - My Account - Sync Account"
                params["Page"] = "Settings Page"
                AppUtils.trackEngagement(repository.context, params)
                val userData = arrayOf(
                userDetailsState.value?.userID ?: "",
                userDetailsState.value?.uuID ?: "",
                repository.prefs.getUserToken()
                )
                runSyncAccount(userData,deviceId)
            }
        }
    }

    /**
     * The steps run one after another in this order. Because each catches its own exceptions,
     * syncState ends at Success(true) even when some steps failed.
     */
    private fun runSyncAccount(asyncParams: Array<String>,deviceId:String) {
        syncPurchasedMagazines(asyncParams, deviceId)
        syncSubscribedMagazines(asyncParams, deviceId)
        syncPurchasedCategories(asyncParams, deviceId)
        syncFavourites(asyncParams, deviceId)
        syncBookmarks(asyncParams, deviceId)
        syncFollowing(asyncParams, deviceId)
        markSeen()
        _syncState.value = UiState.Success(true)
    }
    /**
     * Local follows are cleared and rewritten only when the server returns at least one entry. An
     * empty result leaves the local list untouched.
     */
    private fun syncFollowing(params: Array<String>, deviceId:String) {
        try {
            val followList = apiClient.getFollowing(params[1], params[2], deviceId) as ArrayList<GetFollowing>
             if (followList.size > 0) {
                repository.sessionStore.clearFollowing()
                for (tempFollowing in followList) {
                    repository.sessionStore.saveNewsFollowing(tempFollowing.keyword,tempFollowing.adate,tempFollowing.uid,"")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }
    }



    /**
     * Purchases are saved only when the list is non-empty. The save time is then stored in
     * pur_lst_ad_dt as Unix seconds, so 1700000000123 ms becomes "1700000000".
     */
    private fun syncPurchasedMagazines(params: Array<String>, deviceId: String) {
        try {
            val purchaseList = apiClient.getUserIssues2(params[1], "0", params[2], deviceId, "0")
            if (purchaseList.size > 0) {
                repository.sessionStore.savePurchases(purchaseList)
                val values = ContentValues().apply {
                    put("pur_lst_ad_dt", "" + System.currentTimeMillis() / 1000)
                }
                repository.sessionStore.saveUserDetails(values)
            }
        } catch (ex: Exception) { ex.printStackTrace()
            ErrorReporter.logException(ex) }
    }

    /**
     * Works like the purchases step but stores subscriptions, with the time in sub_lst_ad_dt.
     */
    private fun syncSubscribedMagazines(params: Array<String>, deviceId: String) {
        try {
            val subscriptionList = apiClient.getUserSubscribedMagazines2(params[1], "0", params[2], deviceId, "0")
            if (subscriptionList.size > 0) {
                repository.sessionStore.saveSubscriptions(subscriptionList)
                val values = ContentValues().apply {
                    put("sub_lst_ad_dt", "" + System.currentTimeMillis() / 1000)
                }
                repository.sessionStore.saveUserDetails(values)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }
    }

    /**
     * If the server has fewer than four interests, the local selection in mag_orderid is pushed
     * with the current Unix seconds and the list is fetched again. The local key is then removed
     * and rebuilt from the server's cids.
     */
    private fun syncPurchasedCategories(params: Array<String>, deviceId: String) {
        try {
            var serverSelected = apiClient.getInterests("" + params[1], params[2], deviceId) as ArrayList<PurchasedMagazine>
            if (serverSelected.size < 4) {
                val selectedCategories = repository.prefs.getStringOrEmpty("mag_orderid")
                if (selectedCategories!!.isNotEmpty()) {
                    val curTime = System.currentTimeMillis() / 1000
                        apiClient.addInterest("" + params[1], selectedCategories, curTime.toString(), params[2], deviceId)
                        serverSelected = apiClient.getInterests("" + params[1], params[2], deviceId) as ArrayList<PurchasedMagazine>
                }
            }
            repository.prefs.remove("mag_orderid")
            // Builds a comma-joined list of cids. For cids "3" and "7" the loop gives ",3,7", and
            // substring(1) trims that to "3,7".
            var stringBuilder = ""
            if (serverSelected.size > 0) {
                for (index in serverSelected.indices) {
                    stringBuilder += "," + serverSelected[index].cids
                }
            }
            if (stringBuilder.isNotEmpty()) {
                stringBuilder = stringBuilder.substring(1, stringBuilder.length)
                if (stringBuilder.length > 3) {
                    repository.prefs.putString("mag_orderid", stringBuilder)
                    repository.prefs.putString("mag_temp_selected", repository.prefs.getStringOrEmpty("mag_orderid"))
                } else {
                    repository.prefs.putString("mag_orderid", stringBuilder)
                }
                // mag_temp_selected is set to mirror mag_orderid whether or not the length exceeds
                // three.
                repository.prefs.putString("mag_temp_selected", repository.prefs.getStringOrEmpty("mag_orderid"))
            }
            // Splits the stored ids and looks up each category name into catName.
            val preSyncCatIds = repository.prefs.getStringOrEmpty("mag_orderid")
            val myArray = preSyncCatIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            var catName = ""
            for (i in myArray.indices) {
                if (i != 0) catName = catName + "," + repository.sessionStore.getCategoryName(myArray[i])
                else catName = repository.sessionStore.getCategoryName(myArray[i])
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }
    }

    /**
     * Collects the mid.values lists of all favourite entries into one flat list, skipping entries
     * with a null or empty mid.
     */
    private fun syncFavourites(params: Array<String>, deviceId: String) {
        try {
            val favIssu: MutableList<String> = ArrayList<String>()
            val fvtList = apiClient.getFavourites(params[1], params[2], deviceId) as List<MyFavourite.Msg>? ?: emptyList()
             if (fvtList.isNotEmpty()) {
                for (aFvt in fvtList.indices!!) {
                    val mid = fvtList[aFvt].mid
                    if (mid != null && mid.values != null && mid.values.size > 0) {
                        favIssu.addAll(mid.values!!)
                    }
                }
            }
            // Favourites are saved only when at least one id was found, using the first entry's
            // lud. fav_lst_ad_dt is stored as a Long of Unix seconds, unlike the string timestamps
            // above.
            if (favIssu.size > 0) {
                repository.sessionStore.saveFavorites(favIssu,fvtList[0].lud)
                val values = ContentValues().apply {
                    put("fav_lst_ad_dt", System.currentTimeMillis() / 1000)
                }
                repository.sessionStore.saveUserDetails(values)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }
    }

    /**
     * Only a non-empty server list replaces local data. Bookmark subscriptions and bookmarks are
     * both cleared before the server bookmarks are inserted.
     */
    private fun syncBookmarks(params: Array<String>, deviceId: String) {
        try {
            val serverBookmarks = apiClient.getUserBookmarks(params[1], params[2], deviceId) as ArrayList<Bookmarks>
            if (serverBookmarks.size > 0) {
                repository.sessionStore.clearBookmarkSubscriptions()
                repository.sessionStore.clearBookmarks()
                repository.sessionStore.insertBookmarks(serverBookmarks)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            ErrorReporter.logException(ex)
        }
    }

    /**
     * Clears the on-device list of downloaded issues; the account screen calls it at logout,
     * before the session is cleared.
     */
    fun deleteDownloadedIssues() {
        repository.sessionStore.clearOnMyDevice()
    }
}

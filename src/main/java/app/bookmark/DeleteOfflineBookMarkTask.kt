/*
 * Sends a delete-bookmark request for a page number in the background and reports the reply to a
 * listener. doInBackground builds a UserId request from the user id, userId as the magazine id,
 * the issue, selectedPgNo, bookMarkId and the device ANDROID_ID, then calls
 * MagazineApiClient.deleteBookmark. onPostExecute passes the DeleteBookmark result back with the
 * same page number and bookmark id.
 */
package app.bookmark

import android.content.Context
import android.provider.Settings
import app.evrorex.client.MagazineApiClient
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.DeleteBookmark
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.models.UserId

class DeleteOfflineBookMarkTask
/* Async task for Delete offline BookMark in background */(
    private var selectedPgNo: String,
    private var bookMarkId: String?,
    private val context: Context,
    private val userDetails: UserDetails?,
    private var userId: String?,
    private var issueId: String?, private var format: String?,
    private val iDeleteOfflineBookMarksTask: OfflineBookMarkDeleteListener
) :
    CoroutineAsyncTask<Void?, Void?, DeleteBookmark?>("DeleteOfflineBookMark") {
    override fun doInBackground(vararg params: Void?): DeleteBookmark? {

        val apiClient = MagazineApiClient(context)

        /* Creating User details for passing API parameters */
        val deleteBookmark = UserId()
        // userDetails must be non-null when the task runs, otherwise this throws
        // NullPointerException.
        deleteBookmark.uid = userDetails!!.uuID
        deleteBookmark.mid = userId
        deleteBookmark.iss_id = issueId
        deleteBookmark.pi = selectedPgNo
        // bookMarkId may be null here and is sent as given.
        deleteBookmark.id = bookMarkId
        deleteBookmark.udid = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        deleteBookmark.os = "android"

        return apiClient.deleteBookmark(deleteBookmark)
    }

    public override fun onPostExecute(`object`: DeleteBookmark?) {
        super.onPostExecute(`object`)
        // The listener is called on every completion, including a null result.
        iDeleteOfflineBookMarksTask.onOfflineBookMarkDeleted(`object`, selectedPgNo, bookMarkId)
    }

    /**
     * Listener callback for On Delete offline book-mark.
     */
    interface OfflineBookMarkDeleteListener {
        fun onOfflineBookMarkDeleted(
            `object`: DeleteBookmark?,
            selectedPageNo: String,
            bookMarkId: String?
        )
    }
}

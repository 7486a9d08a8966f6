/*
 * Adds a bookmark for a page in the background and tells a listener the outcome. doInBackground
 * builds a UserId request from the constructor values plus the device ANDROID_ID and calls
 * MagazineApiClient.addBookmark. onPostExecute passes that result back along with the page number
 * and index the task was created with.
 */
package app.bookmark

import android.content.Context
import android.provider.Settings
import app.evrorex.client.MagazineApiClient
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.AddBookMarkModel
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.models.UserId

class AddOfflineBookMarkTask(
    private var selectedPgNo: String,
    private var pageIndex: Int, private val context: Context,
    private val userDetails: UserDetails?,
    private var bookId: String?,
    private var issueId: String?, private var format: String?,
    private val iAddOfflineBookMarksTask: OfflineBookMarkAddListener
) : CoroutineAsyncTask<Void?, Void?, AddBookMarkModel?>("AddOfflineBookMarks") {
    override fun doInBackground(vararg voids: Void?): AddBookMarkModel? {

        val apiClient = MagazineApiClient(context)

        /* Creating User details for passing API parameters */
        val newUserDetail = UserId()
        // Throws NullPointerException if userDetails is null when the task runs.
        newUserDetail.uid = userDetails!!.uuID
        newUserDetail.mid = bookId
        newUserDetail.iss_id = issueId
        // The server gets selectedPgNo as the page; pageIndex is not sent and is only echoed to
        // the listener.
        newUserDetail.pi = selectedPgNo.toString()
        newUserDetail.it = "1"
        newUserDetail.os = "android"
        newUserDetail.ft = format
        newUserDetail.udid = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        return apiClient.addBookmark(newUserDetail)
    }

    public override fun onPostExecute(`object`: AddBookMarkModel?) {
        super.onPostExecute(`object`)
        // Called even when the result is null, so the listener has to handle a failed request.
        iAddOfflineBookMarksTask.onOfflineBookMarkAdded(`object`, selectedPgNo, pageIndex)
    }

    /**
     * Listener callback for On Add book-mark.
     */
    interface OfflineBookMarkAddListener {
        fun onOfflineBookMarkAdded(
            `object`: AddBookMarkModel?,
            selectedPageNo: String,
            pageIndex: Int
        )
    }
}

/*
 * Sends an add-bookmark request for one page off the main thread and reports the server's reply to
 * a listener. doInBackground packs the constructor values and the device's ANDROID_ID into a
 * UserId parameter object and calls MagazineApiClient.addBookmark. The AddBookMarkModel it returns
 * is what onPostExecute receives and forwards together with listenerTag.
 */
package app.bookmark

import android.content.Context
import android.provider.Settings
import android.util.Log
import app.evrorex.client.MagazineApiClient
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.AddBookMarkModel
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.models.UserId

/**
 * Adds a bookmark for the given user, magazine, issue and page.
 */
class AddBookMarkTask(
    private val context: Context,
    private val userDetails: UserDetails?,
    private val bookId: String?,
    private val issueId: String?, private val format: String?,
    private val pageIndex: Int, private var title: String?,
    private var subtitle: String?,
    private val iAddBookMarkTask: AddBookMarkListener,
    private val listenerTag: String?
) : CoroutineAsyncTask<Void?, Void?, AddBookMarkModel?>("AddBookMarks") {
    override fun doInBackground(vararg voids: Void?): AddBookMarkModel {


        val apiClient = MagazineApiClient(context)

        /* Creating User details for passing API parameters */
        val newUserDetail = UserId()
        // userDetails must be non-null by the time the task runs; a null value throws
        // NullPointerException here.
        newUserDetail.uid = userDetails!!.uuID
        newUserDetail.mid = bookId
        newUserDetail.iss_id = issueId
        newUserDetail.pi = pageIndex.toString()
        newUserDetail.it = "1"
        newUserDetail.os = "android"
        newUserDetail.ft = format
        newUserDetail.udid = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Title and subtitle are sent as one string, e.g. "Spring" and "Issue 3" become "Spring |
        // Issue 3".
        newUserDetail.tit = "$title | $subtitle"
        return apiClient.addBookmark(newUserDetail)
    }

    public override fun onPostExecute(`object`: AddBookMarkModel?) {
        super.onPostExecute(`object`)
        // With a null listenerTag the result is dropped and the listener is never called.
        if (listenerTag != null) {
            Log.d("@@@#", "onPostExecute:iAddBookMarkTask ")
            iAddBookMarkTask.onAddBookMarkResult(`object`, listenerTag)
        }
    }

    /**
     * Listener callback for On Add book-mark.
     */
    interface AddBookMarkListener {
        fun onAddBookMarkResult(`object`: AddBookMarkModel?, listenerTag: String?)
    }
}

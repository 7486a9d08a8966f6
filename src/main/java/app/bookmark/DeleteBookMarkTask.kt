/*
 * Deletes one bookmark on the server off the main thread and hands the reply to a listener.
 * doInBackground fills a UserId request with the user id, userId as the magazine id, the issue,
 * page, bookmark id and device ANDROID_ID, then calls MagazineApiClient.deleteBookmark.
 * onPostExecute forwards the DeleteBookmark result with the page, bookmark id and title.
 */
package app.bookmark

import android.content.Context
import android.provider.Settings
import app.evrorex.client.MagazineApiClient
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.DeleteBookmark
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.models.UserId

/**
 * Deletes a bookmark for the given user, magazine, issue and page.
 */
class DeleteBookMarkTask(
    private val context: Context,
    private val userDetails: UserDetails?,
    private val userId: String?,
    private val issueId: String?, private val bookMarkId: String,
    private val pageIndex: String?,
    private val title: String?,
    private val iDeleteBookMarkTask: BookMarkDeleteListener
) : CoroutineAsyncTask<Void?, Void?, DeleteBookmark?>("DeleteBookMark") {
    override fun doInBackground(vararg params: Void?): DeleteBookmark? {

        val apiClient = MagazineApiClient(context)

        /* Creating User details for passing API parameters */
        val deleteBookmark = UserId()
        // A null userDetails throws NullPointerException before any request is made.
        deleteBookmark.uid = userDetails!!.uuID
        deleteBookmark.mid = userId
        deleteBookmark.iss_id = issueId
        deleteBookmark.pi = pageIndex.toString()
        // bookMarkId is a non-null String, so the request always carries an id to delete.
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
        // title is not sent to the server; it is only passed back to the listener, as is the
        // result, even when that result is null.
        iDeleteBookMarkTask.onBookMarkDeleted(`object`, pageIndex, bookMarkId, title)
    }

    /**
     * Listener callback for On Delete book-mark.
     */
    interface BookMarkDeleteListener {
        fun onBookMarkDeleted(
            `object`: DeleteBookmark?,
            pageIndex: String?,
            bookMarkId: String,
            title: String?
        )
    }
}

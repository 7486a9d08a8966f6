/*
 * Deletes the two cached files for one page in the background, then asks the activity to redisplay
 * that page.
 */
package com.talvarex.evrorex.pdf

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import java.io.File

internal class CacheDeleteTask(private val activity: PDFActivity, private val position: Int, private val page: Int) : CoroutineAsyncTask<Int, Void?, Void?>("loadPDFmdownloadButton") {

    override fun doInBackground(vararg pages: Int?): Void? {
        // Only the second execute argument names the files, so callers must pass at least two
        // values.
        var file = File(activity.getIssueUrl() + "/" + pages[1])
        if (file.exists()) {
            file.delete()
        }
        file = File(activity.getIssueUrl() + "/" + pages[1] + "_1")
        if (file.exists()) {
            file.delete()
        }
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        activity.updateDisplayedPage(position, page, true)
    }
}

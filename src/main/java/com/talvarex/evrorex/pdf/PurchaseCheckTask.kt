/*
 * Records an issue as purchased and reports the outcome of a purchase check. onPreExecute marks
 * the activity as purchased and stops any running ecom detail sync. The background step resets the
 * reader to page 0, opens the database if needed and updates the issue status. It then passes its
 * first argument through unchanged to onPostExecute, which chooses what to show.
 */
package com.talvarex.evrorex.pdf

import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.IsIssuePurchased
import app.database.MagazineDatabase
import java.io.File

internal class PurchaseCheckTask(private val activity: PDFActivity, private val purchased: IsIssuePurchased) : CoroutineAsyncTask<String, Void, String?>("soapParseDownloadStartedelse") {

    override fun doInBackground(vararg params: String?): String? {
        activity.mediaLocation = File(activity.getIssueUrl())

        // The database is created and opened here only on first use, and later runs reuse it.
        activity.pagepos = 0
        if (activity.magazineDatabase == null) {
            activity.magazineDatabase = MagazineDatabase(activity.databaseContext)
            activity.magazineDatabase!!.openDatabase()
        }
        activity.magazineDatabase!!.updateIssueStatus(activity.magazineId, activity.issueId, "1", "0")
        return params[0]
    }

    override fun onPreExecute() {
        activity.setIsIssuePurchased(true)

        if (activity.getEcomDetailSync() != null) {
            activity.getEcomDetailSync()!!.setRunning(false)
            activity.getEcomDetailSync()!!.cancel(true)
            activity.setEcomDetailSync(null)
        }
    }

    override fun onPostExecute(s: String?) {
        super.onPostExecute(s)
        // A non-empty string goes to onIssueNotPurchased when the check returned "-2", and is
        // shown as a message otherwise. A null or empty string shows the generic fetch error
        // instead, and every outcome is logged.
        if (s != null && s.isNotEmpty()) {
            if (purchased.getResult() == "-2") {
                activity.onIssueNotPurchased(s)
            } else {
                activity.showMessage(s)
            }
        } else {
            val err = activity.resources.getString(R.string.error_fetching)
            activity.showMessage(err)
        }
        activity.logResponse("IsPurchased", s)
    }
}

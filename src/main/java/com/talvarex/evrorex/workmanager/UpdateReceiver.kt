/*
 * Holds the shared download queue and, for type 1 broadcasts, records completion in
 * MagazineDatabase. The zero_pdf_position extra is split into position, edition id and pages,
 * which key a call to updateDownloadPercent with "100" and then deleteDownloadProgress before the
 * database is closed.
 */
package com.talvarex.evrorex.workmanager

import android.content.Context
import android.content.Intent
import com.talvarex.evrorex.DownloadReceiver
import app.database.MagazineDatabase
import download.DownloadTask

class UpdateReceiver : DownloadReceiver() {

    companion object {
        /**
         * Shared with DownloadScheduler, which adds, removes and reassigns it.
         */
        var downloadQueue: ArrayList<DownloadTask> = arrayListOf()
    }

    private fun handleDownloadIntent(intent: Intent?, context: Context) {
        var intType: Int
        intent?.let {
            // A missing type gives -1, which matches no branch.
            intType = it.getIntExtra("type", -1)
            var zeroUrlPdfPosition = ""
            var zeroPdfPages = ""
            var editionID = ""
            var magazineId = ""
            try {
                // Comma-separated: position, edition id, pages (trailing empty parts dropped)
                val zeroPdfPosition = it.getStringExtra("zero_pdf_position")!!
                // Example: "12,345,40" gives position "12", edition id "345" and pages "40"; a
                // missing extra or fewer than three parts throws, is caught, and leaves the unset
                // values empty.
                zeroUrlPdfPosition = zeroPdfPosition.split(",".toRegex()).dropLastWhile { part ->
                    part.isEmpty()
                }.toTypedArray()[0]

                editionID = zeroPdfPosition.split(",".toRegex()).dropLastWhile { part ->
                    part.isEmpty()
                }.toTypedArray()[1]

                // The magazine id passed to the database is the same edition id.
                magazineId = editionID

                zeroPdfPages = zeroPdfPosition.split(",".toRegex()).dropLastWhile { part ->
                    part.isEmpty()
                }.toTypedArray()[2]

            } catch (e: NumberFormatException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Only type 1 touches the database; it opens it if needed and closes it after both
            // calls, even when the parsed keys are empty.
            if (intType == 1) {
                val magazineNewDatabase = MagazineDatabase(context)
                if (!magazineNewDatabase.database.isOpen) magazineNewDatabase.openDatabase()

                magazineNewDatabase.updateDownloadPercent(
                    magazineId
                    , zeroUrlPdfPosition
                    , zeroPdfPages
                    , 100.toString())

                magazineNewDatabase.deleteDownloadProgress(
                    magazineId
                    , zeroUrlPdfPosition
                    , zeroPdfPages)
                magazineNewDatabase.database.close()
            }
        }
    }

    @Override
    override fun onReceive(context: Context, intent: Intent) {
        handleDownloadIntent(intent, context)
    }
}

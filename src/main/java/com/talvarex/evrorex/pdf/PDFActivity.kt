package com.talvarex.evrorex.pdf

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import java.io.File

class PDFActivity {

    public class DeletePageFilesTask internal constructor(private val activity: PDFActivity, private val firstPage: Int, private val secondPage: Int) : CoroutineAsyncTask<Int?, Void?, Void>("loadPDFmdownloadButtonelse") {

        // Removes the extracted files of a page, and of the page after it, whose PDF file is already present
        override fun doInBackground(vararg params: Int?): Void? {

            // An index of -1 skips cleanup for this page, but the following page can still be
            // cleaned below.
            if (params[0] == null || params[0] != -1) {

                // Extracted files are removed only when the page's .pdf is present beside them.
                if (File(activity.getPagesFolderPath() + "/" + params[0] + ".pdf").exists()) {

                    if (File(activity.getPagesFolderPath() + "/" + params[0]).exists()) {
                        File(activity.getPagesFolderPath() + "/" + params[0]).delete()
                    }

                    if (File(activity.getPagesFolderPath() + "/" + params[0] + "_1").exists()) {
                        File(activity.getPagesFolderPath() + "/" + params[0] + "_1").delete()
                    }
                }
            }

            // Index 0 never cleans a following page. The following page is also skipped when
            // params[1] doubled equals the page total, e.g. params[1] = 10 with 18 pages plus 2
            // extra.
            if (params[0] == null || params[0] != 0) {
                if (params[1] == null || params[1]!! * 2 != activity.getPageCount() + activity.getExtraPageCount()) {
                    if (File(activity.getPagesFolderPath() + "/" + params[0]?.plus(1) + ".pdf").exists()) {

                        if (File(activity.getPagesFolderPath() + "/" + params[0]?.plus(1)).exists()) {
                            File(activity.getPagesFolderPath() + "/" + params[0]?.plus(1)).delete()
                        }

                        if (File(activity.getPagesFolderPath() + "/" + params[0]?.plus(1) + "_1").exists()) {
                            File(activity.getPagesFolderPath() + "/" + params[0]?.plus(1) + "_1").delete()
                        }
                    }
                }
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // Runs after the deletions, and reloads with the constructor's pages rather than the
            // params.
            activity.loadPages(firstPage, secondPage, true)
        }

    }

}

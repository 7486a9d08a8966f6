package com.talvarex.evrorex.jobs

import android.app.Activity
import android.app.AlertDialog
import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.ArticlesFragment
import com.talvarex.evrorex.fragment.MyCollectionFragmentNew
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.server.ApiServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowApplication
import java.io.File

/** Job 26: a bought issue downloaded from its magazine page (WorkManager runs the download worker) has its pages
 * stored in the app's storage folder, is listed under My Collections -> On my device and reads whole offline, and
 * Settings -> Memory lists it under its magazine's name. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job26OfflineDownloadTest {

    @Test
    fun downloadedIssueIsStoredAndListedOnMyDevice() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // a device runs the app in the process named after its package, where WorkManager runs the work it schedules
        val application = RuntimeEnvironment.getApplication()
        application.applicationInfo.processName = application.packageName
        ShadowApplication.setProcessName(application.packageName)
        val bought = { server: ApiServer -> server.store("uu501", "issues", "9005", true) }
        val home = AppRun.start(bought) as FragmentActivity
        val magazine = openMagazine(home, "cuisine", "Cuisine et Vins")
        magazine.findViewById<View>(R.id.download_layout).performClick()
        val folder = File(EvrorexApp.storagePath, "104/104/9005")
        assertTrue(AppRun.until(600) { (0..3).all { File(folder, "$it.pdf").isFile } })
        magazine.finish()
        home.finish()

        // later, with the network off, the user opens the app's My Collections -> On my device
        val later = AppRun.start(bought) as FragmentActivity
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        later.findViewById<View>(R.id.navigation_my_collections).performClick()
        assertTrue(AppRun.until { later.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 0 })
        later.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(0)!!.select()
        val onMyDevice = later.supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
            .childFragmentManager.fragments.first { it is ArticlesFragment }
        val list = onMyDevice.requireView().findViewById<RecyclerView>(R.id.mGridFavourite)
        assertTrue(AppRun.until { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null })
        // Read opens the stored issue in the reader with all its pages, which it asks the server for none of;
        // so again after the issue was opened online
        fun read(): Activity {
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mBtnRead).performClick()
            return AppRun.follow(AppRun.nextStarted(later)!!)
        }
        val calls = AppRun.server.calls.size
        val reader = read()
        assertTrue(AppRun.texts(reader).toString(), reader is PDFActivity && !reader.isFinishing && "1/4" in AppRun.texts(reader))
        assertTrue(AppRun.server.calls.toList().drop(calls).none { it.path.endsWith(".pdf") })
        reader.finish()
        shadowOf(connectivity).setActiveNetworkInfo(network)
        read().finish()
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val again = read()
        AppRun.show(again, "job26-offline-reader")
        assertTrue(AppRun.texts(again).toString(), "1/4" in AppRun.texts(again))
        again.finish()
        // Settings -> Memory names the download by its magazine
        later.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(later)!!)
        assertTrue(AppRun.tapText(settings, "Memory"))
        assertTrue(AppRun.until { "Cuisine et Vins" in AppRun.texts(settings) })
        AppRun.show(settings, "job26-memory")
        settings.finish()
        // Remove, confirmed, deletes the issue's files and takes it off the list
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mBtnRemove).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.until { !folder.exists() && list.adapter?.itemCount == 0 })
    }
}

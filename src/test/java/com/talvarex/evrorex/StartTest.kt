package com.talvarex.evrorex

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The program starts as a user starts it: the manifest's launcher activity is launched, and the app goes on
 * to the screen it opens next. Each run prints the activity showing and the texts on its screen, and writes
 * a PNG of it to <build dir>/start/. This is also the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun firstRunOpensOnboarding() {
        assertEquals("com.talvarex.evrorex.compose.ComposeMainActivity", start("first-run").javaClass.name)
    }

    @Test
    fun laterRunOpensHome() {
        // what HomeActivity stores when a user has been through the first run
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean("APP_FIRST_TIME", false)
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean("APP_FIRST_TIME_V8.60", false)
        assertEquals("com.talvarex.evrorex.HomeActivity", start("later-run").javaClass.name)
    }

    /** Launches the launcher activity, then each activity it starts, until one starts no other. */
    private fun start(run: String): Activity {
        val application = RuntimeEnvironment.getApplication()
        // a device installs the manifest's content providers when the app's process starts; Robolectric leaves it to the host
        application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        var intent: Intent? = application.packageManager.getLaunchIntentForPackage(application.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            intent = nextStarted(activity)
        }
        show(activity!!, run)
        return activity
    }

    /** Lets the app run for up to 30 seconds, as long as the activity starts nothing else. */
    private fun nextStarted(activity: Activity): Intent? {
        repeat(300) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (activity.isFinishing) return null
            Thread.sleep(10)
        }
        return null
    }

    private fun show(activity: Activity, run: String) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("Showing: ${activity.javaClass.name}")
        texts.forEach { println("  $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(System.getProperty("start.dir", "target/start"), "$run.png")
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: $file")
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is RootForTest) collectTexts(view.semanticsOwner.unmergedRootSemanticsNode, texts)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun collectTexts(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) texts += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotBlank()) texts += it.text }
        node.children.forEach { collectTexts(it, texts) }
    }
}

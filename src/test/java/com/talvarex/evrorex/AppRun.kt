package com.talvarex.evrorex

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.talvarex.evrorex.server.ApiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the program as a user does, with the API stand-in server (stubs/server) answering the app's hosts:
 * the manifest's content providers are installed, the launcher activity is launched, and each activity it
 * starts is followed until one starts no other. Job tests then tap on from the screen it shows.
 */
object AppRun {

    /**
     * Retrofit hands its answers to the main thread when it runs on Android's VM ("Dalvik"), which Robolectric's
     * JVM doesn't name itself: Retrofit's platform is read as on a device, OkHttp's stays the JVM's.
     */
    private val retrofitOnAndroid by lazy {
        okhttp3.internal.platform.Platform.get()
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    /**
     * On a device URLConnection.getContent() gives an image's body as its stream (the app casts it to InputStream);
     * the JVM's hands images to AWT. Set once a JVM (a second sandbox finds the factory set).
     */
    private val contentAsOnAndroid by lazy {
        runCatching {
            java.net.URLConnection.setContentHandlerFactory { type ->
                if (!type.startsWith("image/")) null else object : java.net.ContentHandler() {
                    override fun getContent(connection: java.net.URLConnection): Any = connection.getInputStream()
                }
            }
        }
    }

    /** Starts (or resets) the stand-in server and points the JVM's proxies and trust store at it. */
    fun server(): ApiServer = ApiServer.start().also { server = it }

    /** The running server, for what it stored and which calls it served. */
    lateinit var server: ApiServer

    /**
     * Launches the launcher activity, then each activity it starts, until one starts no other; `prepare`
     * may change the server's data first (its reset catalogue).
     */
    fun start(prepare: (ApiServer) -> Unit = {}): Activity {
        retrofitOnAndroid
        contentAsOnAndroid
        prepare(server())
        val application = RuntimeEnvironment.getApplication()
        // a device has an id from its first boot; Robolectric's settings leave it empty
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // a device installs the manifest's content providers when the app's process starts; Robolectric leaves it to the host
        application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        return follow(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)
    }

    /**
     * A new process holds no UserPrefs yet: the app's static instance would otherwise keep the preferences of
     * the JVM's previous test (its "category_time", for one, stops the next start from fetching categories).
     */
    fun freshProcess() {
        com.talvarex.evrorex.utils.UserPrefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Stores what a finished first run and a sign-in leave on the device, before start(): the first-run
     * flags and the store (SplashActivity's seedDefaultStoreData), and the signed-in user's row and token as
     * LoginTask.saveUSRRecord stores them, for an account of the catalogue ("accounts"; AccountRoutes gives
     * it the uuid "uu" + id and the token "tk" + id).
     */
    fun signedIn(userId: String, email: String, name: String, store: String = "4", country: String = "US") {
        freshProcess()
        val application = RuntimeEnvironment.getApplication()
        val prefs = com.talvarex.evrorex.utils.UserPrefs.getInstance(application)
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { prefs.setBoolean(it, false) }
        prefs.putStringValue("defaultStore", country)
        application.getSharedPreferences("usersync", android.content.Context.MODE_PRIVATE).edit().putString("MGZ_TKN", "tk$userId").commit()
        app.database.MagazineDatabase(application).saveUserDetails(android.content.ContentValues().apply {
            put("store_id", store); put("country_code", country); put("age_rating", "8"); put("age_block", "0")
            put("uuid", "uu$userId"); put("user_id", userId); put("is_publisher", "0"); put("usr_email", email)
            put("usr_f_name", name); put("is_new_user", "0"); put("nick_name", "")
        })
    }

    /** A first run through the onboarding (picking the category, if any) to the home screen, as a user comes to it. */
    fun home(category: String? = null): Activity {
        val onboarding = start()
        category?.let { tapText(onboarding, it) }
        tapText(onboarding, "Continue")
        return follow(nextStarted(onboarding)!!)
    }

    /** Runs the app until the server has had no call for a second (at most `seconds`), so that answers show. */
    fun settle(seconds: Int = 10) {
        val calls = server.calls
        var count = -1
        var quiet = 0L
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end && quiet < 1000) {
            if (calls.size != count) quiet = 0 else quiet += 50
            count = calls.size
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    /** Opens the activity of the intent and follows the activities that it starts in turn. */
    fun follow(started: Intent): Activity {
        var intent: Intent? = started
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(screenOf(intent)!!) as Class<Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            intent = nextStarted(activity)
        }
        settle()
        return activity!!
    }

    /** Lets the app run for up to `seconds`, as long as the activity starts nothing else. */
    fun nextStarted(activity: Activity, seconds: Int = 30): Intent? {
        repeat(seconds * 10) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            shadowOf(activity).nextStartedActivity?.let {
                // an intent that no screen of the app takes (a permission dialog, a store page) is not followed
                if (screenOf(it) != null) return it
                println("Leaves the app: $it")
            }
            if (activity.isFinishing) return null
            Thread.sleep(10)
        }
        return null
    }

    private fun screenOf(intent: Intent): String? = intent.component?.className ?: RuntimeEnvironment.getApplication().let { app ->
        app.packageManager.resolveActivity(intent, 0)?.activityInfo?.takeIf { it.packageName == app.packageName }?.name
    }

    /** Runs the app until the condition holds (or `seconds` pass); tells whether it holds. */
    fun until(seconds: Int = 20, condition: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (condition()) return true
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        return condition()
    }

    /** The texts showing on the activity's screen: its views' and its Compose nodes'. */
    fun texts(activity: Activity): List<String> = mutableListOf<String>().also { collectTexts(activity.window.decorView, it) }

    /** The texts showing in a window (see windows()). */
    fun texts(window: View): List<String> = mutableListOf<String>().also { collectTexts(window, it) }

    /** The app's windows, newest last: its screens' and those opened over them (a Compose sheet's, a dialog's). */
    fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { global ->
        @Suppress("UNCHECKED_CAST")
        (global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>).toList()
    }

    /** Taps the Compose node showing the text (or its nearest clickable ancestor); false when none shows it. */
    fun tapText(activity: Activity, text: String): Boolean = tapText(activity.window.decorView, text)

    /** The same in a window (see windows()). */
    fun tapText(window: View, text: String): Boolean {
        val node = composeNodes(window).firstOrNull { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
        } ?: return false
        var clickable: SemanticsNode? = node
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
        clickable?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: return false
        ShadowLooper.idleMainLooper()
        return true
    }

    /** Taps the view showing the text, by its nearest clickable parent (a list row, as a finger does); false when none. */
    fun tapView(activity: Activity, text: String): Boolean {
        fun find(view: View): View? {
            if (view.visibility != View.VISIBLE) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        var row: View? = find(activity.window.decorView)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        return (row?.performClick() ?: false).also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Touches the middle of the view as a finger does (a press and a release at that point of its window) and lets the
     * window draw its frames; fails when the view is 0 px, lies off the window, or the touch doesn't reach its click
     * listener there.
     */
    fun touch(view: View) {
        val root = view.rootView
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        check(view.width > 0 && view.height > 0) { "0 px: $view" }
        check(x < root.width && y < root.height && x > 0 && y > 0) { "off the screen (${root.width} x ${root.height}): $view at ${at.toList()}" }
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(view)
        val listener = info?.javaClass?.getDeclaredField("mOnClickListener")?.apply { isAccessible = true }
        val clicked = listener?.get(info) as? View.OnClickListener ?: error("no click listener: $view")
        var reached = false
        val wrapped = View.OnClickListener { reached = true; clicked.onClick(it) }
        listener.set(info, wrapped)
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
        if (listener.get(info) === wrapped) listener.set(info, clicked)
        // the window draws its frames for a while, and animations run on them (a drawer slides in or out)
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(50) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            root.draw(frame)
        }
        check(reached) { "not reached by a touch at ($x, $y): $view" }
    }

    /** Prints the activity and its texts, and writes a PNG of its screen to <build dir>/start/<run>.png. */
    fun show(activity: Activity, run: String) {
        val root = activity.window.decorView
        println("Showing: ${activity.javaClass.name}")
        texts(activity).forEach { println("  $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(System.getProperty("start.dir", "target/start"), "$run.png")
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: $file")
        }
    }

    /** The Compose semantics nodes under the view, each root's in traversal order. */
    fun composeNodes(view: View): List<SemanticsNode> {
        val nodes = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            nodes += node
            node.children.forEach { walk(it) }
        }
        if (view.visibility != View.VISIBLE) return nodes
        if (view is RootForTest) view.measureAndLayoutForTest().also { walk(view.semanticsOwner.unmergedRootSemanticsNode) }
        if (view is ViewGroup) for (i in 0 until view.childCount) nodes += composeNodes(view.getChildAt(i))
        return nodes
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is RootForTest) view.measureAndLayoutForTest().also { collectTexts(view.semanticsOwner.unmergedRootSemanticsNode, texts) }
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun collectTexts(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) texts += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotBlank()) texts += it.text }
        node.children.forEach { collectTexts(it, texts) }
    }
}

package com.talvarex.evrorex.jobs

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.viewpager.widget.ViewPager
import app.database.MagazineDatabase
import com.google.gson.JsonParser
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.BlockedListUserActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.ReportDialogFragment
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.trendingclips.ClipListingFragment
import com.talvarex.evrorex.trendingclips.ClipProfileActivity
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity
import com.talvarex.evrorex.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 16: from the drawer's profile entry a signed-in user creates their clip profile with a nickname,
 * which the server and the app keep; a nickname someone else has is refused. The user then edits their bio, blocks a
 * creator (whose clips leave their feed) and unblocks them from the blocked list, reports a clip and deletes their own. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job16ClipProfileTest {

    @Test
    fun userCreatesTheirClipProfile() {
        val setup = saveNickname("ritareads")
        assertTrue(AppRun.until { setup.isFinishing })
        assertEquals(125, shadowOf(setup).resultCode)
        assertEquals(listOf("ritareads"), AppRun.server.stored("uu501", "nickname"))
        assertEquals("ritareads", MagazineDatabase(RuntimeEnvironment.getApplication()).userDetails.nickName)
        // the profile comes back as the user's own, with no post yet: its three tabs and no followers
        shadowOf(profile).receiveResult(setupIntent, 125, shadowOf(setup).resultIntent)
        var own = AppRun.follow(AppRun.nextStarted(profile)!!) as FragmentActivity
        assertTrue(AppRun.texts(own).toString(), AppRun.texts(own).containsAll(listOf("@ritareads", "Feed", "Discover", "My posts", "0")))
        // edit: a bio, which the profile shows when reopened (with a clip the user posted meanwhile, as job 14 does)
        own.findViewById<View>(R.id.edit_button).performClick()
        val edit = AppRun.follow(AppRun.nextStarted(own)!!)
        edit.findViewById<EditText>(R.id.bio).setText("Charts and bread #rates")
        AppRun.show(edit, "job16-edit")
        edit.findViewById<View>(R.id.save_data).performClick()
        assertTrue(AppRun.until { edit.isFinishing })
        AppRun.server.data.add("posted", JsonParser.parseString("""[{"cid": "c901", "nickname": "ritareads", "issue_id": "9002", "page": "2",
            "view": "public", "description": "My first clip", "ad": "${System.currentTimeMillis() / 1000}"}]"""))
        own = reopen()
        assertTrue(AppRun.texts(own).toString(), "Charts and bread #rates" in AppRun.texts(own))
        AppRun.show(own, "job16-own-profile")
        // block ledgerfan from their profile (opened from a clip of the feed); their clips leave the feed
        assertTrue(AppRun.until { "ledgerfan" in nicknames(own, "FEED") })
        assertTrue(AppRun.tapView(own, "ledgerfan"))
        val creator = AppRun.follow(AppRun.nextStarted(own)!!)
        shadowOf(creator).clickMenuItem(R.id.block)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.until { creator.isFinishing })
        own = reopen()
        assertTrue(AppRun.until { nicknames(own, "FEED").isNotEmpty() } && "ledgerfan" !in nicknames(own, "FEED"))
        // the blocked list names them; unblocking empties it
        shadowOf(own).clickMenuItem(R.id.blockedUser)
        val blocked = AppRun.follow(AppRun.nextStarted(own)!!)
        assertEquals(BlockedListUserActivity::class.java, blocked.javaClass)
        assertTrue(AppRun.texts(blocked).toString(), "ledgerfan" in AppRun.texts(blocked))
        AppRun.show(blocked, "job16-blocked")
        blocked.findViewById<View>(R.id.block_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.until { blocked.isFinishing && AppUtils.getBlockedUsers(blocked).isEmpty() })
        // report a clip: "Other" without a text is refused, a reason is sent with the clip
        val reader = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/share/clip/c801"))) as FragmentActivity
        shadowOf(reader).clickMenuItem(R.id.report)
        AppRun.settle(2)
        val report = (reader.supportFragmentManager.findFragmentByTag("profile_report") as ReportDialogFragment).requireView()
        fun reason(i: Int) = report.findViewById<RecyclerView>(R.id.reportRecycler).run { scrollToPosition(i); AppRun.settle(1); findViewHolderForAdapterPosition(i)!!.itemView }
        reason(11).performClick()
        report.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals("This field is mandatory", ShadowToast.getTextOfLatestToast())
        reason(0).performClick()
        report.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(AppRun.until { AppRun.server.list("reports").size() == 1 })
        assertEquals(listOf("clip", "c801", "ledgerfan", "Spam"), listOf("report", "clipId", "nickname", "reason").map { AppRun.server.list("reports")[0].asJsonObject.get(it).asString })
        // delete their own clip from My posts: a long press, then Yes; the server no longer lists it
        own = reopen()
        own.findViewById<ViewPager>(R.id.profileViewPager).currentItem = 2
        assertTrue(AppRun.until { nicknames(own, "MY POSTS") == listOf("ritareads") })
        val posts = listing(own, "MY POSTS").requireView().findViewById<RecyclerView>(R.id.recyclerviewFeeds)
        posts.getChildAt(0).findViewById<View>(R.id.cardview).performLongClick()
        AppRun.settle(1)
        posts.getChildAt(0).findViewById<View>(R.id.deleteClip).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.until { AppRun.server.calls("c901").any { it.method == "DELETE" } })
        assertTrue(AppRun.until { AppRun.server.list("posted").size() == 0 })
    }

    @Test
    fun takenNicknameIsRefused() {
        val setup = saveNickname("ledgerfan")
        assertTrue(AppRun.until { ShadowToast.getTextOfLatestToast() == "This nickname is already taken" })
        assertTrue(!setup.isFinishing && AppRun.server.stored("uu501", "nickname").isEmpty())
        assertTrue(MagazineDatabase(RuntimeEnvironment.getApplication()).userDetails.nickName.isNullOrEmpty())
    }

    @Test
    @Config(qualifiers = "+land") // a phone held sideways: the reasons take more than the screen's height
    fun otherReasonOutlivesScrollingTheList() {
        // "Other" with a typed reason, then the list scrolled to its top and back: the reason stays and is sent
        val report = openReport(openClip())
        reason(report, 11).performClick()
        reason(report, 11).findViewById<EditText>(R.id.edit_text_reason).setText("Misleading title")
        reason(report, 0)
        assertEquals("Misleading title", reason(report, 11).findViewById<EditText>(R.id.edit_text_reason).text.toString())
        report.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(AppRun.until { AppRun.server.list("reports").size() == 1 })
        assertEquals("Misleading title", AppRun.server.list("reports")[0].asJsonObject.get("reason").asString)
    }

    @Test
    fun reportSheetOutlivesARotation() {
        // the phone turned while the sheet shows: the re-created sheet sends the report for the same clip and closes
        val reader = openClip()
        openReport(reader)
        reader.recreate()
        AppRun.settle(2)
        val turned = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single { it.javaClass == reader.javaClass && it !== reader } as FragmentActivity
        val sheet = turned.supportFragmentManager.findFragmentByTag("profile_report") as ReportDialogFragment
        reason(sheet.requireView(), 0).performClick()
        sheet.requireView().findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(AppRun.until { AppRun.server.list("reports").size() == 1 && sheet.dialog == null })
        assertEquals(listOf("clip", "c801", "ledgerfan", "Spam"), listOf("report", "clipId", "nickname", "reason").map { AppRun.server.list("reports")[0].asJsonObject.get(it).asString })
    }

    @Test
    fun reportSheetClosedWhileSendingKeepsTheReader() {
        // the sheet closed while its report is sending: the answer leaves the reader running
        val reader = openClip()
        val report = openReport(reader)
        reason(report, 0).performClick()
        report.findViewById<View>(R.id.btn_continue).performClick()
        report.findViewById<View>(R.id.txt_close).performClick()
        assertTrue(AppRun.until { AppRun.server.list("reports").size() == 1 })
        AppRun.settle(2)
        assertTrue(!reader.isFinishing && reader.supportFragmentManager.findFragmentByTag("profile_report") == null)
    }

    @Test
    fun reportSheetTurnedWhileSendingKeepsTheReader() {
        // the phone turned while the report is sending: the answer leaves the re-created reader and its sheet running
        val reader = openClip()
        val report = openReport(reader)
        reason(report, 0).performClick()
        report.findViewById<View>(R.id.btn_continue).performClick()
        reader.recreate()
        assertTrue(AppRun.until { AppRun.server.list("reports").size() == 1 })
        AppRun.settle(2)
        val turned = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single { it.javaClass == reader.javaClass && it !== reader } as FragmentActivity
        assertTrue(turned.supportFragmentManager.findFragmentByTag("profile_report")!!.isAdded)
    }

    /** A signed-in user opens the link of clip c801 in the clip reader. */
    private fun openClip(): FragmentActivity {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        AppRun.start()
        return AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/share/clip/c801"))) as FragmentActivity
    }

    /** The reader's menu entry "Report": the view of the sheet it shows. */
    private fun openReport(reader: FragmentActivity): View {
        shadowOf(reader).clickMenuItem(R.id.report)
        AppRun.settle(2)
        return (reader.supportFragmentManager.findFragmentByTag("profile_report") as ReportDialogFragment).requireView()
    }

    /** The sheet's reason row at `i`, scrolled into view. */
    private fun reason(report: View, i: Int) = report.findViewById<RecyclerView>(R.id.reportRecycler).run { scrollToPosition(i); AppRun.settle(1); findViewHolderForAdapterPosition(i)!!.itemView }

    private lateinit var home: Activity
    private lateinit var profile: Activity
    private lateinit var setupIntent: Intent

    /** Home (which reads the user again on its return) -> drawer profile: the user's own profile. */
    private fun reopen(): FragmentActivity {
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(home); callActivityOnResume(home) }
        home.findViewById<View>(R.id.navigation_nickname_layout).performClick()
        return AppRun.follow(AppRun.nextStarted(home)!!) as FragmentActivity
    }

    private fun listing(profile: FragmentActivity, tab: String) =
        profile.supportFragmentManager.fragments.filterIsInstance<ClipListingFragment>().first { it.requireArguments().getString("selected_category") == tab }

    /** The nicknames of the clips that a tab of the profile lists. */
    private fun nicknames(profile: FragmentActivity, tab: String) = listing(profile, tab).adapter?.clipsList.orEmpty().filterIsInstance<ReaderClips>().map { it.nickname }

    /** Home -> drawer profile -> "Create" -> the nickname, then "Save". */
    private fun saveNickname(nickname: String): Activity {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        home = AppRun.start()
        home.findViewById<View>(R.id.navigation_nickname_layout).performClick()
        profile = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals(ClipProfileActivity::class.java, profile.javaClass)
        AppRun.show(profile, "job16-profile")
        profile.findViewById<View>(R.id.create_button).performClick()
        setupIntent = AppRun.nextStarted(profile)!!
        val setup = AppRun.follow(setupIntent)
        assertEquals(GetStartedClipsActivity::class.java, setup.javaClass)
        setup.findViewById<EditText>(R.id.nick_name_txt).setText(nickname)
        AppRun.show(setup, "job16-setup")
        setup.findViewById<View>(R.id.save_data).performClick()
        return setup
    }
}

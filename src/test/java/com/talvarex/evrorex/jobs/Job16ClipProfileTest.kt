package com.talvarex.evrorex.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.trendingclips.ClipProfileActivity
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Job 16: from the drawer's profile entry a signed-in user creates their clip profile with a nickname,
 * which the server and the app keep; a nickname someone else has is refused. */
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
    }

    @Test
    fun takenNicknameIsRefused() {
        val setup = saveNickname("ledgerfan")
        assertTrue(AppRun.until { ShadowToast.getTextOfLatestToast() == "This nickname is already taken" })
        assertTrue(!setup.isFinishing && AppRun.server.stored("uu501", "nickname").isEmpty())
        assertTrue(MagazineDatabase(RuntimeEnvironment.getApplication()).userDetails.nickName.isNullOrEmpty())
    }

    /** Home -> drawer profile -> "Create" -> the nickname, then "Save". */
    private fun saveNickname(nickname: String): Activity {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_nickname_layout).performClick()
        val profile = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals(ClipProfileActivity::class.java, profile.javaClass)
        AppRun.show(profile, "job16-profile")
        profile.findViewById<View>(R.id.create_button).performClick()
        val setup = AppRun.follow(AppRun.nextStarted(profile)!!)
        assertEquals(GetStartedClipsActivity::class.java, setup.javaClass)
        setup.findViewById<EditText>(R.id.nick_name_txt).setText(nickname)
        AppRun.show(setup, "job16-setup")
        setup.findViewById<View>(R.id.save_data).performClick()
        return setup
    }
}

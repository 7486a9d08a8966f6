package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.ContentValues
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.server.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.talvarex.evrorex.utils.UserPrefs
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Job 22: from the drawer's settings, "Sign in" opens the login screen; e-mail and password, or the one-time code the
 * server sends to the e-mail, sign the user in; a forgotten password is asked for by e-mail.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job22SignInTest {

    @Test
    fun emailAndPasswordSignIn() {
        val login = signIn("open-sesame")
        assertTrue(AppRun.until { login.isFinishing })
        assertEquals(111, shadowOf(login).resultCode)
        assertEquals("501", MagazineDatabase(login).userDetails.userID)
        assertEquals("rita@reader.example", MagazineDatabase(login).userDetails.usrEmail)
    }

    @Test
    fun wrongPasswordKeepsTheUserSignedOut() {
        val login = signIn("open-barley")
        AppRun.settle()
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertTrue(MagazineDatabase(login).userDetails.userID.isNullOrEmpty())
    }

    @Test
    fun emailOtpSignsInWithTheCodeSentAndRefusesAnother() {
        val login = signIn(null)
        login.findViewById<View>(R.id.click_here_otp).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("501", "otp").isNotEmpty() })
        val code = AppRun.server.stored("501", "otp").single()
        val dialog = (login as FragmentActivity).supportFragmentManager.findFragmentByTag("otp_email")!!.requireView()
        dialog.findViewById<EditText>(R.id.edt_otp).setText(if (code == "123456") "654321" else "123456")
        dialog.findViewById<View>(R.id.verify_Nextbtn).performClick()
        assertTrue(AppRun.until { ShadowToast.getTextOfLatestToast() == "Incorrect OTP" })
        assertTrue(MagazineDatabase(login).userDetails.userID.isNullOrEmpty())
        dialog.findViewById<EditText>(R.id.edt_otp).setText(code)
        dialog.findViewById<View>(R.id.verify_Nextbtn).performClick()
        assertTrue(AppRun.until { login.isFinishing })
        assertEquals("501", MagazineDatabase(login).userDetails.userID)
    }

    @Test
    fun emailOtpIsSentWhenNoCountryIsStored() {
        // a sign-out (AccountFragment) deletes the user row, so the next start has no country code for the login screen
        val login = signIn(null) { MagazineDatabase(RuntimeEnvironment.getApplication()).clearUserRecords() }
        login.findViewById<View>(R.id.click_here_otp).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("501", "otp").isNotEmpty() })
    }

    @Test
    fun forgottenPasswordIsSentForAnAccountOnly() {
        val login = signIn(null)
        login.findViewById<View>(R.id.txt_forgot_password).performClick()
        AppRun.settle(2)
        val email = login.findViewById<EditText>(R.id.edt_forgot_email)
        assertEquals("rita@reader.example", email.text.toString())
        email.setText("nobody@reader.example")
        login.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(AppRun.until { ShadowToast.getTextOfLatestToast() == "No account with this e-mail" })
        email.setText("rita@reader.example")
        login.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(AppRun.until { ShadowToast.getTextOfLatestToast() == "A link to reset your password has been sent to rita@reader.example" })
        // the request is sent: the form closes back to the sign-in step
        assertTrue(AppRun.until { login.findViewById<View>(R.id.edt_forgot_email) == null })
    }

    @Test
    fun leavingThePhoneLinkStepAtOnceKeepsTheAppRunning() {
        // an e-mail account without a mobile number, whose Play store prices are in rupees
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        UserPrefs.getInstance(home).putStringValue("sku_currency", "INR")
        home.findViewById<View>(R.id.navigation_unlimited).performClick()
        AppRun.settle(3)
        val banner = home.findViewById<View>(R.id.layout_bottom_banner)
        assertTrue(banner.isShown)
        banner.performClick()
        val started = AppRun.nextStarted(home)!!
        assertEquals(LoginNewActivity::class.java.name, started.component?.className)
        // the phone-link step opens, and the user goes back at once
        val login = Robolectric.buildActivity(LoginNewActivity::class.java, started).setup()
        login.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(login.get().isFinishing)
        login.pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    companion object {
        /** The home screen the sign-in was started from. */
        lateinit var home: Activity

        /**
         * Home -> drawer settings -> "Sign in" -> e-mail, then the password step with the password given (none: stays
         * there); `prepare` may change the server's data first.
         */
        fun signIn(password: String?, prepare: (ApiServer) -> Unit = {}): Activity {
            // what a finished first run leaves on the device (SplashActivity's seedDefaultStoreData), no user yet
            AppRun.freshProcess()
            val app = RuntimeEnvironment.getApplication()
            listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
            UserPrefs.getInstance(app).putStringValue("defaultStore", "US")
            MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
            home = AppRun.start(prepare)
            home.findViewById<View>(R.id.navigation_settings_layout).performClick()
            val settings = AppRun.follow(AppRun.nextStarted(home)!!)
            assertTrue(AppRun.tapText(settings, "Sign in"))
            return signIn(AppRun.follow(AppRun.nextStarted(settings)!!), password)
        }

        /** On the login screen: e-mail, then the password step with the password given (none: stays there). */
        fun signIn(login: Activity, password: String?): Activity {
            login.findViewById<View>(R.id.cont_email).performClick()
            login.findViewById<EditText>(R.id.edt_log_email).setText("rita@reader.example")
            login.findViewById<View>(R.id.btn_email_login).performClick()
            assertTrue(AppRun.until { login.findViewById<View>(R.id.passwordLayout).visibility == View.VISIBLE })
            if (password == null) return login
            login.findViewById<EditText>(R.id.edt_log_password).setText(password)
            login.findViewById<View>(R.id.btn_email_login).performClick()
            return login
        }
    }
}

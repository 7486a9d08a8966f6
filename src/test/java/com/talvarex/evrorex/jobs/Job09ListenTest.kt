/*
 * Drives the reader's speech menu item under Robolectric and checks what the shadowed TextToSpeech
 * engine is asked to say. Each test opens a story with the `openStory` and `html` helpers from
 * `Job08ArticleReaderTest` and taps `action_speech`. It then takes the service intent the tap
 * requested, builds `SpeechService` from it, and completes engine start-up by calling the shadow's
 * init listener itself. Language availability is registered on `ShadowTextToSpeech` before the
 * service exists, because the engine's language is checked against it after `onInit`.
 */
package com.talvarex.evrorex.jobs

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SpeechService
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.html
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.openStory
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** Job 9: "Listen" in the reader starts the speech service, which hands the engine the story sentence by sentence. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job09ListenTest {

    @Test
    fun listenSpeaksTheStoryInItsLanguage() {
        // the device has English voice data
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH)
        val reader = openStory("Why rates will fall")
        // Menu taps only act on a loaded story, so the test waits until the rendered page holds
        // the story text.
        assertTrue(AppRun.until { html(reader).contains("Central banks are expected to ease.") })
        // the first tap spends a free story on this one, the second starts listening
        shadowOf(reader).clickMenuItem(R.id.action_speech)
        // Lets the first tap's work finish before the second tap, so the second tap sees the story
        // as already spent.
        AppRun.settle(2)
        shadowOf(reader).clickMenuItem(R.id.action_speech)
        // `nextStartedService` consumes the intent the second tap asked for. Checking its class
        // first guards the cast of every later step to the speech service.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(SpeechService::class.java.name, started.component!!.className)
        // Builds the service from that same intent and delivers it with flags 0 and start id 1, as
        // the system would after `startService`.
        Robolectric.buildService(SpeechService::class.java, started).create().startCommand(0, 1)
        // The engine the service created during `create`/`startCommand` is the latest
        // `TextToSpeech` instance.
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reports the engine as ready. The service's language choice and its utterances follow
        // this callback.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The predicate is always false and the result is ignored, so the call only lets queued
        // work run.
        AppRun.until(2) { false }
        // The utterances drop the sentence's final period ("…to ease." is spoken as "…to ease").
        // Blank utterances are filtered out, and summary and text are the same sentence here, so
        // it appears twice.
        assertEquals(Locale.ENGLISH, engine.currentLanguage)
        // title, summary and text, a sentence an utterance
        assertEquals(listOf("Why rates will fall", "Central banks are expected to ease", "Central banks are expected to ease"),
            engine.spokenTextList.map { it.trim() }.filter { it.isNotEmpty() })
    }

    @Test
    fun nextReadsTheNextStory() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH)
        // a signed-in gold reader, who may move between stories while listening
        Job08ArticleReaderTest.firstRun()
        val application = RuntimeEnvironment.getApplication()
        // Written before `AppRun.start`, so the preference is already in place when the app
        // starts.
        UserPrefs.getInstance(application).putStringValue("mag_orderid", "21,8")
        // `commit()` writes synchronously, so the token is stored before the app starts.
        application.getSharedPreferences("usersync", Context.MODE_PRIVATE).edit().putString("MGZ_TKN", "tk501").commit()
        // Stores the uuid "uu501", which the gold-access check below queries.
        MagazineDatabase(application).saveUserDetails(ContentValues().apply { put("uuid", "uu501"); put("user_id", "501"); put("usr_email", "rita@reader.example") })
        // The stored value ends with a Unix time one day (86400 s) in the past. For example, now =
        // 1,800,000,000 gives 1,799,913,600.
        val home = AppRun.start { it.store("501", "gold", "com.gold.1month.onlineaccess.inr199:${System.currentTimeMillis() / 1000 - 86400}", true) }
        // Waits until the sync has written gold access into the local database.
        assertTrue(AppRun.until { MagazineDatabase(application).hasActiveGoldAccess("uu501", "1") })
        home.findViewById<View>(R.id.navigation_articles).performClick()
        AppRun.settle()
        // `(itemCount ?: 0) > 0` treats a null adapter as empty, so only a shown list with rows is
        // taken.
        val list = views(home.window.decorView, RecyclerView::class.java).first { it.isShown && it.adapter?.itemCount ?: 0 > 0 }
        // A RecyclerView creates child views only on a layout pass, so the test lays it out each
        // time it polls.
        AppRun.until { list.layout(0, 0, 320, 2000); list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.first { views(it, TextView::class.java).any { text -> text.text.toString() == "Why rates will fall" } }.performClick()
        val reader = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.until { html(reader).contains("Central banks are expected to ease.") })
        // A single tap starts listening for this gold reader, unlike the two taps in the test
        // above.
        shadowOf(reader).clickMenuItem(R.id.action_speech)
        AppRun.settle(2)
        val started = shadowOf(application).nextStartedService
        // `get()` returns the service instance, so the test can later send it an action directly.
        val service = Robolectric.buildService(SpeechService::class.java, started).create().startCommand(0, 1).get()
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        AppRun.until(2) { false }
        // Utterances from this index onward belong to the story reached by "next".
        val spoken = engine.spokenTextList.size
        // "next" in the notification reads the story after this one, from its title
        service.onStartCommand(Intent(service, SpeechService::class.java).setAction("action_next"), 0, 2)
        assertTrue(AppRun.until { engine.spokenTextList.size > spoken })
        // The first new utterance is the title of the story listed after "Why rates will fall".
        assertEquals("Small caps to watch", engine.spokenTextList[spoken].trim())
    }
}

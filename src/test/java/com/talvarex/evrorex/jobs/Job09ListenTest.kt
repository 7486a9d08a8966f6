package com.talvarex.evrorex.jobs

import android.speech.tts.TextToSpeech
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SpeechService
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.html
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.openStory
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
        assertTrue(AppRun.until { html(reader).contains("Central banks are expected to ease.") })
        // the first tap spends a free story on this one, the second starts listening
        shadowOf(reader).clickMenuItem(R.id.action_speech)
        AppRun.settle(2)
        shadowOf(reader).clickMenuItem(R.id.action_speech)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(SpeechService::class.java.name, started.component!!.className)
        Robolectric.buildService(SpeechService::class.java, started).create().startCommand(0, 1)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        AppRun.until(2) { false }
        assertEquals(Locale.ENGLISH, engine.currentLanguage)
        // title, summary and text, a sentence an utterance
        assertEquals(listOf("Why rates will fall", "Central banks are expected to ease", "Central banks are expected to ease"),
            engine.spokenTextList.map { it.trim() }.filter { it.isNotEmpty() })
    }
}

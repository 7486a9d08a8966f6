/*
 * Handles a Read Magazine tap in one of two ways. A user flagged as new is sent to the
 * registration login through the launcher. Any other tap is tracked, any article speech is
 * stopped, and the issue reader is opened. stopSpeechService finds the host by unwrapping context
 * wrappers, so it works from a wrapped context as well as from the activity itself.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.content.ContextWrapper
import com.talvarex.evrorex.ArticleActivity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import java.util.HashMap

/** Told when a featured magazine's cover or Read Now button is tapped. */
interface ArticleActivityListener {
    fun onReadMagazineClick()
}

/**
 * Stops the article's text-to-speech in the article reader that hosts this context; any other
 * host has no speech to stop.
 */
fun stopSpeechService(context: Context) {
    var host: Context? = context
    // Each pass moves one wrapper inward. The loop ends at an ArticleActivity or at the first
    // context that isn't a ContextWrapper; in the second case nothing is stopped.
    while (host is ContextWrapper && host !is ArticleActivity) {
        host = host.baseContext
    }
    (host as? ArticleActivity)?.stopSpeech()
}

class ReadMagazineClickListener(
    private val context: Context,
    private val launcher: ActivityResultLauncher<Intent>
) : ArticleActivityListener {

    override fun onReadMagazineClick() {
        val preferenceStore = UserPrefs.getInstance(context)
        // Only the exact string "1" counts as new; any other value, including null, takes the read
        // path.
        if (preferenceStore.getStringPref("isNewUser") == "1") {
            val intent = Intent(context, LoginNewActivity::class.java)
            intent.putExtra("fromActivity", "Register")
            // Started through the launcher, so its result goes to whoever registered it, unlike
            // the plain startActivity below.
            launcher.launch(intent)
        } else {
            val properties = HashMap<String, String>()
            properties["OS"] = "Android"
            properties["Action"] = "SRP - Read Magazine - Button Click"
            properties["Page"] = "Stories Reader Page"
            properties["Type"] = "Magazine Reader Page"
            AppUtils.trackEngagement(context, properties)
            // Stops any article speech before the issue reader starts.
            stopSpeechService(context)
            val intent = Intent(context, IssueActivityNew::class.java)
            // The extras come from getCurrentText(), getCurrentFontName() and getContent(), read
            // at tap time.
            intent.putExtra("magazine_id", getCurrentText())
            intent.putExtra("issueId", getCurrentFontName())
            intent.putExtra("pNo", getContent())
            context.startActivity(intent)
        }
    }
}

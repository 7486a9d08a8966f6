/*
 * Wraps ShareIntentBuilder for the story reader. The constructor hands every share input to the
 * builder, and the named methods forward to its per-target share calls. shareToOthers instead
 * builds its own system chooser intent from the subject and link kept in this class.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;

/**
 * The article-sharing calls of the story reader, over ShareIntentBuilder: one method a target,
 * plus a plain system chooser for any other app.
 */
public class ShareHelper extends ShareIntentBuilder {

    /**
     * Kept so that shareToOthers can start the chooser from this context, alongside the subject
     * and link below.
     */
    private final Context context;
    private final String subject;
    private final String link;

    public ShareHelper(Context context, String body, String subject, String link, View snackView, File shareFile, String source) {
        super(context, body, subject, link, snackView, shareFile, source);
        this.context = context;
        this.subject = subject;
        this.link = link;
    }

    public void showMessage(View anchor, String message) {
        showSnackbar(anchor, message);
    }

    public void shareToFacebook() {
        shareOnFacebook();
    }

    public void shareByMail(String subType) {
        shareByEmail(subType);
    }

    public void shareToTwitter() {
        shareOnTwitter();
    }

    public void shareToWhatsapp() {
        shareOnWhatsapp();
    }

    public void shareToOthers() {
        // The shared text is the fixed lead-in followed by the link alone; the body given to the
        // constructor is not part of it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Read more on: \n\n" + link);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(shareIntent, "Share with..."));
    }
}

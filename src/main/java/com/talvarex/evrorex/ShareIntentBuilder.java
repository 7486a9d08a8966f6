/*
 * Shares one piece of content (subject, body, link and an optional file) through email, Facebook,
 * Twitter, WhatsApp or the system chooser. The constructors store the content and work out a short
 * shareType from the source label, which later goes into the analytics maps. Each share method
 * builds an ACTION_SEND intent and exposes any attached file through a FileProvider URI whose
 * authority depends on a user preference and the app's storage state. The Twitter and WhatsApp
 * paths first check that the app is installed, then aim the intent at the first matching activity
 * and log the share to Flurry and AppUtils.trackUnused; if the app is missing they show a snackbar
 * on snackView.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talvarex.evrorex.models.DHShareModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.ShareBroadcastReceiver;
import com.talvarex.evrorex.utils.UserPrefs;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ShareIntentBuilder {
    private Context context;
    /**
     * source goes to Flurry's logShare as it stands; it must be non-null because both constructors
     * call source.equals on it.
     */
    private String body, subject, link, source;
    /**
     * Holds "Article" or "Magazine" for the two known source labels and the source itself
     * otherwise; it is sent as the "Type" value in every analytics map.
     */
    private String shareType = "";
    private View snackView;
    /**
     * Set only by the seven-argument constructor; while it is null, no attachment is added to the
     * email, Twitter or WhatsApp intents.
     */
    private File shareFile;

    public ShareIntentBuilder(Context context, String body, String subject, String link, View snackView, String source) {
        this.context = context;
        this.body = body;
        this.subject = subject;
        this.link = link;
        this.snackView = snackView;
        this.source = source;
        // For example, "Article Sharing" becomes "Article", "Magazine Sharing" becomes "Magazine",
        // and "Podcast" stays "Podcast"; a null source throws NullPointerException here.
        if (source.equals("Article Sharing")) {
            shareType = "Article";
        } else if (source.equals("Magazine Sharing")) {
            shareType = "Magazine";
        } else {
            shareType = source;
        }
    }

    /**
     * Works the same as the other constructor, and also keeps a file that the email, Twitter and
     * WhatsApp intents attach.
     */
    public ShareIntentBuilder(Context context, String body, String subject, String link, View snackView, File shareFile, String source) {
        this.context = context;
        this.body = body;
        this.subject = subject;
        this.link = link;
        this.snackView = snackView;
        this.shareFile = shareFile;
        this.source = source;
        if (source.equals("Article Sharing")) {
            shareType = "Article";
        } else if (source.equals("Magazine Sharing")) {
            shareType = "Magazine";
        } else {
            shareType = source;
        }
    }

    /**
     * Concatenates a fixed HTML email template with heading inside the h3, message in the
     * paragraph below it and fromName in the closing paragraph; the article email path passes the
     * read-more link text as fromName.
     */
    private String buildEmailHtml(String heading, String message, String fromName) {
        try {
            String emailHtml = "\ufeff<!doctype html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"utf-8\">\n" +
                    "\t<meta name=\"viewport\" content=\"width=device-width\" />\n" +
                    " <!--[if mso]>\n" +
                    " <style> body,table tr,table td,a, span,table.MsoNormalTable { font-family:Arial, Helvetica, sans-serif !important !important; }</style>\n" +
                    " <!--<![endif]-->\n" +
                    " <link href='https://fonts.googleapis.com/css?family=Hind:400,700' rel='stylesheet' type='text/css'>\n" +
                    "</head>\n" +
                    "\n" +
                    "<body style=\"font-family: 'Hind', Arial , sans-serif;\">\n" +
                    "<center>\n" +

                    " <table width=\"100%\" border=\"0\" style=\"max-width:600px;border:0px solid #999999;text-align:center\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                    " \t<tr>\n" +
                    " \t<td>\n" +
                    " \t<p style=\"color:#f36814;font-size:16px;padding:15px;margin:0;text-align:left\">I\u2019m sharing a premium magazine article from PageNest with you because I think you\u2019ll really like it!</p>\n" +
                    " </td>\n" +
                    " </tr>\n" +

                    " <tr>\n" +
                    " <td style=\"background:#fff;padding:0px;border-bottom: 1px solid #ececec;\" align=\"left\">\n" +
                    " \n" +
                    " <a href=\"#\" style=\"text-decoration:none;\"><h3 style=\"padding:10px 15px;color:#4c4b4b;font-size:23px;font-weight:400;margin:10px 0px 0px 0px;line-height:26px;\">" + heading + "</h3></a>\n" +
                    " <p style=\"color:#4C4B4B;font-size:16px;padding:0 15px;margin-top:5px;\">" + message + " &nbsp; </p>\n" +
                    "<p>" + fromName + "</p> </td>\n" +
                    " </tr>\n" +
                    " </table>\n" +

                    "<br><br></center>\n" +
                    "</body>\n" +
                    "</html>";

            return emailHtml;
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string is returned if anything fails, so the email still opens with an
            // empty text body.
            return "";
        }
    }

    /**
     * Reports whether the named package exists: getPackageInfo returns normally when it does, and
     * NameNotFoundException maps to false; any other exception propagates to the caller.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void shareByEmail(String subType) {
        Intent emailIntent;

        // A subType other than "article" (case ignored) sends plain text, with HTML removed from
        // the body by Html.fromHtml(...).toString() and the link appended.
        if (!subType.equalsIgnoreCase("article")) {
            emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // message/rfc822 restricts the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            // A single empty recipient leaves the To field blank for the user to fill in.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(body).toString() + "\n"
                            + "\n Read more on -  " + link);
            if (shareFile != null) {
                Uri fileURI;
                // The ".magzterprovider" authority is used only when the "app_specific_enabled"
                // preference is true and the app is not on external storage; otherwise ".provider"
                // is used. FileProvider.getUriForFile throws IllegalArgumentException if the file
                // is outside the paths the chosen provider exposes.
                if (UserPrefs.getInstance(context).getBoolean("app_specific_enabled", false) && !((EvrorexApp) context.getApplicationContext()).isUsingExternalStorage()) {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".magzterprovider", shareFile);
                } else {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", shareFile);
                }
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);

            }
        } else {
            emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The article path wraps subject, body and link in the HTML template and passes the
            // Spanned result from Html.fromHtml as the text, so the mail keeps its formatting.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildEmailHtml(subject, body, "\n"
                    + "\n Read more on -  " + link)));
            if (shareFile != null) {
                Uri fileURI;
                if (UserPrefs.getInstance(context).getBoolean("app_specific_enabled", false) && !((EvrorexApp) context.getApplicationContext()).isUsingExternalStorage()) {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".magzterprovider", shareFile);
                } else {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", shareFile);
                }
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);

            }
        }
        context.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));

    }

    /**
     * context must be an Activity; the cast throws ClassCastException for any other Context.
     */
    public void shareOnFacebook() {
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // The served Facebook SDK's link share takes its title and description from the linked page.
        // link must parse as a URL for Facebook to build the link preview.
        builder.setContentUrl(Uri.parse(link));
        shareDialog.show(builder.build());

    }

    /**
     * Opens the system chooser with a plain-text link and sends a DHShareModel built from the user
     * details, price, email and phone to ShareBroadcastReceiver through a PendingIntent.
     */
    public void shareViaChooser(UserDetails userDetails, String currencySymbol, String convertedPrice, String email, String phone) {
        try {
            DHShareModel shareModel = new DHShareModel(userDetails, convertedPrice, currencySymbol, email, phone);
            Intent testingIntent = new Intent(context, ShareBroadcastReceiver.class);
            testingIntent.putExtra("DHShareModel", shareModel);
            // The receiver is told which target the user picked in the chooser
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, testingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Unlike the other paths, only the link and subject are shared here; the body and
            // shareFile are not used.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Read more on: \n\n" + link);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            context.startActivity(Intent.createChooser(shareIntent, "Share with...", pendingIntent.getIntentSender()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Analytics are logged after the try block, so the share is recorded even when building or
        // starting the chooser throws.
        FlurryAgent.onStartSession(context);
        FlurryTracker flurryTracker = new FlurryTracker(context);
        flurryTracker.logShare("" + source, "Other");
        FlurryAgent.onEndSession(context);
        HashMap<String, String> map = new HashMap<>();
        map.put("Platform", "More");
        map.put("Type", shareType);
        map.put("OS", "Android");
        AppUtils.trackUnused(context, map);
    }

    /**
     * Shares the link, plus shareFile if there is one, to a Twitter activity; analytics are logged
     * only when a matching activity is found.
     */
    public void shareOnTwitter() {
        String twitterAppPackage = "com.twitter.android";
        if (isAppInstalled(twitterAppPackage)) {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setType("image/*");
            tweetIntent.putExtra(Intent.EXTRA_TEXT, link);
            if (shareFile != null) {
                Uri fileURI;
                if (UserPrefs.getInstance(context).getBoolean("app_specific_enabled", false) && !((EvrorexApp) context.getApplicationContext()).isUsingExternalStorage()) {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".magzterprovider", shareFile);
                } else {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", shareFile);
                }
                tweetIntent.putExtra(Intent.EXTRA_STREAM, fileURI);

            }

            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // The loop starts the first resolved activity whose class name contains "twitter" and
            // stops there; if none matches, nothing is launched and no message is shown.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(tweetIntent, 0);
            for (ResolveInfo resolveInfo : resolveInfos) {
                // Despite its name, this variable holds the activity's class name, not its
                // package.
                String packageName = resolveInfo.activityInfo.name;
                if (packageName.contains("twitter")) {
                    ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                    tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    tweetIntent.setComponent(componentName);
                    // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which is
                    // why it is set on the chooser intent.
                    context.getApplicationContext().startActivity(Intent.createChooser(tweetIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    FlurryAgent.onStartSession(context);
                    FlurryTracker flurryTracker = new FlurryTracker(context);
                    flurryTracker.logShare("" + source, "twitter");
                    FlurryAgent.onEndSession(context);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Platform", "Twitter");
                    map.put("Type", shareType);
                    map.put("OS", "Android");
                    AppUtils.trackUnused(context, map);
                    break;
                }
            }
        } else {
            showSnackbar(snackView, context.getResources().getString(R.string.twiiter_not_found));
        }
    }

    /**
     * Shares subject, body and link, plus shareFile if there is one, to WhatsApp; analytics follow
     * the same single-match pattern as the Twitter path.
     */
    public void shareOnWhatsapp() {
        String packageName = "com.whatsapp";
        if (isAppInstalled(packageName)) {
            Intent shareGoogleIntent = new Intent(Intent.ACTION_SEND);
            if (shareFile != null) {
                shareGoogleIntent.setType("image/*");
                Uri fileURI;
                if (UserPrefs.getInstance(context).getBoolean("app_specific_enabled", false) && !((EvrorexApp) context.getApplicationContext()).isUsingExternalStorage()) {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".magzterprovider", shareFile);
                } else {
                    fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", shareFile);
                }
                shareGoogleIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
            } else
                shareGoogleIntent.setType("text/plain");
            // For example, subject "<b>Hi</b>" and body "Text" become "Hi\n\nText\n\nRead more on
            // -   " followed by the link, with the HTML tags removed.
            shareGoogleIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(subject).toString() + "\n\n" + Html.fromHtml(body).toString() + "\n\nRead more on -   " + link);
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareGoogleIntent, 0);
            for (ResolveInfo resolveInfo : resolveInfos) {
                String name = resolveInfo.activityInfo.name;
                if (name.contains("com.whatsapp")) {
                    ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                    shareGoogleIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareGoogleIntent.setComponent(componentName);
                    // setPackage, together with the explicit component, keeps the intent from
                    // reaching any app other than WhatsApp.
                    shareGoogleIntent.setPackage("com.whatsapp");
                    context.getApplicationContext().startActivity(Intent.createChooser(shareGoogleIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    FlurryAgent.onStartSession(context);
                    FlurryTracker flurryTracker = new FlurryTracker(context);
                    flurryTracker.logShare("" + source, "Whatsapp");
                    FlurryAgent.onEndSession(context);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Platform", "Whatsapp");
                    map.put("Type", shareType);
                    map.put("OS", "Android");
                    AppUtils.trackUnused(context, map);
                    break;
                }
            }
        } else {
            // Unlike the Twitter path, this message is a fixed English string rather than a string
            // resource.
            showSnackbar(snackView, "WhatsApp not found in your device.");
        }
    }

    /**
     * Shows msg for LENGTH_LONG, with the text centred and white; the "" + msg concatenation turns
     * a null msg into the text "null".
     */
    public void showSnackbar(View snackView, String msg) {
        Snackbar snackbar = Snackbar.make(snackView, "" + msg, Snackbar.LENGTH_LONG);
        // Gets the Material snackbar's own text view by its id, so its styling can be changed
        // before it is shown.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }
}

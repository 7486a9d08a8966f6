/*
 * Shows a share sheet for inviting others with a fixed message and a download link. In onCreate
 * the user details are read from the local database, and the user id is appended to the link as a
 * tracking parameter. The fbButton, whatsappButton and twitterButton first check whether their
 * target app is installed, and show a snackbar when it is missing. If the app is installed, they
 * find that app's ACTION_SEND handler and launch a chooser pinned to that handler. The mail and
 * "others" buttons use an email-only chooser and a general chooser. The cancel area closes the
 * screen.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.ImageLoader;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.database.MagazineDatabase;

public class InviteFriends extends Activity {
    private Button fbButton, whatsappButton, twitterButton, gmailButton, othersButton;
    private RelativeLayout postDialogCancel;
    private LinearLayout coordinateLayout;
    private ImageView cancelImage;
    private ImageLoader shareHelper;
    /**
     * The message is passed through Html.fromHtml before sending, so any markup would be rendered
     * as text. Each share places it before a blank line and shareUrl.
     */
    private String shareUrl, shareMessage = "Join the Readora Community to follow all your favorite groups, curate what you love, interact with your friends and stay updated about everything under the sun! Download the Readora app: ";
    private String newEmptyText="";
    private UserDetails userDetails;
    private MagazineDatabase databaseHelper;

    /**
     * setStatusBarColor only takes effect when the window draws its own system bar backgrounds, so
     * the flag is added first.
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.followingStatusColor));
    }
    /**
     * Anchored to coordinateLayout. The "OK" action has an empty listener, so tapping it only
     * dismisses the bar. Appending "" turns a null content into the text "null" instead of
     * failing.
     */
    private void showSnackbar(String content) {
        Snackbar snackbar = Snackbar.make(coordinateLayout, content + "", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Returns true when the package manager knows the package name, and false when lookup throws
     * NameNotFoundException.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);
        fbButton = (Button) findViewById(R.id.fbbTn);
        whatsappButton = (Button) findViewById(R.id.whtsappbTn);
        twitterButton = (Button) findViewById(R.id.twitterbTn);
        gmailButton = (Button) findViewById(R.id.gmailbTn);
        othersButton = (Button) findViewById(R.id.othersbTn);
        cancelImage = (ImageView) findViewById(R.id.post_dialog_cancel_action);
        postDialogCancel = (RelativeLayout) findViewById(R.id.relative_post_dialog_cancel_action);
        coordinateLayout = (LinearLayout) findViewById(R.id.coordinateLayout);
        shareHelper = new ImageLoader(getApplicationContext());
        setTransparentStatusBar();
        // In a fresh activity the helper is always null, so this block creates and opens the
        // database and loads the user once per creation.
        if (databaseHelper == null) {
            databaseHelper = new MagazineDatabase(this);
            if (!databaseHelper.getDatabase().isOpen())
                databaseHelper.openDatabase();
            userDetails = databaseHelper.getUserDetails();
        }
        shareUrl = "https://www.readora.example/appdownload?mg_pf=android_readora";
        // The id is appended only when it is non-null, non-empty and not "0". For example, id "42"
        // makes the link end in "&utm_ID=42", while id "0" leaves the link unchanged.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            shareUrl = shareUrl + "&utm_ID=" + userDetails.getUserID();
        }
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the app is installed, text/plain ACTION_SEND handlers are queried and the
                // first whose package contains the target id is pinned as the component. If it is
                // installed but no handler matches, the tap does nothing.
                if(isAppInstalled("com.facebook.orca")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    Spanned sharemessage = Html.fromHtml(shareMessage);
                    intent.putExtra(Intent.EXTRA_TEXT, sharemessage + "\n\n" + shareUrl);
                    List<ResolveInfo> shareApps = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : shareApps) {
                        if (resolveInfo.activityInfo.packageName.contains("com.facebook.orca")) {
                            ActivityInfo app = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(app.applicationInfo.packageName, app.name);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(name);
                            // The chooser is started from the application context, which is not an
                            // activity, so FLAG_ACTIVITY_NEW_TASK is required there.
                            getApplicationContext().startActivity(Intent.createChooser(intent, "Share with").setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        }
                    }
                }else{
                    showSnackbar(getResources().getString(R.string.fb_not_found));
                }
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the fbButton handler, with the package id checked both for
                // installation and for handler matching.
                if(isAppInstalled("com.whatsapp")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    Spanned sharemessage = Html.fromHtml(shareMessage);
                    intent.putExtra(Intent.EXTRA_TEXT, sharemessage + "\n\n" + shareUrl);
                    List<ResolveInfo> shareApps = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : shareApps) {
                        if (resolveInfo.activityInfo.packageName.contains("com.whatsapp")) {
                            ActivityInfo app = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(app.applicationInfo.packageName, app.name);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(name);
                            getApplicationContext().startActivity(Intent.createChooser(intent, "Share with").setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        }
                    }
                }else{
                    showSnackbar(getResources().getString(R.string.whatsapp_not_found));
                }
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installation check uses the full package id, but the handler match only
                // needs "twitter" somewhere in the package name.
                if (isAppInstalled("com.twitter.android")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    Spanned sharemessage = Html.fromHtml(shareMessage);
                    intent.putExtra(Intent.EXTRA_TEXT, sharemessage + "\n\n" + shareUrl);
                    List<ResolveInfo> shareApps = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : shareApps) {
                        if (resolveInfo.activityInfo.packageName.contains("twitter")) {
                            ActivityInfo app = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(app.applicationInfo.packageName, app.name);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(name);
                            getApplicationContext().startActivity(Intent.createChooser(intent, "Share with").setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        }
                    }
                }else{
                    showSnackbar(getResources().getString(R.string.twiiter_not_found));
                }
            }
        });
        gmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI and an empty address limits the chooser to email
                // apps and leaves the recipient blank. The subject is the app name, and the body
                // is the message and link.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "", null));
                i.putExtra(Intent.EXTRA_SUBJECT, InviteFriends.this
                        .getString(R.string.app_name));
                Spanned sharemessage = Html.fromHtml(shareMessage);
                i.putExtra(Intent.EXTRA_TEXT, sharemessage + "\n\n"
                        + shareUrl);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(i, "Send email..."));
            }
        });
        othersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no installation check here. Every text/plain share handler is offered
                // in a general chooser, started from this activity.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                Spanned sharemessage = Html.fromHtml(shareMessage);
                intent.putExtra(Intent.EXTRA_TEXT, sharemessage + "\n\n" + shareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share with").setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        // Tapping the cancel container closes the share screen.
        postDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}

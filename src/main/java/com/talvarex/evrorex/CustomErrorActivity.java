/*
 * Shows the crash screen opened by CustomActivityOnCrash after an uncaught exception, reading the
 * crash config and error text from the launching intent. onCreate locks portrait, installs the
 * toolbar and logs a Crashlytics breadcrumb. It then closes at once if the intent has no config.
 * Otherwise it wires one button to restart or close the app, may enable a details dialog, and sets
 * the error image from the config. On the restart path with an active transport, the stack trace
 * is posted to the API on a background task, and the restart waits until that call has returned or
 * failed.
 */
package com.talvarex.evrorex;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.ereza.customactivityoncrash.config.CaocConfig;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import java.io.IOException;

public class CustomErrorActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Puts the same full error text the details dialog shows onto the clipboard as plain text,
     * under the library's label string; only the dialog's copy button calls it.
     */
    private void copyErrorToClipboard() {
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label), errorInformation);
        clipboard.setPrimaryClip(clip);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(R.id.issue_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before; the toolbar then shows no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        FirebaseCrashlytics.getInstance().log("E/Newsstand CustomErrorActivity: CustomErrorActivity test");
        FirebaseCrashlytics.getInstance().setCustomKey("Evrorex string CustomErrorActivity ", "CustomErrorActivity string");


        // The config travels in the intent extras, and both button actions need it, so without it
        // the activity finishes rather than show a screen whose button could do nothing.
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        if (config == null) {
            finish();
            return;
        }


        // One view serves as either the restart or the close button; its label is set only on the
        // restart path, so the close path keeps the text from the layout.
        EvrorexTextViewHindMedium restartButton = findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        // Restart needs both the flag and a target activity class; if either is missing, the
        // button closes the app instead.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText(getResources().getString(R.string.customactivityoncrash_error_activity_restart_app));
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
// save crash report the api, then restart (the restart ends this process)
                    String strCrashReport = CustomActivityOnCrash.getStackTraceFromIntent(getIntent());
                    // Without an active transport the report is not sent and the restart happens
                    // at once.
                    if (AppUtils.hasActiveTransport(CustomErrorActivity.this)) {
                        new CoroutineAsyncTask<Void,Void, Void>("restartButton") {
                            @Override
                            public Void doInBackground(Void... voids) {
                                ApiServices apiService = ApiServiceFactory.newsstandService();
                                try {
                                    // execute() makes the call synchronously on this background
                                    // thread; an IOException is only printed, so a failed upload
                                    // still reaches the restart in onPostExecute.
                                    apiService.getUserReport(strCrashReport).execute();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void result) {
                                // Runs only after doInBackground has returned, so the restart
                                // cannot cut off the upload attempt.
                                CustomActivityOnCrash.restartApplication(CustomErrorActivity.this, config);
                            }
                        }.execute();
                    } else {
                        CustomActivityOnCrash.restartApplication(CustomErrorActivity.this, config);
                    }
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(CustomErrorActivity.this, config);
                }
            });
        }

        @SuppressLint("WrongViewCast") Button moreInfoButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        // The details button shows only when AnalyticsConfig.useTestKey is true; the error-details
        // check below can hide it again but never shows it, so both conditions must hold for it to
        // appear.
        if (AnalyticsConfig.useTestKey) {
            moreInfoButton.setVisibility(View.VISIBLE);
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        if (config.isShowErrorDetails()) {
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is rebuilt from the intent on each tap and Close has no listener,
                    // so it only dismisses. The message view exists only after show(), so the text
                    // size is set afterwards, in pixels, because getDimension returns pixels.
                    AlertDialog dialog = new AlertDialog.Builder(CustomErrorActivity.this)
                            .setTitle(R.string.customactivityoncrash_error_activity_error_details)
                            .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(CustomErrorActivity.this, getIntent()))
                            .setPositiveButton(R.string.customactivityoncrash_error_activity_error_details_close, null)
                            .setNeutralButton(R.string.customactivityoncrash_error_activity_error_details_copy, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    copyErrorToClipboard();
                                    Toast.makeText(CustomErrorActivity.this, R.string.customactivityoncrash_error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show();
                    //noinspection ConstantConditions
                    ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
                }
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        // The drawable id comes from the config and is loaded with the activity theme, so theme
        // attributes inside the drawable resolve.
        @DrawableRes int errorDrawableId = config.getErrorDrawable();
        ImageView errorImageView = (ImageView) findViewById(R.id.customactivityoncrash_error_activity_image);
        errorImageView.setImageDrawable(getResources().getDrawable(errorDrawableId, getTheme()));
    }
}

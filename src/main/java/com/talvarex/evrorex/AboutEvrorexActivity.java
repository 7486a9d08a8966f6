/*
 * Builds the About screen. Three text links each open WebPageActivity with a "url" extra: the
 * terms and privacy addresses come from UrlConfig.links, and the licences page comes from a
 * bundled asset. A back image finishes the activity, a fixed version label is shown, and a
 * page-view event is sent through AppUtils.trackPageView.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tier.UrlConfig;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;

public class AboutEvrorexActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_about_evrorex);
        TextView txtTermsAndConditions = findViewById(R.id.txtTermsAndConditions);
        TextView txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        TextView txtOpenSourceLicences = findViewById(R.id.txtOpenSourceLicences);
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        txtTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pdfView = new Intent(AboutEvrorexActivity.this, WebPageActivity.class);
                // The URL is read each time the link is tapped, not once when the screen is
                // created.
                pdfView.putExtra("url", UrlConfig.links.getTermsUrl());
                startActivity(pdfView);
            }
        });

        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pdfView = new Intent(AboutEvrorexActivity.this, WebPageActivity.class);
                pdfView.putExtra("url", UrlConfig.links.getPrivacyUrl());
                startActivity(pdfView);
            }
        });

        txtOpenSourceLicences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pdfView = new Intent(AboutEvrorexActivity.this, WebPageActivity.class);
                // This path points into the app's packaged assets rather than a remote address.
                pdfView.putExtra("url", "file:///android_asset/Evrorex_Open_Source_Licenses.html");
                startActivity(pdfView);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen and returns to the activity beneath it on the back
                // stack.
                finish();
            }
        });

        // The version text is a literal, so it does not follow the app's actual version.
        txtVersion.setText("Version: 8.70.0");

        // Tags the event with the platform and the page name. Because this runs in onCreate, every
        // creation of the activity, including a recreation, records another view.
        HashMap<String, String> params = new HashMap<>();
        params.put("OS","Android");
        params.put("Page","About Us Page");
        AppUtils.trackPageView(this, params);
    }
}

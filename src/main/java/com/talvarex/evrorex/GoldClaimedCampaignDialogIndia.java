/*
 * Shows a popup-style plan screen whose text blocks are built from HTML string resources. One
 * block is composed here from three strings as a bold heading and two smaller lines. The screen
 * cannot be dismissed by touching outside it and must be closed through one of its two image
 * buttons. The close button just finishes the screen. The other button opens the India
 * subscription payment screen and then finishes this one.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GoldClaimedCampaignDialogIndia extends AppCompatActivity implements View.OnClickListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_popup);
        TextView familyAccessTextView=  (TextView) findViewById(R.id.family_textView);
        // Bold heading, blank line, then two small-text lines, for example
        // "<b>A</b><br><br><small>B<br>C</small>".
        String familyPlanText=  "<b>"+getString(R.string.family_access_small)+"</b><br><br>" +
                "<small>"+ getString(R.string.share_your_subscription_with)+"<br>" +getString(R.string.four_family_members)+"</small>";
        Spanned  familyPlaneTxt = null;
        // API 24 and later need the two-argument fromHtml with legacy mode. Older releases only
        // have the one-argument form, and both paths produce the same three texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.read_textView)).setText(Html.fromHtml(getString(R.string.pop_txt_html),Html.FROM_HTML_MODE_LEGACY));
            familyPlaneTxt = Html.fromHtml(familyPlanText, Html.FROM_HTML_MODE_LEGACY);
            ((TextView) findViewById(R.id.access_textView)).setText(Html.fromHtml(getString(R.string.curated_articles_html),Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.read_textView)).setText(Html.fromHtml( getString(R.string.pop_txt_html)));
            familyPlaneTxt = Html.fromHtml(familyPlanText);
            ((TextView) findViewById(R.id.access_textView)).setText(Html.fromHtml(getString(R.string.curated_articles_html)));
        }
        ((TextView) familyAccessTextView).setText(familyPlaneTxt);

        // Touching outside the dialog-styled window does not close it.
        setFinishOnTouchOutside(false);
        findViewById(R.id.close_imageView).setOnClickListener(this);
        findViewById(R.id.unlimited_imageView).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_imageView:
                finish();
                break;
            case R.id.unlimited_imageView:
                Intent intent = new Intent(GoldClaimedCampaignDialogIndia.this,SubscriptionPaymentIndiaActivityNew.class);
                startActivity(intent);
                // Finishing after starting the payment screen means back from payment does not
                // return to this popup.
                finish();
                break;
        }
    }
}

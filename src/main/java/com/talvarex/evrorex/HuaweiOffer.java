/*
 * Shows a single offer layout whose button opens the login screen. This activity is not finished,
 * so back from login returns here.
 */
package com.talvarex.evrorex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvarex.evrorex.login.LoginNewActivity;

public class HuaweiOffer extends Activity {
    //button
    Button offerButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huawei_offer);
        offerButton = (Button)findViewById(R.id.btn_hauwei);

        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the application context, but started through this activity, so no
                // new-task flag is needed.
                Intent offerIntent = new Intent(getApplicationContext(), LoginNewActivity.class);
                startActivity(offerIntent);
            }
        });
    }
}

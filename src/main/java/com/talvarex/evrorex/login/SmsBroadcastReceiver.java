/*
 * Handles SMS Retriever broadcasts. On SUCCESS it pulls the first six-digit run from the message
 * and passes it to the registered OtpReceivedInterface. On TIMEOUT it calls onOtpTimeout. Other
 * status codes are ignored. A listener must be set through setOnOtpListeners before the broadcast
 * arrives, or the result is dropped.
 */
package com.talvarex.evrorex.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsBroadcastReceiver";

    /**
     * Package-private and null until setOnOtpListeners runs.
     */
    OtpReceivedInterface otpReceiveInterface = null;

    private String retrieveNumbers (String message){
        // The empty-or-start group never restricts a match, so this finds the first six
        // consecutive digits anywhere. "Code 123456 valid" gives "123456", and "1234567" gives
        // "123456". A null message or no match returns null.
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        String otp = null;
        if (message!=null){
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()){
                otp = matcher.group(0);

                Log.i(TAG, "Final OTP extracted");
            }else {
                Log.e(TAG, "Failed to extract the OTP!! ");
            }
        }
        return otp ;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())){
            BaseBundle extra = intent.getExtras();
            // The Status is read before the switch, since it decides which extra applies.
            Status status = (Status)extra.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()){
                case CommonStatusCodes.SUCCESS:
                    String msg = (String) extra.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Log.d(TAG, "onReceive: failure ");
                    if (otpReceiveInterface!=null){
                        // The listener can receive null when no six-digit run was found.
                        String OTP = retrieveNumbers(msg);
                        otpReceiveInterface.onOtpReceived(OTP);
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    Log.d(TAG, "onReceive: failure");
                    if (otpReceiveInterface!=null){
                        otpReceiveInterface.onOtpTimeout();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnOtpListeners (OtpReceivedInterface otpReceiveInterface){
        this.otpReceiveInterface = otpReceiveInterface;
    }


}

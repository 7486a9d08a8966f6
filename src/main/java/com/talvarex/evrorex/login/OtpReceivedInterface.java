/*
 * Receives a delivered one-time code, or notice that waiting timed out.
 */
package com.talvarex.evrorex.login;

public interface OtpReceivedInterface {
    void onOtpReceived(String otp);
    void onOtpTimeout();
}

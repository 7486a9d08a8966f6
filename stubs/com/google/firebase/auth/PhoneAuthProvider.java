// Stand-in for Firebase Authentication's phone provider (com.google.firebase.auth).
package com.google.firebase.auth;

public final class PhoneAuthProvider {

    private PhoneAuthProvider() {
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential();
    }
}

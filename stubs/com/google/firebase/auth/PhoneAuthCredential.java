// Stand-in for a Firebase Authentication phone credential (com.google.firebase.auth); the code is
// checked only at sign-in, which the stand-in FirebaseAuth cannot reach.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    PhoneAuthCredential() {
    }
}

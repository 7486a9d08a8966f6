// Stand-in for the result of a Firebase Authentication sign-in (com.google.firebase.auth).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}

// Stand-in for a Firebase Authentication user (com.google.firebase.auth); the stand-in
// FirebaseAuth never signs anyone in, so no instance is ever made.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getProviderId();

    public abstract boolean isAnonymous();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();

    public abstract String getEmail();

    public abstract String getPhoneNumber();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}

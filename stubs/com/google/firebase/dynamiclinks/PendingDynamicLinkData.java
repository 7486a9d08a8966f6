// Stand-in for a pending Firebase dynamic link (com.google.firebase.dynamiclinks); the stand-in
// FirebaseDynamicLinks never has one.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}

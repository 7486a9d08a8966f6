// Stand-in for a shortened Firebase dynamic link (com.google.firebase.dynamiclinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}

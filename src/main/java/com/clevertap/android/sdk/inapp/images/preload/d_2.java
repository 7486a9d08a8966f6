/*
 * Interface with a single method that takes a list of file paths and four Kotlin callbacks.
 */
package com.clevertap.android.sdk.inapp.images.preload;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface d_2 {

    void a(List<String> filePaths, Function1 onStart,
            Function1 onSuccess,
            Function1 onFailure, Function1 onPreLoadFinish);
}

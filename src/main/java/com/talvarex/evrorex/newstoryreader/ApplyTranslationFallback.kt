/*
 * Falls back from an unsupported translation: it warns in an ArticleActivity, sets the language to
 * "en", strips the language suffix from the URL and toggles a trigger state.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.utils.languageCode
import kotlin.jvm.internal.Ref

fun applyTranslationFallback(
    context: Context,
    modifiedUrl: Ref.ObjectRef<MutableState<String>>,
    tempUrl: String?,
    langCode: String?,
    trigger: MutableState<Boolean>,
    isUrlRetryState: MutableState<Boolean>
) {
    if (context.findActivity() is ArticleActivity) {
        (context.findActivity() as ArticleActivity).showSnackbar("Selected translation currently not supported for this article!")
    }

    setState(isUrlRetryState, true)
    languageCode = "en"

    // For example, "story_fr" with langCode "fr" becomes "story"; a null tempUrl throws.
    modifiedUrl.element.value = tempUrl!!.replace("_$langCode", "")
    // Toggling changes the value on every call, so observers of trigger always see an update.
    trigger.value = !trigger.value
}

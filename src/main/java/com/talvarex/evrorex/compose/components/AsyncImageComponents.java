/*
 * Composes an image from imageUrl with a light or dark placeholder chosen by the
 * dark_theme_enabled preference. MAsyncImage folds its five parameters into $dirty and then either
 * skips the body or does the work. The work fills defaults for arguments flagged in $default,
 * builds a request from the current Context and hands it to t_2.a. It ends by registering a lambda
 * that calls recomposeMAsyncImage with the resolved arguments.
 */
package com.talvarex.evrorex.compose.components;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.j3_2;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.FilterQuality;
import androidx.compose.ui.layout.ContentScale;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import coil.compose.t_2;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.UserPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t6.b_2;

 public abstract class AsyncImageComponents {

     public static final void MAsyncImage(Modifier modifier,Object imageUrl,ContentScale contentScale,Alignment alignment,Function1 onStateChanged, Composer $composer, int $changed, int $default) {
        int it;
        Modifier currentModifier;
        Object currentImageUrl;
        ContentScale currentContentScale;
        Alignment currentAlignment;
        Function1 currentOnStateChanged;
        // $dirty gives each parameter three bits from bit 1: modifier 1-3, imageUrl 4-6,
        // contentScale 7-9, alignment 10-12, onStateChanged 13-15. Unless $changed already fills a
        // slot, a defaulted argument gets 6, otherwise 4 when the check returns true and 2 when it
        // returns false.
        int $dirty = $changed;
        Composer composer = $composer.j(-1764518376);
        
        if (($default & 1) != 0) {
            $dirty |= 6;
            currentModifier = modifier;
        } else if (($changed & 6) == 0) {
            currentModifier = modifier;
            it = composer.X(currentModifier) ? 4 : 2;
            $dirty |= it;
        } else {
            currentModifier = modifier;
        }
        if (($default & 2) != 0) {
            $dirty |= 48;
            currentImageUrl = imageUrl;
        } else if (($changed & 48) == 0) {
            currentImageUrl = imageUrl;
            $dirty |= composer.G(currentImageUrl) ? 32 : 16;
        } else {
            currentImageUrl = imageUrl;
        }
        if (($default & 4) != 0) {
            $dirty |= 384;
            currentContentScale = contentScale;
        } else if (($changed & 384) == 0) {
            currentContentScale = contentScale;
            $dirty |= composer.X(currentContentScale) ? 256 : 128;
        } else {
            currentContentScale = contentScale;
        }
        if (($default & 8) != 0) {
            $dirty |= 3072;
            currentAlignment = alignment;
        } else if (($changed & 3072) == 0) {
            currentAlignment = alignment;
            $dirty |= composer.X(currentAlignment) ? 2048 : 1024;
        } else {
            currentAlignment = alignment;
        }
        if (($default & 16) != 0) {
            $dirty |= 24576;
            currentOnStateChanged = onStateChanged;
        } else if (($changed & 24576) == 0) {
            currentOnStateChanged = onStateChanged;
            $dirty |= composer.G(currentOnStateChanged) ? 16384 : 8192;
        } else {
            currentOnStateChanged = onStateChanged;
        }
        // 9363 selects bit 0 and the lowest bit of each slot (1, 4, 7, 10, 13); the body is
        // skipped only when that gives 9362 and k returns true. All five defaulted with $changed
        // zero give 28086, and 28086 & 9363 = 9362.
        if (($dirty & 9363) != 9362 || !composer.k()) {
            currentModifier = ($default & 1) == 0 ? modifier : Modifier.Companion;
            currentImageUrl = ($default & 2) == 0 ? imageUrl : null;
            currentContentScale = ($default & 4) == 0 ? contentScale : ContentScale.Companion.b();
            currentAlignment = ($default & 8) == 0 ? alignment : Alignment.Companion.e();
            currentOnStateChanged = ($default & 16) == 0 ? onStateChanged : null;
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(-1764518376, $dirty, -1, "com.talvarex.evrorex.compose.components.MAsyncImage (Image.kt:19)");
            }
            // The flag picks between two placeholder drawables, used both in the request and for
            // the painters passed alongside it.
            boolean themeMode = UserPrefs.getInstance(((Context) composer.consume(AndroidCompositionLocals_androidKt.g())).getApplicationContext()).getBooleanDefaultFalse("dark_theme_enabled");
            // In the packed flags the modifier slot moves from bits 1-3 to 7-9, onStateChanged to
            // 22-24 and alignment to 28-30, contentScale becomes bits 1-3 of the second int, and
            // 48 gives the literal second argument the slot value 6.
            t_2.a(new t6.g_2.a_2((Context) composer.consume(AndroidCompositionLocals_androidKt.g())).d(currentImageUrl).c(true).g(b_2.ENABLED).j(themeMode ? R.drawable.stories_thumb_placeholder_dark : R.drawable.stories_thumb_placeholder).a(), "MAsyncImage", currentModifier, c1.d_2.c(themeMode ? R.drawable.stories_thumb_placeholder_dark : R.drawable.stories_thumb_placeholder, composer, 0), c1.d_2.c(themeMode ? R.drawable.stories_thumb_placeholder_dark : R.drawable.stories_thumb_placeholder, composer, 0), null, null, currentOnStateChanged, null, currentAlignment, currentContentScale, 0.0f, null, FilterQuality.Companion.b(), false, null, composer, (($dirty << 6) & 896) | 48 | (($dirty << 9) & 29360128) | (($dirty << 18) & 1879048192), ($dirty >> 6) & 14, 55648);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            composer.O();
        }
        // The lambda captures the resolved values with the caller's original $changed and
        // $default; Java needs the final copies because the current variables are reassigned
        // above.
        ScopeUpdateScope scopeUpdateScope = composer.m();
        if (scopeUpdateScope != null) {
            Modifier finalModifier = currentModifier;
            Object finalImageUrl = currentImageUrl;
            ContentScale finalContentScale = currentContentScale;
            Alignment finalAlignment = currentAlignment;
            Function1 finalOnStateChanged = currentOnStateChanged;
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeMAsyncImage(finalModifier, finalImageUrl, finalContentScale, finalAlignment, finalOnStateChanged, $changed, $default, nextComposer, (int) force));
        }
    }

    private static final Unit recomposeMAsyncImage(Modifier modifier, Object imageUrl, ContentScale contentScale, Alignment alignment, Function1 onStateChanged, int $changed, int $default, Composer $composer, int force) {
        // Bit 0 is ORed into the caller's $changed before it passes through j3_2.a; when that bit
        // reaches $dirty, the skip test fails and the body runs.
        MAsyncImage(modifier, imageUrl, contentScale, alignment, onStateChanged, $composer, j3_2.a($changed | 1), $default);
        return Unit.INSTANCE;
    }
}

/*
 * Tells a composable whether the screen width in dp from the current Configuration reaches 600,
 * through one shared instance with a private constructor.
 */
package com.talvarex.evrorex.compose.components;

import android.content.res.Configuration;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public final class DeviceConfiguration {
    public static final DeviceConfiguration INSTANCE = new DeviceConfiguration();

    private DeviceConfiguration() {
    }

    public final boolean isTablet(Composer $composer, int $changed) {
        $composer.Y(-1281108005);
        if (ComposerKt.L()) {
            ComposerKt.traceEventStart(-1281108005, $changed, -1, "com.talvarex.evrorex.compose.components.DeviceConfiguration.isTablet (deviceConfiguration.kt:10)");
        }
        // Exactly 600 counts as a tablet, since any result of zero or more from f passes.
        boolean tablet = s1.i_2.f(s1.i_2.g(((Configuration) $composer.consume(AndroidCompositionLocals_androidKt.f())).screenWidthDp), s1.i_2.g(600)) >= 0;
        if (ComposerKt.L()) {
            ComposerKt.T();
        }
        $composer.S();
        return tablet;
    }
}

/*
 * Supplies reusable Compose layout pieces: a divider box with adjustable height, color and
 * padding, and fixed spacers of 5, 10, 20 and 30 in height and 5 and 10 in width. Every function
 * follows one pattern. It passes its own key to j on the incoming composer and uses the change
 * flags to decide whether to run the body. It emits a single Box or Spacer, then registers a
 * lambda that calls its private twin so a later pass can rerun it.
 */
package com.talvarex.evrorex.compose.components;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.j3_2;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.w1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class Spacers {

    /**
     * Bits of $default, lowest first, mark modifier, height, color and contentPadding as left out
     * by the caller; each flagged one receives its fallback once the skip test is passed.
     */
    public static final void BoxDividerCommon(Modifier modifier,float height,long color,PaddingValues contentPadding,Composer $composer, int $changed, int $default) {
        Modifier currentModifier;
        PaddingValues currentPadding;
        // $dirty gives each parameter three bits from bit 1: modifier 1-3, height 4-6, color 7-9,
        // padding 10-12. A slot already nonzero in $changed is kept; otherwise it becomes 6 when
        // defaulted, 4 when the check returns true and 2 when it returns false.
        int $dirty = $changed;
        Composer composer = $composer.j(1373838513);
        if (($default & 1) != 0) {
            $dirty |= 6;
            currentModifier = modifier;
        } else if (($changed & 6) == 0) {
            currentModifier = modifier;
            $dirty |= composer.X(currentModifier) ? 4 : 2;
        } else {
            currentModifier = modifier;
        }
        // height and color are primitives, so they go through the changed overloads for float and
        // long and keep no local copy.
        if (($default & 2) != 0) {
            $dirty |= 48;
        } else if (($changed & 48) == 0) {
            $dirty |= composer.changed(height) ? 32 : 16;
        }
        if (($default & 4) != 0) {
            $dirty |= 384;
        } else if (($changed & 384) == 0) {
            $dirty |= composer.changed(color) ? 256 : 128;
        }
        if (($default & 8) != 0) {
            $dirty |= 3072;
            currentPadding = contentPadding;
        } else if (($changed & 3072) == 0) {
            currentPadding = contentPadding;
            $dirty |= composer.X(currentPadding) ? 2048 : 1024;
        } else {
            currentPadding = contentPadding;
        }
        // 1171 selects bit 0 and the lowest bit of each slot (1, 4, 7, 10); the body is skipped
        // only when that gives 1170 and k returns true. All arguments defaulted with $changed zero
        // give 6 | 48 | 384 | 3072 = 3510, and 3510 & 1171 = 1170, so skipping then rests on k
        // alone.
        if (($dirty & 1171) != 1170 || !composer.k()) {
            currentModifier = ($default & 1) == 0 ? currentModifier : Modifier.Companion;
            // height and color are reassigned in place, which is why the lambda below captures
            // final copies; Java lambdas accept only effectively final locals.
            height = ($default & 2) == 0 ? height : s1.i_2.g((float) 2.5);
            color = ($default & 4) == 0 ? color : w1_2.d(4294111986L);
            currentPadding = ($default & 8) == 0 ? currentPadding : PaddingKt.i(s1.i_2.g(15), 0.0f, s1.i_2.g(5), 0.0f, 10, null);
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(1373838513, $dirty, -1, "com.talvarex.evrorex.compose.components.BoxDividerCommon (Spacer.kt:52)");
            }
            // The chain applies, in order, h on the caller's modifier, the padding, i with the
            // height and d with the color; the padding comes before the height and color, and
            // reordering modifiers changes what area each one affects.
            BoxKt.Box(BackgroundKt.d(SizeKt.i(PaddingKt.padding(SizeKt.h(currentModifier, 0.0f, 1, null), currentPadding), height), color, null, 2, null), composer, 0);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            // Reached only when the skip test passes; no Box is emitted on this pass.
            composer.O();
        }
        // The lambda keeps the resolved values together with the caller's original $changed and
        // $default, so on restart the same parameters are flagged as defaulted again.
        ScopeUpdateScope scopeUpdateScope =composer.m();
        if (scopeUpdateScope != null) {
            Modifier finalModifier = currentModifier;
            float finalHeight = height;
            long finalColor = color;
            PaddingValues finalPadding = currentPadding;
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeBoxDividerCommon(finalModifier, finalHeight, finalColor, finalPadding, $changed, $default, nextComposer, (int) force));
        }
    }

    private static final Unit recomposeBoxDividerCommon(Modifier modifier, float height, long color, PaddingValues contentPadding, int $changed, int $default, Composer $composer, int force) {
        // Bit 0 is ORed into the caller's $changed before it passes through j3_2.a; when that bit
        // reaches $dirty, the skip test fails and the body runs.
        BoxDividerCommon(modifier, height, color, contentPadding, $composer, j3_2.a($changed | 1), $default);
        return Unit.INSTANCE;
    }

    /**
     * With no parameters, any nonzero $changed runs the body; only a zero value lets k decide
     * whether to skip.
     */
    public static final void SpacerH10(Composer $composer, int $changed) {
        
        Composer composer = $composer.j(1079183764);
        if ($changed != 0 || !composer.k()) {
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(1079183764, $changed, -1, "com.talvarex.evrorex.compose.components.SpacerH10 (Spacer.kt:28)");
            }
            // The 6 passed with the modifier is the same slot value that marks a defaulted
            // parameter in $dirty.
            SpacerKt.Spacer(SizeKt.i(Modifier.Companion, s1.i_2.g(10)), composer, 6);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            composer.O();
        }
        ScopeUpdateScope scopeUpdateScope = composer.m();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeSpacerH10($changed, nextComposer, (int) force));
        }
    }

    /**
     * Called only from the lambda registered by SpacerH10, rerunning it with bit 0 added to the
     * original $changed.
     */
    private static final Unit recomposeSpacerH10(int $changed, Composer $composer, int force) {
        SpacerH10($composer, j3_2.a($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Same shape as SpacerH10, differing only in key, trace label and the value 20.
     */
    public static final void SpacerH20(Composer $composer, int $changed) {
        
        Composer composer = $composer.j(-728663757);
        if ($changed != 0 || !composer.k()) {
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(-728663757, $changed, -1, "com.talvarex.evrorex.compose.components.SpacerH20 (Spacer.kt:23)");
            }
            SpacerKt.Spacer(SizeKt.i(Modifier.Companion, s1.i_2.g(20)), composer, 6);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            composer.O();
        }
        ScopeUpdateScope scopeUpdateScope = composer.m();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeSpacerH20($changed, nextComposer, (int) force));
        }
    }

    private static final Unit recomposeSpacerH20(int $changed, Composer $composer, int force) {
        SpacerH20($composer, j3_2.a($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Same shape again with the value 30; its twin below is reached only through this function's
     * lambda.
     */
    public static final void SpacerH30(Composer $composer, int $changed) {
        
        Composer composer = $composer.j(1758456018);
        if ($changed != 0 || !composer.k()) {
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(1758456018, $changed, -1, "com.talvarex.evrorex.compose.components.SpacerH30 (Spacer.kt:18)");
            }
            SpacerKt.Spacer(SizeKt.i(Modifier.Companion, s1.i_2.g(30)), composer, 6);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            composer.O();
        }
        ScopeUpdateScope scopeUpdateScope = composer.m();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeSpacerH30($changed, nextComposer, (int) force));
        }
    }

    private static final Unit recomposeSpacerH30(int $changed, Composer $composer, int force) {
        SpacerH30($composer, j3_2.a($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * The smallest height spacer, passing 5 through the same i call as the other height spacers.
     */
    public static final void SpacerH5(Composer $composer, int $changed) {
        
        Composer composer = $composer.j(1556929422);
        if ($changed != 0 || !composer.k()) {
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(1556929422, $changed, -1, "com.talvarex.evrorex.compose.components.SpacerH5 (Spacer.kt:33)");
            }
            SpacerKt.Spacer(SizeKt.i(Modifier.Companion, s1.i_2.g(5)), composer, 6);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            composer.O();
        }
        ScopeUpdateScope scopeUpdateScope = composer.m();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeSpacerH5($changed, nextComposer, (int) force));
        }
    }

    private static final Unit recomposeSpacerH5(int $changed, Composer $composer, int force) {
        SpacerH5($composer, j3_2.a($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Width spacers pass their value through SizeKt.u where the height spacers use SizeKt.i; the
     * flags and restart handling are unchanged.
     */
    public static final void SpacerW10(Composer $composer, int $changed) {
        
        Composer composer = $composer.j(-2051290781);
        if ($changed != 0 || !composer.k()) {
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(-2051290781, $changed, -1, "com.talvarex.evrorex.compose.components.SpacerW10 (Spacer.kt:43)");
            }
            SpacerKt.Spacer(SizeKt.u(Modifier.Companion, s1.i_2.g(10)), composer, 6);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            composer.O();
        }
        ScopeUpdateScope scopeUpdateScope = composer.m();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeSpacerW10($changed, nextComposer, (int) force));
        }
    }

    private static final Unit recomposeSpacerW10(int $changed, Composer $composer, int force) {
        SpacerW10($composer, j3_2.a($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Width spacer with value 5; like every function here it registers a lambda that calls its
     * private twin with bit 0 set.
     */
    public static final void SpacerW5(Composer $composer, int $changed) {
        
        Composer composer = $composer.j(209020383);
        if ($changed != 0 || !composer.k()) {
            if (ComposerKt.L()) {
                ComposerKt.traceEventStart(209020383, $changed, -1, "com.talvarex.evrorex.compose.components.SpacerW5 (Spacer.kt:38)");
            }
            SpacerKt.Spacer(SizeKt.u(Modifier.Companion, s1.i_2.g(5)), composer, 6);
            if (ComposerKt.L()) {
                ComposerKt.T();
            }
        } else {
            composer.O();
        }
        ScopeUpdateScope scopeUpdateScope = composer.m();
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope((Function2<Composer, Integer, Unit>) (nextComposer, force) -> recomposeSpacerW5($changed, nextComposer, (int) force));
        }
    }

    private static final Unit recomposeSpacerW5(int $changed, Composer $composer, int force) {
        SpacerW5($composer, j3_2.a($changed | 1));
        return Unit.INSTANCE;
    }
}

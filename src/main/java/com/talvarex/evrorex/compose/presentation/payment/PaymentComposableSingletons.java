/*
 * Supplies two shared composable lambdas, built once when the class loads, that draw the text
 * "Alert" and "Are you sure you want to cancel transaction". Callers get them through
 * INSTANCE.getLambda1() and getLambda2(). Each lambda is a singleton nested class whose invoke
 * unboxes the Integer and hands off to Content. Content either emits one text element or, when the
 * low two bits of changed equal 2 and composer.k() returns true, calls composer.O() instead.
 */
package com.talvarex.evrorex.compose.presentation.payment;

import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PaymentComposableSingletons {

    public static final PaymentComposableSingletons INSTANCE = new PaymentComposableSingletons();

    /**
     * Wraps AlertTitle.INSTANCE under key 2094686685, the same key that AlertTitle.Content passes
     * to ComposerKt.U.
     */
    private static Function2<Composer, Integer, Unit> lambda1 = ComposableLambdaKt.c(2094686685, false, AlertTitle.INSTANCE);

    private static Function2<Composer, Integer, Unit> lambda2 = ComposableLambdaKt.c(-1036699426, false, AlertMessage.INSTANCE);

    static final class AlertTitle implements Function2<Composer, Integer, Unit> {

        public static final AlertTitle INSTANCE = new AlertTitle();

        AlertTitle() {
        }

        /**
         * Only the low two bits of changed are tested: with 6, 6 & 3 is 2, so composer.k()
         * decides; with 0 the text is always emitted.
         */
        public final void Content(Composer composer, int changed) {
            // Compose only when the caller cannot skip this group
            if ((changed & 3) != 2 || !composer.k()) {
                if (ComposerKt.L()) {
                    ComposerKt.U(2094686685, changed, -1, "com.talvarex.evrorex.compose.presentation.payment.ComposableSingletons$PaymentWebViewScreenKt.lambda-1.<anonymous> (PaymentWebViewScreen.kt:206)");
                }
                TextKt.l("Alert", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                if (ComposerKt.L()) {
                    ComposerKt.T();
                    return;
                }
                return;
            }
            composer.O();
        }

        @Override
        public Unit invoke(Composer composer, Integer num) {
            // Unboxing num means a null Integer throws NullPointerException before Content runs.
            Content(composer, num.intValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Same shape as AlertTitle, differing only in its key and the text it emits.
     */
    static final class AlertMessage implements Function2<Composer, Integer, Unit> {

        public static final AlertMessage INSTANCE = new AlertMessage();

        AlertMessage() {
        }

        public final void Content(Composer composer, int changed) {
            // Compose only when the caller cannot skip this group
            if ((changed & 3) != 2 || !composer.k()) {
                if (ComposerKt.L()) {
                    ComposerKt.U(-1036699426, changed, -1, "com.talvarex.evrorex.compose.presentation.payment.ComposableSingletons$PaymentWebViewScreenKt.lambda-2.<anonymous> (PaymentWebViewScreen.kt:209)");
                }
                TextKt.l("Are you sure you want to cancel transaction", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                if (ComposerKt.L()) {
                    ComposerKt.T();
                    return;
                }
                return;
            }
            composer.O();
        }

        @Override
        public Unit invoke(Composer composer, Integer num) {
            Content(composer, num.intValue());
            return Unit.INSTANCE;
        }
    }

    private PaymentComposableSingletons() {
    }

    /**
     * Returns the one lambda created at class load, so every caller shares the same object.
     */
    public final Function2<Composer, Integer, Unit> getLambda1() {
        return lambda1;
    }

    public final Function2<Composer, Integer, Unit> getLambda2() {
        return lambda2;
    }
}

package app.explore

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.h1_2
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.i_2
import androidx.compose.foundation.layout.n2_2
import androidx.compose.foundation.layout.s_2
import androidx.compose.foundation.layout.u1_2
import androidx.compose.foundation.layout.y_2
import androidx.compose.foundation.x2_2
import androidx.compose.material3.h0_2
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.v_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.s5_2
import androidx.compose.runtime.z_2
import androidx.compose.ui.e_2
import androidx.compose.ui.graphics.j1_2
import androidx.compose.ui.k_2
import androidx.compose.ui.layout.h_2
import androidx.compose.ui.node.g_2
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.Spacers
import com.talvarex.evrorex.newstoryreader.isLargeScreen
import com.talvarex.evrorex.pdf.WebPageActivity
import com.talvarex.evrorex.utils.ComposeStateHolder
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.PurchaseCallback
import com.talvarex.evrorex.utils.currentTab
import app.tier.UrlConfig
import coupon.CouponInput
import java.util.ArrayList
import java.util.HashMap

internal class ExplorePlanBody(
    private val planItems: ArrayList<Any>,
    private val couponState: MutableState<String>,
    private val couponHolder: ComposeStateHolder?,
    private val purchaseCallback: PurchaseCallback,
    private val activity: Activity?
) : Function3<PaddingValues, o_2, Int, Unit> {

    override fun invoke(
        paddingValues: PaddingValues,
        composer: o_2,
        changed: Int
    ) {
        var changed = changed
        // When bits 0x6 of changed are clear, one of them is filled from
        // composer.X(paddingValues): 0x4 if it returns true, else 0x2.
        if ((changed and 0x6) == 0) {
            changed = changed or if (composer.X(paddingValues)) 0x4 else 0x2
        }
        // Example: changed 0x10 with composer.X false becomes 0x12, so the body is drawn only if
        // composer.k() is false; changed 0 becomes 0x2 and is always drawn.
        if ((changed and 0x13) != 0x12 || !composer.k()) {
            if (z_2.L()) {
                z_2.U(
                    1793019061,
                    changed,
                    -1,
                    "com.talvarex.evrorex.compose.presentation.exploreplan.ExplorePlanScreen.<anonymous>.<anonymous> (ExplorePlanScreen.kt:107)"
                )
            }
            drawPlanBody(
                paddingValues,
                this.planItems,
                this.couponState,
                this.couponHolder,
                this.purchaseCallback,
                this.activity,
                composer
            )
            if (z_2.L()) {
                z_2.T()
            }
        } else {
            composer.O()
        }
    }

    private fun drawPlanBody(
        paddingValues: PaddingValues,
        planItems: ArrayList<Any>,
        couponState: MutableState<String>,
        couponHolder: ComposeStateHolder?,
        purchaseCallback: PurchaseCallback,
        activity: Activity?,
        composer: o_2
    ) {
        val modifier = androidx.compose.ui.o_2.a_5
        val columnModifier = x2_2.i(
            n2_2.f(u1_2.l(modifier, paddingValues), 0.0f, 1, null),
            x2_2.d(0, composer, 0, 1),
            false,
            null,
            false,
            14,
            null
        )

        // Scrollable column holding the whole plan page
        val verticalArrangement = i_2.a.k()
        val alignment = e_2.a
        val columnPolicy = e0_2.a(verticalArrangement, alignment.k(), composer, 0)
        val columnKeyHash = androidx.compose.runtime.j_2.b(composer, 0).hashCode()
        val columnLocals = composer.t()
        val columnMaterialized = k_2.e(composer, columnModifier)
        val nodeFactory = g_2.V
        val columnConstructor = nodeFactory.a()
        if (composer.l() == null) {
            androidx.compose.runtime.j_2.d()
        }
        // Three nodes are opened with composer.J(): the column, the outer box and the inner box.
        // Each needs its own composer.x(), innermost first: inner box, then outer box, then column
        // at the end.
        composer.J()
        if (composer.g()) {
            composer.N(columnConstructor)
        } else {
            composer.u()
        }
        val columnUpdater = s5_2.a(composer)
        s5_2.b(columnUpdater, columnPolicy, nodeFactory.e())
        s5_2.b(columnUpdater, columnLocals, nodeFactory.g())
        val columnSetKeyHash = nodeFactory.b()
        // The key hash is written only when columnUpdater.g() is true or the stored E() differs
        // from columnKeyHash.
        if (columnUpdater.g() || columnUpdater.E() != columnKeyHash) {
            columnUpdater.v(columnKeyHash)
            columnUpdater.o(columnKeyHash, columnSetKeyHash)
        }
        s5_2.b(columnUpdater, columnMaterialized, nodeFactory.f())

        // Both branches call drawExplorePlanItems with the same arguments; large screens only add
        // the background boxes and wrap the items in a card.
        if (isLargeScreen(composer, 0)) {
            // Every composer.Y(key) in this method is closed by one composer.S() on the same path,
            // even where the branch draws nothing, so a return between them would break the
            // pairing.
            composer.Y(1577965597)

            // Outer box: background image with the card on top
            val outerBoxPolicy = s_2.i(alignment.o(), false)
            val outerBoxKeyHash = androidx.compose.runtime.j_2.b(composer, 0).hashCode()
            val outerBoxLocals = composer.t()
            val outerBoxModifier = k_2.e(composer, modifier)
            val outerBoxConstructor = nodeFactory.a()
            if (composer.l() == null) {
                androidx.compose.runtime.j_2.d()
            }
            composer.J()
            if (composer.g()) {
                composer.N(outerBoxConstructor)
            } else {
                composer.u()
            }
            val outerBoxUpdater = s5_2.a(composer)
            s5_2.b(outerBoxUpdater, outerBoxPolicy, nodeFactory.e())
            s5_2.b(outerBoxUpdater, outerBoxLocals, nodeFactory.g())
            val outerBoxSetKeyHash = nodeFactory.b()
            if (outerBoxUpdater.g() || outerBoxUpdater.E() != outerBoxKeyHash) {
                outerBoxUpdater.v(outerBoxKeyHash)
                outerBoxUpdater.o(outerBoxKeyHash, outerBoxSetKeyHash)
            }
            s5_2.b(outerBoxUpdater, outerBoxModifier, nodeFactory.f())
            val boxScope = y_2.a

            // Inner box: background image and gradient overlay
            val innerBoxPolicy = s_2.i(alignment.o(), false)
            val innerBoxKeyHash = androidx.compose.runtime.j_2.b(composer, 0).hashCode()
            val innerBoxLocals = composer.t()
            val innerBoxModifier = k_2.e(composer, modifier)
            val innerBoxConstructor = nodeFactory.a()
            if (composer.l() == null) {
                androidx.compose.runtime.j_2.d()
            }
            composer.J()
            if (composer.g()) {
                composer.N(innerBoxConstructor)
            } else {
                composer.u()
            }
            val innerBoxUpdater = s5_2.a(composer)
            s5_2.b(innerBoxUpdater, innerBoxPolicy, nodeFactory.e())
            s5_2.b(innerBoxUpdater, innerBoxLocals, nodeFactory.g())
            val innerBoxSetKeyHash = nodeFactory.b()
            if (innerBoxUpdater.g() || innerBoxUpdater.E() != innerBoxKeyHash) {
                innerBoxUpdater.v(innerBoxKeyHash)
                innerBoxUpdater.o(innerBoxKeyHash, innerBoxSetKeyHash)
            }
            s5_2.b(innerBoxUpdater, innerBoxModifier, nodeFactory.f())
            val backgroundPainter = c1.d_2.c(R.drawable.bg_explore_plan, composer, 6)
            val contentScale = h_2.a.d()
            h1_2.c(
                backgroundPainter,
                null,
                n2_2.h(modifier, 0.0f, 1, null),
                null,
                contentScale,
                0.0f,
                null,
                composer,
                25008,
                104
            )
            s_2.b(
                androidx.compose.foundation.h_2.b(
                    boxScope.a(n2_2.i(n2_2.h(modifier, 0.0f, 1, null), s1.i_2.g(300)), alignment.b()),
                    j1_2.a_2.h(
                        j1_2.b,
                        listOf(
                            androidx.compose.ui.graphics.u1_2.m(androidx.compose.ui.graphics.u1_2.b.i()),
                            androidx.compose.ui.graphics.u1_2.m(c1.a_2.a(R.color.bookmarkItemBg, composer, 6))
                        ),
                        0.0f,
                        0.0f,
                        0,
                        14,
                        null
                    ),
                    null,
                    0.0f,
                    6,
                    null
                ),
                composer,
                0
            )
            // The inner box is closed before the card is added, so the card becomes the outer
            // box's second child, after the background rather than inside it.
            composer.x()

            val cardModifier = u1_2.r(
                boxScope.a(n2_2.g(modifier, 0.7f), alignment.m()),
                s1.i_2.g(24),
                s1.i_2.g(80),
                0.0f,
                0.0f,
                12,
                null
            )
            val cardDefaults = androidx.compose.material3.e0_2.a
            val cardBackground = c1.a_2.a(R.color.bookmarkItemBg, composer, 6)
            val cardDefaultsFlags = androidx.compose.material3.e0_2.b
            h0_2.b(
                cardModifier,
                null,
                cardDefaults.b(cardBackground, 0L, 0L, 0L, composer, cardDefaultsFlags shl 12, 14),
                cardDefaults.c(s1.i_2.g(7), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, composer, cardDefaultsFlags shl 18 or 6, 62),
                null,
                v_2.e(-341963394, true, CardListContent(planItems, couponState), composer, 54),
                composer,
                196608,
                18
            )
            composer.x()
            composer.S()
        } else {
            composer.Y(1580228070)
            drawExplorePlanItems(planItems, couponState, composer, 48)
            composer.S()
        }

        composer.Y(1159361655)
        // The spacer and coupon input appear only with a couponHolder, but the surrounding Y/S
        // pair runs either way.
        if (couponHolder != null) {
            Spacers.SpacerH10(composer, 0)
            composer.Y(1159365787)
            val callbackChanged = composer.G(purchaseCallback)
            var couponAction = composer.E()
            // The lambda is rebuilt and stored with composer.v only when
            // composer.G(purchaseCallback) is true or composer.E() returns o_2.a.a(). Otherwise
            // the stored lambda is reused, along with the couponState it captured.
            if (callbackChanged || couponAction == o_2.a.a()) {
                couponAction = { applied: Boolean, enteredCoupon: String ->
                    onCouponEntered(couponState, purchaseCallback, applied, enteredCoupon)
                }
                composer.v(couponAction)
            }
            @Suppress("UNCHECKED_CAST")
            val onCouponSubmit = couponAction as Function2<Boolean, String, Unit>
            composer.S()
            CouponInput.draw(couponHolder, onCouponSubmit, composer, 0)
        }
        composer.S()
        Spacers.SpacerLarge(composer, 0)

        val paymentNotice = c1.f_2.a(R.string.if_you_choose_to_purchase_payment_will_be_charged, composer, 6)
        val noticeFontSize = s1.y_2.f(12)

        val privacyPolicyLabel = c1.f_2.a(R.string.privacy_policy, composer, 6)
        composer.Y(1159385683)
        val privacyActivityChanged = composer.G(activity)
        var privacyClick = composer.E()
        // Same rule as the coupon lambda, keyed on activity; the terms click below follows it too.
        if (privacyActivityChanged || privacyClick == o_2.a.a()) {
            privacyClick = { openPrivacyPolicy(activity) }
            composer.v(privacyClick)
        }
        @Suppress("UNCHECKED_CAST")
        val openPrivacyPolicyClick = privacyClick as Function0<Unit>
        composer.S()
        val privacyPolicyLink = Pair(privacyPolicyLabel, openPrivacyPolicyClick)

        val termsOfUseLabel = c1.f_2.a(R.string.terms_of_use, composer, 6)
        composer.Y(1159420315)
        val termsActivityChanged = composer.G(activity)
        var termsClick = composer.E()
        if (termsActivityChanged || termsClick == o_2.a.a()) {
            termsClick = { openTermsOfUse(activity) }
            composer.v(termsClick)
        }
        @Suppress("UNCHECKED_CAST")
        val openTermsClick = termsClick as Function0<Unit>
        composer.S()

        // Labels are map keys, so if privacy policy and terms of use resolved to the same text,
        // mapOf would keep only the terms handler.
        HindText.TextHindRegularAnnotated(
            paymentNotice,
            noticeFontSize,
            mapOf(privacyPolicyLink, Pair(termsOfUseLabel, openTermsClick)),
            n1.j_2.h(n1.j_2.b.a()),
            u1_2.p(modifier, s1.i_2.g(10), 0.0f, 2, null),
            composer,
            24624,
            0
        )

        composer.x()
    }

    private fun onCouponEntered(
        couponState: MutableState<String>,
        callback: PurchaseCallback,
        applied: Boolean,
        enteredCoupon: String
    ) {
        // The field is cleared only for an applied coupon, and before the callback runs; the
        // callback receives every submission, applied or not.
        if (applied) {
            couponState.value = ""
        }
        callback.onCouponSubmitted(applied, enteredCoupon)
    }

    /**
     * The event is tracked before the intent is built, with currentTab as referrer; the page
     * link goes in the "url" extra.
     */
    private fun openTermsOfUse(activity: Activity?) {
        val termsOfUseLink = UrlConfig.links.termsOfUseUrl()
        val eventMap = HashMap<String, String>()
        eventMap.put("interaction_type", "action")
        eventMap.put("action", "Terms and conditions")
        eventMap.put("ui_type", "fullscreen")
        eventMap.put("feature_type", "plans_page")
        eventMap.put("referrer", currentTab)
        EventTracker().trackEvent(eventMap)

        val webPageActivity = Intent(activity?.applicationContext, WebPageActivity::class.java)
            .putExtra("url", termsOfUseLink)
        activity?.startActivity(webPageActivity)
    }

    private fun openPrivacyPolicy(activity: Activity?) {
        val privacyPolicyLink = UrlConfig.links.privacyPolicyUrl()
        val eventMap = HashMap<String, String>()
        eventMap.put("interaction_type", "action")
        // Only the "action" value differs from the terms-of-use event.
        eventMap.put("action", "Privacy Policy")
        eventMap.put("ui_type", "fullscreen")
        eventMap.put("feature_type", "plans_page")
        eventMap.put("referrer", currentTab)
        EventTracker().trackEvent(eventMap)

        val webPageActivity = Intent(activity?.applicationContext, WebPageActivity::class.java)
            .putExtra("url", privacyPolicyLink)
        activity?.startActivity(webPageActivity)
    }

    /**
     * Card body for large screens: the same plan items as the narrow layout, followed by
     * Spacers.SpacerH10.
     */
    private class CardListContent(
        private val items: ArrayList<Any>,
        private val couponState: MutableState<String>
    ) : Function3<ColumnScope, o_2, Int, Unit> {

        override fun invoke(
            thisCard: ColumnScope,
            composer: o_2,
            changed: Int
        ) {
            // Drawn unless changed and 0x11 equals 0x10 and composer.k() is true; then only
            // composer.O() runs.
            if ((changed and 0x11) != 0x10 || !composer.k()) {
                if (z_2.L()) {
                    z_2.U(
                        -341963394,
                        changed,
                        -1,
                        "com.talvarex.evrorex.compose.presentation.exploreplan.ExplorePlanScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ExplorePlanScreen.kt:156)"
                    )
                }
                drawExplorePlanItems(this.items, this.couponState, composer, 48)
                Spacers.SpacerH10(composer, 0)
                if (z_2.L()) {
                    z_2.T()
                }
            } else {
                composer.O()
            }
        }
    }
}

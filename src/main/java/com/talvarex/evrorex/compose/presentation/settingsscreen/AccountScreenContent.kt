/*
 * Builds a composable content lambda for an account header: an outer column holding a clickable
 * profile row (avatar, name and e-mail, arrow), a divider, and a membership row with an icon, the
 * fixed labels READWELL and GOLD, and the caller's text. Each container is emitted with the same
 * sequence of composer calls. Each one is opened by composer.J() and closed by a later
 * composer.x(), so nesting is carried only by call order. The closing calls must stay in reverse
 * order of the openings. The click wrapper is reused across passes, while the name and e-mail are
 * read from activity through SettingsNewActivity.getUserDetails on every pass.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import com.talvarex.evrorex.settings.SettingsNewActivity
import android.content.Context
import androidx.compose.foundation.c0_2
import androidx.compose.foundation.h1_2
import androidx.compose.foundation.h_2
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.g2_2
import androidx.compose.foundation.layout.j2_2
import androidx.compose.foundation.layout.l2_2
import androidx.compose.foundation.layout.n2_2
import androidx.compose.foundation.layout.q2_2
import androidx.compose.material.d1_2
import androidx.compose.material.l7_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.s5_2
import androidx.compose.runtime.z_2
import androidx.compose.ui.e_2
import androidx.compose.ui.graphics.u1_2
import androidx.compose.ui.graphics.w1_2
import androidx.compose.ui.k_2
import androidx.compose.ui.text.font.f_2
import com.talvarex.evrorex.R
import e1.f3_2
import fonts.BrandTypeface
import fonts.TypefaceProvider
import s1.i_2
import s1.y_2

fun AccountScreenContent(
    action: () -> Unit,
    activity: SettingsNewActivity,
    context: Context,
    text: CharSequence,
): (androidx.compose.runtime.o_2, Int) -> Unit = content@{ composer, changed ->
    if ((changed and 3) == 2 && composer.k()) {
        // Reached only when the low two bits of changed equal 2 and composer.k() returns true; for
        // example changed = 6 gives 6 and 3 = 2. In that case composer.O() is called and the
        // lambda returns before any container is opened.
        composer.O()
        return@content
    }
    // This guarded z_2.U call pairs with the z_2.T call under the same z_2.L() guard at the very
    // end; the integer and string are passed through as given.
    if (z_2.L()) {
        z_2.U(
            -1708077421, changed, -1,
            "com.talvarex.evrorex.compose.presentation.settingsscreen.SettingsNewActivity.AccountScreen.<anonymous> (SettingsNewActivity.kt:851)"
        )
    }
    // Each modifier chain in this lambda starts again from this base value; only outerModifier
    // builds on headerModifier.
    val modifier = androidx.compose.ui.o_2.a_5
    val headerModifier = n2_2.i(n2_2.h(modifier, 0.0f, 1, null), i_2.g(140f))
    val colors = u1_2.b
    val outerModifier = h_2.d(headerModifier, colors.k(), null, 2, null)
    val alignments = e_2.a
    val outerAlignment = alignments.g()
    val arrangements = androidx.compose.foundation.layout.i_2.a

    // Outer column: profile row, divider and membership row
    val outerPolicy = e0_2.a(arrangements.k(), outerAlignment, composer, 48)
    // The hash is taken before the container opens and compared with outerUpdater.E() below. The
    // setter from node.b() runs only when the stored value differs or outerUpdater.g() is true.
    val outerKeyHash = j_2.b(composer, 0).hashCode()
    val outerLocals = composer.t()
    val outerMaterialized = k_2.e(composer, outerModifier)
    val node = androidx.compose.ui.node.g_2.V
    val outerFactory = node.a()
    if (composer.l() == null) {
        j_2.d()
    }
    // Opens the outer column; its matching composer.x() is the last of the two consecutive closing
    // calls at the end, after the membership row has closed.
    composer.J()
    // composer.N receives the factory only when composer.g() is true; otherwise composer.u() is
    // called and the factory goes unused in that pass.
    if (composer.g()) {
        composer.N(outerFactory)
    } else {
        composer.u()
    }
    // The updater is given outerPolicy, then outerLocals, then the key-hash setter if needed, and
    // finally the materialized modifier, in that fixed order.
    val outerUpdater = s5_2.a(composer)
    s5_2.b(outerUpdater, outerPolicy, node.e())
    s5_2.b(outerUpdater, outerLocals, node.g())
    val setOuterKeyHash = node.b()
    if (outerUpdater.g() || outerUpdater.E() != outerKeyHash) {
        outerUpdater.v(outerKeyHash)
        outerUpdater.o(outerKeyHash, setOuterKeyHash)
    }
    s5_2.b(outerUpdater, outerMaterialized, node.f())

    // Clickable profile row, the click handler is remembered per action
    val profileBaseModifier = n2_2.h(modifier, 0.0f, 1, null)
    composer.Y(-1373793859)
    val actionChanged = composer.X(action)
    var remembered: Any? = composer.E()
    // A fresh wrapper is built and passed to composer.v only when composer.X(action) reports true
    // or composer.E() returned the o_2.a.a() sentinel. Otherwise whatever composer.E() returned is
    // reused as onClick.
    if (actionChanged || remembered == androidx.compose.runtime.o_2.a.a()) {
        remembered = { action() }
        composer.v(remembered)
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = remembered as () -> Unit
    composer.S()
    // The click modifier wraps profileBaseModifier first, and the colors.k() background is layered
    // on top of it.
    val profileModifier = h_2.d(
        c0_2.j(profileBaseModifier, false, null, null, null, onClick, 15, null), colors.k(), null, 2,
        null
    )
    val profileAlignment = alignments.i()
    val profilePolicy = g2_2.b(arrangements.j(), profileAlignment, composer, 48)
    val profileKeyHash = j_2.b(composer, 0).hashCode()
    val profileLocals = composer.t()
    val profileMaterialized = k_2.e(composer, profileModifier)
    val profileFactory = node.a()
    if (composer.l() == null) {
        j_2.d()
    }
    // Opens the profile row. It stays open across the avatar, the details column, the spacer and
    // the arrow, and is closed by the composer.x() right after the arrow image.
    composer.J()
    if (composer.g()) {
        composer.N(profileFactory)
    } else {
        composer.u()
    }
    val profileUpdater = s5_2.a(composer)
    s5_2.b(profileUpdater, profilePolicy, node.e())
    s5_2.b(profileUpdater, profileLocals, node.g())
    val setProfileKeyHash = node.b()
    if (profileUpdater.g() || profileUpdater.E() != profileKeyHash) {
        profileUpdater.v(profileKeyHash)
        profileUpdater.o(profileKeyHash, setProfileKeyHash)
    }
    s5_2.b(profileUpdater, profileMaterialized, node.f())
    val rowScope = l2_2.a
    val avatar = c1.d_2.c(R.drawable.usrprofile, composer, 6)
    // spacing is shared by the avatar, the arrow image and the spacer before the subtitle, so
    // changing it moves all three.
    val spacing = 10f
    h1_2.c(
        avatar, null, n2_2.p(androidx.compose.foundation.layout.u1_2.n(modifier, i_2.g(spacing)), i_2.g(70f)), null, null, 0.0f,
        null, composer, 432, 120
    )

    // Name and e-mail column
    val detailsModifier = n2_2.A(modifier, null, false, 3, null)
    val detailsPolicy = e0_2.a(arrangements.e(), alignments.k(), composer, 6)
    val detailsKeyHash = j_2.b(composer, 0).hashCode()
    val detailsLocals = composer.t()
    val detailsMaterialized = k_2.e(composer, detailsModifier)
    val detailsFactory = node.a()
    if (composer.l() == null) {
        j_2.d()
    }
    // Opens the name-and-e-mail column nested inside the profile row; it is closed by the
    // composer.x() right after the e-mail text.
    composer.J()
    if (composer.g()) {
        composer.N(detailsFactory)
    } else {
        composer.u()
    }
    val detailsUpdater = s5_2.a(composer)
    s5_2.b(detailsUpdater, detailsPolicy, node.e())
    s5_2.b(detailsUpdater, detailsLocals, node.g())
    val setDetailsKeyHash = node.b()
    if (detailsUpdater.g() || detailsUpdater.E() != detailsKeyHash) {
        detailsUpdater.v(detailsKeyHash)
        detailsUpdater.o(detailsKeyHash, setDetailsKeyHash)
    }
    s5_2.b(detailsUpdater, detailsMaterialized, node.f())
    val userDetails = SettingsNewActivity.getUserDetails(activity)
    // If getUserDetails returns null or its nickName is null, the !! throws NullPointerException
    // before the name text is emitted.
    val nickName = userDetails?.nickName!!
    val nameColor = w1_2.d(4280690214L)
    // The name is the only text in this lambda set in BrandTypeface; the e-mail and membership
    // texts use TypefaceProvider.
    val nameTypeface = BrandTypeface.getInstance(context)
    val nameFont = f_2.a(nameTypeface)
    val nameSize = y_2.f(22)
    l7_2.l(
        nickName, null, nameColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
        f3_2(
            0L, nameSize, null, null, null, nameFont, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null,
            null, null, 0, 0, null, 16777181, null
        ), composer, 384, 0, 65530
    )
    // getUserDetails is called a second time for the e-mail, so the name and e-mail come from two
    // separate calls. The same !! rule applies to usrEmail.
    val emailDetails = SettingsNewActivity.getUserDetails(activity)
    val usrEmail = emailDetails?.usrEmail!!
    val emailColor = w1_2.d(4280690214L)
    val emailTypeface = TypefaceProvider.getInstance(context)
    val emailFont = f_2.a(emailTypeface)
    val emailSize = y_2.f(16)
    l7_2.l(
        usrEmail, null, emailColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
        f3_2(
            0L, emailSize, null, null, null, emailFont, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L,
            null, null, null, 0, 0, null, 16777181, null
        ), composer, 384, 0, 65530
    )
    composer.x()
    // This spacer is the only child built through rowScope, given 1.0f, and it sits between the
    // details column and the arrow.
    q2_2.a(j2_2.a(rowScope, modifier, 1.0f, false, 2, null), composer, 0)
    h1_2.c(
        c1.d_2.c(R.drawable.left_arrowss, composer, 6), null,
        n2_2.p(androidx.compose.foundation.layout.u1_2.n(modifier, i_2.g(spacing)), i_2.g(18f)), null, null, 0.0f, null, composer,
        432, 120
    )
    // Closes the profile row, so the divider that follows is a direct child of the outer column.
    composer.x()

    // The divider is emitted after the profile row closes and before the membership row opens,
    // making it the middle child of the outer column.
    val dividerColor = w1_2.d(4294375158L)
    val dividerThickness = i_2.g(0.8f)
    d1_2.b(
        androidx.compose.foundation.layout.u1_2.r(n2_2.h(modifier, 0.0f, 1, null), i_2.g(90f), 0.0f, 0.0f, 0.0f, 14,
            null), dividerColor, dividerThickness, 0.0f, composer, 438, 8
    )

    // Membership row
    val membershipBaseModifier = n2_2.h(modifier, 0.0f, 1, null)
    // smallSpacing is shared by the membership row modifier, the gold icon and the subtitle
    // modifier.
    val smallSpacing = 5f
    val membershipModifier = androidx.compose.foundation.layout.u1_2.r(membershipBaseModifier, 0.0f, i_2.g(smallSpacing), 0.0f, 0.0f, 13,
        null)
    val membershipAlignment = alignments.i()
    val membershipPolicy = g2_2.b(arrangements.j(), membershipAlignment, composer, 48)
    val membershipKeyHash = j_2.b(composer, 0).hashCode()
    val membershipLocals = composer.t()
    val membershipMaterialized = k_2.e(composer, membershipModifier)
    val membershipFactory = node.a()
    if (composer.l() == null) {
        j_2.d()
    }
    // Opens the membership row, which is closed by the first of the two final composer.x() calls.
    composer.J()
    if (composer.g()) {
        composer.N(membershipFactory)
    } else {
        composer.u()
    }
    val membershipUpdater = s5_2.a(composer)
    s5_2.b(membershipUpdater, membershipPolicy, node.e())
    s5_2.b(membershipUpdater, membershipLocals, node.g())
    val setMembershipKeyHash = node.b()
    if (membershipUpdater.g() || membershipUpdater.E() != membershipKeyHash) {
        membershipUpdater.v(membershipKeyHash)
        membershipUpdater.o(membershipKeyHash, setMembershipKeyHash)
    }
    s5_2.b(membershipUpdater, membershipMaterialized, node.f())
    h1_2.c(
        c1.d_2.c(R.drawable.onboard_gold_icon, composer, 6), null,
        n2_2.p(androidx.compose.foundation.layout.u1_2.n(modifier, i_2.g(smallSpacing)), i_2.g(30f)), null, null, 0.0f, null,
        composer, 432, 120
    )
    val brandColor = w1_2.d(4281545523L)
    val brandTypeface = TypefaceProvider.getInstance(context)
    val brandFont = f_2.a(brandTypeface)
    val brandSize = y_2.f(20)
    l7_2.l(
        "READWELL", null, brandColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
        f3_2(
            0L, brandSize, null, null, null, brandFont, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L,
            null, null, null, 0, 0, null, 16777181, null
        ), composer, 390, 0, 65530
    )
    val goldColor = w1_2.d(4294891008L)
    val goldTypeface = TypefaceProvider.getInstance(context)
    val goldFont = f_2.a(goldTypeface)
    val goldSize = y_2.f(20)
    val goldStyle = f3_2(
        0L, goldSize, null, null, null, goldFont, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L,
        null, null, null, 0, 0, null, 16777181, null
    )
    l7_2.l(
        "GOLD", androidx.compose.foundation.layout.u1_2.r(modifier, i_2.g(8f), 0.0f, 0.0f, 0.0f, 14, null), goldColor, 0L,
        null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, goldStyle, composer, 438, 0, 65528
    )
    q2_2.a(androidx.compose.foundation.layout.u1_2.r(modifier, i_2.g(spacing), 0.0f, 0.0f, 0.0f, 14, null), composer, 6)
    // text is converted with toString() on every pass, so spans on a Spanned CharSequence are not
    // carried into the String shown.
    val subtitle = text.toString()
    val subtitleColor = w1_2.d(4280442796L)
    val subtitleTypeface = TypefaceProvider.getInstance(context)
    val subtitleFont = f_2.a(subtitleTypeface)
    val subtitleSize = y_2.f(16)
    val subtitleAlign = n1.j_2.b.b()
    // Unlike the other styles in this lambda, subtitleStyle passes subtitleAlign and a different
    // final mask value, 16744413, to f3_2.
    val subtitleStyle = f3_2(
        0L, subtitleSize, null, null, null, subtitleFont, null, 0L, null, null, null, 0L, null, null, null, subtitleAlign, 0, 0L,
        null, null, null, 0, 0, null, 16744413, null
    )
    l7_2.l(
        subtitle,
        androidx.compose.foundation.layout.u1_2.r(n2_2.h(modifier, 0.0f, 1, null), 0.0f, 0.0f, i_2.g(smallSpacing), 0.0f, 11,
            null), subtitleColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, subtitleStyle, composer, 432, 0, 65528
    )
    // Closes the membership row; the next call closes the outer column, matching the composer.J()
    // openings in reverse order.
    composer.x()
    composer.x()
    if (z_2.L()) {
        z_2.T()
    }
}

/*
 * Three composables wrap a Material3 Button that always fills the available width and has 10dp
 * rounded corners. They differ in label type, colors and border. MButton and MButtonAnnotated
 * share one layout: when an icon resource is given, a centered Row puts a 24dp icon before the
 * label, and otherwise the label stands alone. Text is drawn by BtnText or BtnTextAnnotated. The
 * given Context is used only to resolve the background_comments_follow color for borders and
 * outlined text.
 */
package com.talvarex.evrorex.compose.components

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.toFontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.talvarex.evrorex.R
import theme.CouponColors

/**
 * A non-null textModifier replaces the default text modifier rather than adding to it. Passing one
 * therefore drops the 5dp padding and, in the icon layout, the End alignment too.
 */
@Composable
fun MButton(
    label: String,
    modifier: Modifier = Modifier,
    textModifier: Modifier? = null,
    containerColor: Color = CouponColors.buttonColor(),
    contentColor: Color = Color.Black,
    fontFamily: FontFamily = Font(R.font.hindbold).toFontFamily(),
    iconRes: Int? = null,
    enabled: Boolean = true,
    fontSize: TextUnit = 17.sp,
    onClick: () -> Unit
) {
    // Disabled styling stacks two alphas: the whole button is drawn at 0.8 and the disabled
    // container is containerColor at 0.5. An opaque container therefore shows at 0.4 when
    // disabled. Text color comes only from contentColor passed to BtnText, so besides the 0.8
    // alpha the label looks the same when disabled.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.8f),
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            disabledContainerColor = containerColor.copy(alpha = 0.5f),
        )
    ) {
        // A non-null iconRes switches to the icon-plus-label row; null gives the plain label
        // branch.
        if (iconRes != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // size fixes the icon at 24dp, so the later fillMaxHeight cannot grow it. The 6dp
                // padding on each side leaves 12dp for the drawable. Color.Unspecified keeps the
                // drawable's own colors instead of tinting it.
                Icon(painterResource(iconRes), "drawable icons",
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterVertically)
                        .fillMaxHeight()
                        .padding(6.dp), tint = Color.Unspecified
                )
                Column(modifier = Modifier,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start) {
                    // The default modifier aligns this child to End, overriding the Column's Start
                    // alignment for the label.
                    BtnText(
                        label,
                        modifier = textModifier
                            ?: Modifier.padding(5.dp).align(
                                Alignment.End
                            ),
                        color = contentColor,
                        fontSize =fontSize,
                        fontFamily =fontFamily,
                    )
                }
            }
        }else {
            BtnText(
                label,
                modifier = textModifier?:Modifier.padding(5.dp),
                color = contentColor,
                fontSize =fontSize,
                fontFamily =fontFamily,
            )
        }
    }
}

/**
 * Same layout and disabled alpha rules as MButton, but for an AnnotatedString label. It has no
 * font size or family parameters and uses a white container by default. It also always has a
 * border, taken from the border argument or built from the Context.
 */
@Composable
fun MButtonAnnotated(
    context: Context,
    label: AnnotatedString,
    modifier: Modifier = Modifier,
    textModifier: Modifier? = null,
    containerColor: Color = Color.White,
    contentColor: Color = Color.Black,
    border: BorderStroke? = null,
    iconRes: Int? = null,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.8f),
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            disabledContainerColor = containerColor.copy(alpha = 0.5f),
        ),
        // Falls back to a thin border in the comments-follow color
        border = border ?: BorderStroke(
            1.5.dp,
            Color(
                ContextCompat.getColor(context, R.color.background_comments_follow)
            )
        )
    ) {
        // Same branch as in MButton: a non-null iconRes gives the icon row.
        if (iconRes != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Icon(painterResource(iconRes), "drawable icons",
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterVertically)
                        .fillMaxHeight()
                        .padding(6.dp), tint = Color.Unspecified
                )
                Column(modifier = Modifier,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start) {
                    BtnTextAnnotated(
                        label,
                        modifier = textModifier
                            ?: Modifier.padding(5.dp).align(
                                Alignment.End
                            ),
                        color = contentColor,
                    )
                }
            }
        }else {
            BtnTextAnnotated(
                label,
                modifier = textModifier?:Modifier.padding(5.dp),
                color = contentColor,
            )
        }
    }
}

/**
 * Outlined variant: a transparent container, a 1.5dp border and, by default, text in the same
 * color as the border, both resolved through the Context. Unlike the other two, it applies no
 * alpha when disabled and leaves the disabled container color to ButtonDefaults.
 */
@Composable
fun MOutlinedButton(
    context: Context,
    label: String,
    modifier: Modifier = Modifier,
    textModifier: Modifier? = null,
    contentColor: Color = Color(
        ContextCompat.getColor(context, R.color.background_comments_follow)),
    border: BorderStroke? = null,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Only containerColor is overridden, so the disabled look comes from the ButtonDefaults
    // disabled colors.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
        ),
        border = border ?: BorderStroke(
            1.5.dp,
            Color(
                ContextCompat.getColor(context, R.color.background_comments_follow)
            )
        )
    ) {
        // The default text padding here is 3dp rather than 5dp, and font size and family are left
        // to BtnText's defaults.
        BtnText(
            label,
            modifier = textModifier?:Modifier.padding(3.dp),
            color = contentColor,
        )
    }
}

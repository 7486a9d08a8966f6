/*
 * Gives the screens their text, button, progress, snackbar and top-bar calls, built on a small set
 * of shared composables. The text variants choose a size, weight and colour and forward to
 * TextHindRegular, TextHindMedium, TextHindBold, TitleTxt, DescriptionTxt or TextHindAnnotated.
 * The button variants forward to MButton, MOutlinedButton or MButtonAnnotated. Several wrappers
 * accept more than one parameter for the same setting and resolve them with elvis chains, so the
 * first non-null argument in declared order wins. Nothing here keeps state; each value comes from
 * the parameters or MaterialTheme at each composition.
 */
package com.talvarex.evrorex.compose.components

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.talvarex.evrorex.R
import theme.CouponColors

// The text, button and state components the screens call by these names. Each hands on to the
// Hind text and M*Button composables of this package.

/** Body text in the Hind regular face; fontWeight, when given, is applied to that face. */
@Composable
fun HindText(
    text: String,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindregular)),
    fontSize: TextUnit = 16.sp,
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,
    fontWeight: FontWeight? = null,
) {
    // Overflow is fixed to Ellipsis, so a caller that lowers maxLines (say to 2) gets the third
    // line dropped and an ellipsis added. A null fontWeight leaves the face's own weight.
    Text(
        text = text, modifier = modifier, color = color, fontSize = fontSize, fontFamily = fontFamily,
        fontWeight = fontWeight, lineHeight = lineHeight, maxLines = maxLines, textAlign = textAlign,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Only size and line height are forwarded, so modifier and colour stay at TextHindRegular's
 * defaults.
 */
@Composable
fun MgzBaseText(text: String, fontSize: TextUnit = 16.sp, lineHeight: TextUnit = TextUnit.Unspecified) =
    TextHindRegular(text = text, fontSize = fontSize, lineHeight = lineHeight)

/**
 * Unlike HindText, overflow defaults to Clip here, so long text is cut without an ellipsis unless
 * the caller passes Ellipsis.
 */
@Composable
fun CommonText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) = TextHindRegular(text = text, modifier = modifier, fontSize = fontSize, color = color, overflow = overflow, maxLines = maxLines)

/**
 * This is the 16sp form with no overflow or line limit, so those stay at TextHindRegular's
 * defaults.
 */
@Composable
fun BodyText(text: String, modifier: Modifier = Modifier, fontSize: TextUnit = 16.sp, color: Color = MaterialTheme.colorScheme.onSurface) =
    TextHindRegular(text = text, modifier = modifier, fontSize = fontSize, color = color)

/**
 * LabelText and HindLabelText both forward to TextHindMedium at 14sp. Only HindLabelText also
 * passes maxLines and textAlign.
 */
@Composable
fun LabelText(text: String, modifier: Modifier = Modifier, fontSize: TextUnit = 14.sp, color: Color = MaterialTheme.colorScheme.onSurface) =
    TextHindMedium(text = text, modifier = modifier, fontSize = fontSize, color = color)

@Composable
fun HindLabelText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,
) = TextHindMedium(text = text, modifier = modifier, fontSize = fontSize, color = color, maxLines = maxLines, textAlign = textAlign)

/** A tappable line of text: the caller's modifier carries the click. */
@Composable
fun HindLinkText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp,
    color: Color = MaterialTheme.colorScheme.primary,
    textAlign: TextAlign = TextAlign.Unspecified,
) = TextHindMedium(text = text, modifier = modifier, fontSize = fontSize, color = color, textAlign = textAlign)

/**
 * HeadingText, HindHeadingText and HText all forward to TextHindBold. HeadingText defaults to 20sp
 * and takes no textAlign. The other two default to 18sp and are otherwise identical.
 */
@Composable
fun HeadingText(text: String, modifier: Modifier = Modifier, fontSize: TextUnit = 20.sp, color: Color = MaterialTheme.colorScheme.onSurface) =
    TextHindBold(text = text, modifier = modifier, fontSize = fontSize, color = color)

@Composable
fun HindHeadingText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    textAlign: TextAlign = TextAlign.Unspecified,
) = TextHindBold(text = text, modifier = modifier, fontSize = fontSize, color = color, textAlign = textAlign)

@Composable
fun HText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    textAlign: TextAlign = TextAlign.Unspecified,
) = TextHindBold(text = text, modifier = modifier, fontSize = fontSize, color = color, textAlign = textAlign)

/**
 * This is the only title style with a 27sp default and a replaceable fontFamily. A null textAlign
 * is passed to TitleTxt unchanged, and text goes on as txt.
 */
@Composable
fun TitleText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 27.sp,
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    maxLines: Int = Int.MAX_VALUE,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindbold)),
    textAlign: TextAlign? = null,
) = TitleTxt(txt = text, modifier = modifier, fontSize = fontSize, fontFamily = fontFamily, lineHeight = lineHeight,
    textAlign = textAlign, color = color, maxLines = maxLines)

/** textColor and color name the same colour; callers pass one of them. */
@Composable
fun DescriptionText(
    text: String,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = FontFamily(Font(R.font.sf_pro_display_regular)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    fontSize: TextUnit = 17.sp,
    textAlign: TextAlign = TextAlign.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    textColor: Color = color,
) = DescriptionTxt(txt = text, modifier = modifier, fontFamily = fontFamily, color = textColor, lineHeight = lineHeight, textAlign = textAlign, fontSize = fontSize)

/**
 * A null textAlign is forwarded as is. CommonAnnotatedText below uses the same target but passes
 * only text, modifier and an 18sp size.
 */
@Composable
fun AnnotatedText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    textAlign: TextAlign? = null,
) = TextHindAnnotated(text = text, modifier = modifier, fontSize = fontSize, color = color, textAlign = textAlign)

@Composable
fun CommonAnnotatedText(text: AnnotatedString, modifier: Modifier = Modifier, fontSize: TextUnit = 18.sp) =
    TextHindAnnotated(text = text, modifier = modifier, fontSize = fontSize)

/**
 * The filled button of the screens. Its callers name the label text, title or btnText, the
 * container colour containerColor, backgroundColor, bgColor, buttonColor or color, the label colour
 * contentColor, textColor or fontColor, and the click onClick or onButtonClick; each pair means
 * the same thing. enableColor is the container colour while enabled.
 */
@Composable
fun filledButton(
    text: String? = null,
    modifier: Modifier = Modifier,
    textModifier: Modifier? = null,
    containerColor: Color? = null,
    contentColor: Color? = null,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindbold)),
    enabled: Boolean = true,
    fontSize: TextUnit = 17.sp,
    title: String? = null,
    btnText: String? = null,
    backgroundColor: Color? = null,
    bgColor: Color? = null,
    buttonColor: Color? = null,
    color: Color? = null,
    enableColor: Color? = null,
    textColor: Color? = null,
    fontColor: Color? = null,
    shape: Shape? = null,
    iconResId: Int? = null,
    buttonPadding: Modifier? = null,
    onButtonClick: (() -> Unit)? = null,
    onClick: () -> Unit = {},
) {
    // The label is text, then title, then btnText, and empty when all are null. For example, title
    // = "Pay" with btnText = "Buy" shows "Pay".
    val label = text ?: title ?: btnText ?: ""
    // The container is the first non-null of the six colour parameters in this order, else
    // CouponColors.buttonColor(). enableColor is last, so it only takes effect when none of the
    // other five is set.
    val container = containerColor ?: backgroundColor ?: bgColor ?: buttonColor ?: color ?: enableColor ?: CouponColors.buttonColor()
    // The label colour, also used as the icon tint, is contentColor, then textColor, then
    // fontColor, else white.
    val content = contentColor ?: textColor ?: fontColor ?: Color.White
    // onButtonClick, when given, replaces onClick entirely; the two are never both called.
    val click = onButtonClick ?: onClick
    // A null shape routes to MButton, which receives no shape argument. Any shape routes to the
    // Material Button below, which applies it.
    if (shape == null) {
        // textModifier wins over buttonPadding, and both may be null here. iconResId goes on as
        // iconRes.
        MButton(
            label = label, modifier = modifier, textModifier = textModifier ?: buttonPadding,
            containerColor = container, contentColor = content, fontFamily = fontFamily,
            iconRes = iconResId, enabled = enabled, fontSize = fontSize, onClick = click,
        )
    } else {
        // Only the container colour is set through ButtonDefaults. The label and icon get the
        // content colour through their own color and tint.
        Button(
            onClick = click, modifier = modifier, enabled = enabled, shape = shape,
            colors = ButtonDefaults.buttonColors(containerColor = container),
        ) {
            // The icon, when given, sits before the label in the button's row and takes the same
            // tint as the text.
            if (iconResId != null) {
                Icon(painter = painterResource(iconResId), contentDescription = null, tint = content)
            }
            // With neither textModifier nor buttonPadding, the label gets 5dp padding on every
            // side. This default exists only in the shaped branch.
            BtnText(label, modifier = textModifier ?: buttonPadding ?: Modifier.padding(5.dp), color = content, fontSize = fontSize, fontFamily = fontFamily)
        }
    }
}

/**
 * The label is text, else title, else empty. context is passed on to MOutlinedButton.
 */
@Composable
fun outlinedButton(
    context: Context,
    text: String? = null,
    modifier: Modifier = Modifier,
    title: String? = null,
    onClick: () -> Unit,
) = MOutlinedButton(context = context, label = text ?: title ?: "", modifier = modifier, onClick = onClick)

/**
 * FilledButton, PrimaryButton, AppButton and TextActionButton each map their own colour names onto
 * MButton's containerColor and contentColor, with the same defaults. Only PrimaryButton forwards
 * an enabled flag, taken from isEnable.
 */
@Composable
fun FilledButton(
    text: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = CouponColors.buttonColor(),
    contentColor: Color = Color.White,
    onClick: () -> Unit,
) = MButton(label = text, modifier = modifier, containerColor = backgroundColor, contentColor = contentColor, onClick = onClick)

@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = CouponColors.buttonColor(),
    textColor: Color = Color.White,
    isEnable: Boolean = true,
    onClick: () -> Unit,
) = MButton(label = text, modifier = modifier, containerColor = backgroundColor, contentColor = textColor, enabled = isEnable, onClick = onClick)

@Composable
fun AppButton(
    text: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = CouponColors.buttonColor(),
    textColor: Color = Color.White,
    onClick: () -> Unit,
) = MButton(label = text, modifier = modifier, containerColor = backgroundColor, contentColor = textColor, onClick = onClick)

/**
 * Every setting but label and click stays at MButton's default.
 */
@Composable
fun ButtonsScreen(text: String, onClick: () -> Unit) = MButton(label = text, onClick = onClick)

@Composable
fun TextActionButton(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = CouponColors.buttonColor(),
    textColor: Color = Color.White,
    onClick: () -> Unit,
) = MButton(label = text, modifier = modifier, containerColor = color, contentColor = textColor, onClick = onClick)

@Composable
fun SecondaryButton(context: Context, text: String, modifier: Modifier = Modifier, onClick: () -> Unit) =
    MOutlinedButton(context = context, label = text, modifier = modifier, onClick = onClick)

/** An outlined button; icon is a drawable id shown before the label, or null for none. */
@Composable
fun BorderedButton(context: Context, text: String, modifier: Modifier = Modifier, icon: Int? = null, onClick: () -> Unit) {
    // Given an icon, the button switches from MOutlinedButton to an MButton on a transparent
    // container, because only MButton takes the icon here. In that case the content colour stays
    // at MButton's default.
    if (icon == null) {
        MOutlinedButton(context = context, label = text, modifier = modifier, onClick = onClick)
    } else {
        MButton(label = text, modifier = modifier, containerColor = Color.Transparent, iconRes = icon, onClick = onClick)
    }
}

/** A plan button whose label carries the price styling. */
@Composable
fun SubscribePlanButton(
    context: Context,
    text: AnnotatedString,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    border: BorderStroke? = null,
    onClick: () -> Unit,
) = MButtonAnnotated(
    context = context, label = text, modifier = modifier, containerColor = backgroundColor,
    contentColor = textColor, border = border, onClick = onClick,
)

/** A round progress indicator over the centre of the parent while isShow is true. */
@Composable
fun MProgressBar(isShow: Boolean = false, progress: Boolean = isShow, spin: Boolean = progress) {
    // Only spin is read. A caller passing all three arguments is governed by spin alone, while one
    // passing only isShow gets that value in progress and spin too.
    if (spin) {
        // The full-size box centres the spinner within whatever bounds its parent gives.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
        }
    }
}

/**
 * isLoading lands in isShow and, through the defaults, in spin as well.
 */
@Composable
fun ProgressLoader(isLoading: Boolean) = MProgressBar(isLoading)

/** A modal progress indicator: a dialog that can't be dismissed while showProgress is true. */
@Composable
fun LoadingDialog(showProgress: Boolean) {
    // The empty onDismissRequest means back presses and outside taps change nothing. The dialog
    // goes only when the caller passes false.
    if (showProgress) {
        Dialog(onDismissRequest = {}) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary) }
    }
}

/** An error of a screen's last request, shown in MSnackBar. */
sealed class LanguageErrorState {
    /**
     * message is the only payload. MSnackBar draws nothing for null.
     */
    data class MessageSnackbar(val message: String) : LanguageErrorState()
}

/**
 * Shows the message of state (or snack) at the bottom of the screen until its OK action is
 * tapped; the action calls onSecondActionPerformed and onDismiss.
 */
@Composable
fun MSnackBar(
    state: LanguageErrorState? = null,
    snack: LanguageErrorState? = state,
    onDismiss: () -> Unit = {},
    onSecondActionPerformed: () -> Unit = {},
) {
    // snack is read, not state; state only feeds snack's default. A null or non-message value
    // returns before anything is composed.
    val message = (snack as? LanguageErrorState.MessageSnackbar)?.message ?: return
    // The snackbar is pinned to the bottom centre of a full-size box, with 16dp padding around it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // The snackbar stays composed while snack holds a message, so onDismiss is where the
        // caller clears it. The action runs onSecondActionPerformed first, then onDismiss.
        Snackbar(
            modifier = Modifier.padding(16.dp),
            action = {
                TextButton(onClick = { onSecondActionPerformed(); onDismiss() }) { Text("OK") }
            },
        ) { Text(message) }
    }
}

/** The top bar of a settings screen: MTopAppBar, whose back icon logs the given map. */
@Composable
fun mTopAppBar(
    title: String,
    modifier: Modifier? = null,
    navController: NavController,
    mapLocalytic: Map<String, Any>? = null,
    engagementMap: Map<String, Any>? = null,
) = MTopAppBar(title, modifier ?: Modifier, navController, mapLocalytic ?: engagementMap ?: emptyMap())

/**
 * AppTopBar and TopAppBar differ only in the map's parameter name; both pass it as trackingData
 * with MTopAppBar's default modifier. mTopAppBar differs in taking mapLocalytic, then
 * engagementMap, then an empty map.
 */
@Composable
fun AppTopBar(title: String, navController: NavController, dataMap: Map<String, Any>) =
    MTopAppBar(title = title, navController = navController, trackingData = dataMap)

@Composable
fun TopAppBar(title: String, navController: NavController, eventMap: Map<String, Any>) =
    MTopAppBar(title = title, navController = navController, trackingData = eventMap)

/**
 * This is bold Hind at 18sp with a settable line height; colour stays at TextHindBold's default.
 */
@Composable
fun TextHindHeading(text: String, modifier: Modifier = Modifier, fontSize: TextUnit = 18.sp, lineHeight: TextUnit = TextUnit.Unspecified) =
    TextHindBold(text = text, modifier = modifier, fontSize = fontSize, lineHeight = lineHeight)

/** Regular paragraph text in the app's regular font. */
@Composable
fun ParagraphRegular(text: String, modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.onSurface,
                     textAlign: TextAlign = TextAlign.Unspecified) =
    TextHindRegular(text, modifier = modifier, fontSize = 16.sp, color = color, textAlign = textAlign)

/** The strip behind a top app bar: the status-bar area in the surface colour. */
@Composable
fun AppBarDecoration() = androidx.compose.foundation.layout.Spacer(
    Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars).background(MaterialTheme.colorScheme.surface)
)

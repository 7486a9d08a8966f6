/*
 * Renders a coupon entry row (icon, single-line code field, and an apply or remove button), with
 * an optional message line beneath it. The shared ComposeStateHolder sets the mode. When its
 * visible or enabled flag is set, the field is locked and the button removes the coupon; otherwise
 * the button submits the typed code. The typed code is held only in local remembered state and is
 * passed to the caller through onApplyClick, along with the current mode. Dark styling is used
 * when either the system theme is dark or a stored preference asks for it.
 */
package app.coupon

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.utils.ComposeStateHolder
import com.talvarex.evrorex.utils.UserPrefs

import theme.AppScaffold
import theme.CouponColors

/**
 * onApplyClick receives true and an empty code when the user removes an applied coupon. It
 * receives false and the typed code when the user applies one.
 */
@Composable
fun CouponItem(couponController: ComposeStateHolder, onApplyClick: (Boolean, String) -> Unit) {

    // Kept with remember, so the text survives recomposition but not a configuration change. It is
    // cleared only by a removal click, never when the controller flags change.
    var discountCode by remember { mutableStateOf("") }

    val context = LocalContext.current


    // Dark styling is used if the system is dark or the stored dark_theme_enabled flag is true,
    // with false as the default, so the preference can force dark but never force light. This
    // colour fills both the row background and the field container; the outline uses fieldBorder
    // instead.
    val borderColor = if (isSystemInDarkTheme() || UserPrefs.getInstance(context).getBoolean("dark_theme_enabled", false)) {
        CouponColors.darkFieldBackground()
    } else {
        CouponColors.lightFieldBackground()
    }

    AppScaffold {
        // One value sets the corner radius of the row border and the field, the spacing between
        // row children, and the button's end padding.
        val radius = 8f
        // True when either controller flag is set. In that mode the text field is disabled, and
        // the button stays clickable and reads remove, whatever the field holds.
        val enableApply =
            couponController.visible.value || couponController.enabled.value
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The row has a fixed 50dp height, and its children are laid out left to right: icon,
            // field, then button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .background(borderColor)
                    .border(
                        1.dp,
                        CouponColors.fieldBorder(),
                        shape = RoundedCornerShape(radius.dp),
                    ),
                horizontalArrangement = Arrangement.spacedBy(radius.dp)
            ) {

                // The icon tint follows the same dark check as the background: white when dark,
                // black otherwise.
                Icon(
                    painter = painterResource(id = R.drawable.ic_coupon),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = 14.dp)
                        .size(16.dp),
                    tint = if (isSystemInDarkTheme() || UserPrefs.getInstance(context)
                            .getBoolean("dark_theme_enabled", false)) {
                        Color.White
                    } else {
                        Color.Black
                    }
                )


                // All indicator colours are transparent and the container matches the row fill, so
                // the row's own border is the only outline the user sees.
                OutlinedTextField(
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = borderColor,
                        unfocusedContainerColor = borderColor,
                        disabledContainerColor = borderColor,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                        errorCursorColor = Color.Transparent,
                        focusedPlaceholderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        unfocusedPlaceholderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        disabledPlaceholderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        focusedTextColor = if (couponController.enabled.value) {
                            // Text shows in the accent colour when the enabled flag is set, and in
                            // half-alpha onSurface otherwise. Since that flag also disables the
                            // field, an applied code normally appears through the disabled colour.
                            CouponColors.accent()
                        } else {
                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                        },
                        disabledTextColor = if (couponController.enabled.value) {
                            CouponColors.accent()
                        } else {
                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                        },
                        unfocusedTextColor = if (couponController.enabled.value) {
                            CouponColors.accent()
                        } else {
                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                        },
                        errorTextColor = CouponColors.accent()
                    ),

                    value = discountCode,
                    onValueChange = { discountCode = it },
                    enabled = !enableApply,
                    modifier = Modifier
                        .weight(6f)
                        .wrapContentHeight()
                        .padding(0.dp),
                    textStyle = TextStyle(
                        color = if (couponController.enabled.value) {
                            // This style sets an explicit colour, and the text field uses a style
                            // colour ahead of the text colours in its colors argument, so this
                            // choice is the one that is drawn.
                            CouponColors.accent()
                        } else {
                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                        },
                        fontFamily = FontFamily(Font(R.font.hindmedium)),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                    ),
                    placeholder = {
                        HindText(
                            text = stringResource(id = R.string.have_a_discount_code),
                            fontSize = 14.sp,
                            color = if (couponController.enabled.value) {
                                // The placeholder appears only while the field is empty, and it
                                // follows the same accent-or-faded rule as the typed text.
                                CouponColors.accent()
                            } else {
                                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                            },
                            fontWeight = FontWeight.W400
                        )
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(radius.dp),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        imeAction = ImeAction.Done
                    )
                )

                // The label reads apply only when both flags are false. For example, visible false
                // with enabled true gives remove.
                val text = if (!couponController.visible.value && !couponController.enabled.value) {
                    stringResource(id = R.string.apply)
                } else {
                    stringResource(id = R.string.remove)
                }
                // The button has weight 3 against the field's weight 6, so it takes a third of the
                // width the two share. Outside the applied mode it is enabled only when the code
                // has a non-whitespace character, so blank input cannot be submitted.
                filledButton(
                    text = text,
                    modifier = Modifier
                        .weight(3f)
                        .wrapContentHeight()
                        .padding(0.dp, 4.dp, radius.dp, 4.dp),
                    textModifier = Modifier,
                    containerColor = CouponColors.accent(),
                    contentColor = Color.White,
                    fontFamily = FontFamily(Font(R.font.hindmedium)),
                    enabled = enableApply || discountCode.isNotBlank(),
                    fontSize = 12.sp,
                    onClick = {
                        // An applied coupon is being removed, so the entered code is cleared first
                        if (couponController.visible.value || couponController.enabled.value) {
                            // discountCode is snapshot state, so the read in the call below
                            // already sees the cleared value, and a removal always reports an
                            // empty code.
                            discountCode = ""
                        }
                        onApplyClick(
                            couponController.visible.value || couponController.enabled.value,
                            discountCode
                        )
                    }
                )
            }

            // A blank or whitespace-only message hides the line completely, so no empty space is
            // reserved under the row.
            if (couponController.text.value.isNotBlank()) {

                // The message is accent and medium weight when the enabled flag is set, and
                // onSurface and bold otherwise. The second style is the one used when only visible
                // is set or neither flag is.
                HindText(
                    text = couponController.text.value,
                    modifier = Modifier
                        .wrapContentSize(),
                    fontSize = 12.sp,
                    color = if (couponController.enabled.value) {
                        CouponColors.accent()
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    fontWeight = if (couponController.enabled.value) {
                        FontWeight.Medium
                    } else {
                        FontWeight.Bold
                    }
                )
            }
        }
    }
}

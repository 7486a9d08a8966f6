/*
 * Two styled text inputs built on BasicTextField: a general field with optional password masking
 * and an optional border, and a pill-shaped search bar with a leading search icon. Both are
 * controlled. They show the caller's value and report each edit through a callback, so the caller
 * owns the text state and must pass changes back. Each draws its own placeholder inside the
 * decoration lambda before calling innerTextField, so the editable text and cursor are drawn after
 * it. Colors are read from MaterialTheme's color scheme at composition.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import theme.CouponColors

/**
 * The field shows `value` and passes each edit to onTextChanged. If the caller never updates
 * `value`, the field keeps showing the old text.
 */
@Composable
fun AppTextField(
    modifier: Modifier = Modifier,
    value: String,
    placeHolder: String,
    isPassword: Boolean = false,
    hasBorder:Boolean =false,
    placeholderModifier: Modifier = Modifier,
    color: Color = CouponColors.defaultColor(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onTextChanged: (String) -> Unit,
) {
    // Masking changes only what is drawn. The string sent to onTextChanged is the real text.
    val visualTransformation =if (!isPassword)VisualTransformation.None else PasswordVisualTransformation()

    // The modifier chain runs in order: border, clip, background, then padding. The 10dp/12dp
    // padding therefore insets the text inside the background. When hasBorder is false, the stroke
    // width is 0.dp, so the same chain is used either way.
    BasicTextField(
        value = value,
        onValueChange = { onTextChanged(it) },
        modifier = modifier
            .fillMaxWidth()
            .border(BorderStroke(if(hasBorder)1.5.dp else 0.dp, MaterialTheme.colorScheme.onSurface), RoundedCornerShape(4.dp))
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        textStyle = TextStyle(

            color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, fontFamily = FontFamily(
                Font(R.font.hindregular)
            )
        ),
        keyboardOptions = keyboardOptions,
        visualTransformation =
        visualTransformation,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface)
    ) { innerTextField ->
        // Placeholder is drawn only while the field is empty
        if (value.isEmpty()) {
            // placeholderModifier affects only this placeholder text, not the field itself.
            TextHindRegular(placeHolder, modifier=placeholderModifier,color= MaterialTheme.colorScheme.onSurface)
        }
        // This is the editable text itself. Because it is called after the placeholder, it is
        // drawn over it.
        innerTextField()
    }
}
@Composable
fun SearchBar(
    modifier: Modifier=Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "Search...",
) {
    // The 5dp vertical padding sits outside the rounded background and spaces the bar from its
    // neighbours. The inner 10dp/6dp padding insets the row inside the background. The clip comes
    // after both paddings, so it rounds only the inner content area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(25.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(25.dp))
    ){
        Row(modifier=Modifier,verticalAlignment = Alignment.CenterVertically){
            SpacerW10()

            // Accessibility services read this contentDescription aloud for the icon.
            Image(painter = painterResource(R.drawable.ic_search), contentDescription = "Search Icon")
            SpacerW10()

            // Like AppTextField, this is controlled by `value`, so the caller must update it from
            // onValueChange.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 16.sp,
                    fontFamily = FontFamily(Font(R.font.hindregular))
                ),
            ) { innerTextField ->
                // Placeholder is drawn only while the field is empty
                if (value.isEmpty()) {
                    TextHindLight(placeholder, fontSize = 16.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Drawn after the placeholder, the typed text and cursor appear on top of it.
                innerTextField()
            }
            SpacerW10()

        }
    }

}

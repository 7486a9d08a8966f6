/*
 * Builds the rate-us row of the settings screen as a callable object. It is created with a click
 * callback and a Context, then invoked like a composable, and invoke() only delegates to the
 * private row builder. The whole row is clickable and runs onClick. Inside it sit an icon, the
 * localized label in the brand font, a weighted spacer and a trailing arrow.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

class RatingItem (
    private val onClick: () -> Unit,
    private val activity: Context,
) {
    /**
     * Lets callers write RatingItem(onClick, context)() inside composition; like the builder it
     * calls, it must run in a composable scope.
     */
    @Composable
    operator fun invoke() { renderRating() }
    @Composable
    private fun renderRating() = androidx.compose.foundation.layout.Row(
        modifier
        =
        Modifier.fillMaxWidth().clickable{onClick()},
        horizontalArrangement =
        Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services read
        // the label text instead.
        Image(
            painter = painterResource(id
            =
            R.drawable.rate_us_icon),
            contentDescription = null,
            modifier
            =
            Modifier.padding(10.dp)
                .size(30.dp)
        )
        // The label is read from string resources, so it follows the device locale; the font is
        // obtained by passing the application context of the stored Context to
        // BrandTypeface.getInstance.
        Text(
            text =
            stringResource(com.talvarex.evrorex.R.string.rate_us),
            color
            =
            Color(
                0XFF262626,
            ),
            style
            =
            TextStyle(
                fontSize
                =
                18.sp,
                fontFamily
                = FontFamily(BrandTypeface.getInstance(
                activity.applicationContext)),
            ),
            modifier
            =
            Modifier.padding(10.dp),
        )
        // Weight 1 absorbs all leftover width, which pushes the arrow to the row's end whatever
        // the label's length.
        Spacer(modifier
        =
        Modifier.weight(1f))
        Image(
            painter = painterResource(id
            =
            R.drawable.left_arrowss),
            contentDescription = null,
            modifier
            =
            Modifier.padding(10.dp)
                .size(16.dp),
        )
    }
}

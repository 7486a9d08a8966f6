/*
 * Builds the terms row of the settings screen as a callable object holding a click callback and a
 * Context; invoking an instance renders the row through the private builder. A tap anywhere on the
 * full-width row runs onClick. The row shows a 30dp icon, a fixed label in the brand font, a
 * weighted spacer and an 18dp arrow.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

class TermsItem (
    private val onClick: () -> Unit,
    private val activity: Context,
) {
    /**
     * Must be called from composable code, since it emits the row directly into the current
     * composition.
     */
    @Composable
    operator fun invoke() { renderTerms()
    }
    @Composable
    private fun renderTerms() =
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { onClick() },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter =
                    painterResource(id = R.drawable.terms_icon),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(10.dp)
                        .size(30.dp),
            )
            // The label is fixed text, not a string resource, so it is not localized. Its style
            // matches the other settings rows: 18sp in the font returned for the application
            // context.
            Text(
                text = "Terms & Condition",
                color =
                    Color(
                        0XFF262626,
                    ),
                style =
                    TextStyle(
                        fontSize = 18.sp,
                        fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext)),
                    ),
                modifier =
                    Modifier
                        .padding(10.dp),
            )
            // A spacer weight of 1 fills whatever width the icon and label leave, keeping the
            // arrow at the row's end.
            Spacer(
                modifier =
                    Modifier
                        .weight(1f),
            )
            Image(
                painter = painterResource(id = R.drawable.left_arrowss),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(10.dp)
                        .size(18.dp),
            )
        }
}

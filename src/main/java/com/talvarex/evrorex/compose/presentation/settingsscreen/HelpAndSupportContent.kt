/*
 * Draws a single tappable Help & Support row: an icon, a label in the brand typeface, a weighted
 * spacer and a trailing image. The class implements Function2 of Composer and Int so an instance
 * can be passed where a composable of that shape is expected, and invoke passes the caller's
 * composer on to content. A tap anywhere on the row runs helpClick through onHelpClick. The class
 * keeps no state of its own.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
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

class HelpAndSupportContent(
    private val helpClick: () -> Unit,
    private val activity: Context
) : Function2<Composer, Int, Unit> {
    /**
     * Forwards straight to the helpClick lambda passed in, with no checks.
     */
    private fun onHelpClick(onClick: () -> Unit) {
        onClick.invoke()
    }

    // Composable body, run with the caller's composer from invoke
    private val body: @Composable () -> Unit = { content() }

    /**
     * Casts the composable lambda to a (Composer, Int) function so content composes into the
     * caller's tree using the caller's change flags.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (body as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Composable
    fun content() {
        // fillMaxWidth together with clickable makes the full row width the tap target.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onHelpClick(helpClick) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painterResource(R.drawable.help_icon),
                null,
                Modifier.padding(10.dp).size(30.dp)
            )
            Text(
                text = "Help & Support",
                modifier = Modifier.padding(10.dp),
                color = Color(0xFF262626),
                style = TextStyle(
                    fontSize = 18.sp,
                    fontFamily = FontFamily(BrandTypeface.getInstance(activity.applicationContext))
                )
            )
            // Takes the leftover width so the trailing image sits at the right edge.
            Spacer(Modifier.weight(1.0f))
            Image(
                painterResource(R.drawable.left_arrowss),
                null,
                Modifier.padding(10.dp).size(18.dp)
            )
        }
    }
}

/*
 * Renders the Memory entry of the settings list as one row: a 30dp memory icon, the fixed English
 * label "Memory" and a small trailing arrow. It keeps only an onBack callback and a Context, and
 * drawContent has to run inside composition. Any tap on the row calls onBack by way of
 * runCallback.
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

internal class MemoryScreenContent(
    private val onBack: () -> Unit,
    private val activity: Context
) {

    /**
     * Thin wrapper that just calls invoke on the lambda it extends.
     */
    private fun Function0<Unit>.runCallback() {
        invoke()
    }

    @Composable
    fun drawContent() {
        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clickable { onBack.runCallback() },
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.memory_icon),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier
                    .padding(10.dp)
                    .size(30.dp)
            )

            // The font comes from BrandTypeface.getInstance with the application context. The call
            // is not wrapped in remember, so it runs on every recomposition of this row.
            Text(
                text = "Memory",
                modifier = androidx.compose.ui.Modifier.padding(10.dp),
                style = TextStyle(
                    fontSize = 18.sp,
                    fontFamily = FontFamily(
                        BrandTypeface.getInstance(this@MemoryScreenContent.activity.applicationContext)
                    )
                ),
                color = androidx.compose.ui.graphics.Color(0xFF262626)
            )

            // weight(1f) takes all width left after the icon and label, which pushes the arrow to
            // the end edge. weight exists only in RowScope, so this Spacer must stay inside the
            // Row.
            Spacer(modifier = androidx.compose.ui.Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.left_arrowss),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier
                    .padding(10.dp)
                    .size(18.dp)
            )
        }
    }
}

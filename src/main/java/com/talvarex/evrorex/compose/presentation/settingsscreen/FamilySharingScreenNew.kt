/*
 * Renders one full-width settings row for family sharing, wrapped in a Surface inset 15 dp on each
 * side. When tapped, the row builds a map of four fixed engagement labels and passes it with the
 * context to AppUtils.trackEngagement. Only after that does it call onFamilyShareClick, so
 * tracking runs before the caller's click handling.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.AppUtils
import java.util.HashMap

@Composable
fun FamilySharingScreenNew(
    context: Context,
    onFamilyShareClick: () -> Unit
) {

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, end = 15.dp)
            .background(

                color = MaterialTheme.colorScheme.surface
            )
    ) {
        SettingsItem(iconRes = com.talvarex.evrorex.R.drawable.family_share_icon,
            title = stringResource(id = R.string.family_sharing),
            onClick = {
                val params = HashMap<String, String?>()
                params["OS"] = "Android"
                params["Landing Page"] = "SP - Family Sharing"
                params["Engagement"] = "SP - Family Plan"
                params["Page"] = "Settings Page"
                AppUtils.trackEngagement(context, params)
                onFamilyShareClick()
            })
    }
}

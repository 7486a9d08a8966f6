/*
 * Renders the terms-and-conditions settings row inside a full-width Surface with 6 dp rounded
 * corners, inset 15 dp on the sides and 1 dp on top. A tap passes four fixed engagement labels to
 * AppUtils.trackEngagement and then calls onTermsOnClick, so tracking always comes before the
 * caller's action.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.AppUtils
import java.util.HashMap

@Composable
fun TeamsAndConditionScreen(
    context: Context,
    onTermsOnClick: () -> Unit
) {

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, top = 1.dp, end = 15.dp),
        shape = RoundedCornerShape(6.dp),


    ) {
        SettingsItem(iconRes = R.drawable.terms_condition_icon_new,
            title = stringResource(id = R.string.terms_and_conditions),
            onClick = {
                val params = HashMap<String, String?>()
                params["OS"] = "Android"
                params["Landing Page"] = "Help"
                params["Engagement"] = "SP - Terms and Condition"
                params["Page"] = "Settings Page"
                AppUtils.trackEngagement(context, params)
                onTermsOnClick()
            })
    }
}

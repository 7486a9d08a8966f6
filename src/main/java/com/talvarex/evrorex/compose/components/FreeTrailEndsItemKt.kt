/*
 * Renders a bordered card inside the app scaffold that urges the reader to subscribe, and logs an
 * engagement event when its button is pressed. The description and the button always show, but the
 * title shows only when no campaign is active and the database reports no active gold access for
 * the user. A button press runs the caller's callback first and then sends a fixed set of tracking
 * parameters through the shared tracking utility.
 */
package com.talvarex.evrorex.compose.components

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.CampaignSkuUtils
import app.database.MagazineDatabase
import theme.AppScaffold
import theme.CouponColors

@Composable
fun FreeTrailEndsItem(
    userDetails: UserDetails,
    db: MagazineDatabase,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    AppScaffold {
        Card(
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 10.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            border = BorderStroke(1.dp, CouponColors.cardBorderColor())
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Both checks run on every recomposition. Because && short-circuits, an active
                // campaign hides the title without querying the database at all.
                if (!CampaignSkuUtils.isCampaignActive(context) &&
                    !db.hasActiveGoldAccess(userDetails.uuID, "1")
                ) {
                    TitleText(
                        stringResource(com.talvarex.evrorex.R.string.your_free_trial_ends_soon),
                        fontSize = 20.sp
                    )
                    SpacerH5()
                }

                DescriptionText(
                    stringResource(com.talvarex.evrorex.R.string.don_t_miss_out_on_unlimited_access_to_9_000_magazines_newspapers_and_curated_premium_stories),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )

                SpacerH10()
                // The click is routed through the private handler below, so the caller's callback
                // and the tracking event stay together in one place.
                filledButton(
                    text = stringResource(com.talvarex.evrorex.R.string.buy_now),
                    containerColor = CouponColors.buttonColor(),
                    contentColor = Color.White,
                    onClick = {
                        onSubscribeNowClick(onClick, context)
                    }
                )
            }
        }
    }
}

/**
 * Runs the caller's action before tracking. The parameter map is rebuilt on each click from
 * constant values that identify this banner, its action and its page.
 */
private fun onSubscribeNowClick(
    onClick: (() -> Unit),
    context: Context
) {
    onClick.invoke()
    val params = HashMap<String, String>()
    params["OS"] = "Android"
    params["Action"] = "SRP - Trail ends Banner - Subscribe Now Click"
    params["Page"] = "Stories Reader Page"
    params["Type"] = "Magazine Reader Page"
    AppUtils.trackEngagement(context, params)
}

/*
 * Draws a white card that prompts the user to upgrade for family sharing, with a centred message
 * and an outlined upgrade button. Pressing the button first hands a fixed analytics event to
 * AppUtils.trackEngagement and then calls the caller's onUpgradeClick. Navigation or any other
 * follow-up is left to the caller.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.components.outlinedButton
import com.talvarex.evrorex.utils.AppUtils
import theme.CouponColors

@Composable
fun FamilyUpgradeCard(
    context: Context,
    modifier: Modifier = Modifier,
    onUpgradeClick: () -> Unit
) {
    // The caller's modifier is applied first, with full width and the 10dp horizontal and 5dp
    // vertical outer padding chained after it. That padding spaces the card from its neighbours
    // rather than from its own content.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 5.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp
        ),
    ) {
        // The 15dp inner padding keeps the text and button clear of the card's rounded 10dp
        // corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TextHindMedium(
                text = stringResource(R.string.family_sharing_upgrade),
                modifier = Modifier
                    .fillMaxWidth(),
                color = CouponColors.textColor(),
                textAlign = TextAlign.Center,
            )

            // The engagement event is handed off before onUpgradeClick runs, so it goes out before
            // any navigation the callback starts.
            outlinedButton(
                context = context,
                text = stringResource(R.string.upgrade_new),
                modifier = Modifier
                    .padding(top = 15.dp),
                onClick = {
                    // Track engagement and upgrade click
                    val eventData = hashMapOf(
                        "OS" to "Android",
                        "Landing Page" to "SP - Family Sharing",
                        "Engagement" to "Gold Upgrade",
                        "Page" to "Gold Upgrade Page",
                    )
                    AppUtils.trackEngagement(context, eventData)
                    onUpgradeClick()
                },
            )
        }
    }
}

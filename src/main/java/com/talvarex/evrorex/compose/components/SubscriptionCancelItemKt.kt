/*
 * Renders a card with a trial-end headline, a promotional message and a subscribe button. The
 * headline is the only dynamic text: a day count worked out from expiryDate by
 * CouponDateHelper.daysSince is formatted into a string resource. The card keeps no state of its
 * own. A tap on the button just invokes the caller's onSubScribeNow, so any navigation or purchase
 * handling belongs to the caller.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.talvarex.evrorex.R
import com.talvarex.evrorex.newstoryreader.cardShape
import com.talvarex.evrorex.utils.CouponDateHelper

@Composable
fun SubscribeCancelItem(onSubScribeNow: () -> Unit, expiryDate: String = "") {

    // This is computed directly in the composable body without remember, so daysSince runs again
    // on every recomposition and any cost it has is repeated each time.
    val days = CouponDateHelper.daysSince(expiryDate)
    // The card colour is set in two places, through the background modifier and through
    // containerColor, and both use card_background_color. The card also gets two borders: a thin
    // light-grey one drawn with cardShape by the modifier, and the outlined-card border passed as
    // the border parameter. To change the colour or the outline, edit both places.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .zIndex(10f)
            .border(0.3.dp, Color(0xFFF2F2F2), cardShape)
            .wrapContentHeight()
            .background(colorResource(R.color.card_background_color)),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(R.color.card_background_color)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 5.dp),
        border = CardDefaults.outlinedCardBorder(true)
    ) {
        // This 16dp inner padding adds to the card's 16dp outer padding, so the text sits at least
        // 32dp from the parent's edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .zIndex(10f)
                .background(colorResource(R.color.card_background_color)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // A Box stacks its children on top of one another rather than placing them in
            // sequence. So the spacers placed before and after the inner Column do not move it
            // down.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 5.dp),
                contentAlignment = Alignment.Center
            ) {
                Spacer(modifier = Modifier.padding(top = 10.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The day count fills the your_free_trial_ends_in_days resource, so that
                    // resource needs a format placeholder that matches the type daysSince returns.
                    Text(
                        text = stringResource(R.string.your_free_trial_ends_in_days, days),
                        style = TextStyle(
                            color = colorResource(R.color.background_text_color),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily(Font(R.font.hindsemibold)),
                            textAlign = TextAlign.Center,
                        )
                    )
                    Text(
                        text =  stringResource(R.string.don_t_miss_out_on_unlimited_access_to_9_000_magazines_newspapers_and_curated_premium_stories),
                        modifier = Modifier.padding(10.dp),
                        style = TextStyle(
                            color = colorResource(R.color.background_text_color),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.hindregular)),
                            textAlign = TextAlign.Center,
                            lineHeight = 22.sp,
                        )
                    )
                    Spacer(modifier = Modifier.padding(top = 10.dp))
                    // The callback reaches filledButton unchanged, and this card adds no tracking
                    // or other handling around the tap.
                    filledButton(
                        text = stringResource(R.string.subscribe_now),
                        onClick = onSubScribeNow
                    )
                }
                Spacer(modifier = Modifier.height(5.dp))
            }
        }
    }
}

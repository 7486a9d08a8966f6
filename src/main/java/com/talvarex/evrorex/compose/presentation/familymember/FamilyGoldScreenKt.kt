/*
 * Renders one Compose card telling the user that another account shared the gold tier with them,
 * and offers a button to cancel it. The Android context is read once, at composition. It is used
 * for the gold color lookup, the outlined button, engagement tracking and preference storage.
 * Drawing the card has no side effects: tracking, the caller's callback and the preference write
 * all run inside the button's click lambda.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.outlinedButton
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import theme.CouponColors

/**
 * Card telling the user that the account behind `email` shared Evrorex GOLD with them. The cancel
 * button logs an engagement event, calls onCancelClick, and only then sets the "bannerrefresh"
 * preference. If the callback throws, the flag is not written.
 */
@Composable
fun FamilyGoldScreen(
    modifier: Modifier = Modifier,
    email:String,
    onCancelClick :() -> Unit
) {

    // This context is captured when the card is composed, and the onClick lambda below closes over
    // the same instance. Any change to how or where it is obtained also changes what tracking and
    // preferences receive.
    val context= LocalContext.current

    // The caller's modifier comes first in the chain, so full width and the 10dp by 5dp outer
    // padding are applied after whatever the caller set.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 5.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Unspecified),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(30.dp)
        ) {
            TextHindRegular(
                "Welcome to"
            )
            Row(
                modifier = Modifier.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.onboard_gold_icon),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )

                Spacer(modifier = Modifier.width(5.dp)) // Add spacing between icon and text

                // The text is built from two spans. The app name uses the default style, and the
                // gold word is tinted with button_gold. With a hypothetical app name "A" and gold
                // string "G", the result reads "A G" and only " G" is colored.
                val annotatedText = buildAnnotatedString {
                    append(stringResource(R.string.app_name))
                    // context.getColor returns a packed ARGB int, and Color(Int) turns it into a
                    // Compose color. The color is looked up again on each recomposition.
                    withStyle(
                        style = SpanStyle(color = Color(context.getColor(R.color.button_gold)))
                    ) {
                        // The leading space is inside the colored span, so it is tinted too.
                        // Removing it would run the two words together.
                        append(" "+stringResource(R.string.gold)) // Add the space between words
                    }
                }

                // This is the only text here with an explicit 18sp size. wrapContentWidth keeps it
                // beside the icon instead of filling the Row.
                TextHindRegular(
                    annotatedText,
                    modifier = Modifier
                        .wrapContentWidth()
                        .align(Alignment.CenterVertically),
                    fontSize = 18.sp
                )
            }
            // The email is shown exactly as passed in. The same value is also embedded in the
            // tracking event below.
            TextHindMedium(
                text = email
            )

            TextHindRegular(
                "Shared Evrorex GOLD with you",
                modifier = Modifier.padding(2.dp)
            )

            TextHindRegular(
                "Happy reading!",
                modifier = Modifier.padding(2.dp),
                color = CouponColors.accentColor()
            )

            // Each click sends four fixed keys to trackEngagement. The Engagement value wraps the
            // raw email in angle brackets, so an empty email yields a trailing "<>".
            outlinedButton(
                context = context,
                text = stringResource(R.string.cancel_evrorex_gold),
                modifier = Modifier.padding(5.dp),
                onClick = {
                    val eventHashMap = HashMap<String, String>()
                    eventHashMap["OS"] = "Android"
                    eventHashMap["Landing Page"] = "NA"
                    eventHashMap["Engagement"] = "Subscription Cancel - Child - <$email>"
                    eventHashMap["Page"] = "SP - Family Sharing"


                    AppUtils.trackEngagement(context, eventHashMap)

                    onCancelClick()

                    UserPrefs.getInstance(context).setBoolean("bannerrefresh",true)
                }
            )

        }
    }
}

/*
 * Shows an onboarding card that invites the user to customize the home page, with a title, a
 * centred description and a single button. Pressing the button first asks CustomizeViewModel to
 * record the click and set its onboarding flag, then runs the caller's onClick. The view model's
 * work runs in a coroutine, so onClick does not wait for it to finish.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.customize

import com.talvarex.evrorex.compose.components.SpacerH5
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DescriptionText
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.TitleText
import com.talvarex.evrorex.compose.components.filledButton
import theme.AppScaffold
import theme.CouponColors

@Composable
fun CustomizeItem(viewModel: CustomizeViewModel,onClick: () -> Unit) {
    val borderColor = CouponColors.borderColor()
    AppScaffold.Themed {

        // The card background is the theme's surface colour, which pairs with the onSurface text
        // colour given to the description below.
        val cardColors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )

        // The padding sits outside the card, insetting it 15dp from the sides of its parent;
        // inside, a 1dp border and 1dp elevation outline it.
        Card(
            modifier = Modifier
                .padding(horizontal = 15.dp, vertical = 10.dp),
            colors = cardColors,
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            border = BorderStroke(1.dp, borderColor),
        ) {
            // The 20dp padding is the inner margin between the card edge and its content, and
            // every child is centred horizontally.
            Column(
                modifier = Modifier
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TitleText(
                    stringResource(R.string.customize_your_home_page),
                    fontSize = 20.sp
                )
                SpacerH5()
                DescriptionText(
                    stringResource(R.string.choose_the_categories_and_languages_you_love_and_we_ll_recommend_the_best_content_for_you),
                    textAlign = TextAlign.Center,
                    textColor = MaterialTheme.colorScheme.onSurface,
                )
                SpacerH10()
                // Tracking is called before onClick so that the event and flag write are launched
                // even if onClick navigates away and removes this card.
                filledButton(
                    stringResource(R.string.customize),
                    onClick = {
                        viewModel.trackLandingPage()
                        onClick()
                    },
                    textColor = MaterialTheme.colorScheme.onPrimary,
                    enableColor = MaterialTheme.colorScheme.primary,
                )

            }
        }
    }
}

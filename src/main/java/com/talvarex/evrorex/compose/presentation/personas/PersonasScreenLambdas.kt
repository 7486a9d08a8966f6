/*
 * Fixed pieces of a lazy list are supplied as composable lambdas with a LazyItemScope receiver, so
 * each can be passed straight to an item slot. None of them holds state; each reads its string,
 * color and drawable resources when it is composed. Together they give spacers, an icon-and-title
 * row, a centered prompt, two inset body paragraphs and thin dividers.
 */
package com.talvarex.evrorex.compose.presentation.personas

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH20
import com.talvarex.evrorex.compose.components.SpacerH30
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TextHindSemiBold

/**
 * Being vals on an object, each lambda is created once, so an item keeps the same content instance
 * across recompositions.
 */
object PersonasScreenLambdas {

    val headerSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        SpacerH30()
    }

    val introTitleLambda: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 30dp icon sits to the left of the title, with an empty content description.
            Image(
                painter = painterResource(R.drawable.target),
                contentDescription = "",
                modifier = Modifier
                    .size(30.dp)
                    .alignBy(FirstBaseline)
            )
            // The 5dp start padding is the only gap between the icon and the title text.
            TextHindSemiBold(
                text = stringResource(R.string.introducing_persono),
                fontSize = 23.sp,
                modifier = Modifier
                    .padding(start = 5.dp)
                    .alignBy(FirstBaseline)
            )
        }
    }

    /**
     * The prompt fills the width and is centered, unlike the body paragraphs, which start at the
     * left with an inset.
     */
    val selectPersonaLambda: @Composable LazyItemScope.() -> Unit = {
        TextHindRegular(
            text = stringResource(R.string.select_persona),
            fontSize = 20.sp,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = colorResource(R.color.select_persona_color)
        )
    }

    /**
     * A 10dp start inset matches the 10dp horizontal inset of the dividers, so text and rules
     * share a left edge.
     */
    val leadersLambda: @Composable LazyItemScope.() -> Unit = {
        TextHindRegular(
            text = stringResource(R.string.leaders_diviing_innovation),
            fontSize = 18.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The 10dp spacer keeps the divider off the content above it; the divider is inset 10dp on
     * both sides.
     */
    val dividerLambda: @Composable LazyItemScope.() -> Unit = {
        SpacerH10()
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 10.dp),
            color = Color(0xFFE3E3E3)
        )
    }

    val listSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        SpacerH10()
    }

    val gapLambda: @Composable LazyItemScope.() -> Unit = {
        SpacerH20()
    }

    /**
     * Uses the same size, inset and theme color as the leaders paragraph, so both body paragraphs
     * look the same.
     */
    val techContentLambda: @Composable LazyItemScope.() -> Unit = {
        TextHindRegular(
            text = stringResource(R.string.tech_content),
            fontSize = 18.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Draws the same spacer and inset divider as dividerLambda.
     */
    val spacedDividerLambda: @Composable LazyItemScope.() -> Unit = {
        SpacerH10()
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 10.dp),
            color = Color(0xFFE3E3E3)
        )
    }

    val footerSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        SpacerH10()
    }
}

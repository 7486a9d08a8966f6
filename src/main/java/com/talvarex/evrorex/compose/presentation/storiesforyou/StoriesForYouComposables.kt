/*
 * Holds a composable lambda that draws the "more stories" footer: a thin padded divider with a row
 * below it, and the row places a label and a tinted arrow at its right edge. The lambda takes an
 * AnimatedVisibilityScope receiver, so it fits wherever content of that shape is expected. Its
 * body never uses the scope, so it draws the same footer every time. All colours come from
 * CouponColors.
 */
package com.talvarex.evrorex.compose.presentation.storiesforyou

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.components.SpacerW5
import theme.CouponColors

object StoriesForYouComposables {

    /**
     * Kept as a value rather than a function, so it can be passed as a slot argument directly
     * without wrapping.
     */
    val MoreStoriesLambda: @Composable AnimatedVisibilityScope.() -> Unit = {

        run{

            // The Column stacks the divider above the row, so the divider spans the width between
            // the 15 dp side paddings.
            Column {
                HorizontalDivider(
                    modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 5.dp),
                    thickness = 1.dp,
                    color = CouponColors.dividerColor()
                )
                Row (verticalAlignment = Alignment.CenterVertically) {
                    // Weight 1f takes up all free width in the row, which pushes the label, the
                    // arrow and the trailing 5 dp spacer to the end.
                    Spacer(modifier = Modifier.weight(1f))
                    TextHindSemiBold(
                        text = "MORE STORIES ",
                        fontSize = 12.sp,
                        color = CouponColors.textColor()
                    )
                    SpacerW5()
                    // The arrow is sized to 8 dp and tinted, so the drawable's own colour is
                    // replaced by CouponColors.arrowTint.
                    Image(
                        painter = painterResource(id = R.drawable.stories_right_arrow),
                        contentDescription = "Stories Right Arrow",
                        modifier = Modifier.size(8.dp),
                        colorFilter = ColorFilter.tint(CouponColors.arrowTint())
                    )
                    SpacerW5()
                }
            }
        }
    }
}

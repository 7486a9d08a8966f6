package com.talvarex.evrorex.compose.presentation.payment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.models.payment.BillingDetailModel

/**
 * The label is drawn only while state holds no billing details, so it is re-read on every
 * recomposition.
 */
class CountryLabelSlot(private val state: MutableState<BillingDetailModel?>) {
    @Composable
    fun renderContent(
        innerTextField: @Composable () -> Unit
    ) {
        Box(
            modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
        ) {
            // Placeholder shown until a country has been chosen
            if (state.value == null) {
                TextHindRegular(
                    text = "Country",
                    fontSize = 16.sp,
                    color = colorResource(R.color.cursor_color)
                )
            }
            // Called after the label so the field sits above it in the Box. It must always be
            // called, or the field has no input area.
            innerTextField()
        }
    }
}

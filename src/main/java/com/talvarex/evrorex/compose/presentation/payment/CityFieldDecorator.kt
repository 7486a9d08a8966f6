/*
 * Decorates a city text field by stacking its editable content over a centered "City" placeholder,
 * which appears while the shared billingDetails state holds null.
 */
package com.talvarex.evrorex.compose.presentation.payment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.TextHindRegular

/**
 * Only whether the value is null is read, so the state may hold any type.
 */
class CityFieldDecorator(private val billingDetails: MutableState<*>) {
    @Composable
    fun decorate(innerTextField: @Composable () -> Unit) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Placeholder is shown only while no billing details are set
            if (billingDetails.value == null) {
                TextHindRegular(
                    text = "City",
                    fontSize = 16.sp,
                    color = colorResource(R.color.cursor_color)
                )
            }
            // Composed last, so the Box draws the editable field on top of the placeholder.
            innerTextField()
        }
    }
}

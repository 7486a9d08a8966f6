/*
 * Decorates a pin code text field with a centered "Pin Code" placeholder drawn under the editable
 * content while the zipCode state is blank.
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

class PinCodeFieldDecorator(private val zipCode: MutableState<String>) {
    @Composable
    fun decorate(innerTextField: @Composable () -> Unit) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (zipCode.value.isBlank()) {
                TextHindRegular(
                    text = zipCode.value.ifBlank { "Pin Code" },
                    fontSize = 16.sp,
                    color = colorResource(R.color.cursor_color)
                )
            }
            // Composed last, so the field overlays the centered placeholder.
            innerTextField()
        }
    }
}

/*
 * Decorates an email text field with an "Email Address" placeholder, aligned to the start and
 * drawn under the editable content while the email state is blank.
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

class EmailFieldDecorator(private val email: MutableState<String>) {
    @Composable
    fun decorate(innerTextField: @Composable () -> Unit) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            // isBlank treats empty and whitespace-only input alike, so the placeholder stays until
            // a visible character is typed; for example, "  " still shows it.
            if (email.value.isBlank()) {
                TextHindRegular(
                    text = "Email Address",
                    fontSize = 16.sp,
                    color = colorResource(R.color.cursor_color)
                )
            }
            // Composed after the placeholder, so the Box draws the field above it.
            innerTextField()
        }
    }
}

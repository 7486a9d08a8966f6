/*
 * Decorates a last-name text field with a start-aligned "LastName" placeholder that shows beneath
 * the editable content while the lastName state is blank.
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

class LastNameFieldDecorator(private val lastName: MutableState<String>) {
    @Composable
    fun decorate(innerTextField: @Composable () -> Unit) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            // Whitespace-only input counts as blank, so the placeholder stays visible until a
            // non-space character is entered.
            if (lastName.value.isBlank()) {
                TextHindRegular(
                    text = "LastName",
                    fontSize = 16.sp,
                    color = colorResource(R.color.cursor_color)
                )
            }
            // Drawn after the placeholder, so both overlap with the editable field on top.
            innerTextField()
        }
    }
}

/*
 * Shows the progress bar while a password change loads and hides it on any other state. On
 * success, it maps the response code of the UserChangePassword result to a message resource and
 * shows that message as a short toast.
 */
package com.talvarex.evrorex.compose.presentation.account

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.R
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.UserChangePassword
import kotlinx.coroutines.flow.FlowCollector

class PasswordChangeCollector(
 private val context: Context,
 private val progressBarShown: MutableState<Boolean>,
) : FlowCollector<UiState?> {

    override suspend fun emit(value: UiState?) {
        when (value) {
            is UiState.Loading -> {
                progressBarShown.value = true
            }

            is UiState.Success -> {
                progressBarShown.value = false


                // For example, response "-1" picks old_password_is_wrong. A null result, a null
                // response or any unlisted code falls through to password_match.
                val messageRes = when ((value.data as UserChangePassword?)?.response) {
                    "1" -> R.string.successfully_updated
                    "-1" -> R.string.old_password_is_wrong
                    "-2" -> R.string.connection_failed
                    else -> R.string.password_match
                }

                Toast.makeText(
                    context,

                    messageRes,
                    Toast.LENGTH_SHORT
                ).show()
            }

            is UiState.Error -> {
                progressBarShown.value = false
            }

            // Like Error, a null emission also hides the progress bar, so it never stays stuck
            // visible.
            null -> {
                progressBarShown.value = false
            }
        }
    }
}

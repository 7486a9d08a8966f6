/*
 * Wraps a screen's content in a Scaffold whose look follows a BaseViewModel's UiState flow: a
 * progress bar for the loading flag and a snackbar for each error message. The state is collected
 * once at the top, so every new UiState recomposes the progress bar, the error effect and the
 * content together. Each change of the loading flag is also logged.
 */
package com.talvarex.evrorex.compose.base

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talvarex.evrorex.compose.components.MProgressBar

@Composable
fun BaseScreen(
    viewModel: BaseViewModel = viewModel(),
    content: @Composable () -> Unit
) {

    // collectAsState starts from the flow's current value, so the first frame already reflects the
    // model's state.
    val uiState = viewModel.stateFlow.collectAsState()
    val scaffoldState = rememberScaffoldState()

    Scaffold(scaffoldState = scaffoldState,
        content = {

            Box(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .fillMaxSize()
                    .padding(it)
                    .imePadding()

            ) {
                // Drawn before content in the Box, so the content is painted above the progress
                // bar.
                MProgressBar(uiState.value.isLoading)
                // Error Handling w Snackbar
                uiState.value.errorMessage?.let { msg ->
                    LaunchedEffect(msg) {
                        // The effect is keyed on the text, so a message shows once; the same text
                        // shows again only after errorMessage is cleared or changes.
                        scaffoldState.snackbarHostState.showSnackbar(msg)
                    }
                }
                content()
            }

        }
    )

    // Keyed on the flag, so the log runs on first composition and then only when isLoading flips.
    LaunchedEffect(uiState.value.isLoading) {
        Log.i("BaseScreen", "Loading state -> ${uiState.value.isLoading}")
    }
}

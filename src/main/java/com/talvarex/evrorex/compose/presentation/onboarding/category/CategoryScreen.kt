/*
 * Shows the onboarding step where the user picks reading categories, driven by the state flow of
 * CategoryViewModel. Taps in the category list replace a local selection set and are sent to the
 * view model at once. Continue and Skip both save that set, and the save callback picks the next
 * destination. On Android 13 and later, a first-time visit whose prompt flag is zero asks for the
 * notification permission, and the result goes back to the view model. The snackbar's second
 * action clears the selection.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.category

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.nav.Route
import app.nav.navigateTo
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DescriptionText
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.MSnackBar
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH20
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.compose.components.TitleText
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.list.ListCategory
import com.talvarex.evrorex.models.Category
import androidx.navigation.NavController

@Composable
fun CategoryScreen(
    navController: NavController,
    isFirstTime: Boolean,
    viewModel: CategoryViewModel = viewModel(),
    onClick: () -> Unit
) {
    // Every new state emitted by the view model recomposes the screen, and the values below are
    // read again from it.
    val state by viewModel.state.collectAsState()

    // This value keys the remember below, so whenever the view model emits a different selection
    // the local set is rebuilt from it and local edits are replaced.
    val savedCategories  = state.selectedCategory

    // Initialize with saved state
    val selectedCategory = remember(savedCategories) { mutableStateOf(savedCategories.toSet()) }

    val requestPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        onSwitchChanged(viewModel,isGranted)
    }

    // Function to handle category selection changes
    val onCategoryChange: (Set<String>, Category?, Category?) -> Unit = { newSelection, selected, deselected ->
        selectedCategory.value = newSelection

        // Update viewModel immediately when category is selected/deselected
        selected?.let {
            // Categories are sent by name. Either argument may be null, and then nothing is sent
            // for that side.
            viewModel.selectCategory(it.name)
        }
        deselected?.let {
            viewModel.unselectCategory(it.name)
        }
    }

    // Skip differs from Continue only by calling onCategorySkipped first. Both save the current
    // local set, not the view model's list.
    val onSkip = {
        viewModel.onCategorySkipped()
        viewModel.saveCategories(selectedCategory.value) {
            // The state passed here is the one captured when this lambda was built during the last
            // composition before the tap, so isFirstTimeRemoteConfig is not read again after the
            // save.
            navigateAfterCategories(isFirstTime, navController, onClick, state)
        }
    }

    val onContinue = {
        viewModel.saveCategories(selectedCategory.value) {
            navigateAfterCategories(isFirstTime, navController, onClick, state)
        }
    }

    val enablePush = state.enableNotificationPrompt
    val alertClear = state.permissionUtils

    Scaffold {
        Column(
            modifier = Modifier
                .padding(it)
                .background(MaterialTheme.colorScheme.background)
        ) {

            Column(
                modifier = Modifier
                    .padding(
                        start = 20.dp,
                        top = 10.dp,
                        end = 20.dp,
                        bottom = 0.dp
                    )
                    .weight(1f)
            ) {
                TitleText(
                    text = stringResource(R.string.what_do_you_love_to_read)
                )

                SpacerH5()
                DescriptionText(text = stringResource(R.string.select_categories_to_explore_content_you_ll_enjoy))
                SpacerH20()
                // Nothing is listed while categoryList is null. The list gets the view model's
                // selection rather than the local set for its checked items.
                state.categoryList?.let { categories ->
                    ListCategory(
                        categories,
                        state.selectedCategory,
                        onCategoryChange
                    )
                }
            }

            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SpacerH10()

                filledButton(
                    text = stringResource(R.string.continue_),
                    onClick = onContinue
                )


                SpacerH10()
                DescriptionText(
                    text = stringResource(R.string.skip),
                    modifier = Modifier.clickableWithoutRipple(onClick = onSkip),
                )
                SpacerH10()

            }

        }
    }
    MProgressBar(state.progress)
    MSnackBar(state = state.snack, onSecondActionPerformed = {onContinueClicked(viewModel)})

    // Handle side effects at the top level
    LaunchedEffect(Unit, enablePush, alertClear) {
        // The effect runs again when enablePush or alertClear changes. The request is made only on
        // API 33 or later, where POST_NOTIFICATIONS is a runtime permission, and only when the
        // state's own isFirstTime flag, not the parameter, is set and the prompt value is exactly
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && state.isFirstTime) {
            if (state.enableNotificationPrompt == 0) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}


/**
 * Runs from the snackbar's second action. It only clears the selection in the view model, without
 * saving or navigating.
 */
private fun onContinueClicked(viewModel: CategoryViewModel) {
    viewModel.clearSelection()
}

/**
 * With isFirstTime true, the user always goes to the language screen. With it false,
 * isFirstTimeRemoteConfig false calls onClick, while true goes to the language screen.
 */
private fun navigateAfterCategories(isFirstTime: Boolean, navController: NavController, onClick: () -> Unit,state: CategoryViewModel.CategoryState){
    if(isFirstTime){
        navController.navigateTo(Route.OnboardingLanguage.route)
    }else{
        if(!state.isFirstTimeRemoteConfig)
            onClick()
        else
            navController.navigateTo(Route.OnboardingLanguage.route)
    }

}

/**
 * Maps the permission dialog's boolean result to one of two view-model calls.
 */
private fun onSwitchChanged(viewModel: CategoryViewModel,isGranted: Boolean) {
    if(isGranted)
        viewModel.onNotificationAllowed()
    else
        viewModel.onNotificationDisallowed()
}

/*
 * Shows a store-location picker backed by LocationViewModel, redrawing whenever its uiState flow
 * emits. The list is fed the loaded selection, and each pick both notifies the view model and
 * stores the picked Stores in local saveable state. Save prefers the local pick over the loaded
 * one. It sends that store's id and country code to the view model and logs an engagement event.
 * When a store exists, it then sets result code 116 on the host activity, finishes it and pops the
 * navigation back stack. ProgressLoader is composed after BaseScreen with uiState.progress.
 */
package com.talvarex.evrorex.compose.presentation.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.background
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.base.BaseScreen
import com.talvarex.evrorex.compose.components.ProgressLoader
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.mTopAppBar
import com.talvarex.evrorex.models.Stores
import com.talvarex.evrorex.utils.AppUtils

@Composable
fun LocationScreen(navController: NavController,
                   viewModel: LocationViewModel = viewModel(),
                   showTopBar:Boolean) {

    // Collection pauses while the lifecycle is below STARTED, so emissions made in the background
    // show up only when the screen is visible again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Seeded from uiState.isSelectedStores on first composition only and kept across configuration
    // changes, so later state emissions do not overwrite a selection the user has already made.
    var selectedStores by rememberSaveable { mutableStateOf(uiState.isSelectedStores) }

    val context = LocalContext.current

    BaseScreen {

        Column(
            modifier = Modifier
                .background(color = MaterialTheme.colorScheme.background)) {
            // With showTopBar false, only a centered 26sp title is drawn, so this composable
            // offers no back control of its own.
            if (showTopBar){
                // The engagement map is handed to mTopAppBar as is, and its keys match the ones
                // sent on Save.
                mTopAppBar(
                    title = stringResource(R.string.selected_location),
                    navController = navController,
                    engagementMap = mapOf(
                        "OS" to "Android",
                        "Landing Page" to "Settings Page",
                        "Engagement" to "SP - Country - Back",
                        "Page" to "SP - Country Page"
                    )
                )
            } else{
                TextHindSemiBold(
                    text = stringResource(id = R.string.selected_location),
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 26.sp,
                    textAlign = TextAlign.Center
                )
            }

            SpacerH10()

            // Weight 1 gives the list all height left over after the title, which keeps the Save
            // card at the bottom of the outer Column.
            Column(modifier = Modifier.weight(weight = 1F)) {
                // If locationList is null, this weighted area stays empty but still takes its
                // space, and Save can still run.
                uiState.locationList?.let {
                    // The list gets uiState.isSelectedStores, the loaded selection, and not the
                    // local selectedStores.
                    ListLocation(it, uiState.isSelectedStores
                    ) {
                        // Inside this lambda, it is the picked Stores passed by ListLocation, not
                        // the list from the enclosing let. The view model is notified before the
                        // local pick is overwritten.
                        viewModel.onLocationChanged()
                        selectedStores = it
                    }
                }
            }
            // Rectangle shape and 15dp elevation make this card a flat bottom bar with a shadow
            // over the list.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RectangleShape,
                colors = CardDefaults.cardColors(MaterialTheme.colorScheme.background),
                elevation = CardDefaults.cardElevation(defaultElevation = 15.dp)
            ) {
                // Save sends the local selection, or the loaded one if nothing was picked. If neither
                // exists, both arguments are null, the engagement text contains "null" and the
                // screen stays open. The host context must be an Activity,
                // or the casts below throw ClassCastException.
                filledButton(
                    title = stringResource(id = R.string.save),
                    modifier = Modifier
                        .padding(20.dp),
                    backgroundColor = MaterialTheme.colorScheme.primary,
                    textColor = Color.White,
                    onClick = {
                        val store = selectedStores ?: uiState.isSelectedStores
                        AppUtils.trackEngagement(
                            context, hashMapOf(
                                "OS" to "Android",
                                "Landing Page" to "NA",
                                "Engagement" to "Store Changed - <${store?.country_code}>",
                                "Page" to "Settings Page"
                            )
                        )
                        viewModel.onStoreSelected(
                            store?.store_id,
                            store?.country_code
                        )
                        if (store == null) return@filledButton

                        // Notify the calling activity of the change and close the screen
                        val intent = Intent()
                        (context as Activity).setResult(116, intent);
                        (context as Activity).finish()

                        navController.popBackStack()
                    }
                )
            }

        }
    }
    // Placed outside BaseScreen, the loader is composed after all screen content and receives
    // uiState.progress directly.
    ProgressLoader(uiState.progress)
}

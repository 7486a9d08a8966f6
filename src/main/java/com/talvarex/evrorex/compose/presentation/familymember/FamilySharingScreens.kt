/*
 * Holds two Compose screens for family sharing, each driven by its own ViewModel.
 * FamilySharingScreen starts a fetch on entry and hands its remembered states to collectors of the
 * view model's familyShare and invite flows. It then picks its content from userType, one of the
 * states those collectors receive. AddFamilyMemberScreen validates a form locally and reacts to
 * each new value of the view model's state. Both place an optional tracked top bar over a Scaffold
 * and draw MProgressBar over their content.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import android.content.Intent
import android.util.Patterns
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.UpgradeGoldPlanActivity
import com.talvarex.evrorex.compose.components.AppTextField
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.mTopAppBar
import com.talvarex.evrorex.compose.presentation.parentalview.ContentRatingList
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.FamilyShare
import com.talvarex.evrorex.models.Flag
import com.talvarex.evrorex.presentation.onboarding.familymember.data.model.FamilyMemberModel
import com.talvarex.evrorex.utils.getAndroidId
import com.talvarex.evrorex.utils.getDeviceType
import kotlinx.coroutines.launch

/**
 * The family sharing settings: the members a gold parent shares with (and a button to add more),
 * the parent's card for a child account (type "2"), or the upgrade card (type "3"), as
 * FamilySharingFragment shows them. Removing a member or cancelling as a child goes through
 * FamilyMemberViewModel.addFamilyMember with isParent "1".
 */
@Composable
fun FamilySharingScreen(
    navController: NavController,
    toolBar: Boolean = false,
    isTablet: Boolean = false,
    viewModel: FamilyMemberViewModel = viewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // remember opens one database on first composition. The DisposableEffect, keyed on that same
    // instance, closes it when the screen leaves composition.
    val database = remember { MagazineDatabase(context).also { it.openDatabase() } }
    DisposableEffect(database) {
        onDispose { database.close() }
    }
    // The collectors and the remove lambda below share these states. userType starts at "-1",
    // which falls into the member-list branch until something changes it.
    val selectedMember = remember { mutableStateOf<FamilyMemberModel?>(null) }
    val familyShare = remember { mutableStateOf<FamilyShare?>(null) }
    val userType = remember { mutableStateOf("-1") }
    val dialogVisible = remember { mutableStateOf(false) }

    // Each Unit-keyed effect runs once, when the screen first composes. This one fetches with the
    // device's Android id and type.
    LaunchedEffect(Unit) {
        viewModel.fetchFamilyShare(getAndroidId(context), getDeviceType(context))
    }
    // collect suspends for as long as the screen stays composed, so this and the next effect keep
    // their collectors running side by side.
    LaunchedEffect(Unit) {
        viewModel.familyShareState.collect(
            ShareStateCollector(selectedMember, viewModel, viewModel.loadingState, familyShare, userType)
        )
    }
    LaunchedEffect(Unit) {
        viewModel.inviteState.collect(
            CancelSubscriptionCollector(viewModel, selectedMember, snackbarHostState, context, database, scope, viewModel.loadingState)
        )
    }
    // selectedMember is set before the launch, so it already holds the chosen member when
    // RemoveChildSuspendLambda runs in the screen's scope. The child card passes null.
    val remove: (FamilyMemberModel?) -> Unit = { member ->
        selectedMember.value = member
        scope.launch { RemoveChildSuspendLambda(viewModel, selectedMember, context).invoke(this) }
    }

    Scaffold(
        topBar = {
            if (toolBar) {
                // The bar is shown only when toolBar is true, and the map is handed to mTopAppBar
                // with its back action.
                mTopAppBar(
                    title = stringResource(R.string.family_sharing),
                    navController = navController,
                    mapLocalytic = mapOf("OS" to "Android", "Landing Page" to "Settings Page", "Engagement" to "Back", "Page" to "SP - Family Sharing"),
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = FamilySharingComposables.snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // "2" shows the parent's card with the first address in childs (blank when none) and a
            // remove that passes null. "3" shows the upgrade card. Any other value, including the
            // initial "-1", shows the member list.
            when (userType.value) {
                "2" -> FamilyGoldScreen(email = familyShare.value?.childs?.firstOrNull() ?: "") { remove(null) }
                "3" -> FamilyUpgradeCard(context) {
                    // The click is tracked before the upgrade activity starts.
                    viewModel.trackGoldUpgradeClick()
                    context.startActivity(Intent(context, UpgradeGoldPlanActivity::class.java))
                }
                else -> LazyColumn(Modifier.fillMaxWidth()) {
                    // Each row shows the member's email (blank when null) filling the free width,
                    // and a Remove action that passes that member to remove.
                    items(viewModel.selectedMembers) { member ->
                        Row(Modifier.fillMaxWidth().padding(horizontal = 15.dp), verticalAlignment = Alignment.CenterVertically) {
                            HindText(text = member.emailId ?: "", modifier = Modifier.weight(1f))
                            TextButton(onClick = { remove(member) }) { HindText(text = stringResource(R.string.remove)) }
                        }
                        HorizontalDivider()
                    }
                    item {
                        // The add-member row is built by calling AddMemberItemContent directly
                        // with the item scope, the current composer and 0. selectedMembers is cast
                        // to a list of Any? first, and a plan type of 1 goes in as true.
                        AddMemberItemContent(
                            viewModel.selectedMembers as androidx.compose.runtime.snapshots.SnapshotStateList<Any?>,
                            context, viewModel.getPlanType() == 1, navController, dialogVisible,
                        ).invoke(this, currentComposer, 0)
                    }
                }
            }
            // The bar is composed last in the Box, so the spinner draws over the list or cards
            // while loadingState is true.
            MProgressBar(viewModel.loadingState.value)
        }
    }
}

/**
 * Adds a family member, as AddFamilyMemberActivity does: a content rating, a name and an email,
 * checked in that order, sent with FamilyMemberViewModel2.addFamilyMember. A member added goes back
 * through onBack; a refusal shows why.
 */
@Composable
fun AddFamilyMemberScreen(
    navController: NavController,
    toolBar: Boolean = false,
    onBack: () -> Unit,
    viewModel: FamilyMemberViewModel2 = viewModel(),
) {
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    // The form fields survive recomposition but not leaving the screen. A ratingIndex of -1 means
    // no rating has been chosen yet.
    var ageRating by remember { mutableStateOf("") }
    var ratingIndex by remember { mutableStateOf(-1) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    val state by viewModel.state.collectAsState()

    LaunchedEffect(Unit) { viewModel.trackFamilyPlanPage() }
    // This runs again for each new state value. showSnackbar suspends until the snackbar goes, and
    // a newer state cancels the running block and starts over. The "-7" message uses the email as
    // it is at that moment.
    LaunchedEffect(state) {
        when (val current = state) {
            // the server's flag, read as AddFamilyMemberActivity reads it: "1" added, else why not
            is UiState.Success -> when ((current.data as? Flag)?.flag) {
                "1" -> onBack()
                "-7" -> snackbarHostState.showSnackbar("$email ${context.getString(R.string.already_availed_subscription)}")
                "-8" -> snackbarHostState.showSnackbar(context.getString(R.string.exceeded_number_of_sharing))
                "-9", "-10" -> snackbarHostState.showSnackbar(context.getString(R.string.you_do_not_have_gold_subscription))
                else -> snackbarHostState.showSnackbar(context.getString(R.string.could_not_include_gold_subscription))
            }
            is UiState.Error -> snackbarHostState.showSnackbar(current.error ?: "")
            else -> Unit
        }
    }

    // Local helper for the short validation toasts in the submit handler.
    fun toast(id: Int) = Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show()

    Scaffold(
        topBar = {
            if (toolBar) {
                mTopAppBar(
                    title = stringResource(R.string.family_sharing_add_family_member),
                    navController = navController,
                    mapLocalytic = mapOf("OS" to "Android", "Landing Page" to "SP - Family Sharing", "Engagement" to "Back", "Page" to "SP - Add Family Member"),
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = AddFamilyMemberComposables.snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.fillMaxWidth().padding(15.dp)) {
                // Each field writes straight back into its state on every edit.
                AppTextField(value = name, placeHolder = stringResource(R.string.name), hasBorder = true) { name = it }
                SpacerH10()
                AppTextField(value = email, placeHolder = stringResource(R.string.email), hasBorder = true) { email = it }
                SpacerH10()
                // The list reports the chosen rating text and its index. It receives "8" as
                // ageRating and no user details.
                ContentRatingList(ratingIndex = ratingIndex, ageRating = "8", userDetails = null) { age, index ->
                    ageRating = age
                    ratingIndex = index
                }
                SpacerH10()
                filledButton(text = stringResource(R.string.submit)) {
                    // Checks stop at the first failure: rating, then name, then empty email, then
                    // email format. For example, a filled form with email "abc" shows
                    // invalid_email and sends nothing. Only a form that passes all four reaches
                    // addFamilyMember.
                    when {
                        ageRating.isEmpty() -> toast(R.string.agerating_cannotbe_empty)
                        name.isEmpty() -> toast(R.string.name_cannotbe_empty)
                        email.isEmpty() -> toast(R.string.emailid_cannotbe_empty)
                        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> toast(R.string.invalid_email)
                        else -> viewModel.addFamilyMember(email, getDeviceType(context), getAndroidId(context), ageRating, name)
                    }
                }
            }
            // The spinner shows only while the state is UiState.Loading.
            MProgressBar(state is UiState.Loading)
        }
    }
}

/** Opens the gold subscription page; the page itself checks the signed-in user. */
fun navigateToSubscription(activity: android.app.Activity, userDetails: com.talvarex.evrorex.models.UserDetails) {
    // SubscriptionPaymentIndiaActivityNew is started from the given activity with a plain Intent.
    activity.startActivity(Intent(activity, com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew::class.java))
}

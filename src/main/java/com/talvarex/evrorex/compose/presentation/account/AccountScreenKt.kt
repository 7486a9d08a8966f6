/*
 * Builds the account page in Compose, together with the helpers it calls to open the password
 * flow, show a signed-in user's details, queue a download task and wipe the stored session.
 * AccountScreen keeps its UI state in remembered values and starts four collectors, on the view
 * model's login, downloading, sync and logout flows. These collectors are the only place results
 * come back and change the spinner, the sync label and the user and gold type values. User actions
 * call the view model or launch LoginNewActivity through one shared result launcher: continue,
 * logout, sync, reset password and the change-password dialog. clearUserSession runs after a
 * successful downloading result, or after a logout result of true. It resets the stored user row,
 * many preferences and local tables, then may sign out of Firebase.
 */
package com.talvarex.evrorex.compose.presentation.account

import analytics.Analytics
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.BorderedButton
import com.talvarex.evrorex.compose.components.CommonAnnotatedText
import com.talvarex.evrorex.compose.components.CommonText
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.compose.components.TextActionButton
import com.talvarex.evrorex.compose.components.TopAppBar
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.getComposeColor
import com.talvarex.evrorex.utils.getSyncKey
import com.talvarex.evrorex.utils.showSnackBar
import com.talvarex.evrorex.workmanager.DownloadScheduler
import com.google.firebase.auth.FirebaseAuth
import quatalio.textFieldDialog
import quatalio.TextFieldUiModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import com.talvarex.evrorex.data.remote.UiState
import download.DownloadTask

/**
 * Renders the page. callBack runs in two cases: when LoginNewActivity returns result code 111, and
 * after each Success on loginFlow. The default callBack does nothing.
 */
@Composable
fun AccountScreen(navController: NavController,
                  viewModel: AccountViewModel = viewModel(),
                  callBack : () -> Unit = {}){
    // loginRefresh is a key of the first LaunchedEffect. Flipping it from false to true restarts
    // that effect, and nothing here sets it back to false.
    var loginRefresh by remember { mutableStateOf(false) }
    val snackbarHostState  = remember { SnackbarHostState() }
    // The derivedStateOf is stored as the value of a MutableState, so reads go through
    // userDetails.value.value. Reading it that way tracks viewModel.userDetailsState.
    val userDetails = remember { mutableStateOf(derivedStateOf { viewModel.userDetailsState.value }) }
    // This launcher is shared by the continue button and the registration path in
    // openChangePassword. A return from either with result code 111 triggers callBack and
    // loginRefresh.
    val resultLauncher = rememberLauncherForActivityResult(contract =
        ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == 111)
        {
            callBack.invoke()
            loginRefresh = true

        }
    }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // The state object itself is kept so PasswordChangeCollector can be handed it. progressBar
    // delegates to the same object, so both read one value.
    val progressShown = remember { mutableStateOf(false) }
    var progressBar by progressShown
    // Both values are read once at first composition, because the derivedStateOf value is taken at
    // once and is not tracked. After that they change only through the login effect and the logout
    // click.
    val userType = remember { mutableIntStateOf(derivedStateOf { viewModel.getUserType() }.value) }
    val goldType = remember { mutableIntStateOf(derivedStateOf { viewModel.getSubscriptionType() }.value) }
    var showAnimation by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    // Holds a string resource id, not text. It starts at sync_account and is replaced by a sync
    // click or by each syncFlow result.
    var syncText by remember { mutableIntStateOf(R.string.sync_account) }
    // Drives the dialog at the end of the Scaffold. openChangePassword sets it, and dismissing or
    // submitting while online clears it.
    val showChangePassword = remember { mutableStateOf(false) }

    // Each start or restart of the effect refreshes both types and showPassword before collecting.
    // collect suspends for as long as the flow lives, so these reads run only on start.
    LaunchedEffect(Unit, loginRefresh) {
        userType.intValue = viewModel.getUserType()
        goldType.intValue = viewModel.getSubscriptionType()
        // showPassword takes isSocialLogin() and decides whether the reset password link appears.
        showPassword = viewModel.isSocialLogin()
        viewModel.loginFlow.collect { result ->
            when (result) {
                is UiState.Success -> {

                    // The value falls back to "" when the key is missing.
                    val fbId = viewModel.repository.prefs.getStringWithDefault("fbId", "")

                    // The "0" format means isFb.equals("1") is false, so the queued task is not
                    // marked as a bulk download.
                    enqueueUserSync(context,fbId,"0")

                    // Gets the Success result together with progressShown, the same state that
                    // MProgressBar reads.
                    PasswordChangeCollector(context, progressShown).emit(result)

                    // Re-read after the login result so the avatar, layout and LoggedInUser switch
                    // to the signed-in values.
                    userType.intValue = viewModel.getUserType()
                    goldType.intValue = viewModel.getSubscriptionType()

                    callBack()
                }
                is UiState.Error -> {
                    // Error and null both hide the spinner, and only Loading shows it.
                    progressBar = false
                }

                null -> {
                    progressBar = false
                }

                is UiState.Loading->{
                    progressBar = true
                }
            }
        }
    }

    // Only Success acts here: it deletes downloaded issues, then clears the session. Error,
    // Loading and null are ignored.
    LaunchedEffect(Unit) {
        viewModel.downloadingFlow.collect { result ->
            when (result) {
                is UiState.Success -> {

                    viewModel.deleteDownloadedIssues()

                    clearUserSession(context, viewModel)

                }
                is UiState.Error, is UiState.Loading -> {
                }

                null -> {
                }

            }
        }
    }

    LaunchedEffect(Unit) {
        // Maps each result to the label and spinner through syncOutcome. A true result or an array
        // starting with "1" gives sync_successfully_completed. An array starting with "2" gives
        // you_already_logged_in_other_account. Anything else, such as false or an empty array,
        // gives link_existing_account.
        viewModel.syncFlow.collect { result ->
            when (result) {
                is UiState.Success -> {
                    if (syncOutcome(result.data) == "1"){
                        syncText = R.string.sync_successfully_completed
                        // showAnimation stays true after a successful sync, so the icon keeps
                        // spinning.
                        showAnimation = true
                    }
                    else if (syncOutcome(result.data) == "2"){
                        showAnimation = false
                        syncText = R.string.you_already_logged_in_other_account
                    }
                    else{
                        syncText = R.string.link_existing_account
                        showAnimation = false
                    }
                }
                is UiState.Error -> {
                    // Every non-Success state stops the spinner and puts back
                    // link_existing_account, including the Loading emitted while a sync runs.
                    showAnimation = false
                    syncText = R.string.link_existing_account
                }

                null -> {
                    showAnimation = false
                    syncText = R.string.link_existing_account

                }

                is UiState.Loading->{
                    showAnimation = false
                    syncText = R.string.link_existing_account

                }


            }
        }
    }

    // Loading shows the progress bar and every other state hides it.
    LaunchedEffect(Unit) {
        viewModel.logoutFlow.collect { result ->
            when (result) {
                is UiState.Success -> {
                    progressBar = false
                    // A finished logout (true) clears the stored session, as AccountActionCollector
                    // does; without pending downloads the downloading flow above never does it.
                    if (result.data == true) clearUserSession(context, viewModel)
                    // The logout message shows for any Success value, false included. Only true
                    // clears the session.
                    AppUtils.showMessage(context, context.getString(R.string.logout_success_msg))
                }

                is UiState.Error -> {
                    progressBar = false
                }

                null -> {
                    progressBar = false

                }

                is UiState.Loading->{
                    progressBar = true
                }
            }
        }
    }

    // Avatar ring colour depends on the gold subscription type
    val borderColor: Color? = when (goldType.intValue) {
        // Only goldType 1 and 2 get a ring colour. Any other value gives null, which becomes
        // Color.Transparent at the avatar.
        1 -> getComposeColor(context, R.color.gold_button_color)
        2 -> getComposeColor(context, R.color.magColor)
        else -> null
    }

    // The SnackbarHost shows the offline messages. The change-password dialog is composed outside
    // the Box, next to the page content.
    Scaffold (snackbarHost = { SnackbarHost(snackbarHostState) }) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding)) {
            Column {
                TopAppBar(stringResource(R.string.account), navController = navController,
                    eventMap = mapOf(
                        "OS" to "Android", "Landing Page" to "Account Page",
                        "Engagement" to "Account Page - Back", "Page" to "SP - Account Page"
                    )
                )
                // weight(1f) lets this column take the height that is left, which pushes the
                // bottom Box (background art or the sync row) to the foot of the screen.
                Column(modifier = Modifier.padding(horizontal = 24.dp).weight(1f)){

                    SpacerH10()

                    // With userType 0 the default drawable is always used. Otherwise profilePicUrl
                    // is used, falling back to the same drawable when the details or the URL are
                    // null. SvgDecoder lets SVG pictures decode.
                    val imageRequest = ImageRequest.Builder(LocalContext.current)
                        .data(if (userType.intValue == 0) R.drawable.profile_circle
                              else userDetails.value.value?.profilePicUrl ?: R.drawable.profile_circle)
                        .placeholder(R.drawable.profile_circle)
                        .error(R.drawable.profile_circle)
                        .crossfade(true)
                        .decoderFactory(SvgDecoder.Factory())
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                    // The first clip and background paint a 100dp circle in borderColor. The 2dp
                    // padding and second clip then inset the photo, leaving a 2dp coloured ring.
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = null,
                        modifier = Modifier.width(100.dp).height(100.dp)
                            .align(Alignment.CenterHorizontally)
                            .clip(CircleShape)
                            .background(borderColor ?: Color.Transparent)
                            .padding(2.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )

                    SpacerH5()

                    // userType 0 shows the sign-in prompt and continue button. Any other value
                    // shows the signed-in block.
                    if (userType.intValue == 0){
                        HindText(stringResource(R.string.sign_signup),
                            Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 0.dp, vertical = 12.dp),
                            FontFamily(Font(R.font.hindregular)),
                            textAlign = TextAlign.Center)

                        SpacerH10()

                        // White text is used when either the system dark theme or the app's
                        // dark_theme_enabled preference is on. Otherwise onBackground is used.
                        val textColor = if (isSystemInDarkTheme() || UserPrefs.getInstance(LocalContext.current.applicationContext)
                                .getBooleanDefaultFalse("dark_theme_enabled")) Color.White
                            else MaterialTheme.colorScheme.onBackground

                        // After tracking, this launches LoginNewActivity through resultLauncher,
                        // so a 111 result refreshes the screen.
                        TextActionButton(stringResource(R.string.continue_),
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp),
                            color = colorResource(R.color.linkColorNew),
                            textColor = textColor,
                            onClick = {
                                val map = HashMap<String, String>()
                                map["OS"] = "Android"
                                map["Landing Page"] = "Settings Page"
                                map["Engagement"] = "SP - My Account - Login Click"
                                map["Page"] = "SP - My Account"
                                AppUtils.trackEngagement(context, map)
                                resultLauncher.launch(Intent(context, LoginNewActivity::class.java))
                            })

                    }else{

                        // Gets the current int values, so it recomposes when the login effect
                        // updates them.
                        LoggedInUser(context, Modifier, userType.intValue, goldType.intValue, viewModel)

                        SpacerH10()

                        // userType is set to 0 only when logout() is called, so the signed-out
                        // layout shows only then.
                        BorderedButton(context, stringResource(R.string.logout),
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp),
                            icon = null,
                            onClick = {
                                val map = HashMap<String, String>()
                                map["OS"] = "Android"
                                map["Landing Page"] = "Settings Page"
                                map["Engagement"] = "SP - My Account - Logout Click"
                                map["Page"] = "SP - My Account"
                                AppUtils.trackEngagement(context, map)
                                if (AppUtils.hasActiveTransport(context)) {
                                    // Setting 0 before calling logout switches to the signed-out
                                    // layout at once, before logoutFlow reports anything. An Error
                                    // result does not restore the old value.
                                    userType.intValue = 0
                                    viewModel.logout()
                                } else {
                                    showSnackBar(coroutineScope, snackbarHostState,
                                        ContextCompat.getString(context, R.string.please_check_your_internet))
                                }
                            })

                        SpacerH10()

                        // The link depends on showPassword, which the first effect reads from
                        // isSocialLogin().
                        if(showPassword){
                            CommonText(stringResource(R.string.reset_password),
                                Modifier.align(Alignment.CenterHorizontally).clickable {
                                    val map = HashMap<String, String>()
                                    map["OS"] = "Android"
                                    map["Landing Page"] = "SP - Reset Password"
                                    map["Engagement"] = "My Account - Reset Password"
                                    map["Page"] = "SP - My Account"
                                    AppUtils.trackEngagement(context, map)
                                    // Sends a separate view model event on top of the engagement
                                    // map.
                                    viewModel.trackResetPasswordEvent()
                                    // openChangePassword suspends while it shows its offline
                                    // snackbar, so it is launched in the remembered scope rather
                                    // than run inside the click.
                                    coroutineScope.launch {
                                        openChangePassword(context, userDetails.value.value, snackbarHostState,
                                            resultLauncher, showChangePassword)
                                    }
                                },
                                fontSize = 16.sp,
                                color = getComposeColor(context, R.color.background_comments_follow))
                        }
                    }

                }

                Box(modifier = Modifier.fillMaxWidth()) {
                    // The background art shows only for the signed-out layout. The two checks
                    // cover every userType, so the Box always holds exactly one of the two rows.
                    if (userType.intValue == 0) {
                        Row {
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(R.drawable.account_background)
                                    .crossfade(true)
                                    .decoderFactory(SvgDecoder.Factory())
                                    .diskCachePolicy(CachePolicy.ENABLED)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier.align(Alignment.Bottom),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                    if (userType.intValue != 0) {
                        // Runs 0 to 360 degrees every 2000 ms at a linear pace, repeating forever,
                        // whenever the signed-in row is composed. The angle is applied to the icon
                        // only while showAnimation is true.
                        val rotation by rememberInfiniteTransition().animateFloat(
                            initialValue = 0f,
                            targetValue = 360f,
                            animationSpec = infiniteRepeatable(tween(2000, easing = LinearEasing))
                        )
                        Row(modifier = Modifier.align(Alignment.BottomCenter).clickable {
                            val map = HashMap<String, String>()
                            map["OS"] = "Android"
                            map["Landing Page"] = "NA"
                            map["Engagement"] = "My Account - Sync Account"
                            map["Page"] = "SP - My Account"
                            AppUtils.trackEngagement(context, map)
                            // The spinner and "syncing" text are set only when a sync request is
                            // made. The syncFlow collector replaces them when a result arrives.
                            if (AppUtils.hasActiveTransport(context)) {
                                // The label and spinner change before the request goes out, and
                                // the result then arrives on syncFlow.
                                showAnimation = true
                                syncText = R.string.syncing
                                viewModel.syncDeviceAccount(getSyncKey(context))
                            } else {
                                showSnackBar(coroutineScope, snackbarHostState,
                                    ContextCompat.getString(context, R.string.please_check_your_internet))
                            }
                        }) {
                            Image(
                                painter = painterResource(R.drawable.sync_icon),
                                contentDescription = stringResource(R.string.sync_account),
                                modifier = Modifier.graphicsLayer {
                                    if (showAnimation) {
                                        // Read inside graphicsLayer, so each frame of rotation
                                        // updates the layer without recomposing the Row.
                                        rotationZ = rotation
                                    }
                                }.wrapContentSize().padding(4.dp).align(Alignment.CenterVertically)
                            )
                            // stringResource turns the stored id into text, so any assignment to
                            // syncText changes the label.
                            CommonText(stringResource(syncText),
                                Modifier.align(Alignment.CenterVertically),
                                fontSize = 18.sp,
                                color = getComposeColor(context, R.color.background_comments_follow))
                        }
                    }
                }
            }

            // Composed after the Column inside the same Box, so it draws over the page content.
            MProgressBar(progressBar)
        }

        // The fields are rebuilt on each composition in the order current, new, confirm. The
        // onSubmit indices 0, 1 and 2 follow that order.
        if (showChangePassword.value) {
            val fields = ArrayList<TextFieldUiModel>()
            fields.add(TextFieldUiModel(stringResource(R.string.current_password_new),
                placeHolder = stringResource(R.string.current_password_new)))
            fields.add(TextFieldUiModel(stringResource(R.string.new_password_new),
                placeHolder = stringResource(R.string.new_password_new)))
            fields.add(TextFieldUiModel(stringResource(R.string.confirm_password_new),
                placeHolder = stringResource(R.string.confirm_password_new)))
            textFieldDialog(
                modifier = Modifier.wrapContentSize(),
                dialogTitle = stringResource(R.string.change_password),
                textFieldList = fields,
                onDismiss = { showChangePassword.value = false },
                onSubmit = { parameters ->
                    // The new password and its confirmation must match; else the dialog stays
                    // open and says so.
                    if (parameters[1] != parameters[2]) {
                        // Returning from the lambda leaves showChangePassword true, so the dialog
                        // stays open.
                        Toast.makeText(context, R.string.password_not_match, Toast.LENGTH_SHORT).show()
                        return@textFieldDialog
                    }
                    if (AppUtils.hasActiveTransport(context)) {
                        // The dialog closes before the request runs, and no result is read here.
                        showChangePassword.value = false

                        // Because parameters[1] equals parameters[2] at this point, the
                        // confirmation stands for the new password. For example, input "old",
                        // "abc", "abc" sends arrayOf(userID, "old", "abc"). A null user or userID
                        // is sent as "".
                        viewModel.syncAccount(arrayOf(userDetails.value.value?.userID ?: "", parameters[0], parameters[2]))
                    }
                    else {
                        showSnackBar(coroutineScope, snackbarHostState,
                            ContextCompat.getString(context, R.string.please_check_your_internet))
                    }

                }
            )
        }
    }

}

// New users are sent to registration; others get the change password dialog
suspend fun openChangePassword(
    context: Context,
    userDetails: UserDetails?,
    snackbarHostState: SnackbarHostState,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    showChangePassword: MutableState<Boolean>
) {
    // Only with a network does this branch on the user's state. isNewUser "1" sends the
    // user to registration through the shared launcher, and any other value, including null
    // userDetails, opens the change-password dialog.
    if (AppUtils.hasActiveTransport(context)) {
        // The isNewUser null check repeats what the equals test already rules out, so only an
        // exact "1" takes the registration path.
        if (userDetails?.isNewUser != null && userDetails.isNewUser == "1") {
            val intent = Intent(context, LoginNewActivity::class.java)
                .putExtra("fromActivity", "AutoLoginRegister")
            // Going through the screen's launcher means a 111 result from registration refreshes
            // the page just as a login does.
            launcher.launch(intent)
        } else {
            showChangePassword.value = true
        }
        // The early return keeps the offline snackbar from showing when a network is present.
        return
    }
    // showSnackbar suspends until the snackbar is dismissed, which is why this function must be
    // suspend.
    snackbarHostState.showSnackbar(ContextCompat.getString(context, R.string.please_check_your_internet))
}

/**
 * Shows the display name or guest label, a gold badge and the gold validity line. It also calls
 * applyReactivationOffer once the timestamp has passed.
 */
@Composable
fun LoggedInUser(context: Context, modifier: Modifier = Modifier, userType: Int, goldType: Int, viewModel: AccountViewModel){
    // The timestamp is read once when this composable enters composition, because the
    // derivedStateOf value is taken at once. Later view model changes are not seen while it stays
    // composed.
    val milliSeconds by remember { mutableLongStateOf(derivedStateOf { viewModel.getGoldExpiredTimeStamp() }.value) }

    // The app name in the default colour, followed by a space and the gold label in button_gold.
    val goldTitle = buildAnnotatedString {
        append(stringResource(R.string.app_name))
        withStyle(SpanStyle(color = Color(ContextCompat.getColor(context, R.color.button_gold)))) {
            append(" " + stringResource(R.string.gold))
        }
    }

    val date = Date(milliSeconds)
    // Formats as a month abbreviation, two-digit day and four-digit year in the device locale.
    // This runs even when milliSeconds is 0, though the text is then never shown.
    val formatter = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

    val dateString = formatter.format(date)

    Column(modifier = modifier.then(Modifier.fillMaxWidth())) {

        // userType 2 shows the guest string, and any other value asks the view model for a display
        // name.
        CommonText(if (userType == 2) stringResource(R.string.guest) else viewModel.getDisplayName(),
            Modifier.align(Alignment.CenterHorizontally),
            fontSize = 22.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        SpacerH10()

        // The badge needs both userType 1 and goldType 1. goldType 2 gets a ring colour on the
        // avatar but no badge here.
        if (userType == 1 && goldType == 1){

            Row(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Image(
                    painter = painterResource(R.drawable.onboard_gold_icon),
                    contentDescription = stringResource(R.string.gold),
                    modifier = Modifier.width(30.dp).height(30.dp).padding(4.dp)
                )
                CommonAnnotatedText(goldTitle,
                    Modifier.wrapContentSize().align(Alignment.CenterVertically),
                    fontSize = 18.sp
                )
            }

        }

        // A timestamp of 0 shows neither the valid nor the expired line.
        if (milliSeconds!= 0L) {

            // A timestamp equal to the current time still counts as valid.
            if (System.currentTimeMillis() <= milliSeconds) {

                CommonText(stringResource(R.string.valid_till) + " " + dateString,
                    Modifier.align(Alignment.CenterHorizontally),
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

            } else {

                CommonText(stringResource(R.string.expired_on) + " " + dateString,
                    Modifier.align(Alignment.CenterHorizontally),
                    fontSize = 14.sp,
                    color = getComposeColor(context, R.color.red_error)
                )

                // This is called from composition, so it runs again each time this branch
                // recomposes while the date is past.
                viewModel.applyReactivationOffer()

            }

        }
    }

}

/**
 * Queues the download at userId (a url) again, as SyncLogOutTask does for each pending download.
 * Nothing is queued if either argument is null. isFb (the format type) marks a bulk download only
 * for "1", ignoring case.
 */
internal fun enqueueUserSync(context: Context, userId: String?, isFb: String?) {
    if (userId != null && isFb != null) {
        // The URL is the first argument and the bulk flag comes from isFb. The fixed values 121
        // and 4 fill the last two slots, and the other slots are null or false. For example, isFb
        // "1" or "1" in another case gives true, and "0" gives false.
        val workRequest = DownloadTask(userId, null, null, null, null, null, null,
            isFb.equals("1", ignoreCase = true), false, null, null, null, 121, 4)
        DownloadScheduler.startDownload(context, workRequest)
    }
}

/**
 * Collects blank values for the user row first and adjusts the age fields. It then saves the row
 * in one write, clears the local tables and resets the preferences. Last, it may sign out of
 * Firebase.
 */
internal fun clearUserSession(context: Context, viewModel: AccountViewModel) {
    val preferenceStore = viewModel.repository.prefs
    val appDatabase = viewModel.repository.sessionStore
    // Reset the stored user details
    val contentValues = ContentValues()
    // Identity and profile columns are set to empty strings rather than removed.
    contentValues.put("uuid", "")
    contentValues.put("user_id", "")
    contentValues.put("is_publisher", "")
    contentValues.put("lib_usr_id", "")
    contentValues.put("is_fb_usr", "")
    contentValues.put("usr_f_name", "")
    contentValues.put("usr_email", "")
    contentValues.put("usr_mob", "")
    contentValues.put("usr_img", "")

    // These columns are set to "0", and so is is_new_user, while the isNewUser preference below is
    // set to "1".
    contentValues.put("bookmark_lst_ad_dt", "0")
    contentValues.put("fav_lst_ad_dt", "0")
    contentValues.put("pur_lst_ad_dt", "0")
    contentValues.put("sub_lst_ad_dt", "0")
    contentValues.put("mag_gold_lst_ad_dt", "0")
    contentValues.put("is_new_user", "0")
    contentValues.put("nick_name", "")
    contentValues.put("profile_pic_url", "")
    contentValues.put("followers_count", "")
    contentValues.put("following_count", "")
    contentValues.put("total_likes", "")

    preferenceStore.putStringValue("age_rating", "")
    Analytics.clear("")

    preferenceStore.putStringValue("isNewUser", "1")
    // Read from the stored row before saveUserDetails overwrites the details.
    var ageRating = appDatabase.getUserDetails().ageRating
    val offers = context.getSharedPreferences("referral", Context.MODE_PRIVATE)
    // The referrer's age limit defaults to "0", meaning it is absent.
    val refAgeRating = offers.getString("referrer_age_limit", "0")
    val refer = context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE)
    refer.edit().apply {
        putString("usr_ref", "")
        apply()
    }

    if (refAgeRating!="0"){
        // The referrer limit replaces ageRating only when it is not "0" and parses lower. For
        // example, referrer "12" against stored "18" gives "12". ageRating is used only for
        // selected_parental_control.
        if (AppUtils.parseIntSafe(refAgeRating)<AppUtils.parseIntSafe(ageRating)){
            ageRating = refAgeRating
        }
    }

    val deepLink = preferenceStore.getStringWithDefault("offer_deeplink","")
    // gold_offer_user is only ever set to true here, and a false value is never written.
    val goldOffer=deepLink.contains("3-months-reactivation-offer")

    if (goldOffer) {
        preferenceStore.setBoolean("gold_offer_user", true)
    }

    // age_rating "8" goes into the row only when adult_restrict is "0" and referrer_age_block is
    // missing or "0". age_block always gets referrer_age_block, which defaults to "0".
    if (preferenceStore.getStringWithDefault("adult_restrict", "")=="0"){

        if (offers.getString("referrer_age_block", "0")=="0"){

            contentValues.put("age_rating", "8")

        }
    }
    contentValues.put("age_block", offers.getString("referrer_age_block", "0"))

    preferenceStore.putStringValue("parental_age", "")

    preferenceStore.putInt("magz_read_count", 1)
    preferenceStore.putInt("magz_skip_read_count", 1)
    preferenceStore.putStringValue("magz_read_list", "")
    // Uses ageRating after the referrer check, not the column set above. For example, stored "18"
    // with referrer "8" gives 8 < 18, so ageRating becomes "8" and this is true.
    preferenceStore.setBoolean("selected_parental_control", ageRating=="8")
    preferenceStore.putStringValue("upgrade_sku_type", "")
    preferenceStore.putStringValue("guest_user_email","")


    // A single write of every column collected above, including the age fields added last.
    appDatabase.saveUserDetails(contentValues)

    // The tables are cleared after the row is saved.
    appDatabase.clearSmartReading()

    appDatabase.clearPurchases()
    appDatabase.clearSubscriptions()
    appDatabase.clearLibraryUsers()
    appDatabase.clearFavorites()
    appDatabase.clearBookmarks()
    appDatabase.clearBookmarkSubscriptions()
    appDatabase.clearWidgetArticles()
    appDatabase.clearContinueReading()
    appDatabase.clearPurchasedArticles()
    appDatabase.clearFollowing()

    // login becomes 1, and uid and uuid become "0" rather than empty.
    preferenceStore.putInt("login", 1)
    preferenceStore.putStringValue("uid", "0")
    preferenceStore.putStringValue("uuid", "0")
    preferenceStore.putStringValue("email", "")
    preferenceStore.putStringValue("googleId", "")
    val languages = ArrayList<String>()
    languages.add("en")

    // The language list is reset to just "en".
    preferenceStore.putList("Languages", languages)

    val accounts = context.getSharedPreferences("usersync", Context.MODE_PRIVATE)
    accounts.edit().apply {
        // Blanks the token kept in the usersync shared preferences, apart from preferenceStore.
        putString("MGZ_TKN", "")
        apply()
    }
    // All last-updated markers are blanked, and goldEndDateNew and goldFreeTrialClaimedNew go back
    // to "0".
    preferenceStore.setFollowingLastUpdated("")
    preferenceStore.setClipsLastUpdated("")
    preferenceStore.setFavLastUpdated("")
    preferenceStore.setBookmarkLastUpdated("")
    preferenceStore.setArticleLastUpdated("")
    preferenceStore.setSingleIssueLud("")
    preferenceStore.setMagSubscriptionLud("")
    preferenceStore.setGoldLastUpdated("")
    preferenceStore.putStringValue("newIssues", "")
    preferenceStore.putStringValue("goldEndDateNew", "0")
    preferenceStore.putStringValue("goldFreeTrialClaimedNew", "0")
    preferenceStore.putStringValue("show_stories_lang", "1")

    // Signs out of Firebase only when the current user has a phone number or an email. A user with
    // neither stays signed in.
    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
        if (FirebaseAuth.getInstance().getCurrentUser()!!.phoneNumber != null || FirebaseAuth.getInstance().getCurrentUser()!!.email != null) {
            FirebaseAuth.getInstance().signOut()
        }
    }
}

/**
 * The first element of an array result, or "1" for the true that a finished device sync sends.
 */
private fun syncOutcome(data: Any?): String? =
    if (data == true) "1" else (data as? Array<*>)?.getOrNull(0) as? String

/*
 * Collects billing details for a subscription checkout, checks them, and asks a view model for a
 * payment link that it hands back to the caller. Name and email start from the user record in the
 * local database. Entering a pin code of six or more characters asks the view model to look up
 * city, state and country. Three view-model flows drive the screen through LaunchedEffect blocks:
 * the lookup result fills the address and rechecks the form, the payment-link result goes to
 * onInitSuccess, and any error message clears the lookup and shows a toast. validateBillingForm
 * runs both after a lookup and on Continue, writing per-field messages into shared MutableState
 * holders that the screen reads. Back navigation cancels the hosting activity.
 */
package com.talvarex.evrorex.compose.presentation.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.AnnotatedText
import com.talvarex.evrorex.compose.components.FilledButton
import com.talvarex.evrorex.compose.components.HText
import com.talvarex.evrorex.compose.components.LabelText
import com.talvarex.evrorex.compose.components.ProgressLoader
import com.talvarex.evrorex.compose.components.SpacerH20
import com.talvarex.evrorex.compose.components.findActivity
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.payment.BillingDetailModel
import com.talvarex.evrorex.models.payment.PaymentUrlRequest
import com.talvarex.evrorex.models.payment.PaymentUrlResponse
import com.talvarex.evrorex.newstoryreader.getAdaptedColor
import com.talvarex.evrorex.pdf.WebPageActivity
import app.tier.UrlConfig
import app.database.MagazineDatabase
import theme.LocalCustomColors

/**
 * Opens the privacy policy or the terms page from UrlConfig inside WebPageActivity, passing the
 * address under the "url" extra. The agreement links further down call this instead of using the
 * default link handling.
 */
fun openLegalPage(context: Context, isPrivacyPolicy: Boolean) {
    val url = if (isPrivacyPolicy) UrlConfig.privacyPolicyUrl else UrlConfig.termsUrl
    val intent = Intent(context, WebPageActivity::class.java).putExtra("url", url)
    context.startActivity(intent)
}

/**
 * Checks that every required billing value is non-blank and writes either a message or an empty
 * string into each error holder. It returns true only when all seven values pass. City, state and
 * country come from the looked-up billingDetails, so a null model makes all three fail. lastName
 * counts toward the result but has no error holder: with every other value filled and lastName set
 * to "  ", no message appears and the result is still false. Each call overwrites all six holders,
 * so old messages are replaced rather than added to.
 */
fun validateBillingForm(
    firstName: String,
    lastName: String,
    email: String,
    billingDetails: BillingDetailModel?,
    zipCode: String,
    firstNameError: MutableState<String>,
    emailError: MutableState<String>,
    pinCodeError: MutableState<String>,
    cityError: MutableState<String>,
    stateError: MutableState<String>,
    countryError: MutableState<String>
): Boolean {
    // An empty string means no error; the screen shows a message only while its holder is
    // non-empty.
    firstNameError.value = if (firstName.isBlank()) "First Name cannot be empty" else ""
    emailError.value = if (email.isBlank()) "Email cannot be empty" else ""
    pinCodeError.value = if (zipCode.isBlank()) "Pin Code cannot be empty" else ""
    // Falling back to "" makes a missing lookup model and a blank city fail in the same way.
    cityError.value = if ((billingDetails?.city ?: "").isBlank()) "City cannot be empty" else ""
    stateError.value = if ((billingDetails?.state ?: "").isBlank()) "State cannot be empty" else ""
    countryError.value = if ((billingDetails?.country ?: "").isBlank()) "Country cannot be empty" else ""

    // Repeats the checks instead of reading the holders back, so lastName takes part here even
    // though it has no message.
    return firstName.isNotBlank() && lastName.isNotBlank() && email.isNotBlank() &&
            (billingDetails?.city ?: "").isNotBlank() && (billingDetails?.state ?: "").isNotBlank() &&
            (billingDetails?.country ?: "").isNotBlank() && zipCode.isNotBlank()
}


/**
 * Billing form composable that owns the field values, the looked-up address and the progress flag,
 * and reports the payment link through onInitSuccess. subscriptionDuration must parse as an
 * integer, because Continue calls toInt on it and a non-numeric value throws. The default
 * viewModel() scopes PaymentViewModel to the nearest ViewModelStoreOwner, so its flows outlive
 * recomposition.
 */
@Composable
fun BillingDetailsScreen(
    modifier: Modifier,
    subscriptionDuration: String,
    viewModel: PaymentViewModel = viewModel(),
    onInitSuccess: (String) -> Unit
) {
    val context = LocalContext.current
    // The clip and the border of the form card both use this shape, so they follow the same
    // corners.
    val cardShape = RoundedCornerShape(12.dp)
    // remember keeps one database handle and one user read for the life of this composition,
    // instead of reopening them on every recomposition.
    val database = remember { MagazineDatabase(context).openDatabase() }
    val userDetails = remember { database.getUserDetails() }
    // Prefilled from the stored user; a null name becomes "" so the placeholder shows.
    var firstName by remember { mutableStateOf(userDetails.usrFName ?: "") }
    var lastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf(userDetails.usrEmail ?: "") }
    var zipcode by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var state by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }
    // Pin-code lookup state; each new value restarts the LaunchedEffect keyed on it.
    val zipStatus by viewModel.getBillingDetailsState().collectAsState()
    // Holds the last successful lookup. It is set back to null when the pin code drops below six
    // characters or when an error arrives, which blanks city, state and country.
    var zipData by remember { mutableStateOf<BillingDetailModel?>(null) }
    // Payment-link request state, consumed by the LaunchedEffect keyed on it.
    val initStatus by viewModel.getPaymentUrl().collectAsState()
    val errorMessage by viewModel.getErrors().collectAsState()
    // Drives the ProgressLoader overlay: Loading states set it and Success states clear it.
    var showProgress by remember { mutableStateOf(false) }
    var buttonEnabled by remember { mutableStateOf(false) }

    // Error states
    val firstNameError = remember { mutableStateOf("") }
    // The error holders are kept as MutableState objects rather than delegated vars, so
    // validateBillingForm can write into them and the screen recomposes when they change.
    val emailError = remember { mutableStateOf("") }
    val pinCodeError = remember { mutableStateOf("") }
    val cityError = remember { mutableStateOf("") }
    val stateError = remember { mutableStateOf("") }
    val countryError = remember { mutableStateOf("") }

    // Nullable because no owner may be provided, in which case the header back icon does nothing.
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // Built but never applied to any element
    Modifier
        .width(200.dp)
        .height(50.dp)
        .background(Color.White, RoundedCornerShape(4.dp))
        .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
        .padding(horizontal = 12.dp, vertical = 8.dp)

    // Reacts to the payment-link flow: Loading shows the overlay, Success hides it and passes the
    // link on, and any other state leaves the screen as it is. Because the key is the state value,
    // the block restarts only when that value changes.
    LaunchedEffect(initStatus) {
        when (initStatus) {
            is UiState.Success -> {
                showProgress = false
                // The payload is cast to a nullable PaymentUrlResponse, so a null payload or a
                // null paymentLink reaches onInitSuccess as "".
                val response = (initStatus as UiState.Success).data as PaymentUrlResponse?
                onInitSuccess(response?.paymentLink ?: "")
            }

            is UiState.Loading -> showProgress = true

            else -> Unit
        }
    }

    // Reacts to the pin-code lookup flow. On Success it stores the model and checks the whole form
    // at once, which also writes messages for any other blank field, such as an empty first name
    // or email.
    LaunchedEffect(zipStatus) {
        when (zipStatus) {
            is UiState.Success -> {
                showProgress = false
                // This is a non-null cast: a Success whose payload is null or of another type
                // throws here.
                zipData = (zipStatus as UiState.Success).data as BillingDetailModel

                // The check reads the current field values through the delegated state, not values
                // captured when the effect started.
                buttonEnabled = validateBillingForm(
                    firstName, lastName, email,
                    zipData, zipcode,
                    firstNameError,
                    emailError,
                    pinCodeError,
                    cityError,
                    stateError,
                    countryError
                )
            }

            is UiState.Loading -> showProgress = true

            else -> Unit
        }
    }

    // Restarts only when the text changes, so the same message emitted twice in a row produces one
    // toast.
    LaunchedEffect(errorMessage) {
        // Copied into a local val because a delegated property cannot be smart-cast; the
        // isNullOrBlank contract then proves the value non-null for the toast.
        val currentError = errorMessage
        if (!currentError.isNullOrBlank()) {
            // Dropping the lookup blanks the dependent fields, so a failed lookup cannot leave an
            // older address on screen.
            zipData = null
            buttonEnabled = false
            Toast.makeText(context, currentError, Toast.LENGTH_SHORT).show()
        }
    }

    // The selection handle takes the adapted gray and the selection highlight is transparent. The
    // provider below applies these to every text field in the form.
    val selectionColors = TextSelectionColors(
        handleColor = getAdaptedColor("#757575", isSystemInDarkTheme()),
        backgroundColor = Color.Transparent
    )

    CompositionLocalProvider(LocalTextSelectionColors provides selectionColors) {
        // The outer Box stacks the form and the ProgressLoader; the loader comes last, so it draws
        // above the form.
        Box {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .height(600.dp)
                    .background(MaterialTheme.colorScheme.background)
            ) {
                // Header
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LocalCustomColors.current.headerBackground)
                        .zIndex(10f)
                        .padding(5.dp)
                        .zIndex(10f)
                        .height(60.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping dispatches a back press instead of finishing directly. While the
                    // BackHandler below is composed and enabled it receives that dispatch, so the
                    // icon and system back take the same path.
                    Icon(
                        painter = painterResource(R.drawable.ic_backarrow),
                        contentDescription = "backIcon",
                        modifier = Modifier.clickable { onBackPressedDispatcher?.onBackPressed() },
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                    // Equal-weight spacers on both sides centre the logo in the space to the right
                    // of the icon.
                    Spacer(modifier = Modifier.weight(1f))
                    Image(
                        painter = painterResource(R.drawable.evrorex_logo_payment),
                        contentDescription = "",
                        modifier = Modifier.size(150.dp)
                    )
                    Spacer(modifier = Modifier.weight(1f))
                }
                // A thin bar with a 1dp shadow separates the header from the form.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LocalCustomColors.current.headerBackground)
                        .height(1.5.dp)
                        .align(Alignment.CenterHorizontally)
                        .shadow(1.dp, RectangleShape)
                )

                // The clip comes before the background, so the surface colour follows the 12dp
                // corners; the border uses the same shape.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp)
                        .clip(cardShape)
                        .background(MaterialTheme.colorScheme.surface)
                        .border(1.dp, colorResource(R.color.payment_background_curve), cardShape)
                ) {
                    SpacerH20()
                    HText(
                        text = stringResource(R.string.billing_details),
                        modifier = modifier.fillMaxWidth().padding(top = 5.dp),
                        fontSize = 23.sp,
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center
                    )
                    SpacerH20()

                    //first name
                    Column {
                        // This field is read-only while the stored user has a non-blank usrFName.
                        // Each edit clears its message.
                        BasicTextField(
                            value = firstName,
                            onValueChange = { newValue ->
                                firstName = newValue
                                firstNameError.value = ""
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp)
                                .padding(start = 10.dp, top = 5.dp, end = 10.dp)
                                .background(Color.White, RoundedCornerShape(4.dp))
                                .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            readOnly = !userDetails?.usrFName.isNullOrBlank(),
                            textStyle = TextStyle(
                                color = Color.DarkGray,
                                fontSize = 18.sp,
                                fontFamily = FontFamily(Font(R.font.hindmedium)),
                                textAlign = TextAlign.Start,
                                lineHeight = TextUnit.Unspecified
                            ),
                            cursorBrush = SolidColor(getAdaptedColor("#757575", isSystemInDarkTheme())),
                            decorationBox = { innerTextField ->
                                Box(contentAlignment = Alignment.CenterStart) {
                                    // The placeholder shows only while the value is empty.
                                    // innerTextField is drawn after it, so the typed text and
                                    // cursor sit on top.
                                    if (firstName.isEmpty()) {
                                        Text(text = "First Name", color = Color.Gray)
                                    }
                                    innerTextField()
                                }
                            }
                        )
                        // The message shows under the field only while its holder is non-empty;
                        // typing clears it through onValueChange.
                        if (!firstNameError.value.isEmpty()) {
                            ErrorText(modifier = Modifier.padding(horizontal = 10.dp), firstNameError.value)
                        }
                    }
                    // The last name field below has no error holder, so no message ever shows
                    // under it, even though a blank value still blocks Continue.
                    SpacerH20()

                    //last name
                    BasicTextField(
                        value = lastName,
                        onValueChange = { newValue -> lastName = newValue },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .padding(start = 10.dp, top = 5.dp, end = 10.dp)
                            .background(Color.White, RoundedCornerShape(4.dp))
                            .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        textStyle = TextStyle(
                            color = Color.DarkGray,
                            fontSize = 18.sp,
                            fontFamily = FontFamily(Font(R.font.hindmedium)),
                            textAlign = TextAlign.Start,
                            lineHeight = TextUnit.Unspecified
                        ),
                        cursorBrush = SolidColor(getAdaptedColor("#757575", isSystemInDarkTheme())),
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                if (lastName.isEmpty()) {
                                    Text(text = "Last Name", color = Color.Gray)
                                }
                                innerTextField()
                            }
                        }
                    )
                    SpacerH20()

                    Column {
                        // Like the first name, the email field is read-only whenever the stored
                        // user has a non-blank usrEmail, and each edit clears its message.
                        BasicTextField(
                            value = email,
                            onValueChange = { newValue ->
                                email = newValue
                                emailError.value = ""
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp)
                                .padding(start = 10.dp, top = 5.dp, end = 10.dp)
                                .background(Color.White, RoundedCornerShape(4.dp))
                                .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            readOnly = !userDetails?.usrEmail.isNullOrBlank(),
                            textStyle = TextStyle(
                                color = Color.DarkGray,
                                fontSize = 18.sp,
                                fontFamily = FontFamily(Font(R.font.hindmedium)),
                                textAlign = TextAlign.Start,
                                lineHeight = TextUnit.Unspecified
                            ),
                            cursorBrush = SolidColor(getAdaptedColor("#757575", isSystemInDarkTheme())),
                            decorationBox = { innerTextField ->
                                Box(contentAlignment = Alignment.CenterStart) {
                                    if (email.isEmpty()) {
                                        Text(text = "Email", color = Color.Gray)
                                    }
                                    innerTextField()
                                }
                            }
                        )
                        // This checks isNotBlank where the first name checks isEmpty.
                        // validateBillingForm only writes "" or a full message, so both behave the
                        // same.
                        if (emailError.value.isNotBlank()) {
                            ErrorText(modifier = Modifier.padding(horizontal = 10.dp), emailError.value)
                        }
                    }
                    SpacerH20()

                    // Pin code and city sit side by side, each Column taking half the row through
                    // weight(1f).
                    Row(
                        modifier = modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = modifier.wrapContentHeight().weight(1f)) {
                            // Each edit clears the pin-code message. At six or more characters,
                            // every keystroke asks the view model for a new lookup; below six, the
                            // stored lookup is dropped. For example, typing "12345" leaves zipData
                            // null, the sixth digit in "123456" starts a fetch, and deleting back
                            // to five characters blanks city, state and country.
                            BasicTextField(
                                value = zipcode,
                                onValueChange = { newValue ->
                                    zipcode = newValue
                                    pinCodeError.value = ""
                                    if (newValue.length >= 6) viewModel.fetchBillingDetails(newValue)
                                    else zipData = null
                                },
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .height(50.dp)
                                    .padding(start = 10.dp, top = 5.dp)
                                    .background(Color.White, RoundedCornerShape(4.dp))
                                    .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 12.dp, vertical = 4.dp),
                                textStyle = TextStyle(
                                    color = Color.DarkGray,
                                    fontSize = 18.sp,
                                    fontFamily = FontFamily(Font(R.font.hindmedium)),
                                    textAlign = TextAlign.Center,
                                    lineHeight = TextUnit.Unspecified
                                ),
                                cursorBrush = SolidColor(getAdaptedColor("#757575", isSystemInDarkTheme())),
                                decorationBox = { innerTextField ->
                                    Box(contentAlignment = Alignment.Center) {
                                        if (zipcode.isEmpty()) {
                                            Text(text = "Pin Code", color = Color.Gray)
                                        }
                                        innerTextField()
                                    }
                                }
                            )
                        }
                        Column(modifier = modifier.wrapContentHeight().weight(1f)) {
                            // City shows only when the pin code is exactly six characters long.
                            // With seven characters a lookup still runs, but this field stays
                            // empty.
                            val cityText = if (zipcode.length == 6) zipData?.city ?: "" else ""
                            // Read-only and filled from the lookup; it uses curve_background
                            // instead of the white used by editable fields.
                            BasicTextField(
                                value = cityText,
                                onValueChange = { cityError.value = "" },
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .height(50.dp)
                                    .padding(start = 5.dp, top = 5.dp, end = 10.dp)
                                    .background(colorResource(R.color.curve_background), RoundedCornerShape(4.dp))
                                    .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 12.dp, vertical = 4.dp),
                                readOnly = true,
                                textStyle = TextStyle(
                                    color = Color.DarkGray,
                                    fontSize = 18.sp,
                                    fontFamily = FontFamily(Font(R.font.hindmedium)),
                                    textAlign = TextAlign.Center,
                                    lineHeight = TextUnit.Unspecified
                                ),
                                cursorBrush = SolidColor(getAdaptedColor("#757575", isSystemInDarkTheme())),
                                decorationBox = { innerTextField ->
                                    Box(contentAlignment = Alignment.Center) {
                                        // The placeholder follows zipData rather than cityText.
                                        if (zipData?.city.isNullOrEmpty()) {
                                            Text(text = "City", color = Color.Gray)
                                        }
                                        innerTextField()
                                    }
                                }
                            )
                        }
                    }
                    // Both messages share one row whenever either is set. Each ErrorText takes
                    // half the width, so a message stays under its own field even when the other
                    // one is empty.
                    if (pinCodeError.value.isNotBlank() || cityError.value.isNotBlank()) {
                        Row(
                            modifier = modifier.fillMaxWidth().padding(horizontal = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            ErrorText(modifier = Modifier.weight(1f), errorText = pinCodeError.value)
                            ErrorText(modifier = Modifier.weight(1f), errorText = cityError.value)
                        }
                    }
                    SpacerH20()

                    Row(
                        modifier = modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = modifier.wrapContentHeight().weight(1f)) {
                            // Same exactly-six-characters rule as the city field.
                            val stateText = if (zipcode.length == 6) zipData?.state ?: "" else ""
                            BasicTextField(
                                value = stateText,
                                onValueChange = { stateError.value = "" },
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .height(50.dp)
                                    .padding(start = 10.dp, top = 5.dp)
                                    .background(colorResource(R.color.curve_background), RoundedCornerShape(4.dp))
                                    .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 12.dp),
                                readOnly = true,
                                textStyle = TextStyle(
                                    color = Color.DarkGray,
                                    fontSize = 18.sp,
                                    fontFamily = FontFamily(Font(R.font.hindmedium)),
                                    textAlign = TextAlign.Center,
                                    lineHeight = TextUnit.Unspecified
                                ),
                                cursorBrush = SolidColor(getAdaptedColor("#757575", isSystemInDarkTheme())),
                                decorationBox = { innerTextField ->
                                    Box(contentAlignment = Alignment.Center) {
                                        if (zipData?.state.isNullOrEmpty()) {
                                            Text(text = "State", color = Color.Gray)
                                        }
                                        innerTextField()
                                    }
                                }
                            )
                        }
                        // Country follows the same six-character rule as city and state.
                        Column(modifier = modifier.wrapContentHeight().weight(1f)) {
                            // Country code "80" is displayed as India
                            val countryText = if (zipcode.length == 6) {
                                if (zipData?.country == "80") "India" else zipData?.country ?: ""
                            } else {
                                ""
                            }
                            BasicTextField(
                                value = countryText,
                                onValueChange = { countryError.value = "" },
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .height(50.dp)
                                    .padding(start = 5.dp, top = 5.dp, end = 10.dp)
                                    .background(colorResource(R.color.curve_background), RoundedCornerShape(4.dp))
                                    .border(1.dp, colorResource(R.color.stroke_color_new), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 12.dp),
                                readOnly = true,
                                textStyle = TextStyle(
                                    color = Color.DarkGray,
                                    fontSize = 18.sp,
                                    fontFamily = FontFamily(Font(R.font.hindmedium)),
                                    textAlign = TextAlign.Center,
                                    lineHeight = TextUnit.Unspecified
                                ),
                                cursorBrush = SolidColor(getAdaptedColor("#757575", isSystemInDarkTheme())),
                                decorationBox = { innerTextField ->
                                    Box(contentAlignment = Alignment.Center) {
                                        if (zipData?.country.isNullOrEmpty()) {
                                            Text(text = "Country", color = Color.Gray)
                                        }
                                        innerTextField()
                                    }
                                }
                            )
                        }
                    }
                    // Same shared error row as pin code and city, here for state and country.
                    if (stateError.value.isNotBlank() || countryError.value.isNotBlank()) {
                        Row(
                            modifier = modifier.fillMaxWidth().padding(horizontal = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            ErrorText(modifier = Modifier.weight(1f), errorText = stateError.value)
                            ErrorText(modifier = Modifier.weight(1f), errorText = countryError.value)
                        }
                    }
                    SpacerH20()

                    // Continue checks the whole form again and sends the request only when it
                    // passes. A failed check leaves the messages set, so the user can see what is
                    // missing.
                    FilledButton(
                        text = stringResource(R.string.continue_),
                        modifier = Modifier.padding(10.dp).height(50.dp),
                        backgroundColor = colorResource(R.color.gold_button_color),
                        contentColor = Color.Black,
                        onClick = {
                            if (validateBillingForm(
                                    firstName, lastName, email,
                                    zipData, zipcode,
                                    firstNameError,
                                    emailError,
                                    pinCodeError,
                                    cityError,
                                    stateError,
                                    countryError
                                )
                            ) {
                                // The result of this request is handled by the LaunchedEffect on
                                // initStatus, which hides the overlay and forwards the link. The
                                // constructor arguments are positional, so their order must match
                                // PaymentUrlRequest.
                                viewModel.requestPaymentUrl(
                                    PaymentUrlRequest(
                                        subscriptionDuration.toInt(),
                                        "android",
                                        "",
                                        "checkout",
                                        1,
                                        viewModel.getUserId(),
                                        1
                                    )
                                )
                            }
                        }
                    )

                    // Each of the two link spans carries its URL plus a listener. In Compose, a
                    // LinkAnnotation with a listener calls that listener instead of opening the
                    // URL through the default handler, so both links open WebPageActivity through
                    // openLegalPage.
                    val agreementText = buildAnnotatedString {
                        append("By clicking the Continue button below, you agree to our ")
                        withLink(
                            LinkAnnotation.Url(
                                UrlConfig.termsUrl,
                                TextLinkStyles(SpanStyle(color = Color(0xFF65A2FE), fontWeight = FontWeight.Bold)),
                                linkInteractionListener = { openLegalPage(context, false) }
                            )
                        ) {
                            append("Terms & Conditions")
                        }
                        append(" and ")
                        withLink(
                            LinkAnnotation.Url(
                                UrlConfig.privacyPolicyUrl,
                                TextLinkStyles(SpanStyle(color = Color(0xFF65A2FE), fontWeight = FontWeight.Bold)),
                                linkInteractionListener = { openLegalPage(context, true) }
                            )
                        ) {
                            append("Privacy Policy")
                        }
                        append(". Evrorex will automatically renew your subscription and charge the subscription fee to your payment method until you cancel. You may cancel at any time to avoid future charges.")
                    }
                    AnnotatedText(
                        text = agreementText,
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp, end = 5.dp, bottom = 25.dp)
                            .align(Alignment.CenterHorizontally),
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // Drawn above the form while showProgress is true.
            ProgressLoader(showProgress)
        }
    }

    // Handles system back and the header icon alike: it finishes the activity with RESULT_CANCELED
    // and a "showDialog" extra set to false. If findActivity yields null, nothing happens.
    BackHandler {
        val dialogIntent = Intent()
        dialogIntent.putExtra("showDialog", false)
        val activity = context.findActivity()
        activity?.setResult(Activity.RESULT_CANCELED, dialogIntent)
        activity?.finish()
    }
}

/**
 * Shows a validation message in red 12sp text, adding a 2dp top gap to the caller's modifier.
 */
@Composable
fun ErrorText(modifier: Modifier = Modifier, errorText: String){
  LabelText(
    text = errorText,
    modifier = modifier.padding(top = 2.dp),
    fontSize = 12.sp,
    color = Color.Red
  )
}

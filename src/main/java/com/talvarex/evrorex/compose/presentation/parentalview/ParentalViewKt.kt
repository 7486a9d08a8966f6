/*
 * Builds the parental-control settings screen and the age-rating arithmetic behind it. The
 * top-level helpers map a stored parental_age through rating codes and combine it with the user's
 * own rating and the filter_age preference. The strictest non-zero code is then turned into an age
 * label. saveAgeFilter writes the filter to preferences and a combined rating to the database.
 * ParentalView seeds its switch from the "my_prefs" file, loads user details once from
 * MagazineDatabase, shows the rating picker only while the switch is on, and opens a password
 * dialog on submit.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.AppButton
import com.talvarex.evrorex.compose.components.AppTopBar
import com.talvarex.evrorex.compose.components.HindHeadingText
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.SectionSpacer
import com.talvarex.evrorex.compose.components.VerticalSpacer
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import java.util.HashMap

/** The rating code of a stored parental_age setting, as ParentalControlFragment maps it. */
fun getParentalAgeRating(age: Int): String = when (age) {
    // Values 1 to 7 except 6 fold onto codes 1 to 3; 6 and any other value fall through to "8".
    1, 3 -> "1"
    2, 5 -> "2"
    4, 7 -> "3"
    else -> "8"
}

/** The age a rating code stands for, as ParentalControlFragment maps it back. */
fun getAgeRatingText(code: Int): String = when (code) {
    // Only codes 1, 2 and 3 get their own label; 0, 8 and any other code fall through to "17".
    1 -> "3"
    2 -> "7"
    3 -> "13"
    else -> "17"
}

// The strictest non-zero age among parental age, the user's rating and the filter age wins.
fun getEffectiveAgeRating(
    context: Context,
    userDetails: UserDetails,
): String {
    // Every preference is read through the UserPrefs singleton on each call, so the result
    // reflects the values stored at that moment.
    val parentalControlSelected =
        UserPrefs.getInstance(context).getBoolean("selected_parental_control", false)
    // Default code for the user's rating, kept only when the stored rating is null or "-1".
    var userAge = "8"
    // Parental age counts only while the selected_parental_control flag is on and the stored value
    // is neither empty nor "0"; otherwise the default "8" is used.
    val parentalAge =
        if (parentalControlSelected &&
            UserPrefs.getInstance(context).getStringWithDefault("parental_age", "") != "" &&
            UserPrefs.getInstance(context).getStringWithDefault("parental_age", "") != "0"
        ) {
            // For example, a stored "4" becomes code "3".
            getParentalAgeRating(
                AppUtils.parseIntSafe(UserPrefs.getInstance(context).getStringWithDefault("parental_age", "8")),
            )
        } else {
            "8"
        }
    // filter_age is used raw, without the code mapping that parental_age goes through.
    val filterAge =
        if (UserPrefs.getInstance(context).getStringWithDefault("filter_age", "") != "" &&
            UserPrefs.getInstance(context).getStringWithDefault("filter_age", "") != "0"
        ) {
            UserPrefs.getInstance(context).getStringWithDefault("filter_age", "8")
        } else {
            "8"
        }
    // A non-empty rating other than "0" is taken as is.
    if (userDetails.getAgeRating() != null &&
        userDetails.getAgeRating()!!.isNotEmpty() &&
        userDetails.getAgeRating() != "0"
    ) {
        userAge = userDetails.ageRating!!
    } else if (userDetails.getAgeRating() != null && userDetails.getAgeRating() != "-1") {
        // This branch is reached for "0" or an empty string, so those also replace the default.
        userAge = userDetails.ageRating!!
    }
    // Zero counts as unset: when both codes are non-zero the smaller wins, otherwise max picks
    // whichever one is set. Example: parental code "3" and user "2" give 2.
    val combinedAge =
        if (AppUtils.parseIntSafe(parentalAge) != 0 && AppUtils.parseIntSafe(userAge) != 0) {
            Math.min(AppUtils.parseIntSafe(parentalAge), AppUtils.parseIntSafe(userAge))
        } else {
            Math.max(AppUtils.parseIntSafe(parentalAge), AppUtils.parseIntSafe(userAge))
        }
    // The filter is merged by the same rule and the result is mapped to an age label. Continuing
    // the example with no filter_age, min(8, 2) = 2 gives "7".
    return getAgeRatingText(
        if (AppUtils.parseIntSafe(filterAge) != 0 && combinedAge != 0) {
            Math.min(AppUtils.parseIntSafe(filterAge), combinedAge)
        } else {
            Math.max(AppUtils.parseIntSafe(filterAge), combinedAge)
        },
    )
}

/**
 * Stores value as filter_age and saves its combination with the unmapped parental_age as the
 * user's age_rating.
 */
fun saveAgeFilter(
    context: Context,
    dbHelper: MagazineDatabase,
    value: Int,
) {
    // With parental control off, an empty string is parsed instead of the stored age.
    val parentalAge =
        AppUtils.parseIntSafe(
            if (UserPrefs.getInstance(context).getBoolean("selected_parental_control", false)) {
                UserPrefs.getInstance(context).getStringWithDefault("parental_age", "8")
            } else {
                ""
            },
        )
    // Saved as a string so getEffectiveAgeRating can read it back with getStringWithDefault.
    UserPrefs.getInstance(context).putString("filter_age", "" + value)
    // Same zero-as-unset rule as getEffectiveAgeRating, but on the raw parental_age. Value 5 with
    // parental_age 3 saves 3, and value 0 with parental_age 3 also saves 3.
    val ageRating =
        if (value != 0 && parentalAge != 0) Math.min(value, parentalAge) else Math.max(value, parentalAge)
    // Only the age_rating column is put in the ContentValues handed to saveUserDetails.
    val values = ContentValues()
    values.put("age_rating", ageRating)
    dbHelper.saveUserDetails(values)
}

/**
 * The showToolbar flag decides whether the top bar, with its back-engagement data, is drawn.
 */
@Composable
fun ParentalView(
    modifier: Modifier,
    navController: NavController,
    showToolbar: Boolean,
) {
    val context = LocalContext.current
    val sharedPreferences =
        context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)

    // The switch state lives in the "my_prefs" file under "isChecked", apart from the
    // UserPrefs flag that getEffectiveAgeRating reads.
    val initialSwitchChecked = sharedPreferences.getBoolean("isChecked", false)
    // rememberSaveable keeps the switch state across configuration changes; the stored flag only
    // seeds it.
    val isChecked = rememberSaveable { mutableStateOf(initialSwitchChecked) }

    // expanded starts equal to the switch, and the rating button flips it.
    var expanded by remember { mutableStateOf(initialSwitchChecked) }
    // Selection starts at code 8 and index -1 until the database load below fills it in.
    var selectedAgeRating by remember { mutableIntStateOf(8) }
    var selectedRating by remember { mutableStateOf("") }
    var selectedRatingIndex by remember { mutableIntStateOf(-1) }
    // getFromDb keys the LaunchedEffect and is cleared inside it.
    var getFromDb by remember { mutableStateOf(true) }

    // The database is opened and user details are read once per composition lifetime, so later
    // saves do not refresh userDetails here.
    val dbHelper = remember { MagazineDatabase(context).openDatabase() }
    val userDetails = remember { dbHelper.getUserDetails() }

    val parentalControlOn = remember { mutableStateOf(false) }
    val opendailog = remember { mutableStateOf(false) }

    // Observe a rating handed back through the back stack entry so the screen recomposes.
    val ageRatingLiveData =
        navController.currentBackStackEntry?.savedStateHandle?.getLiveData<String>("ageRating")
    ageRatingLiveData?.observeAsState(null)

    // Clearing getFromDb restarts the effect with the key false, and that run exits at the check,
    // so the load happens only on first composition.
    LaunchedEffect(getFromDb) {
        if (getFromDb) {
            getFromDb = false
            // When no positive rating is stored, nothing is preselected and the index stays -1.
            if (userDetails.ageRating.isNullOrEmpty() == false) {
                val maxAge = userDetails.ageRating!!.toInt()
                if (maxAge > 0) {
                    // The effective rating is an age label such as "7", which is parsed and then
                    // turned into a list index and its title.
                    val effectiveAge = getEffectiveAgeRating(context, userDetails!!).toInt()
                    selectedAgeRating = effectiveAge
                    selectedRatingIndex = getRatingIndex(selectedAgeRating)
                    selectedRating = getRatingTitle(context, selectedRatingIndex)
                }
            }
        }
    }

    // Children of this Box are drawn in order, so the submit button sits over the column and the
    // animated dialog over both.
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
    ) {
        Column(modifier = modifier.fillMaxSize()) {
            if (showToolbar) {
                AppTopBar(
                    title = stringResource(R.string.parental_control),
                    navController = navController,
                    dataMap =
                        mapOf(
                            "OS" to "Android",
                            "Landing Page" to "Settings Page",
                            "Engagement" to "Back",
                            "Page" to "Settings Page",
                        ),
                )
            }

            VerticalSpacer()

            Row(
                modifier =
                    modifier
                        .fillMaxWidth()
                        .padding(start = 10.dp, end = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HindText(
                    text = stringResource(R.string.kids_mode),
                    modifier = modifier.weight(1f),
                    fontSize = 22.sp,
                    textAlign = TextAlign.Start,
                )

                // Toggling goes through onParentalToggled, which logs the change before it updates
                // the state and the stored flag.
                Switch(
                    checked = isChecked.value,
                    onCheckedChange = {
                        onParentalToggled(
                            context,
                            isChecked,
                            sharedPreferences,
                            it,
                        )
                    },
                    enabled = true,
                    colors =
                        SwitchDefaults.colors(
                            checkedThumbColor = colorResource(R.color.button_gold),
                            checkedTrackColor = colorResource(R.color.button_gold),
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = Color.DarkGray,
                        ),
                )
            }

            // The rating header and picker button appear only while the switch is on.
            if (isChecked.value) {
                Row(
                    modifier =
                        modifier
                            .fillMaxWidth()
                            .padding(start = 15.dp, top = 15.dp),
                ) {
                    Column(modifier = modifier.weight(1f)) {
                        HindHeadingText(
                            text = stringResource(R.string.select_content_rating),
                            fontSize = 18.sp,
                        )
                        HindText(
                            text = stringResource(R.string.rated_content),
                            modifier = modifier.padding(top = 4.dp),
                            fontSize = 16.sp,
                        )
                    }

                    Box(
                        modifier =
                            modifier
                                .width(100.dp)
                                .height(40.dp)
                                .padding(end = 10.dp)
                                .background(colorResource(R.color.linkColorNew), RoundedCornerShape(8.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Row(
                            modifier =
                                modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Each tap on the rating button flips expanded.
                                        expanded = !expanded
                                    },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The title follows selectedRatingIndex, so a choice made in
                            // ContentRatingList updates this button's text.
                            HindHeadingText(
                                text = getRatingTitle(context, selectedRatingIndex),
                                modifier = modifier.padding(start = 5.dp),
                                fontSize = 18.sp,
                                color = Color.White,
                            )
                            Image(
                                painter = painterResource(R.drawable.down_arrow),
                                contentDescription = "",
                                modifier =
                                    modifier
                                        .size(24.dp)
                                        .padding(5.dp),
                            )
                        }
                    }
                }
            }

            SectionSpacer()

            if (isChecked.value) {
                HindText(
                    text = stringResource(R.string.rating_selected_content),
                    modifier = modifier.padding(start = 10.dp),
                    fontSize = 16.sp,
                )
                VerticalSpacer()
                // The list gets the current index and the effective age label, which is recomputed
                // from preferences on each recomposition. Its callback writes the chosen title and
                // index back into this screen's state.
                ContentRatingList(
                    ratingIndex = selectedRatingIndex,
                    ageRating = getEffectiveAgeRating(context, userDetails!!),
                    userDetails = userDetails,
                    onSelected = { age, index ->
                        selectedRating = age
                        selectedRatingIndex = index
                    },
                )
            }
        }

        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Submit does not save the rating; it checks for a stored password and opens the
            // dialog.
            AppButton(
                text = stringResource(R.string.submit),
                modifier =
                    Modifier
                        .padding(5.dp)
                        .height(50.dp),
                backgroundColor = colorResource(R.color.linkColorNew),
                textColor = Color.White,
                onClick = {
                    onSubmitPassword(context, parentalControlOn, opendailog)
                },
            )
        }

        // On entry the dialog slides up from half its height over 100 ms while fading in over 300
        // ms. On exit it slides down over 300 ms and fades out over 200 ms.
        AnimatedVisibility(
            visible = opendailog.value,
            enter =
                slideInVertically(
                    animationSpec = tween(durationMillis = 100, easing = LinearOutSlowInEasing),
                    initialOffsetY = { it / 2 },
                ) + fadeIn(animationSpec = tween(durationMillis = 300)),
            exit =
                slideOutVertically(
                    animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
                    targetOffsetY = { it / 2 },
                ) + fadeOut(animationSpec = tween(durationMillis = 200)),
        ) {
            // The dialog receives the selected index, whether no password exists yet, and a
            // callback that hides it.
            ParentalControlPasswordDialog(
                selectedRatingIndex,
                parentalControlOn.value,
                { opendailog.value = false },
            )
        }
    }
}

/**
 * Switch handler: engagement is tracked first, then the state and the "my_prefs" flag are updated.
 * The UserPrefs selected_parental_control flag is not touched here.
 */
private fun onParentalToggled(
    context: Context,
    isChecked: androidx.compose.runtime.MutableState<Boolean>,
    sharedPreferences: SharedPreferences,
    checked: Boolean,
) {
    val map = HashMap<String, String?>()
    map.put("OS", "Android")
    map.put("Landing Page", "NA")
    map.put("Engagement", if (checked) "Toggle ON" else "Toggle OFF")
    map.put("Page", "Settings Page")
    AppUtils.trackEngagement(context, map)

    isChecked.value = checked
    // apply writes asynchronously, and the in-memory state has already changed, so the UI does not
    // wait for the disk write.
    sharedPreferences.edit().putBoolean("isChecked", checked).apply()
}

/**
 * Called from the submit button. It logs the engagement, then prepares and opens the password
 * dialog.
 */
private fun onSubmitPassword(
    context: Context,
    parentalControlOn: androidx.compose.runtime.MutableState<Boolean>,
    opendailog: androidx.compose.runtime.MutableState<Boolean>,
) {
    val map = HashMap<String, String?>()
    map.put("OS", "Android")
    map.put("Landing Page", "SP - Parental Password")
    map.put("Engagement", "Submit")
    map.put("Page", "SP - Parental Control")
    AppUtils.trackEngagement(context, map)

    // A null result falls back to "0", the same value used when no password is stored.
    val existingPassword = UserPrefs.getInstance(context).getStringWithDefault("your_password", "0") ?: "0"
    // Both "0" and an empty string count as no password set.
    val isPasswordEmpty = existingPassword == "0" || existingPassword.isEmpty()
    // True tells the dialog that no password exists yet. It is set before the dialog opens, so the
    // dialog composes with the right value.
    parentalControlOn.value = isPasswordEmpty
    opendailog.value = true
}

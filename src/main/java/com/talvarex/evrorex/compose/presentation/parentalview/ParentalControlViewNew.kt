/*
 * Shows a content-preference screen with three rating switches (kids, teens, mature), loads the
 * current rating from the user details in the local database, and on submit navigates to the PIN
 * route with a numeric age rating. selectedRatingIndex decides which switches appear on.
 * selectedIndexArray records the chosen levels and is compared with a snapshot taken at load time
 * to enable the submit button. Each switch change first sends an engagement event, then calls one
 * of the local toggle functions, which also write the chosen category to shared preferences. A
 * one-time effect sets the event section and then sends a view event.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.talvarex.evrorex.AppConstants
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.base.BaseScreen
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TextHindBold
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.AppTopBar
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.sendDHEvent
import app.database.MagazineDatabase
import app.nav.Route
import app.nav.navigateTo
import androidx.navigation.NavController
import java.util.HashMap

/**
 * Maps age rating (or default) to category index: 0 = Kids & Family (1,2,3,4),
 * 1 = Teens (5,6), 2 = Mature Content (any other value). Used for selectedRatingIndex and category.
 */
fun categoryIndexForAge(age: Int): Int = when (age) {
    // Example: the screen's fallback rating 8 is not listed here, so it falls to the else branch
    // and yields 2. Zero and negative values also land in that branch.
    1, 2, 3, 4 -> 0
    5, 6 -> 1
    else -> 2
}

/**
 * Renders one labelled switch whose checked state is fully controlled by the caller. Each change
 * is reported to analytics before it is passed on to onCheckedChange, so the event is sent
 * whatever the caller then does with it.
 */
@Composable
fun ParentalControlItem(
    title: String,
    content: String,
    checked: Boolean, activityFrom:String,
    onCheckedChange: (Boolean) -> Unit
) {
// Captured during composition because the switch callback below runs outside composition and
// cannot read LocalContext itself.
var context= LocalContext.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.background,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all width left over after the switch, keeping the switch at
        // the right edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp)
        ) {

            TextHindBold(
                text = title,
                modifier = Modifier.padding(bottom = 4.dp),
                fontSize = 20.sp
            )

            TextHindRegular(
                text = content,
                fontSize = 17.sp,
                color = colorResource(R.color.gray_color)
            )

        }

        // The event map is built and sent before onCheckedChange, with the new state reported as
        // ON or OFF. The section is the stored event section with a leading mg_ removed, so mg_x
        // becomes x. The referrer is age_rating_card only when activityFrom contains HomeActivity.
        Switch(
            checked = checked,
            onCheckedChange = {
                val sendEvent: HashMap<String, String> = HashMap()
                sendEvent.put("feature_name", "page")
                sendEvent.put("interaction_type", "action")
                sendEvent.put("feature_type", "parental_control")
                sendEvent.put("ui_type", "fullscreen")
                sendEvent.put("action", if (it) "ON" else "OFF")
                sendEvent.put("section", UserPrefs.getInstance(context!!).eventSection.replaceFirst(Regex("^mg_"), ""))
                sendEvent.put(
                    "referrer",
                    if (activityFrom.contains("HomeActivity")) "age_rating_card" else "settings"
                )
                val message = when {
                    // The message is picked from the displayed title text, compared in lower case.
                    // A title containing neither kids nor teens is reported as mature, and one
                    // containing both counts as kids because that test runs first.
                    title.lowercase().contains("kids") -> "kids"
                    title.lowercase().contains("teens") -> "teens"
                    else -> "mature"
                }
                sendEvent.put("message", message)
                sendDHEvent(context, "engagement", null, null, UserPrefs.getInstance(context!!).eventSection, sendEvent, true)

                onCheckedChange(it)
            },
            colors = SwitchDefaults.colors(
                checkedThumbColor = colorResource(R.color.button_gold),
                checkedTrackColor = colorResource(R.color.button_gold),
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = Color.DarkGray
            )
        )

    }
}


/**
 * State follows two tracks. selectedRatingIndex decides which switches are on, while
 * selectedIndexArray lists the chosen levels that drive the submit button and the age rating sent
 * on.
 */
@Composable
fun ParentalControlView(
    navController: NavController,
    activityFrom:String
) {
    val context= LocalContext.current
    // The stored category seeds selectedCategory and is rewritten on every switch-on and on
    // submit. Kids & Family is used when nothing is stored yet.
    val sharedPref = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
    val savedCategory = sharedPref.getString("selectedCategory", "Kids & Family")
    var selectedCategory by rememberSaveable { mutableStateOf(savedCategory) }
    // remember keeps one opened database and one userDetails read for this composition instead of
    // repeating them on every recomposition.
    val db= remember { MagazineDatabase(context).openDatabase() }
    // 8 is the fallback rating. categoryIndexForAge maps it to 2, so a blank or non-positive
    // stored rating shows all three switches on.
    var selectedAgeRating by remember { mutableIntStateOf(8) }
    var ratingLabel by remember { mutableStateOf("") }
    // -1 means no level is chosen and all switches are off. It stays -1 when the stored rating is
    // null, because the load effect then changes nothing.
    var selectedRatingIndex by remember { mutableIntStateOf(-1) }
    var getFromDb by remember { mutableStateOf(true) }
    val userDetails = remember { db.getUserDetails() }
    var isChanged by remember { mutableStateOf(false) }
    // These are plain lists, not Compose state, so changing them alone does not recompose. Each
    // toggle also assigns selectedRatingIndex, which changes its value in every case, and the
    // submit button's enabled check is then re-read. originalSelectedIndexArray is the load-time
    // snapshot and is not changed afterwards.
    val selectedIndexArray = remember { arrayListOf<Int>() }
    val originalSelectedIndexArray = remember { arrayListOf<Int>() }
    // Keyed on Unit, so this runs once when the screen enters composition. The event section is
    // set first so that the view event below reads the parental control section.
    LaunchedEffect(Unit) {
        UserPrefs.getInstance(context!!).setEventSection(AppConstants.PARENTAL_CONTROL_SECTION)
        val sendEvent: HashMap<String, String> = HashMap()
        sendEvent.put("feature_name", "page")
        sendEvent.put("interaction_type", "view")
        sendEvent.put("feature_type", "parental_control")
        sendEvent.put("ui_type", "fullscreen")
        sendEvent.put("action", "")
        sendEvent.put("section", UserPrefs.getInstance(context!!).eventSection.replaceFirst(Regex("^mg_"), ""))
        sendEvent.put(
            "referrer",
            if (activityFrom.contains("HomeActivity")) "age_rating_card" else "settings"
        )
        sendEvent.put("message", "")
        sendDHEvent(context, "engagement", null, null, UserPrefs.getInstance(context!!).eventSection, sendEvent, true)

    }
    // Setting getFromDb to false first makes this a one-time load; the relaunch caused by the new
    // key value finds it false and does nothing.
    LaunchedEffect(getFromDb) {
        if(getFromDb)
        {
            getFromDb=false
            // A null rating skips everything. A blank rating forces 8, a positive number is used
            // as is, and zero or a negative number leaves the default 8 in place.
            if (userDetails.ageRating != null) {
                if(userDetails.ageRating!!.isBlank())
                    selectedAgeRating=8
                else if (userDetails.ageRating!!.toInt() > 0) {
                    selectedAgeRating = (userDetails?.ageRating ?: "8").toInt()
                }
                selectedRatingIndex = categoryIndexForAge(selectedAgeRating)
                selectedCategory=ContentRatingHelper.getContentRatingTitle(selectedRatingIndex)
                // Only an index above 0 fills the lists with every level up to it. Example: a
                // stored 6 gives index 1 and lists [0, 1]. A stored 3 gives index 0 but leaves
                // both lists empty.
                if (selectedRatingIndex > 0) {
                    for (i in 0..selectedRatingIndex) {
                        selectedIndexArray.add(i)
                    }
                    originalSelectedIndexArray.addAll(selectedIndexArray)
                }
            }
        }

    }
    // The toggles are local functions so they can write the state declared above. Each switch-on
    // persists the category at once, so the stored value can change even if submit is never
    // pressed.
    BaseScreen {
        // Switching kids off clears every level and sets index -1, which turns all three switches
        // off. Switching it on from that state gives the list [0].
        fun toggleKids(isChecked: Boolean) {
            if (isChecked) {
                selectedIndexArray.add(0)
                selectedRatingIndex = 0
                selectedCategory = "Kids & Family"
                sharedPref.edit()
                    .putString("selectedCategory", "Kids & Family") // the value you want to save
                    .apply()
            } else {
                selectedIndexArray.clear()
                selectedRatingIndex = -1
            }
        }

        // Turning teens on sets index 1, which also shows kids as on. Turning it off removes the
        // values 1 and 2 (remove takes an element here, not a position) and drops back to index 0.
        fun toggleTeens(isChecked: Boolean) {
            if (isChecked) {
                selectedIndexArray.add(1)
                selectedRatingIndex = 1
                selectedCategory = "Teens"
                sharedPref.edit()
                    .putString("selectedCategory", "Teens") // the value you want to save
                    .apply()
            } else {
                selectedIndexArray.remove(1)
                selectedIndexArray.remove(2)
                selectedRatingIndex = 0
            }
        }

        // Turning mature on adds 1 first when it is absent, so the list stays cumulative: [0]
        // becomes [0, 1, 2]. Turning it off removes only 2 and leaves index 1.
        fun toggleMature(isChecked: Boolean) {
            if (isChecked) {
                if (!selectedIndexArray.contains(1)) selectedIndexArray.add(1)
                selectedIndexArray.add(2)
                selectedRatingIndex = 2
                selectedCategory = "Mature Content"
                sharedPref.edit()
                    .putString("selectedCategory", "Mature Content") // the value you want to save
                    .apply()
            } else {
                selectedIndexArray.remove(2)
                selectedRatingIndex = 1
            }
        }

        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .fillMaxSize()
        ) {

            AppTopBar(
                title = stringResource(id = R.string.content_preference),
                navController = navController,
                dataMap = mapOf("OS" to "Android", "Landing Page" to "Settings Page", "Engagement" to "Back", "Page" to "Settings Page")
            )
            Divider(
                color = colorResource(R.color.gray_color),
                thickness = 1.dp
            )

            SpacerH10()
            // weight(1f) gives the scrolling list the space left above the submit button, so the
            // button stays on screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(10.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .background(
                            MaterialTheme.colorScheme.surface,
                            shape = RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 4.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Image(
                        painter = painterResource(R.drawable.parental_info),
                        contentDescription = "",
                        modifier = Modifier
                            .size(25.dp)
                            .align(Alignment.Top)
                            .padding(top = 7.dp)
                    )

                    Spacer(Modifier.width(5.dp))
                    TextHindRegular(
                        text = stringResource(id = R.string.parental_content),
                        modifier = Modifier.weight(1f)
                    )
                }
                SpacerH10()
                // Checked states all derive from one index: kids is on at 0 or above, teens at 1
                // or above, and mature only at 2.
                ParentalControlItem(
                    title = stringResource(id = R.string.kids_family),
                    content = stringResource(id = R.string.choose_content_kids),
                    checked = selectedRatingIndex >= 0,activityFrom=activityFrom,
                    onCheckedChange = { toggleKids(it) }
                )
                Divider(
                    color = colorResource(R.color.parental_divider),
                    thickness = 1.dp
                )
                SpacerH10()


                ParentalControlItem(
                    title = stringResource(id = R.string.teen),
                    content = stringResource(id = R.string.choose_content_teens),    activityFrom=activityFrom,
                    checked = selectedRatingIndex >= 1,
                    onCheckedChange = { toggleTeens(it) }
                )
                Divider(
                    color = colorResource(R.color.parental_divider),
                    thickness = 1.dp
                )
                SpacerH10()

                ParentalControlItem(
                    title = stringResource(id = R.string.plus),
                    content = stringResource(id = R.string.choose_content_mature),    activityFrom=activityFrom,
                    checked = selectedRatingIndex == 2,
                    onCheckedChange = { toggleMature(it) }
                )
                Divider(
                    color = colorResource(R.color.parental_divider),
                    thickness = 1.dp
                )

            }
            // Enabled only when the chosen levels differ from the loaded snapshot and are not
            // empty. Lists compare element by element in order, so turning teens off and on again
            // from [0, 1] yields [0, 1] and keeps the button disabled. With a stored 3, kids shows
            // on but the button stays disabled until kids is switched off and on, giving [0].
            filledButton(stringResource(id = R.string.submit),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(50.dp)
                    .navigationBarsPadding(),
                color = colorResource(R.color.linkColorNew),
                textColor = Color.White,
                enabled = selectedIndexArray != originalSelectedIndexArray && selectedIndexArray.isNotEmpty(),
                onClick = {
                    sharedPref.edit()
                        .putString("selectedCategory", selectedCategory) // the value you want to save
                        .apply()
                    val ageRate = if (selectedIndexArray.contains(2)) {
                        // The highest level in the list picks the rating passed to the PIN route:
                        // 8, 6 or 4. categoryIndexForAge maps these back to indices 2, 1 and 0.
                        8
                    } else if (selectedIndexArray.contains(1)) {
                        6
                    } else {
                        4
                    }
                    navController.navigateTo(Route.ParentalPin.route + "/" + ageRate)
                })
        }
    }
}

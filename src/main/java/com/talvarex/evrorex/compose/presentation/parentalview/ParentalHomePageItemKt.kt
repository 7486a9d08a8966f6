/*
 * Renders a parental content-preference screen: a header, a three-tile picker, a description of
 * the current choice, and a submit button whose label and hint depend on sign-in and parental PIN
 * state. ParentalHomePageItem opens the magazine database, derives a starting category from the
 * stored age rating, and keeps the chosen category as local Compose state. ContentPreferenceGrid
 * draws the tiles and reports taps through sendParentalEvent, which sends an engagement event
 * before passing the label back to onSelect. The button turns the chosen category into a number
 * and hands it to onClick.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import com.talvarex.evrorex.compose.components.SpacerH20
import com.talvarex.evrorex.compose.components.SpacerH10
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DeviceConfiguration
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.MgzBaseText
import com.talvarex.evrorex.compose.components.PrimaryButton
import com.talvarex.evrorex.compose.components.SectionSpacer
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.sendDHEvent
import app.database.MagazineDatabase
import java.util.Locale
import theme.bordersPrimary
import theme.infoBackgroundDark
import theme.infoBackgroundLight

/**
 * The selection lives only in this composable's remembered state, and the caller learns of it only
 * when the button is pressed, through onClick with 4, 6 or 8.
 */
@Composable
fun ParentalHomePageItem(
    viewModel: ParentalHomeViewModel,
    onClick: (Int?) -> Unit
) {
    viewModel.stateFlow.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // remember keeps one opened database for the life of this composition, so recompositions do
    // not reopen it. The same instance serves the rating lookup and both userID checks below.
    val db = remember { MagazineDatabase(context).openDatabase() }
    // initialCategory holds the default derived from the rating, and selectedCategory starts from
    // it and then follows taps. Both start empty, which marks no tile and shows the generic
    // age-rating text until the effect runs.
    var initialCategory by remember { mutableStateOf("") }
    var selectedCategory by remember { mutableStateOf("") }

    // The effect reruns whenever the age rating read during composition changes. For example,
    // rating "5" gives "Teens", and any value other than "1" to "6" falls to "Mature Content".
    // Nothing is set while the database is closed, so the empty defaults remain.
    LaunchedEffect(key1 = Unit, db.userDetails.ageRating) {
        if (db.database.isOpen) {
            // Map the stored age rating to one of the preference categories
            initialCategory = when (db.userDetails.ageRating) {
                "1", "2", "3", "4" -> "Kids & Family"
                "5", "6" -> "Teens"
                else -> "Mature Content"
            }
            // Writing selectedCategory here replaces any tap made before the effect ran or reran.
            selectedCategory = initialCategory
        }
    }
    Column (
        modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp),
        verticalArrangement = Arrangement.Center,

    ) {
        MgzBaseText(
            text = stringResource(R.string.choose_your_content).toUpperCase(LocaleList.current),
            fontSize = 14.sp,
            lineHeight = 23.sp
        )
        SpacerH10()
        HindText(text = stringResource(R.string.choose_category_content), lineHeight = 23.sp, fontSize = 14.sp)

        SpacerH10()
        HorizontalDivider(modifier = Modifier.width(50.dp), thickness = 1.dp, color = bordersPrimary)
        SectionSpacer()

        // Content Preference Grid
        ContentPreferenceGrid(
            selectedCategory = selectedCategory,
            onSelect = {
                selectedCategory = it
            }
        )
        SpacerH20()

        // Parental Control Text
        val categoryText = when (selectedCategory) {
            "Teens" -> stringResource(R.string.choose_content_teens)
            "Kids & Family" -> stringResource(R.string.choose_content_kids)
            "Mature Content" -> stringResource(R.string.choose_content_mature)
            else -> stringResource(R.string.choose_category_agerate_content)
        }
        // categoryText is chosen by the English literals above. A selection whose tile label is
        // not exactly one of them shows the generic age-rating text.
        HindText(
            text = categoryText,
            fontSize = 16.sp
        )
        SpacerH20()

        // The button maps the selection to a number for onClick: "Teens" gives 6, "Kids & Family"
        // gives 4, and anything else, including an empty selection, gives 8.
        Column(
            modifier = Modifier.padding(horizontal = 5.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This three-way choice is repeated for the hint below. A blank or missing userID
            // counts as signed out and takes precedence over the PIN check. Otherwise
            // isParentalPinSet chooses between the set-and-continue label and the update label.
            val buttonText = stringResource(
                if ((db.userDetails?.userID ?: "").isBlank()) R.string.continue_
                else if (!isParentalPinSet(context)) R.string.set_continue
                else R.string.update
            )

            // Button
            PrimaryButton(
                text = buttonText,
                backgroundColor = MaterialTheme.colorScheme.primary,
                textColor = MaterialTheme.colorScheme.onPrimary,
                onClick = {
                    onClick(
                        when (selectedCategory) {
                        "Teens" -> 6
                        "Kids & Family" -> 4
                        else -> 8
                    }
                    )
                }
            )
            SpacerH10()
            // The light info background is used only when neither the system theme nor the stored
            // dark_theme_enabled preference asks for dark. Either one switches it to the dark
            // background.
            Box(
                modifier = Modifier.background(
                    if (!isSystemInDarkTheme() && !UserPrefs.getInstance(context).getBooleanDefaultFalse("dark_theme_enabled")) infoBackgroundLight else infoBackgroundDark,
                    RoundedCornerShape(4.dp)
                )
            ) {
                // The branch order here is the same as for the button label, so the hint always
                // pairs with the matching button text.
                HindText(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    text = stringResource(
                        if ((db.userDetails?.userID ?: "").isBlank()) R.string.sign_in_apply
                        else if (!isParentalPinSet(context)) R.string.you_asked
                        else R.string.change_anytime
                    ),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
            SectionSpacer()
        }
    }
}

/**
 * This composable is stateless: the caller owns selectedCategory and receives taps through
 * onSelect. Each tile's label comes from a string resource and is also the value passed on when
 * that tile is tapped.
 */
@Composable
fun ContentPreferenceGrid(
    selectedCategory: String,
    onSelect: (String) -> Unit
) {
    val context = LocalContext.current
    val isTablet = DeviceConfiguration.isTablet()
    val items = listOf(
        Pair(
            stringResource(R.string.kids_family),
            painterResource(id = R.drawable.kids_family)
        ),
        Pair(stringResource(R.string.teen), painterResource(id = R.drawable.teens_content)),
        Pair(stringResource(R.string.plus), painterResource(id = R.drawable.mature_content))
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A tile is marked as selected only when its resource label equals selectedCategory
        // exactly, including case.
        items.forEach { (label, drawable) ->
            val isSelected = selectedCategory == label

            // weight(1f) gives the three tiles equal widths after the two 12dp gaps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // The tap goes through sendParentalEvent, which sends the event first and
                        // then calls onSelect with this tile's label.
                        sendParentalEvent(context,label, onSelect)
                    }
                    .background(Color.Transparent),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The image is 140dp high on tablets and 120dp otherwise. Crop fills the full
                // width without distortion, cutting off whatever overflows.
                Image(
                    painter = drawable,
                    contentDescription = label,
                    modifier = Modifier
                        .then(Modifier.height(if (isTablet) 140.dp else 120.dp))
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop
                )
                // Darkening overlay so the label stays readable over the image
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(
                            Brush.verticalGradient(
                                colorStops = arrayOf(
                                    0f to Color.Transparent,
                                    0.3f to Color.Transparent,
                                    1f to Color(0xCC000000)
                                ),
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY
                            )
                        )
                )
                // The check icon is drawn after the gradient overlay, so it sits centred on the
                // image without being darkened.
                if (isSelected) {
                    Icon(
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = Color(0xFFFFD700),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(8.dp)
                            .size(24.dp)
                    )
                }
                // The label is drawn last, on the darkest band of the gradient at the bottom. When
                // selected, it takes the icon's tint and switches to bold.
                Text(
                    text = label,
                    color = if (isSelected) Color(0xFFFFD700) else Color.White ,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 8.dp)
                )
            }
        }
    }
}

/**
 * Sends the tile-tap analytics event and then forwards the category. onSelect runs only after
 * sendDHEvent returns, so the selection changes after the event call.
 */
private fun sendParentalEvent(context: Context, category: String,onSelect: (String) -> Unit){
    // Every key except section and message is a fixed literal, identical for each tap.
    val eventParam: HashMap<String, String> = HashMap<String, String>()
    eventParam["feature_name"] = "card"
    eventParam["interaction_type"] = "action"
    eventParam["feature_type"] = "parental_control"
    eventParam["ui_type"] = "in_feed_card"
    eventParam["action"] = "ON"

    // Only a leading "mg_" is stripped, so "mg_home" becomes "home" and a section without that
    // prefix passes through unchanged. The unstripped section is still what goes to sendDHEvent
    // below.
    eventParam["section"] = UserPrefs.getInstance(context).getEventSection().replaceFirst("^mg_".toRegex(), "")
    eventParam["referrer"] = "age_rating_card"
    // The label is classified by substring after lowercasing with Locale.ROOT, which keeps the
    // result independent of the device language's case rules. A label containing "kids" gives
    // "kids"; otherwise one containing "teens" gives "teens"; every other label is reported as
    // "mature".
    eventParam["message"] = if (category.lowercase(Locale.ROOT).contains("kids")) {
        "kids"
    } else if (category.lowercase(Locale.ROOT).contains("teens")) {
        "teens"
    } else {
        "mature"
    }
    sendDHEvent(context,"engagement",null,null,UserPrefs.getInstance(context).getEventSection(),eventParam,true)
    onSelect(category)
}

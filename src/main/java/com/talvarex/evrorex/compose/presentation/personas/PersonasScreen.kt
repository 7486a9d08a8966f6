/*
 * Builds a persona picker from PersonasViewModel state, finding the Industry and Technology groups
 * by title and showing at most one of them expanded as a three-column tile grid. A tile tap
 * updates screen-local state (the selected cat_id and a JSON copy tagged with cat_type) and sends
 * events through trackPersonaSelection and trackPersonaEngagement. The primary footer button
 * writes the held JSON through the ViewModel and SharedPreferences, then calls the onClick
 * callback. Skip records analytics and starts HomeActivity. The "AppPrefs" flags
 * APP_FIRST_TIME_PERSONA and isSkipped decide the button text and which footer controls appear.
 */
package com.talvarex.evrorex.compose.presentation.personas

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.talvarex.evrorex.HomeActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.ButtonsScreen
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.TextHindBold
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.models.PersonaModelNew
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.sendDHEvent
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * =============================================================================================
 *  PersonasScreen (Compose)
 * ---------------------------------------------------------------------------------------------
 *  Purpose:
 *   - Renders the "Personas" selection experience, backed by `PersonasViewModel`.
 *   - Displays two groups: Industry and Technology. Only one can be expanded at a time.
 *   - Persists selection, logs analytics, and navigates to `HomeActivity` on Skip.
 *
 *  Navigation:
 *   - Skip → starts `HomeActivity`, sets `isSkipped = true` in SharedPreferences.
 * =============================================================================================
 */

/**
 * Formats and emits engagement analytics for the Personas flow.
 * Sends the current persona, action, category and step using `sendUserEventDefaults`.
 *
 * Where used:
 *  - Fired on select/unselect from the persona tiles and on save/skip from the footer.
 *
 * Key params:
 *  @param context    Android context to access UserPrefs and send analytics.
 *  @param personaJson JSON string of the persona item (expected to include `cat_id`, `title`, `category`).
 *  @param viewModel  To persist selections when `action == "done"`.
 *  @param isUnselect When true, `current_step` = "onbording" else "change".
 *  @param action     Event type: "selected" | "unselected" | "save" | "skip".
 *  @param category   Expanded persona group (Industry/Technology), used for analytics slot.
 *
 * Side effects:
 *  - If `action == "done"`, saves persona to ViewModel (cat_id and full JSON).
 */
private fun trackPersonaSelection(
    context: Context,
    personaJson:String?,
    viewModel: PersonasViewModel,
    isUnselect: Boolean,
    action: String?,
    category: String?
) {
    // Values are nullable because action and category come straight from callers, and the map is
    // sent even when parsing below fails, so keys may be missing.
    val propertyMap = mutableMapOf<String, String?>()
    // A null personaJson becomes "" here, which routes it to the else branch.
    val json = personaJson ?: ""

    try {
        if (json.isNotEmpty()) {
            // JSONObject throws JSONException on malformed text before any key is set; the catch
            // below swallows it, so the event is still sent with an empty property map.
            val persona = JSONObject(json)
            // optString returns the given "" default when a key is absent, so a missing cat_id or
            // title never throws.
            val catId = persona.optString("cat_id", "")
            val title = persona.optString("title", "")
            persona.optString("category", "")
            // Only the action string "done" persists through the ViewModel; every other action
            // only fills the analytics map.
            if (action=="done"){
                viewModel.savePersonas(context, catId)
                viewModel.saveSelectedPersona(json)
            }
            propertyMap["current_persona"] = title
            propertyMap["action"] = action
            propertyMap["persona_category"] = category
            // isUnselect carries the caller's first-visit flag: true gives "onbording", false
            // gives "change".
            propertyMap["current_step"] = if (isUnselect) "onbording" else "change"
        } else {
            // Here json is empty, so personaJson is either null or "": toString gives "null" for
            // null and "" for the empty string, and that becomes current_persona.
            propertyMap["current_persona"] = personaJson.toString()
            propertyMap["action"] = action
            propertyMap["persona_category"] = category
            propertyMap["current_step"] = if (isUnselect) "onbording" else "change"
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Sent after the try block, so it fires on every call, including empty or unparseable input;
    // the user preference comes from UserPrefs.
    sendDHEvent(
        context,
        "persona_selection",
        viewModel.repository.sessionStore.userDetails,
        null,
        UserPrefs.getInstance(context).userPreference,
        propertyMap,
        true
    )
}
/**
 * Sends an engagement event via AppUtils for selecting or unselecting a persona.
 *
 * @param context        Needed by AppUtils to send.
 * @param selectPersonas JSON string of persona item.
 * @param selected       Engagement label (e.g., "selected"/"unselected").
 */
fun trackPersonaEngagement(
    context: Context,
    selectPersonas:String,
    selected: String
) {
    // Builds the engagement map for AppUtils.trackMagazineViewed; both branches set the same four
    // keys and differ only in how the first half of the Engagement label is chosen.
    val eventMap = HashMap<String, String>()
    try {
        if (selectPersonas.isNotEmpty()) {
            val persona = JSONObject(selectPersonas)
            persona.optString("cat_id", "")
            val title = persona.optString("title", "")

            eventMap["OS"] = "Android"
            // For a persona titled "Finance" and the label "selected", this yields
            // "Finance-selected"; a missing title gives "-selected".
            eventMap["Engagement"] = "${title}-${selected}"
            eventMap["Page"] = "mg_persona_selection"
            eventMap["Landing Page"] = "NA"

            AppUtils.trackMagazineViewed(context, eventMap)
        }
        else{
            eventMap["OS"] = "Android"
            // This branch runs only for an empty string, so the label is "-" plus the action, for
            // example "-unselected".
            eventMap["Engagement"] = "${selectPersonas}-${selected}"
            eventMap["Page"] = "mg_persona_selection"
            eventMap["Landing Page"] = "NA"

            AppUtils.trackMagazineViewed(context, eventMap)
        }

    } catch (e: Exception) {
        // A JSONException from malformed input lands here before trackMagazineViewed runs, so no
        // engagement event is sent.
        e.printStackTrace()
    }

}


/**
 * Draws the tiles of the given groups three per row and reports taps through onClick, passing the
 * item to select or null to clear. A tile counts as selected when its cat_id equals selectedCatId,
 * so a null selectedCatId shows every tile dimmed. Each tap also fires both analytics helpers with
 * the item's serialized JSON, passing isSelected as the unselect flag and personaTitle as the
 * category.
 */
@Composable
fun PersonaItem(
    personaTitle: String,
    isSelected: Boolean,
    viewModel: PersonasViewModel,
    personas: List<PersonaModelNew.Data>,
    selectedCatId : String?,
    onClick: (PersonaModelNew.Data.Item?) -> Unit
) {

    val context = LocalContext.current
    // Items from all passed groups are merged into one list; the screen passes a single group, so
    // this is that group's items in order.
    val allItems = personas.flatMap { it.items }

    val itemsPerRow = 3
    // chunked splits the list into rows of up to three: seven items give rows of 3, 3 and 1.
    val rowItems = allItems.chunked(itemsPerRow)

    // Used as the tile height, not a width; the filler spacers use it too, so short rows keep the
    // same height.
    val itemWidth = 190.dp // height of each tile
    // spacing between columns
    val horizontalPadding = 8.dp
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 8.dp, vertical = 8.dp)
    ) {
        rowItems.forEach { rowList ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp)
                    .padding(vertical = 4.dp), // row spacing
                horizontalArrangement = Arrangement.spacedBy(horizontalPadding)
            ) {
                rowList.forEach { item ->
                    val itemIsSelected = selectedCatId == item.cat_id
                    // weight(1f) across three slots gives each tile a third of the row minus the
                    // 8.dp gaps, even in a short row, because of the filler spacers below.
                    Column(
                        modifier = Modifier
                            .weight(1f) // each item takes 1/3 of row width
                            .height(itemWidth)
                            .clickable {
                                // Tapping the selected tile clears the selection, any other tile selects it
                                if (itemIsSelected) {
                                    // The parent clears its selection first; the JSON below still
                                    // describes the tapped item, so the unselect event names what
                                    // was removed.
                                    onClick(null)

                                    val json = Json.encodeToString(PersonaModelNew.Data.Item.serializer(), item)

                                    // isSelected is passed as isUnselect; the screen supplies its
                                    // first-visit flag here, so current_step is "onbording" on a
                                    // first visit and "change" otherwise, for both select and
                                    // unselect.
                                    trackPersonaSelection(
                                        context,
                                        json,
                                        viewModel,
                                        isUnselect = isSelected, action = "unselected", personaTitle
                                    )
                                    trackPersonaEngagement(context, json, "unselected")
                                } else {
                                    // Selecting a different tile replaces the previous selection
                                    // in the parent; no unselect event is sent for the tile that
                                    // loses it.
                                    onClick(item)

                                    val json = Json.encodeToString(PersonaModelNew.Data.Item.serializer(), item)

                                    trackPersonaSelection(
                                        context,
                                        json,
                                        viewModel,
                                        isUnselect = isSelected, "selected", personaTitle
                                    )
                                    trackPersonaEngagement(context, json, "selected")
                                }
                            }
                            .border(
                                1.dp,
                                if (itemIsSelected) colorResource(id = R.color.gold_shadow) else Color.Transparent,
                                RoundedCornerShape(8.dp)
                            )
                            .alpha(if (itemIsSelected) 1f else 0.3f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Coil loads icon_url asynchronously into a fixed 130.dp area, cropped to
                        // fill, so tiles keep their size while images load.
                        AsyncImage(
                            model = item.icon_url,
                            contentDescription = "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .height(130.dp),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The title turns bold for the selected tile, which also gets the gold
                        // border and full opacity; other tiles are drawn at 30% opacity.
                        TextHindRegular(
                            text = item.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 4.dp, end = 4.dp), // text spacing
                            fontSize = 12.sp,
                            fontFamily = if (itemIsSelected) FontFamily(Font(R.font.hindbold)) else FontFamily(Font(R.font.hindregular)),
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // Fill empty space if row is not full
                repeat(itemsPerRow - rowList.size) {
                    // In the seven-item example the last row gets two of these, so its single tile
                    // stays a third wide instead of stretching across the row.
                    Spacer(modifier = Modifier
                        .weight(1f)
                        .height(itemWidth))
                }
            }
        }
    }

}

/**
 * Hosts the persona picker. It keeps the working selection in local state, seeded from and reset
 * by the ViewModel's selectedPersonas and selectedPersonaId, and writes it back through the
 * ViewModel only when the primary button is pressed. onClick runs after that button's work, even
 * if the work threw; Skip never calls it.
 */
@Composable
fun PersonasScreen(
    viewModel: PersonasViewModel = viewModel(),
    onClick : () -> Unit
) {
    /**
     * Collects the ViewModel's state so that the UI re-renders
     * on every state update automatically.
     */
    val state by viewModel.state.collectAsStateWithLifecycle()

    var industrySelected by rememberSaveable { mutableStateOf(true) }
    var technologySelected by rememberSaveable { mutableStateOf(true) }

    // JSON of the currently chosen persona item
    var personaJson by rememberSaveable(state.selectedPersonas) {
        // Keyed on state.selectedPersonas: local edits survive recomposition and configuration
        // change, but whenever the ViewModel emits a different value the local JSON is reset to
        // it.
        mutableStateOf(state.selectedPersonas)
    }

    // Finds "Industry" and "Technology" groups out of the backend payload.
    val industryGroup = state.personaGroups.find {
        // Matching is case-insensitive and takes the first match; if no group has this title, the
        // section header still shows but its grid never does.
        it.title.equals("Industry", ignoreCase = true)
    }
    val technologyGroup = state.personaGroups.find {
        it.title.equals("Technology", ignoreCase = true)
    }

    val context = LocalContext.current
    // This is the same "AppPrefs" file that the footer's appPrefs opens, so the first-time flag
    // written by Save and by Skip is the one read here.
    val sharedPrefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // Read when the screen enters composition; false written later by Save or Skip is seen only
    // after a later entry re-reads the preference.
    val isFirstTime by remember { mutableStateOf(sharedPrefs.getBoolean("APP_FIRST_TIME_PERSONA", true)) }
    // Currently expanded group title ("Industry" | "Technology" | null)
    var expandedSection by rememberSaveable { mutableStateOf<String?>(null) }

    // cat_id of the currently selected item
    var selectedId by remember(state.selectedPersonaId) {
        // Keyed on state.selectedPersonaId, so a new value from the ViewModel replaces any local
        // tap; it also keys the LaunchedEffect below, which reruns on every tap.
        mutableStateOf(state.selectedPersonaId)
    }

    // Automatically expand section when the selected persona is available
    LaunchedEffect(industryGroup, technologyGroup, selectedId) {
        // A null selection leaves expandedSection unchanged, so deselecting a tile keeps its
        // section open and a first visit without a saved persona starts fully collapsed.
        val selected = selectedId?.trim() ?: return@LaunchedEffect

        // Until a group has loaded there is nothing to search; the effect runs again when a group
        // key changes.
        if (industryGroup == null && technologyGroup == null) return@LaunchedEffect

        // Yields "Industry" only when the group has a non-empty items list that contains the
        // trimmed selected cat_id; otherwise it yields null.
        val industrySelectedItem = industryGroup?.let { group ->
            group.items
                ?.takeIf { items -> items.isNotEmpty() }
                ?.takeIf { items ->
                    items.any { it.cat_id.trim() == selected }
                }
                ?.let { "Industry" }
        }

        // Same test against Technology. If both groups hold the id, Industry wins in the
        // expression below; if neither does, for example id "42" found nowhere, Technology opens
        // by default.
        val techSelectedItem = technologyGroup?.let { group ->
            group.items
                ?.takeIf { items -> items.isNotEmpty() }
                ?.takeIf { items ->
                    items.any { it.cat_id.trim() == selected }
                }
                ?.let { "Technology" }
        }

        // Expand the Industry section if it holds the selection, otherwise Technology
        expandedSection = (industrySelectedItem ?: techSelectedItem ?: "Technology")
    }

    // The footer is passed as bottomBar, so it stays pinned while the LazyColumn in the content
    // slot scrolls; innerPadding keeps the list clear of it.
    Scaffold(
        // Fills background with Material You surface color for proper theme parity.
        containerColor = MaterialTheme.colorScheme.background,
        /**
         * Footer with primary action (Continue/Save) and optional Skip
         */
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 10.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Captured here because the click lambdas below run outside composition and cannot
                // read CompositionLocals.
                val localContext = LocalContext.current
                val lifecycleOwner = LocalLifecycleOwner.current

                // Sends page-view analytics each time the screen resumes
                DisposableEffect(lifecycleOwner) {
                    // A newly added observer is brought up to the lifecycle's current state, so if
                    // the screen is already resumed, ON_RESUME arrives at once. Each later resume,
                    // such as coming back from another activity, sends the page view again.
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            val pageMap = HashMap<String, String>()
                            pageMap["OS"] = "Android"
                            pageMap["Page"] = "mg_persona_selection"
                            // Two page-view events go out per resume: one through
                            // AppUtils.trackPageView and one through sendDHEvent, with the page
                            // name in the slot that trackPersonaSelection fills with the user
                            // preference.
                            AppUtils.trackPageView(localContext, pageMap)
                            val eventParams = hashMapOf(
                                "OS" to "Android",
                                "event_section" to "mg_persona_selection"
                            )
                            sendDHEvent(
                                localContext,
                                "page_view",
                                viewModel.repository.sessionStore.userDetails,
                                null,
                                "mg_persona_selection",
                                eventParams,
                                true
                            )
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    // Returning the handle lets Compose call dispose when the footer leaves
                    // composition or lifecycleOwner changes, which removes the observer so no
                    // further page views are sent.
                    PersonaLifecycleHandle(lifecycleOwner, observer)
                }

                // Primary action: first visit shows "Continue", otherwise "Save".
                ButtonsScreen(
                    text = stringResource(id = if (isFirstTime) R.string.continue_ else R.string.save),
                    onClick = {
                        try {
                            // personaJson holds the last tapped item with cat_type added, "" after
                            // a deselect, or the ViewModel's value when nothing was tapped.
                            val json = personaJson ?: ""
                            if (json.isNotEmpty()) {
                                val persona = JSONObject(json)
                                val catId = persona.optString("cat_id", "")
                                val title = persona.optString("title", "")
                                // savePersonas runs first, so the cat_id is stored even if a later
                                // step in this block throws.
                                viewModel.savePersonas(localContext, catId)
                                // expandedSection.toString() gives "null" when both sections are
                                // collapsed, and that string is sent as the category.
                                trackPersonaSelection(
                                    localContext,
                                    personaJson,
                                    viewModel,
                                    isUnselect = isFirstTime, action = "save",
                                    expandedSection.toString()
                                )
                                // EvrorexPrefs is a separate file from AppPrefs. It receives both
                                // the cat_id and title of the saved persona.
                                val evrorexPrefs = localContext.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE)
                                evrorexPrefs.edit()
                                    .putString("selected", catId)
                                    .putString("selected_title", title)
                                    .apply()
                                val eventMap = HashMap<String, String>()
                                eventMap["OS"] = "Android"
                                eventMap["Engagement"] = "save"
                                eventMap["Page"] = "mg_persona_selection"
                                eventMap["Landing Page"] = "Home Page"
                                AppUtils.trackMagazineViewed(localContext, eventMap)
                                // The full JSON, including cat_type, is stored last, after the
                                // prefs write and the analytics.
                                viewModel.saveSelectedPersona(json)
                            } else {
                                // With nothing selected, both ViewModel stores receive "" and no
                                // save analytics are sent.
                                viewModel.savePersonas(localContext, "")
                                viewModel.saveSelectedPersona("")
                            }
                        } catch (e: Exception) {
                            // Malformed JSON throws at JSONObject before anything is saved; the
                            // exception is only printed, and control falls through to onClick and
                            // the first-time flag write.
                            e.printStackTrace()
                        }
                        onClick()
                        sharedPrefs.edit()
                            .putBoolean("APP_FIRST_TIME_PERSONA", false).apply()
                    }
                )
                SpacerH10()
                /**
                 * Footer controls:
                 *  - Skip (only shows if `isSkipped == false`): tracks analytics, persists
                 *    `isSkipped = true`, clears the first-time persona flag, and navigates to Home.
                 */
                val appPrefs = localContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                // Read once per entry into composition; the click below sets it to true, so Skip
                // disappears immediately without waiting for the preference to be re-read.
                var isSkipped by remember { mutableStateOf(appPrefs.getBoolean("isSkipped", false)) }
                if (!isSkipped) { // Only show Skip if isSkipped is false
                    TextHindRegular(
                        text = "Skip",
                        modifier = Modifier
                            .padding(bottom = 5.dp)
                            .clickable {

                                // Skip reports the JSON currently held, so a persona that was
                                // tapped but not saved is still named, while nothing is persisted
                                // through the ViewModel.
                                trackPersonaSelection(
                                    localContext,
                                    personaJson,
                                    viewModel,
                                    isUnselect = isFirstTime, action = "skip",
                                    expandedSection.toString()
                                )
                                val eventMap = HashMap<String, String>()
                                eventMap["OS"] = "Android"
                                eventMap["Engagement"] = "skip"
                                eventMap["Page"] = "mg_persona_selection"
                                eventMap["Landing Page"] = "Home Page"
                                AppUtils.trackMagazineViewed(localContext, eventMap)
                                // isSkipped stays true in AppPrefs, so Skip is hidden on every
                                // later visit and the remove_persona text below can appear
                                // instead.
                                appPrefs.edit().putBoolean("isSkipped", true)
                                    .apply()
                                isSkipped =
                                    true // Update local state to recompose and hide the button
                                appPrefs.edit()
                                    .putBoolean("APP_FIRST_TIME_PERSONA", false).apply()
                                // HomeActivity is started from this context with no flags, and the
                                // onClick callback is not called on this path.
                                localContext.startActivity(
                                    Intent(
                                        localContext,
                                        HomeActivity::class.java
                                    )
                                )
                            },
                        fontSize = 17.sp
                    )
                }
                // Shown only after a skip and while a persona JSON is held; it is plain text with
                // no click handler.
                if (!personaJson.isNullOrEmpty() && isSkipped) {
                    TextHindRegular(
                        text = stringResource(id = R.string.remove_persona),
                        modifier = Modifier.padding(bottom = 5.dp),
                        fontSize = 17.sp
                    )
                }

            }

        }
    ) { innerPadding ->
        /**
         * Main scrollable content:
         *  - Header & narrative copy
         *  - Industry section (header + items)
         *  - Technology section (header + items)
         */
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Top small spacer
            item {
                Spacer(modifier = Modifier.height(50.dp))
            }

            // Narrative intro
            item {
                Column  (modifier=Modifier.padding(20.dp)){
                    TextHindBold(text = stringResource(R.string.personal_header))
                    SpacerH10()
                    TextHindRegular(
                        text = stringResource(R.string.personal_sub_header),
                        fontSize = 18.sp
                    )
                    SpacerH10()
                    TextHindRegular(
                        text = stringResource(R.string.select_you_interest),
                        fontSize = 17.sp
                    )
                }
            }

            item { SpacerH10() }

            // Industry section header
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp)
                        .clickable {
                            // A single shared expandedSection string means opening Industry closes
                            // Technology; tapping the open header sets null, which collapses both.
                            expandedSection =
                                if (expandedSection == "Industry") null else "Industry"
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    TextHindBold(text = stringResource(id = R.string.indutry), modifier = Modifier.weight(1f).padding(start=5.dp), fontSize = 20.sp)
                    // The arrow drawable follows expandedSection: down_arrow when this section is
                    // open, drop otherwise.
                    Image(
                        modifier = Modifier
                            .size(20.dp)
                            .padding(2.dp),
                        painter = painterResource(id = if (expandedSection == "Industry") R.drawable.down_arrow else R.drawable.drop),
                        contentDescription = ""
                    )
                }
            }
            item { SpacerH10() }
            item {
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Gray
                )
            }
            item { SpacerH10() }

            // The whole grid is one lazy item, so all tiles of the group are composed together;
            // nothing renders if the group was not found.
            if (expandedSection == "Industry" && industryGroup != null) {
                item {
                    // isSelected receives the first-visit flag, which PersonaItem forwards as the
                    // analytics unselect flag; personaTitle is always "Industry" here because this
                    // branch requires it.
                    PersonaItem(
                        selectedCatId = selectedId,
                        isSelected = isFirstTime,
                        personaTitle = expandedSection.toString(),
                        viewModel = viewModel,
                        personas = listOf(industryGroup),
                        onClick = { personaItem ->
                            if (personaItem != null) {
                                val json = Json.encodeToString(
                                    PersonaModelNew.Data.Item.serializer(),
                                    personaItem
                                )
                                // The serialized item is reparsed with org.json so that cat_type
                                // can be added; the held JSON then records which section the pick
                                // came from, and Save later passes it to saveSelectedPersona.
                                val personaObject = JSONObject(json)
                                personaObject.put("cat_type", "Industry")
                                personaJson = personaObject.toString()
                                industrySelected = true
                                technologySelected = false
                                // Changing selectedId recomposes the grid with the new highlight
                                // and reruns the expand effect, which resolves back to Industry.
                                selectedId = personaItem.cat_id
                            } else {
                                // Deselect only clears local state; the ViewModel keeps its
                                // previous values until Save is pressed, which then stores "" for
                                // both.
                                selectedId = null
                                personaJson = ""
                            }
                        },
                    )
                }
                item { SpacerH10() }
            }

            // Technology section header
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp)
                        .clickable {
                            expandedSection =
                                if (expandedSection == "Technology") null else "Technology"
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    TextHindBold(text = stringResource(id = R.string.technology), modifier = Modifier.weight(1f).padding(start=5.dp), fontSize = 20.sp)
                    Image(
                        modifier = Modifier
                            .size(20.dp)
                            .padding(2.dp),
                        painter = painterResource(id = if (expandedSection == "Technology") R.drawable.down_arrow else R.drawable.drop),
                        contentDescription = ""
                    )
                }
            }
            item { SpacerH10() }
            item {
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Gray
                )
            }
            item { SpacerH10() }

            // Same structure as the Industry block, except that taps here also write EvrorexPrefs
            // directly.
            if (expandedSection == "Technology" && technologyGroup != null) {
                item {
                    PersonaItem(
                        selectedCatId = selectedId,
                        isSelected = isFirstTime,
                        personaTitle = expandedSection.toString(),
                        viewModel = viewModel,
                        personas = listOf(technologyGroup),
                        onClick = { personaItem ->
                            if (personaItem != null) {
                                val json = Json.encodeToString(
                                    PersonaModelNew.Data.Item.serializer(),
                                    personaItem
                                )
                                val personaObject = JSONObject(json)
                                personaObject.put("cat_type", "Technology")
                                personaJson = personaObject.toString()
                                technologySelected = true
                                industrySelected = false
                                // Reruns the expand effect, which resolves to Technology unless
                                // the same cat_id also appears in the Industry group.
                                selectedId = personaItem.cat_id
                                // In the Technology group the tapped cat_id is written to
                                // EvrorexPrefs "selected" immediately, before Save, and cleared to
                                // "" on deselect.
                                context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE).edit().putString("selected", personaItem.cat_id).apply()
                            } else{
                                context.getSharedPreferences("EvrorexPrefs", Context.MODE_PRIVATE).edit().putString("selected", "").apply()
                                selectedId= null
                                personaJson = ""
                            }
                        },
                    )
                }
            }
        }
    }
}

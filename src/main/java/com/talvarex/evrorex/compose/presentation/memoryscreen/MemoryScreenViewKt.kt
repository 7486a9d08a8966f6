/*
 * Renders a storage screen: a usage summary with a two-segment bar, an auto-clear switch with a
 * size threshold slider, and a list of stored items that can be selected and deleted.
 * MemoryScreenView collects the view model's items, cacheNames, selected and allSelected state,
 * parses the cacheNames strings into numbers for the text and the bar, and recomposes when any of
 * them changes. Each user action goes through a private handler. The handler first sends an
 * analytics map through AppUtils.trackEngagement, then calls the matching view model method or
 * writes SharedPreferences. The switch and slider values live both in saveable state and in the
 * "MyPrefs" preferences, and the handlers write every change to both.
 */
package com.talvarex.evrorex.compose.presentation.memoryscreen

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DividerLine
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH20
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.compose.components.mTopAppBar
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.getThemeColor
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap
import theme.UncheckedTrackColor

/**
 * Builds the whole screen from view model state plus two preference values. isTablet only chooses
 * the header: an app bar with back navigation on tablets, a centered title otherwise.
 */
@Composable
fun MemoryScreenView(modifier: Modifier, navHostController: NavController,viewModel: MemoryViewModel = viewModel() ,isTablet:Boolean) {
    val context = LocalContext.current
    // Preferences are read again on every recomposition. rememberSaveable uses these stored values
    // only when its state is first created, so afterwards the MutableStates drive the UI and the
    // handlers copy changes back to preferences.
    val preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
    val isChecked = preferences.getBoolean("isChecked", false)
    val isCheckedS = rememberSaveable {
        mutableStateOf(isChecked)
    }
    // The slider value is kept in MB, and 1024 is also the lowest value the slider allows.
    val sliderPosition = preferences.getFloat("slider_position", 1024f) // Default 1GB (1024MB)
    val sliderPositionS = rememberSaveable {
        mutableStateOf(sliderPosition)
    }
    // Here showDialog only changes the "select all" label color: after the row is tapped, the
    // label turns black and stays black.
    val showDialog = remember {
        mutableStateOf(false)
    }
    // Palette for the item dots. Each item picks a color with random() whenever it composes, so a
    // dot's color is not tied to its item.
    val colors = listOf(
        Color.LightGray, Color.Magenta, Color.DarkGray, Color.Gray, Color.Yellow
    )
    val items = viewModel.items.collectAsState()
    val storageInfo = viewModel.cacheNames.collectAsState()
    val selectedItems = viewModel.selected.collectAsState()
    val selectAll = viewModel.allSelected
    // currentDir keys the LaunchedEffect below, and nothing on this screen assigns it again.
    var currentDir by remember { mutableStateOf(getUserStorage(viewModel.preferences)) }
    // cacheNames is read by position as unit-carrying strings: index 0 is the content size (shown
    // in the memory_content text and as one bar segment), index 1 is the total, and index 2 is the
    // used amount.
    val list = (storageInfo.value)
    // Only "GB" is stripped, so a value such as "900 MB" does not parse and counts as 0.0. A null
    // list or a missing index also gives 0.0.
    val usedGB = (list?.getOrNull(2) as String?)?.replace("GB", "")?.trim()?.toDoubleOrNull() ?: 0.0
    // The 1.0 fallback applies when the total is missing or does not parse as a number.
    val totalGB =
        (list?.getOrNull(1) as String?)?.replace("GB", "")?.trim()?.toDoubleOrNull() ?: 1.0 // Prevent division by zero
    // A whole-number percentage of used over total: "64 GB" of "128 GB" gives 50, shown as "50%".
    val round = Math.round((usedGB / totalGB) * 100)
    val usedStorageText =
        (list?.getOrNull(0) as String?)?.trim() ?: "0.0 GB" // Get value or default to "0.0 GB"
    // Normalizes the index 0 size to GB: "512 MB" becomes 0.5 and "2 GB" becomes 2.0. A bare
    // number is taken as GB, and unparsable text gives 0.0.
    val usedStorage = when {
        usedStorageText.contains("MB", ignoreCase = true) -> {
            (usedStorageText.replace("MB", "").trim().toDoubleOrNull() ?: 0.0) / 1024
        }

        usedStorageText.contains("GB", ignoreCase = true) -> {
            usedStorageText.replace("GB", "").trim().toDoubleOrNull() ?: 0.0
        }

        else -> {
            usedStorageText.toDoubleOrNull() ?: 0.0
        }
    }
    // The content size as a percentage of the total, never below 0. For example, 0.5 GB of 128 GB
    // gives about 0.39.
    val availStorage = maxOf(0.0, (usedStorage / totalGB) * 100)
    val progress = totalGB / 100f
    // Calls loadDirectory when the screen enters composition and again whenever currentDir
    // changes. The coroutine is cancelled if the screen leaves composition.
    LaunchedEffect(currentDir) {
        viewModel.loadDirectory(currentDir)
    }
    // The Box lets the delete button declared after the column overlap the column's bottom edge.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(modifier = modifier.fillMaxSize()) {
            if (isTablet){
                mTopAppBar(stringResource(R.string.memory),  navController = navHostController, mapLocalytic = mapOf("OS" to "Android","Landing Page" to "Settings Page","Engagement" to "SP - Memory - Back","Page" to "Memory Page"))
            } else{
                TextHindRegular(
                    text ="Memory",
                    modifier =  Modifier.fillMaxWidth(),
                    fontSize = 26.sp,
                    textAlign = TextAlign.Center
                )
            }
            Column (modifier = modifier.fillMaxSize()) {
                SpacerH10()
                HindText(stringResource(R.string.internal_storage), modifier.padding(start = 15.dp), fontSize = 20.sp)
                SpacerH5()
                Row (
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 15.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextHindRegular("$round%", fontSize = 30.sp)
                    HindText(stringResource(R.string.used), modifier.padding(start = 3.dp), fontSize = 20.sp)
                    Spacer(modifier.weight(1f))
                    // Shows the raw used and total strings as given, or "N/A" when the list or
                    // index is missing.
                    TextHindRegular(storageInfo.value?.getOrNull(2) as String? ?: "N/A", fontSize = 22.sp, textAlign = TextAlign.End)
                    HindText(
                        "/ ${storageInfo.value?.getOrNull(1) as String? ?: "N/A"}",
                        modifier.padding(start = 4.dp),
                        fontSize = 20.sp,
                        textAlign = TextAlign.End
                    )
                    SpacerH5()
                }
                // Both segments are passed as percentages with 100 as the total, so the bar
                // divides them down to width fractions between 0 and 1.
                MultiColorProgressBar(progress, round.toDouble(), availStorage, 100.0)
                SpacerH20()
                Row(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    HindText(stringResource(R.string.memory_content, storageInfo.value?.getOrNull(0) as String? ?: "N/A"), fontSize = 18.sp)
                    // The "clean now" link clears the cache through onAutoClearDelete and appears
                    // only while the item list is non-empty.
                    if (items.value.isNotEmpty()) {
                        HindText(
                            text = stringResource(R.string.clean_now),
                            modifier = modifier
                                .fillMaxWidth()
                                .clickable {
                                    onAutoClearDelete(context, viewModel)
                                }
                                .padding(end = 3.dp),
                            fontSize = 18.sp,
                            color = colorResource(R.color.memory_background_color),
                            maxLines = 1,
                            textAlign = TextAlign.End
                        )
                    }
                }
                SpacerH10()
                DividerLine()
                SpacerH10()
                TextHindRegular(stringResource(R.string.auto_Clear_memory), modifier.padding(start = 15.dp), 20.sp)
                SpacerH10()
                Row(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    HindText(stringResource(R.string.would_to_like_that_content), fontSize = 15.sp)
                    // Toggling stores the new value in state and preferences, and turning it on
                    // reveals the threshold slider below.
                    Switch(
                        checked = isCheckedS.value,
                        onCheckedChange = {
                            onAutoClearToggled(context, isCheckedS, preferences, it)
                        },
                        enabled = true,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = colorResource(R.color.green_popup),
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = UncheckedTrackColor,
                            uncheckedBorderColor = Color.Transparent
                        )
                    )
                }
                SpacerH20()
                // The threshold controls exist only while auto-clear is on. Turning it off hides
                // them but keeps the saved slider value.
                if(isCheckedS.value) {
                    HindText(stringResource(R.string.choose_threshold), modifier.padding(start = 15.dp), fontSize = 16.sp)
                    // With steps = 8, the range 1024..10240 has 10 stops 1024 MB apart, from 1 GB
                    // to 10 GB. onValueChange saves the value while dragging, and
                    // onValueChangeFinished asks the view model to free storage once the drag
                    // ends.
                    Slider(
                        value = sliderPositionS.value,
                        onValueChange = {
                            onThresholdChanged(preferences, sliderPositionS, it)
                        },
                        modifier = modifier.padding(start = 15.dp, end = 15.dp),
                        valueRange = 1024f..10240f, // Supports up to 10GB
                        steps = 8,
                        onValueChangeFinished = {
                            onCleanClick(viewModel, context, sliderPositionS, storageInfo)
                        },
                        colors = SliderDefaults.colors(
                            thumbColor = Color.Blue,
                            activeTrackColor = Color.Blue,
                            inactiveTrackColor = Color.DarkGray
                        )
                    )
                    Row(
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(start = 15.dp, end = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Shows the MB value in GB with two decimals, so 3072 becomes "3.00 GB".
                        TextHindRegular("%.2f GB".format(sliderPositionS.value / 1024), fontSize = 16.sp)
                        TextHindRegular("10GB", modifier.fillMaxWidth(), 16.sp, textAlign = TextAlign.End)
                    }
                }
                SpacerH20()
                if (items.value.isNotEmpty()) {
                    Column(
                        modifier = modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(22.dp, 22.dp, 0.dp, 0.dp))
                            .background(MaterialTheme.colorScheme.surface)
                    ) {
                        // Tapping the row outside the icon only sets showDialog. Selection changes
                        // only through the icon's own click handler.
                        Row(
                            modifier = modifier
                                .fillMaxWidth()
                                .background(Color.Transparent)
                                .padding(top = 10.dp, end = 15.dp)
                                .clickable {
                                    showDialog.value = true
                                },
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Uses the same condition as the delete button below. The filled icon
                            // shows when select-all is on and there are items, or when select-all
                            // is off and at least one item is selected.
                            Image(
                                painter = if (selectAll.value && items.value.isNotEmpty() || !selectAll.value && selectedItems.value.isNotEmpty())
                                    painterResource(R.drawable.memory_select_icon)
                                else
                                    painterResource(R.drawable.memory_unselect_icon),
                                contentDescription = "",
                                modifier = modifier
                                    .size(24.dp)
                                    .clickable {
                                        onSelectAllClick(context, viewModel)
                                    }
                            )
                            HindText(
                                text = stringResource(R.string.select_all),
                                modifier = modifier.padding(start = 4.dp),
                                fontSize = 18.sp,
                                color = if (showDialog.value) Color.Black else colorResource(R.color.selected_color_new)
                            )
                        }
                        SpacerH5()
                        LazyColumn {
                            items(items.value) { item ->
                                val Size = (item.mSize/1024.0/1024.0)
                                // Rounds half-up to two decimals, then Double.toString drops
                                // trailing zeros, so 1.5 becomes "1.5 mb".
                                val Size1 = BigDecimal(Size).setScale(2, RoundingMode.HALF_UP).toDouble().toString()+" mb"
                                // Selection is keyed by mName, so items that share a name are
                                // selected together.
                                val isSelected = selectedItems.value.contains(item.mName)
                                Row(
                                    modifier = modifier
                                        .padding(10.dp)
                                        .clickable {
                                            viewModel.toggleSelection(item.mName)
                                        },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // In select-all mode every dot gets the green border, whatever
                                    // the selected set holds.
                                    RandomColor(Modifier,colors.random(),isSelected,selectAll.value)
                                    // mMagazineName is compared with the text "null", and in that
                                    // case the row shows mName instead.
                                    HindText(if(item.mMagazineName=="null") item.mName else (item.mMagazineName), modifier.padding(start = 6.dp),fontSize = 18.sp, maxLines = 1)
                                    HindText(Size1, modifier.fillMaxWidth(),fontSize = 18.sp, maxLines = 1, textAlign = TextAlign.End)
                                }
                                DividerLine()
                            }
                        }
                    }
                }
            }
        }
        // Shows the delete button under the same rule as the filled select icon. It is drawn over
        // the list, centered at the bottom of the Box.
        if (selectAll.value && items.value.isNotEmpty() || !selectAll.value && selectedItems.value.isNotEmpty()) {
            filledButton(
                text = stringResource(R.string.delete),
                modifier = Modifier
                    .width(150.dp)
                    .height(75.dp)
                    .padding(bottom = 30.dp)
                    .align(Alignment.BottomCenter),
                backgroundColor = Color(getThemeColor(LocalContext.current, R.color.background_comments_follow).toULong()),
                textColor = Color.White
            ) {
                // Delete calls the same clearCache as "clean now". What it removes depends on the
                // view model.
                onDeleteClick(context, viewModel)
            }
        }
    }
}

/**
 * Logs an ON or OFF engagement, then updates state so the UI recomposes, then saves the value
 * through apply(). The saved value becomes the switch's starting value the next time the screen is
 * created.
 */
private fun onAutoClearToggled(
    context: Context,
    isCheckedS: MutableState<Boolean>,
    preferences: SharedPreferences,
    it: Boolean
) {
    val mapLocalytic = HashMap<String, String>()
    mapLocalytic["OS"] = "Android"
    mapLocalytic["Landing Page"] = "NA"
    mapLocalytic["Engagement"] = if (it) "SP - Memory - Auto Clear - ON" else "SP - Memory - Auto Clear - OFF"
    mapLocalytic["Page"] = "Memory Page"
    AppUtils.trackEngagement(context, mapLocalytic)
    isCheckedS.value = it
    preferences.edit().putBoolean("isChecked", isCheckedS.value).apply()
}

/**
 * Sends the delete engagement, then asks the view model to clear the cache.
 */
private fun onDeleteClick(context: Context, viewModel: MemoryViewModel) {
    val mapLocalytic1 = HashMap<String, String>()
    mapLocalytic1["OS"] = "Android"
    mapLocalytic1["Landing Page"] = "NA"
    mapLocalytic1["Engagement"] = "SP - Memory - Delete"
    mapLocalytic1["Page"] = "Memory Page"
    AppUtils.trackEngagement(context, mapLocalytic1)
    viewModel.clearCache(context)
}

/**
 * Sends the select-all engagement, then flips select-all in the view model. The icon, the dot
 * borders and the delete button react through allSelected.
 */
private fun onSelectAllClick(context:Context,viewModel:MemoryViewModel) {
    val mapLocalytic2 = HashMap<String, String>()
    mapLocalytic2["OS"] = "Android"
    mapLocalytic2["Landing Page"] = "NA"
    mapLocalytic2["Engagement"] = "SP - Memory - Select - Delete All"
    mapLocalytic2["Page"] = "Memory Page"
    AppUtils.trackEngagement(context, mapLocalytic2)
    viewModel.toggleSelectAll()
}

/**
 * Runs the same clearCache as onDeleteClick, but sends its own analytics map.
 */
private fun onAutoClearDelete(context: Context,viewModel:MemoryViewModel) {
    val mapLocalytic = HashMap<String, String>()
    mapLocalytic["OS"] = "Android"
    mapLocalytic["Landing Page"] = "SP - Memory - Delete All"
    mapLocalytic["Engagement"] = "Toggle ON"
    mapLocalytic["Page"] = "Memory Page"
    AppUtils.trackEngagement(context, mapLocalytic)
    viewModel.clearCache(context)
}

/**
 * Floors the slider value to a whole multiple of 1024 MB: 3500 / 1024 truncates to 3, giving 3072.
 * It writes only when the floored value differs, so repeated drag events at the same stop do not
 * rewrite preferences.
 */
private fun onThresholdChanged(preferences: SharedPreferences, sliderPositionS: MutableState<Float>, position: Float) {
    val newPosition = (position / 1024).toInt() * 1024f
    if (newPosition != sliderPositionS.value) {
        sliderPositionS.value = newPosition
        preferences.edit().putFloat("slider_position", newPosition).apply()
    }
}
/**
 * Runs when a slider drag ends. It passes the threshold in MB and the current content size in MB,
 * parsed from index 0. If index 0 is missing, "1024" is parsed, which gives 1024 MB.
 */
private fun onCleanClick(viewModel:MemoryViewModel, context:Context,sliderPositionS:MutableState<Float>,storageInfo:State<List<String?>>
){
    viewModel.freeStorage(
        context,
        sliderPosition = sliderPositionS.value,
        currentStorage = parseMemoryString(storageInfo.value?.getOrNull(0) as String? ?: "1024"))
}
/**
 * Converts a size string to MB by keeping only digits and dots, so "1.5 GB" becomes 1.5 × 1024 =
 * 1536 and "512 MB" stays 512. The unit check ignores case and tests GB first. Text with no
 * parsable number, such as "N/A", gives 0.
 */
fun parseMemoryString(memoryString: String): Float {
    val numberPart = memoryString.filter { it.isDigit() || it == '.' } // Keep only numbers
    val value = numberPart.toFloatOrNull() ?: 0f // Convert to Float

    return when {
        memoryString.contains("GB", ignoreCase = true) -> value * 1024 // Convert GB to MB
        memoryString.contains("MB", ignoreCase = true) -> value // Already in MB
        else -> value // Assume MB if no unit
    }
}
/**
 * Draws a 40 dp rounded bar with two colored segments over a tinted background. Each input is
 * divided by totalStorage to get its fraction of the bar width.
 */
@Composable
fun MultiColorProgressBar(
    progress: Double,
    usedStorage: Double,
    availableStorage:Double,
    totalStorage: Double,
) {
    val color1= Color(0xFFFFA500) // Orange
    val color2= Color(0xFFFFD700)
    // The content share as a fraction of the total. A share between 0 and 1%, such as 0.0039, is
    // raised to 0.01 so it stays visible. A share of exactly 0 stays 0 and draws nothing.
    var normalizedProgress2 = availableStorage/totalStorage
    // Keep a very small share visible as at least 1%
    if (normalizedProgress2 > 0.0 && normalizedProgress2 < 0.01) {
        normalizedProgress2 = 0.01
    }
    val normalizedProgress3 = usedStorage/totalStorage

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(start = 15.dp, end = 15.dp)
            .clip(RoundedCornerShape(30.dp))
            .background(colorResource(R.color.saveBtnTint)),
        contentAlignment = Alignment.Center
    ) {
        // The color arguments are crossed: the content fraction is painted gold (color2) and the
        // used fraction orange (color1).
        Canvas(modifier = Modifier.matchParentSize()) {
            drawProgress(normalizedProgress2, color2, normalizedProgress3, color1)
        }
    }
}

/**
 * Paints two rectangles from the left edge, with the second starting where the first ends. A width
 * of zero or less skips its rectangle. On a 300 px canvas, fractions 0.01 and 0.5 fill 0–3 px and
 * then 3–153 px.
 */
private fun DrawScope.drawProgress(progress1:Double, color1: Color, progress2: Double, color2: Color) {
    // Draw the first part of the progress bar
    val progressWidth = (size.width * progress1).toFloat()
    if (progressWidth>0)
    drawRect(color = color1, size = Size(progressWidth, size.height))
    // Draw the second part, starting from where the first one ends
    val progressWidth1 = (size.width * progress2).toFloat()
    if (progressWidth1>0)
    drawRect(
        color = color2,
        topLeft = Offset(progressWidth, 0f), // Start at the end of the first progress part
        size = Size(progressWidth1, size.height)
    )
}

/**
 * Draws an 18 dp circle: a 2 dp border ring, then 5 dp of padding that leaves an 8 dp colored dot
 * in the middle. The ring is green when select-all is on or the item is selected, and transparent
 * otherwise.
 */
@Composable
fun RandomColor(modifier: Modifier,color: Color,isSelected: Boolean,isSelectAll:Boolean) {
    val colorBorder=if ((isSelectAll)) colorResource(R.color.green_popup) else if (isSelected)  colorResource(R.color.green_popup) else Color.Transparent
    Box(
        modifier = modifier
            .size(18.dp)
            .clip(CircleShape)
            .border(2.dp, colorBorder, CircleShape)
            .padding(5.dp)
            .clip(CircleShape)
            .background(color)
    )
}

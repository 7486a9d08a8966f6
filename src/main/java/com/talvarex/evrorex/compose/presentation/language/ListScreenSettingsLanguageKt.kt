/*
 * Shows a searchable three-column grid of language cards and lets the user pick languages, with
 * "all" as an exclusive choice and at most three other codes. ListScreenSettingsLanguage keeps the
 * selection in two saveable sets that it changes together: one holds the card objects and the
 * other holds their lang_code strings. It draws each filtered entry through
 * ItemLanguageListScreen, which passes taps up only when fromSettings is true. Each tap updates
 * both sets and then reports the new code set through callback. Preselected codes arrive through
 * selectedList, and a LaunchedEffect merges them into the same sets.
 */
package com.talvarex.evrorex.compose.presentation.language

import android.content.Context
import android.widget.Toast

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.core.content.ContextCompat

import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.AsyncImageComponent
import com.talvarex.evrorex.compose.components.HindLabelText
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.models.GetLanguages

import theme.DarkJungleGreen

/**
 * Draws one card whose look depends only on isSelected: a slight enlargement, a dark veil, a
 * fading check mark and yellow text. The tap is passed up as the model, and the parent decides how
 * the selection changes.
 */
@Composable
fun ItemLanguageListScreen(
    modifier: Modifier = Modifier,
    model: GetLanguages,
    isSelected: Boolean,
    fromSettings: Boolean,
    context: Context,
    onClick: (GetLanguages) -> Unit
) {
    // The scale is applied in graphicsLayer, so the 5 percent enlargement is drawn over
    // neighbouring cells without changing the 130 dp slot that the grid measured.
    Box(
        modifier = modifier
            .padding(top = 5.dp)
            .graphicsLayer(
                scaleX = if (isSelected) 1.05f else 1f,
                scaleY = if (isSelected) 1.05f else 1f
            )
            .clickableWithoutRipple {
                // When fromSettings is false the card is shown but taps do nothing, so the
                // selection can then come only from the parent's selectedList effect.
                if (fromSettings) {
                    onClick(model)
                }
            }
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp),
            colors = CardDefaults.cardColors(containerColor = DarkJungleGreen)
        ) {
            // Language image, or the placeholder drawable when none is set
            AsyncImageComponent(
                modifier = Modifier.fillMaxSize(),
                model = model.img ?: ContextCompat.getDrawable(context, R.drawable.lang_show_more_img)
            )
        }

        // Overlay for selected languages
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (isSelected) {
                        Color.Black.copy(alpha = 0.35f)
                    } else {
                        Color.Transparent
                    }
                ),
            contentAlignment = Alignment.Center
        ) {

            AnimatedVisibility(
                visible = isSelected,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_yellow_check),
                    contentDescription = "Check Image",
                    modifier = Modifier
                        .padding(5.dp)
                        .size(22.dp)
                        .align(Alignment.Center)
                )
            }

            // Overlay text for the language name and short name
            Column(
                modifier = Modifier.align(Alignment.BottomCenter),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The first line shows the part of get_lang() before the first hyphen, or the
                // whole string when it has none; for example "English-US" would show "English".
                HindText(
                    model.get_lang().substringBefore("-"),
                    fontSize = 15.sp,
                    lineHeight = 15.sp,
                    color = if (isSelected) Color.Yellow else Color.White,
                    maxLines = 1,
                    textAlign = TextAlign.Center
                )

                HindLabelText(
                    model.getLang(),
                    fontSize = 12.5.sp,
                    color = if (isSelected) Color.Yellow else Color.White,
                    maxLines = 1,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(2.dp))
            }
        }
    }
}

/**
 * Renders the filtered grid and owns the selection. callback receives the current code set, the
 * tapped item, whether three or more entries are now selected, and, as the last argument, the
 * tapped item again only when it was just deselected (otherwise null).
 */
@Composable
fun ListScreenSettingsLanguage(
    selectAll: Boolean,
    list: List<GetLanguages>,
    selectedList: List<String>?,
    query: String,
    showAllButton: Boolean = false,
    fromSettings: Boolean,
    callback: (Set<String>, GetLanguages, Boolean, GetLanguages?) -> Unit
) {
    // Saved once without keys, so a different list passed on later recompositions is ignored;
    // search and preselection always work on the first list.
    val lst by rememberSaveable { mutableStateOf(list) }
    // Every path changes both sets together, so selectList holds the cards drawn as selected and
    // selectedCLanguageId holds their codes for callback.
    var selectList by rememberSaveable { mutableStateOf(emptySet<GetLanguages>()) }
    var selectedCLanguageId by rememberSaveable { mutableStateOf(emptySet<String>()) }
    val context = LocalContext.current

    // Keyed by query, so the filter reruns only when the search text changes; an empty query
    // matches every entry because contains("") is true.
    val updatedLanguageList by rememberSaveable(query) {
        mutableStateOf(lst.filter {
            it.display_name.contains(query, ignoreCase = true)
        })
    }
    val gridState = rememberLazyGridState()

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxHeight()
            .padding(start = 4.dp, end = 4.dp),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Indexes into the filtered list, so the same index can show a different language after
        // the query changes; selection is tracked by item, not by index.
        items(updatedLanguageList.size) { index ->
            val item = updatedLanguageList[index]

            ItemLanguageListScreen(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(130.dp),
                model = item,
                isSelected = selectList.contains(item),
                fromSettings = fromSettings,
                context = context
            ) { selectedItem ->

                if (fromSettings) {
                    // Blocks a fourth regular language: with A, B and C selected, tapping D finds
                    // three non-"all" entries and shows the toast. Tapping an already selected
                    // card, or tapping "all", is never blocked.
                    if (!selectList.contains(selectedItem) && selectedItem.lang_code != "all" &&
                        selectList.filter { it.lang_code != "all" }.size >= 3) {
                        Toast.makeText(context, "You can select only 3 languages", Toast.LENGTH_SHORT)
                            .show()
                        return@ItemLanguageListScreen
                    }

                    // Deselection reports isCapped as false and passes the removed item as the
                    // last argument.
                    if (selectList.contains(selectedItem)) {
                        selectList = selectList - selectedItem
                        selectedCLanguageId = selectedCLanguageId - selectedItem.lang_code

                        callback(selectedCLanguageId, selectedItem, false, selectedItem)
                    } else {
                        // Choosing "all" replaces every earlier choice, leaving exactly one card
                        // and the code "all".
                        if (selectedItem.lang_code == "all") {
                            selectList = setOf(selectedItem)
                            selectedCLanguageId = setOf("all")
                            callback(selectedCLanguageId, selectedItem, false, null)
                        } else {
                            // Picking a regular language first drops "all" from both sets, so taps
                            // never leave "all" and specific languages selected together.
                            selectList = selectList.filter { it.lang_code != "all" }.toSet()
                            selectedCLanguageId = selectedCLanguageId.filter { it != "all" }.toSet()

                            selectList = selectList + selectedItem
                            selectedCLanguageId = selectedCLanguageId + selectedItem.lang_code

                            // Counts after the addition: the first and second picks report false
                            // and the third reports true, matching the limit checked above.
                            val isCapped = selectList.size >= 3
                            callback(selectedCLanguageId, selectedItem, isCapped, null)
                        }
                    }
                }
            }
        }
    }


    // Runs again whenever selectedList changes and only adds to the current selection; it never
    // clears choices made by taps. A code is applied only when lst holds an entry with that
    // lang_code whose isSelected flag is also true.
    LaunchedEffect(selectedList) {
        selectedList?.let { selectedLanguageCodes ->
            if (selectedLanguageCodes.isNotEmpty()) {
                selectedLanguageCodes.forEach { code ->
                    lst.filter {
                        it.lang_code == code && it.isSelected
                    }.forEach {

                        if(fromSettings){
                            // Only the exact list ["all"] resets the selection to the "all" card.
                            // If lst has no such card, an empty GetLanguages() is stored instead.
                            if(selectedLanguageCodes.size == 1 && selectedLanguageCodes[0] == "all")
                            {

                                selectList = setOf(lst.find { it.lang_code == "all" } ?: GetLanguages())
                                selectedCLanguageId = setOf<String>("all")

                            }else{
                                // For any other preselection, the first entry of lst is removed
                                // along with the code "all". lst[0] cannot fail here, because this
                                // branch runs only for an entry found in lst.
                                if(selectList.contains(lst[0])){
                                    selectList=selectList-lst[0]
                                    selectedCLanguageId=selectedCLanguageId-"all"
                                }

                            }
                        }
                        // The matched entry is added in every case, including after the "all"
                        // reset; when it equals the card stored there, the set stays unchanged.
                        selectList=selectList+it
                        selectedCLanguageId=selectedCLanguageId+it.lang_code

                    }

                }
            }
        }
    }


    // Re-requests the current first visible item without observing the state reads
    Snapshot.withoutReadObservation {
        // Runs on every recomposition and asks the grid to keep its current first visible index
        // and offset on the next layout. Wrapping the reads in withoutReadObservation stops
        // scrolling from triggering recomposition of this composable.
        gridState.requestScrollToItem(
            index = gridState.firstVisibleItemIndex,
            scrollOffset = gridState.firstVisibleItemScrollOffset
        )
    }
}

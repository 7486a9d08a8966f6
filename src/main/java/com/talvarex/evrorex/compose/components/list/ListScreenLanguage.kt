/*
 * Renders a searchable grid of language cards and tracks which of them are selected.
 * ListScreenLanguage filters its remembered copy of the list by the query, lays the matches into a
 * grid and hands each one to ItemLanguageList, whose tap handler reports the tapped language back
 * up. The screen then toggles that language in two parallel sets: the GetLanguages set drives the
 * highlighting and the lang_code set is what the callback receives. An effect seeds both sets from
 * the selectedList codes, and the grid's scroll position is requested again on every composition.
 */
package com.talvarex.evrorex.compose.components.list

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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape

import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DeviceConfiguration
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.models.GetLanguages
import theme.CouponColors

/**
 * Draws one language card (image, dimming overlay, check mark and two labels) and only reports
 * taps; the selection state comes from the parent through isSelected.
 */
@Composable
private fun ItemLanguageList(
    modifier: Modifier = Modifier,
    languages: GetLanguages,
    isSelected: Boolean,
    isSelectionMode: Boolean,
    onSelect: (GetLanguages) -> Unit
) {
    // Selected cards draw 5% larger; graphicsLayer scales only the drawing, so the grid cell keeps
    // its layout size and neighbours do not move.
    val scale = if (isSelected) 1.05f else 1f

    Box(
        modifier = modifier
            .padding(top = 5.dp)
            .graphicsLayer(scaleX = scale, scaleY = scale)
            .clickableWithoutRipple {
                // English cannot be toggled
                if (languages.lang_code != "en") {
                    // Only codes other than "en" get here, and the parent decides whether the tap
                    // adds or removes the language.
                    onSelect(languages)
                }
            },
        contentAlignment = Alignment.TopStart
    )  {

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp),
            colors = CardDefaults.cardColors(
                containerColor = CouponColors.white
            )
        ) {
            MAsyncImage(
                modifier = Modifier.fillMaxSize(),
                model = languages.img
            )
        }

        // This overlay fills the whole card and, when the card is selected, darkens it with 35%
        // black, clipped to 10dp rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) Color.Black.copy(0.35f) else Color.Transparent),
            contentAlignment = Alignment.Center
        ) {
            AnimatedVisibility(
                visible = isSelected,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_yellow_check),
                    contentDescription = "Check Image",
                    modifier = Modifier
                        .padding(5.dp)
                        .size(22.dp)
                        .align(Alignment.Center)
                )
            }
        }

        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows only the part of get_lang() before the first hyphen, so "pt-BR" becomes "pt";
            // a value without a hyphen is shown whole.
            TextHindSemiBold(
                text = languages.get_lang().substringBefore("-"),
                fontSize = 15.sp,
                lineHeight = 15.sp,
                color = if (isSelected) CouponColors.highlight else Color.White,
                maxLines = 1,
                textAlign = TextAlign.Center
            )

            TextHindRegular(
                text = languages.lang,
                fontSize = 12.5.sp,
                color = if (isSelected) CouponColors.highlight else Color.White,
                maxLines = 1,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(2.dp))
        }
    }
}

@Composable
fun ListScreenLanguage(
    list: List<GetLanguages>,
    selectedList: List<String>?,
    query: String,
    isSelectionMode: Boolean,
    callback: (Set<String>, GetLanguages?, GetLanguages?) -> Unit
) {
    // The list is captured only on the first composition, so a different list passed later does
    // not replace this copy.
    val lst = rememberSaveable { mutableStateOf(list) }
    // The two sets are kept in step: every add or remove on one is matched on the other by
    // lang_code.
    val selectList = rememberSaveable { mutableStateOf(setOf<GetLanguages>()) }
    val selectedCLanguageId = rememberSaveable { mutableStateOf(setOf<String>()) }

    // Keyed on query, so filtering reruns only when the query text changes; the match ignores
    // case, and an empty query keeps every item.
    val filtered by rememberSaveable(query) {
        mutableStateOf(
            lst.value.filter {
                it.display_name.contains(query, true)
            }
        )
    }

    val gridState = rememberLazyGridState()

    // Tablets fit as many columns as allow at least 115dp each, while phones always get 3 columns.
    val columns = if (DeviceConfiguration.isTablet()) {
        GridCells.Adaptive(115.dp)   // Responsive
    } else {
        GridCells.Fixed(3)           // Fixed 3 columns
    }

    LazyVerticalGrid(
        columns = columns,
        modifier = Modifier
            .fillMaxHeight()
            .padding(start = 4.dp, end = 4.dp),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        items(filtered.size) {
            val item = filtered[it]
            // Membership relies on GetLanguages equality, and that same set is what the seeding
            // effect fills.
            val isSelected = selectList.value.contains(item)

            ItemLanguageList(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(130.dp),
                item,
                isSelected,
                isSelectionMode
            ) { data ->
                if (selectList.value.contains(data)) {
                    selectList.value -= data
                    selectedCLanguageId.value -= data.lang_code
                    callback(selectedCLanguageId.value, null, data)
                } else {
                    selectList.value += data
                    selectedCLanguageId.value += data.lang_code
                    callback(selectedCLanguageId.value, data, null)
                }

                // After the add or remove callback, a second call with both languages null reports
                // only the current set of codes.
                callback(selectedCLanguageId.value, null, null)
            }
        }
    }

    // Reruns whenever selectedList changes and adds every list item whose lang_code matches a
    // code; the sets ignore duplicates, and nothing already selected is removed.
    LaunchedEffect(selectedList) {
        if (!selectedList.isNullOrEmpty()) {
            selectedList.forEach { langCode ->
                lst.value.filter { it.lang_code == langCode }.forEach {
                    selectList.value += it
                    selectedCLanguageId.value += it.lang_code
                }
            }
        }
    }

    // Keeps the current scroll position when the grid content changes
    Snapshot.withoutReadObservation {
        // Reading the scroll state without observation keeps this composable from recomposing on
        // every scroll change.
        gridState.requestScrollToItem(
            index = gridState.firstVisibleItemIndex,
            scrollOffset = gridState.firstVisibleItemScrollOffset
        )
    }
}

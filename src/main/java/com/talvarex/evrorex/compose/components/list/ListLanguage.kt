/*
 * Renders a horizontal strip of language tiles the user can tap to select or deselect, followed by
 * one fixed tile that opens the full list. ListLanguage keeps the chosen languages in two saveable
 * sets, one of language objects and one of their codes, and orders the list so chosen entries come
 * first. A tap in ItemLanguageList goes up through onItemClick to ListLanguage, which updates both
 * sets and passes the new code set to its callback. Codes arriving through selectedList are merged
 * into the same sets whenever that list changes.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.models.GetLanguages

import theme.CouponColors

/**
 * Draws one 90 by 110 dp tile: an image card, a dark overlay with a check icon when selected, and
 * name text at the bottom. When isMore is true it shows a bundled drawable instead of the remote
 * image and hides the second text line.
 */
@Composable
private fun ItemLanguageList(
    items: GetLanguages,
    isMore: Boolean = false,
    isSelected: Boolean,
    onItemClick: (GetLanguages) -> Unit
) {
    // The click handler sits on the outer box, so taps anywhere on the tile count, including the
    // overlay and text; a tile whose lang_code is "en" never reaches onItemClick.
    Box(
        modifier = Modifier.width(90.dp).height(110.dp)
            .clickableWithoutRipple {
                // English cannot be toggled
                if (items.lang_code != "en") {
                    onItemClick(items)
                }
            }
    ) {
        Card(
            modifier = Modifier.width(90.dp).height(110.dp),
            colors = CardDefaults.cardColors(containerColor = CouponColors.cardBackground)
        ) {
            if (isMore) {
                Image(
                    painter = painterResource(id = com.talvarex.evrorex.R.drawable.lang_show_more_img),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                MAsyncImage(
                    modifier = Modifier.fillMaxSize(),
                    model = items.img
                )
            }
        }
        // Declared after the card so it paints on top; the 10 dp clip keeps the 35% black tint
        // inside rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(10.dp))
                .background(
                    color = if (isSelected) Color.Black.copy(
                        alpha = 0.35f
                    ) else Color.Transparent
                ),
            contentAlignment = Alignment.TopEnd
        ) {
            // Fades the check icon in and out when isSelected flips instead of switching it
            // instantly.
            AnimatedVisibility(visible = isSelected, enter = fadeIn(), exit = fadeOut()) {
                Image(
                    modifier = Modifier.padding(5.dp)
                        .size(19.dp)
                        .align(Alignment.TopEnd),
                    painter = painterResource(id = com.talvarex.evrorex.R.drawable.ic_yellow_check),
                    contentDescription = "Check Image"
                )
            }
        }
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows the part of _lang before the first hyphen, so "Hindi-IN" becomes "Hindi"; with
            // no hyphen the whole string is shown.
            TextHindSemiBold(
                text = items._lang.substringBefore("-"), fontSize = 13.sp,
                lineHeight = 13.sp,
                color = if (isSelected) CouponColors.selectedText else
                    Color.White,
                textAlign = TextAlign.Center
            )
            // The second text line, holding lang, appears only on real language tiles, not on the
            // More tile.
            AnimatedVisibility(visible = !isMore) {
                Column {
                    TextHindRegular(
                        text = items.lang, fontSize = 10.sp,
                        lineHeight = 10.sp,
                        maxLines = 1,
                        color = if (isSelected) CouponColors.selectedText else
                            Color.White,
                        textAlign = TextAlign.Center
                    )
                    Spacer(
                        modifier = Modifier.height(
                            1.dp
                        )
                    )
                }
            }
        }
    }

}

/**
 * Shows at most six language tiles plus a More tile and reports selection changes through callback
 * as (all selected codes, added item, removed item).
 */
@Composable
fun ListLanguage(
    list: List<GetLanguages>,
    selectedList: List<String>?,
    callback: (Set<String>, GetLanguages?, GetLanguages?) -> Unit,
    isShowAll: (Boolean) -> Unit,
    onClickMore: () -> Unit
) {
    // Saved without a key, so only the first list passed in is used; later values of list do not
    // reach lst while this state lives.
    val lst by rememberSaveable {
        mutableStateOf(list)
    }
    // Number of language tiles drawn, capped at six: 10 languages give 6 tiles, 4 languages give
    // 4. It is computed once from lst.
    val scrollIndex by rememberSaveable {
        mutableIntStateOf(
            Math.min(6, lst.size)
        )
    }
    // Selected language objects; contains and minus depend on how GetLanguages defines equality.
    var selectList by rememberSaveable { mutableStateOf<Set<GetLanguages>>(emptySet()) }
    // Codes of the selected languages, changed in step with selectList on every add and remove;
    // this set is what callback receives.
    var selectedCLanguageId by rememberSaveable { mutableStateOf<Set<String>>(emptySet()) }
    // Selected languages come first
    var sortedList by
        rememberSaveable(selectList) {
            // compareValues on booleans with o2 first sorts true before false, and sortedWith is
            // stable, so [A, B, C] with C selected becomes [C, A, B]. Keying on selectList
            // rebuilds this when the selection changes.
            mutableStateOf(
                lst.sortedWith { o1, o2 ->
                    compareValues(
                        selectList.contains(o2),
                        selectList.contains(o1)
                    )
                })
        }

    // A fresh placeholder item for the More tile is built on each recomposition and labelled
    // through set_lang.
    val findDiscoverItem = GetLanguages()
    findDiscoverItem.set_lang("More Languages")
    findDiscoverItem.img =
        "https://s3-alpha-sig.figma.com/img/ee47/f43e/1a4282d89bf4d4033e26a2fef1bca00f?Expires=1740355200&Key-Pair-Id=KEY_PAIR_ID&Signature=SIGNATURE"
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 8.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(
            10.dp
        )
    ) {
        // Only the first scrollIndex entries of sortedList are drawn, so selected languages,
        // sorted to the front, are the ones that stay visible.
        items(
            count = scrollIndex
        ) {
            val checked =
                selectList.contains(sortedList.get(index = it))
            ItemLanguageList(
                items = sortedList.get(index = it),
                isMore = false,
                isSelected = checked
            ) { selectedItem ->
                if (selectList.contains(selectedItem)) {
                    // Deselect path: the item leaves both sets, then callback gets the new codes
                    // with the removed item as its third argument.
                    selectList = selectList.minus(element = selectedItem)
                    selectedCLanguageId =
                        selectedCLanguageId.minus(element = selectedItem.lang_code)
                    callback(selectedCLanguageId, null, selectedItem)
                } else {
                    // Select path: the item joins both sets, then callback gets the new codes with
                    // the added item as its second argument.
                    selectList = selectList.plus(
                        element = selectedItem
                    )
                    selectedCLanguageId =
                        selectedCLanguageId.plus(element = selectedItem.lang_code)
                    callback(selectedCLanguageId, selectedItem, null)
                }
                // Runs after either branch, so every tap triggers callback twice, the second time
                // with both item arguments null.
                callback(selectedCLanguageId, null, null)
            }
        }
        // The More tile always comes last, is never shown as selected, and its tap only calls
        // onClickMore.
        item {
            ItemLanguageList(
                items = findDiscoverItem,
                isMore = true,
                isSelected = false
            ) {
                onClickMore()
            }
        }
    }
    // Re-sorts lst by the current selectList each time sortedList changes, using the same
    // selected-first order.
    LaunchedEffect(key1 = sortedList, block = {
        sortedList =
            lst.sortedWith { o1, o2 ->
                compareValues(
                    selectList.contains(o2),
                    selectList.contains(o1)
                )
            }
    })
    // For each incoming code, every entry in lst with that lang_code is added to both sets;
    // unknown codes match nothing, and a null or empty list changes nothing. This path only adds
    // selections, and a code already present adds nothing because both are sets.
    LaunchedEffect(key1 = selectedList, block = {
        selectedList?.let {
            if (it.isNotEmpty()) {
                it.forEach {
                    lst.filter { am ->
                        am.lang_code == it
                    }.forEach {
                        selectList = selectList.plus(
                            it
                        )
                        selectedCLanguageId = selectedCLanguageId.plus(it.lang_code)
                    }
                }
            }
        }

    })
}

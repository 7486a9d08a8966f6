/*
 * Renders a two-column grid of stores, each shown as a circular SVG flag beside a single-line
 * name, and tracks which store is selected. ListLocation keeps the selection in saveable state.
 * Each grid cell compares its store with that state and, when tapped, writes its store into the
 * state before passing it to the caller's callback. ListItem only draws one entry and reports
 * clicks, switching its border and text colour on the selection flag.
 */
package com.talvarex.evrorex.compose.presentation.location

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.SpacerW10
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.models.Stores
import theme.CouponColors

/**
 * A null value means nothing is selected, so no cell matches and none is highlighted.
 */
private fun getSelectedStore(state: MutableState<Stores?>) = state.value

/**
 * Writing the state recomposes the cells that read it, which moves the highlight to the tapped
 * store.
 */
private fun setSelectedStore(state: MutableState<Stores?>, store: Stores) {
    state.value = store
}

@Composable
private fun ListItem(store: Stores, isSelected: Boolean, onClick: (Stores) -> Unit) {
    val strokeWidth = 1.dp
    val roundedCornerShape = RoundedCornerShape(5.dp)
    // The border and the text share one colour pair: theme primary when selected,
    // CouponColors.secondary otherwise.
    val strokeColor = if (isSelected) {
        MaterialTheme.colorScheme.primary
    } else {
        CouponColors.secondary
    }
    val contentColor = if (isSelected) {
        MaterialTheme.colorScheme.primary
    } else {
        CouponColors.secondary
    }
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .border(strokeWidth, strokeColor, roundedCornerShape)
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .fillMaxWidth()
            .clickableWithoutRipple {
                // The whole padded row is the tap target and shows no ripple. The store itself is
                // passed back rather than its index.
                onClick(store)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The flag is fetched asynchronously from store.flag, decoded as SVG, and cropped into a
        // 30dp circle.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(store.flag)
                .decoderFactory(SvgDecoder.Factory())
                .build(),
            contentDescription = "Location icon",
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        SpacerW10()
        // The name is limited to one line with an ellipsis, so a long name cannot wrap and make
        // its row taller.
        TextHindRegular(
            store.store_name,
            Modifier.padding(vertical = 10.dp),
            color = contentColor,
            textAlign = TextAlign.Start,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun ListLocation(
    list: List<Stores>,
    defaultSelectedStore: Stores?, onClick: (Stores) -> Unit
) {
    // Keying on defaultSelectedStore resets the selection whenever the caller supplies a different
    // default. Otherwise a tapped selection is kept across recomposition and saved instance state.
    val selectedStore = rememberSaveable(defaultSelectedStore) {
        mutableStateOf<Stores?>(defaultSelectedStore)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(2), modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp), verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Selection is matched with ==, so every entry equal to the selected store is highlighted.
        // The local state is updated before onClick runs, so the highlight moves whatever the
        // caller does.
        items(
            count = list.size,
            itemContent = { index ->
                val store = list[index]
                val isSelected = store == getSelectedStore(selectedStore)
                val onItemClick: (Stores) -> Unit = {
                    setSelectedStore(selectedStore, it)
                    onClick(it)
                }
                ListItem(store = store, isSelected = isSelected, onClick = onItemClick)
            }
        )
    }
}

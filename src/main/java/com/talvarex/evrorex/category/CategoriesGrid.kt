/*
 * Lays out categories as rows of `columns` ItemCategory cells, each `spacing` dp wide and 120 dp
 * tall, with an 8 dp spacer after each row. A short last row gets blank boxes of the same size, so
 * SpaceEvenly spreads its cells like the full rows.
 */
package com.talvarex.evrorex.category

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvarex.evrorex.models.Category

/**
 * `spacing` sets each cell's width, not the gap between cells. `columns` must be positive, because
 * chunked throws IllegalArgumentException for sizes below 1. The caller's modifier is the base of
 * every nested modifier, so anything it carries applies to the box, column, rows and each cell.
 */
@Composable
fun CategoriesGrid(
    modifier: Modifier = Modifier,
    context: Context,
    categories: List<Category>,
    columns: Int,
    spacing: Int,
    onClickCategory: (Category) -> Unit
) {
    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With 7 categories and 3 columns, chunked gives sizes 3, 3 and 1, and the last row
            // draws one card plus two blank boxes. An empty list draws no rows.
            categories.chunked(columns).forEach { chunk ->
                Row(
                    modifier = modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Only the last chunk can be shorter than columns, so full rows skip the slot
                    // loop.
                    if (chunk.size == columns) {
                        chunk.forEach { category ->
                            ItemCategory(
                                context = context,
                                category = category,
                                modifier = modifier
                                    .width(spacing.dp)
                                    .height(120.dp),
                                onClickCategory = { onClickCategory(it) }
                            )
                        }
                    } else {
                        // Walks every column slot; indices 0 until chunk.size get a card, and the
                        // rest get a blank box.
                        for (i in 0 until columns) {
                            if (i in chunk.indices) {
                                ItemCategory(
                                    context = context,
                                    category = chunk[i],
                                    modifier = modifier
                                        .width(spacing.dp)
                                        .height(120.dp),
                                    onClickCategory = { onClickCategory(it) }
                                )
                            } else {
                                // Empty cell keeps the last row aligned with the full ones
                                Box(
                                    modifier = modifier
                                        .width(spacing.dp)
                                        .height(120.dp)
                                )
                            }
                        }
                    }
                }
                // Added after every row, including the last one.
                Spacer(modifier = modifier.height(8.dp))
            }
        }
    }
}

/*
 * Lays out filterList as an adaptive grid of cover thumbnails with names underneath; tapping a
 * cover opens IssueActivityNew for that issue. Paging is driven from the grid itself: composing
 * the last cell calls onLoadMore with magazineId. Appending to filterList then recomposes the grid
 * and moves that trigger to the new last cell.
 */
package com.talvarex.evrorex.compose.presentation.components

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.models.IssueSearchResponse
import com.talvarex.evrorex.utils.CdnUrls

/**
 * The issues of magazineName published between startDate and endDate, as a grid of covers with
 * their names. A tap opens the issue; reaching the last cover asks onLoadMore for the next page.
 */
@Composable
fun CustomHorizontalDateRangePicker(
    filterList: SnapshotStateList<IssueSearchResponse.EdtDetail>,
    startDate: String,
    endDate: String,
    magazineName: String?,
    magazineId: Int,
    onLoadMore: (Int?) -> Unit,
) {
    val context = LocalContext.current
    // Adaptive(110.dp) fits as many columns of at least 110dp as the width allows and shares out
    // the rest. For example, 360dp wide gives 3 columns of 120dp.
    LazyVerticalGrid(columns = GridCells.Adaptive(110.dp), modifier = Modifier.fillMaxWidth()) {
        itemsIndexed(filterList) { index, issue ->
            if (index == filterList.lastIndex) {
                // This fires when the last cell enters composition, and again if the list size
                // changes while it is shown. Scrolling away and back recomposes the cell and fires
                // it once more.
                LaunchedEffect(filterList.size) { onLoadMore(magazineId) }
            }
            Column(
                Modifier.padding(6.dp).clickable {
                    // magazineId goes in as a string under magazine_id, and the issue's editionId
                    // under issueId.
                    context.startActivity(Intent(context, IssueActivityNew::class.java).putExtra("magazine_id", magazineId.toString()).putExtra("issueId", issue.editionId))
                },
            ) {
                // new_imgPath is preferred, and editionImage is used when it is null. An aspect
                // ratio of 0.75 makes each cover a third taller than it is wide, e.g. 120dp by
                // 160dp.
                AsyncImage(
                    model = CdnUrls.thumbnailUrl(issue.new_imgPath ?: issue.editionImage),
                    contentDescription = issue.editionName,
                    modifier = Modifier.fillMaxWidth().aspectRatio(0.75f),
                    contentScale = ContentScale.Crop,
                )
                // Names longer than two lines are cut, and a null name shows as blank.
                TextHindRegular(text = issue.editionName ?: "", fontSize = 13.sp, maxLines = 2, textAlign = TextAlign.Center)
            }
        }
    }
}

/*
 * Shows a magazine's issues as a paged grid of cover cards, and opens the reader for an issue when
 * its card is tapped. IssueMagazineList watches the grid's layout and calls loadMore with an
 * increasing page number as the user nears the end. It adds a full-width spinner row while the
 * view model's state is Loading. Each cell is a HomeMagazineItem, whose tap sends two analytics
 * events before starting PDFActivity. Cover paths are turned into full URLs by buildImageUrl and
 * drawn by MMagAsyncImage.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import app.database.MagazineDatabase
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import com.talvarex.evrorex.AppConstants
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.presentation.calender.IssueSearchState
import com.talvarex.evrorex.compose.presentation.calender.IssueSearchViewModel
import com.talvarex.evrorex.models.AnalyticsModel
import com.talvarex.evrorex.models.IssueSearchResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.utils.CdnUrls
import com.talvarex.evrorex.utils.UserPrefs
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * One issue card: a 250dp cover with an optional gold badge in its bottom-right corner, above a
 * title strip. The whole column is the tap target.
 */
@Composable
fun HomeMagazineItem(
    modifier: Modifier = Modifier,
    title: String,
    coverUrl: String,
    magazineId: Int,
    issueId: String,
    fromSrz: Boolean,
    isGold: Boolean = true,
    dateFilter: String?,
    position: Int,
    isDark: Boolean,
) {
    // The current context serves as the Intent source, the analytics context and the database
    // context, and is cast to Activity to start the reader.
    val context = LocalContext.current

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Card(
            shape = RoundedCornerShape(3.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
        ) {
            Column(
                modifier = Modifier
                    .width(200.dp)
                    .clickable {
                        val intent = Intent(context, PDFActivity::class.java).apply {
                            // The magazine id travels as a String extra, while fromSRZ stays a
                            // Boolean.
                            putExtra("magazineId", magazineId.toString())
                            putExtra("editionId", issueId)
                            putExtra("fromSRZ", fromSrz)
                        }
                        val msg =
                            HashMap<String, Any>()
                        // A null dateFilter becomes an empty prefix, so the value then begins with
                        // " : Date Filter".
                        msg["Engagement"] = "${dateFilter ?: ""} : Date Filter - Magazine Click"
                        msg["Page"] = "List All Issues: Date filter"
                        msg["Landing Page"] = "Magazine Reader Page"
                        com.talvarex.evrorex.utils.pushCleverTapEvent(context, msg)
                        // The arguments are positional. The grid index is passed as a string, so
                        // the first card reports "0".
                        var analyticsModel  = AnalyticsModel(magazineId.toString(),
                            dateFilter ?: "",
                            "",
                            "",
                            "issues",
                            "",
                            "0",
                            position.toString(),
                            "",
                            com.talvarex.evrorex.utils.currentSection)
                        // Both analytics calls run before navigation. Missing stored user details
                        // are replaced with an empty UserDetails. If the context is not an
                        // Activity, the safe cast yields null and the tap only logs events without
                        // opening the reader.
                        com.talvarex.evrorex.utils.trackDataItem(context, AppConstants.ANALYTICS_TYPE, analyticsModel, MagazineDatabase(context).userDetails ?: UserDetails(), "card_click", true)
                        (context as? Activity)?.startActivity(intent)
                    },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(250.dp)
                        .background(MaterialTheme.colorScheme.surface)
                ) {
                    MMagAsyncImage(
                        modifier = modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        model = buildImageUrl(coverUrl),
                        contentScale = ContentScale.FillBounds
                    )
                    // IssueMagazineList always passes true, so every card in that grid shows the
                    // badge.
                    if (isGold) {
                        Image(
                            painter = painterResource(id = R.drawable.onboard_gold_icon),
                            contentDescription = "Gold Icon",
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.BottomEnd)
                        )
                    }
                }
                // The strip is at least 36dp tall, and its background follows the isDark flag
                // passed in rather than the Material theme.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background( if (isDark) colorResource(R.color.black) else colorResource(R.color.white))
                        .defaultMinSize(minHeight = 36.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Titles are kept to one line and clipped at the edge without an ellipsis.
                    TextHindSemiBold(
                        text = title,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.End,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                    )
                }
            }
        }
    }
}


/**
 * Each change to issues recomposes the grid, and the view model's state only decides whether the
 * loading row appears.
 */
@Composable
fun IssueMagazineList(
    issues: List<IssueSearchResponse.EdtDetail>,
    startDate: String,
    endDate: String,
    dateFilter: String?,
    magazineId: Int,
    loadMore: (pageNumber: Int) -> Unit,
    viewModel: IssueSearchViewModel = viewModel()
) {
    // Paging starts at 1, and the counter lives in remember, so it resets if this composable
    // leaves the composition.
    var pageNumber by remember { mutableIntStateOf(1) }
    // The dark-theme flag is read from preferences on each recomposition and defaults to false
    // when unset.
    val isDark = UserPrefs.getInstance(LocalContext.current).getBooleanDefaultFalse(
        "dark_theme_enabled")
    val gridState = rememberLazyGridState()

    val uiState by viewModel.state.collectAsState()
    // Observe scroll position for pagination
    LaunchedEffect(gridState) {
        // snapshotFlow re-runs the mapping whenever the grid's layout info changes, such as on
        // scroll, new items or the footer appearing.
        snapshotFlow { gridState.layoutInfo }
            .map { layoutInfo ->
                val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
                // True once the last visible index is within 4 of the total count, which includes
                // the loading footer when shown. For example, with 20 items, index 16 coming into
                // view triggers a load. A load fires only when this turns from false to true, so
                // the page number advances once per approach to the end.
                lastVisibleItem != null && lastVisibleItem.index >= layoutInfo.totalItemsCount - 4
            }
            .distinctUntilChanged()
            .collect { nearEnd ->
                if (nearEnd) {
                    // Read and increment: the first trigger passes 1 to loadMore and leaves
                    // pageNumber at 2. A list short enough to fit on screen counts as near the end
                    // at first layout, so page 1 is requested at once.
                    val nextPage = pageNumber
                    pageNumber = nextPage + 1
                    loadMore(nextPage)
                }
            }
    }

    // Determine number of columns based on screen size
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    // The comparison is strict, so a width of exactly 600dp still gets 2 columns.
    val isTab = screenWidthDp > 600
    val columnCount = if (isTab) 3 else 2

    LazyVerticalGrid(
        columns = GridCells.Fixed(columnCount),
        modifier = Modifier
            .fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The index passed here becomes the analytics position. Null edition fields become empty
        // strings, so an empty image path makes buildImageUrl return the bare base URL.
        itemsIndexed(issues) { index, item ->
            HomeMagazineItem(
                modifier = Modifier.fillMaxWidth(),
                title = item.editionName ?: "",
                coverUrl = item.editionImage ?: "",
                magazineId = magazineId,
                issueId = item.editionId ?: "",
                fromSrz = false,
                isGold = true,
                dateFilter = dateFilter,
                position = index,
                isDark = isDark
            )
        }

        // The footer is an extra grid item, so it raises totalItemsCount by one while shown.
        // maxLineSpan makes it fill a whole row whatever the column count.
        if (uiState is IssueSearchState.Loading) {
            item(
                span = { GridItemSpan(maxLineSpan) }
            ) {
                loadingFooter()
            }
        }
    }
}

// Builds the full image URL from a relative image path
fun buildImageUrl(imagePath: String): String {
    // Plain concatenation with no separator added, so imagePath must already fit onto the end of
    // filesUrl.
    return CdnUrls.filesUrl + imagePath
}

// Loads an image with crossfade, filling the given modifier's bounds
@Composable
fun MMagAsyncImage(
    modifier: Modifier = Modifier,
    model: Any? = null,
    contentScale: ContentScale = ContentScale.FillBounds,
    alignment: Alignment = Alignment.Center
) {
    val context = LocalContext.current

    // The request uses Scale.FILL with a crossfade, and fillMaxSize is appended to the given
    // modifier, so the image takes all the space its parent allows.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(model)
            .scale(Scale.FILL)
            .crossfade(true)
            .build(),
        contentDescription = "MAsyncImage",
        modifier = modifier
            .fillMaxSize(),
        alignment = alignment,
        contentScale = contentScale,
        filterQuality = FilterQuality.High
    )
}

// The row shown under the grid while the next page of issues loads: a centred spinner
@Composable
private fun loadingFooter() {
    // A fixed 56dp height keeps the footer row steady while the spinner animates.
    Box(modifier = Modifier.fillMaxWidth().height(56.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

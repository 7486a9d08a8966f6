/*
 * Draws a "More stories" header with the magazine name and, while the title is not a favorite, an
 * "Add To Favorites" button. The composable keeps two remembered booleans: whether the title is a
 * favorite, and whether a favorite request is already running. Effects open the database if needed
 * and load the stored favorite flag for magId. A tap hands off to checkFavorite, which runs the
 * listener on the IO dispatcher and writes its boolean result back, so a true result hides the
 * button on the next recomposition.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import app.database.MagazineDatabase
import app.story.MoreStoriesTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import fonts.PrimaryFontLoader
import fonts.SecondaryFontLoader
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

@Composable
fun MoreTitleView(context: Context,moreStoriesTitle: MoreStoriesTitle,articleActivityListener: FavouriteClickAction) {

    val cardShape = RoundedCornerShape(18.dp)

    val sFont = FontFamily(SecondaryFontLoader.getInstance(context))
    val mFont = FontFamily(PrimaryFontLoader.getInstance(context))

    // remember keeps one MagazineDatabase instance for as long as this composable stays in
    // composition; without it every recomposition would build a new helper.
    val mDatabaseHelper = remember { MagazineDatabase(context) }

    // Busy flag: it is set to true before a favorite request is launched and reset to false after
    // it, and checkFavorite ignores taps while it is true.
    val isFavAnimation = remember { mutableStateOf(false) }
    // Starts false, so the button is shown until the lookup below or a successful tap sets it to
    // true.
    val mIsFav = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    // Keyed on Unit, so it runs once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (!mDatabaseHelper.database.isOpen)
            mDatabaseHelper.openDatabase()
    }
    // Keyed on magId, so showing a different title repeats the lookup. The query runs in the
    // effect's own coroutine, not on Dispatchers.IO as the tap path does.
    LaunchedEffect(moreStoriesTitle.magId) {
        setFavorite(mIsFav, mDatabaseHelper.hasFavorite(moreStoriesTitle.magId))
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Row {
            Column(
                modifier = Modifier
                    .wrapContentSize()
                    .padding(start = 15.dp, top = 10.dp, bottom = 5.dp)

            ) {
                Text(
                    text = stringResource(id = R.string.more_stories),

                    style = TextStyle(
                        color = colorResource(id = R.color.background_text_color),
                        fontSize = 23.sp,
                        fontFamily = FontFamily(Font(R.font.hindbold)),
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.25.sp,
                    )
                )

                Text(
                    text = moreStoriesTitle.magName,
                    modifier = Modifier.padding(top = 7.dp),
                    style = TextStyle(
                        color = colorResource(id = R.color.articleColor),
                        fontSize = 16.sp,
                        fontFamily = FontFamily(Font(R.font.hindregular)),
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.25.sp,
                    )
                )
            }

            // The "Add To Favorites" button is shown only while the title is not a favorite yet
            if (!isFavorite(mIsFav)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp, end = 10.dp)
                ) {
                    // Fixed 130×35 dp pill pinned to the bottom end of a full-width box, so it
                    // sits at the right edge of the row next to the text column.
                    Surface(
                        modifier = Modifier
                            .width(130.dp)
                            .height(35.dp)
                            .align(Alignment.BottomEnd)
                            .clickable(
                                onClick = { onFavoriteClick(scope, mIsFav, isFavAnimation, articleActivityListener) }
                            ),
                        shape = cardShape,
                        color = getAdaptedColor(
                            "#FFFFFF",
                            isSystemInDarkTheme()
                        ),
                        border = BorderStroke(
                            1.dp,
                            color = colorResource(id = R.color.linkColorNew)
                        ),
                        elevation = 2.dp,
                    ) {
                        Box(modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center) {
                            Row(
                                modifier = Modifier.wrapContentSize()
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.star_out_line),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .size(18.dp)
                                        .padding(start = 5.dp),
                                    colorFilter = ColorFilter.tint(colorResource(id = R.color.linkColorNew))
                                )

                                Text(
                                    text = "Add To Favorites", modifier = Modifier.padding(start = 5.dp),
                                    style = TextStyle(
                                        color = colorResource(id = R.color.linkColorNew),
                                        fontSize = 12.sp,
                                        fontFamily = sFont
                                    )

                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tap handler for the button. It only forwards to checkFavorite, which does the checks and the
 * work.
 */
private fun onFavoriteClick(
    scope: CoroutineScope,
    mIsFav: MutableState<Boolean>,
    isFavAnimation: MutableState<Boolean>,
    articleActivityListener: FavouriteClickAction,
) {
    checkFavorite(scope, mIsFav, isFavAnimation, articleActivityListener)
}

private fun checkFavorite(
    scope: CoroutineScope,
    mIsFav: MutableState<Boolean>,
    isFavAnimation: MutableState<Boolean>,
    articleActivityListener: FavouriteClickAction,
) {
    // Both checks run on the tap's thread before anything is launched. With two fast taps, the
    // first sets isFavAnimation to true at once, so the second sees true and does nothing.
    if (!isFavorite(mIsFav) && !isFavAnimation.value) {
        setLoading(isFavAnimation, true)
        scope.launch {
            // The listener call is moved off the main thread. Its boolean return is taken as the
            // new favorite state.
            val fav = withContext(Dispatchers.IO) {
                articleActivityListener.onFavouriteClick()
            }
            // Runs back in the scope's context after withContext returns. If fav is false, the
            // button stays visible and can be tapped again once loading is cleared.
            setFavorite(
                mIsFav,
                fav,
            )
            setLoading(isFavAnimation, false)
        }
    }
}

/**
 * Reading .value inside composition subscribes the caller, so a change to mIsFav recomposes the
 * button condition.
 */
private fun isFavorite(mIsFav: MutableState<Boolean>): Boolean {
    return mIsFav.value
}


/**
 * Writing .value triggers recomposition of every reader, including the button check in
 * MoreTitleView.
 */
private fun setFavoriteState(mIsFav: MutableState<Boolean>, isFav: Boolean) {
    mIsFav.value = isFav
}

private fun setLoadingState(isFavAnimation: MutableState<Boolean>, loading: Boolean) {
    isFavAnimation.value = loading
}


/**
 * Public entry point for the busy flag. It is used by checkFavorite around the listener call.
 */
fun setLoading(state: MutableState<Boolean>, loading: Boolean) {
    setLoadingState(state, loading)
}

/**
 * Public entry point for the favorite flag. It is used both by the database lookup effect and
 * after a tap completes.
 */
fun setFavorite(mIsFav: MutableState<Boolean>, isFav: Boolean) {
    setFavoriteState(mIsFav, isFav)
}

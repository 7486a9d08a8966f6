/*
 * Builds a GOLD subscription card: a logo that depends on the theme, a headline, a body text that
 * includes a magazine count, and a button that calls the caller's callback. The count starts as an
 * empty string in remembered state. A LaunchedEffect then fills it from the first app config in
 * MagazineDatabase, or from the R.string.total_mag_count resource when there is none. Writing that
 * state recomposes the body text. The bottom section calls articleLoadingPlaceholder() or
 * SpacerH10(), depending on whether isEmailExists is blank.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.talvarex.evrorex.R
import com.talvarex.evrorex.newstoryreader.cardBorderShape
import com.talvarex.evrorex.newstoryreader.articleLoadingPlaceholder
import app.database.MagazineDatabase

/**
 * onSubScribeNow is called once per button click. isEmailExists is only tested with isBlank(), so
 * its content matters only for choosing the bottom section.
 */
@Composable
fun SubscribeGoldItem(
    onSubScribeNow: () -> Unit,
    isEmailExists: String
) {
    // The context is captured during composition so that the coroutine below can use it for the
    // database and for string lookups.
    val context = LocalContext.current
    // This is evaluated on every composition, so the dark-theme check picks between the two logo
    // drawables each time the card is drawn.
    val mImageId =
        if (isSystemInDarkTheme())
            R.drawable.mg_white_logo
        else
            R.drawable.mg_black_logo_2

    // The count stays empty until the effect assigns it, so the first frames read "access to
    // magazines" with nothing between the words.
    var magCount by remember { mutableStateOf("") }

    // With Unit as the key, the effect runs once when the card enters composition and does not
    // rerun on recomposition; it restarts only if the card leaves and re-enters.
    LaunchedEffect(Unit) {
        val localDatabase = MagazineDatabase(context)
        // A null or empty config list falls back to the resource string. Otherwise the first
        // config's mags value is used, and the resource is used again only when that value is
        // null.
        magCount = if (localDatabase.getAppConfigs().isNullOrEmpty()) {
            context.getString(R.string.total_mag_count)
        } else {
            val config =
                localDatabase.getAppConfigs()?.get(0) // fetch the first AppConfigModel
            config?.mags ?: context.getString(R.string.total_mag_count) // use safe-call + fallback
        }
    }

    // zIndex(10f) orders drawing only relative to sibling layouts in the same parent.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .zIndex(10f)
            .border(0.3.dp, Color(0xFFF2F2F2), cardBorderShape())
            .wrapContentWidth()
            .background(colorResource(id = R.color.card_background_color)),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = colorResource(id = R.color.card_background_color),
        elevation = 5.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .zIndex(10f)
                .background(colorResource(id = R.color.card_background_color)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 5.dp),
                contentAlignment = Alignment.Center
            ) {
                // The logo gets a fixed 190 by 45 dp box, and ContentScale.Fit scales it to fit
                // inside that box without cropping.
                Image(
                    painter = painterResource(id = mImageId),
                    contentDescription = null,
                    modifier = Modifier
                        .width(190.dp)
                        .height(45.dp),
                    contentScale = ContentScale.Fit
                )
            }
            // Padding on an empty Spacer acts as a 10 dp vertical gap.
            Spacer(modifier = Modifier.padding(top = 10.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start
            ) {
                // The headline is a literal string, while the button label further down comes from
                // a string resource.
                Text(
                    text = "Unlock this story with Evrorex GOLD",
                    style = TextStyle(
                        color = colorResource(id = R.color.background_text_color),
                        fontSize = 20.sp, fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily(Font(R.font.hindsemibold)),
                        textAlign = TextAlign.Center,
                    )
                )
                // The explicit line break puts "Evrorex GOLD." on its own line. TextAlign.Center
                // centres each line within the text's own width, while the column keeps the text
                // block at the start.
                Text(
                    text = "Enjoy unlimited access to ${magCount} magazines, newspapers and premium stories with \nEvrorex GOLD.",
                    style = TextStyle(
                        color = colorResource(id = R.color.background_text_color),
                        fontSize = 16.sp, fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily(Font(R.font.hindregular)),
                        textAlign = TextAlign.Center,
                    )
                )
                Spacer(modifier = Modifier.padding(top = 10.dp))
                // The button width follows its label plus the 20 dp horizontal padding, and its
                // height is fixed at 37 dp.
                Button(
                    onClick = { onSubScribeNow() },
                    modifier = Modifier
                        .wrapContentWidth()
                        .height(37.dp)
                        .padding(horizontal = 20.dp),
                    elevation = ButtonDefaults.elevation(defaultElevation = 1.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(
                            id = R.color.background_black_yellow_card
                        )
                    ),
                    content = {
                        ParagraphRegular(
                            text = stringResource(id = R.string.background_subscribe_gold),
                            color = colorResource(id = R.color.background_primary),
                            textAlign = TextAlign.Center
                        )
                    }
                )
            }
            Spacer(modifier = Modifier.height(5.dp))
            // The column's content depends only on isEmailExists, which is read on each
            // recomposition.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // isBlank() is true for both "" and whitespace such as "  ", so either value
                // selects articleLoadingPlaceholder(). Any other text selects SpacerH10().
                if(isEmailExists.isBlank()){
                    articleLoadingPlaceholder()
                }else{
                    SpacerH10()
                }
            }
        }
    }
}

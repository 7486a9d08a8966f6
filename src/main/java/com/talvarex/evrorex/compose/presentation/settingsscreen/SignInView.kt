/*
 * Renders the account card on the settings screen. The top row shows the user's avatar and e-mail
 * and opens the account route. The row below shows a gold badge for a user with active access, or
 * otherwise a call-to-action that leads to login or to the subscription flow. User details come
 * from MagazineDatabase, are held in remembered state and are reloaded once by a LaunchedEffect;
 * reassigning that state recomposes the card and rebuilds the validity text, which is keyed on it.
 * Theme, cancellation-time and free-trial flags are read from UserPrefs on every composition pass
 * and decide the button label and badge.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.presentation.familymember.navigateToSubscription
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.CampaignSkuUtils
import com.talvarex.evrorex.utils.CouponDateHelper
import com.talvarex.evrorex.utils.UserPrefs
import app.nav.Route
import app.nav.navigateWithArgs
import app.database.MagazineDatabase
import java.util.HashMap
import java.util.Locale
import theme.AppScaffold

@Composable
fun SignInView(
    navController: NavController,
    db: MagazineDatabase
) {

    // Seeded synchronously from the database during the first composition, so the card has data at
    // once; remember keeps it across recompositions until the LaunchedEffect below replaces it.
    var userDetails by remember { mutableStateOf(db.getUserDetails()) }

    // Signed in means a userID that is present, non-empty and not "0", so "0" counts the same as
    // no user. It reads the current userDetails state on each call, so it follows the reload
    // below.
    fun isUserLoggedIn(): Boolean {
        return userDetails != null && userDetails.userID != null &&
                userDetails.userID.isNotEmpty() && !userDetails.userID.equals("0", ignoreCase = true)
    }

    // buildValidityText returns a pair that is destructured into the text and its colour; keying
    // remember on userDetails and db reruns it only when the user record or database instance
    // changes, not on every recomposition.
    val (annotatedValidityText, validityTextColor) = remember(userDetails, db) {
        buildValidityText(userDetails, db)
    }

    val context = LocalContext.current
    val preferenceStore = UserPrefs.getInstance(context)
    // Read directly rather than remembered, so each composition pass sees the currently stored
    // value.
    val darkThemeMode = preferenceStore.getBooleanDefaultFalse("dark_theme_enabled")

    // Defaults to "0" when the key is absent; the !! below throws NullPointerException if the
    // store returns null instead.
    val subscriptionCancelledMillis = preferenceStore.getStringWithDefault(
        "SUBSCRIPTION_CANCELLED_MILLIS", "0"
    )

    // Compared against "1" below; any other value, including the default "0", lets a signed-out
    // user see the free-trial label.
    val freeTrialClaimedNew = preferenceStore.getStringWithDefault("goldFreeTrialClaimedNew", "0")

    // The label varies only when there is no discount coupon and either no campaign is running or
    // hasActiveGoldAccess reports access for argument "1"; every other case gives
    // try_mag_gold_now. Example: no campaign, no coupon, isNonZeroDate false, flag "0" and userID
    // "0" give try_gold_free, while the same user signed in gets try_mag_gold_now.
    val btnText = if ((!CampaignSkuUtils.isCampaignActive(context) || db.hasActiveGoldAccess(userDetails.uuID, "1"))
        && !CouponDateHelper.hasDiscountCoupon(context)
    ) {
        if (CouponDateHelper.isNonZeroDate(subscriptionCancelledMillis!!)) {
            // describeDate classifies the cancellation time. "within date" shows the trial-ends
            // message with daysSince as its format argument, and "greater than date" shows the
            // plain offer. Any other result falls back to the same free-trial test used when no
            // date is stored.
            when (CouponDateHelper.describeDate(subscriptionCancelledMillis)) {
                "within date" -> stringResource(
                    R.string.your_free_trial_ends_in_days,
                    CouponDateHelper.daysSince(subscriptionCancelledMillis)
                )
                "greater than date" -> stringResource(R.string.try_mag_gold_now)
                else -> {
                    // Only a signed-out user who has not claimed the trial (flag not "1") gets
                    // try_gold_free here.
                    if (!freeTrialClaimedNew.equals("1") && !isUserLoggedIn()
                        && !CouponDateHelper.hasDiscountCoupon(context)
                    ) {
                        stringResource(R.string.try_gold_free)
                    } else {
                        stringResource(R.string.try_mag_gold_now)
                    }
                }
            }
        } else {
            if (!freeTrialClaimedNew.equals("1") && !isUserLoggedIn()
                && !CouponDateHelper.hasDiscountCoupon(context)
            ) {
                stringResource(R.string.try_gold_free)
            } else {
                stringResource(R.string.try_mag_gold_now)
            }
        }
    } else {
        stringResource(R.string.try_mag_gold_now)
    }

    // Keyed on Unit, so it runs once when the card enters composition and not on recomposition.
    // Assigning the fresh record recomposes the card and, through the remember key, rebuilds the
    // validity text.
    LaunchedEffect(Unit) {
        userDetails = db.getUserDetails()
    }

    AppScaffold {
        // padding comes before clip and background, so the 15dp acts as a margin outside the
        // rounded surface rather than inside it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(15.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHighest),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The whole header row is one click target that opens the account route.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { navController.navigateWithArgs(Route.Account.route) },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.padding(start = 5.dp))

                // The vertical padding is applied before the 60dp size and circle clip, so it
                // spaces the avatar without shrinking it.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 0.dp, vertical = 12.dp)
                        .width(60.dp)
                        .height(60.dp)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    val placeholderId = R.drawable.usrprofile
                    val profilePicUrl = userDetails.profilePicUrl
                    // Loads the profile URL when it is non-empty and otherwise the bundled
                    // usrprofile drawable; profile_circle shows while loading and on any load
                    // error. The SVG decoder lets SVG avatars render, and results go into Coil's
                    // disk cache.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(profilePicUrl.takeIf { !it.isNullOrEmpty() } ?: placeholderId)
                            .placeholder(R.drawable.profile_circle)
                            .error(R.drawable.profile_circle)
                            .crossfade(true)
                            .decoderFactory(SvgDecoder.Factory())
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .matchParentSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )

                    // Without a profile picture, show the first two letters of the e-mail
                    if (userDetails.profilePicUrl.isNullOrEmpty()) {
                        // take(2) yields fewer characters for a short e-mail and an empty string
                        // for an empty one; "NA" appears only when the e-mail is null. Locale.ROOT
                        // keeps upper-casing independent of the device language.
                        Text(
                            text = userDetails.usrEmail?.take(2)?.uppercase(Locale.ROOT) ?: "NA",
                            modifier = Modifier.background(Color.Red),
                            color = Color.Black,
                            fontSize = 24.sp
                        )
                    }
                }

                // weight(1f) gives the e-mail all the width left after the avatar and arrow, so a
                // long address is cut to one line with an ellipsis instead of pushing the arrow
                // out.
                TextHindMedium(
                    text = userDetails.usrEmail ?: "",
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .weight(1f),
                    fontSize = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Icon(
                    painter = painterResource(R.drawable.arrow_left_new),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(10.dp)
                        .size(26.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            SpacerH10()

            // Exactly one of three things fills the start of this row: the gold icon for access
            // checked with "1", the gold_lite image for access checked with "2", or the
            // call-to-action. Because && binds tighter than ||, each identity test passes when
            // userID is non-null and uuID is neither empty nor "0", or when the stored "uid"
            // preference is not "0". A non-zero cancellation date hides both badges.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 5.dp, top = 5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A stored "uid" also counts as signed in
                if (db.hasActiveGoldAccess(userDetails.uuID, "1")
                    && (userDetails.userID != null && userDetails.uuID != "" && userDetails.uuID != "0"
                            || UserPrefs.getInstance(context).getStringWithDefault("uid", "0") != "0")
                    && !CouponDateHelper.isNonZeroDate(subscriptionCancelledMillis!!)
                ) {
                    // Uses the white variant when the dark_theme_enabled preference is set.
                    Image(
                        painter = painterResource(if (darkThemeMode) R.drawable.gold_icon_subscription_white else R.drawable.gold_icon_new),
                        contentDescription = null,
                        modifier = Modifier
                            .wrapContentSize()
                            .padding(5.dp),
                        contentScale = ContentScale.Crop
                    )
                } else if (db.hasActiveGoldAccess(userDetails.uuID, "2")
                    && (userDetails.userID != null && userDetails.uuID != "" && userDetails.uuID != "0"
                            || UserPrefs.getInstance(context).getStringWithDefault("uid", "0") != "0")
                    && !CouponDateHelper.isNonZeroDate(subscriptionCancelledMillis!!)
                ) {
                    // The height is fixed at 35dp and ContentScale.Fit scales the image to it,
                    // keeping its aspect ratio while the width wraps.
                    Image(
                        painter = painterResource(R.drawable.gold_lite),
                        contentDescription = null,
                        modifier = Modifier
                            .wrapContentWidth()
                            .height(35.dp)
                            .padding(5.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // This test does not call isUserLoggedIn but gives the same
                                // result. A null, empty or "0" userID opens LoginNewActivity, so
                                // only a signed-in user reaches the subscription flow.
                                if (userDetails.userID.isNullOrEmpty() || userDetails.userID.equals("0")) {
                                    val intent = Intent(context, LoginNewActivity::class.java)
                                    context.startActivity(intent)
                                } else {
                                    // The engagement event is tracked with these fixed attributes
                                    // before navigation starts.
                                    val hashMap = HashMap<String, String>()
                                    hashMap["OS"] = "Android"
                                    hashMap["Landing Page"] = "Gold Subscription Page"
                                    hashMap["Engagement"] = "SP - Gold Free"
                                    hashMap["Page"] = "Settings Page"
                                    AppUtils.trackEngagement(context, hashMap)
                                    // The cast requires LocalContext to be an Activity; any other
                                    // context makes it throw ClassCastException.
                                    navigateToSubscription(context as Activity, userDetails)
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // btnText was worked out above on this same composition pass from the
                        // campaign, coupon, cancellation and free-trial state.
                        TextHindMedium(
                            text = btnText,
                            modifier = Modifier
                                .weight(0.8f)
                                .padding(start = 5.dp),
                            fontSize = 18.sp
                        )

                        Icon(
                            painter = painterResource(R.drawable.arrow_left_new),
                            contentDescription = null,
                            modifier = Modifier
                                .size(38.dp)
                                .padding(end = 12.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                // Adds 10dp of width between the badge or call-to-action and the validity text.
                Spacer(modifier = Modifier.padding(start = 10.dp))

                // Shows the text and colour returned by buildValidityText, aligned to the end of
                // the row and kept to one line.
                Text(
                    text = annotatedValidityText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 20.dp),
                    color = validityTextColor,
                    fontSize = 15.sp,
                    textAlign = TextAlign.End,
                    maxLines = 1
                )
            }
        }
    }
}

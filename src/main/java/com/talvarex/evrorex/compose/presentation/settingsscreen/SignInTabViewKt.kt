/*
 * Draws the account card on the settings screen. The top row shows an avatar and the e-mail and
 * calls signIN when tapped. Below it sits either an empty text or a gold offer row that opens the
 * subscription flow. The user record comes from db.userDetails and is held in remembered state,
 * while subscription state comes from UserPrefs strings and db.hasActiveGoldAccess. All of these
 * reads happen during composition, and they decide both the offer title and whether the offer row
 * is shown at all.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.presentation.familymember.navigateToSubscription
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.CampaignSkuUtils
import com.talvarex.evrorex.utils.CouponDateHelper
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import androidx.navigation.NavController
import java.util.Locale

// This function creates the Sign-In or Profile view for the user.
@Composable
fun SignInTabView(
    navController: NavController,
    applicationContext: Context,
    settingsNavigator: SettingsNavigator?,
    db: MagazineDatabase,
    signIN: () -> Unit,
) {
    val localContext = LocalContext.current
    // Keyed on the db.userDetails reference: the state is re-created when that reference changes,
    // and otherwise it keeps the same record across recompositions.
    val userDetails = remember(db.userDetails) {
        mutableStateOf(db.userDetails)
    }
    val colorScheme = MaterialTheme.colorScheme
    val iconTint = colorScheme.onSurface
    val setPref = UserPrefs.getInstance(localContext)
    // Both preference reads fall back to "0" when the key is missing, and the cancelled value
    // stays a string that is passed unchanged to the CouponDateHelper checks below.
    val mSubscriptionCancelledDate = setPref.getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0")
    val gSubAbbr = setPref.getStringWithDefault(
        "goldFreeTrialClaimedNew",
        "0"
    )
    val couponHelper = CouponDateHelper
    // Branches are tried in order and the first match wins. Because && binds tighter than ||, the
    // first branch means (campaign active and hasActiveGoldAccess with "1" false) or a discount
    // coupon. Example: with no campaign, no coupon, a cancelled date not judged non-zero, gSubAbbr
    // "0" and userID "0", the code falls through to the fourth branch, where hasValidUserId is
    // false, and the title is try_gold_free.
    val title: String = when {
        CampaignSkuUtils.isCampaignActive(localContext) && !db.hasActiveGoldAccess(
            userDetails.value.uuID,
            "1"
        ) ||
                couponHelper.hasDiscountCoupon(localContext) -> {
            stringResource(R.string.try_mag_gold_now)
        }
        couponHelper.isNonZeroDate(mSubscriptionCancelledDate) -> {
            // Only the exact strings "within date" and "greater than date" are matched. Any other
            // result from describeDate goes to the else branch, which repeats the free-trial test
            // of the fourth outer branch.
            when (couponHelper.describeDate(mSubscriptionCancelledDate)) {
                "within date" -> {
                    // The result of daysSince is passed as the format argument of the string
                    // resource.
                    stringResource(R.string.your_free_trial_ends_in_days, couponHelper.daysSince(mSubscriptionCancelledDate))
                }
                "greater than date" -> {
                    stringResource(R.string.try_mag_gold_now)
                }
                else -> {
                    if (!gSubAbbr.equals("1") && !hasValidUserId(userDetails) && !couponHelper.hasDiscountCoupon(localContext)) {
                        stringResource(R.string.try_gold_free)
                    } else {
                        stringResource(R.string.try_mag_gold_now)
                    }
                }
            }
        }
        !gSubAbbr.equals("1") && !hasValidUserId(userDetails) && !couponHelper.hasDiscountCoupon(localContext) -> {
            stringResource(R.string.try_gold_free)
        }
        else -> {
            stringResource(R.string.try_mag_gold_now)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(6.dp))
            .background(colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The whole profile row, avatar and e-mail included, hands the tap to the
                    // caller's signIN lambda.
                    signIN.invoke()
                },
            verticalAlignment = Alignment.CenterVertically
        )
        {
            Spacer(modifier = Modifier.padding(start = 5.dp))
            Box(
                modifier = Modifier
                    .width(60.dp)
                    .height(60.dp)
                    .clip(CircleShape),
                contentAlignment = Alignment.Center
            ) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(
                            userDetails.value.profilePicUrl.takeIf { !it.isNullOrEmpty() }
                                ?: R.drawable.usrprofile
                        )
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
                // Without a picture, the first two letters of the e-mail are shown
                if (userDetails.value.profilePicUrl.isNullOrEmpty()) {
                    // Drawn after the image inside the Box, so it sits on top of it. The letters
                    // are upper-cased with Locale.ROOT, an address shorter than two characters is
                    // shown whole, and a null e-mail shows "NA".
                    Text(
                        text = userDetails.value.usrEmail?.take(2)?.uppercase(Locale.ROOT) ?: "NA",
                        modifier = Modifier.background(Color.Red),
                        color = Color.Black,
                        fontSize = 24.sp
                    )
                }
            }
            TextHindMedium(
                text = userDetails.value.usrEmail ?: "",
                modifier = Modifier.padding(start = 5.dp),
                fontSize = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Takes all leftover width, so the arrow icon sits at the end of the row.
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                painter = painterResource(id = R.drawable.arrow_left_new),
                contentDescription = null,
                modifier = Modifier
                    .padding(10.dp)
                    .size(26.dp),
                tint = colorScheme.onSurface
            )
        }

        // Users who already have gold access get no gold offer row
        val shouldShowGoldSubscribed =
            db.hasActiveGoldAccess(userDetails.value.uuID, "1") &&
                    (userDetails.value.userID != null && userDetails.value.uuID != "" && userDetails.value.uuID != "0" ||
                            UserPrefs.getInstance(localContext).getStringWithDefault("uid", "0") != "0") &&
                    !CouponDateHelper.isNonZeroDate(mSubscriptionCancelledDate) ||
                    db.hasActiveGoldAccess(userDetails.value.uuID, "2") &&
                    (userDetails.value.userID != null && userDetails.value.uuID != "" && userDetails.value.uuID != "0" ||
                            UserPrefs.getInstance(localContext).getStringWithDefault("uid", "0") != "0") &&
                    !CouponDateHelper.isNonZeroDate(mSubscriptionCancelledDate)

        // The condition reads as three parts joined by "and". First, active gold access for "1" or
        // for "2". Second, either a non-null userID with a uuID that is neither empty nor "0", or
        // a stored "uid" other than "0". Third, a cancelled date that CouponDateHelper does not
        // judge non-zero. When all three hold, only an empty text is drawn.
        if (shouldShowGoldSubscribed) {
            TextHindMedium(
                text = ""
            )
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Tapping the offer row goes to the subscription flow with the current
                        // user record, not to the caller's signIN lambda.
                        openSignIn(localContext, userDetails)
                    }
                    .padding(10.dp)
                    .background(colorScheme.surface),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextHindMedium(
                    text = title,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.weight(0.8f))
                Icon(
                    painter = painterResource(id = R.drawable.arrow_left_new),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = iconTint
                )
            }
        }
    }
}

/**
 * Returns true only when userID is non-null, non-empty and not "0". For example, null, "" and "0"
 * all give false, while "1234" gives true.
 */
private fun hasValidUserId(userDetails: MutableState<UserDetails>): Boolean {
    if (userDetails.value != null && userDetails.value.userID != null) {
        val userID: CharSequence = userDetails.value.userID
        if (userID.isNotEmpty() && !userDetails.value.userID.equals("0", ignoreCase = true)) {
            return true
        }
    }
    return false
}

private fun openSignIn(context: Context, userDetails: MutableState<UserDetails>) {
    // The context comes from LocalContext and must be an Activity, since it is cast to one before
    // navigating.
    navigateToSubscription((context as Activity), userDetails.value)
}

/*
 * Draws the settings card for account actions: a sign-in row that forwards taps to
 * onSignInAccount, and a gold subscription row. The subscription row's label depends on campaign
 * state, the user's gold access in the local database and any discount coupon. A tap on that row
 * opens navigateToSubscription with the stored user details. Both context casts assume the Context
 * is an Activity.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.app.Activity
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.presentation.familymember.navigateToSubscription
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.CampaignSkuUtils
import com.talvarex.evrorex.utils.CouponDateHelper
import app.database.MagazineDatabase
import androidx.navigation.NavController

@Composable
fun SignUpView(
    navController: NavController,
    context: Context,
    effectState: Boolean,
    onSignInAccount: () -> Unit
) {
    val smallestWidth = LocalConfiguration.current.smallestScreenWidthDp
    val signUpLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            onSignUpResult(context, result)
        })
    // remember opens the database and reads userDetails once each time this composable enters the
    // composition, not on every recomposition, so userDetails is not refreshed while the card
    // stays on screen.
    val db = remember { MagazineDatabase(context).openDatabase() }
    val userDetails = remember { db.userDetails }

    // Order matters: padding before clip leaves a 15 dp margin outside the card, and clip before
    // background keeps the surface colour inside the 6 dp rounded corners.
    val modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(15.dp)
        .clip(RoundedCornerShape(6.dp))
        .background(color = MaterialTheme.colorScheme.surface)

    Column(

        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The whole row, including the image and arrow, is the tap target for sign-in.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 5.dp)
                .background(color = MaterialTheme.colorScheme.surface)
                .clickable { invokeCallback(onSignInAccount) },
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(
                painter = painterResource(id = R.drawable.profile_circle),
                contentDescription = null,
                modifier = Modifier
                    .padding(10.dp)
                    .size(70.dp)
            )
            TextHindMedium(text = stringResource(id = R.string.sign_in), fontSize = 22.sp)
            // weight(1f) takes all remaining width, pushing the arrow to the row's end.
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                painter = painterResource(id = R.drawable.arrow_left_new),
                contentDescription = null, modifier = Modifier
                    .size(36.dp)
                    .padding(end = 10.dp), tint = MaterialTheme.colorScheme.onSurface
            )
        }

        SpacerH5()

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .background(color = MaterialTheme.colorScheme.surface)
                .clickable { openAccountDetails(context, userDetails) },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {




          // Shows try_mag_gold_now when a campaign is active and the user lacks gold access for
          // argument "1", or when a discount coupon exists. Because && binds tighter than ||, a
          // coupon alone picks this label even for a user who has gold access. Example: campaign
          // off and no coupon gives try_gold_free. These checks run again on each recomposition of
          // the row.
          val spannableText= if(
              (CampaignSkuUtils.isCampaignActive(context) && !db.hasActiveGoldAccess(
                  userDetails.uuID,
                  "1"
              )
                      || CouponDateHelper.hasDiscountCoupon(context)) ) {
                stringResource(R.string.try_mag_gold_now)
            } else {
                stringResource(id = R.string.try_gold_free)
            }
            TextHindMedium(
                text = spannableText,
                fontSize = 18.sp,
            )
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                painter = painterResource(id = R.drawable.arrow_left_new),
                contentDescription = null, modifier = Modifier
                    .size(26.dp), tint = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}


/**
 * Finishes the Activity behind context only on RESULT_OK; any other result, such as a cancel,
 * leaves the screen open.
 */
private fun onSignUpResult(context: Context, result: ActivityResult) {
    if (result.resultCode == Activity.RESULT_OK) {
        (context as Activity).finish()
    }
}

private fun invokeCallback(onSignInAccount: () -> Unit) {
    onSignInAccount.invoke()
}

/**
 * Throws NullPointerException if userDetails is null, and ClassCastException if context is not an
 * Activity.
 */
private fun openAccountDetails(context: Context, userDetails: UserDetails?) {
    navigateToSubscription(context as Activity, userDetails!!)
}

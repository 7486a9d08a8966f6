/*
 * Shows a modal dialog telling the user that a reset link has been sent, with an image, a bold
 * title, a grey explanatory line and a single button. Dismissing the dialog by back press or by
 * tapping outside it calls the same onDoneClick as pressing the button. The dialog stays on screen
 * while this composable is in composition, so the caller must stop showing it inside that handler.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.TextHindBold
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.filledButton

@Composable
fun ResetLinkSentDialog(onDoneClick: () -> Unit){
    Dialog(
        onDismissRequest = { onDoneClick.invoke() },
    ) {
        // The first padding sits outside the white rounded background and leaves a 24dp margin
        // around the card. The second padding comes after the background, so it insets the content
        // 24dp inside the white area. Swapping their order would change where the white area ends.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .background(Color.White, RoundedCornerShape(20.dp))
                .padding(24.dp)
        ) {
            // Children are spaced 16dp apart and centred horizontally, so the title, text and
            // button line up under the image.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.reset_link),
                    contentDescription = ""
                )
                TextHindBold(
                    stringResource(R.string.reset_link),
                    fontSize = 20.sp,
                    color = Color.Black,
                    textAlign = TextAlign.Center
                )
                TextHindRegular(
                    stringResource(R.string.secure_link_content_email),
                    fontSize = 14.sp,
                    color = Color(0xFF666666),
                    textAlign = TextAlign.Center
                )
                // The button label comes from R.string.next, and its click goes to the same
                // handler as a dismissal.
                filledButton(
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp),
                    btnText = stringResource(R.string.next),
                    buttonColor = colorResource(R.color.linkColorNew),
                    fontColor = Color.White,
                    buttonPadding = Modifier.padding(10.dp),
                    onButtonClick = { onDoneClick() },
                )
            }
        }
    }

}

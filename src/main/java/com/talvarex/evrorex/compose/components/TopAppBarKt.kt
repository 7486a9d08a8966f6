/*
 * Draws a screen's top bar: a centred title on a surface-coloured Box, with AppBarDecoration drawn
 * underneath the Material3 TopAppBar. The back-click lambda is remembered against its three
 * inputs, so it is rebuilt only when trackingData, context or navController change.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.AppUtils
import androidx.navigation.NavController
import java.util.HashMap

/**
 * Top bar with a centred title and a back icon. Tapping the icon logs engagement and then calls popBackStack
 * on navController.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MTopAppBar(title: String, modifier: Modifier = Modifier, navController: NavController, trackingData: Map<String, Any>) {

    // The context is captured during composition so that the remembered back action can pass it to
    // trackEngagement later, when the icon is tapped.
    val context = LocalContext.current

    Box(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
        // It is declared before TopAppBar, so the Box draws it first and lays the bar over it.
        AppBarDecoration()
        TopAppBar(
            title = {
                Column(
                    modifier =Modifier.fillMaxWidth(.9f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The caller's modifier goes on this title text rather than on the outer Box,
                    // so any size or padding passed in affects only the title. The surrounding
                    // Column uses 90% of the title slot's width.
                    TextHindSemiBold(
                        text = title, modifier = modifier.align(Alignment.CenterHorizontally),
                        fontSize = 20.sp
                    )
                }
            },
            navigationIcon = {
                val tint = MaterialTheme.colorScheme.onSurface
                val onBackClick: () -> Unit = remember(trackingData, context, navController) {
                    {
                        // trackingData is copied into a java.util.HashMap, so trackEngagement
                        // receives a HashMap even when the caller passes a read-only Map.
                        AppUtils.trackEngagement(context, HashMap(trackingData))
                        // The result of popBackStack is ignored, so a tap when there is nothing
                        // left to pop still sends the tracking event.
                        navController.popBackStack()
                    }
                }
                Icon(
                    painter = painterResource(id = R.drawable.arrow_back_new_icon),
                    contentDescription = "backIcon",
                    modifier = Modifier.clickableWithoutRipple(onBackClick),
                    tint = tint
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
            )
        )
    }
}

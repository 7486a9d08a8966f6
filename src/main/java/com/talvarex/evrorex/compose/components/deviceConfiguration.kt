package com.talvarex.evrorex.compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

/** Screen-size checks for the compose screens. */
object DeviceConfiguration {
    /** Reads screenWidthDp from the Configuration in the composition on every call: 600dp or more is a tablet. */
    @Composable
    fun isTablet(): Boolean = LocalConfiguration.current.screenWidthDp.dp >= 600.dp
}

package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

// Composable that returns the default WindowInsets value used by the date range picker.
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal object ThemeValueProvider {
    @Composable
    fun provideThemeValue(): WindowInsets {
    return BottomSheetDefaults.windowInsets
  }
}

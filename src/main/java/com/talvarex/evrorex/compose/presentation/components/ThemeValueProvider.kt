package com.talvarex.evrorex.compose.presentation.components

import androidx.compose.foundation.layout.z2_2
import androidx.compose.material3.s_2
import androidx.compose.runtime.Composable

// Composable that returns the default z2_2 value used by the date range picker.
internal object ThemeValueProvider {
    @Composable
    fun provideThemeValue(): z2_2 {
    return s_2.a.m()
  }
}

package com.talvarex.evrorex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.compose.rememberNavController
import com.talvarex.evrorex.compose.presentation.location.LocationScreen

/**
 * The settings page's location (store country) pane: the same location list the compose settings
 * show, without its top bar. Saving a store sets result 116 on the host activity and closes it.
 */
class SettingsLocationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LocationScreen(navController = rememberNavController(), showTopBar = false)
            }
        }
}

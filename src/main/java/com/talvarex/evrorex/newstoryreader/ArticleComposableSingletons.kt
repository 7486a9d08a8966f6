/*
 * Holds one shared composable lambda that draws the localized continue text in white, usable as
 * content inside any RowScope.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.talvarex.evrorex.R

object ArticleComposableSingletons {


    val continueButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.continue_), color = Color.White) }

}

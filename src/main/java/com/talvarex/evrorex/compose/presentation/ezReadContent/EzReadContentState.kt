/*
 * Holds the loaded topic response; it stays null until a load succeeds.
 */
package com.talvarex.evrorex.compose.presentation.ezReadContent

import com.talvarex.evrorex.models.GetEzReadArticlesTopicResponse

data class EzReadContentState(
    val list: GetEzReadArticlesTopicResponse? = null
)

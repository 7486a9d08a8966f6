/*
 * Serializable pair of issue and store identifiers, either of which may be null.
 */
package com.talvarex.evrorex.compose.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EzReadContentDataModel(val issueId : String? , val storeId : String?)

/*
 * Immutable entry of a title and two Int values for icons.
 */
package com.talvarex.evrorex.models

data class BottomSheetModel(
    val title: String,
    val itemIcon: Int,
    val descriptionIcon: Int)

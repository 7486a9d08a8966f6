/*
 * Pairs background, text, title and subtitle colors, each a hex string, with a matching dark
 * variant.
 */
package com.talvarex.evrorex.models

data class EnhancedColorMeta(val bgColor : String, val bgColorDark: String,
                            val textColor : String, val textColorDark : String,
                            val titleColor : String, val titleColorDark : String,
                            val subTitleColor : String, val subTitleColorDark : String) {

  companion object {

    /**
     * Every light value here equals its dark pair, so this default gives the same colors in both
     * variants.
     */
    val DEFAULT_ENHANCED_COLOR_META = EnhancedColorMeta("#494c47", "#494c47",
            "#ffffff", "#ffffff",
            "#FFFFFF", "#FFFFFF",
            "#EEEEEE", "#EEEEEE")

  }

}

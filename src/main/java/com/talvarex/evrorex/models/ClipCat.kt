/*
 * Mutable name and code pair; both default to empty strings.
 */
package com.talvarex.evrorex.models

data class ClipCat(var name: String = "", var code: String = "")

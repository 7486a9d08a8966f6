/*
 * Mutable holder mirroring the JSON sample inside it; every field defaults to null.
 */
package com.talvarex.evrorex.models

data class FamilyShare(
    /*{"is_parent":"N","childs":[...],

        "kids":[...],"type":"adult"},*/
    var is_parent: String? = null,
    var childs: ArrayList<String>? = null,
    var kids:  ArrayList<String>?= null,
    var type: String? = null
)

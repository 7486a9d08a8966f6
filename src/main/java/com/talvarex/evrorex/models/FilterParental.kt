/*
 * Mutable title, integer resource and age; all three are required.
 */
package com.talvarex.evrorex.models

data class FilterParental(
    var title: String,
    var resource: Int,
    var age: String
) {

}

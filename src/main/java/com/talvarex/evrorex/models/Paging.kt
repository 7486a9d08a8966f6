/*
 * Holds one mutable nullable string, next, which starts as null.
 */
package com.talvarex.evrorex.models

class Paging {
    var next: String? = null
}

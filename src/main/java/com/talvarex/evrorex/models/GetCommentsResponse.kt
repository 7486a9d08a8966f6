/*
 * Mutable response holder whose four fields all start null.
 */
package com.talvarex.evrorex.models

class GetCommentsResponse {
    var status: String? = null
    var data: List<Data>? = null
    var clip: Clip? = null
    var paging: Paging? = null
}

/*
 * Wraps an ArrayList of TrendingHit records in one reassignable field.
 */
package com.talvarex.evrorex.models

import java.util.ArrayList

class TrendingClipsHitResponse {

    var hits: ArrayList<TrendingHit>

    constructor(hits: ArrayList<TrendingHit>) {
        this.hits = hits
    }
}

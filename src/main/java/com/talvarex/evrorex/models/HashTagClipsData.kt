/*
 * Holds one page of results as immutable data-class values: a list of Hit records plus paging
 * counters, a status string and timing numbers. equals, hashCode and copy are generated from the
 * constructor fields.
 */
package com.talvarex.evrorex.models

data class HashTagClipsData(
    val hits: List<Hit>,
    val hitsPerPage: Int,
    val nbHits: Int,
    val nbPages: Int,
    val page: Int,
    val status: String,
    val t1: Int,
    val time_taken: Int
) {

    /**
     * Only image_height, image_width, imageRatio and columns are var, so they can be reassigned
     * after construction; columns is 0 unless given.
     */
    data class Hit(
        val ad: Int,
        val cid: String,
        val description: String,
        val hashtag: List<String>,
        val iid: String,
        val image: String,
        var image_height: Int,
        var image_width: Int,
        val isGold: Int,
        val issue_name: String,
        val magName: String,
        val mid: String,
        val nickname: String,
        val page: String,
        val profile_image: String,
        val profile_thumb: String,
        val thumb_image: String,
        val total_likes: Int,
        val total_pages: Int,
        var imageRatio: Float,
        var columns: Int=0,
        val view: String
    )
}

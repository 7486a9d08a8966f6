/*
 * Stores one trending item as mutable properties, all set by a single constructor. Here
 * image_height, image_width and isGold are Strings, while HashTagClipsData.Hit holds the
 * same-named fields as Int.
 */
package com.talvarex.evrorex.models

class TrendingHit{
    var image : String
    var notes : String
    var magName : String
    var image_height : String
    var mid : String
    var isGold : String
    var image_width : String
    var page : String
    var iid : String
    var issue_name : String
    var thumb_image : String
    var imageRatio : Float
    var columns : Int

    /**
     * columns is 0 when omitted; every other argument is required and assigned to its same-named
     * property.
     */
    constructor(
        image: String,
        notes : String,
        magName: String,
        image_height: String,
        mid: String,
        isGold: String,
        image_width: String,
        page: String,
        iid: String,
        issue_name: String,
        thumb_image: String,
        imageRatio: Float,
        columns: Int = 0
    ) {
        this.image = image
        this.notes = notes
        this.magName = magName
        this.image_height = image_height
        this.mid = mid
        this.isGold = isGold
        this.image_width = image_width
        this.page = page
        this.iid = iid
        this.issue_name = issue_name
        this.thumb_image = thumb_image
        this.imageRatio = imageRatio
        this.columns = columns
    }
}

/*
 * Carries optional string attributes of an analytics event, each defaulting to null. @JvmOverloads
 * gives Java callers constructors that take leading subsets of the parameters.
 */
package com.talvarex.evrorex.models

data class AnalyticsModel @JvmOverloads constructor(
    val magazineId: String? = null,
    val magazineName: String? = null,
    val issueId:String? = null,
    val magazineLanguage: String? = null,
    val formatType:String? =null,
    val age: String? = null,
    val cardDepth: String? = null,
    val cardPosition: String? = null,
    val carouselSection: String? = null,
    val referral: String? = null,
    val orientation: String? = null,
    val isInteractive: String? = null,
    val duration: String? = null,
    val pagNo:String? =null,

    val readTypeId:String?=null,

    val articleId:String?=null,

    ){
    /**
     * Because it is declared in the body, it is left out of the generated equals, hashCode,
     * toString and copy.
     */
    var dynamicParams: Map<String, String>? = null

}

/*
 * Holds the metadata for one magazine article as a kotlinx-serializable data class. When decoding,
 * the required fields (identifiers, start, end, appType, logo) must be present; any missing
 * optional key takes its default: null, or "NA" for templateName.
 */
package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.Serializable

/**
 * BaseUrl/baseUrl and ItemType/itemType would both compile to getters named getBaseUrl and
 * getItemType, so the capitalized ones get renamed JVM getters. Their serialized keys stay
 * distinct by case. templateName is the only var field.
 */
@Serializable
data class MagazineMeta(
    val magazine: String,
    var templateName: String = "NA",
    val magazineId: String,
    val issueId: String,
    val issueName: String,
    val articleId: String,
    val start: Int,
    val end: Int,
    val appType: String,
    val logo: String,
    val SkuId: String? = null,
    val title:String?=null,
    val backgroundImageUrl: String?=null,
    val resourceUrl: String?=null,
    val itemType: String?=null,
    val MagId: Int? = null,
    val IssueId: Int? = null,
    val MemberId: Int? = null,
    val GuestMemberId: Int? = null,
    val SubscriptionId: Int? = null,
    val MagType: String?=null,
    val MemType: String?=null,
    val SourceId: String? = null,
    @get:JvmName("getBaseUrlCapitalized") val BaseUrl: String? = null,
    val baseUrl: String? = null,
    val ppi: Int? = null,
    val PspdfKitKey: String?=null,
    val dimensionRatio: String?=null,
    val pageTransitionEffect: Boolean? = null,
    val openPageIndex: Int? = null,
    val pageOrientationCompatibilityMode: String?=null,
    val pages: List<Page>? = null,
    val scheme: String?=null,
    val userId: String?=null,
    val SubscriptionCode: String?=null,
    @get:JvmName("getItemTypeCapitalized") val ItemType: String?=null,
    val cachedItem: Boolean? = null,
    val currentMode: String?=null,
)

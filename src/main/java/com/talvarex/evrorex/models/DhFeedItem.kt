/*
 * Bundles one feed entry's text, timing, format, source, tracking and image data; every property
 * defaults to null or false, so any subset can be passed, including none.
 */
package com.talvarex.evrorex.models

/**
 * Three var properties stay reassignable, and the generated equals and hashCode read them, so
 * mutating an instance used as a hashed key breaks lookups.
 */
data class DhFeedItem(
    val id: String? = null,
    val description: String? = null,
    val content: String? = null,
    val contentChunks: List<com.talvarex.evrorex.models.ContentChunk?>? = null,
    val publishTime: Long? = null,
    val langCode: String? = null,
    val format: String? = null,
    val subFormat: String? = null,
    val uiType: String? = null,
    val moreContentLoadUrl: String? = null,
    val source: com.talvarex.evrorex.models.DhSource? = null,
    val title: String? = null,
    val titleEnglish: String? = null,
    val articleTrack: com.talvarex.evrorex.models.DhTrack? = null,
    val track: com.talvarex.evrorex.models.DhTrack? = null,
    val thumbnailInfo: com.talvarex.evrorex.models.DhImageInfo? = null,
    val contentImageInfo: com.talvarex.evrorex.models.DhImageInfo? = null,
    val disclaimer: String? = null,
    val tsString: String? = null,
    var showTsAlways: Boolean = false,
    var enhancedColorMeta: com.talvarex.evrorex.models.EnhancedColorMeta? = null,
    var experiment: Map<String?, String?>? = null
)

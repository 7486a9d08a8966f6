/*
 * Wraps a typed payload with status, version information and tracking data, all optional.
 */
package com.talvarex.evrorex.models

data class DhApiResponse<T>(
    val status: String? = null,
    val data: T? = null,
    val versionInfo: VersionInfo? = null,
    val track: DhTrack? = null
)

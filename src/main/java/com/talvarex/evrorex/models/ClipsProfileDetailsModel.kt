/*
 * Holds a profile record together with one page of its listed items, as nested data classes with
 * no methods of their own, only what Kotlin generates for data classes. A few fields are var, so
 * callers can change them after the object is built.
 */
package com.talvarex.evrorex.models

/**
 * The counts and total_post fall back to 0 only when a Kotlin caller leaves them out, and bio and
 * the two image fields can be reassigned.
 */
data class ClipsProfileDetailsModel(
    val clips: Clips,
    val followers_count: Long = 0,
    val following_count: Long = 0,
    val total_post: Int=0,
    val is_following: Boolean,
    val nickname: String,
    val status: String,
    var bio: String,
    var profile_image: String,
    var profile_thumb: String,
    val total_likes: Long=0,
    val notification: String,
    val isVerifiedProfile: Boolean
)
{
    /**
     * hits is nullable, so a reader must handle null apart from an empty list; page, nbPages,
     * nbHits and hitsPerPage are stored as given, with no check that they agree.
     */
    data class Clips(

        val es_query: EsQuery,
        val hits: List<Hit>?,
        val hitsPerPage: Int,
        val nbHits: Int,
        val nbPages: Int,
        val page: Int,
        val t1: Int,
        val time_taken: Int
    ) {
        data class EsQuery(
            val _source: List<String>,
            val explain: Boolean,
            val from: String,
            val query: Query,
            val size: String,
            val sort: List<Sort>
        ) {
            data class Query(
                val bool: Bool
            ) {
                data class Bool(
                    val must: List<Must>
                ) {
                    data class Must(
                        val term: Term
                    ) {
                        data class Term(
                            val view: String
                        )
                    }
                }
            }

            data class Sort(
                val _script: Script
            ) {
                data class Script(
                    val order: String,
                    val script: Script,
                    val type: String
                ) {
                    data class Script(
                        val params: Params,
                        val source: String
                    ) {
                        /**
                         * Params has no members and is not a data class, so it compares by
                         * reference; two otherwise equal Script values are unequal unless they
                         * share one Params instance.
                         */
                        class Params
                    }
                }
            }
        }

        data class Hit(
            val ad: Int,
            val cid: String,
            val description: String,
            val hashtag: List<Any>,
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
            var columns: Int = 0,
            val view: String
        )
    }
}

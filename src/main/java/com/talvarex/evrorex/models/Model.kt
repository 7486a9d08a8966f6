/*
 * Holds data classes for a paged list of profiles: FollowListModel carries paging counts, the
 * query's nickname terms and a nullable list of Hit entries, each describing one profile.
 */
package com.talvarex.evrorex.models

object Model {

    data class FollowListModel(
        val es_query: EsQuery,
        val hits: List<Hit>?,
        val hitsPerPage: Int,
        val nbHits: Int,
        val nbPages: Int,
        val page: Int,
        val status: String,
        val time_taken: Int,
        val nextpage: String="",
        val isVerifiedProfile : Boolean
    ){
        /**
         * is_following is the only var here, so follow state can be changed in place.
         */
        data class Hit(
            val bio: String?,
            val followers_count: Int,
            val following_count: Int,
            var is_following: Boolean,
            val nickname: String,
            val profile_image: String,
            val profile_thumb: String,
            val total_likes: Int,
            val total_post: Int,
            val isVerifiedProfile : Boolean
        )
        data class EsQuery(
            val terms: Terms
        ){
            data class Terms(
                val nickname: List<String>
            )
        }
    }
}

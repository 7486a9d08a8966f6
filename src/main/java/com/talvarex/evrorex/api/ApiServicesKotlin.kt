/*
 * Declares the Retrofit HTTP contract the app uses to reach its backend, with each method mapped
 * to one relative path that resolves against whatever base URL the Retrofit instance is built
 * with. Two calling styles sit side by side. Suspend functions run inside coroutines and either
 * return the decoded body directly, throwing on a non-2xx status, or wrap it in Response so
 * callers check the status themselves. Plain functions return Call objects that send nothing until
 * a caller runs execute or enqueue. Authorization is not added here by any annotation; methods
 * that need it take the token value as an argument on each call.
 */
package com.talvarex.evrorex.api

import com.talvarex.evrorex.models.AddClipMark
import com.talvarex.evrorex.models.AppInstallHandshakeRequest
import com.talvarex.evrorex.models.AppInstallHandshakeResponse
import com.talvarex.evrorex.models.ChangePinRequest
import com.talvarex.evrorex.models.ChangePinResponse
import com.talvarex.evrorex.models.ClipCat
import com.talvarex.evrorex.models.ClipsProfileDetailsModel
import com.talvarex.evrorex.models.CreateNicknameProfileResponse
import com.talvarex.evrorex.models.EmailPref
import com.talvarex.evrorex.models.EmailPrefReq
import com.talvarex.evrorex.models.EmailPrefResp
import com.talvarex.evrorex.models.Following
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.GetCommentsResponse
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.models.GetEzReadArticlesTopicResponse
import com.talvarex.evrorex.models.JsonResponse
import com.talvarex.evrorex.models.Like
import com.talvarex.evrorex.models.MGCampaignResponse
import com.talvarex.evrorex.models.Model
import com.talvarex.evrorex.models.NotificationPrefResp
import com.talvarex.evrorex.models.NotificationReq
import com.talvarex.evrorex.models.ParentalSecurityCodeSetResponse
import com.talvarex.evrorex.models.PersonaModelNew
import com.talvarex.evrorex.models.PostCommentResponse
import com.talvarex.evrorex.models.ReaderClipsResponse
import com.talvarex.evrorex.models.ReaderSearchConnectResponse
import com.talvarex.evrorex.models.ResetConfirmRequest
import com.talvarex.evrorex.models.ResetConfirmResponse
import com.talvarex.evrorex.models.ResetInitiateRequest
import com.talvarex.evrorex.models.ResetInitiateResponse
import com.talvarex.evrorex.models.ResetValidateRequest
import com.talvarex.evrorex.models.ResetValidateResponse
import com.talvarex.evrorex.models.SetContentPreferenceRequest
import com.talvarex.evrorex.models.SetContentPreferenceResponse
import com.talvarex.evrorex.models.SetPinRequest
import com.talvarex.evrorex.models.SetPinResponse
import com.talvarex.evrorex.models.TagCommentResponse
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.models.UserId
import com.talvarex.evrorex.models.ValidatePinRequest
import com.talvarex.evrorex.models.ValidatePinResponse
import com.talvarex.evrorex.models.payment.BillingDetailModel
import com.talvarex.evrorex.models.payment.PaymentUrlRequest
import com.talvarex.evrorex.models.payment.PaymentUrlResponse
import com.talvarex.evrorex.newstoryreader.StoryModel
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiServicesKotlin {

    /**
     * Returns Response, so an HTTP error status arrives as a value with isSuccessful false rather
     * than as an exception; issueId is sent as the issueid query parameter.
     */
    @GET("maglists/prod/article-page-topic")
    suspend fun getEzReadArticlesByTopic(@Query("issueid") issueId: String): Response<GetEzReadArticlesTopicResponse>

    /**
     * With encoded = true the value goes into the path without percent-encoding, so a caller can
     * pass a multi-segment relative path such as a/b/c.json and its slashes stay separators. The
     * body is decoded straight into GetArticle, so a non-2xx status throws from the suspend call.
     */
    @GET("{url}")
    suspend fun getDetailedArticle(@Path(value = "url", encoded = true) detailUrl: String): GetArticle

    /**
     * Uses the same unencoded path as getDetailedArticle; only the target type differs, so the
     * method a caller picks decides how the fetched document is parsed.
     */
    @GET("{url}")
    suspend fun getStoryModelClass(@Path(value = "url", encoded = true) detailUrl: String): StoryModel

    /**
     * Uses the same unencoded path again, decoded into TranslatedArticleDetails, and an error
     * status throws as in getDetailedArticle.
     */
    @GET("{url}")
    suspend fun getTranslatedDetailedArticle(@Path(value = "url", encoded = true) detailUrl: String): TranslatedArticleDetails

    /**
     * All seven arguments are non-null Strings bound to query parameters, so every call sends all
     * seven names even when a value is empty.
     */
    @GET("article")
    suspend fun getRelatedArticles(@Query("storeID") sid: String, @Query("keywords") keywords: String, @Query("skipArtId") skipArtId: String, @Query("skipMagId") skipMagId: String, @Query("page") page: String, @Query("age_rating") age_rating: String, @Query("vr") vr: String): GetDetailedArticles

    /**
     * Uses the same article endpoint as getRelatedArticles but filters by magid instead of
     * keywords and sends no skipMagId.
     */
    @GET("article")
    suspend fun getArticleByMagazine(@Query("storeID") sid: String, @Query("magid") magid: String, @Query("skipArtId") skipArtId: String, @Query("page") page: String, @Query("age_rating") age_rating: String, @Query("vr") vr: String): GetDetailedArticles

    /**
     * Takes no arguments and returns the decoded PersonaModelNew directly, so a failed status
     * surfaces as an exception in the calling coroutine.
     */
    @GET("persona")
    suspend fun personDetails():PersonaModelNew


    /**
     * Each map entry becomes one query parameter, for example a to 1 and b to 2 give ?a=1&b=2.
     * Because it is a HashMap, the order of the parameters is not fixed.
     */
    @GET("campaigns/getMGCampaign")
    suspend fun getMGCampaign(@QueryMap requestData: HashMap<String, String>): Response<MGCampaignResponse>

    /**
     * Serializes the request with the converter configured on the Retrofit instance and returns
     * the raw Response, so callers branch on the status code.
     */
    @POST("services/appInstallHandshake")
    suspend fun fetchAppInstallHandshake(
        @Body appInstallHandshakeRequest: AppInstallHandshakeRequest?,
    ): Response<AppInstallHandshakeResponse>

    /**
     * When token is null, Retrofit leaves out the Authorization header rather than sending an
     * empty one. A caller that omits the last argument gets Kotlin's fixed default for utm_source.
     */
    @POST("mgcheckout")
    suspend fun initPaymentOrder(
        @Header("Authorization") token: String?,
        @Body params: PaymentUrlRequest?,
        @Query("utm_source") test: String = "test_android_EWo1me4P"
    ) : Response<PaymentUrlResponse>

    /**
     * The string map becomes the request body through the configured converter. This call takes no
     * Authorization argument, unlike the other payment call.
     */
    @POST("valPin")
    suspend fun getBillingDetails(
        @Body requestBody: Map<String, String>,
    ) : Response<BillingDetailModel>



    /**
     * Each content-preference call takes both the Authorization value and the x-frontend-dev-qa
     * value as arguments, so every caller must supply both, and Retrofit attaches them to that
     * single request.
     */
    @POST("user/contentpref/setSecurityCode")
    suspend fun setParentalPin(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Body request: SetPinRequest,
    ) : Response<SetPinResponse>

    /**
     * Because the result is a Response, a rejected validation that comes back with an error status
     * can be read through errorBody() instead of being caught as an exception.
     */
    @POST("user/contentpref/validateSecurityCode")
    suspend fun validateParentalPin(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Body request: ValidatePinRequest,
    ) : Response<ValidatePinResponse>


    /**
     * Because this is a GET, the user id travels as a query parameter rather than in a body.
     */
    @GET("user/contentpref/isSecurityCodeSet")
    suspend fun isSecurityCodeSet(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Query("userId") userId:String
    ) : Response<ParentalSecurityCodeSetResponse>
    /**
     * Returns a Call, so nothing is sent until execute or enqueue. A Call runs only once, so a
     * retry needs clone().
     */
    @DELETE("comment/{msg-id}")
    fun deleteComment(@Header("Authorization") authorization: String,@Path("msg-id")msgid:String): Call<PostCommentResponse>

    /**
     * Path values use Retrofit's default encoding, so characters such as / or # are
     * percent-encoded and the hashtag stays a single path segment. The map adds any further query
     * parameters.
     */
    @GET("clip-hashtag/{hashtag}")
    fun getClipByHashtag(@Header("Authorization") token: String,@Path("hashtag")hashtag:String,  @QueryMap params: HashMap<String, String>): Call<ReaderClipsResponse>

    /**
     * The nickname is encoded into one path segment the same way as the hashtag in
     * getClipByHashtag.
     */
    @GET("get-profile/{nickname}")
    fun getClipProfileDetails(@Header("Authorization") token: String, @Path("nickname") nickname: String): Call<ClipsProfileDetailsModel>

    /**
     * The fixed Content-Type header marks the serialized map as JSON. Given the same arguments,
     * this method and postReplyForComment produce identical requests to the same path.
     */
    @Headers("Content-Type: application/json")
    @POST("comment/{clip-id}")
    fun postComment(@Header("Authorization") authorization: String, @Body data: HashMap<String, String>, @Path("clip-id") cid: String): Call<PostCommentResponse>

    /**
     * Uses the same path and body shape as postComment, so whatever separates a reply from a
     * top-level comment lies in the id and map the caller passes.
     */
    @Headers("Content-Type: application/json")
    @POST("comment/{clip-id}")
    fun postReplyForComment(@Header("Authorization") authorization: String, @Body data: HashMap<String, String>, @Path("clip-id") cid: String): Call<PostCommentResponse>

    /**
     * The request's no-cache directive makes any HTTP cache revalidate with the server, so a
     * comment posted moments earlier shows up when the list is fetched again.
     */
    @GET("comment/{msg-id}")
    @Headers("Cache-Control: no-cache")
    fun getCommentsByMessageId(@Header("Authorization") authorization: String,@Path("msg-id")msgid:String): Call<GetCommentsResponse>

    /**
     * This is the only comment fetch that sends no Authorization header, for callers without a
     * token.
     */
    @GET("comment/{clip-id}")
    @Headers("Cache-Control: no-cache")
    fun getComments(@Path("clip-id") cid: String): Call<GetCommentsResponse>

    @GET("comment/{clip-id}")
    @Headers("Cache-Control: no-cache")
    fun getCommentsForLoggedInUser(@Header("Authorization") authorization: String,@Path("clip-id") cid: String): Call<GetCommentsResponse>

    /**
     * The page number is passed as a String and sent as the page query parameter alongside the
     * clip id.
     */
    @GET("comment/{clip-id}")
    @Headers("Cache-Control: no-cache")
    fun getCommentsByPagination(@Header("Authorization") authorization: String, @Path("clip-id") cid: String, @Query("page") page: String): Call<GetCommentsResponse>

    /**
     * Pages through comment/{msg-id} the same way getCommentsByPagination pages through a clip's
     * comments.
     */
    @GET("comment/{msg-id}")
    @Headers("Cache-Control: no-cache")
    fun getCommentsByPaginationForReply(@Header("Authorization") authorization: String, @Path("msg-id") msgId: String, @Query("page") page: String): Call<GetCommentsResponse>

    /**
     * DELETE here and likeComments' POST hit the same like/{msg-id} path, so the HTTP method alone
     * decides unlike or like.
     */
    @DELETE("like/{msg-id}")
    fun UnlikeComments(@Header("Authorization") authorization: String, @Path("msg-id") msgid: String): Call<PostCommentResponse>

    @POST("like/{msg-id}")
    fun likeComments(@Header("Authorization") authorization: String, @Path("msg-id") msgid: String): Call<PostCommentResponse>

    /**
     * The argument named nickname is bound to the clipId segment. The call sends no Authorization
     * header.
     */
    @GET("get-clip/{clipId}")
    fun getClipByID(@Path("clipId") nickname: String): Call<ReaderClipsResponse>?

    @POST("clip-feature/{clip-id}")
    fun doFeature(@Header("Authorization") token: String, @Path("clip-id") cid: String): Call<Like>

    /**
     * Deletes a clip by id. Like the feature and like toggles below, it decodes the reply into
     * Like.
     */
    @DELETE("clip/{cid}")
    fun deleteCurrentClip(@Header("Authorization") token: String, @Path("cid") cid: String): Call<Like>

    @DELETE("clip-feature/{clip-id}")
    fun doUnFeature(@Header("Authorization") token: String, @Path("clip-id") cid: String): Call<Like>

    /**
     * On clip-like/{cid}, DELETE removes a like, POST adds one and GET reads the current status,
     * all returning Like.
     */
    @DELETE("clip-like/{cid}")
    fun doUnLike(@Header("Authorization") token: String, @Path("cid") cid: String): Call<Like>

    @POST("clip-like/{cid}")
    fun doLike(@Header("Authorization") token: String, @Path("cid") cid: String): Call<Like>

    @GET("clip-like/{cid}")
    fun getLikeStatus(@Header("Authorization") token: String, @Path("cid") cid: String): Call<Like>

    /**
     * Sends no Authorization header, and no-cache keeps paged search results fresh while the query
     * text changes.
     */
    @GET("user-search")
    @Headers("Cache-Control: no-cache")
    fun tagCommentsByNickName(@Query("query") query:String, @Query("page") page:String): Call<TagCommentResponse>

    /**
     * Sends no Authorization header; the map supplies paging or filter parameters.
     */
    @GET("clip-user/{nickname}")
    fun getClipsByNickName(@Path("nickname") nickname: String, @QueryMap params: HashMap<String, String>): Call<ReaderClipsResponse>?

    @POST("follow-user/{nickname}")
    fun followNickName(@Header("Authorization") token: String, @Path("nickname") nickname: String): Call<JsonResponse>

    /**
     * The follow-user/{nickname} path is reused with POST, DELETE, GET and PUT, so the HTTP method
     * selects follow, unfollow, status or notification update.
     */
    @DELETE("follow-user/{nickname}")
    fun unFollowNickName(@Header("Authorization") token: String, @Path("nickname") nickname: String): Call<JsonResponse>

    @GET("follow-user/{nickname}")
    fun getFollowStatus(@Header("Authorization") token: String, @Path("nickname") nickname: String): Call<JsonResponse>

    /**
     * The body is a prebuilt RequestBody, so the converter is skipped and the caller's bytes are
     * sent unchanged under the fixed JSON Content-Type.
     */
    @Headers("Content-Type: application/json")
    @PUT("follow-user/{nickname}")
    fun updateNotification(@Header("Authorization") token: String, @Path("nickname") nickname: String, @Body jsonObject: RequestBody): Call<JsonResponse>?

    @POST("follow-hashtag/{hashtag}")
    fun followHashtag(@Header("Authorization") token: String, @Path("hashtag") hashtag: String): Call<JsonResponse>

    @DELETE("follow-hashtag/{hashtag}")
    fun unFollowHashtag(@Header("Authorization") token: String, @Path("hashtag") hashtag: String): Call<JsonResponse>

    /**
     * Mirrors updateNotification for hashtags and also sends the caller-built RequestBody
     * unchanged.
     */
    @Headers("Content-Type: application/json")
    @PUT("follow-hashtag/{hashtag}")
    fun followHashtagNotification(@Header("Authorization") token: String, @Path("hashtag") hashtag: String, @Body jsonObject: RequestBody): Call<JsonResponse>

    /**
     * The parameter named nickname fills the hashtag segment of the path.
     */
    @GET("follow-hashtag/{hashtag}")
    fun getHashtagFollowStatus(@Header("Authorization") token: String, @Path("hashtag") nickname: String): Call<JsonResponse>

    /**
     * Takes no arguments and decodes a plain JSON array straight into ArrayList<ClipCat>.
     */
    @GET("clip-category")
    fun getClipCategories(): Call<ArrayList<ClipCat>>

    @Multipart
    @POST("new_profile")
    fun createNickName(@Header("Authorization") token: String,
                       @Part("bio") bio: RequestBody,
                       @Part("uid") uid: RequestBody,
                       @Part("os") os: RequestBody,
                       @Part("nickname") nickname: RequestBody,
                       @Part image: MultipartBody.Part,
                       @Part("lang") lang: RequestBody): Call<CreateNicknameProfileResponse>

    /**
     * Same multipart form as createNickName but with no image part.
     */
    @Multipart
    @POST("new_profile")
    fun createNickNameWithoutImage(@Header("Authorization") token: String,
                                   @Part("bio") bio: RequestBody,
                                   @Part("uid") uid: RequestBody,
                                   @Part("os") os: RequestBody,
                                   @Part("nickname") nickname: RequestBody,
                                   @Part("lang") lang: RequestBody
                                   ): Call<CreateNicknameProfileResponse>

    /**
     * Same multipart form as createNickName but with no bio part.
     */
    @Multipart
    @POST("new_profile")
    fun createNickNameWithoutBio(@Header("Authorization") token: String,
                                 @Part("uid") uid: RequestBody,
                                 @Part("os") os: RequestBody,
                                 @Part("nickname") nickname: RequestBody,
                                 @Part image: MultipartBody.Part,
                                 @Part("lang") lang: RequestBody
                                 ): Call<CreateNicknameProfileResponse>

    /**
     * This variant sends only uid, os, nickname and lang.
     */
    @Multipart
    @POST("new_profile")
    fun createNickNameWithoutBioAndImage(@Header("Authorization") token: String,
                                         @Part("uid") uid: RequestBody,
                                         @Part("os") os: RequestBody,
                                         @Part("nickname") nickname: RequestBody,
                                         @Part("lang") lang: RequestBody
                                         ): Call<CreateNicknameProfileResponse>

    /**
     * The three edit_profile variants send bio only, bio with image, or image only. All three
     * always include uid, os and lang.
     */
    @Multipart
    @POST("edit_profile")
    fun editProfileWithbio(@Header("Authorization") token: String,
                       @Part("uid") uid: RequestBody,
                       @Part("os") os: RequestBody,
                       @Part("bio") bio: RequestBody,
                       @Part("lang") lang: RequestBody): Call<CreateNicknameProfileResponse>

    @Multipart
    @POST("edit_profile")
    fun editProfileWithBioAndImage(@Header("Authorization") token: String,
                           @Part("uid") uid: RequestBody,
                           @Part("os") os: RequestBody,
                           @Part("bio") bio: RequestBody,
                           @Part image: MultipartBody.Part,
                          @Part("lang") lang: RequestBody): Call<CreateNicknameProfileResponse>

    @Multipart
    @POST("edit_profile")
    fun editProfileWithImage(@Header("Authorization") token: String,
                             @Part("uid") uid: RequestBody,
                             @Part("os") os: RequestBody,
                             @Part image: MultipartBody.Part,
                             @Part("lang") lang: RequestBody): Call<CreateNicknameProfileResponse>

    /**
     * Parts are written in parameter order, with the image part between udid and view.
     */
    @Multipart
    @POST("clip")
    fun addClipMark(@Header("Authorization") token: String,
                    @Part("uid") uid: RequestBody,
                    @Part("mid") mid: RequestBody,
                    @Part("iid") iid: RequestBody,
                    @Part("page") page: RequestBody,
                    @Part("os") os: RequestBody,
                    @Part("notes") notes: RequestBody,
                    @Part("udid") udid: RequestBody,
                    @Part image: MultipartBody.Part,
                    @Part("view") view: RequestBody,
                    @Part("description")description:RequestBody,
                    @Part("lang") lang: RequestBody): Call<AddClipMark>

    /**
     * Identical to addClipMark except that it has no description part.
     */
    @Multipart
    @POST("clip")
    fun addClipMarkWithoutDescription(@Header("Authorization") token: String,
                    @Part("uid") uid: RequestBody,
                    @Part("mid") mid: RequestBody,
                    @Part("iid") iid: RequestBody,
                    @Part("page") page: RequestBody,
                    @Part("os") os: RequestBody,
                    @Part("notes") notes: RequestBody,
                    @Part("udid") udid: RequestBody,
                    @Part image: MultipartBody.Part,
                    @Part("view") view: RequestBody,
                    @Part("lang") lang: RequestBody): Call<AddClipMark>

    /**
     * A GET on the same clip path that the multipart POSTs upload to, with paging and filters
     * supplied through the map.
     */
    @GET("clip")
    fun getTrendingClips(@QueryMap params: HashMap<String, String>): Call<ReaderClipsResponse>

    @GET("connect-search")
    fun getSearchConnectClips(@QueryMap params: HashMap<String, String>): Call<ReaderSearchConnectResponse>

    @GET("hash-tag")
    fun getHashTags(@QueryMap params: HashMap<String, String>):Call<ArrayList<String>>

    /**
     * The like list, followers, following and suggestions all decode into Model.FollowListModel.
     */
    @GET("clip-like-list/{cid}")
    fun getClipLikeList(@Header("Authorization") token: String,@Path("cid")clipId:String,
                        @QueryMap params: HashMap<String, String>):Call<Model.FollowListModel>

    @GET("get-user-follower/{nickname}")
    fun getFollowers(@Header("Authorization") token: String,@Path("nickname")nickname:String,
                     @QueryMap params: HashMap<String, String>):Call<Model.FollowListModel>

    @GET("get-user-following/{nickname}")
    fun getFollowing(@Header("Authorization") token: String,@Path("nickname")nickname:String,
                     @QueryMap params: HashMap<String, String>):Call<Model.FollowListModel>

    @GET("user-suggest")
    fun getUserSuggests(@Header("Authorization") token: String,@QueryMap params: HashMap<String, String>):Call<Model.FollowListModel>

    /**
     * Returns Following directly, so a non-2xx status throws HttpException in the calling
     * coroutine.
     */
    @POST("follow_keyword")
    suspend fun getFollowingKeyWord(
        @Header("Authorization") token: String,
        @Body userId: UserId
    ): Following

    /**
     * Uses the same header pair and Response wrapper as setParentalPin and validateParentalPin.
     */
    @POST("user/contentpref/changeSecurityCode")
    suspend fun changeParentalPin(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Body request: ChangePinRequest,
    ) : Response<ChangePinResponse>


    /**
     * The reset is split across resetInitiate, resetValidate and this call. Nothing in this
     * interface links them, so the caller must run them in order and carry data from one to the
     * next.
     */
    @POST("user/contentpref/resetSecurityCode")
    suspend fun resetConfirm(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Body request: ResetConfirmRequest,
    ) : Response<ResetConfirmResponse>


    @POST("user/contentpref/initiateSecurityCodeReset")
    suspend fun resetInitiate(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Body request: ResetInitiateRequest,
    ) : Response<ResetInitiateResponse>


    @POST("user/contentpref/validateResetOTP")
    suspend fun resetValidate(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Body request: ResetValidateRequest,
    ) : Response<ResetValidateResponse>


    /**
     * notifPref is posted both here, with a NotificationReq that reads preferences, and in
     * saveNotificationPreferences, with a map whose reply stays an untyped JsonObject.
     */
    @POST("notifPref")
    fun getNotificationPreferences(@Header("Authorization") token: String, @Body notificationReq: NotificationReq):Call<NotificationPrefResp>

    /**
     * Reads preferences from emailPref, while submitEmailPreferences writes to the separate
     * emailPrefSubmit path. Both decode into EmailPrefResp.
     */
    @POST("emailPref")
    fun getEmailPreferences(@Header("Authorization") token: String, @Body emailPref: EmailPref):Call<EmailPrefResp>

    @POST("notifPref")
    fun saveNotificationPreferences(@Header("Authorization") token: String, @Body notificationReq: HashMap<String,String>):Call<JsonObject>

    @POST("emailPrefSubmit")
    fun submitEmailPreferences(@Header("Authorization") token: String, @Body emailPrefReq: EmailPrefReq):Call<EmailPrefResp>



    /**
     * Follows the same pattern as the other content-preference calls: both headers are passed
     * explicitly, and the raw Response leaves status handling to the caller.
     */
    @POST("user/contentpref/setContentPreference")
    suspend fun setContentPreference(
        @Header("Authorization") token: String,
        @Header("x-frontend-dev-qa") header: String,
        @Body request: SetContentPreferenceRequest,
    ): Response<SetContentPreferenceResponse>
}

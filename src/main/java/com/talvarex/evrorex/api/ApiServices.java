/*
 * Declares the HTTP endpoints the app calls through Retrofit. Each method describes one request:
 * the method annotation gives the verb and a path relative to the base URL of the Retrofit
 * instance that builds the proxy, and parameter annotations route each argument into a query
 * parameter, form field, multipart part, header, path segment or converted body. Every method
 * returns a Call that sends nothing until execute() or enqueue() is invoked, and a Call can run
 * only once, so a retry needs clone(). The response body is turned into the Call's type by the
 * converter registered on that Retrofit instance. The methods share no state. Many come in pairs
 * whose parameters match and whose paths differ, and several overloads share a path and differ
 * only by extra parameters.
 */
package com.talvarex.evrorex.api;

import com.talvarex.evrorex.geofencing.mylocation.GeoModel;
import com.talvarex.evrorex.login.OtpVerify;
import com.talvarex.evrorex.login.VerifyUser;
import com.talvarex.evrorex.loginnew.model.EmailExists;
import com.talvarex.evrorex.loginnew.model.NewlogModel;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.AccentureModel;
import com.talvarex.evrorex.models.AddArticle;
import com.talvarex.evrorex.models.AddArticleResponse;
import com.talvarex.evrorex.models.AddBookMarkModel;
import com.talvarex.evrorex.models.AddClipMark;
import com.talvarex.evrorex.models.AddInterest;
import com.talvarex.evrorex.models.AddMyFavourite;
import com.talvarex.evrorex.models.AdvertisementCampign;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.ApplyCouponRequest;
import com.talvarex.evrorex.models.ApplyCouponResponse;
import com.talvarex.evrorex.models.AutoDownloadModel;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.models.BannersResponse;
import com.talvarex.evrorex.models.BookMarksResponse;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.CategoryMagazines;
import com.talvarex.evrorex.models.ChangeDevice;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.ClipsProfileDetailsModel;
import com.talvarex.evrorex.models.CollectionsModel;
import com.talvarex.evrorex.models.CurrentIssue;
import com.talvarex.evrorex.models.DeleteArticle;
import com.talvarex.evrorex.models.DeleteArticleResponse;
import com.talvarex.evrorex.models.DeleteBookmark;
import com.talvarex.evrorex.models.DeleteClippings;
import com.talvarex.evrorex.models.DeletePost;
import com.talvarex.evrorex.models.DetailArticleModel;
import com.talvarex.evrorex.models.DynamoDbUpdation;
import com.talvarex.evrorex.models.FamilyShare;
import com.talvarex.evrorex.models.FamilySharing;
import com.talvarex.evrorex.models.Feedback;
import com.talvarex.evrorex.models.Flag;
import com.talvarex.evrorex.models.Following;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.ForgotPassword;
import com.talvarex.evrorex.models.GeoFenceMagazines;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetArticlesCategory;
import com.talvarex.evrorex.models.GetClippings;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.GetEzReadArticlesTopicResponse;
import com.talvarex.evrorex.models.GetFollowingResponse;
import com.talvarex.evrorex.models.GetInterestResponse;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.models.GetMagGoldResponse;
import com.talvarex.evrorex.models.GetSync;
import com.talvarex.evrorex.models.GetUserSavedArticlesResp;
import com.talvarex.evrorex.models.GoldLiteResult;
import com.talvarex.evrorex.models.GoldPrice;
import com.talvarex.evrorex.models.GroupsModel;
import com.talvarex.evrorex.models.HashTagModel;
import com.talvarex.evrorex.models.HashtagFollowingModel;
import com.talvarex.evrorex.models.InsertFollowResult;
import com.talvarex.evrorex.models.IsIndexed;
import com.talvarex.evrorex.models.IsIssuePurchased;
import com.talvarex.evrorex.models.IssueSearchResponse;
import com.talvarex.evrorex.models.IssueVersion;
import com.talvarex.evrorex.models.IssueVersionNew;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.JsonResponse;
import com.talvarex.evrorex.models.LibraryIds;
import com.talvarex.evrorex.models.LicenseRes;
import com.talvarex.evrorex.models.LiveCategory;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.MagazineMetaData;
import com.talvarex.evrorex.models.MagazineMetaDataNew;
import com.talvarex.evrorex.models.MyFavourite;
import com.talvarex.evrorex.models.NewsLanguageModel;
import com.talvarex.evrorex.models.NewsLiveModel;
import com.talvarex.evrorex.models.NewsSourceFeedModel;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.models.PostSetting;
import com.talvarex.evrorex.models.PurchasedMagazineResponse;
import com.talvarex.evrorex.models.ReaderClipsResponse;
import com.talvarex.evrorex.models.RedeemCoupons;
import com.talvarex.evrorex.models.RelatedMagazine;
import com.talvarex.evrorex.models.SavedArticles;
import com.talvarex.evrorex.models.SearchMagazinesModel;
import com.talvarex.evrorex.models.ShopEvrorexModel;
import com.talvarex.evrorex.models.SourceByLangModel;
import com.talvarex.evrorex.models.Status;
import com.talvarex.evrorex.models.StoreID;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.models.SubscribedMagazinesResponse;
import com.talvarex.evrorex.models.SubscriptionPrice;
import com.talvarex.evrorex.models.SubscriptionPricesAndIdentifiers;
import com.talvarex.evrorex.models.TopUserModel;
import com.talvarex.evrorex.models.TrackAd;
import com.talvarex.evrorex.models.TranslatedArticleDetails;
import com.talvarex.evrorex.models.TrendingKeysModel;
import com.talvarex.evrorex.models.TrendingSearchModel;
import com.talvarex.evrorex.models.UpdateCountry;
import com.talvarex.evrorex.models.User;
import com.talvarex.evrorex.models.UserAction;
import com.talvarex.evrorex.models.UserChangePassword;
import com.talvarex.evrorex.models.UserExists;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.models.UserProfileModel;
import com.talvarex.evrorex.models.WifiLibraryMagazines;
import com.talvarex.evrorex.models.YouTubeModel;
import com.talvarex.evrorex.models.payment.PaymentOrderStatusRequest;
import com.talvarex.evrorex.models.payment.PaymentOrderStatusResponse;
import com.talvarex.evrorex.models.payment.PaymentUrlRequest;
import com.talvarex.evrorex.models.payment.PaymentUrlResponse;
import com.talvarex.evrorex.models.readershopmod.RichMediaShopModel;
import com.talvarex.evrorex.search.model.ArticleResponse;
import com.talvarex.evrorex.search.model.MagLog;
import com.talvarex.evrorex.search.model.MagResponse;
import com.talvarex.evrorex.search.model.PopularKeywords;
import com.talvarex.evrorex.search.model.SearchConnectResponse;
import com.talvarex.evrorex.search.model.SearchModel;
import com.talvarex.evrorex.search.model.discoverpages.DiscoverResponse;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import app.data.response.CleverTapResponse;

public interface ApiServices {



    /**
     * Each map entry becomes one query parameter, added in HashMap iteration order rather than
     * insertion order. A null map, key or value makes Retrofit throw IllegalArgumentException
     * while it builds the request, so leave absent values out of the map rather than storing null.
     */
    @GET("magMeta")
    Call<MagazineMetaDataNew> getMagMetaData(@QueryMap HashMap<String,String> data);

    /**
     * Uses the same query-map rules as getMagMetaData. The body is parsed as IssueVersionNew, a
     * different model from the IssueVersion returned by the getIssues.php methods further down.
     */
    @GET("getIssuesByMag")
    Call<IssueVersionNew> getMagIssues(@QueryMap HashMap<String,String> data);

    /**
     * The map values are Object, so Retrofit's string conversion turns each one into text, which
     * falls back to toString(). A number can be stored directly; for example, the Integer 5 is
     * sent as 5.
     */
    @GET("getCategories")
    Call<List<Category>> getCategories(@QueryMap HashMap<String, Object> data);

    /**
     * Shares the getIssueDetails path with getIssuesDetails. This form takes a whole parameter map
     * and parses the body as CurrentIssue instead of Issues.
     */
    @GET("getIssueDetails")
    Call<CurrentIssue> getIssueDetails(@QueryMap HashMap<String,String> data);

    /**
     * Retrofit adds issid to the query that the trailing question mark opens, so issid "42"
     * produces getIssueDetails?issid=42. A null issid leaves the parameter out.
     */
    @GET("getIssueDetails?")
    Call<Issues> getIssuesDetails(@Query("issid") String issid);

    /**
     * Parses into the same DiscoverResponse model as getDiscoverMorePages, so one model handles
     * both the search and search_list responses.
     */
    @GET("search")
    Call<DiscoverResponse> getDiscoverPages(@QueryMap HashMap<String,String> data);

    @GET("search_list")
    Call<DiscoverResponse> getDiscoverMorePages(@QueryMap HashMap<String,String> data);

    /**
     * A GET on article. Several other methods also target article with fixed query names
     * (getEasyReadByIssue, getArticleByMagazine, getArticleBySearch, getRelatedArticles,
     * getPersonasArticle), and getAllArticles sends a POST to the same path.
     */
    @GET("article")
    Call<ArticleResponse> getArticlesForSearch(@QueryMap HashMap<String,String> data);

    /**
     * getAllMagazines sends a POST with a SearchModel body to this same magazine path. Only the
     * HTTP verb and the body separate the two requests.
     */
    @GET("magazine")
    Call<MagResponse> getMagazinesForSearch(@QueryMap HashMap<String,String> data);

    @GET("getAds_v2.php")
    Call<AdvertisementCampign> getAdCampaign(@Query("age") String age, @Query("cat") String cat,
                                             @Query("con") String con, @Query("dev") String dev,
                                             @Query("dtype") String dtype, @Query("gender") String gender,
                                             @Query("issid") String issid, @Query("lan") String lan,
                                             @Query("libid") String libid, @Query("mid") String mid,
                                             @Query("mtype") String mtype, @Query("os") String os,
                                             @Query("pid") String pid, @Query("scat") String scat,
                                             @Query("sid") String sid, @Query("ucon") String ucon,
                                             @Query("uid") String uid, @Query("ulan") String ulan, @Query("pubId") String pubId);


    /**
     * Takes the same path and the same nineteen parameters as getAdCampaign, plus isGoldAd. A null
     * isGoldAd produces exactly the request getAdCampaign would send.
     */
    @GET("getAds_v2.php")
    Call<AdvertisementCampign> getAdCampaignWithGoldAd(@Query("age") String age, @Query("cat") String cat,
                                                       @Query("con") String con, @Query("dev") String dev,
                                                       @Query("dtype") String dtype, @Query("gender") String gender,
                                                       @Query("issid") String issid, @Query("lan") String lan,
                                                       @Query("libid") String libid, @Query("mid") String mid,
                                                       @Query("mtype") String mtype, @Query("os") String os,
                                                       @Query("pid") String pid, @Query("scat") String scat,
                                                       @Query("sid") String sid, @Query("ucon") String ucon,
                                                       @Query("uid") String uid, @Query("ulan") String ulan,
                                                       @Query("pubId") String pubId,@Query("isGoldAd") String isGoldAd);

    /**
     * The relative path ads/getAds_test.php resolves one directory below the getAds_test.php used
     * by getAdCampaignDev on the same base URL. The parameter list matches
     * getAdCampaignWithGoldAd.
     */
    @GET("ads/getAds_test.php")
    Call<AdvertisementCampign> getAdCampaignDevWithGoldAd(@Query("age") String age, @Query("cat") String cat,
                                                          @Query("con") String con, @Query("dev") String dev,
                                                          @Query("dtype") String dtype, @Query("gender") String gender,
                                                          @Query("issid") String issid, @Query("lan") String lan,
                                                          @Query("libid") String libid, @Query("mid") String mid,
                                                          @Query("mtype") String mtype, @Query("os") String os,
                                                          @Query("pid") String pid, @Query("scat") String scat,
                                                          @Query("sid") String sid, @Query("ucon") String ucon,
                                                          @Query("uid") String uid, @Query("ulan") String ulan,
                                                          @Query("pubId") String pubId,@Query("isGoldAd") String isGoldAd);

    /**
     * The parameter list and order match getAdCampaign and only the path differs, so a change to
     * one signature has to be copied to the other to keep the two requests alike.
     */
    @GET("getAds_test.php")
    Call<AdvertisementCampign> getAdCampaignDev(@Query("age") String age, @Query("cat") String cat,
                                                @Query("con") String con, @Query("dev") String dev,
                                                @Query("dtype") String dtype, @Query("gender") String gender,
                                                @Query("issid") String issid, @Query("lan") String lan,
                                                @Query("libid") String libid, @Query("mid") String mid,
                                                @Query("mtype") String mtype, @Query("os") String os,
                                                @Query("pid") String pid, @Query("scat") String scat,
                                                @Query("sid") String sid, @Query("ucon") String ucon,
                                                @Query("uid") String uid, @Query("ulan") String ulan, @Query("pubId") String pubId);

    /**
     * Sends eighteen positional String query parameters. trackAdCampaignDev takes the same list in
     * the same order, so a caller can switch paths without reordering arguments.
     */
    @GET("trackad.php")
    Call<TrackAd> trackAdCampaign(@Query("cid") String cid, @Query("uniqid") String uniqid, @Query("pid") String pid,
                                  @Query("aid") String aid, @Query("uid") String uid, @Query("dev") String dev,
                                  @Query("os") String os, @Query("udid") String udid, @Query("intid") String intid,
                                  @Query("mid") String mid, @Query("pageno") String pageno, @Query("sess") String sess,
                                  @Query("isnews") String isnews, @Query("ucon") String ucon,
                                  @Query("mcon") String mcon, @Query("sid") String sid, @Query("eventcnt") String eventcnt,
                                  @Query("issid") String issid);

    /**
     * The parameters match trackAdCampaign; only the target script differs.
     */
    @GET("trackad_test.php")
    Call<TrackAd> trackAdCampaignDev(@Query("cid") String cid, @Query("uniqid") String uniqid, @Query("pid") String pid,
                                     @Query("aid") String aid, @Query("uid") String uid, @Query("dev") String dev,
                                     @Query("os") String os, @Query("udid") String udid, @Query("intid") String intid,
                                     @Query("mid") String mid, @Query("pageno") String pageno, @Query("sess") String sess,
                                     @Query("isnews") String isnews, @Query("ucon") String ucon,
                                     @Query("mcon") String mcon, @Query("sid") String sid, @Query("eventcnt") String eventcnt,
                                     @Query("issid") String issid);


    /**
     * Adds a date window through frst_dt and lst_dt on top of the getIssues parameters. Retrofit
     * does no date handling, so the dates are sent exactly as the caller formats them.
     */
    @GET("getSplIssues.php")
    Call<IssueVersion> getSpecialIssues(@Query("mag_id") String mag_id, @Query("frst_dt") String frst_dt,
                                     @Query("lst_dt") String lst_dt, @Query("mcv") String mcv,
                                     @Query("dev") String dev);

    /**
     * Two overloads share getIssues.php and Java chooses between them by argument count. This
     * three-argument form leaves out frst_dt.
     */
    @GET("getIssues.php")
    Call<IssueVersion> getIssues(@Query("mag_id") String mag_id, @Query("mcv") String mcv, @Query("dev") String dev);

    /**
     * The four-argument form adds frst_dt. Passing null for frst_dt yields the same URL as the
     * three-argument overload.
     */
    @GET("getIssues.php")
    Call<IssueVersion> getIssues(@Query("mag_id") String mag_id, @Query("frst_dt") String frst_dt,
                                 @Query("mcv") String mcv, @Query("dev") String dev);

    /**
     * The converter serializes the HashMap into the request body, not into form or query data. The
     * Authorization header is set on each call, and a null value leaves the header off.
     */
    @POST("autoDownload")
    Call<AutoDownloadModel> getAndsetAutoDownload(@Header("Authorization") String Authorization, @Body HashMap<String,String> data);


    /**
     * The Java parameter lang is sent under the query name lan.
     */
    @GET("webservices/getSourceByCat.php")
    Call<SourceByLangModel> getSourceByLan(@Query("lan") String lang, @Query("con") String con);

    /**
     * The issue identifier goes under the query key issueid.
     */
    @GET("article-page-topic")
    Call<GetEzReadArticlesTopicResponse> getArticlePageLevelTopic(@Query("issueid") String issueid);

    //-----------------------------------------User Authorization---------------------------------------------------------------------


    @FormUrlEncoded
    @POST("userEmailAuth.php")
    Call<EmailExists> checkEmailExistsOrNot(@Field("email") String email, @Field("udid") String udid,
                                            @Field("token") String token,@Field("dev") String dev,
                                            @Field("cc") String cc, @Field("app_version") String app_version,
                                            @Field("auto_login") String auto_login,@Field("uid") String uid,
                                            @Field("ctp") String ctp, @Field("isOTP") String isOTP,
                                            @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang );


    /**
     * Form fields are encoded in parameter order and null ones are skipped. All thirteen fields
     * match checkEmailExistsOrNot; only the path differs.
     */
    @FormUrlEncoded
    @POST("userEmailAuth_dev.php")
    Call<EmailExists> checkEmailExistsOrNotDev(@Field("email") String email, @Field("udid") String udid,
                                            @Field("token") String token,@Field("dev") String dev,
                                            @Field("cc") String cc, @Field("app_version") String app_version,
                                            @Field("auto_login") String auto_login,@Field("uid") String uid,
                                               @Field("ctp") String ctp, @Field("isOTP") String isOTP,
                                               @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang );



    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userAuth.php")
    Call<User> getUser(@Field("email") String email, @Field("password") String password,
                       @Field("is_fb") String is_fb, @Field("first_name") String first_name,
                       @Field("last_name") String last_name, @Field("device_name") String device_name,
                       @Field("device_model") String device_model, @Field("manufacturer") String manufacturer,
                       @Field("device_hardware") String device_hardware, @Field("fingerprint") String fingerprint,
                        @Field("imei") String imei, @Field("os_version") String os_version,
                       @Field("language") String language, @Field("device_id") String device_id,
                       @Field("device_type") String device_type, @Field("user_source") String user_source,
                       @Field("country_code") String country_code, @Field("country") String country,
                       @Field("dev") String dev,@Field("tw_name") String tw_name,@Field("uid") String uid,
                       @Field("fb_id") String fb_id, @Field("udid") String udid );
    /**
     * The Java parameter cc is posted as country_code. With three fields it is the smallest of the
     * requests that return User.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/getUserDet.php")
    Call<User> autoLogin(@Field("email") String email, @Field("country_code") String cc, @Field("dev") String dev);

    /**
     * Twenty-four form fields; pmail is posted as ispromomail. sex and dob travel as plain text in
     * whatever format the caller provides.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userReg.php")
    Call<User> userReg(@Field("email") String email, @Field("password") String password,
                     @Field("first_name") String first_name, @Field("last_name") String last_name ,
                     @Field("ispromomail") String pmail, @Field("sex") String sex, @Field("dob") String dob,
                     @Field("device_name") String device_name,
                     @Field("device_model") String device_model, @Field("manufacturer") String manufacturer,
                     @Field("device_hardware") String device_hardware, @Field("fingerprint") String fingerprint,
                     @Field("imei") String imei, @Field("os_version") String os_version,
                     @Field("language") String language, @Field("device_id") String device_id,
                     @Field("device_type") String device_type, @Field("user_source") String user_source,
                     @Field("country_code") String country_code, @Field("country") String country,
                     @Field("dev") String dev, @Field("app_version") String app_version, @Field("uid") String uid,
                        @Field("udid") String udid);

    /**
     * Returns UserNew rather than User, like the userVerifyAuth requests. The udId argument is
     * posted as udid.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/guestAuth.php")
    Call<UserNew> guestAuth(@Field("udid") String udId, @Field("country_code") String cc, @Field("dev") String dev );

    /**
     * The fields match guestAuth; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/guestAuth_dev.php")
    Call<UserNew> guestAuthDev(@Field("udid") String udId, @Field("country_code") String cc, @Field("dev") String dev );

    /**
     * Nineteen form fields. The same userVerifyAuth.php path also serves getGoogleUserVerify,
     * getUserVerify, getUserVerifyNew, getUserVerifyWithoutPass, signInWithPassword,
     * signInWithPasswordTest, getFBUserVerify, getTwitterUserVerify and the two non-dev FieldMap
     * submit methods. Those requests differ only in which fields they carry and in values such as
     * type.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> createAccount(@Field("app_version") String app_version, @Field("auto_login") String auto_login,
                                @Field("cc") String cc, @Field("dev") String dev, @Field("email") String email,
                                @Field("name") String name, @Field("password") String password,
                                @Field("token") String token, @Field("type") String type, @Field("udid") String udid,
                                @Field("uid") String uid, @Field("ctp") String ctp, @Field("referrer") String referrer,
                                @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                @Field("usr_ref") String usr_ref, @Field("google_referrer") String google_referrer,
                                @Field("google_id") String google_id);

    /**
     * Matches createAccount field for field and targets the _dev script.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> createAccountDev(@Field("app_version") String app_version, @Field("auto_login") String auto_login,
                                   @Field("cc") String cc, @Field("dev") String dev, @Field("email") String email,
                                   @Field("name") String name, @Field("password") String password,
                                   @Field("token") String token, @Field("type") String type, @Field("udid") String udid,
                                   @Field("uid") String uid, @Field("ctp") String ctp, @Field("referrer") String referrer,
                                   @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                   @Field("usr_ref") String usr_ref, @Field("google_referrer") String google_referrer,
                                   @Field("google_id") String google_id);

////-----------------------------------------Gold------------------------------------------------------------------------------------

    @POST("getGold")
    Call<GetMagGoldResponse> getMagGold(@Header("Authorization") String Authorization, @Body UserId pj);

    /**
     * getLibMag sends the same lib_id to a getLibMag.php under a deeper path and parses LibraryIds
     * instead of WifiLibraryMagazines.
     */
    @GET("getLibMag.php")
    Call<WifiLibraryMagazines> getWifiMagazine(@Query("lib_id") String lib_id);

    /**
     * This relative path sits under services/mobile/v4/cl, so it resolves to a different resource
     * than the getLibMag.php used by getWifiMagazine.
     */
    @GET("services/mobile/v4/cl/getLibMag.php")
    Call<LibraryIds> getLibMag(@Query("lib_id") String lib_id);

    /**
     * A multipart request. The named user_id part is built from the String by the registered
     * converter. The unnamed part must be a ready MultipartBody.Part that carries its own form
     * name and body, and a null part is left out.
     */
    @Multipart
    @POST("upload")
    Call<JsonObject> uploadLog(@Part("user_id") String user_id,@Part MultipartBody.Part body);
//-----------------------------------------Magazines---------------------------------------------------------------------------------

    @POST("getMyFav")
    Call<MyFavourite> getMyFavourites(@Header("Authorization") String Authorization, @Body UserId pj);

    /**
     * Takes no parameters; the whole rate list arrives in one response.
     */
    @GET("getCurrencyRate.php")
    Call<List<Forex>> getForexRates();

    /**
     * Follows the same query-map rules as getMagMetaData: no null keys or values.
     */
    @GET("getGoldSubsPrices.php")
    Call<SubscriptionPricesAndIdentifiers> getGoldPriceForSubscription(@QueryMap HashMap<String, String> query);

    /**
     * getLanguageBasedOnCountry calls the same path. Passing it an empty map produces exactly this
     * request.
     */
    @GET("getLanguages")
    Call<List<GetLanguages>> getLanguage();

    /**
     * Adds the map's entries as query parameters to the getLanguages request.
     */
    @GET("getLanguages")
    Call<List<GetLanguages>> getLanguageBasedOnCountry(@QueryMap HashMap<String,String> params);

    @GET("getStores")
    Call<List<Stores>> getStores();

    /**
     * Takes no parameters and returns a list of StoreID.
     */
    @GET("services/mobile/v4/nl/getCc.php")
    Call<List<StoreID>> getStoreId();

    /**
     * The wire names come from the annotations, not the Java names: the first argument is posted
     * as gid, the third as app_version, and devType as dev. Seventeen fields go to
     * userVerifyAuth.php.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getGoogleUserVerify(@Field("gid") String email, @Field("name") String name, @Field("app_version") String gender,
                                                @Field("accessToken") String accessToken, @Field("auto_login") String auto_login,
                                                @Field("token") String token, @Field("type") String type,
                                                @Field("udid") String udid,@Field("ctp") String ctp,
                                                @Field("referrer") String referrer, @Field("isLib") String isLib,
                                                @Field("device_name") String device_name, @Field("lang") String lang,
                                                @Field("usr_ref") String usr_ref, @Field("google_referrer") String google_referrer, @Field("google_id") String google_id,
                                                @Field("dev") String devType);

    /**
     * The fields match getGoogleUserVerify, including the gid and app_version mapping; only the
     * path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> getGoogleUserVerifyDev(@Field("gid") String email, @Field("name") String name, @Field("app_version") String gender,
                                            @Field("accessToken") String accessToken, @Field("auto_login") String auto_login,
                                            @Field("token") String token, @Field("type") String type,
                                            @Field("udid") String udid,@Field("ctp") String ctp,
                                            @Field("referrer") String referrer, @Field("isLib") String isLib,
                                            @Field("device_name") String device_name, @Field("lang") String lang,
                                            @Field("usr_ref") String usr_ref, @Field("google_referrer") String google_referrer, @Field("google_id") String google_id,
                                            @Field("dev") String devType);

    /**
     * refToken is posted as otp and googlereferral as google_referrer, across seventeen form
     * fields.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getUserVerify(@Field("email") String email, @Field("otp")  String refToken,
                                @Field("cc") String cc,@Field("app_version") String appVersion, @Field("auto_login") String auto_login,
                                @Field("dev") String dev, @Field("type") String type, @Field("uid") String uid, @Field("udid") String udid,
                                @Field("token") String token, @Field("ctp") String ctp, @Field("referrer") String referrer,
                                @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * The fields match getUserVerify; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> getUserVerifyDev(@Field("email") String email, @Field("otp")  String refToken,
                                @Field("cc") String cc,@Field("app_version") String appVersion, @Field("auto_login") String auto_login,
                                @Field("dev") String dev, @Field("type") String type, @Field("uid") String uid, @Field("udid") String udid,
                                @Field("token") String token,@Field("ctp") String ctp, @Field("referrer") String referrer,
                                @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);


    /**
     * Compared with getUserVerify it adds updatemob and v, placed between type and uid, for
     * nineteen fields in total.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getUserVerifyNew(@Field("email") String email, @Field("otp")  String refToken,
                                   @Field("cc") String cc,@Field("app_version") String appVersion, @Field("auto_login") String auto_login,
                                   @Field("dev") String dev, @Field("type") String type, @Field("updatemob") String updatemob,
                                   @Field("v") String v, @Field("uid") String uid,
                                   @Field("udid") String udid,  @Field("token") String token, @Field("ctp") String ctp,
                                   @Field("referrer") String referrer, @Field("isLib") String isLib,
                                   @Field("device_name") String device_name, @Field("lang") String lang,
                                   @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * The fields and their order match getUserVerifyNew; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> getUserVerifyNewDev(@Field("email") String email, @Field("otp")  String refToken,
                                   @Field("cc") String cc,@Field("app_version") String appVersion, @Field("auto_login") String auto_login,
                                   @Field("dev") String dev, @Field("type") String type, @Field("updatemob") String updatemob,
                                   @Field("v") String v, @Field("uid") String uid,
                                   @Field("udid") String udid,  @Field("token") String token,@Field("ctp") String ctp,
                                   @Field("referrer") String referrer, @Field("isLib") String isLib,
                                   @Field("device_name") String device_name, @Field("lang") String lang,
                                   @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * Inserts userWithoutPass after cc; the other fields follow getUserVerify.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getUserVerifyWithoutPass(@Field("email") String email, @Field("otp")  String refToken,
                                        @Field("cc") String cc,@Field("userWithoutPass") String userWithoutPass, @Field("app_version") String appVersion, @Field("auto_login") String auto_login,
                                        @Field("dev") String dev, @Field("type") String type, @Field("uid") String uid, @Field("udid") String udid,
                                        @Field("token") String token,@Field("ctp") String ctp, @Field("referrer") String referrer,
                                           @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                           @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);


    /**
     * The fields match getUserVerifyWithoutPass; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> getUserVerifyWithoutPassDev(@Field("email") String email, @Field("otp")  String refToken,
                                           @Field("cc") String cc,@Field("userWithoutPass") String userWithoutPass, @Field("app_version") String appVersion, @Field("auto_login") String auto_login,
                                           @Field("dev") String dev, @Field("type") String type, @Field("uid") String uid, @Field("udid") String udid,
                                           @Field("token") String token,@Field("ctp") String ctp, @Field("referrer") String referrer, @Field("isLib") String isLib,
                                           @Field("device_name") String device_name, @Field("lang") String lang,
                                           @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * The message travels in the URL query, so it is percent-encoded and adds to the URL length.
     * The body is converted to String by the converter registered on the Retrofit instance.
     */
    @GET("tracking_error.php")
    Call<String> getUserReport(@Query("msg") String msg);

    /**
     * Wire names differ from the Java names: cname becomes first_name, lastname becomes last_name,
     * code becomes country_code and userId becomes user_id. The parsed result is a Status.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/updateUserDet.php")
    Call<Status> updateUserDet(@Field("password") String password, @Field("first_name") String cname,
                               @Field("last_name") String lastname, @Field("sex") String sex, @Field("dob") String dob,
                               @Field("country_code") String code, @Field("dev") String dev,
                               @Field("app_version") String app_version,@Field("udid") String udid,
                               @Field("user_id") String userId);

    /**
     * The Java parameter version is sent as v.
     */
    @GET("getSubscriptionPrice_live.php")
    Call<SubscriptionPrice> getSubscriptionPrice(@Query("mid") String mid, @Query("v") String version);

    /**
     * Seventeen form fields. Email and password travel in the form body rather than the URL.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> signInWithPassword(@Field("email") String email, @Field("password") String password,@Field("type") String type,
                                     @Field("udid") String udid,@Field("token") String token,@Field("dev") String dev,
                                     @Field("cc") String cc, @Field("app_version") String app_version, @Field("auto_login") String auto_login,
                                     @Field("uid") String uid,@Field("ctp") String ctp, @Field("referrer") String referrer,
                                     @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                     @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * The fields match signInWithPassword; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> signInWithPasswordDev(@Field("email") String email, @Field("password") String password,@Field("type") String type,
                                     @Field("udid") String udid,@Field("token") String token,@Field("dev") String dev,
                                     @Field("cc") String cc, @Field("app_version") String app_version, @Field("auto_login") String auto_login,
                                     @Field("uid") String uid,@Field("ctp") String ctp, @Field("referrer") String referrer,
                                     @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                     @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * Uses the same path and fields as signInWithPassword, so identical arguments produce
     * identical requests.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> signInWithPasswordTest(@Field("email") String email, @Field("password") String password,@Field("type") String type,
                                     @Field("udid") String udid,@Field("token") String token,@Field("dev") String dev,
                                     @Field("cc") String cc, @Field("app_version") String app_version, @Field("auto_login") String auto_login,
                                     @Field("uid") String uid,@Field("ctp") String ctp, @Field("referrer") String referrer,
                                     @Field("isLib") String isLib, @Field("device_name") String device_name, @Field("lang") String lang,
                                     @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * Each map entry becomes one form field, and a null key or value makes Retrofit throw
     * IllegalArgumentException. The result is an untyped Object, so callers must inspect its
     * structure themselves. submitPreferences sends the same kind of request to the same path.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<Object> submitEmailPreferences(@FieldMap HashMap<String, String> params);

    /**
     * Same FieldMap request as submitEmailPreferences, sent to the _dev script.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<Object> submitEmailPreferencesDev(@FieldMap HashMap<String, String> params);

    /**
     * Same path and body shape as submitEmailPreferences; only the contents of the map set the two
     * calls apart.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<Object> submitPreferences(@FieldMap HashMap<String, String> params);

    /**
     * Same FieldMap request as submitPreferences, sent to the _dev script.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<Object> submitPreferencesDev(@FieldMap HashMap<String, String> params);

    /**
     * Takes no parameters and returns the whole price list at once.
     */
    @GET("services/mobile/v4/cl/getAndGoldSubscriptionPrice.php")
    Call<List<GoldPrice>> getGoldPrices();



    /**
     * Sends only cc; the getAppConfigAnd variants below add v, referrer and os.
     */
    @GET("services/mobile/v4/cl/getAppConfig.php")
    Call<AppConfigModel> getAppConfig(@Query("cc") String cc);

    /**
     * Takes cc and v and leaves out the referrer and os sent by getAppConfigAndroidTestNew.
     */
    @GET("getAppConfigAnd_test.php")
    Call<AppConfigModel> getAppConfigAndroidTest(@Query("cc") String cc, @Query("v") String v);

    /**
     * The path already holds a fixed query, 1=1&. Retrofit keeps it and adds cc, v, referrer and
     * os after it.
     */
    @GET("getAppConfigAnd_test.php?1=1&")
    Call<AppConfigModel> getAppConfigAndroidTestNew(@Query("cc") String cc, @Query("v") String v,
                                                    @Query("referrer") String referrer, @Query("os") String os);

    /**
     * Sends the same four query parameters as getAppConfigAndroidTestNew, without the fixed query
     * prefix.
     */
    @GET("getAppConfigAnd.php")
    Call<AppConfigModel> getAppConfigAndroid(@Query("cc") String cc, @Query("v") String v,
                                             @Query("referrer") String referrer, @Query("os") String os);


    /**
     * The coupon argument is sent under the query name coupon_code.
     */
    @GET("services/mobile/v4/nl/availpromo.php")
    Call<RedeemCoupons> getcoupon(@Query("uid") String  uid,@Query("coupon_code") String coupon);

    /**
     * This overload takes five positional values and returns a bare list from
     * getBanners_android.php; mag_id is sent as item_id. The map overload below targets getBanners
     * and wraps its result in BannersResponse. Java chooses between them by argument types.
     */
    @GET("getBanners_android.php")
    Call<List<Banners>> getBanners(@Query("cc") String cc, @Query("sid") String sid, @Query("item_id") String mag_id, @Query("dev") String dev, @Query("referrer") String referrer);

    /**
     * The map entries become the query; no null keys or values are allowed.
     */
    @GET("getBanners")
    Call<BannersResponse> getBanners(@QueryMap HashMap<String,String> params);

    /**
     * Sends the getBanners_android.php parameters plus cache, to a separate script.
     */
    @GET("getNewspaperBanners_android.php")
    Call<List<Banners>> getBannersNewsPaper(@Query("cc") String cc, @Query("sid") String sid, @Query("item_id") String mag_id, @Query("dev") String dev, @Query("referrer") String referrer, @Query("cache") String cache);

    /**
     * The countryCode argument is sent under the query name item_id.
     */
    @GET("getBanners_vodafone.php")
    Call<List<Banners>> getVodafoneBanners(@Query("item_id") String countryCode);


    /**
     * reference is posted as identifier, and the price and currency fields go as text exactly as
     * the caller formats them.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/upgradeFamilySharing.php")
    Call<Flag> upgradeAccount(@Field("user_id") String userId, @Field("identifier") String reference, @Field("payment_reciept") String payment_reciept, @Field("usr_price") String usr_price,
                              @Field("usr_cur_code") String usr_cur_code, @Field("price") String price, @Field("usr_con_code") String usr_con_code);



    /**
     * Wire names differ from the Java names: start_date becomes sd, end_date becomes ed, and the
     * argument named cc is sent as uid.
     */
    @GET("services/mobile/v4/nl/isMagLite.php")
    Call<GoldLiteResult> isMagLite(@Query("sd") String start_date,
                                   @Query("ed") String end_date,
                                   @Query("uid") String cc,
                                   @Query("mag_id") String mag_id);

    /**
     * A GET with thirteen query parameters, so every value, token included, is part of the URL.
     */
    @GET("services/mobile/v4/nl/isPurchased.php")
    Call<IsIssuePurchased> getIsUserPurchased(@Query("item_id") String item_id, @Query("user_id") String user_id, @Query("mid") String mid,
                                              @Query("issue_id") String issue_id, @Query("lib_id") String lib_id, @Query("is_publisher") String is_publisher,
                                              @Query("udid") String udid, @Query("device_name") String device_name, @Query("os") String os, @Query("downloadtype") String downloadtype,
                                              @Query("token") String token, @Query("v") String v,
                                              @Query("rv") String rv);

    /**
     * The query parameters match getIsUserPurchased; only the path differs.
     */
    @GET("services/mobile/v4/nl/isPurchased_dev.php")
    Call<IsIssuePurchased> getIsUserPurchasedDev(@Query("item_id") String item_id, @Query("user_id") String user_id, @Query("mid") String mid,
                                                 @Query("issue_id") String issue_id, @Query("lib_id") String lib_id, @Query("is_publisher") String is_publisher,
                                                 @Query("udid") String udid, @Query("device_name") String device_name, @Query("os") String os, @Query("downloadtype") String downloadtype,
                                                 @Query("token") String token, @Query("v") String v,
                                                 @Query("rv") String rv);

    /**
     * Overloaded. This form adds an Authorization header and the lang and referrer fields; the
     * overload below has none of the three. Both post a form to isPurchased_devapi.php, and Java
     * picks one by argument count.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased_devapi.php")
    Call<IsIssuePurchased> getIsUserPurchasedDevPost(@Header("Authorization") String Authorization, @Field("item_id") String item_id, @Field("user_id") String user_id, @Field("mid") String mid,
                                                     @Field("issue_id") String issue_id, @Field("lib_id") String lib_id, @Field("is_publisher") String is_publisher,
                                                     @Field("udid") String udid, @Field("device_name") String device_name, @Field("os") String os, @Field("downloadtype") String downloadtype,
                                                     @Field("token") String token, @Field("v") String v,
                                                     @Field("rv") String rv,@Field("lang") String lang, @Field("referrer") String referrer);

    /**
     * Thirteen form fields and no header; otherwise the same request as the overload above.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased_devapi.php")
    Call<IsIssuePurchased> getIsUserPurchasedDevPost(@Field("item_id") String item_id, @Field("user_id") String user_id, @Field("mid") String mid,
                                                     @Field("issue_id") String issue_id, @Field("lib_id") String lib_id, @Field("is_publisher") String is_publisher,
                                                     @Field("udid") String udid, @Field("device_name") String device_name, @Field("os") String os, @Field("downloadtype") String downloadtype,
                                                     @Field("token") String token, @Field("v") String v, @Field("rv") String rv);

    /**
     * Posts the same fields as the header form of getIsUserPurchasedDevPost, to isPurchased.php.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased.php")
    Call<IsIssuePurchased> getIsUserPurchasedPost(@Header("Authorization") String Authorization, @Field("item_id") String item_id, @Field("user_id") String user_id, @Field("mid") String mid,
                                                  @Field("issue_id") String issue_id, @Field("lib_id") String lib_id, @Field("is_publisher") String is_publisher,
                                                  @Field("udid") String udid, @Field("device_name") String device_name, @Field("os") String os, @Field("downloadtype") String downloadtype,
                                                  @Field("token") String token, @Field("v") String v,
                                                  @Field("rv") String rv,@Field("lang") String lang, @Field("referrer") String referrer);

    /**
     * The header-less overload, with the thirteen base fields only.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased.php")
    Call<IsIssuePurchased> getIsUserPurchasedPost(@Field("item_id") String item_id, @Field("user_id") String user_id, @Field("mid") String mid,
                                                  @Field("issue_id") String issue_id, @Field("lib_id") String lib_id, @Field("is_publisher") String is_publisher,
                                                  @Field("udid") String udid, @Field("device_name") String device_name, @Field("os") String os, @Field("downloadtype") String downloadtype,
                                                  @Field("token") String token, @Field("v") String v, @Field("rv") String rv);

    /**
     * Matches the header form of getIsUserPurchasedPost without referrer, but returns a raw
     * JsonObject, so callers read fields by name instead of through IsIssuePurchased.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased.php")
    Call<JsonObject> getIsUserPurchasedPostTest(@Header("Authorization") String Authorization, @Field("item_id") String item_id, @Field("user_id") String user_id, @Field("mid") String mid,
                                                @Field("issue_id") String issue_id, @Field("lib_id") String lib_id, @Field("is_publisher") String is_publisher,
                                                @Field("udid") String udid, @Field("device_name") String device_name, @Field("os") String os, @Field("downloadtype") String downloadtype,
                                                @Field("token") String token, @Field("v") String v,
                                                @Field("rv") String rv,@Field("lang") String lang);


    /**
     * A GET, so the receipt and device id travel in the query string.
     */
    @GET("services/mobile/v4/nl/get_autorenewals.php")
    Call<Flag> checkPurchases(@Query("user_id") String user_id, @Query("payment_reciept") String payment_reciept, @Query("device_id") String device_id, @Query("country") String country);


    /**
     * The path starts with a slash, so it resolves from the host root and drops any path in the
     * base URL; a base ending in /api/ still reaches /services/mobile/... at the root.
     */
    @FormUrlEncoded
    @POST("/services/mobile/v4/nl/insert_android_ggle_iap_gold_new_test.php")
    Call<Flag> insertGoldPurchaseTest(@Field("user_id") String userId, @Field("identifier") String identifier,
                                      @Field("payment_reciept") String paymentReciept, @Field("device_id") String deviceId, @Field("gold_type") String goldType,
                                      @Field("price") String price, @Field("country") String country, @Field("mode") String mode,
                                      @Field("source") String source, @Field("imei") String imei, @Field("dev_type") String devType, @Field("dev_model") String devModel,
                                      @Field("and_local_price") String and_local_price, @Field("and_local_cur") String and_local_cur);

    @FormUrlEncoded
    @POST
    Call<Flag> insertGoldPurchaseTesting(@Url String url,@Field("user_id") String userId, @Field("identifier") String identifier,
                                         @Field("payment_reciept") String paymentReciept, @Field("device_id") String deviceId, @Field("gold_type") String goldType,
                                         @Field("price") String price, @Field("country") String country, @Field("mode") String mode,
                                         @Field("source") String source, @Field("imei") String imei, @Field("dev_type") String devType, @Field("dev_model") String devModel,
                                         @Field("and_local_price") String and_local_price, @Field("and_local_cur") String and_local_cur);


    /**
     * Sends a UserId body with the Authorization header. The same pair is used by most of the POST
     * calls that follow.
     */
    @POST("getuser_issues")
    Call<PurchasedMagazineResponse> getUserIssues(@Header("Authorization") String Authorization, @Body UserId pj);

    /**
     * The same header and body as getUserIssues, parsed as SubscribedMagazinesResponse.
     */
    @POST("getuser_subs")
    Call<SubscribedMagazinesResponse> getUserSubscribedMagazines(@Header("Authorization") String Authorization, @Body UserId pj);


    /**
     * The target URL comes from the first argument and the Authorization header from the second;
     * eleven form fields follow.
     */
    @FormUrlEncoded
    @POST
    Call<Flag> insertSingleIssuePurchaseGoogle(@Url String url, @Header("Authorization") String Authorization, @Field("iss_id") String iss_id, @Field("user_id") String user_id,
                                               @Field("reference") String reference, @Field("mode") String mode,
                                               @Field("payment_reciept") String payment_reciept, @Field("source") String source,
                                               @Field("dev_type") String devType,
                                               @Field("dev_model") String devModel,
                                               @Field("and_local_price") String and_local_price,
                                               @Field("and_local_cur") String and_local_cur,
                                               @Field("usr_ref") String usr_ref);


    /**
     * A GET with eleven query parameters, so the receipt and price values appear in the URL.
     */
    @GET("services/mobile/v4/nl/insertAndroid.php")
    Call<Flag> insertPurchaseNew(@Query("user_id") String userId, @Query("mag_iss_id") String mag_iss_id,
                                 @Query("duration") String duration, @Query("usd_price") String usdPrice,
                                 @Query("reference") String reference, @Query("mode") String mode,
                                 @Query("payment_type") String paymentType, @Query("payment_reciept") String paymentReciept,
                                 @Query("cc_code") String cc_code, @Query("local_cur") String localCur,
                                 @Query("local_price") String localPrice);


    /**
     * The form version of insertPurchaseNew, sent to a caller-supplied URL with an Authorization
     * header. It adds source, device and local price fields and usr_ref to the eleven base fields.
     */
    @FormUrlEncoded
    @POST
    Call<Flag> insertPurchaseNew_new(@Url String url,@Header("Authorization") String Authorization ,@Field("user_id") String userId, @Field("mag_iss_id") String mag_iss_id,
                                     @Field("duration") String duration, @Field("usd_price") String usdPrice,
                                     @Field("reference") String reference, @Field("mode") String mode,
                                     @Field("payment_type") String paymentType, @Field("payment_reciept") String paymentReciept,
                                     @Field("cc_code") String cc_code, @Field("local_cur") String localCur,
                                     @Field("local_price") String localPrice, @Field("source") String source,
                                     @Field("dev_type") String devType,
                                     @Field("dev_model") String devModel,
                                     @Field("and_local_price") String and_local_price, @Field("and_local_cur") String and_local_cur,
                                     @Field("usr_ref") String usr_ref);

    /**
     * Six query parameters, sent to single_issue_failuer_log.php.
     */
    @GET("services/mobile/v4/nl/single_issue_failuer_log.php")
    Call<Flag> syncSingleIssueFailure(@Query("reference") String reference, @Query("mode") String mode, @Query("payment_reciept") String payment_reciept, @Query("source") String source,
                                      @Query("dev_type") String devType, @Query("dev_model") String devModel);

    /**
     * The static headers are attached to every call of this method, including a Content-Type on a
     * GET that has no body. The email is sent as a query parameter.
     */
    @Headers({"X-CleverTap-Account-Id: YOUR_CLEVERTAP_ACCOUNT_ID","X-CleverTap-Passcode: YOUR_CLEVERTAP_PASSCODE", "Content-Type: application/json"})
    @GET("profile.json")
    Call<CleverTapResponse> getCleverTapProfile( @Query("email") String email);

    /**
     * first_name is posted as fbName. The request carries twenty-one form fields, dob and gender
     * among them, to userVerifyAuth.php.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getFBUserVerify(@Field("email") String email, @Field("fbName") String first_name, @Field("type") String type,
                               @Field("udid") String udid, @Field("token") String token,
                               @Field("accessToken") String accessToken, @Field("dev") String dev,
                               @Field("fbid") String fbid, @Field("cc") String cc,
                                @Field("dob") String dob,@Field("gender") String gender,@Field("app_version") String app_version,
                                  @Field("auto_login") String auto_login, @Field("uid") String uid,@Field("ctp") String ctp,
                                  @Field("referrer") String referrer, @Field("isLib") String isLib,
                                  @Field("device_name") String device_name, @Field("lang") String lang, @Field("usr_ref") String usr_ref,
                                  @Field("google_referrer") String google_referrer);

    /**
     * The fields match getFBUserVerify; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> getFBUserVerifyDev(@Field("email") String email, @Field("fbName") String first_name, @Field("type") String type,
                                  @Field("udid") String udid, @Field("token") String token,
                                  @Field("accessToken") String accessToken, @Field("dev") String dev,
                                  @Field("fbid") String fbid, @Field("cc") String cc,
                                  @Field("dob") String dob,@Field("gender") String gender,@Field("app_version") String app_version,
                                  @Field("auto_login") String auto_login, @Field("uid") String uid, @Field("ctp") String ctp,
                                  @Field("referrer") String referrer, @Field("isLib") String isLib,
                                  @Field("device_name") String device_name, @Field("lang") String lang, @Field("usr_ref") String usr_ref,
                                  @Field("google_referrer") String google_referrer);



    /**
     * Sends the shared Authorization header and UserId body and parses GetClippings.
     */
    @POST("get_clips")
    Call<GetClippings> getClippings(@Header("Authorization") String Authorization, @Body UserId pj);

    /**
     * Sends storeID, with a capital ID, as the only query parameter.
     */
    @GET("collections")
    Call<CollectionsModel> getCollections(@Query("storeID") String storeID);

    /**
     * Declares the JSON content type explicitly. The map is serialized as the body, not as form
     * fields.
     */
    @Headers("Content-Type: application/json")
    @POST("clipFlagReport")
    Call<JsonObject> clipFlagReport(@Header("Authorization") String Authorization, @Body HashMap<String, String> bodyData);

    /**
     * Java issueId is sent as issue_id.
     */
    @GET("fetch_items.php")
    Call<RichMediaShopModel> getRichMediaShopDetails(@Query("issue_id") String issueId);

    /**
     * Returns an ArrayList rather than a List, so the converter has to produce that concrete type.
     */
    @GET("ecommerceDetails")
    Call<ArrayList<ShopEvrorexModel>> getShopEvrorex(@QueryMap HashMap<String,String> params);

    /**
     * The trailing question mark only opens the query; usr_id and grp_id are appended after it.
     */
    @GET("getgroupnotificationstatus?")
    Call<PostSetting> getPostNotificationSetting(@Query("usr_id") String usr_id, @Query("grp_id") String grp_id);

    /**
     * Same header and body pattern; the result is the list of followed keywords in
     * GetFollowingResponse.
     */
    @POST("get_followkeyword")
    Call<GetFollowingResponse> getFollowingKeyWords(@Header("Authorization") String Authorization, @Body UserId pj);


    /**
     * Same path as getUserGroups. This one sends only usr_id and parses List<PostModels>;
     * getUserGroups adds lastopendate and parses List<GroupsModel>.
     */
    @GET("follow/getUserGroups.php?")
    Call<List<PostModels>> getFollowingArticle(@Query("usr_id") String usr_id);

    /**
     * A GET with eight query parameters; deleteSavedArticles identifies the row with only art_id
     * and uid.
     */
    @GET("services/mobile/v4/nl/articles/insert_fav_art.php")
    Call<SavedArticles> insertSavedArticles(@Query("art_id") String art_id, @Query("con") String con, @Query("device_name") String deviceName,
                                            @Query("udid") String udid, @Query("issue_id") String issueId, @Query("uid") String uid,
                                            @Query("user_id") String userId, @Query("mag_id") String magId);
    /**
     * Needs just the article id and uid.
     */
    @GET("services/mobile/v4/nl/articles/delete_fav_art.php")
    Call<SavedArticles> deleteSavedArticles(@Query("art_id") String art_id, @Query("uid") String uid);

//------------------------------community--------------------

    @GET("getTopUsers?")
    Call<List<TopUserModel>> getTopUsers(@Query("usrid") String usrid);

    /**
     * getGroupsforPost takes the same five parameters in the same order and targets a different
     * path.
     */
    @GET("getGroups?")
    Call<List<GroupsModel>> getAllGroups(@Query("usr_id") String usr_id, @Query("lastopendate") String lastopendate, @Query("sid")
            String sid, @Query("lan") String lan, @Query("dev_type") String dev_type);

    /**
     * Same parameters as getAllGroups, sent to getGroupsforPost.
     */
    @GET("getGroupsforPost?")
    Call<List<GroupsModel>> getGroupsforPost(@Query("usr_id") String usr_id, @Query("lastopendate") String lastopendate, @Query("sid")
            String sid, @Query("lan") String lan, @Query("dev_type") String dev_type);

    /**
     * Adds lastopendate to the request getFollowingArticle makes on the same path.
     */
    @GET("follow/getUserGroups.php?")
    Call<List<GroupsModel>> getUserGroups(@Query("usr_id") String usr_id, @Query("lastopendate") String lastopendate);

    /**
     * Java grpid is sent as grpid and usrid as usrid, both unchanged.
     */
    @GET("getUsersInGroup?")
    Call<List<TopUserModel>> getUsersInGroup(@Query("grpid") String grpid, @Query("usrid") String usrid);

    /**
     * The post id goes under the key id.
     */
    @GET("getPostDetails?")
    Call<PostModels> getPostDetails(@Query("id") String id, @Query("usr_id") String usr_id);

    /**
     * page is a String, so the caller formats the page number; for example "2" is sent as page=2.
     */
    @GET("getPosts?")
    Call<PostModels> getPosts(@Query("usr_id") String usr_id, @Query("grpusrid") String grpusrid, @Query("sid") String sid,
                              @Query("lan") String lan, @Query("page") String page);

    /**
     * Returns a list even though it looks up one profile, so callers must handle an empty or
     * multi-element result.
     */
    @GET("getUserProfile?")
    Call<List<UserProfileModel>> communityUserProfile(@Query("usrid") String usrid, @Query("myid") String myid);

    /**
     * page is passed as text, like getPosts.
     */
    @GET("getUserLikedPost")
    Call<PostModels> getLikedPost(@Query("grpusrid") String grpusrid, @Query("usrid") String usrid, @Query("page") String page);

    /**
     * The key is sent exactly as post_Id, with a capital I.
     */
    @GET("getLikes?")
    Call<List<TopUserModel>> getLikes(@Query("post_Id") String post_id, @Query("usrid") String usrid);

    /**
     * Sends one usrid and returns a list of TopUserModel, as getUserFollowing does.
     */
    @GET("getUserFollower?")
    Call<List<TopUserModel>> getUserFollower(@Query("usrid") String usrid);

    /**
     * Same shape as getUserFollower, on a different path.
     */
    @GET("getUserFollowing?")
    Call<List<TopUserModel>> getUserFollowing(@Query("usrid") String usrid);

    /**
     * The argument named Grp_Id is sent as usrid.
     */
    @GET("getUserFrnds?")
    Call<List<TopUserModel>> getUserFrnds(@Query("usrid") String Grp_Id);

    /**
     * Two user ids: usr_id and post_usr_id.
     */
    @GET("getUserPosts?")
    Call<List<PostModels>> getUserPosts(@Query("usr_id") String usr_id, @Query("post_usr_id") String post_usr_id);

    /**
     * A GET, so the current and new passwords travel in the query string.
     */
    @GET("services/mobile/v4/nl/changePwd.php")
    Call<UserChangePassword> getChangePwd(@Query("user_id") String userId, @Query("curpass") String currentPwd, @Query("newpass") String newPwd);

    /**
     * Wire names differ from the Java names: mid becomes magid, sid becomes issid, cc becomes
     * region and lan becomes lang. insertFollowPost below sends the same fields to insertPost.php,
     * with userimg as the last field in place of storeid.
     */
    @FormUrlEncoded
    @POST("insertPost?")
    Call<InsertFollowResult> insertFollowPostLocal(@Field("grpid") String grpid, @Field("uid") String uid,
                                              @Field("posttype") String posttype, @Field("title") String title, @Field("image") String image,
                                              @Field("url") String url, @Field("magid") String mid, @Field("issid") String sid,
                                              @Field("id") String id, @Field("region") String cc, @Field("lang") String lan, @Field("usrname") String usrname, @Field("storeid") String storeid);

    /**
     * Field for field like insertFollowPostLocal except the final userimg, posted to
     * insertPost.php.
     */
    @FormUrlEncoded
    @POST("insertPost.php")
    Call<InsertFollowResult> insertFollowPost(@Field("grpid") String grpid, @Field("uid") String uid,
                                              @Field("posttype") String posttype, @Field("title") String title, @Field("image") String image,
                                              @Field("url") String url, @Field("magid") String mid, @Field("issid") String sid,
                                              @Field("id") String id, @Field("region") String cc, @Field("lang") String lan, @Field("usrname") String usrname, @Field("userimg") String userimg);

    /**
     * A GET that carries the post id and user id.
     */
    @GET("deletePost?")
    Call<DeletePost> deletePost(@Query("postid") String postid, @Query("usrid") String usrid);

    /**
     * action_type is posted as type. likeStatus is sent as given.
     */
    @FormUrlEncoded
    @POST("usrAction?")
    Call<UserAction> usrAction(@Field("usr_id") String usr_id, @Field("postid") String postid,
                               @Field("type") String action_type, @Field("postusrid") String postusrid,
                               @Field("likeStatus") String likeStatus);

    /**
     * Posts usr_id, grp_id and the new notification_status as form fields.
     */
    @FormUrlEncoded
    @POST("groupnotificationstatus")
    Call<UserFollow> updateCommunityNotification(@Field("usr_id") String usr_id, @Field("grp_id") String grp_id,
                                                 @Field("notification_status") String notification_status);

    /**
     * follow_status is posted as followstatus.
     */
    @FormUrlEncoded
    @POST("usrFollow?")
    Call<UserFollow> usrFollow(@Field("grp_usr_id") String grp_usr_id, @Field("usr_id") String usr_id,
                               @Field("type") String type, @Field("followstatus") String follow_status);

    /**
     * Everything about the friends goes in the single data field as one string, formatted by the
     * caller.
     */
    @FormUrlEncoded
    @POST("fbFrndAdd?")
    Call<UserFollow> addFbFrnd(@Field("user_id") String user_id, @Field("data") String data);

    /**
     * Three form fields: regId, udid and usr_id.
     */
    @FormUrlEncoded
    @POST("changeDevice?")
    Call<ChangeDevice> changeDevice(@Field("regId") String regId, @Field("udid") String udid, @Field("usr_id") String usr_id);

    /**
     * Posts usr_id, grp_id and sid as form fields.
     */
    @FormUrlEncoded
    @POST("updateCountry?")
    Call<UpdateCountry> updateCountry(@Field("usr_id") String usr_id, @Field("grp_id") String grp_id, @Field("sid") String sid);

    /**
     * Posts the single field uuid.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/unlinkUsr.php")
    Call<Status> unlinkusr(@Field("uuid") String uuid);

    //----------------------------------------Migration API----------------------------------------

    @Headers("Content-Type: application/json")
    @POST("/prodorders/android/migrateUser")
    Call<JsonObject> migrateUser(@Header("Authorization") String Authorization, @Body JsonObject body);

    /**
     * The leading slash makes this an absolute path from the host root. The JsonObject is
     * serialized as the body, with the JSON content type set explicitly.
     */
    @Headers("Content-Type: application/json")
    @POST("/devorders/android/migrateUser")
    Call<JsonObject> migrateUserDev(@Header("Authorization") String Authorization, @Body JsonObject body);

//----------------------------------------Payment API----------------------------------------


    @POST("mgcheckout")
    Call<PaymentUrlResponse> initPaymentOrder(@Header("Authorization")String Authorization,
                                              @Body PaymentUrlRequest pj);

    /**
     * Mixes a query parameter, utm_source, with a JSON body on one POST. A null source drops only
     * the query parameter.
     */
    @POST("order")
    Call<PaymentOrderStatusResponse> fetchOrderStatus(@Header("Authorization")String Authorization,
                                                      @Query("utm_source")  String source,
                                                      @Body  PaymentOrderStatusRequest  request);

//----------------------------------------Parental Control API----------------------------------------
    @GET("InsertChild.php")
    Call<Flag> insertChild(@Query("pid") String pid , @Query("cemail") String cemail ,
                           @Query("udid") String udid , @Query("unq") String unq ,
                           @Query("dev") String dev , @Query("os") String os ,
                           @Query("cc") String cc , @Query("arate") String arate , @Query("name") String name);

    /**
     * The eight-argument overload leaves out name; the nine-argument form above adds it. Passing a
     * null name to the longer form produces this same request.
     */
    @GET("InsertChild.php")
    Call<Flag> insertChild(@Query("pid") String pid , @Query("cemail") String cemail ,
                           @Query("udid") String udid , @Query("unq") String unq ,
                           @Query("dev") String dev , @Query("os") String os ,
                           @Query("cc") String cc , @Query("arate") String arate);

    /**
     * Takes the same nine parameters as the longer insertChild and targets InsertChildTest.php.
     */
    @GET("InsertChildTest.php")
    Call<Flag> insertChildTest(@Query("pid") String pid , @Query("cemail") String cemail ,
                               @Query("udid") String udid , @Query("unq") String unq ,
                               @Query("dev") String dev , @Query("os") String os ,
                               @Query("cc") String cc , @Query("arate") String arate , @Query("name") String name);

    /**
     * getChild below sends the same six parameters to the same path and parses FamilySharing
     * instead of FamilyShare.
     */
    @GET("GetChild_v6.php")
    Call<FamilyShare> getChilds(@Query("uid") String uid, @Query("udid") String udid, @Query("unq") String unq,
                                @Query("dev") String dev, @Query("os") String os, @Query("cc") String cc);

    /**
     * Same request as getChilds, with the response parsed into a different model.
     */
    @GET("GetChild_v6.php")
    Call<FamilySharing> getChild(@Query("uid") String uid,@Query("udid") String udid,@Query("unq") String unq,@Query("dev") String dev,@Query("os") String os,@Query("cc") String cc);




    /**
     * Eight query parameters, email among them, sent with a GET.
     */
    @GET("CancelSubscription.php")
    Call<Flag> parentCancel(@Query("uid") String uid,@Query("is_parent") String is_parent,@Query("email") String email,
                            @Query("udid") String udid,@Query("unq") String unq,@Query("dev") String dev,
                            @Query("os") String os,@Query("cc") String cc);


    @FormUrlEncoded
    @POST()
    Call<Flag> insertGoldPurchase(@Url String url, @Header("Authorization") String Authorization, @Field("user_id") String userId,
                @Field("identifier") String identifier, @Field("payment_reciept") String paymentReciept,
                @Field("device_id") String deviceId, @Field("gold_type") String goldType,
                @Field("price") String price, @Field("country") String country,
                @Field("mode") String mode, @Field("source") String source,
                @Field("imei") String imei, @Field("dev_type") String devType,
                @Field("dev_model") String devModel, @Field("and_local_price") String and_local_price,
                @Field("and_local_cur") String and_local_cur, @Field("usr_ref") String usr_ref);


    /**
     * Follows the Authorization header and UserId body pattern used by the save and delete calls
     * below.
     */
    @POST("get_art")
    Call<GetUserSavedArticlesResp> getUserSavedArticles(@Header("Authorization") String Authorization,@Body UserId pj);

    /**
     * The body is a DeleteArticle rather than UserId.
     */
    @POST("delete_art")
    Call<DeleteArticleResponse> deleteArticle(@Header("Authorization") String Authorization,@Body DeleteArticle pj);

    /**
     * Takes the UserId body and returns DeleteBookmark.
     */
    @POST("deletebookmark")
    Call<DeleteBookmark> deleteBookMark(@Header("Authorization") String Authorization,@Body UserId pj);

    /**
     * Takes the UserId body and returns DeleteClippings.
     */
    @POST("delete_clips")
    Call<DeleteClippings> deleteClippings(@Header("Authorization") String Authorization,@Body UserId pj);
    /**
     * The body is an AddArticle, parsed back as AddArticleResponse.
     */
    @POST("add_art")
    Call<AddArticleResponse> addArticle(@Header("Authorization") String Authorization,@Body AddArticle pj);

    /**
     * deleteMyFavourite sends the same header and body to deletemy_fav and parses the same
     * AddMyFavourite model.
     */
    @POST("addmy_fav")
    Call<AddMyFavourite> addMyFavourite(@Header("Authorization") String Authorization, @Body UserId pj);

    /**
     * Same signature as addMyFavourite; only the path chooses removal.
     */
    @POST("deletemy_fav")
    Call<AddMyFavourite> deleteMyFavourite(@Header("Authorization") String Authorization, @Body UserId pj);


    /**
     * Takes the UserId body and returns AddInterest.
     */
    @POST("addmy_interest")
    Call<AddInterest> addMyInterest(@Header("Authorization") String Authorization,@Body UserId pj);

    /**
     * Takes the UserId body and returns GetInterestResponse.
     */
    @POST("getMyInterest")
    Call<GetInterestResponse> getMyInterest(@Header("Authorization") String Authorization,@Body UserId pj);

    /**
     * One method serves both follow and unfollow, so the contents of the UserId body decide which
     * happens.
     */
    @POST("follow_keyword")
    Call<Following> addToFollowOrUnFollow(@Header("Authorization") String Authorization,@Body UserId pj);

    /**
     * Takes the UserId body and returns AddBookMarkModel.
     */
    @POST("add_bks")
    Call<AddBookMarkModel> addBookMark(@Header("Authorization") String Authorization,@Body UserId pj);

    /**
     * Takes the UserId body and returns BookMarksResponse.
     */
    @POST("getbookmark")
    Call<BookMarksResponse> getUserBookMarks(@Header("Authorization") String Authorization,@Body UserId pj);

    /**
     * Every text value is a RequestBody part, so the caller sets each part's media type. The image
     * part must carry its own form name. Any null part is skipped.
     */
    @Multipart
    @POST("addtbl_clips")
    Call<AddClipMark> addClipMark(@Header("Authorization") String Authorization, @Part("uid") RequestBody uid,
                                  @Part("mid") RequestBody mid, @Part("iid") RequestBody iid,
                                  @Part("page") RequestBody page, @Part("os") RequestBody os,
                                  @Part("notes") RequestBody notes, @Part("udid") RequestBody udid,
                                  @Part MultipartBody.Part image);



    /**
     * There is no body parameter, so Retrofit posts an empty body with only the Authorization
     * header. The leading slash resolves the path from the host root.
     */
    @POST("/api/register")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<CheckSyncResponse> register(@Header("Authorization") String Authorization);


    /**
     * Sends a GetSync body with the Authorization header and parses the same CheckSyncResponse
     * model as register.
     */
    @POST("checksync")
    Call<CheckSyncResponse> checkSync(@Header("Authorization") String Authorization, @Body GetSync getSync);


    //------------------------Article Search---------------------------------
    @GET("webservices/searchByKey.php")
    Call<NewsLiveModel> searchByKey(@Query("sid") String sid,
                                    @Query("lan") String lan,
                                    @Query("key") String key,
                                    @Query("p") String p);

    /**
     * insertFollowing and both deleteFollowing overloads share following_keys.php. The requests
     * differ only in their arguments, type among them.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> insertFollowing(@Query("uid") String uid,
                                           @Query("keyword") String keyword,
                                           @Query("language") String language,
                                           @Query("type") String type);

    /**
     * Three arguments: uid, keyword and type.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> deleteFollowing(@Query("uid") String uid,
                                           @Query("keyword") String keyword,
                                           @Query("type") String type);

    /**
     * In the six-argument overload the first argument is the language, not uid; key is sent as
     * keyword and device_name as device.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> deleteFollowing(@Query("language") String lan,
                                           @Query("uid") String uid,
                                           @Query("type") String type,
                                           @Query("token") String token,
                                           @Query("keyword") String key,
                                           @Query("device") String device_name);

    /**
     * country_code is sent as con.
     */
    @GET("webservices/getCategories.php")
    Call<List<LiveCategory>> getLiveCategories(@Query("lan") String lan,
                                               @Query("con") String country_code);

    /**
     * The Java name differs from the wire name here: name is posted as email, devid as dev and ver
     * as app_version. The body is parsed as NewlogModel.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userEmailAuth.php")
    Call<NewlogModel> getLoginAuth(@Field("email") String name, @Field("isOTP") String isOTP,
                                   @Field("isLib") String isLib, @Field("device_name") String device_name,
                                   @Field("lang") String lang, @Field("udid") String udid,
                                   @Field("token") String token, @Field("dev") String devid,
                                   @Field("cc") String cc, @Field("app_version") String ver,
                                   @Field("auto_login") String auto_login, @Field("uid") String uid,
                                   @Field("ctp") String ctp);

    /**
     * The fields match getLoginAuth; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userEmailAuth_dev.php")
    Call<NewlogModel> getLoginAuthDev(@Field("email") String name, @Field("isOTP") String isOTP,
                                      @Field("isLib") String isLib, @Field("device_name") String device_name,
                                      @Field("lang") String lang, @Field("udid") String udid,
                                      @Field("token") String token, @Field("dev") String devid,
                                      @Field("cc") String cc, @Field("app_version") String ver,
                                      @Field("auto_login") String auto_login, @Field("uid") String uid,
                                      @Field("ctp") String ctp);

    /**
     * Builds the query from the map, so null keys or values are not allowed.
     */
    @GET("hashtag-user")
    Call<List<HashTagModel>> getHashtagsforSearchTxt(@QueryMap HashMap<String,String> params);


    /**
     * The id fills one path segment. Because encoded is false, a slash inside id is sent as %2F
     * rather than splitting the path.
     */
    @GET("clip-magazine/{id}")
    Call<ReaderClipsResponse> getTrendingClips(@Path("id") String id);

    /**
     * The query comes from the map and the result is parsed as ReaderClipsResponse, like
     * getTrendingClips.
     */
    @GET("clip")
    Call<ReaderClipsResponse> getHomeClips(@QueryMap HashMap<String,String> params);

    /**
     * The query comes from the map and the result is parsed as SearchConnectResponse.
     */
    @GET("connect-search")
    Call<SearchConnectResponse> getUsersAndClips(@QueryMap HashMap<String,String> params);


    /**
     * Same searchByKey.php as searchByKey, adding con and cat; page is sent as p.
     */
    @GET("webservices/searchByKey.php")
    Call<NewsLiveModel> getCategoryArticlesbyPage(@Query("key") String key,
                                                  @Query("con") String con,
                                                  @Query("lan") String lan,
                                                  @Query("cat") String cat,
                                                  @Query("p") String page);

    /**
     * page is sent under the short key p.
     */
    @GET("webservices/getTopNews.php")
    Call<NewsLiveModel> getTopNews(@Query("lan") String lan,
                                   @Query("p") String page,
                                   @Query("con") String con);

    /**
     * Both values are percent-encoded into their segments; for example, id "7" and catid "3"
     * produce magazine/7/3.json.
     */
    @GET("magazine/{id}/{catid}.json")
    Call<NewsLiveModel> getLiveSource(@Path("id") String id,
                                      @Path("catid") String catid);

    /**
     * feedId fills the path segment, giving magazine/<feedId>/category.json.
     */
    @GET("magazine/{feedid}/category.json")
    Call<NewsSourceFeedModel> getSourceFeeds(@Path("feedid") String feedId);

    /**
     * newsId becomes the file name before .json, and any slash in it is encoded as %2F.
     */
    @GET("magazine/{article}.json")
    Call<DetailArticleModel> getNewsArticle(@Path("article") String newsId);

    @GET("youtube/v3/search")
    Call<YouTubeModel> getYouTubeVideos(@Query("q") String q, @Query("part") String part,
                                        @Query("maxResults") String maxResults, @Query("type") String type,
                                        @Query("key") String key, @Query("pageToken") String pageToken);


    /**
     * Posts the SearchModel as the body and returns an untyped Object, which the caller must
     * inspect.
     */
    @POST("article")
    Call<Object> getAllArticles(@Body SearchModel searchModel);

    /**
     * The same body and untyped result as getAllArticles, sent to magazine.
     */
    @POST("magazine")
    Call<Object> getAllMagazines(@Body SearchModel searchModel);

    /**
     * Returns a raw JsonObject keyed by whatever the server sends.
     */
    @GET("magId")
    Call<JsonObject> getMagazineId(@Query("mbname") String mbname);

    /**
     * storeId is sent as mid and devType as dev.
     */
    @GET("magmeta.php")
    Call<MagazineMetaData> getMagazineMetaData(@Query("mid") String storeId, @Query("dev") String devType, @Query("mmv") String mmv);

    /**
     * getsuggest sends the same sid and keyword to getPopularNews.php instead of
     * getPopularArticles.php.
     */
    @GET("services/mobile/v4/nl/articles/getPopularArticles.php")
    Call<TrendingKeysModel> getArticleSuggest(@Query("sid") String sid,@Query("keyword") String key);

    /**
     * key is sent as keyword.
     */
    @GET("services/mobile/v4/nl/articles/getPopularNews.php")
    Call<TrendingKeysModel> getsuggest(@Query("sid") String sid,@Query("keyword") String key);

    /**
     * country_code is sent as cc.
     */
    @GET("getMagazineCategories.php")
    Call<CategoryMagazines> getMagazineForCategories(@Query("cc") String country_code,
                                                     @Query("sid") String sid,
                                                     @Query("cid")  String cid,
                                                     @Query("dev")  String dev);

    /**
     * With encoded set to true, the map values are sent exactly as given, so the caller must
     * percent-encode them; a value containing a space must be supplied as %20.
     */
    @GET("article-filter")
    Call<GetDetailedArticles> getUserArticlesbyFilter(@QueryMap(encoded = true) HashMap<String,String> data);

    /**
     * Same pre-encoded query map as getUserArticlesbyFilter, sent to trending-article.
     */
    @GET("trending-article")
    Call<GetDetailedArticles> getUserArticlesbyFilterNew(@QueryMap(encoded = true) HashMap<String,String> data);

    /**
     * The whole relative path comes from url, and encoded keeps its slashes; for example
     * "a/b/c.json" reaches a/b/c.json under the base URL.
     */
    @GET("{url}")
    Call<TranslatedArticleDetails> getTranslatedDetailedArticle(@Path(value = "url", encoded = true) String url);

    /**
     * The artid placeholder appears twice and both take the same value; magid "10", issueid "20"
     * and artid "30" give articles/10/20/30/30.json.
     */
    @GET("articles/{magid}/{issueid}/{artid}/{artid}.json")
    Call<GetArticle> getArticleDetailsByID(@Path("magid") String magid,@Path("issueid") String issueid,@Path("artid") String artid);

    /**
     * The leading slash makes the path absolute from the host root. The url argument is an
     * ordinary query value and is percent-encoded.
     */
    @GET("/services/mobile/v4/cl/articles/getArticleByArtId.php")
    Call<JsonObject> getArticleId(@Query("url") String url, @Query("vr") String vr);

    /**
     * The HashMap is serialized as the request body.
     */
    @POST("magtag/prod/articleTranslate")
    Call<JsonObject> articleTranslate(@Body HashMap<String, String> body);

    /**
     * Same encoded pass-through path as getTranslatedDetailedArticle, parsed as GetArticle
     * instead.
     */
    @GET("{url}")
    Call<GetArticle> getDetailedArticle(@Path(value = "url", encoded = true) String url);


    /**
     * Same template as getArticleDetailsByID, but the leading slash resolves it from the host root
     * instead of under the base URL's path.
     */
    @GET("/articles/{magid}/{issueid}/{artid}/{artid}.json")
    Call<GetArticle> getDetailedArticleShare(@Path("magid") String magid,@Path("issueid") String issueid,@Path("artid") String artid);

    /**
     * page is sent as p and lang as lan.
     */
    @GET("services/mobile/v4/cl/articles/getArticles_v1.php?")
    Call<GetDetailedArticles> getArticles(@Query("sid") String sid,
                                          @Query("lan") String lang, @Query("cat_id") String cat_id
            , @Query("p") String page,
                                          @Query("ageRate") String  ageRate);

    /**
     * Adds ishome and vr to the getArticles parameters and targets the multi-category script.
     */
    @GET("services/mobile/v4/cl/articles/getMultipleCatArticles_v1.php")
    Call<GetDetailedArticles> getArticlesForYou(@Query("sid") String sid, @Query("lan") String lang, @Query("cat_id") String cat_id, @Query("p") String page,
                                                @Query("ageRate") String  ageRate,@Query("ishome") String ishome,@Query("vr") String vr);
    /**
     * The body converts to a plain list of strings.
     */
    @GET("recommended-keyword")
    Call<ArrayList<String>> getArticlesRecommendedKeyword(@Query("uid") String uid, @Query("sid") String sid, @Query("vr") String vr);

    /**
     * The single issue_id is passed as text.
     */
    @GET("services/mobile/v4/cl/articles/getArticlesByIss.php?")
    Call<GetDetailedArticles> getEasyRead(@Query("issue_id") String issue_id);

    /**
     * Two overloads target article: this one sends issueid, storeId and vr.
     */
    @GET("article")
    Call<GetDetailedArticles> getEasyReadByIssue(@Query("issueid") String issue_id,@Query("storeId") String storeId, @Query("vr") String vr);
    /**
     * Adds clips; a null clips produces the same request as the three-argument overload.
     */
    @GET("article")
    Call<GetDetailedArticles> getEasyReadByIssue(@Query("issueid") String issue_id,@Query("storeId") String storeId, @Query("vr") String vr,@Query("clips") String clips);

    /**
     * page is sent as p and lang as lan.
     */
    @GET("services/mobile/v4/cl/articles/getMultipleCatArticles_video.php?")
    Call<GetDetailedArticles> getArticlesVideoForYou(@Query("sid") String sid, @Query("lan") String lang, @Query("cat_id") String cat_id, @Query("p") String page);

    /**
     * Same sid, lan and key names as searchByKey, on getArticlesByKey.php.
     */
    @GET("services/mobile/v4/cl/getArticlesByKey.php")
    Call<GetDetailedArticles> getArticlesByKey(@Query("sid") String sid,
                                               @Query("lan") String lang,
                                               @Query("key") String key);

    /**
     * pageNo is sent as page and ageRating as age_rating.
     */
    @GET("article")
    Call<GetDetailedArticles> getArticleByMagazine(@Query("storeID") String storeId,
                                                   @Query("magid") String magId,
                                                   @Query("skipArtId") String skipArtId,
                                                   @Query("page") String pageNo,
                                                   @Query("age_rating") String ageRating,
                                                   @Query("vr") String vr);

    /**
     * query is sent as query, and pageNo as page.
     */
    @GET("article")
    Call<GetDetailedArticles> getArticleBySearch(@Query("storeID") String storeId,
                                                 @Query("page") String pageNo,
                                                 @Query("query") String query,
                                                 @Query("age_rating") String ageRating,
                                                 @Query("vr") String vr);

    /**
     * Seven parameters. keywords is sent as one value, formatted by the caller.
     */
    @GET("article")
    Call<GetDetailedArticles> getRelatedArticles(@Query("storeID") String storeId,
                                                 @Query("keywords") String keywords,
                                                 @Query("skipArtId") String skipArtId,
                                                 @Query("skipMagId") String skipMagId,
                                                 @Query("page") String pageNo,
                                                 @Query("age_rating") String ageRating,
                                                 @Query("vr") String vr);

    /**
     * The pre-encoded map goes to article, so values must already be percent-encoded.
     */
    @GET("article")
    Call<GetDetailedArticles> getPersonasArticle(@QueryMap(encoded = true) HashMap<String,String> data);

    /**
     * The pre-encoded map goes to getIssuesByCatname and parses as MagDataResponse.
     */
    @GET("getIssuesByCatname")
    Call<MagDataResponse> getPersonasMagazines(@QueryMap(encoded = true) HashMap<String, String> data);

    /**
     * The pre-encoded map goes to new-article.
     */
    @GET("new-article")
    Call<GetDetailedArticles> getLatestArticles(@QueryMap(encoded = true) HashMap<String, String> data);

    /**
     * Unlike its neighbours this query map is not pre-encoded, so Retrofit percent-encodes the
     * values itself.
     */
    @GET("recommended-reads")
    Call<GetDetailedArticles> getRecomonddedReads(@QueryMap HashMap<String, String> data);

    /**
     * The pre-encoded map goes to user-article-v2.
     */
    @GET("user-article-v2")
    Call<GetDetailedArticles> getRecentArticles(@QueryMap(encoded = true) HashMap<String, String> data);

    /**
     * The pre-encoded map goes to top-read-article.
     */
    @GET("top-read-article")
    Call<GetDetailedArticles> getTopReadArticles(@QueryMap(encoded = true) HashMap<String, String> data);

    /**
     * Sends sid, isLogged and lang as text.
     */
    @GET("services/mobile/v4/cl/getArticleCategories.php")
    Call<List<GetArticlesCategory>> getArticleCategories(@Query("sid") String sid,
                                                         @Query("isLogged") String isLogged,@Query("lang") String lang);

    /**
     * The path is spelled magazine-libaray on the wire, and the map entries form the query.
     */
    @GET("magazine-libaray")
    Call<MagDataResponse> getLibraryMagazines(@QueryMap HashMap<String, String> params);



    /**
     * The path is shared with getMagazinesBasedOnGeoBlock, whose map takes Object values.
     */
    @GET("magazine-filter")
    Call<MagDataResponse> getMagazinesBasedOnCategory(@QueryMap HashMap<String, String> params);

    /**
     * The map entries form the query and the body parses as a list of NewsLanguageModel.
     */
    @GET("localLanguages")
    Call<List<NewsLanguageModel>> getStoriesLang(@QueryMap HashMap<String,String> params);

    /**
     * getMagazineRelated targets the same path with four fixed query names instead of a map.
     */
    @GET("magazine-related")
    Call<MagDataResponse> getRelatedMagazinesBasedOnCategory(@QueryMap HashMap<String, String> params);

    /**
     * url is a query value here, so it is percent-encoded.
     */
    @GET("webservices/getRelatedMags.php")
    Call<List<RelatedMagazine>> getRelatedMagazines(@Query("dev") String dev, @Query("url") String url);

    /**
     * The map entries form the query for magazine-geofence.
     */
    @GET("magazine-geofence")
    Call<MagDataResponse> getGeoFenceMagazines(@QueryMap HashMap<String, String> params);

    /**
     * Returns a raw JsonObject for the given uid.
     */
    @GET("user-preference")
    Call<JsonObject> getUserPreference(@Query("uid") String uid);

    /**
     * The argument named from is sent as referrer.
     */
    @GET("services/mobile/v4/nl/getRefreshToken.php")
    Call<AccentureModel> accentureUserValidityCheck(@Query("ref") String ref, @Query("uid") String uid,
                                                      @Query("os") String os, @Query("dev_type") String dev_type,
                                                      @Query("device") String device, @Query("referrer") String from);

    /**
     * The MagLog is posted as the body, and the response is parsed into the same MagLog type.
     */
    @POST("logs")
    Call<MagLog> postMagLog(@Body MagLog magLog);

    /**
     * The HashMap is posted as the body and the reply stays a raw JsonObject.
     */
    @POST("dynlog")
    Call<JsonObject> getPurchasePopupFailure(@Body HashMap<String, String> body);


    /**
     * Sends a Feedback body and parses the response as Feedback.
     */
    @POST("sendFeedback")
    Call<Feedback> postUserFeedback(@Header("Authorization") String Authorization,@Body Feedback fData);

    /**
     * The email argument is posted under the field name id.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isUserExists.php")
    Call<UserExists>isUserExists(
            @Field("id") String email
    );

    /**
     * Three overloads and siblings share dev/getAllGeoFence. This one adds langCode.
     */
    @GET("dev/getAllGeoFence")
    Call<GeoModel> getAllGeoFence(@Query("langCode") String langCode);

    /**
     * No parameters; calling getAllGeoFence with a null langCode produces the same request.
     */
    @GET("dev/getAllGeoFence")
    Call<GeoModel> getAllGeoFence();

    /**
     * Sends type in place of langCode on the same path.
     */
    @GET("dev/getAllGeoFence")
    Call<GeoModel> getAllGeoFenceByFilter(@Query("type") String type);

    //  geofencing new
    @GET("prod/getGeoFence")
    Call<GeoModel> getGeoFence(@Query("user_id") String userId,
                               @Query("udid") String udid,
                               @Query("os") String os,
                               @Query("device_name") String deviceName,
                               @Query("floor") String floor,
                               @Query("visit") String visit,
                               @Query("visitType") String visitType);

    /**
     * Thirteen parameters. Coordinates, accuracies, altitude and speed travel as text exactly as
     * the caller formats them, and null ones are left out.
     */
    @GET("prod/getGeoFence")
    Call<GeoModel> getGeoFence(@Query("user_id") String userId,
                               @Query("udid") String udid,
                               @Query("lat") String lat,
                               @Query("lng") String lng,
                               @Query("os") String os,
                               @Query("horizontal_accuracy") String horizontalAccuracy,
                               @Query("vertical_accuracy") String verticalAccuracy,
                               @Query("alt") String alt,
                               @Query("speed") String speed,
                               @Query("device_name") String deviceName,
                               @Query("floor") String floor,
                               @Query("visit") String visit,
                               @Query("visitType") String visitType);

    /**
     * Same path as getGeoFence with lat, lng, referrer and token, and without the accuracy, floor
     * and visit fields.
     */
    @GET("prod/getGeoFence")
    Call<GeoModel> getTcsGeoFence(@Query("user_id") String userId,
                                  @Query("udid") String udid,
                                  @Query("lat") String lat,
                                  @Query("lng") String lng,
                                  @Query("os") String os,
                                  @Query("device_name") String deviceName,
                                  @Query("referrer") String referrer,
                                  @Query("token") String token);

    /**
     * Sends cc and lib_id as query parameters.
     */
    @GET("getGeofenceMagazines.php")
    Call<GeoFenceMagazines> getGeoFenceMagazines(@Query("cc") String cc, @Query("lib_id") String lib_id );

    /**
     * page is sent as p.
     */
    @GET("services/mobile/v4/nl/getMagazines.php")
    Call<SearchMagazinesModel> getMagazines(@Query("sid") String sid, @Query("lan") String lan,
                                            @Query("key") String key, @Query("p") String page);

    /**
     * mid and page are primitives, so they are always present and cannot be dropped by passing
     * null; mid 12 and page 1 give mid=12&page=1.
     */
    @GET("issues-search")
    Call<IssueSearchResponse> issueSearch(@Query("mid") int mid,@Query("page") int page,@Query("st_d") String start_date,@Query("en_d") String end_date);
    /**
     * The pre-encoded map goes to article-lang.
     */
    @GET("article-lang")
    Call<GetDetailedArticles> getArticlesbyLang(@QueryMap(encoded = true) HashMap<String,String> data);
    /**
     * Four fixed query names on magazine-related: mid, gold, storeID and ageRating.
     */
    @GET("magazine-related")
    Call<MagDataResponse> getMagazineRelated(@Query("mid") String mid, @Query("gold") String gold,@Query("storeID") String storeID, @Query("ageRating") String ageRating);

    /**
     * The map entries form the query and the body parses as IsIndexed.
     */
    @GET("isindexed")
    Call<IsIndexed> isIndexed(@QueryMap HashMap<String,String> data);

    /**
     * Uses a map, whereas getTrendingSearchModel calls a script of the same name under a deeper
     * path with fixed names.
     */
    @GET("getTrendingMagArtNews.php")
    Call<List<PopularKeywords>> getPopularKeywords(@QueryMap HashMap<String,String> data);

    /**
     * The map takes Object values, each converted to text as in getCategories.
     */
    @GET("magazine-filter")
    Call<MagDataResponse> getMagazinesBasedOnGeoBlock(@QueryMap HashMap<String,Object> data);

    /**
     * Object values are converted to text as in getCategories.
     */
    @GET("magazine-similar")
    Call<MagDataResponse> getSimilarEditionMagazines(@QueryMap HashMap<String,Object> data);

    /**
     * No parameters; parses a list of NewsLanguageModel, like getStoriesLang.
     */
    @GET("webservices/getLanguages.php")
    Call<List<NewsLanguageModel>> getLanguages();

    /**
     * The map is posted as a JSON body, with the content type set explicitly.
     */
    @POST("verifyUser")
    @Headers("Content-Type: application/json")
    Call<VerifyUser> getVerifyUser(@Body HashMap<String,String> registerModel);

    /**
     * The map becomes the body; the result is parsed as OtpVerify, as in the other auth calls
     * below.
     */
    @POST("authMob")
    Call<OtpVerify>verifyOTP(@Body HashMap<String,String> registerModel);

    /**
     * Same body and result types as verifyOTP, on a different path.
     */
    @POST("authMobFB")
    Call<OtpVerify>verifyOTPFirebase(@Body HashMap<String,String> registerModel);

    /**
     * emailId is posted as id while a separate email field is also sent, so the two can differ.
     */
    @FormUrlEncoded
    @POST("createUser?")
    Call<User> createUser(@Field("id") String emailId, @Field("is_fb") String is_fb,
                                   @Field("first_name") String first_name, @Field("dob") String dob,
                                   @Field("gender") String gender, @Field("udid") String udid,
                                   @Field("device") String device, @Field("fb_id") String fb_id,
                                   @Field("image") String image, @Field("email") String email,
                                   @Field("language") String language,
                                   @Field("country") String country,
                                   @Field("regId") String regId);


    /**
     * verifyPasswordV1 posts the same map shape to a different path.
     */
    @POST("verifyPass")
    Call<OtpVerify>verifyPassword(@Body HashMap<String,String> registerModel);

    /**
     * Same body map as verifyPassword, sent to verifyPassV1.
     */
    @POST("verifyPassV1")
    Call<OtpVerify>verifyPasswordV1(@Body HashMap<String,String> registerModel);

    /**
     * The result is parsed as ForgotPassword rather than OtpVerify.
     */
    @POST("forgotPass")
    Call<ForgotPassword>forgotPassword(@Body HashMap<String,String> registerModel);


    /**
     * The map is posted as the body and the result parses as OtpVerify.
     */
    @POST("loginWithMob")
    Call<OtpVerify>verifyMobileNumber(@Body HashMap<String,String> registerModel);

    /**
     * updateEmailV1 posts the same map shape to a different path.
     */
    @POST("updateEmail")
    Call<OtpVerify>updateEmail(@Body HashMap<String,String> registerModel);

    /**
     * Same body map as updateEmail, sent to updateEmailV1.
     */
    @POST("updateEmailV1")
    Call<OtpVerify>updateEmailV1(@Body HashMap<String,String> registerModel);


    /**
     * The map is posted as the body and the result parses as OtpVerify.
     */
    @POST("linkMob")
    Call<OtpVerify>linkMob(@Body HashMap<String,String> registerModel);

    /**
     * Uses a raw HashMap, so the compiler checks neither key nor value types and the converter
     * serializes whatever entries it holds.
     */
    @POST("validateLicense")
    Call<LicenseRes> validateDevice(@Body HashMap registerModel);


    /**
     * getTrendingSearchNoNewsModel calls the same script without news_lang.
     */
    @GET("services/mobile/v4/cl/getTrendingMagArtNews.php")
    Call<List<TrendingSearchModel>> getTrendingSearchModel(@Query("sid") String sid, @Query("dev_lang") String dev_lang, @Query("news_lang") String news_lang);

    /**
     * The argument named value is sent as dev_lang, and news_lang is never sent.
     */
    @GET("services/mobile/v4/cl/getTrendingMagArtNews.php")
    Call<List<TrendingSearchModel>> getTrendingSearchNoNewsModel(@Query("sid") String sid, @Query("dev_lang") String value);

    /**
     * nick fills one path segment and is percent-encoded, with the Authorization header set on
     * each call.
     */
    @GET("get-profile/{nickname}")
    Call<ClipsProfileDetailsModel> getConnectProfileDetails(@Header("Authorization")String Authorization,
                                                            @Path("nickname") String nick);

    /**
     * Twenty form fields, including twitter_id, twitter_name and accessToken; googlereferral is
     * posted as google_referrer.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getTwitterUserVerify(@Field("email") String email, @Field("twitter_id") String twitter_id,
                                    @Field("twitter_name") String twitter_name, @Field("type") String type,
                                    @Field("accessToken") String accessToken, @Field("dev") String dev,
                                    @Field("ctp") String ctp, @Field("udid") String udid, @Field("token") String token,
                                       @Field("cc") String cc, @Field("app_version") String app_version,
                                       @Field("auto_login") String auto_login,@Field("uid") String uid,
                                       @Field("referrer") String referrer, @Field("isLib") String isLib,
                                       @Field("device_name") String device_name, @Field("lang") String lang,
                                       @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);


    /**
     * The fields match getTwitterUserVerify; only the path differs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth_dev.php")
    Call<UserNew> getTwitterUserVerifyDev(@Field("email") String email, @Field("twitter_id") String twitter_id,
                                       @Field("twitter_name") String twitter_name, @Field("type") String type,
                                       @Field("accessToken") String accessToken, @Field("dev") String dev,
                                       @Field("ctp") String ctp, @Field("udid") String udid, @Field("token") String token,
                                          @Field("cc") String cc, @Field("app_version") String app_version,
                                          @Field("auto_login") String auto_login,@Field("uid") String uid,
                                          @Field("referrer") String referrer, @Field("isLib") String isLib,
                                          @Field("device_name") String device_name, @Field("lang") String lang,
                                          @Field("usr_ref") String usr_ref, @Field("google_referrer") String googlereferral);

    /**
     * The ApplyCouponRequest is serialized as a JSON body, with the content type set explicitly.
     */
    @POST("validateCoupon")
    @Headers("Content-Type: application/json")
    Call<ApplyCouponResponse> applyCoupon(@Body ApplyCouponRequest couponRequest);

    /**
     * A PUT with no body parameter, so Retrofit sends an empty body; the clip id fills the cid
     * segment.
     */
    @PUT("clip-make-public/{cid}")
    Call<JsonResponse> clipmakeItPublic(@Header("Authorization") String auth, @Path("cid") String clipid);

    /**
     * Only the Authorization header identifies whose followed hashtags come back.
     */
    @GET("get-hashtag-following")
    Call<HashtagFollowingModel> getHashtagFollowing(@Header("Authorization") String auth);

}

/*
 * Wraps the app's remote HTTP calls and turns each outcome into a UiState, which is either
 * returned or handed to a callback. There are three call styles. Some methods enqueue a Retrofit
 * Call and let a callback object, built with this repository, deliver the result later. Others
 * check connectivity, await the Call and return the UiState. The rest get a Response from
 * ApiClientFactory().mainService() using the stored user token and invoke the callback before
 * returning. Failed responses go to ApiErrorLogger with the context, and exceptions thrown inside
 * each method are caught and turned into an Error state rather than propagating.
 */
package com.talvarex.evrorex.data.remote

import android.content.Context
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.data.remote.response.ErrorResponse
import com.talvarex.evrorex.models.ChangePinRequest
import com.talvarex.evrorex.models.ChangePinResponse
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
import com.talvarex.evrorex.models.ValidatePinRequest
import com.talvarex.evrorex.models.ValidatePinResponse
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.google.gson.Gson
import retrofit2.awaitResponse
import app.database.MagazineDatabase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds the context used by the connectivity checks, ApiErrorLogger and the UserPrefs token
 * lookups; implementing KoinComponent is what lets the fields below use inject().
 */
class RepositoryImp(val context: Context) : KoinComponent {

    /**
     * Koin's inject() is lazy, so this is resolved from the container on first read, not when the
     * repository is constructed.
     */
    val sessionStore : MagazineDatabase
      by inject()

    /**
     * Also lazily resolved; a missing Koin definition would only fail at first access.
     */
    val prefs : UserPrefs
      by inject()


    /**
     * Only building and queuing the Call is guarded: the server result arrives later through
     * LocationCallback, which also receives this repository. A failure before queuing becomes an
     * Error whose text is e.message.toString(), so an exception without a message yields the text
     * "null".
     */
    suspend fun getLocation(callback: (UiState) -> Unit) {
        try {
            ApiServiceFactory.evrorexMagServices().stores.enqueue(LocationCallback(callback, this))
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    suspend fun getCategories(params: HashMap<String, String>): UiState {
        return try {
            // With no active transport the method returns early without sending any request; the
            // early return still produces the method's UiState.
            if (!AppUtils.hasActiveTransport(context)) {
                return UiState.Error("Check Your internet Connection!")
            }

            val response =
                ApiServiceFactory.evrorexMagServicesTimedAlt().getCategories(HashMap<String, Any>(params)).awaitResponse()
            // isSuccessful means a 2xx code; the body is wrapped as is, even when it is null.
            if (response.isSuccessful) {
                UiState.Success(response.body())
            } else {
                ApiErrorLogger.logError(context, response = response)
                // errorBody().string() reads the error body; with no error body the message falls
                // back to "Unknown Error".
                UiState.Error(
                    response.errorBody()?.string() ?: "Unknown Error"
                )
            }
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; both
            // branches fall back to "Network Error" when there is no localized message.
            UiState.Error(e.localizedMessage ?: "Network Error")
        } catch (e: Exception) {
            UiState.Error(e.localizedMessage ?: "Network Error")
        }
    }


    /**
     * Same check, await and error flow as getCategories, but the String map is passed straight to
     * maglistsV1Service without copying.
     */
    suspend fun getUserArticlesByFilter(params: HashMap<String, String>): UiState {
        return try {
            if (!AppUtils.hasActiveTransport(context)) {
                return UiState.Error("Check Your internet Connection!")
            }
            val response =
                ApiServiceFactory.maglistsV1Service().getUserArticlesbyFilter(params)
                    .awaitResponse()
            if (response.isSuccessful) {
                UiState.Success(response.body())
            } else {
                ApiErrorLogger.logError(context, response = response)
                UiState.Error(
                    response.errorBody()?.string() ?: "Unknown Error"
                )
            }
        } catch (e: OutOfMemoryError) {
            UiState.Error(e.localizedMessage ?: "Network Error")
        } catch (e: Exception) {
            UiState.Error(e.localizedMessage ?: "Network Error")
        }
    }

    /**
     * The outcome is delivered later through InsertFamilyMemberCallback; only exceptions raised
     * while building or queuing the Call reach the catch below.
     */
    suspend fun insertFamilyMember(
        pid: String,
        cemail: String,
        udid: String,
        dev: String,
        os: String,
        cc: String,
        arate: String,
        name: String,
        unq: String,
        callback: (UiState) -> Unit
    ) {
        try {
            // unq goes before dev here, matching the service signature rather than this
            // method's parameter order.
            ApiServiceFactory.mobileV4NlGfpService().insertChild(
                pid,
                cemail,
                udid,
                unq,
                dev,
                os,
                cc,
                arate,
                name
            ).enqueue(InsertFamilyMemberCallback(callback, this))
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Same connectivity-checked await flow as getCategories, sending the map unchanged to
     * evrorexMagServices.
     */
    suspend fun getLanguageBasedOnCountry(map: HashMap<String, String>): UiState {
        return try {
            if (!AppUtils.hasActiveTransport(context)) {
                return UiState.Error("Check Your internet Connection!")
            }
            val response =
                ApiServiceFactory.evrorexMagServices().getLanguageBasedOnCountry(map)
                    .awaitResponse()
            if (response.isSuccessful) {
                UiState.Success(response.body())
            } else {
                ApiErrorLogger.logError(context, response = response)
                UiState.Error(
                    response.errorBody()?.string() ?: "Unknown Error"
                )
            }
        } catch (e: OutOfMemoryError) {
            UiState.Error(e.localizedMessage ?: "Network Error")
        } catch (e: Exception) {
            UiState.Error(e.localizedMessage ?: "Network Error")
        }
    }

    /**
     * isParent travels as a String; the result comes back asynchronously through
     * RemoveFamilyMemberCallback.
     */
    suspend fun removeFamilyMember(
        uid: String,
        isParent: String,
        email: String,
        udid: String,
        dev: String,
        os: String,
        cc: String,
        unq: String,
        callback: (UiState) -> Unit
    ) {
        try {
            // As in insertFamilyMember, unq is placed ahead of dev in the service call, unlike
            // this method's parameter order.
            ApiServiceFactory.mobileV4NlGfpService().parentCancel(
                uid, isParent, email, udid, unq, dev, os, cc
            ).enqueue(RemoveFamilyMemberCallback(callback, this))
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Here the parameters are already in the order getChilds receives them, and the result arrives
     * through FamilyListCallback.
     */
    suspend fun getFamilyList(
        uid: String,
        udid: String,
        unq: String,
        dev: String,
        os: String,
        cc: String,
        callback: (UiState) -> Unit
    ) {
        try {
            ApiServiceFactory.mobileV4NlGfpService()
                .getChilds(uid, udid, unq, dev, os, cc)
                .enqueue(FamilyListCallback(callback, this))
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Expects at least three entries, sent in order after trimming, so [" a", "b ", "c"] sends
     * "a", "b", "c". With fewer entries, data[2] throws ArrayIndexOutOfBoundsException, which the
     * catch turns into an Error.
     */
    suspend fun changePassword(data: Array<String>, callback: (UiState) -> Unit) {
        try {
            ApiServiceFactory.servicesHost()
                .getChangePwd(data[0].trim(), data[1].trim(), data[2].trim())
                .enqueue(ChangePasswordCallback(callback, this))
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Page, limit, user id and token go straight to issueSearch with no validation; a successful
     * body is wrapped as is.
     */
    suspend fun searchIssues(
        page: Int,
        limit: Int,
        userId: String,
        token: String
    ): UiState {
        return try {
            if (!AppUtils.hasActiveTransport(context)) {
                return UiState.Error("Check Your internet Connection!")
            }
            val response =
                ApiServiceFactory.evrorexMaglistsPlain()
                    .issueSearch(page, limit, userId, token)
                    .awaitResponse()
            if (response.isSuccessful) {
                UiState.Success(response.body())
            } else {
                val body =
                    response.errorBody()?.string()
                val errorResponse = try {
                    // Gson returns null for a null body, so !! throws and the catch builds the
                    // fallback. A body that is not a JSON object also lands there. For example, a
                    // null error body gives ErrorResponse("Unknown Error"), while an unparseable
                    // body is kept whole as the error text.
                    Gson().fromJson(body, ErrorResponse::class.java)!!
                } catch (e: Exception) {
                    ErrorResponse(body ?: "Unknown Error")
                }
                ApiErrorLogger.logError(context, response = response)
                // A body that parses but has a null error field yields an empty message, not the
                // raw body.
                UiState.Error(
                    (errorResponse.error ?: "")
                )
            }
        } catch (e: OutOfMemoryError) {
            UiState.Error(e.localizedMessage ?: "Network Error")
        } catch (e: Exception) {
            UiState.Error(e.localizedMessage ?: "Network Error")
        }
    }

    /**
     * There is no connectivity check here. mainService() returns the Response directly, with the
     * user token read from UserPrefs and a literal key string, so the callback runs exactly once
     * before this method returns.
     */
    suspend fun isSecurityCodeSet(userId: String, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().isSecurityCodeSet(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    userId
                )
            // A 2xx Response is passed to the callback with its body, which may be null.
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(response.errorBody()?.string() ?: "Unknown Error"))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Sends the request with the same token and key as isSecurityCodeSet, but on failure it
     * extracts a message from the error body instead of passing it raw.
     */
    suspend fun changePin(request: ChangePinRequest, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().changeParentalPin(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    request
                )
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                // The error body is parsed as ChangePinResponse and only its error field is kept,
                // with null becoming an empty string. A null body makes fromJson return null, and
                // reading error then throws. In that case, as with malformed JSON, the exception's
                // message or "Something went wrong" becomes the text.
                val errorMsg = try {
                    val body = response.errorBody()?.string()
                    Gson().fromJson(body, ChangePinResponse::class.java).error ?: ""
                } catch (e: Exception) {
                    e.message ?: "Something went wrong"
                }
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(errorMsg))
            }
        } catch (e: Exception) {
            // Covers exceptions from the token lookup and the call itself; as above, a
            // message-less exception becomes the text "null".
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Same token-and-key request and error-field parsing as changePin, reading the error field
     * through ResetConfirmResponse.
     */
    suspend fun confirmPasswordReset(request: ResetConfirmRequest, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().resetConfirm(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    request
                )
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                val errorMsg = try {
                    val body = response.errorBody()?.string()
                    Gson().fromJson(body, ResetConfirmResponse::class.java).error ?: ""
                } catch (e: Exception) {
                    e.message ?: "Something went wrong"
                }
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(errorMsg))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Same pattern as changePin, parsing failures through ResetInitiateResponse; callers typically
     * order it before validate and confirm, though nothing here enforces that order.
     */
    suspend fun initiatePasswordReset(request: ResetInitiateRequest, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().resetInitiate(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    request
                )
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                val errorMsg = try {
                    val body = response.errorBody()?.string()
                    Gson().fromJson(body, ResetInitiateResponse::class.java).error ?: ""
                } catch (e: Exception) {
                    e.message ?: "Something went wrong"
                }
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(errorMsg))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Same pattern as changePin, extracting the failure message from ResetValidateResponse.
     */
    suspend fun validatePasswordReset(request: ResetValidateRequest, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().resetValidate(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    request
                )
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                val errorMsg = try {
                    val body = response.errorBody()?.string()
                    Gson().fromJson(body, ResetValidateResponse::class.java).error ?: ""
                } catch (e: Exception) {
                    e.message ?: "Something went wrong"
                }
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(errorMsg))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Same pattern as changePin, extracting the failure message from SetContentPreferenceResponse.
     */
    suspend fun setContentPreference(request: SetContentPreferenceRequest, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().setContentPreference(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    request
                )
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                val errorMsg = try {
                    val body = response.errorBody()?.string()
                    Gson().fromJson(body, SetContentPreferenceResponse::class.java).error ?: ""
                } catch (e: Exception) {
                    e.message ?: "Something went wrong"
                }
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(errorMsg))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Same pattern as changePin, extracting the failure message from SetPinResponse.
     */
    suspend fun setParentalPin(request: SetPinRequest, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().setParentalPin(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    request
                )
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                val errorMsg = try {
                    val body = response.errorBody()?.string()
                    Gson().fromJson(body, SetPinResponse::class.java).error ?: ""
                } catch (e: Exception) {
                    e.message ?: "Something went wrong"
                }
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(errorMsg))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * Same pattern as changePin, extracting the failure message from ValidatePinResponse; a
     * rejected PIN arrives as an Error state, not as a Success.
     */
    suspend fun validateParentalPin(request: ValidatePinRequest, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().validateParentalPin(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    "YOUR_API_KEY",
                    request
                )
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                val errorMsg = try {
                    val body = response.errorBody()?.string()
                    Gson().fromJson(body, ValidatePinResponse::class.java).error ?: ""
                } catch (e: Exception) {
                    e.message ?: "Something went wrong"
                }
                ApiErrorLogger.logError(context, response = response)
                callback(UiState.Error(errorMsg))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e.message.toString()))
        }
    }

    /**
     * A null topicValue is sent as an empty topic. Unlike the other mainService() calls, no token
     * or key is passed, and both failure paths fall back to an empty message rather than a fixed
     * text.
     */
    suspend fun getArticlesByTopic(topicValue: String?, callback: (UiState) -> Unit) {
        try {
            val response =
                ApiClientFactory().mainService().getEzReadArticlesByTopic(topicValue.orEmpty())
            if (response.isSuccessful) {
                callback(UiState.Success(response.body()))
            } else {
                ApiErrorLogger.logError(context, response = response)
                // The raw error body is used as the message without parsing, and a missing body
                // gives an empty string.
                callback(UiState.Error(response.errorBody()?.string() ?: ""))
            }
        } catch (e: Exception) {
            callback(UiState.Error(e?.message ?: ""))
        }
    }
}

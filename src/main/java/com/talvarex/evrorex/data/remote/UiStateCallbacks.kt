/*
 * Connects Retrofit's enqueue callbacks to the (UiState) -> Unit lambdas that the repository's
 * callers supply. UiStateCallback does all the work for any body type. Each subclass only fixes
 * the type parameter to the model its endpoint returns, so a call and its callback agree on the
 * body type.
 */
package com.talvarex.evrorex.data.remote

import com.talvarex.evrorex.models.FamilyShare
import com.talvarex.evrorex.models.Flag
import com.talvarex.evrorex.models.Stores
import com.talvarex.evrorex.models.UserChangePassword
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands an enqueued call's outcome to the repository's caller as a UiState: the body on a 2xx
 * answer; otherwise the error body's text (logged with the repository's context), or the failure's
 * message.
 */
open class UiStateCallback<T>(
    private val callback: (UiState) -> Unit,
    private val repository: RepositoryImp
) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            // body() may be null even for a 2xx answer with no content, and Success is given that
            // null as it is.
            callback(UiState.Success(response.body()))
        } else {
            // In both failure paths the error is logged before the caller's lambda runs.
            ApiErrorLogger.logError(repository.context, response = response)
            callback(UiState.Error(response.errorBody()?.string() ?: "Unknown Error"))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        ApiErrorLogger.logError(repository.context, throwable = t, call = call)
        callback(UiState.Error(t.message.toString()))
    }
}

class LocationCallback(callback: (UiState) -> Unit, repository: RepositoryImp) :
    UiStateCallback<List<Stores>>(callback, repository)

class InsertFamilyMemberCallback(callback: (UiState) -> Unit, repository: RepositoryImp) :
    UiStateCallback<Flag>(callback, repository)

class RemoveFamilyMemberCallback(callback: (UiState) -> Unit, repository: RepositoryImp) :
    UiStateCallback<Flag>(callback, repository)

class FamilyListCallback(callback: (UiState) -> Unit, repository: RepositoryImp) :
    UiStateCallback<FamilyShare>(callback, repository)

class ChangePasswordCallback(callback: (UiState) -> Unit, repository: RepositoryImp) :
    UiStateCallback<UserChangePassword>(callback, repository)

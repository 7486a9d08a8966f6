package com.talvarex.evrorex.data.remote

/** The state of a request a screen waits on: loading, its typed result, or an error message. */
sealed class ResponseData<out T> {
    data object Loading : ResponseData<Nothing>()
    data class Success<out T>(val data: T) : ResponseData<T>()
    data class Error(val message: String?) : ResponseData<Nothing>()
}

/*
 * An exception that carries an error code and URL, with an optional cause passed through to
 * Exception.
 */
package com.talvarex.evrorex.coroutineAsyncTask

class ApiException(val errCode:String, val errUrl:String, cause: Throwable? = null) : Exception(cause) {
}

/*
 * Runs a suspend call on the given dispatcher and returns its outcome as a ResultWrapper instead
 * of throwing. safeApiCall maps each caught failure by type, and HTTP failures have their error
 * body parsed into an ErrorResponse by convertErrorBody.
 */
package com.melvitra.customerportal

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import retrofit2.HttpException

suspend fun <T> safeApiCall(
    dispatcher: CoroutineDispatcher,
    apiCall: suspend () -> T): ResultWrapper<T> {

    return withContext(dispatcher) {
        try {
            ResultWrapper.Success(apiCall.invoke())
        } catch (throwable: Throwable) {
            // Catching Throwable also catches a CancellationException thrown by the call, which
            // falls to the else branch as GenericError(null, null).
            when (throwable) {
                is IOException -> ResultWrapper.NetworkError
                is HttpException -> ResultWrapper.GenericError(throwable.code(), convertErrorBody(throwable))
                is JsonSyntaxException -> ResultWrapper.GenericError(code = null, error = ErrorResponse(-1, throwable.localizedMessage))
                else -> ResultWrapper.GenericError(null, null)
            }
        }
    }
}

private fun convertErrorBody(throwable: HttpException): ErrorResponse? {
    return try {
        // Yields null when there is no response or error body; any parse failure is logged and
        // also yields null.
        val errorBodyStream = throwable.response()?.errorBody()?.byteStream() ?: return null
        GsonBuilder().create().fromJson(InputStreamReader(errorBodyStream), ErrorResponse::class.java)
    } catch (exception: Exception) {
        println("Could not convert error body: $exception")
        null
    }
}

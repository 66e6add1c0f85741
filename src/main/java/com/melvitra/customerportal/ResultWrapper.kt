/*
 * Outcome of a call: a Success value, a GenericError with optional code and ErrorResponse, or
 * NetworkError.
 */
package com.melvitra.customerportal

sealed class ResultWrapper<out T> {
    data class Success<out T>(val value: T): ResultWrapper<T>()
    data class GenericError(val code: Int? = null, val error: ErrorResponse? = null): ResultWrapper<Nothing>()
    object NetworkError: ResultWrapper<Nothing>()
}

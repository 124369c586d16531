// Stand-in for com.haroldadmin.cnradapter.NetworkResponse: the result of a Retrofit call made through
// NetworkResponseAdapterFactory, as one of four kinds instead of a body or an exception. Abstract rather than sealed:
// callers' `when` statements that name only some kinds then compile without an else under current Kotlin.
package com.haroldadmin.cnradapter

import java.io.IOException

abstract class NetworkResponse<out T, out U> {

    /** A 2xx answer with its body. */
    data class Success<T>(val body: T, val code: Int) : NetworkResponse<T, Nothing>()

    /** A non-2xx answer, with its body read as the error type (null when absent or unreadable). */
    data class ServerError<U>(val body: U?, val code: Int) : NetworkResponse<Nothing, U>()

    /** The request could not be sent or the answer not read. */
    data class NetworkError(val error: IOException) : NetworkResponse<Nothing, Nothing>()

    /** Anything else, such as a 2xx answer without a body; code is the HTTP status when there was one. */
    data class UnknownError(val error: Throwable, val code: Int? = null) : NetworkResponse<Nothing, Nothing>()
}

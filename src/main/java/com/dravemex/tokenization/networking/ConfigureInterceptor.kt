/*
 * Adds JSON Accept and Content-Type headers to every outgoing request before passing it down the
 * chain.
 */
package com.dravemex.tokenization.networking

import okhttp3.Interceptor
import okhttp3.Response

/**
 * put standard header to all request.
 */
internal object ConfigureInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // addHeader appends, so any header already set stays alongside these.
        request = request.newBuilder()
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type","application/json")
            .build()
        return chain.proceed(request)
    }
}

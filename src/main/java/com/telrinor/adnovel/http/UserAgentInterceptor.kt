/*
 * Copies each outgoing request with one header added, forwards the copy down the chain, and
 * returns the response unchanged.
 */
package com.telrinor.adnovel.http

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request();
        val newRequest = request.newBuilder()
            .addHeader("", "").build()
        val response = chain.proceed(newRequest)
        return response
    }
}

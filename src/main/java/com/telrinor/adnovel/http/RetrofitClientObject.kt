package com.telrinor.adnovel.http

import com.google.gson.GsonBuilder
import com.telrinor.adnovel.global.AESCrypt
import com.telrinor.adnovel.global.LocalAccountManager
import java.io.IOException
import java.net.ConnectException
import java.security.GeneralSecurityException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one Retrofit client. The helper functions beside it live in RetrofitClient.kt.
 */
object RetrofitClient {

    /**
     * Java system property naming the backend to use instead of the host in ApiService, e.g.
     * "http://127.0.0.1:34567". Unset, every URL stays as written.
     */
    const val API_BASE_PROPERTY = "adnovel.api.base"

    /**
     * The host every ApiService URL is written with.
     */
    private const val API_HOST = "api.example"

    /**
     * Every ApiService path is an absolute URL, so this base is never used for a request.
     */
    private const val BASE_URL = "https://$API_HOST/"

    /**
     * Built on first use.
     */
    val apiService: ApiService by lazy { createApiService() }

    /**
     * The time (unix seconds) and the signature sendLoginSMS sends with a mobile number: the AES
     * text of "mobile,seconds".
     */
    @Throws(GeneralSecurityException::class)
    fun generateSMSSignature(mobile: String): Pair<Long, String> {
        val seconds = System.currentTimeMillis() / 1000
        val sign = AESCrypt.encrypt("YOUR_AES_KEY", "${mobile},${seconds}")
        return seconds to sign
    }

    private fun createApiService(): ApiService {
        // The DTOs' Date fields come as ISO-8601 with an offset, e.g. 2024-05-01T12:00:00+08:00.
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
            .create()
        val client = OkHttpClient.Builder()
            .addInterceptor(ApiInterceptor())
            .build()
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * An application interceptor, so it runs before the host is resolved: it points api.example
     * at the configured backend, adds the login token, and turns I/O failures into KIOException
     * ("网络不给力"). A refused connection stays a ConnectException ("请检查网络").
     */
    private class ApiInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val builder = original.newBuilder()

            val target = System.getProperty(API_BASE_PROPERTY)
                ?.takeIf { it.isNotEmpty() }
                ?.let { HttpUrl.parse(it) }
            if (target != null && original.url().host() == API_HOST) {
                val url = original.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build()
                builder.url(url)
            }

            val token = LocalAccountManager.getInstance()?.token
            if (!token.isNullOrEmpty()) {
                builder.header("Authorization", "Bearer $token")
            }

            try {
                return chain.proceed(builder.build())
            } catch (e: ConnectException) {
                throw e
            } catch (e: IOException) {
                throw KIOException(e)
            }
        }
    }
}

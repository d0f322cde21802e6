/*
 * Builds the Retrofit instance for report calls, with Gson conversion, RxJava2 call adapters and
 * an OkHttp client whose interceptors run in the order they are added. The instance is created
 * lazily on first use, and its init reads the base host once, so a host changed later applies only
 * in a new process. create turns a service interface into a proxy backed by that Retrofit. Each
 * request gets the common headers first, then any per-request timeouts, and finally a step that
 * records timing and request and response details.
 */
package com.obmetia.cdflehu.network.report.base

import com.obmetia.cdflehu.network.NetworkInfoBean
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class ReportRetrofitFactory private constructor() {
    /**
     * Set in init and never reset, so the non-null assertion in create holds once construction has
     * finished.
     */
    private var retrofit: Retrofit? = null

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only the first caller builds the client and
         * Retrofit, even across threads.
         */
        val instance by lazy { ReportRetrofitFactory() }
    }

    fun <T> create(clazz: Class<T>): T {
        return retrofit!!.create(clazz)
    }

    init {
        val builder = Retrofit.Builder()
            .baseUrl(ReportNetworkConfig.baseApiHost)
            //可以接收自定义format的json数据,如果不设置的话,不可以用Gson
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(initOkHttpClient())
        retrofit = builder.build()
    }

    /**
     * 使用okhttp做网络请求管理，设置通用的header
     *
     * @return
     */
    private fun initOkHttpClient(): OkHttpClient? {
        // Each call gets 15-second connect, read and write limits unless the timeout interceptor
        // overrides them for that request.
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(initCookieIntercept())
            .addInterceptor(initLoginIntercept())
            .addInterceptor(initCommonInterceptor())
            .addInterceptor(ChangeBaseUrlInterceptor())
            .addInterceptor(initTimeoutInterceptor())
            .addInterceptor(initNetInfoIntercept())
            .build()
    }

    private fun getResponseBodyStr(response: Response): String? {
        return try {
            val source = response.body()?.source()
            // Requesting Long.MAX_VALUE bytes buffers the whole body. Reading a clone leaves the
            // original buffer unread, so the caller can still consume the response body.
            source?.request(Long.MAX_VALUE)
            val buffer = source?.buffer()?.clone()
            buffer?.readString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            // If reading fails, the exception message is returned in place of the body text.
            e.localizedMessage
        }
    }

    private fun getRequestBodyStr(request: RequestBody?): String {
        // A request without a body, such as a GET, is recorded as an empty string.
        if (null == request) {
            return ""
        }
        return try {
            val buffer = Buffer()
            request.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: IOException) {
            e.localizedMessage
        }
    }

    private fun initTimeoutInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()

            // These start from the client settings, 15000 ms each, and are kept when no marker
            // header is present.
            var connectTimeout = chain.connectTimeoutMillis()
            var readTimeout = chain.readTimeoutMillis()
            var writeTimeout = chain.writeTimeoutMillis()

            val connectTimeoutValue = request.header(CONNECT_TIMEOUT)
            val readTimeoutValue = request.header(READ_TIMEOUT)
            val writeTimeoutValue = request.header(WRITE_TIMEOUT)

            // Header values are milliseconds, so READ_TIMEOUT set to 30000 raises the read limit
            // from 15000 to 30000 ms. A non-numeric value makes toInt throw NumberFormatException.
            if (!connectTimeoutValue.isNullOrEmpty()) {
                connectTimeout = connectTimeoutValue.toInt()
            }
            if (!readTimeoutValue.isNullOrEmpty()) {
                readTimeout = readTimeoutValue.toInt()
            }
            if (!writeTimeoutValue.isNullOrEmpty()) {
                writeTimeout = writeTimeoutValue.toInt()
            }

            //移除超时标记header
            val newRequest = request.newBuilder()
                .apply {
                    // The marker headers are removed so they are not sent to the server.
                    removeHeader(CONNECT_TIMEOUT)
                    removeHeader(READ_TIMEOUT)
                    removeHeader(WRITE_TIMEOUT)
                }
                .build()
            // The new limits apply only to this call's remaining chain, not to the shared client.
            val newChain = chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            newChain.proceed(newRequest)
        }
    }

    private fun initNetInfoIntercept(): Interceptor {
        return Interceptor { chain ->
            val build = NetworkInfoBean()
            // The start time is taken before proceed, so the span covers the network exchange of
            // this call.
            build.setStartTime(System.currentTimeMillis())
            val request: Request = chain.request()
            val response = chain.proceed(request)
            val endTime: Long = System.currentTimeMillis()
            build.setEndTime(endTime)

            build.setRequestUrl(request.url().toString())
            build.setRequestHeaders(request.headers())

            build.setMethod(request.method())
            build.setParameters(getRequestBodyStr(request.body()))


            build.setResponseHeaders(response.headers())
            // A null result from the body reader is recorded as an empty string.
            build.setResponseBody(getResponseBodyStr(response) ?: "")
            build.setResponseCode(response.code().toString())
            build.setDesc(response.message())

            response
        }
    }

    /**
     * 添加通用的 http header
     *
     * @return
     */
    private fun initCommonInterceptor(): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            // The token from app config is sent only when the request already carries a non-empty
            // accessToken header. Otherwise an empty accessToken value is added.
            val headerToken = originalRequest.header("accessToken")
            val appinfoMap = ReportNetworkConfig.appConfigInfo
            val accessToken =  if (!headerToken.isNullOrEmpty()) appinfoMap?.get("accessToken") ?: "" else ""

            // addHeader appends rather than replaces. A null config map or a missing key yields an
            // empty value for that header.
            val request = originalRequest.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("charset", "UTF-8")
                .addHeader("UserID", appinfoMap?.get("UserID") ?: "")
                .addHeader("ClientID", appinfoMap?.get("ClientID") ?: "")
                .addHeader("AppVersion", appinfoMap?.get("VersionName") ?: "")
                .addHeader("Device", appinfoMap?.get("Device") ?: "")
                .addHeader("OSVersion", appinfoMap?.get("OSVersion") ?: "")
                .addHeader("Channel", appinfoMap?.get("Channel") ?: "")
                .addHeader("UserSystem", appinfoMap?.get("UserSystem") ?: "")
                .addHeader("accessToken", accessToken)
                .addHeader("Ext", "")
                .addHeader("mobile", appinfoMap?.get("mobile") ?: "")
                .addHeader("Tag", appinfoMap?.get("Tag") ?: "")
                .addHeader("DeviceId", appinfoMap?.get("DeviceId") ?: "")
                .build()
            chain.proceed(request)
        }
    }

    private fun initCookieIntercept(): Interceptor {
        return Interceptor { chain ->
            chain.proceed(chain.request())
        }
    }

    private fun initLoginIntercept(): Interceptor {
        return Interceptor { chain ->
            chain.proceed(chain.request().newBuilder().build())
        }
    }

    private class ChangeBaseUrlInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            originalRequest.url()
            originalRequest.newBuilder()
            return chain.proceed(originalRequest)
        }
    }


    /**
     * These are marker header names a caller puts on a request to set that call's timeouts.
     * initTimeoutInterceptor reads them and then removes them.
     */
    val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
    val READ_TIMEOUT = "READ_TIMEOUT"
    val WRITE_TIMEOUT = "WRITE_TIMEOUT"

}

/*
 * Builds one Retrofit instance, with Gson conversion and RxJava2 call adapters, whose OkHttp
 * client passes each call through a fixed chain of application interceptors. In the order they are
 * added, requests gain shared headers, take per-request timeouts from special headers, are logged
 * to NetworkInfoUtils, are reported when the code is not 200, and are retried once with a fresh
 * token on a 401. Interceptors added later sit nearer the network. So the logger records the
 * response after any token retry, and it sees the headers after the timeout headers are removed.
 */
package com.obmetia.cdflehu.network

import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.obmetia.cdflehu.network.report.bean.ReportNetworkBean
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class RetrofitFactory
private constructor() {
    public companion object {
        /**
         * The instance is created on first access under a lock, and the private constructor makes
         * it the only instance.
         */
        val instance: RetrofitFactory by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitFactory()
        }
    }

    // A caller may set these header names, with values in milliseconds, to override one call's
    // timeouts; the timeout interceptor removes them before sending.
    val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
    val READ_TIMEOUT = "READ_TIMEOUT"
    val WRITE_TIMEOUT = "WRITE_TIMEOUT"

    // The base URL is read once, when the instance is built, so a host override saved later does
    // not reach this instance.
    private val retrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(NetworkConfig.getBaseApiHost())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(initOkHttpClient())
            .build()

    // Returns a Retrofit implementation of the given service interface that shares this client and
    // its interceptors.
    fun <T> create(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

    private fun initOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .addInterceptor(initCookieIntercept())
            .addInterceptor(initLoginIntercept())
            .addInterceptor(initCommonInterceptor())
            .addInterceptor(ChangeBaseUrlInterceptor())
            .addInterceptor(initTimeoutInterceptor())
            .addInterceptor(initNetInfoIntercept())
            .addInterceptor(tokenInterceptor())
            .build()
    }


    private fun initNetInfoIntercept(): Interceptor {
        return Interceptor { chain ->
            val networkInfoBean = NetworkInfoBean()
            networkInfoBean.setStartTime(System.currentTimeMillis())
            val originalRequest = chain.request()
            // Both timestamps surround proceed, so the duration covers every interceptor below
            // this one, including a token retry.
            val response: Response = chain.proceed(originalRequest)
            networkInfoBean.setEndTime(System.currentTimeMillis())
            networkInfoBean.setRequestUrl(originalRequest.url().toString())
            networkInfoBean.setRequestHeaders(originalRequest.headers())
            networkInfoBean.setMethod(originalRequest.method())
            networkInfoBean.setParameters(getRequestBodyStr(originalRequest.body()))
            networkInfoBean.setResponseHeaders(response.headers())
            // The body is read from a cloned buffer, so the caller can still read the response
            // body.
            networkInfoBean.setResponseBody(getResponseBodyStr(response)?:"")
            networkInfoBean.setResponseCode(response.code().toString())
            networkInfoBean.setDesc(response.message())
            NetworkInfoUtils.add(networkInfoBean) // the debug tool's request log (NetworkInfoActivity)

            reportLog(networkInfoBean)
            return@Interceptor response
        }
    }

    private fun tokenInterceptor(): Interceptor {
        return Interceptor { chain ->
            // 如果chain.proceed（request）抛出异常则向上抛出EXception
            // notTokenRefresh默认不传或者是其他值,就是自动刷新token; notTokenRefresh=true 就是不刷新token
            var request = chain.request()
            var response =  chain.proceed(request)
            // 先获取响应body
            getResponseBodyStr(response)

            // Only the exact value "true" turns refresh off; a missing header or any other value
            // keeps it on.
            if (request.header("notTokenRefresh") != "true") {
                try {
                    if (response.code() == 401 ) {
                        val newToken = NetworkConfig.getToken()
                        // getToken returns an empty token within 5 s of a failed refresh, and in
                        // that case the 401 response is returned as it is.
                        if (!newToken.isNullOrEmpty()) {
                            request = request.newBuilder()
                                .removeHeader("accessToken")
                                .addHeader("accessToken", newToken)
                                .build()
                            val retried = chain.proceed(request)
                            // The first response is closed before it is replaced, so its
                            // connection is released.
                            response.close()
                            response = retried
                        }
                    }
                } catch (e: Exception) {
                    // If getToken or the retry throws, the original response is returned.
                    e.printStackTrace()
                }
            }

            return@Interceptor response
        }
    }

    private fun reportLog(networkInfoBean: NetworkInfoBean) {
        var code = networkInfoBean.getResponseCode()
        // Every other code is reported, including other 2xx and 3xx codes.
        if (code == "200") { // 过滤成功的请求
            return
        }

        val reportBean = ReportNetworkBean()
        try {
            var path = networkInfoBean.getRequestUrl()?.split(".com")?.get(1)
            reportBean.setPath(path)
            // 获取 traceid
            if (networkInfoBean.getResponseBody()?.length?:0 > 0) {
                // 解析 traceId
                var responseBodyStr = networkInfoBean.getResponseBody()
                // The body is parsed as CommonBody only when it mentions responseHead, so traceId
                // stays unset for other bodies.
                if (responseBodyStr?.contains("responseHead") == true) {
                    val bodyBean = Gson().fromJson(networkInfoBean.getResponseBody(), CommonBody::class.java)
                    reportBean.setTraceId(bodyBean?.responseHead?.traceId?:null)
                }
            }
            reportBean.setCode((networkInfoBean.getResponseCode()?:"200").toInt())
            reportBean.setMethod(networkInfoBean.getMethod())
            reportBean.setRequestBody(networkInfoBean.getParameters())
            reportBean.setDuration(networkInfoBean.getEndTime() - networkInfoBean.getStartTime())
            reportBean.setStartTime(networkInfoBean.getStartTime())
            reportBean.setEndTime(networkInfoBean.getEndTime())
            reportBean.setDesc(networkInfoBean.getDesc())

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs after the catch, so a bean that was only partly filled before an exception is
        // still reported.
        ClientReportManger.reportTraceLog("trace_service_error", 1, Gson().toJson(reportBean))
    }

    private fun getResponseBodyStr(response: Response): String? {
        var responseBodyStr: String? = null
        try {
            val source = response.body()?.source()
            source?.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source?.buffer()
            // Reading a clone leaves the buffered bytes in place for whoever reads the body next.
            // On failure the exception message is returned in place of the body, so logs may show
            // error text.
            responseBodyStr = buffer?.clone()?.readString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            responseBodyStr = e.localizedMessage
        }

        return responseBodyStr
    }

    // A null body gives an empty string. Otherwise the body is written into a fresh buffer and
    // read as UTF-8, or the IOException message is returned.
    private fun getRequestBodyStr(request: RequestBody?) = if (request == null) ""
    else try {
        val buffer = Buffer()
        request!!.writeTo(buffer)
        buffer.readUtf8()
    } catch (e: IOException) {
        e.localizedMessage
    }

    private fun initTimeoutInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            //默认时间
            var connectTimeout = chain.connectTimeoutMillis()
            var readTimeout = chain.readTimeoutMillis()
            var writeTimeout = chain.writeTimeoutMillis()
            //取新设值
            val connectNew = request.header(CONNECT_TIMEOUT)
            val readNew = request.header(READ_TIMEOUT)
            val writeNew = request.header(WRITE_TIMEOUT)
            // Each header value must be a decimal integer string in milliseconds; e.g.
            // READ_TIMEOUT "30000" gives a 30 s read timeout for this call only, while other calls
            // keep the client's 15 s.
            if (!connectNew.isNullOrEmpty()) {
                connectTimeout = connectNew.toInt()
            }
            if (!readNew.isNullOrEmpty()) {
                readTimeout = readNew.toInt()
            }
            if (!writeNew.isNullOrEmpty()) {
                writeTimeout = writeNew.toInt()
            }
            val builder = request.newBuilder()
            //移除Header
            builder.removeHeader(CONNECT_TIMEOUT)
            builder.removeHeader(READ_TIMEOUT)
            builder.removeHeader(WRITE_TIMEOUT)
            // The chain copy carries the new timeouts to every interceptor below this one and to
            // the network call, and the request passed on no longer has the three timeout headers.
            chain.withConnectTimeout(connectTimeout.toInt(), TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout.toInt(), TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout.toInt(), TimeUnit.MILLISECONDS)
                .proceed(builder.build())
        }
    }

    private fun initCommonInterceptor(): Interceptor {
        return Interceptor { chain ->
            var accessToken = chain.request().header("accessToken")
            var appConfigInfo = NetworkConfig.getAppConfigInfo()

            val original = chain.request()
            // Values missing from app config, or a missing config, become empty strings; addHeader
            // appends rather than replaces.
            val request = original
                .newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("charset", "UTF-8")
                .addHeader("UserID", appConfigInfo?.get("UserID")?:"")
                .addHeader("ClientID", appConfigInfo?.get("ClientID")?:"")
                .addHeader("AppVersion", appConfigInfo?.get("VersionName")?:"")
                .addHeader("Device", appConfigInfo?.get("Device")?:"")
                .addHeader("OSVersion", appConfigInfo?.get("OSVersion")?:"")
                .addHeader("Channel", appConfigInfo?.get("Channel")?:"")
                .addHeader("UserSystem", appConfigInfo?.get("UserSystem")?:"")//用户身份
                .addHeader("Ext", "")//拓展
                .addHeader("mobile", appConfigInfo?.get("mobile")?:"")//拓展
                .addHeader("Tag", appConfigInfo?.get("Tag")?:"")//推送tag
                .addHeader("DeviceId", appConfigInfo?.get("DeviceId")?:"")//推送id
            // accessToken was read before rebuilding, so the app config token is added only when
            // the caller sent none or an empty one.
            if (accessToken.isNullOrEmpty()) {
                request.addHeader("accessToken", appConfigInfo?.get("accessToken")?:"")//访问令牌
            }
            return@Interceptor chain.proceed(request.build())
        }
    }



    // 原样放行请求
    private fun initCookieIntercept(): Interceptor {
        return Interceptor { chain ->
            val original = chain.request()
            return@Interceptor chain.proceed(original)
        }
    }


    //登陆拦截器
    private fun initLoginIntercept(): Interceptor {
        return Interceptor { chain ->
            val original = chain.request()
            // Rebuilds the request without changes before proceeding.
            val request = original.newBuilder().build()
            chain.proceed(request)
        }
    }
    //changed interceptor
    private class ChangeBaseUrlInterceptor : Interceptor {
        @Override
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            //获取原始request
            val original = chain.request()
            // Proceeds with the original request, leaving the base URL unchanged.
            return chain.proceed(original)
        }
    }
}

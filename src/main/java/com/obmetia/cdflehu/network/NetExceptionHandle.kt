/*
 * Turns a request failure into a State posted on loadState. An HTTP 401 becomes ERROR_401, and
 * every other exception, HTTP or not, becomes NETWORK_ERROR. Failures of the "createOrder" request
 * are also reported to Bugly.
 */
package com.obmetia.cdflehu.network

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.network.viewstate.StateType
import com.google.gson.JsonParseException
import com.tencent.bugly.crashreport.CrashReport
import java.net.ConnectException
import java.net.UnknownHostException
import org.apache.http.conn.ConnectTimeoutException
import retrofit2.HttpException

object NetExceptionHandle {
    fun handleException(
        e: Throwable?,
        loadState: MutableLiveData<State>,
        urlKey: String = "url_common_key"
    ) {
        // A null exception posts nothing and reports nothing.
        e?.run {
            // Every listed type posts the same NETWORK_ERROR as the else branch; only the HTTP 401
            // case differs.
            when (e) {
                is HttpException -> {
                    // Only the HTTP status is checked here; dataConvert maps the business code
                    // 10401 to ERROR_401 on its own.
                    loadState.postValue(
                        State(
                            if (e.code() == 401) StateType.ERROR_401 else StateType.NETWORK_ERROR, urlKey
                        )
                    )

                }
                is ConnectException -> loadState.postValue(
                    State(
                        StateType.NETWORK_ERROR, urlKey
                    )
                )
                is ConnectTimeoutException -> loadState.postValue(
                    State(
                        StateType.NETWORK_ERROR, urlKey
                    )
                )
                is UnknownHostException -> loadState.postValue(
                    State(
                        StateType.NETWORK_ERROR, urlKey
                    )
                )
                is JsonParseException -> loadState.postValue(
                    State(
                        StateType.NETWORK_ERROR, urlKey
                    )
                )
                else -> loadState.postValue(
                    State(
                        StateType.NETWORK_ERROR, urlKey
                    )
                )
            }

            // Only the "createOrder" key goes to the crash reporter. Other keys, including the
            // default "url_common_key", go only to loadState.
            when (urlKey) {
                "createOrder" -> {
                    CrashReport.postCatchedException(e)
                }
            }
        }
    }
}

package com.obmetia.cdflehu.module.splash

import com.zhy.http.okhttp.callback.Callback
import okhttp3.Response

/**
 * okhttputils callback that reads a response body to its end and keeps none of it, answering true
 * once the last byte has arrived. MainActivity uses it to pull the splash video through the
 * caching proxy, so the proxy stores it for later playback.
 */
abstract class MemoryCallBack : Callback<Boolean>() {

    override fun parseNetworkResponse(response: Response, id: Int): Boolean {
        val body = response.body() ?: return false
        body.byteStream().use { input ->
            val buffer = ByteArray(8192)
            while (input.read(buffer) != -1) {
                // Only reading matters; the bytes are dropped.
            }
        }
        return true
    }
}

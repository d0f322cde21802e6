/*
 * Turns an incoming Intent into a DeepLinkNode holding its data string, scheme, host, path and
 * query. It returns null when the scheme or the data is missing.
 */
package com.obmetia.cdflehu.utils

import android.content.Intent
import android.util.Log
import com.obmetia.cdflehu.module.jump.bean.DeepLinkNode

object DeepLinkUtil {
    const val TAG = "LinkData"

    fun getDeepLinkNode(intent: Intent): DeepLinkNode? {
        var deepLinkNode: DeepLinkNode? = null
        if (intent.scheme != null && intent.data != null) {
            deepLinkNode = DeepLinkNode(
                intent.dataString,
                intent.scheme,
                intent.data?.host,
                intent.data?.path,
                intent.data?.query
            )
        }
        // This runs on both outcomes, so a null result is logged too.
        Log.v(TAG, "DeepLinkUtil scheme=$deepLinkNode")
        return deepLinkNode
    }
}

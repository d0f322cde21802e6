/*
 * Starts MMKV once, retrying once if its native library fails to link. It records the outcome in
 * KVUtils.USE_MMKV, and calls KVUtils.copySp2MMKV only while that flag stays true. getDefaultMMKV
 * turns failures into null, so callers chain with ?.
 */
package com.obmetia.cdflehu.base.util

import android.app.Application
import com.obmetia.cdflehu.base.cache.KVUtils
import com.tencent.mmkv.MMKV

object SpUtils {

    fun initMMKV(context: Application) {
        try {
            // Set before initializing, so only a second link failure clears it.
            KVUtils.USE_MMKV = true
            MMKV.initialize(context)
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
            try {
                MMKV.initialize(context)
            } catch (e: UnsatisfiedLinkError) {
                e.printStackTrace()
                KVUtils.USE_MMKV = false
            }
        }

        if (KVUtils.USE_MMKV) {
            KVUtils.copySp2MMKV(context)
        }
    }

    fun getDefaultMMKV(): MMKV? {
        return try {
            MMKV.defaultMMKV()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}

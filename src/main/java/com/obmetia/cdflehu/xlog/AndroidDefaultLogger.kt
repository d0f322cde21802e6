/*
 * Forwards each ILogger level straight to android.util.Log with the given tag; CLog starts out
 * with this logger.
 */
package com.obmetia.cdflehu.xlog

import android.util.Log

/**
 * @describe: 默认android log
 */
class AndroidDefaultLogger : ILogger {
    override fun v(tag: String?, content: String?) {
        // The !! throws NullPointerException on null content, here and in d, i, w and two-argument
        // e.
        Log.v(tag, content!!)
    }

    override fun d(tag: String?, content: String?) {
        Log.d(tag, content!!)
    }

    override fun i(tag: String?, content: String?) {
        Log.i(tag, content!!)
    }

    override fun w(tag: String?, content: String?) {
        Log.w(tag, content!!)
    }

    override fun e(tag: String?, content: String?) {
        Log.e(tag, content!!)
    }

    override fun e(tag: String?, content: String?, throwable: Throwable?) {
        Log.e(tag, content, throwable)
    }
}

package com.obmetia.cdflehu.xlog

/**
 * A log sink with Android's levels; CLog forwards to one (AndroidDefaultLogger unless replaced).
 */
interface ILogger {
    fun v(tag: String?, content: String?)

    fun d(tag: String?, content: String?)

    fun i(tag: String?, content: String?)

    fun w(tag: String?, content: String?)

    fun e(tag: String?, content: String?)

    fun e(tag: String?, content: String?, throwable: Throwable?)
}

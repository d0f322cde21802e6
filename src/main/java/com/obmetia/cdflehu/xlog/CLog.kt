/*
 * Holds one process-wide ILogger and routes every log call through it, so setCustomLogger changes
 * the output for all callers at once. Each tagged method first puts back an AndroidDefaultLogger
 * if the field is null, then delegates to it. The untagged overloads fill in LOG_TAG and go
 * through the tagged ones.
 */
package com.obmetia.cdflehu.xlog

/**
 * @describe:自定义log 工具类
 */
object CLog : ILogger {
    const val LOG_TAG = "log_tag_cdf_lehu"
    /**
     * Starts as the Android logger, so logging works before setCustomLogger is ever called.
     */
    private var logger: ILogger? = AndroidDefaultLogger()

    fun setCustomLogger(logger: ILogger) {
        this.logger = logger
    }

    private fun initDefaultLogger() {
        if (logger == null) {
            logger = AndroidDefaultLogger()
        }
    }

    override fun v(tag: String?, content: String?) {
        initDefaultLogger()
        logger?.v(tag, content)
    }

    override fun d(tag: String?, content: String?) {
        initDefaultLogger()
        logger?.d(tag, content)
    }

    override fun i(tag: String?, content: String?) {
        initDefaultLogger()
        logger?.i(tag, content)
    }

    override fun w(tag: String?, content: String?) {
        initDefaultLogger()
        logger?.w(tag, content)
    }

    override fun e(tag: String?, content: String?) {
        initDefaultLogger()
        logger?.e(tag, content)
    }

    override fun e(tag: String?, content: String?, throwable: Throwable?) {
        initDefaultLogger()
        logger?.e(tag, content, throwable)
    }

    fun v(content: String?) {
        v(LOG_TAG, content)
    }

    fun d(content: String?) {
        d(LOG_TAG, content)
    }

    fun i(content: String?) {
        i(LOG_TAG, content)
    }

    fun w(content: String?) {
        w(LOG_TAG, content)
    }

    fun e(content: String?) {
        e(LOG_TAG, content)
    }

    fun e(content: String?, throwable: Throwable?) {
        e(LOG_TAG, content, throwable)
    }
}

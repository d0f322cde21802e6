/*
 * One log record holding styled text, a type from LogType and timestamps, plus per-record display,
 * reporting and error fields. Only the four constructor values define equality and hashing.
 */
package com.obmetia.cdflehu.debugtool.entity

import android.text.SpannableStringBuilder
import com.obmetia.cdflehu.debugtool.util.LogConfig

/**
 * 详细log 日志类
 */
data class LogValueEntity(
    var content: SpannableStringBuilder,
    var type: Int,
    var time: String,
    var create_time: Long?

) {
    var lines = 1 //点击的时候获取行数
    var eventType = 0; //是否上报
    var logCheckedRight = false; //是否校验上报
    var child:HashMap<String,ArrayList<LogValueEntity>> = HashMap()

    var title1 = ""
    var title2 = ""
    var title3 = ""
    var title4 = ""

  var errorText = "" //errtype

    var errorType :Int = 0 //errtype

    var page_code = "";
    var element_name = "";
    var list_name = "";
    var list_uri = "";

    /**
     * Runs after the lines initializer above, so an OPEN record ends with LogConfig.MAX_LINE while
     * every other type keeps 1.
     */
    init {
        if (type==LogType.TYPE_CONTENT_OPEN) lines = LogConfig.MAX_LINE
    }

    /**
     * Shortcut for a CLOSE record stamped with the current time in milliseconds.
     */
    constructor(content: SpannableStringBuilder, time: String) : this(
        content,
        LogType.TYPE_CONTENT_CLOSE,
        time,
        System.currentTimeMillis()
    )



    /**
     * lines, child, the titles and the error and element fields are ignored, so two records that
     * differ only there compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogValueEntity) return false

        if (content != other.content) return false
        if (type != other.type) return false
        if (time != other.time) return false
        if (create_time != other.create_time) return false

        return true
    }

    override fun hashCode(): Int {

        var result = content.hashCode()
        result = 31 * result + type
        result = 31 * result + time.hashCode()
        result = 31 * result + (create_time?.hashCode() ?: 0)
        return result
    }
}

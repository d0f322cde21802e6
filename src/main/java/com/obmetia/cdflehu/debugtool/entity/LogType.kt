/*
 * Integer kinds for LogValueEntity.type; OPEN makes a record start with LogConfig.MAX_LINE lines.
 */
package com.obmetia.cdflehu.debugtool.entity

class LogType {
    companion object{
        //初始
        const val TYPE_CONTENT_OPEN = 1
        //关闭
        const val TYPE_CONTENT_CLOSE = 2

        //其他
        const val TYPE_CONTENT_HEADER = 3
    }
}

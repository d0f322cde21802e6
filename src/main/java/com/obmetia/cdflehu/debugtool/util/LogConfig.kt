/*
 * Holds shared limits that the log list builders read when trimming entries.
 */
package com.obmetia.cdflehu.debugtool.util

class LogConfig {
    companion object{
        val MAX_CACHE_ITEM=100
        var MAX_LINE=-1
    }
}

/*
 * Collects log entries for one named key, newest first, in a synchronized list that
 * LogUtil.addList registers with the controller. Every add path creates a LogValueEntity stamped
 * with the current time and inserts it at index 0. Before inserting, it trims the tail once the
 * list would grow more than ten past MAX_CACHE_ITEM. The trimming and clear lock the builder
 * itself, while the add methods rely only on the synchronized list.
 */
package com.obmetia.cdflehu.debugtool.util

import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.obmetia.cdflehu.debugtool.entity.LogKeyEntity
import com.obmetia.cdflehu.debugtool.entity.LogValueEntity
import java.util.Collections

class LogListBuilder(
    var name: String,
    var parent: LogKeyEntity?
) {
    /**
     * The key carries the name and, once init runs, the optional parent, so it can be nested under
     * another list.
     */
    var key = LogKeyEntity(name)

    @Volatile
    var list = Collections.synchronizedList(ArrayList<LogValueEntity>())

    init {
        key.parent = parent
    }

    constructor(name: String) : this(name, null)

    fun add(msg: String) {

        // Trimming starts only past MAX_CACHE_ITEM + 10, so the list swings between about 100 and
        // 111 entries. At 111 entries, calculateItem(1) drops 12 from the tail, leaving 99, and
        // this add brings it to 100.
        if (list.size > LogConfig.MAX_CACHE_ITEM + 10) {
            calculateItem(1)
        }

        list.add(
            0, LogValueEntity(
                SpannableStringBuilder(msg),
                LogUtil.getCurrentDate()
            )
        )
    }

    fun add(msg: SpannableStringBuilder) {

        if (list.size > LogConfig.MAX_CACHE_ITEM + 10) {
            calculateItem(1)
        }

        list.add(
            0, LogValueEntity(
                msg,
                LogUtil.getCurrentDate()
            )
        )
    }

    /**
     * v2Log entries keep the titles they are given. Older entries get title2 and title3 derived
     * from eventType and ignore the title3 and title4 arguments.
     */
    fun add(
        msg: SpannableStringBuilder,
        title1: String = "",
        title2: String = "",
        eventType: Int = 0,
        errorType: Int = 0,
        page_code: String = "",
        element_name: String = "",
        list_name: String = "",
        list_uri: String = "",
        view_type: String = "",
        v2Log: Boolean = false,
        title3: String = "",
        title4: String = "",
        errMsg: String = "",
    ) {

        if (list.size > LogConfig.MAX_CACHE_ITEM + 10) {
            calculateItem(1)
        }

        var latestEntity = LogValueEntity(
            msg,
            LogUtil.getCurrentDate()
        )

        latestEntity.title1 = title1
        latestEntity.title2 = if (v2Log) title2 else title2.replace("/", "")
        latestEntity.eventType = eventType
        latestEntity.errorType = errorType
        latestEntity.page_code = page_code
        latestEntity.element_name = element_name
        latestEntity.list_name = list_name
        latestEntity.list_uri = list_uri

        if (v2Log) {
            latestEntity.title3 = title3
            latestEntity.title4 = title4
        } else {
            // Older log format: derive the display titles from the event type
            when (eventType) {
                1 -> {
                    latestEntity.title2 = "impression"
                    latestEntity.title3 = "normal"
                }
                2 -> {
                    latestEntity.title2 = "pv"
                    latestEntity.title3 = view_type
                }
                3 -> {
                    latestEntity.title2 = "impression"
                    latestEntity.title3 = "goods"
                }
                5 -> {
                    latestEntity.title2 = "click"
                    latestEntity.title3 = "goods"
                }
                4 -> {
                    latestEntity.title1 = "data"
                    latestEntity.title2 = element_name
                }
                else -> {
                    latestEntity.title2 = "click"
                    latestEntity.title3 = "normal"
                    latestEntity.title4 = element_name
                }
            }
        }

        // errorType 1 or 2 sets a fixed label and other values leave errorText untouched; a
        // non-empty errMsg below replaces either label.
        when (errorType) {
            1 -> {
                latestEntity.errorText = "重复"
            }
            2 -> {
                latestEntity.errorText = "ERR"
            }
        }

        if (!TextUtils.isEmpty(errMsg)) {
            latestEntity.errorText = errMsg
        }

        list.add(
            0, latestEntity
        )
    }

    fun addAll(mlist: ArrayList<String>) {

        // The whole batch is counted up front. If the batch alone exceeds MAX_CACHE_ITEM,
        // getOrNull returns null for the negative indexes and the list is simply emptied.
        if (list.size + mlist.size > LogConfig.MAX_CACHE_ITEM + 10) {
            calculateItem(mlist.size)
        }

        // Each string goes to index 0 in turn, so the last string in mlist becomes the newest
        // entry.
        mlist.forEach {
            list.add(
                0, LogValueEntity(
                    SpannableStringBuilder(it),
                    LogUtil.getCurrentDate()
                )
            )
        }
    }

    @Synchronized
    fun clear() {
        this.list.clear()
    }

    // Drops the oldest entries (at the tail) so that adding num items keeps the list within MAX_CACHE_ITEM
    @Synchronized
    private fun calculateItem(num: Int) {
        // Entries are collected first and removed afterwards, so the index arithmetic uses the
        // original size. For example, size 111 and num 1 collect indexes 110 down to 99.
        val removeReduntList = ArrayList<LogValueEntity>()
        var i = 0
        val size = list.size
        while (size + num - i > LogConfig.MAX_CACHE_ITEM) {
            val find = list.getOrNull(size - i - 1)
            find?.also { removeReduntList.add(it) }
            i++
        }

        removeReduntList.forEach {
            list.remove(it)
        }
    }


}

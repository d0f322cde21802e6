/*
 * Registers builders with the shared LogController map and supplies pixel and timestamp helpers
 * for log entries.
 */
package com.obmetia.cdflehu.debugtool.util

import android.content.res.Resources
import com.obmetia.cdflehu.debugtool.entity.LogKeyEntity
import com.obmetia.cdflehu.debugtool.ui.LogController
import java.text.SimpleDateFormat
import java.util.Date

class LogUtil {
    companion object {
        fun addList(lbList: LogListBuilder) {
            LogController.map[lbList.key] = lbList.list
            // Pre-increment gives each key the next position after the last one handed out. The
            // parent's child list is created lazily before the key is appended.
            lbList.key.position = (++LogController.lastMapPosition)

            lbList.parent?.apply {
                if (this.childs == null) {
                    this.childs = ArrayList()
                }
                childs?.also { childs ->
                    childs.add(lbList.key)
                }
            }
        }

        fun dp2px(f: Float): Int {
            val scale: Float = Resources.getSystem().displayMetrics.density
            // Adding 0.5 rounds to nearest, so 10dp at density 2.75 gives 28px.
            return (f * scale + 0.5f).toInt()
        }

        fun getCurrentDate(): String {
            // The format omits the year and uses the default locale and time zone.
            val format1 = SimpleDateFormat("MM-dd HH:mm:ss")
            val date = Date()
            val res = format1.format(date)
            return res
        }
    }
}

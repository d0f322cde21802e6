/*
 * Attaches length-limiting input filters to an EditText. Each setter replaces the field's existing
 * filters and rejects a whole insertion, with a toast, when it would exceed the limit.
 */
package com.obmetia.cdflehu.base.widget.view

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import com.obmetia.cdflehu.base.util.showToast
import java.util.regex.Pattern

object EditTextFilter {
    /**
     * 长度限制，超出长度时弹出toast提示，且不能再输入
     * maxLength:最大输入长度
     */
    fun setLengthLimit(context: Context, editText: EditText, maxLength: Int) {
        editText.filters = arrayOf(InputFilter ({source, start, end, dest, dstart, dend ->
            //返回""代表不允许输入 返回source代表允许输入
            val result = source
            // Length after the edit is the current text minus the replaced span plus the inserted
            // span; for example, 4 chars with 1 selected and 3 pasted gives 6, which is rejected
            // when maxLength is 5.
            if (dest.length - (dend - dstart) + (end - start) > maxLength) {
                "超出长度限制，最多${maxLength}个字".showToast(context)
                return@InputFilter ""
            }
            result
        }))
    }

    fun setChineseLimit(context: Context, editText: EditText, maxLength: Int) {
        editText.filters = arrayOf(InputFilter ({ source, _, _, dest, _, _ ->
            val result = source
            //最多可以输入N/2个中文或者N个英文字
            if (dest.toString().length + getChineseCount(dest.toString()) + source.toString().length + getChineseCount(
                    source.toString()
                ) > maxLength
            ) {
                "最多可以输入N/2个中文或者N个英文字$maxLength".showToast(context)
                return@InputFilter ""
            }
            result
        }))
    }

    fun getChineseCount(str: String): Int {
        var count = 0
        val regEx = "[\\u4e00-\\u9fa5]"
        val p = Pattern.compile(regEx)
        val m = p.matcher(str)
        while (m.find()) {
            // The pattern has no groups, so groupCount is 0 and each match adds exactly one.
            for (i in 0..m.groupCount()) {
                count++
            }
        }
        return count
    }
}

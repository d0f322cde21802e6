/*
 * Countdown callback that shows, in the title hint, the time left before a shipped order is
 * confirmed automatically.
 */
package com.obmetia.cdflehu.deal.module.order

import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.util.toDayTime
import com.obmetia.cdflehu.deal.R

/** 已发货倒计时回调，刷新标题提示中的自动确认剩余时间 */
internal class ShippedCountdownUpdater(private val activity: OrderDetailActivity) :
    (Long) -> Unit {
    override fun invoke(millis: Long) {
        // Whole seconds only: 90061500 ms becomes 90061 before toDayTime formats it.
        activity.findViewById<AppCompatTextView>(R.id.tvTitleHint).text =
            "已发货，还剩${(millis / 1000).toDayTime()}自动确认"
    }
}

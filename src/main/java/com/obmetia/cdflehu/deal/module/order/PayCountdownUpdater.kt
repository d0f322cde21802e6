/*
 * Countdown callback that writes the remaining payment time into the title hint on each tick.
 */
package com.obmetia.cdflehu.deal.module.order

import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.util.toTime
import com.obmetia.cdflehu.deal.R

/** 待付款倒计时回调，刷新标题提示中的支付剩余时间 */
internal class PayCountdownUpdater(private val activity: OrderDetailActivity) :
    (Long) -> Unit {
    override fun invoke(millis: Long) {
        // Integer division drops partial seconds; for example, 65999 ms shows as 65 seconds.
        activity.findViewById<AppCompatTextView>(R.id.tvTitleHint).text =
            "支付剩余时间:${(millis / 1000).toTime()}"
    }
}

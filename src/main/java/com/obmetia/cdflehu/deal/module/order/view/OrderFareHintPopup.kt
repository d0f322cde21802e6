/*
 * Attaches a popup to an anchor view that shows a tip text and, when one is given, a custom title
 * in place of the layout's own.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.deal.R
import com.lxj.xpopup.core.AttachPopupView

class OrderFareHintPopup(private val tips: String?, context: Context, val title: String? = null) : AttachPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.order_fare_hint_popup
    }
    override fun onCreate() {
        super.onCreate()
        findViewById<AppCompatTextView>(R.id.tvContent).let {
            // This inner `it` shadows the outer one and is the title view. A null title leaves the
            // layout's title text unchanged.
            findViewById<AppCompatTextView>(R.id.expressPriceTitle2).let {
                title?.apply {
                    it.text = this
                }
            }
            // Here `it` is the content view again, and a null tip sets it to empty text.
            it.text = tips ?: ""
        }
    }

    override fun getPopupWidth(): Int {
        return super.getPopupWidth()
    }
}

/*
 * Pops up an attached menu whose delete entry runs the callback stored by setClickListener, if one
 * is set, and then dismisses the popup.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Context
import android.widget.TextView
import com.obmetia.cdflehu.deal.R
import com.lxj.xpopup.core.AttachPopupView

class OrderDetailMorePopup(context: Context) : AttachPopupView(context) {

    private var mClickListener: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.order_detail_more_popup
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            mClickListener?.invoke()
            dismiss()
        }
    }

    /**
     * Returns this so the setter can be chained onto construction before the popup is shown.
     */
    fun setClickListener(clickListener: () -> Unit): OrderDetailMorePopup {
        this.mClickListener = clickListener
        return this
    }
}

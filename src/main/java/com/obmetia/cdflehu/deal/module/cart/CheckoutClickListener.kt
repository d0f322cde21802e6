/*
 * Handles a tap on the cart's checkout text. After a per-view throttle, it either shows a toast
 * that nothing is selected or starts checkout: order confirmation when logged in, login otherwise.
 * It then closes the discount panel.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.view.CartDiscountInfoView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CheckoutClickListener(private val singleClick: View, private val time: Long, private val fragment: CartFragment):View.OnClickListener{
    override fun onClick(v: View?) {
        val previousClickTimestamp = getLastClickTime(singleClick)
        val currentTimestamp = System.currentTimeMillis()
        // The tap passes when more than time ms have elapsed since the stored timestamp, and
        // always for Checkable views. For example, time 500, last 1000 and now 1400 give a gap of
        // 400, so the tap is dropped.
        if ((currentTimestamp - previousClickTimestamp > time) || singleClick is Checkable) {
            setLastClickTime(singleClick, currentTimestamp)
            val textView = (singleClick as TextView)
            val amount = fragment.mViewModel.mCartListResp.value?.amount
            // A missing cart response counts as nothing selected, as does a null or blank amount.
            if(amount.isNullOrBlank()){
                fragment.getString(R.string.has_no_selected_goods).showToast(fragment.context)
            }else {
                if (UserManager.isLogin) {
                    fragment.mViewModel.goOrderConfirm(fragment.context)
                } else {
                    YJDLManager.login(fragment.context,fragment.from)
                }
                // This runs after either login branch, so the discount panel closes whether or not
                // the user is logged in.
                if(fragment.view?.findViewById<CartDiscountInfoView>(R.id.cartDiscountInfoView)?.isShowing == true){
                    fragment.view?.findViewById<CartDiscountInfoView>(R.id.cartDiscountInfoView)?.dismiss()
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

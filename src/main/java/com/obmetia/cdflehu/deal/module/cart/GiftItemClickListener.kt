/*
 * Opens the gift selection dialog for the merchant tied to the cart's gift view, after the shared
 * throttle. The merchant ID comes from the tag of the giftItemView found in the fragment's layout,
 * not from v. The matching merchant in the current cart response supplies the dialog's arguments.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View
import android.widget.Checkable
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.view.GiftItemView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GiftItemClickListener(private val singleClick: View, private val time: Long, private val fragment: CartFragment):View.OnClickListener{
    override fun onClick(v: View?) {
        val previousClickTimestamp = getLastClickTime(singleClick)
        val currentTimestamp = System.currentTimeMillis()
        if ((currentTimestamp - previousClickTimestamp > time) || singleClick is Checkable) {
            setLastClickTime(singleClick, currentTimestamp)
            val giftItemView = (singleClick as GiftItemView)
            // Nothing opens while the gift view has no tag, or when the fragment has no view.
            if(fragment.view?.findViewById<GiftItemView>(R.id.giftItemView)?.tag != null){
                // The tag's toString is matched against merchantID, and the first hit supplies the
                // gift list, ID and useGift. With no match or no cart data, all three arguments
                // are null.
                fragment.showSelectGiftDialog(fragment.mViewModel.mCartListResp.value?.merchantList?.firstOrNull { it.merchantID == fragment.view?.findViewById<GiftItemView>(R.id.giftItemView)?.tag.toString() }?.merchantGiftList,fragment.mViewModel.mCartListResp.value?.merchantList?.firstOrNull { it.merchantID == fragment.view?.findViewById<GiftItemView>(R.id.giftItemView)?.tag.toString() }?.merchantID,fragment.mViewModel.mCartListResp.value?.merchantList?.firstOrNull { it.merchantID == fragment.view?.findViewById<GiftItemView>(R.id.giftItemView)?.tag.toString() }?.useGift)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

/*
 * On back from the promotion dialog, reopens a dialog chosen by fragment.type, then clears
 * promotionDialog for every type.
 */
package com.obmetia.cdflehu.deal.module.cart

import com.obmetia.cdflehu.deal.module.goods.view.OnBackListener

class PromotionBackListener(private val fragment:CartFragment):OnBackListener{
    override fun onBack() {
        if(fragment.type == 1){
            fragment.showGoodsGiftDialog("","","",)
        }else if(fragment.type == 2){
            // Type 2 reopens the coupon dialog only when a coupon list exists, with hasReceive
            // defaulting to false.
            fragment.mViewModel.mCouponBean.value?.couponList?.let {
                fragment.showCouponDialog(fragment.mViewModel.mCouponBean.value?.hasReceive?:false, it)
            }
        }
        fragment.promotionDialog = null
    }
}

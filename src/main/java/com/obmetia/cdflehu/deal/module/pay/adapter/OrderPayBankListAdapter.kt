/*
 * Binds one row per bank in a payment method's subsidy list, showing a logo, a name and a nested
 * list of that bank's promotions. Tapping a promotion that has a link opens it through Navigation
 * and records the click with DealTrack, using the view model's current payment name.
 */
package com.obmetia.cdflehu.deal.module.pay.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.pay.bean.BankSubsidyItem
import com.obmetia.cdflehu.deal.module.pay.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.pay.vm.PayOrderViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderPayBankListAdapter(
    val context: Context,
    data: List<BankSubsidyItem>?,
    private val viewModel: PayOrderViewModel,
    val orderId: String,
    resID: Int = R.layout.item_order_pay_bank_discount_item
) : BaseQuickAdapter<BankSubsidyItem, BaseViewHolder>(resID, data) {

    /**
     * A null item leaves the recycled row's old views untouched.
     */
    override fun convert(helper: BaseViewHolder, item: BankSubsidyItem?) {
        val bankIcon = helper.getView<ImageView>(R.id.bankIcon)
        val bankName = helper.getView<TextView>(R.id.bankName)
        val bankDiscountList = helper.getView<RecyclerView>(R.id.bankDiscountList)
        item?.let {
            Glide.with(mContext).load(it.bankLogo).into(bankIcon)
            bankName.text = it.bankName
            // A null or empty promotionList leaves the nested list empty.
            bankDiscountList.adapter = null
            item.promotionList?.let {promotionList ->
                if(promotionList.isNotEmpty()){
                    val bankPromotionAdapter = OrderPayBankPromotionAdapter(promotionList)
                    with(bankDiscountList){
                        // Each bind builds a new promotion adapter and layout manager, so a
                        // recycled row never shows another bank's promotions.
                        layoutManager = LinearLayoutManager(this@OrderPayBankListAdapter.context, RecyclerView.VERTICAL, false)
                        adapter = bankPromotionAdapter
                    }
                    bankPromotionAdapter.setOnItemClickListener { bankPromotionAdapter, view, position ->
                        val promotionItem = bankPromotionAdapter?.getItem(position) as PromotionItem
                        // A promotion with a null linkUrl does nothing when tapped and is not
                        // tracked.
                        promotionItem.linkUrl?.let {
                            Navigation.to(context, it)
                            // The context must be a BaseActivity for this cast. With no current
                            // payment, the tracked payment name is the string "null".
                            DealTrack.trackBankProfitClick(context as BaseActivity, orderId, viewModel.currPayment.value?.paymentName.toString() ,item.bankName.toString())
                        }

                    }
                }
            }
        }
    }

}

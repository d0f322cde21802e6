package com.obmetia.cdflehu.deal.module.order

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.adapter.OrderMerchantAdapter
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel

class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {
    private var mMerchantAdapter: OrderMerchantAdapter? = null
    private lateinit var mHeaderView: View

    /**
     * 订单更新商户备注
     */
    private fun updateRemark() {
        mViewModel?.mOrderConfirmReq?.value?.merchantList?.forEach {
            // The key pairs the merchant with the current purchase type, so each purchase type
            // keeps its own remark and invoice. A null ID or type becomes the text "null" in the
            // key.
            val key = "${it?.merchantID}_${mViewModel?.mCurrPurchaseType?.value?.purchaseTypeID}"
            //备注
            mViewModel?.mMerchantRemarkMap?.value?.run {
                if (contains(key)) {
                    it?.orderInfo?.remark = this[key]
                }
            }
            //发票
            mViewModel?.mMerchantInvoiceMap?.value?.run {
                if (contains(key)) {
                    //更新发票状态
                    it?.orderInfo?.invoice = this[key]?.invoiceInfo
                }
            }
        }
    }

    /**
     * 更新商户备注
     */
    private fun updateMerchantRemark(list: MutableList<OrderCartMerchantItem?>?) {
        //保存商户的非空备注
        mViewModel?.mMerchantList?.value?.run {
            // Non-empty remarks are saved before the loop below overwrites them. Reversing the
            // order would lose what the user typed.
            forEach {
                if (!TextUtils.isEmpty(it?.orderInfo?.remark)) {
                    mViewModel?.updateRemarkMap(it?.merchantID, it?.orderInfo?.remark)
                }
            }
        }
        //按商户写回备注和发票
        list?.forEach {
            // Every merchant in the list is overwritten, even when nothing was saved for it. A
            // null merchantID is looked up as "null".
            it?.orderInfo?.remark = mViewModel?.getPurchaseIdRemark(it?.merchantID.toString())
            it?.orderInfo?.invoice = mViewModel?.getPurchaseIdInvoice(it?.merchantID.toString())
        }
    }

    /**
     * 更新发票状态
     */
    private fun updateMerchantInvoice(merchantID: String?) {
        // This key is the merchant ID alone, and a null ID becomes "null".
        val mapMerchantInvoiceKey = merchantID.toString()
        //如果包含的，更新数据
        mViewModel?.mMerchantInvoiceMap?.value?.run {
            if (contains(mapMerchantInvoiceKey)) {
                val value = this[mapMerchantInvoiceKey]
                // The request list and the displayed list are separate lists. Both are updated so
                // the submitted invoice matches what is shown.
                mViewModel?.mOrderConfirmReq?.value?.merchantList?.forEachIndexed { index, merchantInfo ->
                    if (merchantInfo?.merchantID == merchantID) {
                        mViewModel?.mOrderConfirmReq?.value?.merchantList?.get(
                                index
                        )?.orderInfo?.invoice = value?.invoiceInfo

                    }
                }
                mViewModel?.mMerchantList?.value?.run {
                    forEachIndexed { index, merchantInfo ->
                        if (merchantInfo?.merchantID == merchantID) {
                            merchantInfo?.orderInfo?.invoice = value?.invoiceInfo
                            // Adapter positions count the header rows first, so the item index is
                            // shifted by the header count.
                            getMMerchantAdapter()?.notifyItemChanged(index + getHeaderLayoutCount())
                        }
                    }
                }


            }
        }

    }

    /**
     * 更新地址内容
     */
    fun updateAddressView() {
        // mHeaderView is lateinit. Calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        val useImg = mHeaderView.findViewById<AppCompatImageView>(R.id.useImg)

        val addressInfoContainer =
                mHeaderView.findViewById<ConstraintLayout>(R.id.addressInfoContainer)

        val addressInfo = mHeaderView.findViewById<TextView>(R.id.addressInfo)
        val addressGroup = mHeaderView.findViewById<Group>(R.id.addressGroup)
        val address = mHeaderView.findViewById<TextView>(R.id.address)
        val tvName = mHeaderView.findViewById<TextView>(R.id.tvName)
        val tvPhone = mHeaderView.findViewById<TextView>(R.id.tvPhone)
        val tvAddressDetail = mHeaderView.findViewById<TextView>(R.id.tvAddressDetail)
        val ivAddressSelect = mHeaderView.findViewById<AppCompatImageView>(R.id.ivAddressSelect)
        val currAddress = mViewModel?.mCurrAddress?.value
        val selectAddress = mViewModel?.mCurrAddress?.value
        // With no address, the prompt is shown and the icons, text and background turn red to ask
        // for one.
        if (selectAddress == null) {  //没有地址的时候
            address?.visibility = View.VISIBLE
            addressInfo?.setTextColor(ResourceUtils.getResColor(R.color.color_db322e))
            addressGroup?.visibility = View.GONE
            useImg?.let {
                setSvgImageResource(
                        it,
                        R.drawable.svg_order_user_info,
                        R.color.color_db322e
                )
            }
            ivAddressSelect?.let {
                setSvgImageResource(
                        it,
                        R.drawable.svg_arrow_right_new,
                        R.color.color_db322e
                )
            }


            addressInfoContainer?.setBackgroundColor(
                    ResourceUtils.getResColor(R.color.color_fff6f6)
            )

        } else {    //有地址的时候
            useImg?.let {
                setSvgImageResource(
                        it,
                        R.drawable.svg_order_user_info,
                        R.color.text_03_333333
                )
            }
            ivAddressSelect?.let {
                setSvgImageResource(
                        it,
                        R.drawable.svg_arrow_right_new,
                        R.color.text_03_333333
                )
            }


            addressInfoContainer?.setBackgroundColor(
                    ResourceUtils.getResColor(R.color.color_f9f9f9)
            )

            addressInfo?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))
            address?.visibility = View.GONE
            addressGroup?.visibility = View.VISIBLE
            // String templates print a null field as "null".
            tvName?.text = "${currAddress?.linkName}"
            tvPhone?.text = "${currAddress?.phone}"
            // Province, city, area and street are joined with commas. Any null part shows as
            // "null".
            tvAddressDetail?.text =
                    "${currAddress?.provinceName},${currAddress?.cityName},${currAddress?.areaName},${currAddress?.address}"
        }
    }

}

/*
 * Fills one order-confirmation row per MerchantInfo, covering the merchant header, a nested goods
 * list, promotion rows, shipping fee, an editable remark, an invoice cell, config-driven notices
 * and the totals. Promotion rows are inflated fresh on each bind, and their clicks hand the whole
 * merchant to one of the three constructor callbacks. Typing in the remark box writes straight
 * into item.orderInfo.remark, and the watcher doing that is kept in the EditText's tag so a
 * recycled row can detach it before rebinding. The viewModel is only read, to get the current
 * purchase type that decides whether the customs notice shows.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.widget.view.EditTextFilter
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.MerchantInfo
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Any of the three callbacks may be null, and a click then does nothing; resID lets a caller swap
 * the row layout, provided it keeps the same view IDs.
 */
class OrderMerchantAdapter(
        data: List<MerchantInfo>,
        val viewModel: OrderViewModel,
        val couponCallback: ((merchantInfo: MerchantInfo) -> Unit)?,
        val giftCallback: ((merchantInfo: MerchantInfo) -> Unit)?,
        val integralCallback: ((merchantInfo: MerchantInfo) -> Unit)?,
        resID: Int = R.layout.item_order_confirm_merchant_list_layout
) : BaseQuickAdapter<MerchantInfo, BaseViewHolder>(resID, data) {

    /**
     * A null item skips all binding, so a recycled row keeps whatever the previous item put into
     * it.
     */
    override fun convert(helper: BaseViewHolder, item: MerchantInfo?) {
        item?.let {

            //商家名
            val merchantName = helper.getView<TextView>(R.id.merchantName)
            merchantName?.text = item.merchantName

            val tvAddressControl = helper.getView<TextView>(R.id.tvAddressControl)
            // isAddressControl is nullable, and both null and false hide the notice.
            if (item.isAddressControl != true) {
                tvAddressControl?.visibility = View.GONE
            } else {
                tvAddressControl?.visibility = View.VISIBLE
                tvAddressControl?.text = item.addressControlInfo
            }

            //商品列表
            val lv = helper.getView<RecyclerView>(R.id.goodsList)
            // The nested adapter is built only the first time this row view is bound; later binds
            // reuse it through setNewData, so the cast relies on this branch being the only place
            // that sets it.
            if (lv.adapter == null) {
                lv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                lv.adapter = OrderMerchantPackageGoodsListAdapter(item.itemList)
            } else {
                (lv.adapter as OrderMerchantPackageGoodsListAdapter).setNewData(item.itemList)
            }

            helper.getView<TextView>(R.id.merchantName)?.text = item.merchantName

            val commonCouponLayout = helper.getView<LinearLayout>(R.id.commonCouponLayout)
            val promotionList = item.orderInfo?.promotionList
            // Rows are recycled, so promotion views from the previous binding must be cleared here
            // or they would pile up under the new ones.
            commonCouponLayout?.removeAllViews()
            // Each promotion is checked as gift, then coupon, then integral, and the first true
            // flag wins; a null promotion or one with no flag set gets a plain name/amount row
            // with no click handler.
            promotionList?.forEach { promotion ->
                if (promotion?.isGift == true) {
                    val giftRootView = LayoutInflater.from(mContext).inflate(R.layout.item_order_confirm_merchant_gift_info, null)
                    //图片布局
                    val giftImageLayout = giftRootView?.findViewById<LinearLayout>(R.id.giftImageLayout)
                    //名称
                    val giftName = giftRootView?.findViewById<TextView>(R.id.giftName)
                    //描述文字
                    val giftRemark = giftRootView?.findViewById<TextView>(R.id.giftRemark)
                    //金额
                    val giftAmount = giftRootView?.findViewById<TextView>(R.id.giftAmount)
                    //箭头
                    val giftArrow = giftRootView?.findViewById<AppCompatImageView>(R.id.giftArrow)
                    giftName?.text = promotion.name
                    giftRemark?.text = promotion.remark
                    // TextUtils.isEmpty treats null and "" alike, so either hides the amount.
                    if (TextUtils.isEmpty(promotion.amount)) {
                        giftAmount?.visibility = View.GONE
                    } else {
                        giftAmount?.visibility = View.VISIBLE
                        giftAmount?.text = promotion.amount
                    }
                    //改变颜色
                    val amountColor = ResourceUtils.strToHexColor(promotion.amountColor, "#C89922")
                    if (!promotion.amountColor.isNullOrEmpty()) {
                        giftRemark?.setTextColor(amountColor)
                        giftAmount?.setTextColor(amountColor)
                        giftArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, promotion.amountColor)
                    }
                    //返回显示3张图
                    promotion.image?.let { imgs ->
                        if (imgs.size > 0) {
                            val giftBox = giftRootView?.findViewById<LinearLayout>(R.id.giftBox)
                            giftBox?.visibility = View.VISIBLE
                            // At most three thumbnails are added: with five URLs, indices 0–2
                            // become 18dp squares with a 3dp right margin and the rest are
                            // skipped.
                            imgs.forEachIndexed { index, s ->
                                if (index < 3) {
                                    val giftParams = LinearLayout.LayoutParams(18.dp, 18.dp)
                                    giftParams.rightMargin = 3.dp
                                    val view = LayoutInflater.from(mContext).inflate(R.layout.order_confirm_gift_discount_item_layout, null)
                                    view?.layoutParams = giftParams
                                    Glide.with(mContext)
                                            .load(s)
                                            .into(view as ImageView)
                                    giftImageLayout?.addView(view)
                                }
                            }
                        }
                    } ?: let {
                        val giftBox = giftRootView?.findViewById<LinearLayout>(R.id.giftBox)
                        giftBox?.visibility = View.GONE
                    }
                    // The callback receives the merchant, not the clicked promotion, so the
                    // handler has to find the gift data itself.
                    giftRootView.setOnClickListener {
                        giftCallback?.invoke(item)
                    }
                    commonCouponLayout?.addView(giftRootView)
                } else if (promotion?.isCoupon == true) {
                    val couponRootView = LayoutInflater.from(mContext).inflate(R.layout.item_order_confirm_merchant_coupon_info, null)
                    val couponRemark = couponRootView?.findViewById<TextView>(R.id.couponRemark)
                    val couponName = couponRootView?.findViewById<TextView>(R.id.couponName)
                    val couponAmount = couponRootView?.findViewById<TextView>(R.id.couponAmount)
                    val couponArrow = couponRootView?.findViewById<AppCompatImageView>(R.id.couponArrow)
                    couponRemark?.text = promotion.remark
                    couponName?.text = promotion.name
                    couponAmount?.text = promotion.amount
                    if (!promotion.amountColor.isNullOrEmpty()) {
                        couponAmount?.setTextColor(ResourceUtils.strToHexColor(promotion.amountColor, "#C89922"))
                        couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, promotion.amountColor)
                    }
                    couponRootView.setOnClickListener {
                        couponCallback?.invoke(item)
                    }
                    commonCouponLayout?.addView(couponRootView)
                } else if (promotion?.isIntegral == true) {
                    // Integral rows use a separate layout but look up the same coupon view IDs,
                    // and their clicks go to integralCallback instead.
                    val couponRootView = LayoutInflater.from(mContext).inflate(R.layout.item_order_confirm_merchant_integral_info, null)
                    val couponRemark = couponRootView?.findViewById<TextView>(R.id.couponRemark)
                    val couponName = couponRootView?.findViewById<TextView>(R.id.couponName)
                    val couponAmount = couponRootView?.findViewById<TextView>(R.id.couponAmount)
                    val couponArrow = couponRootView?.findViewById<AppCompatImageView>(R.id.couponArrow)
                    couponRemark?.text = promotion.remark
                    couponName?.text = promotion.name
                    couponAmount?.text = promotion.amount
                    if (!promotion.amountColor.isNullOrEmpty()) {
                        couponAmount?.setTextColor(ResourceUtils.strToHexColor(promotion.amountColor, "#C89922"))
                        couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, promotion.amountColor)
                    }
                    couponRootView.setOnClickListener {
                        integralCallback?.invoke(item)
                    }
                    commonCouponLayout?.addView(couponRootView)
                } else {
                    val commonRootView = LayoutInflater.from(mContext).inflate(R.layout.item_order_confirm_merchant_coupon_normal, null)
                    val normalName = commonRootView?.findViewById<TextView>(R.id.normalName)
                    val normalAmount = commonRootView?.findViewById<TextView>(R.id.normalAmount)
                    normalName?.text = promotion?.name
                    normalAmount?.text = promotion?.amount
                    // Checking normalAmount for null lets Kotlin smart-cast it, so the next line
                    // can call it directly.
                    if (!promotion?.amountColor.isNullOrEmpty() && normalAmount != null) {
                        normalAmount.setTextColor(ResourceUtils.strToHexColor(promotion?.amountColor, "#C89922"))
                    }
                    commonCouponLayout?.addView(commonRootView)
                }
            }

            //运费
            val tvExpressPrice = helper.getView<TextView>(R.id.tvExpressPrice)
            // The shipping fee is shown exactly as the string supplies it, with no formatting.
            tvExpressPrice?.text = item.orderInfo?.shippingFee
            //商家留言
            val tvRemark = helper.getView<EditText>(R.id.tvRemark)
            // The 100-character limit is applied again on every bind of this row.
            EditTextFilter.setLengthLimit(mContext, tvRemark, 100)
            (tvRemark.getTag(R.id.tvRemark) as? TextWatcher)?.let { tvRemark.removeTextChangedListener(it) }
            // The old watcher has already been removed, so this setText cannot write the new
            // item's remark into the previously bound item; the new watcher is added only after
            // the text is loaded.
            tvRemark.setText(item.orderInfo?.remark)
            val remarkWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Empty text is written back as an empty remark, so clearing the field clears
                    // the remark in orderInfo.
                    if (!TextUtils.isEmpty(s)) {
                        item.orderInfo?.remark = s.toString()
                    } else {
                        item.orderInfo?.remark = ""
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            tvRemark.addTextChangedListener(remarkWatcher)
            // Keying the tag with the view's own ID is how the next bind finds this watcher to
            // remove it.
            tvRemark.setTag(R.id.tvRemark, remarkWatcher)

            //发票显示
            val fpRl = helper.getView<RelativeLayout>(R.id.receiptLayout)
            val ivArrowRight = helper.getView<ImageView>(R.id.receiptArrowIcon)
            val companyName = item.orderInfo?.invoice?.company
            val tvReceipt = helper.getView<TextView>(R.id.tvReceipt)
            // If isShowInvoiceCell is not true, the whole invoice area is hidden. If it is true
            // and isShowInvoice is true, the company name or a fixed fallback text is shown, with
            // the arrow and a click target. Otherwise invoiceText is shown and the arrow is
            // hidden.
            if (item.orderInfo?.invoice?.isShowInvoiceCell == true) {
                if (item.orderInfo?.invoice?.isShowInvoice == true) {
                    // 开具发票，显示选择发票 icon
                    tvReceipt?.text = if (companyName.isNullOrEmpty())
                        "\u672c\u6b21\u4e0d\u5f00\u5177\u53d1\u7968" else companyName
                    // The click is delivered through the adapter's item-child click listener, so
                    // the screen that owns the adapter handles invoice selection.
                    helper.addOnClickListener(R.id.receiptLayout)
                    ivArrowRight.visibility = View.VISIBLE
                } else {
                    // 不开具发票，显示不开具发票的文案
                    tvReceipt?.text = item.orderInfo?.invoice?.invoiceText
                    ivArrowRight.visibility = View.GONE
                }
                // 发票选项
                fpRl?.visibility = View.VISIBLE
            } else {
                // 不显示发票栏，整个发票区隐藏起来
                fpRl?.visibility = View.GONE
            }

            //商家备注
            val remarkLayout = helper.getView<RelativeLayout>(R.id.remarkLayout)
            // The config is fetched on every bind; a null config or any remarkSwitch other than 1
            // hides the remark section.
            val apolloBean = ApolloConfigUtils.getApolloConfig(mContext)
            val on = 1
            if (apolloBean?.remarkSwitch == on) {
                remarkLayout?.visibility = View.VISIBLE
            } else {
                remarkLayout?.visibility = View.GONE
            }
            // The customs text is always set, but it is visible only when the current purchase
            // type ID is exactly "4".
            val apolloConfig = ApolloConfigUtils.getApolloConfig(mContext)
            val customs = apolloConfig?.customs
            val tvCustomsNotice = helper.getView<TextView>(R.id.tvCustomsNotice)
            tvCustomsNotice?.text = customs
            // This reads the LiveData's current value; if there is no value yet, the ID is null
            // and the notice stays hidden.
            val mCurrPurchaseTypeId = viewModel?.mCurrPurchaseType?.value?.purchaseTypeID
            if (mCurrPurchaseTypeId == "4") {
                tvCustomsNotice?.visibility = View.VISIBLE
            } else {
                tvCustomsNotice?.visibility = View.GONE
            }

            //商品总数量和总价
            helper.getView<TextView>(R.id.tvQuantity)?.let { tvQuantity ->
                tvQuantity.text = String.format(ResourceUtils.getString(R.string.order_total), item.orderInfo?.quantity)
            }
            // A null subTotal shows as empty text rather than "null".
            helper.getView<TextView>(R.id.tvPrice)?.let { price ->
                price.text = item.orderInfo?.subTotal?.toString() ?: ""
            }
        }
    }
}

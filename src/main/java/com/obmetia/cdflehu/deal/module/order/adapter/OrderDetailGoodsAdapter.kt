/*
 * Binds an order's goods list, which is split into sections. convertHead fills each header row
 * with a package's picture, name, prices and quantity. convert fills each goods row with its
 * picture, tag, prices, return hints and a refund entry chosen by refundStatus. The host sets
 * showRefund and refundOnClick, and convert reads them on every bind. Taps on the refund entry
 * pass through setRefundClick, which throttles them and then passes the row's entity to
 * refundOnClick. Because view holders are recycled, convert resets the hint, click listener and
 * refund visibility before it applies each row's state.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.text.SpannableString
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.extension.price
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.OrderGoodsEntity
import com.obmetia.cdflehu.deal.module.order.bean.OrderGoodsSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderDetailGoodsAdapter(data: List<OrderGoodsSectionEntity>?) :
    BaseSectionQuickAdapter<OrderGoodsSectionEntity, BaseViewHolder>(
        R.layout.order_goods_item_layout,
        R.layout.item_order_confirm_package_goods_header,
        data
    ) {

    /**
     * Read on every goods-row bind. When false, it hides the refund entry whatever refundStatus
     * says, but a non-empty canNotRefundNote still shows the entry afterwards. A change reaches
     * only rows bound after it.
     */
    var showRefund = false
    /**
     * Called with the clicked row's entity (item.t). While it is null, accepted taps on the refund
     * entry do nothing.
     */
    var refundOnClick: ((data: OrderGoodsEntity) -> Unit)? = null

    override fun convertHead(helper: BaseViewHolder, item: OrderGoodsSectionEntity?) {
        val imgGoods = helper.getView<AppCompatImageView>(R.id.packageImage)
        val tvGoodsName = helper.getView<AppCompatTextView>(R.id.packageTitle)
        val tvGoodsPrice = helper.getView<AmountTextView>(R.id.packageGoodsPrice)
        val tvRealPriceText = helper.getView<AppCompatTextView>(R.id.tvRealPriceText)
        val tvRealPrice = helper.getView<AmountTextView>(R.id.tvRealPrice)
        val tvBuyNumTips = helper.getView<AppCompatTextView>(R.id.packageBuyNum)

        // These views are made visible on every header bind, even when item or its entity is null,
        // so header rows always show their price views.
        tvRealPrice.visibility = View.VISIBLE
        tvRealPriceText.visibility = View.VISIBLE
        tvGoodsPrice.visibility = View.VISIBLE

        // When item or item.t is null, the text and image views keep whatever a recycled holder
        // last showed.
        item?.t?.let {
            Glide.with(mContext).load(it.picture)
                    .placeholder(R.drawable.svg_order_goods_error)
                    .error(R.drawable.svg_order_goods_error)
                    .into(imgGoods)

            tvGoodsName.text = it.goodsName

            // A null price becomes an empty string before it is formatted with price(11).
            tvGoodsPrice.text =
                SpannableString(it.originalPrice ?: "").price(
                    11
                )

            tvRealPrice.text =
                SpannableString(it.realPrice ?: "").price(11)

            // The quantity is placed into the order_buy_goods_tips format string.
            tvBuyNumTips.text = String.format(mContext.resources.getString(R.string.order_buy_goods_tips), it.quantity)
        }
    }

    override fun convert(helper: BaseViewHolder, item: OrderGoodsSectionEntity?) {
        val imgGoods = helper.getView<ImageView>(R.id.imgGoods)
        val tvGoodsName = helper.getView<TextView>(R.id.tvGoodsName)
        val tvSpecs = helper.getView<TextView>(R.id.tvSpecs)
        val tvGoodsPrice = helper.getView<AmountTextView>(R.id.tvGoodsPrice)
        val tvBuyNumTips = helper.getView<TextView>(R.id.tvBuyNumTips)
        val tvRealPriceText = helper.getView<TextView>(R.id.tvRealPriceText)
        val tvRealPrice = helper.getView<AmountTextView>(R.id.tvRealPrice)
        val tvRefund = helper.getView<TextView>(R.id.tvRefund)
        val tvRefundLayout = helper.getView<LinearLayoutCompat>(R.id.tvRefundLayout)
        val refundImg = helper.getView<ImageView>(R.id.refundImg)
        val tvRefundHint = helper.getView<AppCompatTextView>(R.id.tvRefundHint)
        // The hint is hidden before the null check, so a row without an entity does not keep a
        // previous row's hint.
        tvRefundHint.visibility = View.GONE
        item?.t?.let {
            Glide.with(mContext).load(it.picture)
                .placeholder(R.drawable.svg_order_goods_error)
                .error(R.drawable.svg_order_goods_error)
                .into(imgGoods)

            tvGoodsName.text = it.goodsName

            if (it.tag == null || it.tag!!.isEmpty()) {
                tvSpecs.visibility = View.GONE
            } else {
                tvSpecs.visibility = View.VISIBLE
                tvSpecs.text = it.tag
            }
            // Prices show only when parentGoods is null or has an empty goodsId. For example,
            // parentGoods = null gives null.isNullOrEmpty() = true, so the prices are visible. Any
            // row with a parent goodsId hides all three price views.
            if (it.parentGoods?.goodsId.isNullOrEmpty()) {
                tvRealPrice.visibility = View.VISIBLE
                tvGoodsPrice.visibility = View.VISIBLE
                tvRealPriceText.visibility = View.VISIBLE
            } else {
                tvRealPrice.visibility = View.GONE
                tvGoodsPrice.visibility = View.GONE
                tvRealPriceText.visibility = View.GONE
            }
            // The text is set even when the price views were just hidden above.
            tvRealPrice.text = SpannableString(it.realPrice).price(
                11
            )

            tvGoodsPrice.text = SpannableString(it.originalPrice).price(
                11
            )

            tvBuyNumTips.text = String.format(mContext.resources.getString(R.string.order_buy_goods_tips), it.quantity)
            // The hint shows if either note is present. Both notes are joined, with null treated
            // as empty, so "A" and null give "A".
            if (it.unconditionalReturn.isNullOrEmpty() && it.baiHuaUnsupportNote.isNullOrEmpty()) {
                tvRefundHint.visibility = View.GONE
            } else {
                tvRefundHint.visibility = View.VISIBLE
                tvRefundHint.text = (it.unconditionalReturn ?: "") + (it.baiHuaUnsupportNote ?: "")
            }
            // The stale listener and visibility are cleared first. Any refundStatus not matched
            // below, including null, leaves the entry hidden and not clickable.
            tvRefundLayout.setOnClickListener(null)
            tvRefundLayout.visibility = View.GONE
            // Each of the four visible statuses shows the entry with its image, colour and
            // throttled click, and only the label differs. "nonRefund" keeps the entry hidden.
            when(it.refundStatus){
                "refunding" -> {//退款中
                    tvRefundLayout.visibility = View.VISIBLE
                    tvRefund.text = "退款处理中"
                    refundImg.visibility = View.VISIBLE
                    tvRefund.setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
                    setRefundClick(tvRefundLayout, item)
                }
                "refunded" -> {//退款成功
                    tvRefundLayout.visibility = View.VISIBLE
                    tvRefund.text = "已退款"
                    refundImg.visibility = View.VISIBLE
                    tvRefund.setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
                    setRefundClick(tvRefundLayout, item)
                }
                "refundFail" -> {//退款审核失败
                    tvRefundLayout.visibility = View.VISIBLE
                    tvRefund.text = "退款审核未通过"
                    refundImg.visibility = View.VISIBLE
                    tvRefund.setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
                    setRefundClick(tvRefundLayout, item)
                }
                "refund" -> {//可退款
                    tvRefundLayout.visibility = View.VISIBLE
                    tvRefund.text = "退款"
                    refundImg.visibility = View.VISIBLE
                    tvRefund.setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
                    setRefundClick(tvRefundLayout, item)
                }
                "nonRefund" -> {//不可退款
                    tvRefundLayout.visibility = View.GONE
                }
            }
            // Applied after the status switch, so it overrides any status that showed the entry.
            // Any listener set above stays attached.
            if (!showRefund){
                tvRefundLayout.visibility = View.GONE
            }
            // Applied last, so the note wins over both showRefund and refundStatus. It hides the
            // image but keeps any listener that setRefundClick attached.
            if (!it.canNotRefundNote.isNullOrEmpty()){
                tvRefundLayout.visibility = View.VISIBLE
                tvRefund.text = it.canNotRefundNote
                refundImg.visibility = View.GONE
                tvRefund.setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
            }
        }
    }

    //防重复点击，800ms内只响应一次
    private fun setRefundClick(layout: View, item: OrderGoodsSectionEntity) {
        layout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The last accepted click time is stored on the view. If the last accepted click was
            // at 1000 ms, a tap at 1700 ms gives 700, which is not above 800, so it is ignored. A
            // tap at 1801 ms is accepted. A Checkable view skips the check entirely.
            if (currentTimeMillis - layout.getLastClickTime() > 800L || layout is Checkable) {
                // Only accepted taps update the stored time, so ignored taps do not stretch the
                // 800 ms window.
                layout.setLastClickTime(currentTimeMillis)
                refundOnClick?.invoke(item.t)
            }
        }
    }
}

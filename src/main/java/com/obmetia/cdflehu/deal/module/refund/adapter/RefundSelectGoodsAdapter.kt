/*
 * Lets the user pick goods to refund in a sectioned list, using the same row and header layouts as
 * the read-only amount list. Item rows show a checkbox that can be toggled by tapping anywhere on
 * the row. Every resulting change of checked state is passed to mCheckClickListener with the row's
 * current layout position, the bound entity and the new state. The adapter only reads selectRefund
 * when binding and never writes it. The listener's owner must update the entity so that the next
 * bind shows the right state.
 */
package com.obmetia.cdflehu.deal.module.refund.adapter

import android.text.SpannableString
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.extension.price
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsEntity
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RefundSelectGoodsAdapter(data: List<RefundSelectGoodsSectionEntity>) :
    BaseSectionQuickAdapter<RefundSelectGoodsSectionEntity, BaseViewHolder>(
        R.layout.refund_select_goods_item,
        R.layout.item_order_confirm_package_goods_header, data
    ) {
    /**
     * Header rows. The three price views are forced visible on each bind before any data is read.
     */
    override fun convertHead(
        helper: BaseViewHolder,
        item: RefundSelectGoodsSectionEntity?
    ) {

        val packageImage = helper.getView<AppCompatImageView>(R.id.packageImage)
        val packageTitle = helper.getView<AppCompatTextView>(R.id.packageTitle)
        val originPrice = helper.getView<AmountTextView>(R.id.packageGoodsPrice)
        val tvRealPriceText = helper.getView<AppCompatTextView>(R.id.tvRealPriceText)
        val tvRealPrice: AmountTextView = helper.getView<AmountTextView>(R.id.tvRealPrice)
        val packageBuyNum = helper.getView<AppCompatTextView>(R.id.packageBuyNum)
        tvRealPrice.visibility = View.VISIBLE
        tvRealPriceText.visibility = View.VISIBLE
        originPrice.visibility = View.VISIBLE
        // The 39dp left margin is set only when the header has data. A header with a null t keeps
        // the margin its view already had.
        item?.t?.let { packageGoods ->
            val imgLp = packageImage.layoutParams
            if (imgLp is ConstraintLayout.LayoutParams) {
                imgLp.setMargins(39.getDp(), 0, 0, 0)
                packageImage.layoutParams = imgLp
            }
            Glide.with(mContext)
                .load(packageGoods.picture)
                .placeholder(R.drawable.svg_order_goods_error)
                .error(R.drawable.svg_order_goods_error)
                .into(packageImage)
            packageTitle.text = packageGoods.goodsName
            originPrice.text = SpannableString(packageGoods.originalPrice ?: "").price(11)
            tvRealPrice.text = SpannableString(packageGoods.realPrice ?: "").price(11)

            val buyNumTip =
                mContext.resources.getString(R.string.order_buy_goods_tips)
            packageBuyNum.text = String.format(buyNumTip, packageGoods.quantity)
        }
    }


    /**
     * Set by the caller; while it is null, checked-state changes are not reported to anyone. It
     * fires both for direct checkbox taps and for taps on the row, because the row click only
     * flips isChecked.
     */
    var mCheckClickListener: ((pos: Int, RefundSelectGoodsEntity, Boolean) -> Unit)? = null

    /**
     * Item rows. A new click listener and a new check listener are attached on every bind, so each
     * one captures this row's checkbox and entity.
     */
    override fun convert(helper: BaseViewHolder, item: RefundSelectGoodsSectionEntity?) {
        val imageView = helper.getView<ImageView>(R.id.imgGoods)
        val tvGoodsName = helper.getView<TextView>(R.id.tvGoodsName)
        val tvSpecs: TextView = helper.getView(R.id.tvSpecs)
        val tvOriginalPrice = helper.getView<AmountTextView>(R.id.tvGoodsPrice)
        val tvBuyNumTips: TextView = helper.getView(R.id.tvBuyNumTips)
        val tvRealPrice: AmountTextView = helper.getView(R.id.tvRealPrice)
        val cbChecked: AppCompatCheckBox = helper.getView(R.id.checkBox)
        val tvRealPriceText: AppCompatTextView = helper.getView(R.id.tvRealPriceText)

        item?.t?.let {
            Glide.with(mContext)
                .load(it.picture)
                .into(imageView)
            tvGoodsName.text = it.goodsName
            if (it.tag.isNullOrEmpty()) {
                tvSpecs.visibility = View.GONE
            } else {
                tvSpecs.visibility = View.VISIBLE
                tvSpecs.text = it.tag
            }
            // Goods with a non-empty parentGoods goodsId hide their prices. The else branch
            // restores them for recycled holders.
            if (!it.parentGoods?.goodsId.isNullOrEmpty()) {
                tvRealPrice.visibility = View.GONE
                tvRealPriceText.visibility = View.GONE
                tvOriginalPrice.visibility = View.GONE
            } else {
                tvRealPrice.visibility = View.VISIBLE
                tvRealPriceText.visibility = View.VISIBLE
                tvOriginalPrice.visibility = View.VISIBLE
            }
            tvRealPrice.text = SpannableString(it.realPrice).price(11)
            tvOriginalPrice.text = SpannableString(it.originalPrice).price(11)
            val buyNumTip =
                mContext.resources.getString(R.string.order_buy_goods_tips)
            tvBuyNumTips.text = String.format(buyNumTip, it.quantity)
            val itemView = helper.itemView
            // A row tap toggles the checkbox, and that toggle triggers the check listener below.
            // Taps are debounced per view. For example, after a tap recorded at 1000 ms, a tap at
            // 1500 ms (difference 500) is ignored, while a tap at 1900 ms (difference 900) toggles
            // and becomes the new last time.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // ignore repeated clicks within 800 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    val lastTime = itemView.getLastClickTime()
                    // If the item view is Checkable, the 800 ms window is skipped and every tap
                    // toggles.
                    if (currentTimeMillis - lastTime > 800 || itemView is Checkable) {
                        itemView.setLastClickTime(currentTimeMillis)
                        cbChecked.isChecked = !cbChecked.isChecked
                    }
                }
            })
            // The old listener is removed first so that setting the bound state does not report a
            // change to the caller, possibly with the previous row's entity. The order must be:
            // clear the listener, set isChecked, then attach the new listener.
            cbChecked.setOnCheckedChangeListener(null)
            cbChecked.isChecked = it.selectRefund
            // helper.layoutPosition is read when the change happens, not when the row is bound, so
            // it reflects the row's position at that moment.
            cbChecked.setOnCheckedChangeListener { _, isChecked ->
                mCheckClickListener?.invoke(helper.layoutPosition, it, isChecked)
            }
        }
    }
}

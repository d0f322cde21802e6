/*
 * Binds one title/value row per price entry. Rows whose type equals "600" also show an image and,
 * when the value parses to zero, the tvFree label.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.PriceInfoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderDetailPriceAdapter(data: List<PriceInfoItem>) :
    BaseQuickAdapter<PriceInfoItem, BaseViewHolder>(
        R.layout.item_order_price_item,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: PriceInfoItem?) {
        val tvKey = helper.getView<AppCompatTextView>(R.id.tvKey)
        val tvValue = helper.getView<AppCompatTextView>(R.id.tvValue)
        val tvFree = helper.getView<AppCompatTextView>(R.id.tvFree)
        val img = helper.getView<AppCompatImageView>(R.id.img)

        // A null item or field gives empty text instead of leaving stale text.
        tvKey.text = item?.title ?: ""
        tvValue.text = item?.value ?: ""

        val hasTip = item?.type?.equals("600") == true
        if (hasTip){
            // The value is parsed with toFloat. For example, "0.00" becomes 0f and shows tvFree,
            // while "5" hides it.
            tvFree.visibility = if (item?.value?.toFloat() == 0f) View.VISIBLE else View.GONE
            img.visibility = View.VISIBLE
        }else{
            // Both extras are hidden for any other type, including null, so recycled rows lose
            // them.
            img.visibility = View.GONE
            tvFree.visibility = View.GONE
        }
    }
}

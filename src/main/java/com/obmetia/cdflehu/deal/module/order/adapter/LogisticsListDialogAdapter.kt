/*
 * Binds each logistics entry to a row by hiding the divider on the first row, showing the
 * formatted quantity and the company with its tracking number, and filling a nested five-column
 * image grid with the entry's pictures. The grid's adapter is created once per row view and reused
 * on later binds by swapping its data. Touches on the grid are passed to the row view.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LogisticsListDialogAdapter(date: List<OrderLogisticsListItem>, resID: Int = R.layout.order_logistics_info_item_layout): BaseQuickAdapter<OrderLogisticsListItem, BaseViewHolder>(resID, date) {
    override fun convert(helper: BaseViewHolder, item: OrderLogisticsListItem?) {
        val recyclerViewGoods = helper.getView<RecyclerView>(R.id.recyclerViewGoods)
        val viewDiv = helper.getView<View>(R.id.viewDiv)
        // Only position 0 hides the divider, so separators fall between rows and never above the
        // first one.
        viewDiv.visibility = if (helper.layoutPosition == 0) View.GONE else View.VISIBLE
        // With a null item, only the divider is set, and the text and grid keep whatever the
        // recycled view last showed.
        item?.let {
            //数量
            helper.setText(R.id.tvValue, String.format(mContext.resources.getString(R.string.order_logistics_dialog_quantity), it.quantity))
            //物流公司
            helper.setText(R.id.tvKey, it.logisticsCompany + " " + it.logisticsNo)

            //图片
            //解决与父RecyclerView滑动冲突问题
            recyclerViewGoods.setOnTouchListener { view, motionEvent ->
                helper.itemView.onTouchEvent(motionEvent)
            }
            // The adapter is null only on the first bind of this view, so the layout manager and
            // adapter are set up once and reused after that.
            if (recyclerViewGoods.adapter == null) {
                recyclerViewGoods.layoutManager = GridLayoutManager(mContext, 5)
                recyclerViewGoods.adapter = GoodsGridLayoutAdapter(it.pictures)
            } else {
                val adapter = recyclerViewGoods.adapter as GoodsGridLayoutAdapter
                adapter.setNewData(it.pictures)
            }
        }
    }
}

/*
 * Binds gift groups, each with a type, a name and a nested vertical list of gift goods handled by
 * GoodsGiftItemAdapter. Tapping a nested gift opens its goods detail page, while taps on the
 * promotion goods area and the user guide area go to the outer adapter's child-click listener.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GiftListItem
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsGiftItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GoodsGiftDialogAdapter(
    data: List<GiftListItem>,
    resID: Int = R.layout.item_goods_gift_list_item
) : BaseQuickAdapter<GiftListItem, BaseViewHolder>(resID, data) {


    override fun convert(helper: BaseViewHolder, item: GiftListItem?) {
        val item = item ?: return
        val giftList = helper.getView<RecyclerView>(R.id.giftList)
        helper.getView<TextView>(R.id.tvGiftType).text = item.giftType
        helper.getView<TextView>(R.id.tvGiftName).text = item.giftName
        // A recycled row keeps its nested adapter, so the adapter and its click listener are made
        // only on a row's first bind; later binds just swap in the new gift list.
        if (giftList?.adapter == null) {
            giftList.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            val childAdapter = GoodsGiftItemAdapter(item.giftList)
            giftList.adapter = childAdapter
            childAdapter.setOnItemClickListener { adapter, view, position ->
                val giftItem = adapter?.getItem(position) as GoodsGiftItem
                Navigation.toGoodsDetailPage("${giftItem.giftID}", brandNew = giftItem.brandNew)
            }
        } else {
            val adapter = giftList.adapter as GoodsGiftItemAdapter
            adapter.setNewData(item.giftList)
        }
        helper.addOnClickListener(R.id.promotionGoodsLayout)
        // The guide area is clickable only when detail has text; blank detail hides its label and
        // arrow.
        if (!item.detail.isNullOrBlank()) {
            helper.getView<View>(R.id.tvUserGuide).visibility = View.VISIBLE
            helper.getView<View>(R.id.userGuideArrowIcon).visibility = View.VISIBLE
            helper.addOnClickListener(R.id.userGuideLayout)
        } else {
            helper.getView<View>(R.id.tvUserGuide).visibility = View.GONE
            helper.getView<View>(R.id.userGuideArrowIcon).visibility = View.GONE
        }
        // Both branches set visibility so a recycled row does not keep the last group's state; a
        // null hasGoods counts as false.
        if (item.hasGoods == true) {
            helper.getView<View>(R.id.promotionGoodsLayout).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.promotionGoodsLayout).visibility = View.GONE
        }
    }
}

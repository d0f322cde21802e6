/*
 * Binds one shop section of an order detail: the shop name, an optional logistics hint and a
 * nested vertical list of that shop's goods. The owner sets the three public fields, and every
 * bind copies them onto the nested goods adapter, so a change reaches only rows bound afterwards.
 * That nested adapter is built once per row view and then reused for whichever shop the view
 * shows. Tapping a goods row that is not a giveaway opens its goods detail page and records a
 * tracking event.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.common.widget.recyclerview.OrderGoodsItemDecoration
import com.obmetia.cdflehu.deal.module.order.bean.DetailList
import com.obmetia.cdflehu.deal.module.order.bean.OrderGoodsEntity
import com.obmetia.cdflehu.deal.module.order.bean.OrderGoodsSectionEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * @Description 订单详情
 */
class OrderDetailAdapter(
    data: List<DetailList>,
    resID: Int = R.layout.order_shop_layout
) : BaseQuickAdapter<DetailList, BaseViewHolder>(resID, data) {
    /**
     * Handed to each nested goods adapter on bind; while it is null, no refund handler is passed
     * down.
     */
    var refundOnClick: ((OrderGoodsEntity) -> Unit)? = null
    var showRefund: Boolean = true
    var buyMode: String? = null

    override fun convert(helper: BaseViewHolder, item: DetailList?) {
        val tvStatus = helper.getView<TextView>(R.id.tvStatus)
        val recyclerViewGoods = helper.getView<RecyclerView>(R.id.recyclerViewGoods)
        val tvReturnHint = helper.getView<TextView>(R.id.tvReturnHint)
        val viewDiv: View = helper.getView(R.id.viewDiv)
        // This adapter always hides the divider and the status here and never shows them.
        viewDiv.visibility = View.GONE
        tvStatus.visibility = View.GONE
        item?.let {
            helper.setText(R.id.tvShopName, it.merchantName)
            var adapter: RecyclerView.Adapter<*>? = recyclerViewGoods.adapter
            // A recycled row is reset to GONE, so a hint from another shop is never left showing.
            if (it.logisticsControl.isNullOrEmpty()) {
                tvReturnHint.visibility = View.GONE
            } else {
                tvReturnHint.visibility = View.VISIBLE
                tvReturnHint.text = it.logisticsControl
            }

            // This setup runs only on a view's first bind, because calling addItemDecoration on
            // every bind would stack one more decoration each time.
            if (adapter == null) {
                val linearLayoutManager = LinearLayoutManager(mContext)
                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                recyclerViewGoods.layoutManager = linearLayoutManager
                recyclerViewGoods.addItemDecoration(OrderGoodsItemDecoration())
                val goodsAdapter = OrderDetailGoodsAdapter(emptyList())
                recyclerViewGoods.adapter = goodsAdapter
                adapter = recyclerViewGoods.adapter
            }
            (adapter as OrderDetailGoodsAdapter).showRefund = showRefund
            adapter.refundOnClick = refundOnClick
            // The click handler casts each nested item to OrderGoodsSectionEntity. It reads
            // buyMode when the tap happens, not when the row is bound.
            adapter.setOnItemClickListener { adapter, view, position ->
                val goodsInfo = adapter.getItem(position) as OrderGoodsSectionEntity
                val goodsEntity = goodsInfo.t
                // Giveaways and goods with an empty goodsId ignore taps. A goods with parentGoods
                // opens its parent's id, so a child "B" under parent "A" goes to "A".
                if(goodsEntity!=null && goodsEntity.giveaway == false && goodsEntity.goodsId.isNotEmpty()){
                    val goodsId = if(goodsEntity.parentGoods != null) goodsEntity.parentGoods?.goodsId else goodsEntity.goodsId
                    goodsId?.let {it->
                        Navigation.toGoodsDetailPage(it, purchaseType = buyMode,leFoxId = goodsEntity.leFoxID
                                ,brandNew = goodsEntity.brandNew)
                        // This call needs mContext to be a BaseActivity.
                        DealTrack.orderCommodityClick(mContext as BaseActivity, goodsEntity.brandCode,goodsEntity.leFoxID.toString())
                    }
                }

            }
            // The data is set last, so the rows it builds already see the showRefund and
            // refundOnClick copied above.
            adapter.setNewData(item.goodsList2)
        }

    }
}

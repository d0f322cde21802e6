/*
 * Binds one refund-selection row per shop: it shows the merchant name, an optional hint, and a
 * nested list of that shop's goods. Each row reuses one RefundSelectGoodsAdapter on its nested
 * RecyclerView. Each bind replaces that adapter's check listener so it works on the current shop
 * item. A tap on a goods item sets selectRefund on the goods it affects and reports each one
 * through mCheckClickListener. The nested list is then reloaded.
 */
package com.obmetia.cdflehu.deal.module.refund.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.widget.recyclerview.RefundSelectGoodsItemDecoration
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsEntity
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsRespItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RefundSelectShopAdapter(data: List<RefundSelectGoodsRespItem>,
                              resID : Int = R.layout.item_refund_select_item):BaseQuickAdapter<RefundSelectGoodsRespItem, BaseViewHolder>(resID, data) {

    /**
     * Called once for every goods entity whose selectRefund was changed, with the new checked
     * state; the entity can be null.
     */
    var mCheckClickListener: ((RefundSelectGoodsEntity?, Boolean) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: RefundSelectGoodsRespItem?) {

        // Views are recycled between shops, so the divider, status and hint are hidden on every
        // bind before the item decides what to show.
        helper?.getView<View>(R.id.viewDiv)?.visibility = View.GONE
        helper?.getView<TextView>(R.id.tvStatus)?.visibility = View.GONE

        val recyclerViewGoods = helper?.getView<RecyclerView>(R.id.recyclerViewGoods)
        val tvReturnHint = helper?.getView<TextView>(R.id.tvReturnHint)
        tvReturnHint?.visibility = View.GONE

        item?.let {
            helper.setText(R.id.tvShopName, it.merchantName)

            // The whole shop is refunded together when cancelType is 0 and it has more than one
            // goods. For example, with three goods, checking any one checks all three.
            val checkByDefault = it.cancelType == 0 && it.goodsList2.size > 1

            // The nested adapter, layout manager and decoration are created only on a holder's
            // first bind, so decorations do not pile up when a row is recycled.
            var adapter = recyclerViewGoods?.adapter
            if (adapter == null) {
                val layoutManager = LinearLayoutManager(mContext)
                layoutManager.orientation = RecyclerView.VERTICAL
                recyclerViewGoods?.layoutManager = layoutManager
                adapter = RefundSelectGoodsAdapter(emptyList())
                recyclerViewGoods?.addItemDecoration(RefundSelectGoodsItemDecoration())
                recyclerViewGoods?.adapter = adapter
            }

            if (checkByDefault) {
                tvReturnHint?.visibility = View.VISIBLE
                tvReturnHint?.text = it.noParticalRefundNote
            } else {
                tvReturnHint?.visibility = View.GONE
            }

            (adapter as RefundSelectGoodsAdapter?)?.apply {
                // The listener is replaced on each bind, so it captures the shop item currently
                // shown in this holder.
                mCheckClickListener = { _, goods, checked ->
                    if (checkByDefault) {
                        // 全选 -- 同店的所有商品都选定退款
                        it.goodsList2.forEach { entity ->
                            entity.t?.selectRefund = checked
                            this@RefundSelectShopAdapter.mCheckClickListener?.invoke(entity.t, checked)
                        }
                    } else {
                        // 其它，需要额外处理套装和活动
                        if (goods != null && (goods.linkedGoods?.size ?: 0) >= 2) {
                            // 搜索本套装下的所有商品
                            val linkedGoods = java.util.ArrayList<String>()
                            // Collects the keys of every goods reachable through linkedGoods,
                            // starting from the tapped one.
                            findLink(goods.key, linkedGoods, it)
                            // 已涉及的活动id，避免重复提示
                            val activities = java.util.ArrayList<String>()
                            for (k in linkedGoods) {
                                // Keys that no longer match a goods entry in this shop are
                                // skipped.
                                val g = it.goodsList2.find { item -> item.t?.key == k } ?: continue
                                val good = g.t ?: continue

                                good.selectRefund = checked
                                this@RefundSelectShopAdapter.mCheckClickListener?.invoke(good, checked)

                                // Each goods lists only activity names not already named for an
                                // earlier goods in this tap.
                                var toast = ""
                                good.linkedActivities?.forEach { activity ->
                                    val activityId = activity.activityId ?: return@forEach
                                    if (!activities.contains(activityId)) {
                                        toast += "${activity.activityName},"
                                        activities.add(activityId)
                                    }
                                }
                                // Shown only when checking and the set has more than one goods.
                                // The trailing comma is cut, so "A,B," becomes "A,B".
                                if (toast.isNotEmpty() && linkedGoods.size > 1 && checked) {
                                    toast = toast.substring(0, toast.length - 1)
                                    showToast("该商品参与了$toast，相关商品将一并退款", mContext)
                                }
                            }
                        }else {
                            // A goods with fewer than two linked goods is toggled on its own.
                            goods?.selectRefund = checked
                            this@RefundSelectShopAdapter.mCheckClickListener?.invoke(goods, checked)
                        }
                    }
                    setNewData(it.goodsList2)
                }

                // Shows this shop's goods in the nested list.
                setNewData(it.goodsList2)
            }
        }
    }

    // 从当前的商品递归查找其关联商品
    private fun findLink(key: String?, refundGoods: java.util.ArrayList<String>, data: RefundSelectGoodsRespItem?) {
        // An empty or null key stops the search for that branch.
        if (key.isNullOrEmpty()) {
            return
        }
        // A visited key returns at once, so links that form a cycle, such as A to B and B to A,
        // end.
        if (refundGoods.contains(key)) {
            return
        }

        // A key is added only if it matches a goods in this shop's goodsList2.
        val act = data?.goodsList2?.find { it.t?.key == key }
        act?.let {
            refundGoods.add(key)
            it.t?.linkedGoods?.forEach { good ->
                if (key != good.key) {
                    findLink(good.key, refundGoods, data)
                }
            }
        }
    }
}

/*
 * Shows the refund for out-of-stock goods of one order and lets the user submit it. initData reads
 * the order ids from the intent and asks RefundViewModel for the refund amount. The observer on
 * refundGoodsAmount fills the goods list, the amount, an optional re-confirm block and a points
 * list, and only then makes the refund button visible. A click on that button groups the loaded
 * goods keys by merchant and sends them through refundGoods. The observer on that result posts an
 * event, then either closes the page or opens RefundDetailActivity.
 */
package com.obmetia.cdflehu.deal.module.refund

import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.widget.recyclerview.RefundSelectGoodsItemDecoration
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundDetailPointAdapter
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundGoodsAmountAdapter
import com.obmetia.cdflehu.deal.module.refund.bean.GoodsListItem
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsIdList
import com.obmetia.cdflehu.deal.module.refund.vm.RefundViewModel

class RefundOutOfStockAmountActivity : BaseVMActivity<RefundViewModel>() {
    /**
     * Read from the intent in initData, then used in both requests and passed on to the detail
     * page.
     */
    var orderId: String? = null
    /**
     * Never used in a request here; it is only forwarded to RefundDetailActivity.
     */
    private var ancestorOrderId: String? = null
    override fun getPageName(): String {
        return "refund_apply"
    }
    override fun getLayoutId(): Int
        = R.layout.refund_out_of_stock_activity

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            text = this@RefundOutOfStockAmountActivity.resources?.getString(R.string.refund_out_of_stock_title)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
            }
        findViewById<RecyclerView>(R.id.recyclerViewGoods).apply {
            layoutManager = LinearLayoutManager(this@RefundOutOfStockAmountActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewGoods).addItemDecoration(
            RefundSelectGoodsItemDecoration()
        )
        // The adapter starts with an empty list; the refundGoodsAmount observer replaces its data
        // with setNewData.
        findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = refundGoodsAmountAdapter
        findViewById<View>(R.id.viewDiv).visibility = View.GONE
        findViewById<TextView>(R.id.tvStatus).visibility = View.GONE

        findViewById<TextView>(R.id.tvShopName).apply {
            text = "退款商品"
        }
        findViewById<RecyclerView>(R.id.pointRecycler).apply {
            layoutManager = LinearLayoutManager(this@RefundOutOfStockAmountActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = refundPointAdapter
        }
        findViewById<AppCompatButton>(R.id.btnRefund).apply {
            setOnClickListener {
                val curClickTime = System.currentTimeMillis()
                // Clicks are throttled against the shared last-click time: a click at 1000 ms is
                // sent and one at 1500 ms is dropped, since only 500 ms have passed and the limit
                // is 800.
                if (curClickTime - getLastClickTime() > 800 || this is Checkable) {
                    setLastClickTime(curClickTime)
                    // withDefault makes getValue return a new empty list for an unknown merchant
                    // but does not store it, which is why the list is put back into the map after
                    // adding a key.
                    val groupList = HashMap<String, MutableList<String>>().withDefault { ArrayList() }
                    val refundGoodsIdList = mutableListOf<RefundGoodsIdList>()
                    mViewModel.refundGoodsAmount.value?.let {
                        // Goods with a null t, or with a null or empty merchantId, are left out of
                        // every group.
                        it.goodsList2?.forEach { product ->
                            product.t?.let { goodsItem ->
                                goodsItem.merchantId?.let { shopId ->
                                    if (shopId.isNotEmpty()) {
                                        val shopGoodsIds = groupList.getValue(shopId)
                                        shopGoodsIds.add(goodsItem.key)
                                        groupList[shopId] = shopGoodsIds
                                    }
                                }
                            }
                        }
                        // HashMap iteration order is unspecified, so the order of the groups, and
                        // which one counts as first below, does not follow the order of the goods.
                        groupList.forEach { entry ->
                            refundGoodsIdList.add(RefundGoodsIdList(entry.value, entry.key))
                        }
                    }
                    // Only the first merchant group gets its ids turned into goods items; nothing is changed when there is no group
                    refundGoodsIdList.firstNotNullOfOrNull { refundGoods ->
                        refundGoods.goodsList = refundGoods.goodsIdList.orEmpty().map {
                            GoodsListItem(key = it)
                        }
                        // After this, the first group carries its keys only as GoodsListItem
                        // entries, while any other groups keep their plain id lists.
                        refundGoods.goodsIdList = null
                    }
                    // The amount comes from the data last loaded into the view model, so it is
                    // null if nothing has loaded yet. orderFrom is 3, the same value used when
                    // loading the amount.
                    val req = RefundGoodsAmountReq(list = refundGoodsIdList, orderId = orderId, refundAmount = mViewModel.refundGoodsAmount.value?.refundAmount, orderFrom = 3)
                    mViewModel.refundGoods(req)
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // Both ids come from the "orderId" and "ancestorOrderId" string extras.
        orderId = intent.getStringExtra("orderId")
        ancestorOrderId = intent.getStringExtra("ancestorOrderId")
        // Without an orderId no request is made, so nothing fills the page or shows the refund
        // button.
        if (orderId != null) {
            mViewModel.getRefundAmount(
                RefundGoodsAmountReq(
                    orderId = orderId,
                    orderFrom = 3
                )
            )
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Each new value rebinds every section, so a later reload overwrites what the user saw
        // before.
        mViewModel.refundGoodsAmount.observe(this) {
            it?.let {
                findViewById<AppCompatTextView>(R.id.tvOutHint).apply {
                    text = it.noStockRefundNote
                }
                findViewById<AppCompatButton>(R.id.btnRefund).apply {
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayoutCompat>(R.id.contentLayout).visibility = View.VISIBLE
                refundGoodsAmountAdapter.setNewData(it.goodsList2)
                findViewById<AmountTextView>(R.id.tvAmount).apply {
                    text = it.refundAmount
                }
                // A null reConfirm is treated like false, which hides the confirmation block.
                if (it.reConfirm == true) {
                    findViewById<ConstraintLayout>(R.id.viewConfirm).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvOldAmount).apply {
                        text = it.oldAmount
                    }
                    findViewById<AppCompatTextView>(R.id.tvNewAmount).apply {
                        text = it.newAmount
                    }
                    findViewById<AppCompatTextView>(R.id.tvPriceDifference).apply {
                        text = it.priceDifference
                    }
                    findViewById<AppCompatTextView>(R.id.tvCalculateNote).apply {
                        text = it.calculateNote
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.viewConfirm).visibility = View.GONE
                }
                val pointList = it.integralPostageList
                // A null or empty integralPostageList hides the whole points section, so its
                // adapter keeps its earlier data.
                if (pointList.isNullOrEmpty()) {
                    findViewById<LinearLayoutCompat>(R.id.layoutPoint).visibility = View.GONE
                } else {
                    findViewById<LinearLayoutCompat>(R.id.layoutPoint).visibility = View.VISIBLE
                    refundPointAdapter.setNewData(pointList)
                }
            }
        }
        mViewModel.refundGoods.observe(this) {
            it?.let {
                // The success event is posted before this page closes or navigates.
                EventBusUtils.notifyEvent(EventType.REFUND_SEND_SUCCESS, "", "")
                // The result is a list of refund ids. With more than one id, the page only closes.
                // With one id, it opens the detail page for it[0], passing the order ids along.
                if (it.size > 1) {
                    finish()
                } else {
                    startActivity(
                        Intent(this, RefundDetailActivity::class.java).putExtra(
                            "orderId",
                            orderId
                        ).putExtra("refund_id", it[0]).putExtra("ancestorOrderId", ancestorOrderId)
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Created empty when the activity is constructed and filled by the amount observer.
     */
    private val refundGoodsAmountAdapter: RefundGoodsAmountAdapter = RefundGoodsAmountAdapter(listOf(), true)
    /**
     * Only shown with data when the loaded response has at least one integralPostageList entry.
     */
    private val refundPointAdapter: RefundDetailPointAdapter = RefundDetailPointAdapter(listOf())
}

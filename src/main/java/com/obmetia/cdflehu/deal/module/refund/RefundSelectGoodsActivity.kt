/*
 * Shows an order's refundable goods grouped by merchant, lets the user tick them, and forwards the
 * ticked goods to the refund amount screen. initData reads the order ids from the intent and asks
 * the view model for the list. The observer pushes that list into the adapter. Each tick change
 * comes back through invoke, which records it in map and enables Next when anything is ticked. The
 * Next click turns map into per-merchant id lists and starts RefundGoodsAmountActivity. A
 * REFUND_SEND_SUCCESS event closes the screen.
 */
package com.obmetia.cdflehu.deal.module.refund

import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundSelectShopAdapter
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsIdList
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsEntity
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsResp
import com.obmetia.cdflehu.deal.module.refund.vm.RefundViewModel

class RefundSelectGoodsActivity : BaseVMActivity<RefundViewModel>(),
    (RefundSelectGoodsEntity?, Boolean) -> Unit {

    override fun getLayoutId() = R.layout.refund_select_activity

    /**
     * Starts empty and receives its rows only when refundGoodsData emits a non-null list.
     */
    private val adapter = RefundSelectShopAdapter(emptyList())

    /**
     * Read from the intent in initData; if it is null, no list is requested and the request built
     * on Next carries a null order id.
     */
    private var orderId: String? = null

    private var ancestorOrderId: String? = null

    /**
     * Maps merchantId to (goods key to checked). withDefault only affects getValue: for an unknown
     * merchant it returns a new empty map without storing it, which is why invoke assigns the
     * result back.
     */
    val map by lazy { HashMap<String, HashMap<String, Boolean>>().withDefault { hashMapOf() } }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            text = resources?.getString(R.string.refund_select_title)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerViewGoods).apply {
            val linearLayoutManager = LinearLayoutManager(this@RefundSelectGoodsActivity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            layoutManager = linearLayoutManager
        }
        // Registering this activity as the check listener routes every tick change from the
        // adapter into invoke.
        adapter.mCheckClickListener = this
        findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = adapter
        findViewById<AppCompatButton>(R.id.btnNext).apply {
            // Disabled until invoke sees at least one ticked goods.
            isEnabled = false
            // 防止双击
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    val nowTime = System.currentTimeMillis()
                    // A click counts only if more than 800 ms have passed since the last accepted
                    // one; with the last at 1000 ms, a click at 1500 is ignored and one at 1900
                    // goes through and becomes the new reference.
                    if (nowTime - this@apply.getLastClickTime() > 800 || this@apply is Checkable) {
                        this@apply.setLastClickTime(nowTime)
                        val attemptData = ArrayList<RefundGoodsIdList>()
                        // Unticked goods stay in map as false, so each merchant keeps only its
                        // true keys and merchants left empty are dropped; {m1: {a: true, b:
                        // false}, m2: {c: false}} gives one entry, m1 with [a].
                        map.forEach { (shop, mutableMap) ->
                            val goodsId = ArrayList<String>()
                            mutableMap.forEach { if (it.value) goodsId.add(it.key) }
                            if (goodsId.size > 0) {
                                attemptData.add(RefundGoodsIdList(goodsId, shop))
                            }
                        }
                        // Nothing ticked means no navigation.
                        if (attemptData.size == 0) {
                            return
                        }
                        startActivity(
                            Intent(
                                this@RefundSelectGoodsActivity,
                                RefundGoodsAmountActivity::class.java
                            )
                                .putExtra(
                                    "refund_data",
                                    RefundGoodsAmountReq(attemptData, orderId)
                                )
                                .putExtra("ancestorOrderId", ancestorOrderId)
                        )
                    }
                }
            })
        }
    }

    override fun initData() {
        super.initData()
        orderId = intent.getStringExtra("orderId")
        ancestorOrderId = intent.getStringExtra("ancestorOrderId")
        orderId?.let {
            mViewModel.getRefundSelectList(it)
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Null emissions are skipped, so the adapter keeps its previous rows.
        mViewModel.refundGoodsData.observe(this) {
            if (it != null) {
                adapter.setNewData(it)
            }
        }
    }

    /**
     * Called by the adapter on each tick change. Items lacking key or merchantId are not stored,
     * but the button state is still recomputed from what map already holds.
     */
    override fun invoke(item: RefundSelectGoodsEntity?, checked: Boolean) {
        if (item?.key != null && item.merchantId != null) {
            // Ticking goods g1 of merchant m1 for the first time stores m1 -> {g1: true};
            // unticking it later keeps the entry as g1: false.
            map[item.merchantId] = map.getValue(item.merchantId).also { it[item.key] = checked }
        }
        // Ends true when any stored value under any merchant is true, so unticking the last ticked
        // goods disables Next again.
        var enable = false
        map.forEach {
            it.value.forEach {
                if (it.value) {
                    enable = true
                    return@forEach
                }
            }
            if (enable) {
                return@forEach
            }
        }
        findViewById<AppCompatButton>(R.id.btnNext).isEnabled = enable
    }

    override fun onMessageEventReceived(messageEvent: MessageEvent) {
        super.onMessageEventReceived(messageEvent)
        when (messageEvent.eventType) {
            // A successful refund submission closes this screen; every other event type is
            // ignored.
            EventType.REFUND_SEND_SUCCESS -> {
                this.finish()
            }
            else -> {}
        }
    }

    override fun getPageName() = "refund_apply"

}

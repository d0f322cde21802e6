/*
 * Loads and shows the goods and amount for a refund request, then submits it. initData reads a
 * RefundGoodsAmountReq from the "refund_data" extra and asks the view model for the amount. The
 * refundGoodsAmount observer fills the goods list, the amount, an optional re-confirm price panel
 * and a point list, and stores refundAmount. A tap on the refund button copies that stored amount
 * into the request and calls refundGoods. The refundGoods observer then broadcasts
 * REFUND_SEND_SUCCESS and either closes the screen or opens RefundDetailActivity.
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.widget.recyclerview.RefundSelectGoodsItemDecoration
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundDetailPointAdapter
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundGoodsAmountAdapter
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountResp
import com.obmetia.cdflehu.deal.module.refund.vm.RefundViewModel

class RefundGoodsAmountActivity : BaseVMActivity<RefundViewModel>() {

    private val refundGoodsAmountAdapter: RefundGoodsAmountAdapter = RefundGoodsAmountAdapter(listOf())

    /**
     * Holds the amount from the latest amount response. It stays null until the first response
     * arrives, and the click handler sends whatever value it holds at that moment.
     */
    var refundAmount:String? = null
    private val refundPointAdapter: RefundDetailPointAdapter = RefundDetailPointAdapter(listOf())

    /**
     * Read from the intent in initData. When it is absent, no amount is requested and refund
     * button taps do nothing.
     */
    var parcelableExtra : RefundGoodsAmountReq? = null
    /**
     * Only passed on to RefundDetailActivity when a single entry comes back from the submit.
     */
    private var ancestorOrderId : String? = null

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply{
            text = this@RefundGoodsAmountActivity.resources?.getString(R.string.refund_goods_amount_title)
            this.setVisibility(View.VISIBLE)
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recyclerViewGoods).layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recyclerViewGoods).addItemDecoration(RefundSelectGoodsItemDecoration())
        findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = refundGoodsAmountAdapter
        // Reuses the shop header layout as a goods section: the divider and status are hidden and
        // the name gets a fixed label.
        findViewById<View>(R.id.viewDiv).visibility = View.GONE
        findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
        findViewById<TextView>(R.id.tvShopName).text = "退款商品"

        findViewById<RecyclerView>(R.id.pointRecycler).layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        findViewById<RecyclerView>(R.id.pointRecycler).adapter = refundPointAdapter
        findViewById<ConstraintLayout>(R.id.shopLayout).setBackgroundResource(R.drawable.shape_white_bg_radius_4)


        findViewById<AppCompatButton>(R.id.btnRefund).let { btn ->
            btn.setOnClickListener(View.OnClickListener {
                // Ignore repeated taps within 800 ms
                val currentTime = System.currentTimeMillis()
                // The time guard applies only while the button is not Checkable, and lastClickTime
                // is updated only for accepted taps; e.g. taps at 1000 ms and 1500 ms differ by
                // 500, which is not over 800, so the second tap is dropped.
                if ((currentTime - btn.lastClickTime) > 800 || btn is Checkable) {
                    btn.lastClickTime = currentTime
                    parcelableExtra?.let {
                        // Makes the submitted request carry the amount from the server response
                        // rather than any amount already in the extra.
                        it.refundAmount = refundAmount
                        mViewModel.refundGoods(it)
                    }
                }
            })
        }
    }

    override fun initData() {
        super.initData()
        // getParcelableExtra yields null when the key is missing.
        parcelableExtra = intent.getParcelableExtra<RefundGoodsAmountReq>("refund_data")
        ancestorOrderId = intent.getStringExtra("ancestorOrderId")
        parcelableExtra?.let {
            mViewModel.getRefundAmount(it)
        }
    }


    override fun initDataObserver() {
        super.initDataObserver()

        // Bound to the activity lifecycle, so updates stop after the screen is destroyed.
        mViewModel.refundGoodsAmount.observe(this as LifecycleOwner, Observer<RefundGoodsAmountResp> {
            it?.let {
                // The button and the content are revealed only after a non-null amount response.
                findViewById<AppCompatButton>(R.id.btnRefund).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.contentLayout).visibility = View.VISIBLE
                refundAmount = it.refundAmount
                refundGoodsAmountAdapter.setNewData(it.goodsList2)
                findViewById<AmountTextView>(R.id.tvAmount).text = it.refundAmount
                // reConfirm is nullable, so a null value is treated like false and the panel is
                // hidden.
                if(it.reConfirm == true) {
                    findViewById<ConstraintLayout>(R.id.viewConfirm).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvOldAmount).text = it.oldAmount
                    findViewById<AppCompatTextView>(R.id.tvNewAmount).text = it.newAmount
                    findViewById<AppCompatTextView>(R.id.tvPriceDifference).text = it.priceDifference
                    findViewById<AppCompatTextView>(R.id.tvCalculateNote).text = it.calculateNote
                } else {
                    findViewById<ConstraintLayout>(R.id.viewConfirm).visibility = View.GONE
                }
                // For a null or empty list, only the section is hidden; the adapter keeps its
                // previous data.
                if (it.integralPostageList.isNullOrEmpty().not()) {
                    findViewById<LinearLayoutCompat>(R.id.layoutPoint).visibility = View.VISIBLE
                    refundPointAdapter.setNewData(it.integralPostageList)
                } else {
                    findViewById<LinearLayoutCompat>(R.id.layoutPoint).visibility = View.GONE
                }
            }
        })
        mViewModel.refundGoods.observe(this as LifecycleOwner, Observer {
            it?.let {
                // Broadcast before either branch, so listeners hear about the success whether the
                // screen closes or navigates.
                EventBusUtils.notifyEvent(
                    EventType.REFUND_SEND_SUCCESS, "", ""
                )
                // When more than one entry comes back, the screen just closes. Otherwise the first
                // entry becomes "refund_id" for the detail screen.
                if (it.size > 1) {
                    finish()
                } else {
                    startActivity(
                        Intent(
                            this@RefundGoodsAmountActivity,
                            RefundDetailActivity::class.java
                        ).putExtra("orderId", parcelableExtra?.orderId)
                            .putExtra("refund_id", it.get(0))
                            .putExtra("ancestorOrderId", ancestorOrderId)
                    )
                    // Finishing after starting the detail screen removes this form from the back
                    // stack.
                    finish()
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.refund_goods_amount_activity
    }

    /**
     * Name reported for this screen.
     */
    override fun getPageName(): String {
        return "refund_apply"
    }
}

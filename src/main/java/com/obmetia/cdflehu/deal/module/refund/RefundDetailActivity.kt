/*
 * Shows the detail page of one refund. initView sets up the title bar, three vertical lists
 * (progress, refunded goods, points/postage) and pull-to-refresh, and may open a push-settings
 * dialog the first time. initData reads the order and refund ids from the launching intent and
 * asks RefundViewModel for the detail. initDataObserver fills the views each time refundDetail
 * emits a non-null value. Pull-to-refresh runs initData again, and both a successful load and
 * showError stop the refresh header.
 */
package com.obmetia.cdflehu.deal.module.refund

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.AppInfoUtil
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.common.widget.recyclerview.RefundSelectGoodsItemDecoration
import com.obmetia.cdflehu.deal.module.order.view.PushSettingDialog
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundDetailPointAdapter
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundDetailProgressAdapter
import com.obmetia.cdflehu.deal.module.refund.adapter.RefundGoodsAmountAdapter
import com.obmetia.cdflehu.deal.module.refund.bean.RefundDetailReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsSectionEntity
import com.obmetia.cdflehu.deal.module.refund.vm.RefundViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject

class RefundDetailActivity : BaseVMActivity<RefundViewModel>() {
    /**
     * Created again on every detail emission. The goods and point adapters below are created once
     * with empty lists and refilled with setNewData.
     */
    private var progressAdapter: RefundDetailProgressAdapter? = null
    private val refundGoodsAmountAdapter = RefundGoodsAmountAdapter(emptyList())
    private val refundPointAdapter = RefundDetailPointAdapter(emptyList())

    /**
     * Both ids are filled in initData. orderId goes into the detail request, while ancestorOrderId
     * is used only in getTrackProperties.
     */
    private var orderId: String? = null
    private var ancestorOrderId: String? = null
    override fun getLayoutId(): Int
        = R.layout.refund_detail_activity

    override fun initView() {
        super.initView()
        val titleBar = findViewById<View>(R.id.titleBar)
        val tvCenter = titleBar.findViewById<TextView>(R.id.tvCenter)
        tvCenter.text = resources?.getString(R.string.refund_detail_title)
        tvCenter.visibility = View.VISIBLE

        titleBar.findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerViewProgress).layoutManager = layoutManager

        val layoutManager2 = LinearLayoutManager(this)
        layoutManager2.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerViewGoods).layoutManager = layoutManager2
        findViewById<RecyclerView>(R.id.recyclerViewGoods).addItemDecoration(
            RefundSelectGoodsItemDecoration()
        )
        findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = refundGoodsAmountAdapter
        refundGoodsAmountAdapter.setOnItemClickListener { adapter, view, position ->
            val entry = adapter.getItem(position) as RefundSelectGoodsSectionEntity
            val goodsEntity = entry.t
            if (goodsEntity != null && goodsEntity.giveaway == false && goodsEntity.goodsId.isNotEmpty()) {
                // Gifts are not clickable; child goods open their parent's detail page
                val goodId = if (goodsEntity.parentGoods != null) goodsEntity.parentGoods?.goodsId else goodsEntity.goodsId
                // If parentGoods exists but its goodsId is null, the click does nothing: no
                // navigation and no tracking event.
                if (goodId != null) {
                    Navigation.toGoodsDetailPage(
                        goodId,
                        leFoxId = goodsEntity.leFoxID,
                        brandNew = goodsEntity.brandNew
                    )

                    // The click is tracked only after navigation has been requested, so clicks
                    // that do not navigate are never tracked.
                    DealTrack.orderCommodityClick(
                        this,
                        goodsEntity.brandCode,
                        goodsEntity.leFoxID.toString()
                    )
                }
            }

        }

        // The goods section's header is adjusted here: the divider, status and reason views are
        // hidden, and the shop-name slot gets a fixed title.
        findViewById<View>(R.id.viewDiv).visibility = View.GONE
        findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
        findViewById<TextView>(R.id.tvShopName).text = "退款商品"
        findViewById<AppCompatTextView>(R.id.tvReason).visibility = View.GONE

        val lm3 = LinearLayoutManager(this)
        lm3.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.pointRecycler).layoutManager = lm3
        findViewById<RecyclerView>(R.id.pointRecycler).adapter = refundPointAdapter

        findViewById<ConstraintLayout>(R.id.shopLayout).setBackgroundResource(R.drawable.shape_white_bg_radius_4)
        initRefreshLayout()

        // This runs on every initView, but the persisted flag checked inside showPushSetDialog
        // keeps the dialog to the first time.
        showPushSetDialog()
    }

    override fun initData() {
        super.initData()
        orderId = intent.getStringExtra("orderId")
        ancestorOrderId = intent.getStringExtra("ancestorOrderId")
        val refundId = intent.getStringExtra("refund_id")
        // refundId may be null if the extra is missing, and the request is still sent.
        // Pull-to-refresh comes back here, so it reloads the same refund from the same intent
        // extras.
        mViewModel.getRefundDetail(RefundDetailReq(orderId, refundId))
    }

    private fun showPushSetDialog() {
        // Shown only once; the flag is persisted after showing
        if ((KVUtils.getData("push_setting_refund_dialog", false) as Boolean).not()) {
            val dialog = PushSettingDialog(this, "refundRequest")
            // Confirm sends the chosen switches to the view model and records one tracking event
            // per switch, labelled on or off. If the system-level push check then fails, it opens
            // the app's notification settings.
            dialog.setConfirmClickListener { switch, source ->
                mViewModel.pushSetting(switch)
                this.apply {
                    switch?.forEach {
                        CommonTrackUtil.trackPushSetClick(
                            this,
                            it.switchName,
                            if (it.on) "开" else "关"
                        )
                    }
                }

                if (
                    !AppInfoUtil.checkPushSwitchStatus(this)
                ) {
                    AppInfoUtil.go2AppNotificationSettings(this)
                }
            }
            // Reject passes its value to pushSetting, but it sends no tracking events and never
            // opens the settings.
            dialog.setRejectClickListener {
                mViewModel.pushSetting(it)
            }
            dialog.show(supportFragmentManager)
            // The flag is saved right after show(), before the user picks anything, so closing the
            // dialog without a choice still stops it from appearing again.
            KVUtils.asyncSaveData("push_setting_refund_dialog", true)
        }

    }

    override fun initDataObserver() {
        super.initDataObserver()
        // A null value is ignored, so the content stays hidden and the refresh header is not
        // stopped here. viewContent becomes visible only after the first non-null detail arrives.
        mViewModel.refundDetail.observe(this) {
            if (it != null) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                findViewById<LinearLayoutCompat>(R.id.viewContent).visibility = View.VISIBLE
                progressAdapter = RefundDetailProgressAdapter(it.progressList)
                findViewById<RecyclerView>(R.id.recyclerViewProgress).adapter = progressAdapter

                refundGoodsAmountAdapter.setNewData(it.goodsList2)
                findViewById<AmountTextView>(R.id.tvAmount).text = it.refundAmount

                // When reConfirm is true, the confirmation panel shows the old and new amounts,
                // the difference and the calculation note. When it is false or null, the panel is
                // hidden, so a reload without reConfirm hides it again.
                if (it.reConfirm == true) {
                    findViewById<ConstraintLayout>(R.id.viewConfirm).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvOldAmount).text =
                        it.oldAmount
                    findViewById<AppCompatTextView>(R.id.tvNewAmount).text =
                        it.newAmount
                    findViewById<AppCompatTextView>(R.id.tvPriceDifference).text =
                        it.priceDifference
                    findViewById<AppCompatTextView>(R.id.tvCalculateNote).text =
                        it.calculateNote
                } else {
                    findViewById<ConstraintLayout>(R.id.viewConfirm).visibility = View.GONE
                }


                // A null or empty integralPostageList hides the points section without clearing
                // the adapter, so older rows stay in it unseen.
                if (it.integralPostageList == null || it.integralPostageList.isEmpty()) {
                    findViewById<LinearLayoutCompat>(R.id.layoutPoint).visibility = View.GONE
                } else {
                    findViewById<LinearLayoutCompat>(R.id.layoutPoint).visibility = View.VISIBLE
                    refundPointAdapter.setNewData(it.integralPostageList)
                }

            }
        }
    }


    /**
     * findViewById is null-checked here, so these calls do nothing if the layout has no
     * refreshLayout.
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(
            LHRefreshLottieHeader(
                this
            )
        )
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            initData()
        }
    }

    /**
     * Stopping the refresh here means a failed reload does not leave the header spinning.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    override fun getTrackProperties(): JSONObject {
        return super.getTrackProperties().apply {
            // Tracking reports the ancestor order id, not orderId. If this runs before initData
            // has read the intent, the value passed to emptyToNA is null.
            put("order_id", ancestorOrderId.emptyToNA())
        }
    }

    override fun getPageName(): String {
        return "refund_detail"
    }
}

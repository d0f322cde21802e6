/*
 * Shows a bottom sheet listing OrderLimitGoodsInfo rows under a fixed title and lets the caller
 * react both to confirmation and to the dialog closing. initView builds the adapter, adds a thin
 * divider decoration, and wires the close and confirm buttons. Finally it registers the dialog
 * itself as the base class's dismiss listener, and onDismiss forwards to the callback set through
 * setOnDismissListener. Confirm runs its no-argument callback before dismiss() is called.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.base.widget.recycleview.RcySuperItemDecoration
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.adapter.OrderLimitDialogAdapter
import com.obmetia.cdflehu.deal.module.order.bean.OrderLimitGoodsInfo
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class OrderLimitDialog(
    val mContext: Context,
    val data: List<OrderLimitGoodsInfo>?,
) : BaseDialogFragment(), BaseDialogFragment.DialogDismissListener {
    override fun getLayoutId() = R.layout.order_confirm_limit_goods_remove_dialog
    private var dataList: List<OrderLimitGoodsInfo>? = data
    var mAdapter: OrderLimitDialogAdapter? = null
    private var mConfirmClickListener: (() -> Unit)? = null
    private var mDismissListener: (() -> Unit)? = null
    override fun setDialogStyle(): Int = R.style.BaseBottomDialogStyle
    override fun setMaxHeightPercent(): Float = -1f
    override fun setGravity(): Int = Gravity.BOTTOM
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.bg_02_f5f5f5)
            .init()
    }
    override fun initView() {
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.apply {
            // The title is a fixed string in code rather than a string resource.
            text = "订单变更"
        }
        // With null data mAdapter stays null and the list shows no rows.
        dataList?.apply {
            mAdapter = OrderLimitDialogAdapter(this)
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        getView()?.findViewById<RecyclerView>(R.id.goodsRecyclerview)!!.layoutManager =
            linearLayoutManager
        // The third argument is 0.6f.getDp() truncated by toInt, so any result below 1 becomes 0
        // and a result of 1.5 becomes 1.
        val startDecoration = RcySuperItemDecoration(
            mContext, 0, 0.6f.getDp().toInt(),
            ContextCompat.getColor(mContext, R.color.color_e6e6e6)
        )
        getView()?.findViewById<RecyclerView>(R.id.goodsRecyclerview)?.addItemDecoration(startDecoration)
        // The decoration is added before the adapter is set; the !! throws if goodsRecyclerview is
        // missing from the layout.
        getView()?.findViewById<RecyclerView>(R.id.goodsRecyclerview)!!.adapter = mAdapter
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mRootView?.findViewById<TextView>(R.id.btnConfirm)?.setOnClickListener {
            mConfirmClickListener?.invoke()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Registered last in initView, so the dismiss forwarding is in place only once the view
        // has been set up.
        setOnDialogDismissListener(this)
    }
    fun setConfirmClickListener(btnClickListener: () -> Unit) {
        mConfirmClickListener = btnClickListener
    }
    fun setOnDismissListener(listener: () -> Unit) {
        mDismissListener = listener
    }
    /**
     * Reached through the DialogDismissListener registration; does nothing if setOnDismissListener
     * was never called.
     */
    override fun onDismiss() {
        mDismissListener?.invoke()
    }
}

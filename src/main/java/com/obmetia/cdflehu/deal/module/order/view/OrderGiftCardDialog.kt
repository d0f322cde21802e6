/*
 * Shows a bottom sheet listing gift cards during order confirmation and hands the confirmed card
 * back to the caller. initView fills the title and subtitle from giftCartInfo, builds the adapter
 * seeded with the amount of the item already flagged selected, then wires the list and both
 * buttons. Tapping a row only records it in mCurrPromotion and re-marks the adapter by amount.
 * Nothing leaves the dialog until confirm flags that item and invokes the callback registered
 * through setConfirmClickListener.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.adapter.OrderGiftCardDialogAdapter
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartInfo
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartListItem
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class OrderGiftCardDialog(
    val mContext: Context,
    private val giftCartInfo: GiftCartInfo?,
    val data: MutableList<GiftCartListItem>?
) : BaseDialogFragment(){
    override fun getLayoutId() = R.layout.order_confirm_discount_dialog_new
    /**
     * Holds the same list reference passed as data; when it is null no adapter is built, the
     * RecyclerView receives a null adapter, and no rows appear.
     */
    private var giftCardList: MutableList<GiftCartListItem>? = data
    var mAdapter: OrderGiftCardDialogAdapter? = null
    private var mConfirmClickListener: ((item: GiftCartListItem?) -> Unit)? = null
    private var mCurrPromotion: GiftCartListItem? = null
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
            text = giftCartInfo?.giftCardTitle
        }
        mRootView?.findViewById<TextView>(R.id.tvSubTitle)?.apply {
            // TextUtils.isEmpty treats null as empty, so a missing subtitle hides the view instead
            // of leaving a blank line.
            if (!TextUtils.isEmpty(giftCartInfo?.giftCardSubTitle)) {
                visibility = View.VISIBLE
                text = giftCartInfo?.giftCardSubTitle
            } else {
                visibility = View.GONE
            }
        }
        giftCardList?.apply {
            // Only the first item flagged selected seeds the adapter; with none, toString on the
            // null amount passes the text "null".
            val selectedItem = firstOrNull { it.isSelected == true }
            mAdapter =
                OrderGiftCardDialogAdapter(
                    this,
                    selectedItem?.giftCardAmount.toString()
                )
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The !! makes a missing fragment view or a layout without discountRecyclerview throw
        // here.
        getView()?.findViewById<RecyclerView>(R.id.discountRecyclerview)!!.layoutManager =
            linearLayoutManager
        getView()?.findViewById<RecyclerView>(R.id.discountRecyclerview)!!.adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mCurrPromotion = adapter?.getItem(position) as GiftCartListItem
            mAdapter?.changeItem(mCurrPromotion!!.giftCardAmount.toString())
        }
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mRootView?.findViewById<TextView>(R.id.btnConfirm)?.setOnClickListener {
            // mCurrPromotion is set only by a row tap, so confirming without one sends null even
            // when an item was preselected. The flag is written on the shared list item, which the
            // preselection lookup reads when a dialog is built again from the same list.
            mCurrPromotion?.isSelected = true
            mConfirmClickListener?.invoke(mCurrPromotion)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
    fun setConfirmClickListener(btnClickListener: (item: GiftCartListItem?) -> Unit) {
        mConfirmClickListener = btnClickListener
    }
}

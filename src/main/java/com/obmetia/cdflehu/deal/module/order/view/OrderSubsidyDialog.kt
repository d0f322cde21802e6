/*
 * Shows a bottom sheet of subsidy options for one promotion and reports the user's choice through
 * a callback. initView takes its title and subtitle from promotionItem and builds
 * SubsidyDialogAdapter from the list, together with the name of the item already marked selected.
 * Each tap stores the item in mCurrPromotion and passes its name to changeItem. Confirm flags that
 * pick, hands it to the listener given to setConfirmClickListener, then dismisses. If no listener
 * was set by then, the choice is not reported.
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
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.obmetia.cdflehu.deal.module.order.adapter.SubsidyDialogAdapter
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class OrderSubsidyDialog(val mContext: Context,
                         val data: List<SubsidyItem>?,
                         private val promotionItem: PromotionItem?,
) : BaseDialogFragment() {
    /**
     * Starts as the same reference as data; because it is public, replacing it before initView
     * changes which items are shown.
     */
    var subsidyList = data
    private var mConfirmClickListener: ((SubsidyItem?) -> Unit?)? = null

    private val layoutId = R.layout.order_confirm_discount_dialog_new

    /**
     * Stays null until a row is tapped, so confirming without a tap passes null to the listener
     * and flags nothing.
     */
    private var mCurrPromotion : SubsidyItem?= null

    var mAdapter : SubsidyDialogAdapter ?= null
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setDialogStyle(): Int {
        return R.style.BaseBottomDialogStyle
    }

    override fun initImmersionBar() {
        ImmersionBar
            .with(this)
            .navigationBarColor(R.color.bg_02_f5f5f5).init()
    }

    override fun initView() {
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.text = promotionItem?.title
        mRootView?.findViewById<TextView>(R.id.tvSubTitle)?.apply {
            // An empty or null subtitle hides the view entirely, so it takes no space.
            if (!TextUtils.isEmpty(promotionItem?.subTitle)) {
                visibility = View.VISIBLE
                text = promotionItem?.subTitle
            } else {
                visibility = View.GONE
            }
        }

        subsidyList?.let {
            // If no item has isSelected set to true, item is null and toString() yields the text
            // "null", which becomes the adapter's selected name.
            val item = subsidyList?.firstOrNull { it.isSelected == true }
            val selectedName = item?.subsidyName.toString()
            mAdapter = SubsidyDialogAdapter(it, selectedName)
        }

        // When data is null, mAdapter was never created, so the list gets no adapter and the item
        // click below is never registered.
        view?.findViewById<RecyclerView>(R.id.discountRecyclerview)?.apply {
            layoutManager = LinearLayoutManager(mContext).apply {
                orientation = RecyclerView.VERTICAL;
            }
            adapter = this@OrderSubsidyDialog.mAdapter
        }

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as SubsidyItem
                mCurrPromotion = item
                mAdapter?.changeItem(item.subsidyName.toString())
        }

        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        mRootView?.findViewById<TextView>(R.id.btnConfirm)?.setOnClickListener {
            // The tapped item is flagged before the callback runs, so the listener receives it
            // with isSelected already true.
            mCurrPromotion?.isSelected = true
            mConfirmClickListener?.let {
            it.invoke(mCurrPromotion)
            }
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setConfirmClickListener(btnClickListener: (SubsidyItem?) -> Unit?) {
        this.mConfirmClickListener = btnClickListener
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return  -1f
    }
}

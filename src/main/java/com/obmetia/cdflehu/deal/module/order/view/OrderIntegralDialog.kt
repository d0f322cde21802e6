/*
 * Shows a bottom sheet of IntegralItem options under the promotion's title and returns the
 * confirmed option to the caller, with an optional rule link. initView seeds the adapter with the
 * integralID of the preselected item, then wires the list, the close and confirm buttons, and the
 * rule link. Row taps only record the item and re-mark the adapter by ID; confirm flags the
 * recorded item, passes it to the confirm callback and dismisses. Both callbacks come from their
 * setters, and a tap before a callback is set invokes nothing.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.order.adapter.OrderIntegralDialogAdapter
import com.obmetia.cdflehu.deal.module.order.bean.IntegralItem
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class OrderIntegralDialog(
    val mContext: Context,
    val data: List<IntegralItem>?,
    val promotionItem: PromotionItem?,
) : BaseDialogFragment(){
    override fun getLayoutId() = R.layout.order_confirm_discount_dialog_new
    private var dataList: List<IntegralItem>? = data
    var mAdapter: OrderIntegralDialogAdapter? = null
    private var mConfirmClickListener: ((item: IntegralItem?) -> Unit)? = null
    private var mRuleClickListener: ((rule: String?) -> Unit)? = null
    private var mCurrPromotion: IntegralItem? = null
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
            text = promotionItem?.title
        }
        dataList?.apply {
            val selectedItem = firstOrNull { it.isSelected == true }
            // Seeds the adapter with the first preselected item's integralID as text; with no
            // selection, or a null ID, the text is "null".
            mAdapter = OrderIntegralDialogAdapter(this, selectedItem?.integralID.toString())
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // Both !! lookups require the fragment view to exist and the layout to contain
        // discountRecyclerview, otherwise they throw.
        getView()?.findViewById<RecyclerView>(R.id.discountRecyclerview)!!.layoutManager =
            linearLayoutManager
        getView()?.findViewById<RecyclerView>(R.id.discountRecyclerview)!!.adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mCurrPromotion = adapter?.getItem(position) as IntegralItem
            mAdapter?.changeItem(mCurrPromotion!!.integralID.toString())
        }
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mRootView?.findViewById<TextView>(R.id.btnConfirm)?.setOnClickListener {
            // Confirming before any row tap sends null, because mCurrPromotion starts null and is
            // not seeded from the preselected item.
            mCurrPromotion?.isSelected = true
            mConfirmClickListener?.invoke(mCurrPromotion)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val rule = mRootView?.findViewById<TextView>(R.id.ingtegralRule)
        // For a null rule, isNotEmpty yields null and == true turns that into false, so both a
        // null and an empty rule hide the link.
        if (promotionItem?.rule?.isNotEmpty() == true) {
            rule?.visibility = View.VISIBLE
            rule?.setOnClickListener {
                // The check above lets promotionItem be read here without a safe call, and the
                // rule text is forwarded unchanged to the rule callback.
                mRuleClickListener?.invoke(promotionItem.rule)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        } else {
            rule?.visibility = View.GONE
        }
    }
    fun setConfirmClickListener(btnClickListener: (item: IntegralItem?) -> Unit) {
        mConfirmClickListener = btnClickListener
    }
    fun setRuleClickListener(ruleClickListener: (rule: String?) -> Unit) {
        mRuleClickListener = ruleClickListener
    }
}

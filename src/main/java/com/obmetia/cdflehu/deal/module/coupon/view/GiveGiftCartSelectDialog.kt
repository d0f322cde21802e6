/*
 * A bottom-aligned dialog fragment that shows the given gift cards in a vertical list and reports
 * check changes and confirm taps to its caller. The adapter is built when the fragment is
 * constructed. initView sets the title, wires the close button, attaches the adapter, passes
 * mCheckClickListener into it and wires a debounced confirm. Because the check listener is copied
 * only once in initView, callers must assign it before the view is initialized. The confirm
 * listener is read at tap time.
 */
package com.obmetia.cdflehu.deal.module.coupon.view

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.adapter.GiftCartSelectAdapter
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCartEntity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GiveGiftCartSelectDialog(logisticsList: MutableList<GiftCartEntity>) : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.item_gift_cart_select_dialog

    private val giftCartSelectAdapter = GiftCartSelectAdapter(logisticsList)

    var mConfirmClickListener:(() -> Unit)? = null

    /**
     * Receives the card whose check state changed and its new state. It reaches the adapter only
     * through the copy made in initView.
     */
    var mCheckClickListener:((currentCheckGiftCart: GiftCartEntity, isCheck:Boolean) -> Unit)? = null

    override fun setDialogStyle(): Int {
        return R.style.BaseFragmentDialog
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return -1f
    }

    override fun initView() {
        super.initView()
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.text = "选择礼品卡"
        mRootView?.findViewById<AppCompatImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val recyclerView = mRootView?.findViewById<RecyclerView>(R.id.recyclerView)
        // Uses activity as the layout manager's context, so this runs only once the fragment is
        // attached.
        val manager = LinearLayoutManager(activity)
        manager.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = manager
        recyclerView?.adapter = giftCartSelectAdapter
        // Copies the current value. A listener assigned after this point never reaches the
        // adapter.
        giftCartSelectAdapter.mCheckClickListener = mCheckClickListener
        mRootView?.findViewById<Button>(R.id.btnConfirm)?.apply {
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Same 800 ms debounce as the other dialogs: a repeat tap inside that window
                    // neither dismisses nor calls the listener.
                    if (currentTimeMillis - (this@apply.getLastClickTime()) > 800 || this@apply is Checkable) {
                        this@apply.setLastClickTime(currentTimeMillis)
                        // Dismisses before notifying, so the callback runs after the dialog has
                        // been asked to close.
                        dismiss()
                        mConfirmClickListener?.invoke()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }

            })
        }
    }

    /**
     * Adds nothing to the base class's data setup.
     */
    override fun initData() {
        super.initData()
    }
}

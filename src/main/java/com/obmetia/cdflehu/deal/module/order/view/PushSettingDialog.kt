/*
 * Shows a bottom-sheet dialog that asks the user which order notifications to allow, building a
 * fixed list of SwitchDetail switches from `from` in initView. The adapter displays that list, and
 * row taps flip each switch's `on` flag in place, so the same objects reach the confirm and reject
 * callbacks. Callers register those callbacks through the two setters before the buttons are
 * tapped; otherwise the buttons only track and dismiss. Each button reports its click to
 * DealTrack, and one exposure event is sent per initView with a title chosen from `from`.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.order.adapter.PushSettingDialogAdapter
import com.gyf.immersionbar.ImmersionBar

/**
 *@description: 推送设置弹框
 */
class PushSettingDialog(val mContext: BaseActivity, val from: String): BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.push_setting_dialog
    }

    /**
     * Replaced in initView; it stays empty when `from` matches neither known value, so the list
     * then shows no rows.
     */
    var switchList: List<SwitchDetail> = emptyList()

    override fun setDialogStyle(): Int {
        return R.style.BaseBottomDialogStyle
    }

    var mAdapter: PushSettingDialogAdapter? = null

    var mCurrSwitch: SwitchDetail? = null

    override fun initImmersionBar() {
        ImmersionBar.with(this).navigationBarColor(R.color.bg_02_f5f5f5).init()
    }

    override fun initView() {
        // Stays empty for an unrecognized `from`, and that empty title is what the exposure event
        // sends.
        var saTitle = ""
        if (from == "paySuccess") {
            // "paySuccess" yields two switches and "refundRequest" yields one, and all of them
            // start switched on.
            switchList = arrayListOf(
                SwitchDetail("order_shipping", true, "您购买的商品开始发货"),
                SwitchDetail("order_sign", true, "您的包裹已签收")
            )
            saTitle = "支付后"
        } else if (from == "refundRequest") {
            switchList = arrayListOf(
                SwitchDetail("order_refund_review_pass", true, "您的退款已经审核通过")
            )
            saTitle = "退款后"
        }

        // The adapter holds this same list instance, so toggles made by row taps are what confirm
        // and reject later pass on.
        mAdapter = PushSettingDialogAdapter(switchList!!)
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        view?.findViewById<RecyclerView>(R.id.settingRecyclerview)!!.layoutManager = manager
        view?.findViewById<RecyclerView>(R.id.settingRecyclerview)!!.adapter = mAdapter
        // A tap inverts that row's flag and redraws the whole list, so a second tap restores it.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val any = adapter?.getItem(position)
            val item = any as SwitchDetail
            item.on = !item.on
            adapter?.notifyDataSetChanged()

        }
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            showToast("可至“我的-设置-通知设置”修改", activity, 1)
            dismiss()
            DealTrack.trackPushSetAllowClick(mContext, "关闭")
        }
        mRootView?.findViewById<TextView>(R.id.tvMore)?.setOnClickListener {
            Navigation.toPushSettingPage()

        }
        mRootView?.findViewById<TextView>(R.id.btnConfirm)?.setOnClickListener {
            // Hands over the list with the user's toggles as they stand, plus an empty string as
            // the notification type.
            mConfirmClickListener?.invoke(switchList, "")
            DealTrack.trackPushSetAllowClick(mContext, "允许")
            dismiss()
        }
        mRootView?.findViewById<TextView>(R.id.tvReject)?.setOnClickListener {
            showToast("可至“我的-设置-通知设置”修改", activity, 1)
            // Reject forces every switch off before the callback runs, so it always receives all
            // flags false, whatever was toggled.
            switchList.forEach {
                it.on = false
            }
            mRejectClickListener?.invoke(switchList)
            DealTrack.trackPushSetAllowClick(mContext, "不允许")
            dismiss()
        }
        DealTrack.trackPushSetExposure(mContext, saTitle)
    }


    /**
     * Stays null until setConfirmClickListener is called; the `?.invoke` skips it when unset.
     */
    private var mConfirmClickListener: ((mList: List<SwitchDetail>,notificationType: String) -> Unit)? = null
    fun setConfirmClickListener(
        btnClickListener: (mList: List<SwitchDetail>,notificationType: String) -> Unit
    ) {
        this.mConfirmClickListener = btnClickListener
    }

    private var mRejectClickListener: ((mList: List<SwitchDetail>) -> Unit)? = null
    fun setRejectClickListener(
        btnClickListener: (mList: List<SwitchDetail>) -> Unit
    ) {
        this.mRejectClickListener = btnClickListener
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return -1f
    }

}

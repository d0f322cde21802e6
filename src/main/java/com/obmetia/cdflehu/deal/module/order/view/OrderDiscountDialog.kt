/*
 * Shows a bottom-anchored coupon picker for the list passed in at construction. initView builds
 * the adapter with the coupon already flagged isSelected as the highlighted one. A row tap stores
 * that row's coupon in mCurrCoupon and moves the highlight by coupon ID and version. Confirm hands
 * mCurrCoupon and merchantID to the listener before dismissing. setConfirmClickListener must be
 * called before confirm is tapped for anything to be reported.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.order.adapter.DiscountDialogAdapter
import com.gyf.immersionbar.ImmersionBar

class OrderDiscountDialog(
    val mContext: Context,
    val data: List<Coupon>?,
    val merchantID: String?,
    val from: String
) :
    BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.order_confirm_discount_dialog_new

    var couponList: List<Coupon>? = data

    var mAdapter: DiscountDialogAdapter? = null

    var mCurrCoupon: Coupon? = null

    private var mConfirmClickListener: ((coupon: Coupon?, merchantID: String?) -> Unit)? = null

    override fun setDialogStyle(): Int = R.style.BaseBottomDialogStyle

    override fun initImmersionBar() {

        ImmersionBar.with(this).navigationBarColor(R.color.bg_02_f5f5f5).init()
    }

    override fun setMaxHeightPercent(): Float {

        return -1f
    }

    override fun initView() {
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.text = "选择优惠"
        //当前默认选择的优惠券
        couponList?.let {
            // Takes the first coupon flagged isSelected. If none is flagged, both adapter keys
            // become the string "null", because toString on a null receiver returns that text.
            val currCoupon = it.find { coupon -> coupon.isSelected }
            mAdapter = DiscountDialogAdapter(
                it,
                currCoupon?.couponID.toString(),
                currCoupon?.couponVersion.toString()
            )
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        // Both lookups use !!, so initView needs the inflated view to contain discountRecyclerview
        // or it throws.
        view?.findViewById<RecyclerView>(R.id.discountRecyclerview)!!.layoutManager =
            linearLayoutManager
        view?.findViewById<RecyclerView>(R.id.discountRecyclerview)!!.adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            mCurrCoupon = adapter.getItem(position) as Coupon
            mAdapter?.changeItem(
                mCurrCoupon?.couponID.toString(),
                mCurrCoupon?.couponVersion.toString()
            )
        }
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            this.dismiss()
        }
        mRootView?.findViewById<TextView>(R.id.btnConfirm)?.setOnClickListener {
            // mCurrCoupon is set only by a row tap, so confirming without one passes null and
            // flags nothing, even when a coupon was highlighted at start.
            mCurrCoupon?.isSelected = true
            mConfirmClickListener?.invoke(mCurrCoupon, merchantID)
            this.dismiss()
        }
    }

    fun setConfirmClickListener(btnClickListener: ((coupon: Coupon?, merchantID: String?) -> Unit)?) {
        this.mConfirmClickListener = btnClickListener
    }

    override fun setGravity(): Int = Gravity.BOTTOM

}

/*
 * Frame that hosts a vertical RecyclerView of coupons, built in code with 10dp spacing between
 * rows. The coupon data, listener and switch mode are held here and forwarded to a
 * CartCouponAdapter that shares this view's internal list. An exposure helper watches the list.
 * When a row needs an exposure point, the coupon's activity ID is sent to DealTrack, and
 * mCouponReport makes sure each activity is tracked only once while its entry stays true.
 */
package com.obmetia.cdflehu.deal.module.cart.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.widget.recycleview.RecyclerViewVItemDecoration
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.cart.adapter.CartCouponAdapter
import com.obmetia.cdflehu.deal.module.cart.bean.NewCoupon

class CartCouponView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private var mExpHelper: RecyclerViewExposeHelper? = null
    /**
     * Maps each activityID to whether its exposure was already tracked. This class only ever
     * writes true, so an entry goes back to false only if a caller changes the map.
     */
    var mCouponReport: MutableMap<String, Boolean> = mutableMapOf()
    var couponUseListener: CartCouponUseListener? = null
        set(value) {
            field = value
            adapter?.couponUseListener = couponUseListener
        }
    var isSwitch: Boolean = false
        set(value) {
            field = value
            adapter?.isSwitch = isSwitch
        }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    var adapter: CartCouponAdapter? = null
    var mCouponList: List<NewCoupon>? = null
        set(value) {
            field = value
            // Refills the list instance the adapter was built with, so adapter rows match
            // mCouponList by position. Null or empty input clears it and only notifies the adapter.
            mCouponSectionEntityList.clear()
            mCouponList?.forEach {
                mCouponSectionEntityList.add(it)
            }
            if (mCouponSectionEntityList.size > 0) {
                adapter?.setNewData(mCouponSectionEntityList)
            } else {
                adapter?.notifyDataSetChanged()
            }
            // Asks the exposure helper to process the rows that are visible after the data change.
            mExpHelper?.handleCurrentVisibleItems(true)
        }

    /**
     * The same instance is passed to the adapter in initView, so it is cleared and refilled rather
     * than reassigned.
     */
    private val mCouponSectionEntityList: MutableList<NewCoupon> =
        arrayListOf()

    private fun initView() {
        val rvCouponCustom = RecyclerView(context)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list takes the full width and the
        // height of its content.
        rvCouponCustom.layoutParams = LayoutParams(-1, -2)
        adapter = CartCouponAdapter(mCouponSectionEntityList)
        // Property initializers have already run, so this copies the default false, and later
        // changes arrive through the isSwitch setter.
        adapter!!.isSwitch = isSwitch
        rvCouponCustom.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvCouponCustom.adapter = adapter
        rvCouponCustom.addItemDecoration(
            RecyclerViewVItemDecoration(
                getDp(10)
            )
        )

        // The listener is still null here, and the couponUseListener setter forwards any listener
        // assigned later.
        adapter!!.couponUseListener = couponUseListener
        adapter?.setOnItemChildClickListener { adapter, view, position ->

        }
        addView(rvCouponCustom)

        mExpHelper = RecyclerViewExposeHelper(rvCouponCustom, object : OnExposeListener {
            override fun onItemExpose(
                view: View,
                position: Int,
                logicVisible: Boolean,
                needExposePoint: Boolean
            ) {
                if (needExposePoint) {
                    // The position indexes mCouponList, which follows the adapter's order.
                    // getOrNull skips positions beyond the list, and rows with a null activityID
                    // are not tracked.
                    val activityID = mCouponList?.getOrNull(position)?.activityID
                    activityID?.let {
                        // report each activity only once until it is reset to false
                        if ((mCouponReport.isEmpty() || !mCouponReport.containsKey(activityID))
                            || (mCouponReport.containsKey(activityID) && mCouponReport[activityID] == false)
                        ) {
                            mCouponReport[activityID] = true
                            DealTrack.trackDiscountExposure(context, arrayListOf(it.emptyToNA()))
                        }
                    }
                }

            }
        })
    }
}

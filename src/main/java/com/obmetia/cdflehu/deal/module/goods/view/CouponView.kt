/*
 * A FrameLayout that builds a vertical RecyclerView of coupons when constructed and fills it
 * through the mCouponList property. Assigning mCouponList copies the coupons into the list the
 * adapter was created with, pushes that list to the adapter and asks the expose helper to process
 * the rows on screen again. The expose callback reports each coupon activity to DealTrack at most
 * once per view model, because the record of what was sent is kept in the view model's
 * mCouponReport map. A listener or view model assigned after construction reaches the adapter
 * through the property setters.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.widget.recycleview.RecyclerViewVItemDecoration
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel

class CouponView : FrameLayout {

    /**
     * The adapter receives this list in initView, and the mCouponList setter refills it in place.
     */
    private val mCouponSectionEntityList = mutableListOf<Coupon>()

    var adapter: CouponAdapter? = null

    private var mExpHelper: RecyclerViewExposeHelper? = null

    var couponUseListener: CouponUseListener? = null
        set(value) {
            field = value
            // The non-null assertion relies on initView, which every constructor calls, having
            // created the adapter before any caller can reach this setter.
            adapter!!.couponUseListener = field
        }

    var mCouponList: List<Coupon>? = null
        set(value) {
            field = value
            // Clearing before copying makes assigning null leave an empty list. A list of 3
            // coupons followed by a list of 2 leaves exactly 2.
            mCouponSectionEntityList.clear()
            field?.forEach {
                mCouponSectionEntityList.add(it)
            }

            adapter?.setNewData(mCouponSectionEntityList)

            // Runs after the data swap so rows that the new coupons put on screen go through the
            // expose callback without a scroll.
            mExpHelper?.handleCurrentVisibleItems(true)
        }

    var mViewModel: GoodsViewModel? = null
        set(value) {
            field = value
            // A null assignment is not passed on, so the adapter keeps the model it last received.
            value?.also {
                adapter?.mViewModel = it
            }
        }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * Each constructor runs this once, before any property can be assigned from outside.
     */
    private fun initView() {
        adapter = CouponAdapter(
            "",
            mCouponSectionEntityList,
            mViewModel
        )
        val recyclerView = RecyclerView(context)
        recyclerView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, false
        )
        recyclerView.adapter = adapter

        recyclerView.addItemDecoration(
            RecyclerViewVItemDecoration(
                10.getDp(
                )
            )
        )

        // At this point only a listener that is already set can be passed on. Later assignments go
        // through the couponUseListener setter.
        adapter!!.couponUseListener = couponUseListener

        adapter?.setOnItemChildClickListener { _, _, _ -> }

        addView(recyclerView)

        if(context is GoodsDetailActivity){
            // The observer is bound to the activity's lifecycle and redraws every row whenever the
            // use-coupon state changes.
            mViewModel?.mUseCouponState?.observe(context as GoodsDetailActivity, Observer {
                adapter?.notifyDataSetChanged()
            })
        }

        mExpHelper = RecyclerViewExposeHelper(
            recyclerView,
            object : OnExposeListener {
                override fun onItemExpose(
                    view: View,
                    position: Int,
                    logicVisible: Boolean,
                    needExposePoint: Boolean
                ) {

                    // Returns early when the helper passes false, so no tracking happens for that
                    // call.
                    if(!needExposePoint) return

                    // The position indexes mCouponList directly. Its order matches the adapter's
                    // rows because the setter copies the list item by item.
                    val activityID = mCouponList?.get(position)?.activityID
                    if (activityID == null) return

                    // Report each coupon activity only once
                    if (mViewModel?.mCouponReport?.get(activityID) != true) {
                        // The map lives on the view model, so this check covers every view that
                        // shares that model. For example, activity "A" appearing in two rows is
                        // reported only once.
                        mViewModel?.mCouponReport?.put(activityID, true)
                        DealTrack.trackDiscountExposure(
                            context,
                            listOf(activityID.emptyToNA()),
                        )
                    }


                }

            })

    }
}

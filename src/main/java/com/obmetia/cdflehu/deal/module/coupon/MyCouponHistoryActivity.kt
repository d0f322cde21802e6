/*
 * Shows coupon history as two MyCouponFragment pages, created with "2" and "3", in a ViewPager2
 * with swiping turned off. The pager is linked to the shared layout's TabLayout, which is made
 * visible here, through a TabLayoutMediator that animates page changes. Tab titles come from
 * titles by position, in the same order as the fragments.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.FragmentListAdapter
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.google.android.material.tabs.TabLayoutMediator
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.my_coupon_list_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/deal/myCouponHistory")
class MyCouponHistoryActivity :
    BaseVMActivity<CouponViewModel>() {
    private val layoutId = R.layout.my_coupon_list_activity

    override fun getLayoutId(): Int {
        return layoutId
    }

    var tvCenter: TextView? = null
    var imgBack: ImageView? = null

    override fun initView() {
        super.initView()
        // The layout file is the same one MyCouponActivity uses; its tabs are shown explicitly
        // here.
        tabLayout.visibility = View.VISIBLE
        tvCenter = findViewById<View>(R.id.titleBar).findViewById(R.id.tvCenter)

        imgBack = findViewById<View>(R.id.titleBar).findViewById(R.id.imgBack)
        imgBack?.setOnClickListener { it: View ->
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(MyCouponFragment.newInstance("2"))
        fragments.add(MyCouponFragment.newInstance("3"))
        viewPager.isUserInputEnabled = false
        viewPager.adapter = FragmentListAdapter(this, fragments)
        viewPager.setCurrentItem(0, false)

        // Unlike the main coupon screen, smoothScroll is true here, so tab taps animate the page
        // change.
        tabLayout.let { TabLayoutMediator(it, viewPager, true, true) { tab, i -> tab.text = titles[i] } }
            .apply { attach() }
        (viewPager.getChildAt(0) as RecyclerView).setItemViewCacheSize(5)

    }

    /**
     * Property initialisers run during construction, before initView, so this array is already set
     * when the mediator's lambda reads it; its two entries match the two fragments.
     */
    private val titles = arrayOf("已使用", "已过期")


    override fun initData() {
        super.initData()
        tvCenter?.text = resources?.getString(R.string.coupon_use_history)
        tvCenter?.visibility = View.VISIBLE
    }

    /**
     * Returns the same page name as MyCouponActivity.
     */
    override fun getPageName(): String {
        return "coupons"
    }

}

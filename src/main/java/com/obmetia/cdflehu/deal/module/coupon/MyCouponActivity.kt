/*
 * Shows three pages (coupons, a tab titled from the config returned by ApolloConfigUtils, and gift
 * cards) in a ViewPager2 whose tabs are linked by TabLayoutMediator. initView builds the titles,
 * fragments and tabs, then gives each tab a custom view whose title colour, text style and
 * indicator are switched by onTabSelected and onTabUnselected. A touch check on the third tab
 * sends users without a prepaid mobile to verification, and a bind-success event later moves the
 * pager to that tab. Titles, fragments and tabs share one index order, which page tracking and tab
 * styling rely on.
 */
package com.obmetia.cdflehu.deal.module.coupon

import com.obmetia.cdflehu.base.constants.VerifyTypeConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.FragmentListAdapter
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.my_coupon_list_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/deal/myCoupon")
class MyCouponActivity : BaseVMActivity<CouponViewModel>(),
    TabLayout.OnTabSelectedListener {

    /**
     * Filled in initView before any reader runs; index i must name fragment i, because the
     * mediator, the page callback and addTabView all look titles up by position.
     */
    private lateinit var titles: Array<String>
    private val layoutId = R.layout.my_coupon_list_activity

    override fun getLayoutId(): Int {
        return layoutId
    }

    var tvCenter: TextView? = null
    var imgBack: ImageView? = null

    override fun initView() {
        super.initView()
        tvCenter = findViewById<View>(R.id.titleBar).findViewById(R.id.tvCenter)

        imgBack = findViewById<View>(R.id.titleBar).findViewById(R.id.imgBack)
        imgBack?.setOnClickListener { it: View ->
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val apolloConfig = ApolloConfigUtils.getApolloConfig(this)
        // Falls back to an empty title when the config or any nested field is null, so the tab is
        // still created.
        val pointText = apolloConfig?.pointText?.pointTab ?: ""
        titles = arrayOf(
            "优惠券",
            pointText,
            "礼品卡"
        )

        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(MyCouponFragment.newInstance("1"))
        fragments.add(AllowanceFragment.newInstance())
        fragments.add(GiftCartFragment.newInstance())
        val adapter = FragmentListAdapter(this, fragments)
        // With swiping off, pages change only through tab taps or setCurrentItem calls.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = adapter
        // autoRefresh is true and smoothScroll is false, so a tab tap jumps straight to its page
        // without animating through the ones between.
        tabLayout.let { TabLayoutMediator(it, viewPager, true, false) { tab, i -> tab.text = titles[i] } }
            .apply { attach() }
        (viewPager.getChildAt(0) as RecyclerView).setItemViewCacheSize(3)
        // Index 2 is the gift card page, the third entry in both titles and fragments.
        val tab = tabLayout.getTabAt(2)
        val tabTabView = tab?.view
        // The gift card tab needs a bound prepaid mobile; without one, open verification instead
        tabTabView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    if (UserManager.prepaidMobile.isNullOrEmpty()) {
                        Navigation.toVerify(VerifyTypeConstants.GIFT_CART_MOBILE)
                        // Consuming ACTION_UP stops the tab's own click handling, so the current
                        // page stays selected while verification opens.
                        return true
                    }
                }
                return false
            }
        })
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Safe to index because the pager has exactly as many pages as titles has entries.
                DealTrack.couponPageClick(this@MyCouponActivity, titles[position])
            }
        })

        // Runs after attach(), which is when the mediator creates the tabs; with selectedIndex 0,
        // tab 0 gets the selected style and tabs 1 and 2 the unselected one, matching the page set
        // just below.
        for (i in titles.indices) addTabView(i, 0)
        tabLayout.addOnTabSelectedListener(this)
        viewPager.setCurrentItem(0, false)
    }

    override fun initData() {
        super.initData()
        tvCenter?.text = resources?.getString(R.string.coupon_title)
        tvCenter?.visibility = View.VISIBLE
    }

    override fun getPageName(): String {
        return "coupons"
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        // After binding, the user is taken to the gift card page that the touch check held back.
        if (event.eventType == EventType.PREPAID_MOBILE_BIND_SUCCESS) {
            viewPager.currentItem = 2
        }
    }

    /**
     * Inflates the shared tab item layout (tvTitle plus tvIndicator) and styles it at once; tab!!
     * throws if index is past the mediator's tab count.
     */
    private fun addTabView(index: Int, selectedIndex: Int) {
        val tab = tabLayout.getTabAt(index)
        val tabView =
            LayoutInflater.from(this).inflate(R.layout.item_order_tab_item_layout, null)
        val tvTitle = tabView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = titles[index]
        tab!!.customView = tabView
        if (index == selectedIndex) onTabSelected(tab) else onTabUnselected(tab)
    }

    /**
     * Called by TabLayout on selection and directly by addTabView for the initial state; it also
     * reports the selection to Sensors.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val tabTabView = tab?.customView
        val tvTitle = tabTabView?.findViewById<TextView>(R.id.tvTitle)
        val viewIndicator = tabTabView?.findViewById<View>(R.id.tvIndicator)
        viewIndicator?.visibility = View.VISIBLE
        tvTitle?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.text_03_333333
            )
        )
        tvTitle?.setTextAppearance(
            this,
            R.style.Text_Body_0_Medium_500_15_new
        )
        tabLayout.isTabIndicatorFullWidth = false
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val tabTabView = tab?.customView
        val tvTitle = tabTabView?.findViewById<TextView>(R.id.tvTitle)
        val viewIndicator = tabTabView?.findViewById<View>(R.id.tvIndicator)
        // INVISIBLE rather than GONE keeps the indicator's space, so tab height does not change
        // between states.
        viewIndicator?.visibility = View.INVISIBLE
        tvTitle?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_777777
            )
        )
        tvTitle?.setTextAppearance(this, R.style.Regular_400_15_new)
        tabLayout.isTabIndicatorFullWidth = false
    }

    /**
     * Reselecting the current tab leaves its style and page unchanged.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {}

}

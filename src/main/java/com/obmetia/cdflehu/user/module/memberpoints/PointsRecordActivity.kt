/*
 * Shows the points history for one card in three tabs, each a PointsRecordFragment built with a
 * type code of "1", "2" or "3" and the card code from the intent. Swiping is turned off, so pages
 * change only through the tabs. TabLayoutMediator creates and labels the tabs from titles. Each
 * tab then gets a custom view, and the activity's tab callbacks restyle its title and indicator on
 * selection.
 */
package com.obmetia.cdflehu.user.module.memberpoints

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.adapter.PointsRecordFragmentAdapter
import com.obmetia.cdflehu.user.module.memberpoints.vm.MemberPointsViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class PointsRecordActivity : BaseVMActivity<MemberPointsViewModel>(), TabLayout.OnTabSelectedListener {
    override fun getLayoutId(): Int = R.layout.member_points_record_activity
    /**
     * The order must match the fragment list, because tab position indexes both; its size also
     * bounds the tab loop.
     */
    private val titles = listOf("已获得", "已支出", "待激活")

    override fun initView() {
        super.initView()
        val tvCenter = findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)
        tvCenter.text = "积分明细"
        tvCenter.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        // A missing extra becomes an empty string instead of null for the fragments.
        val cardCode = intent.getStringExtra("cardCode") ?: ""
        val mFragmentList = listOf(
            PointsRecordFragment.newInstance("1", cardCode),
            PointsRecordFragment.newInstance("2", cardCode),
            PointsRecordFragment.newInstance("3", cardCode)
        )
        val adapter = PointsRecordFragmentAdapter(this, mFragmentList)
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled =false
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        // attach must run before addTabView, because getTabAt only returns the tabs the mediator
        // creates; otherwise tab!! would throw.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager), true, false) { tab, position ->
            tab.text = titles[position]
        }.attach()
        // ViewPager2 holds its pages in an internal RecyclerView as its first child; a cache of 3
        // keeps all three pages' views alive.
        val recyclerView = findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        recyclerView.setItemViewCacheSize(3)
        // Tab 0 is styled as selected and the others as unselected, matching the pager's starting
        // page.
        for (i in 0 until titles.size) {
            addTabView(i, 0)
        }
        // The listener is added after every tab has its custom view, so later callbacks can find
        // tvTitle and tvIndicator.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
    }

    /**
     * Replaces the tab's custom view and styles it as selected only when index equals
     * selectedIndex.
     */
    private fun addTabView(index: Int, selectedIndex: Int) {
        val tab: TabLayout.Tab? = findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)
        val tabView = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null)
        val title: TextView = tabView.findViewById(R.id.tvTitle)
        title.text = titles[index]
        //给tab设置自定义view
        tab!!.customView = tabView
        if (index == selectedIndex) {
            onTabSelected(tab)
        } else {
            onTabUnselected(tab)
        }
    }

    /**
     * Shows the indicator, uses dark medium text and reports the selection to analytics; this also
     * runs once for tab 0 during setup.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val title: TextView? = tab?.customView?.findViewById(R.id.tvTitle)
        val mIndicator: View? = tab?.customView?.findViewById(R.id.tvIndicator)
        mIndicator?.visibility = View.VISIBLE
        title?.setTextColor(ContextCompat.getColor(this, R.color.text_03_333333))
        title?.setTextAppearance(this, R.style.Text_Body_0_Medium_500_15_new)
        findViewById<TabLayout>(R.id.tabLayout).setTabIndicatorFullWidth(false)
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(
            this,
            tab
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val title: TextView? = tab?.customView?.findViewById(R.id.tvTitle)
        val mIndicator: View? = tab?.customView?.findViewById(R.id.tvIndicator)
        // INVISIBLE keeps the indicator's space, so tab heights don't shift between states.
        mIndicator?.visibility = View.INVISIBLE
        title?.setTextColor(ContextCompat.getColor(this, R.color.color_777777))
        title?.setTextAppearance(this, R.style.Regular_400_15_new)
        findViewById<TabLayout>(R.id.tabLayout).setTabIndicatorFullWidth(false)
    }

    /**
     * Tapping the current tab again changes nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}

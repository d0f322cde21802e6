/*
 * An order-list screen shows five tabs: all, awaiting payment, awaiting shipment, awaiting receipt
 * and refunds. Each tab is an OrderListFragment in a ViewPager2 that cannot be swiped. initView
 * builds the pages and binds them to the TabLayout through TabLayoutMediator. It then gives each
 * tab a custom view and jumps to the page named by the "orderType" extra. Tab selection callbacks
 * restyle those custom views. Page changes after the first one are sent to DealTrack. Arriving
 * from a successful payment can show a one-time push-setting dialog.
 */
package com.obmetia.cdflehu.deal.module.order

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.AppInfoUtil
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.FragmentListAdapter
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.order.view.PushSettingDialog
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.order_list_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/deal/orderList")
class OrderListActivity : BaseVMActivity<OrderViewModel>(), TabLayout.OnTabSelectedListener {
    private val layoutId = R.layout.order_list_activity
    private val titles = arrayOf("全部", "待支付", "待发货", "待收货", "退款")
    val list = arrayListOf<Fragment>()
    var imgBack: ImageView? = null
    var tvCenter: TextView? = null
    /**
     * False until the first onPageSelected, so only page changes after it are tracked.
     */
    var isFlag = false
    /**
     * Last page reported by onPageSelected.
     */
    var index = 0
    /**
     * Nullable because the launching intent may carry no extras bundle.
     */
    var isFromPaySuccess: Boolean? = false

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        super.initView()
        val bundle = intent.extras
        // Stays null when there is no bundle; only an explicit true shows the dialog below.
        isFromPaySuccess = bundle?.getBoolean("isFromPaySuccess", false)
        tvCenter = findViewById<View>(R.id.titleBar)!!.findViewById(R.id.tvCenter)
        imgBack =
            findViewById<View>(R.id.titleBar)!!.findViewById(R.id.imgBack)
        imgBack?.setOnClickListener {
            this.finish()
        }
        // Fragment order must match titles and the orderType positions below.
        list.clear()
        list.add(OrderListFragment.newInstance("all"))
        list.add(OrderListFragment.newInstance("prepay"))
        list.add(OrderListFragment.newInstance("delivery"))
        list.add(OrderListFragment.newInstance("receive"))
        list.add(OrderListFragment.newInstance("refund"))
        val adapter = FragmentListAdapter(this, list)
        // Swiping is disabled, so pages change only through tab clicks or setCurrentItem.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = adapter

        //按 orderType 跳到对应 tab 页
        val orderType = intent.getStringExtra("orderType")
        // For example, "receive" maps to 3, while a missing or unknown orderType falls back to the
        // first tab.
        val position = when (orderType) {
            "all" -> 0
            "prepay" -> 1
            "delivery" -> 2
            "receive" -> 3
            "refund" -> 4
            else -> 0
        }

        // The two flags keep tabs refreshed from the adapter and make tab clicks switch pages
        // without a smooth scroll.
        val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager, true, false) { tab, position ->
            tab.text = titles[position]
        }
        tabLayoutMediator.attach()
        (viewPager.getChildAt(0) as RecyclerView).setItemViewCacheSize(5)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (isFlag) {
                    // The first tab is reported as "全部订单" rather than its short title.
                    DealTrack.myOrderClick(this@OrderListActivity, if (position == 0) "全部订单" else titles[position])
                }
                isFlag = true
                index = position
            }
        })
        // This must run after attach(), because tabs exist only then. Tab 0 is styled as selected
        // even when another start page follows.
        for (i in titles.indices) {
            addTabView(i, 0)
        }
        tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_BOTTOM)
        // The listener is added before setCurrentItem, so the jump restyles the starting tab over
        // tab 0.
        tabLayout.addOnTabSelectedListener(this)
        viewPager.setCurrentItem(position, false)

        if (isFromPaySuccess == true) {
            showPushSetDialog()
        }
    }

    override fun initData() {
        super.initData()
        tvCenter?.text = resources?.getString(R.string.order_list_title)
        tvCenter?.visibility = View.VISIBLE
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only posts an event and resets to the first tab; extras on the new intent are not read.
        EventBusUtils.notifyEvent(EventType.ORDER_CANCEL, "", "")
        viewPager.setCurrentItem(0, false)

    }

    private fun showPushSetDialog() {
        // This stored flag makes the dialog appear at most once; it is saved right after showing.
        val isShowOnPaySuccessDialog: Boolean = KVUtils.getData("push_setting_pay_success_dialog", false) as Boolean
        if (!isShowOnPaySuccessDialog) {
            var pushSettingDialog = PushSettingDialog(this, "refundRequest")
            // On confirm, the chosen switches are sent and each is tracked as 开 or 关. If system
            // notifications are off, the user is sent to the app's notification settings.
            pushSettingDialog.setConfirmClickListener { list, _ ->
                mViewModel.pushSetting(list)
                list?.map {
                    val switchName = it.switchName
                    val switchStatus = if (it.on) "开" else "关"
                    CommonTrackUtil.trackPushSetClick(this, switchName, switchStatus)
                }
                if (!AppInfoUtil.checkPushSwitchStatus(this)) {
                    AppInfoUtil.go2AppNotificationSettings(this)
                }
            }
            // Rejecting still sends the switch list, but without tracking or a settings redirect.
            pushSettingDialog.setRejectClickListener { list ->
                mViewModel?.pushSetting(list)
            }
            pushSettingDialog.show(supportFragmentManager)
            KVUtils.asyncSaveData("push_setting_pay_success_dialog", true)
        }


    }


    private fun addTabView(position: Int, selectPos: Int) {
        // The tab must already exist; a null tab here throws.
        val tab: TabLayout.Tab = tabLayout.getTabAt(position)!!
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.item_order_tab_item_layout, null)
        view.findViewById<TextView>(R.id.tvTitle).text = titles[position]
        tab.customView = view
        if (position == selectPos) {
            onTabSelected(tab)
        } else {
            onTabUnselected(tab)
        }
    }

    /**
     * Shows the tab's own indicator view and switches the title to the selected color and style
     * before reporting the selection.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val view = tab?.customView
        var tvTitle: TextView? = view?.findViewById(R.id.tvTitle)
        val tvIndicator: View? = view?.findViewById(R.id.tvIndicator)
        tvIndicator?.visibility = View.VISIBLE
        tvTitle?.setTextColor(ContextCompat.getColor(this, R.color.text_03_333333))
        tvTitle?.setTextAppearance(this, R.style.Text_Body_0_Medium_500_15_new)
        tabLayout!!.setTabIndicatorFullWidth(false)
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
    }

    /**
     * Hides the indicator with INVISIBLE rather than GONE and restores the unselected color and
     * style.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val view = tab?.customView
        var tvTitle: TextView? = view?.findViewById(R.id.tvTitle)
        val tvIndicator: View? = view?.findViewById(R.id.tvIndicator)
        tvIndicator?.visibility = View.INVISIBLE
        tvTitle?.setTextColor(ContextCompat.getColor(this, R.color.color_777777))
        tvTitle?.setTextAppearance(this, R.style.Regular_400_15_new)
        tabLayout!!.setTabIndicatorFullWidth(false)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

override fun getPageName(): String {
        return "order_list"
    }
}

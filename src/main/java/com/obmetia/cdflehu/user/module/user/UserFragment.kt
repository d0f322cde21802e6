/*
 * Shows the account page: a greeting and login header, tag chips, order shortcuts with count
 * badges, and a four-column grid of shortcut tiles. initView wires the views and seeds the grid.
 * Lifecycle callbacks and pull-to-refresh then ask the view model for account info, and its result
 * flows through the userInfo observer into UserManager, upUserInfo and follow-up resource and
 * order-count requests. The grid list is edited in place by upDataTab and setResource, which add
 * or remove fixed tile instances depending on login state and remote config. Taps that need login
 * go through startActivity, and a login-success event can resume them through the start LiveData.
 */
package com.obmetia.cdflehu.user.module.user

import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.ShareDialog
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.im.IMManager
import com.obmetia.cdflehu.network.viewstate.StateType
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.bean.ResourceContent
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.obmetia.cdflehu.user.common.widget.CompanyInfoDialog
import com.obmetia.cdflehu.user.common.widget.TabPromotionView
import com.obmetia.cdflehu.user.module.memberpoints.CdfMemberPointsActivity
import com.obmetia.cdflehu.user.module.setting.SettingActivity
import com.obmetia.cdflehu.user.module.user.adapter.TabResourceAdapter
import com.obmetia.cdflehu.user.module.user.adapter.TagListAdapter
import com.obmetia.cdflehu.user.module.user.vm.UserViewModel
import com.qiyukf.unicorn.api.YSFUserInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import java.util.Calendar
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserFragment : BaseVMFragment<UserViewModel>() {

    override fun getLayoutId() = R.layout.user_fragment

    /**
     * Set when a login-success event arrives and cleared on the next visible onResume, which then
     * reuses the observer path instead of requesting account info.
     */
    private var isLoginSuccess = false

    /**
     * These labels serve both as tracking values and as keys matched by fromToActivity; loginFrom
     * matches none of its branches, so a login begun from the header leads to no follow-up
     * navigation.
     */
    val orderListFrom = "全部订单"
    val prepayFrom = "待支付"
    val deliveryFrom = "待发货"
    val receiveFrom = "待收货"
    val refundFrom = "退款"
    private val couponFrom = "卡劵优惠"
    val loginFrom = "账号登录"

    private val tagListAdapter: TagListAdapter = TagListAdapter(mutableListOf())
    private val tabResourceAdapter: TabResourceAdapter = TabResourceAdapter(mutableListOf())
    /**
     * Built in initView from remote config; upDataTab looks it up, so it must be assigned before
     * the first call to upUserInfo.
     */
    private lateinit var itemPrize: ResourceContent
    /**
     * Kept as one instance so upDataTab can find it with indexOf and remove it again; it is
     * inserted only while the user qualifies for points.
     */
    private val itemCdfMember: ResourceContent = ResourceContent(
        null, null, "积分", null, true, R.drawable.svg_icon_user_member_points
    )
    private val itemShare: ResourceContent = ResourceContent(
        null, null, "分享App", null, true, R.drawable.svg_icon_tab_share
    )

    override fun initView() {
        super.initView()

        // Records the previous screen reported by the Sensors SDK as this page's referrer.
        mReferPageName = SensorsDataAPI.sharedInstance().getLastScreenUrl()

        // Tags scroll in one horizontal row, while the resource tiles below use a four-column
        // grid.
        requireView().findViewById<RecyclerView>(R.id.tagRecyclerView).layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        requireView().findViewById<RecyclerView>(R.id.tagRecyclerView).adapter = tagListAdapter
        requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView).layoutManager = GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView).adapter = tabResourceAdapter

        initRefreshLayout()

        // Tiles with default true are built locally and dispatched by name; any other tile, such
        // as the operation card added by setResource, is tracked and opened through its linkUrl,
        // and nothing opens when that link is null.
        tabResourceAdapter.setResourceListener {
            if (it.default == true) {
                when (it.name) {
                    "设置" -> {
                        startActivity(Intent(activity, SettingActivity::class.java))
                    }
                    "积分" -> {
                        UserTrack.myIntegralClick(this)
                        startActivity(Intent(activity, CdfMemberPointsActivity::class.java))
                    }
                    "卡券优惠" -> {
                        UserTrack.myDiscountCouponClick(this)
                        startActivity(couponFrom)
                    }
                    "在线客服" -> {
                        UserTrack.onlineCustomerServiceClick(this)
                        // Without a context the chat is not opened at all.
                        val mActivity = context ?: return@setResourceListener
                        val ysfUserInfo = YSFUserInfo().apply {
                            this.userId = UserManager.userId
                            // The extra data is a JSON array string; the user name goes through
                            // JSONObject.quote, which adds the quotes and escapes it, while the
                            // mobile value is placed between literal quotes as it is.
                            this.data = """[{"key":"real_name","value":${JSONObject.quote(UserManager.userName)}},{"key":"mobile_phone", "hidden":false, "value":"${UserManager.mobile}"}]"""
                        }
                        IMManager.updateUserInfo(ysfUserInfo)
                        IMManager.openNormalChat(mActivity, 0L)
                    }
                    "分享App" -> {
                        // The share dialog needs shareAPP in remote config and a host activity
                        // that is a BaseActivity, or the cast throws; the click is tracked even
                        // when shareAPP is missing.
                        if (isAdded) {
                            val apolloConfig = ApolloConfigUtils.getApolloConfig(mContext)
                            apolloConfig?.shareAPP?.let {
                                activity?.let { mActivity ->
                                    val mFragmentManager = mActivity.supportFragmentManager
                                    ShareDialog(
                                        mActivity as BaseActivity,
                                        it,
                                        "user_tab"
                                    ).setCallBack {
                                    }.show(mFragmentManager)
                                }
                            }
                            UserTrack.myTabIconClick(this, it.name, it.linkUrl)
                        }
                    }
                    else -> {
                        UserTrack.myTabIconClick(this, it.name, it.linkUrl)
                        it.linkUrl?.let { link ->
                            Navigation.to(mContext, link)
                        }
                    }
                }
            } else {
                UserTrack.myTabIconClick(this, it.name, it.linkUrl)
                it.linkUrl?.let { link ->
                    Navigation.to(mContext, link)
                }
            }
        }

        // Signed-in users go to settings; signed-out users are sent to login with loginFrom.
        requireView().findViewById<View>(R.id.viewLogin).setSafeOnClickListener {
            if (UserManager.isLogin) {
                startActivity(Intent(activity, SettingActivity::class.java))
            } else {
                startActivity(loginFrom)
            }
        }

        // Each order shortcut tracks its label, then opens the order list filtered for that label
        // or, when signed out, asks for login with the label as from.
        requireView().findViewById<View>(R.id.tvOrderList).setSafeOnClickListener {
            UserTrack.myOrderClick(this, orderListFrom)
            startActivity(orderListFrom)
        }

        requireView().findViewById<View>(R.id.tvPrepay).setSafeOnClickListener {
            UserTrack.myOrderClick(this, prepayFrom)
            startActivity(prepayFrom)
        }
        requireView().findViewById<View>(R.id.tvDelivery).setSafeOnClickListener {
            UserTrack.myOrderClick(this, deliveryFrom)
            startActivity(deliveryFrom)
        }
        requireView().findViewById<View>(R.id.tvReceive).setSafeOnClickListener {
            UserTrack.myOrderClick(this, receiveFrom)
            startActivity(receiveFrom)
        }
        requireView().findViewById<View>(R.id.tvRefund).setSafeOnClickListener {
            UserTrack.myOrderClick(this, refundFrom)
            startActivity(refundFrom)
        }
        // The prize tile's image and title come from orderDrawLottery, with a fixed fallback title
        // when none is set; its path is fixed.
        val apolloConfig = ApolloConfigUtils.getApolloConfig(mContext)
        val img = apolloConfig?.orderDrawLottery?.imageUrl
        val tabName = apolloConfig?.orderDrawLottery?.title ?: "抽奖公示"
        // itemPrize must exist before upUserInfo, because upUserInfo ends in upDataTab, which
        // looks it up; initResource must also run first so the grid already holds the settings
        // tile that the prize is inserted before.
        itemPrize = ResourceContent(img, "/user/prize", tabName, null, true, R.drawable.svg_icon_prize_public)
        initResource()
        upUserInfo()
    }

    private fun initRefreshLayout() {
        // With no host activity, neither the header nor the refresh listener is installed, so
        // pulling does nothing.
        if (activity == null)
            return
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LHRefreshLottieHeader(activity))
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            // The result comes back through the userInfo observer, which also ends the refresh;
            // showError ends it on failure.
            mViewModel.getAccountInfo()
        }
    }

    override fun initData() {
        super.initData()
        // 用户信息获取
        if (UserManager.isLogin) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh(300)
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // 用户信息
        mViewModel.userInfo.observe(this, Observer {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            if (it != null) {
                if (it.success) {
                    UserManager.upData(it.data)
                }
                // A response with code 10401 shows its message as a toast whether or not success
                // is set.
                if (it.code == 10401) {
                    it.message.showToast(activity)
                }
            }
            upUserInfo()
            mViewModel.getResource()
            if (UserManager.isLogin) {
                mViewModel.getCategory()
            }
        })
        // 错误
        mViewModel.loadState.observe(this, Observer {
            // On this error type the header is redrawn from UserManager and resources are
            // reloaded, but order counts are not requested.
            if (it.code == StateType.ERROR_401) {
                upUserInfo()
                mViewModel.getResource()
            }
        })
        // 直接进入
        mViewModel.start.observe(this, Observer {
            fromToActivity(it)
        })
        mViewModel.resourceResp.observe(this, Observer {
            // Only the first resource entry is used; a null or empty list passes null, which
            // removes any existing operation card.
            setResource(it.resourceContent?.firstOrNull())
            requireView().findViewById<TabPromotionView>(R.id.tabPromotion).setData(it.promotionContent)
        })
        mViewModel.orderCategory.observe(this, Observer {
            // Counts are applied only when the response head reports success; otherwise the badges
            // keep their previous state.
            it.responseHead?.let { responseHead ->
                if (responseHead.isSuccess == true) {
                    // Each badge hides at zero, caps its text at 99+, and picks a background by
                    // text length: 7 gives length 1 and the first drawable, 42 gives the second,
                    // and 150 becomes 99+ with length 3 and the third.
                    if (it.receiving == 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).text = if (it.receiving > 99) "99+" else it.receiving.toString()
                        when (requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).text.length) {
                            1 -> requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).setBackgroundResource(R.drawable.svg_icon_order_number1)
                            2 -> requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).setBackgroundResource(R.drawable.svg_icon_order_number2)
                            else -> requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).setBackgroundResource(R.drawable.svg_icon_order_number3)

                        }
                    }
                    if (it.paying == 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).text = if (it.paying > 99) "99+" else it.paying.toString()
                        when (requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).text.length) {
                            1 -> requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).setBackgroundResource(R.drawable.svg_icon_order_number1)
                            2 -> requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).setBackgroundResource(R.drawable.svg_icon_order_number2)
                            else -> requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).setBackgroundResource(R.drawable.svg_icon_order_number3)
                        }
                    }
                    if (it.shipping == 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).text = if (it.shipping > 99) "99+" else it.shipping.toString()
                        when (requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).text.length) {
                            1 -> requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).setBackgroundResource(R.drawable.svg_icon_order_number1)
                            2 -> requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).setBackgroundResource(R.drawable.svg_icon_order_number2)
                            else -> requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).setBackgroundResource(R.drawable.svg_icon_order_number3)

                        }
                    }
                    if (it.refund == 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).text = if (it.refund > 99) "99+" else it.refund.toString()
                        when (requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).text.length) {
                            1 -> requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).setBackgroundResource(R.drawable.svg_icon_order_number1)
                            2 -> requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).setBackgroundResource(R.drawable.svg_icon_order_number2)
                            else -> requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).setBackgroundResource(R.drawable.svg_icon_order_number3)

                        }
                    }
                }
            }
        })
    }

    private fun initResource() {
        // The three fixed tiles come from parallel name and icon lists, which must keep the same
        // length and order.
        val resourceList = arrayListOf<ResourceContent>()
        val resourceNameList = arrayListOf("卡券优惠", "设置", "在线客服")
        val resourceIconList = arrayListOf(R.drawable.svg_icon_coupon, R.drawable.svg_icon_user_setting, R.drawable.svg_icon_user_service)
        for (i in resourceNameList.indices) {
            resourceList.add(
                ResourceContent(
                    null,
                    null,
                    resourceNameList[i],
                    null,
                    true,
                    resourceIconList[i]
                )
            )
        }
        val apolloConfig = ApolloConfigUtils.getApolloConfig(mContext)
        // The share tile is added only when shareAPP is configured, matching the listener, which
        // opens no dialog without it.
        if (apolloConfig?.shareAPP != null) {
            resourceList.add(itemShare)
        }
        apolloConfig?.shareForGift?.let {
            // The share-for-gift tile is added only when its path is non-empty; a missing or empty
            // path leaves it out.
            if (it.path?.isNotEmpty() == true) {
                val itemShareGift = ResourceContent(
                    it.imageUrl,
                    it.path,
                    it.title.toString(),
                    null,
                    true,
                    R.drawable.svg_icon_tab_share
                )
                resourceList.add(itemShareGift)
            }
        }
        tabResourceAdapter.setNewData(resourceList)
    }

    /**
     * Runs at the end of every upUserInfo; it edits the adapter's list in place and hands that
     * list back with setNewData.
     */
    private fun upDataTab() {
        val dataList = tabResourceAdapter.data
        val indexCdfMember = dataList.indexOf(itemCdfMember)
        val apolloConfig = ApolloConfigUtils.getApolloConfig(mContext)
        // Points show only for a signed-in user who has a member code or whose pointCardSwitch is
        // "1"; for example, a signed-in user with an empty code and the switch at "0" loses the
        // tile.
        if (!UserManager.isLogin || (UserManager.cdfMemberCode.isEmpty() && apolloConfig?.pointCardSwitch != "1")) {
            if (indexCdfMember != -1) {
                dataList.remove(itemCdfMember)
            }
        } else {
            // Index 1 puts the points tile right after the coupon tile, which initResource places
            // first.
            if (indexCdfMember == -1) {
                // 积分 位置 index = 1
                dataList.add(1, itemCdfMember)
            }
        }
        val indexPrize = dataList.indexOf(itemPrize)
        val prizeTitle = apolloConfig?.orderDrawLottery?.title
        // Visibility follows the live orderDrawLottery title, not the fallback title used when
        // itemPrize was built, so an unset title means no prize tile.
        if (!UserManager.isLogin || prizeTitle.isNullOrEmpty()) {
            if (indexPrize != -1) {
                dataList.remove(itemPrize)
            }
        } else {
            if (indexPrize == -1) {
                // Insert the prize item in front of the settings item
                val index = dataList.indexOfFirst { item ->
                    item.default == true && item.name == "设置"
                }
                // The prize goes in front of the first default tile whose name matches the
                // settings label.
                dataList.add(index, itemPrize)
            }
            // Both branches end in setNewData; the early return only avoids calling it twice.
            tabResourceAdapter.setNewData(dataList)
            return
        }
        tabResourceAdapter.setNewData(dataList)
    }

    /**
     * Treats the last tile as the single slot for the operation card: a last tile with default not
     * true is taken to be the card. Reading the last entry needs a non-empty list, which the three
     * tiles from initResource provide.
     */
    private fun setResource(respResource: ResourceContent?) {
        val dataList = tabResourceAdapter.data
        val itemLast = dataList[dataList.size - 1]
        // Example: with only built-in tiles, an arriving card is appended; with a card present,
        // null removes it, and a different card replaces it in place.
        if (itemLast.default == true) {
            // 之前没有活动运营卡片
            if (respResource != null) {
                dataList.add(respResource)
            }
        } else {
            // 之前有活动运营卡片
            if (respResource == null) {
                dataList.removeAt(dataList.size - 1)
            } else {
                if (itemLast != respResource) {
                    dataList[dataList.size - 1] = respResource
                }
            }
        }
        tabResourceAdapter.setNewData(dataList)
    }

    // 用户信息变更，赋值UI
    private fun upUserInfo() {
        // Signed out, all four order badges are hidden as well, since order counts are only
        // requested while signed in.
        if (UserManager.isLogin) {
            requireView().findViewById<TextView>(R.id.tvLogin).text = resources.getString(R.string.user_hint)
            requireView().findViewById<AppCompatImageView>(R.id.imgLogin).visibility = View.GONE
            val tagList = UserManager.tagList
            if (tagList.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.tagRecyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.tagRecyclerView).visibility = View.VISIBLE
                tagListAdapter.setNewData(tagList)
                // The listener is set again on each call, so it captures the current tag list for
                // the dialog.
                tagListAdapter.setOnItemClickListener { _, _, position ->
                    activity?.let { mActivity ->
                        val mFragmentManager = mActivity.supportFragmentManager
                        if (isAdded) {
                            val mDialog = CompanyInfoDialog(tagList)
                            mDialog.show(mFragmentManager)
                            // The page is selected 200 ms after show() on the main thread; the
                            // coroutine runs in the view model's scope, so it is tied to the view
                            // model rather than to the dialog or this view.
                            mViewModel.viewModelScope.launch(Dispatchers.Main) {
                                delay(200)
                                mDialog.setCurrentItem(position)
                            }
                        }
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvLogin).text = resources.getString(R.string.user_login_hint)
            requireView().findViewById<AppCompatImageView>(R.id.imgLogin).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.tagRecyclerView).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryNumber).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvPrepayNumber).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvReceiveNumber).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvRefundNumber).visibility = View.GONE
        }
        val c = Calendar.getInstance()
        // Hours 4 to 10 give the morning greeting, 11 to 12 noon and 13 to 16 afternoon; every
        // other hour, including 0 to 3 and 17 to 23, gives the evening greeting, so 3 a.m. shows
        // evening.
        when (c[Calendar.HOUR_OF_DAY]) {
            in 4..10 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = "早上好!"
            }
            in 11..12 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = "中午好!"
            }
            in 13..16 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = "下午好!"
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = "晚上好!"
            }
        }
        // Tile visibility depends on login state, so the grid is updated each time the header is.
        upDataTab()
    }

    override fun onResume() {
        super.onResume()
        // Only a visible fragment reacts; onHiddenChanged covers the case where it becomes visible
        // without resuming.
        if (!isHidden) {
            if (UserManager.isLogin) {
                // Right after a login-success event, account info is not requested; posting null
                // reruns the observer so the header, resources and order counts update from
                // UserManager.
                if (!isLoginSuccess) {
                    mViewModel.getAccountInfo()
                } else {
                    mViewModel.userInfo.postValue(null)
                }
                isLoginSuccess = false
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
            } else {
                // Signed out, null still drives the observer to redraw the signed-out header and
                // reload resources, and pulling to refresh is disabled.
                mViewModel.userInfo.postValue(null)
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (UserManager.isLogin) {
                // Unlike onResume, showing the fragment always requests account info when signed
                // in, whatever isLoginSuccess holds.
                mViewModel.getAccountInfo()
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
            } else {
                mViewModel.userInfo.postValue(null)
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
            }
        }
    }

    // 登录成功 更新标签
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        when (event.eventType) {
            EventType.LOGIN_SUCCESS -> {
                // Only a login-success event is handled; the flag makes the next visible onResume
                // skip its account request.
                isLoginSuccess = true
                val from = event.from
                if (!from.isNullOrEmpty()) {
                    // Setting start runs fromToActivity through its observer at once if the
                    // fragment's lifecycle is active; otherwise LiveData delivers the latest value
                    // once it becomes active.
                    mViewModel.start.value = from
                }
            }
            else -> {
            }
        }
    }

    private fun startActivity(from: String) {
        // Signed-out users are sent to login with from, and a later login-success event carrying a
        // from may hand navigation back through start.
        if (!UserManager.isLogin) {
            YJDLManager.login(context, from)
            return
        }
        fromToActivity(from)
    }

    private fun fromToActivity(from: String) {
        // Any other from value, including loginFrom, matches no branch and does nothing.
        if (from == orderListFrom) {
            Navigation.toOrderList()
        } else if (from == prepayFrom) {
            Navigation.toOrderList("prepay")
        } else if (from == deliveryFrom) {
            Navigation.toOrderList("delivery")
        } else if (from == receiveFrom) {
            Navigation.toOrderList("receive")
        } else if (from == refundFrom) {
            Navigation.toOrderList("refund")
        } else if (from == couponFrom) {
            Navigation.toMyCouponPage()
        }
    }

    override fun showError(msg: String, key: String) {
        // Only stops the refresh animation; no message is shown.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    override fun getPageName(): String {
        return "usercenter"
    }

    companion object {
        fun newInstance(): UserFragment {
            return UserFragment()
        }
    }
}

// Ignores clicks that come within 800 ms of the previous one, except on Checkable views
private inline fun <T : View> T.setSafeOnClickListener(crossinline action: () -> Unit) {
    // Every listener set this way reads and writes the same imported lastClickTime, so a tap on
    // one such view also blocks a quick tap on another.
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: a tap at 1000 ms fires and stores 1000; a tap at 1500 ms is dropped without
        // updating the time; a tap at 1900 ms is 900 ms later and fires. Checkable views always
        // fire and also reset the stored time.
        if (currentTimeMillis - lastClickTime > 800L || this is Checkable) {
            lastClickTime = currentTimeMillis
            action()
        }
    }
}

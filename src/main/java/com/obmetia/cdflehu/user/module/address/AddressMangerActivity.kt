/*
 * Lists the user's saved addresses and lets them add or edit one, or pick one when the page is
 * opened from an order. initView injects the router extras, wires the title bar, the add button,
 * the list and its click handlers, and reads the isNewAddressList switch from remote config.
 * initData and the add-success event both request the list with the merchant ids, empty when
 * absent, and that switch. The observer fills the adapter. In order mode it opens the add page
 * once for an empty list, guarded by the view model's isFromOrderJumped flag.
 */
package com.obmetia.cdflehu.user.module.address

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.address.adapter.AddressManagerAdapter
import com.obmetia.cdflehu.user.module.address.vm.AddressViewModel

/*
 * 地址管理页面
 */
@Route(path = "/user/addressList")
class AddressMangerActivity : BaseVMActivity<AddressViewModel>() {

    /**
     * Filled by router injection; null is sent to the view model as an empty list.
     */
    @Autowired
    @JvmField
    var merchantIds: List<String>? = null

    /**
     * Nullable, and only true turns on order-selection mode; injection keeps the current value
     * when the extra is absent.
     */
    @Autowired
    @JvmField
    var isFromOrder: Boolean? = false

    var mAdapter: AddressManagerAdapter ?= null

    /**
     * Overwritten in initView. A missing config or field gives false, and only the value 1 gives
     * true.
     */
    var isNewAddressList = true

    // 获取布局ID
    override fun getLayoutId(): Int = R.layout.address_manager_activity

    override fun initView() {
        // Runs first so isFromOrder and merchantIds hold the passed extras before the later steps
        // here read isFromOrder.
        ARouter.getInstance().inject(this)//解析自动装配的全部参数
        super.initView()
        findViewById<View>(R.id.titleBar)?.findViewById<TextView>(R.id.tvCenter)?.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar)?.findViewById<TextView>(R.id.tvCenter)?.text = resources?.getString(R.string.address_list)
        findViewById<View>(R.id.titleBar)?.findViewById<ImageView>(R.id.imgBack)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btnAddAddress).setOnClickListener {
            // Opens the edit page in add mode, with no address.
            ARouter.getInstance().build("/user/addressEdit")
                .withObject("addressItem", null)
                .withBoolean("isEditType", false)
                .navigation()
        }

        // Starts empty; the addressList observer supplies the rows.
        mAdapter = AddressManagerAdapter(emptyList())
        findViewById<RecyclerView>(R.id.addressRecyclerview).layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        findViewById<RecyclerView>(R.id.addressRecyclerview).adapter = mAdapter

        mAdapter?.setOnItemChildClickListener { adapter, view, pos ->
            val addressItem = adapter.getItem(pos) as AddressItem
            // Only the edit button is handled; it passes the tapped item with isEditType true.
            when (view.id) {
                R.id.editAddress -> {
                    ARouter.getInstance().build("/user/addressEdit")
                        .withBoolean("isEditType", true)
                        .withObject("addressItem", addressItem)
                        .navigation()
                }
            }
        }

        if (isFromOrder == true) {
            // Row taps select an address only in order mode; otherwise rows have no click action.
            mAdapter?.setOnItemClickListener { adapter, _, position ->
                val addressItem = adapter?.data?.get(position) as AddressItem
                // Records the choice through the view model with updateTimestamp, broadcasts the
                // selected address, then closes the page.
                mViewModel?.operationAddress(addressItem.aid.toString(), "updateTimestamp")
                EventBusUtils.notifyEvent(EventType.SELECTED_ADDRESS_SUCCESS, addressItem)
                finish()
            }
        }

        isNewAddressList = ApolloConfigUtils.getApolloConfig(this)?.isNewAddressList?.let { it == 1 }?:false

    }

    override fun initData() {
        super.initData()
        mViewModel?.getAddressList(merchantIds?: emptyList(), isNewAddressList)
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel?.addressList?.observe(this, {
            mAdapter?.setNewData(it)
            // Navigates only when opened from an order, the list is non-null and empty, and no
            // jump has happened yet. The flag is set before navigating, so later empty results do
            // not reopen the add page.
            if (isFromOrder == true && (it != null && it.isEmpty()) && mViewModel?.isFromOrderJumped?.value == false) {
                mViewModel?.isFromOrderJumped?.value = true
                ARouter.getInstance().build("/user/addressEdit")
                    .withObject("addressItem", null)
                    .withBoolean("isEditType", false)
                    .navigation()
            }
        })
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        // Compares the event type by identity; other events are left to the base class.
        if (event.eventType === EventType.ADD_ADDRESS_SUCCESS) {
            mViewModel?.getAddressList(merchantIds?: emptyList(), isNewAddressList)
        }
    }

}

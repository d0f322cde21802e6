/*
 * Shows a duty-free store's detail screen with a title bar and a bottom navigation that switches
 * between a store fragment and an introduction fragment. initData reads a JSON string from the
 * intent extras, parses it into a Merchant for the tracking properties, and hands the raw string
 * to both fragments, which are created lazily on first use. Each navigation selection goes through
 * switchFragment, which adds a fragment once under its enum name as tag and hides the one recorded
 * in lastIndex. initData relies on bottomNavView having been assigned in initView.
 */
package com.obmetia.cdflehu.shopguide.module.merchant

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.gson.GsonBuildUtils
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.bean.Merchant
import com.obmetia.cdflehu.shopguide.module.merchant.vm.MerchantViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import org.json.JSONObject
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/lehu/merchant/detail")
class MerchantDetailActivity : BaseVMActivity<MerchantViewModel>() {

    override fun getLayoutId(): Int = R.layout.merchant_detail_activity

    private lateinit var bottomNavView: BottomNavigationView

    /**
     * The tab currently shown; it stays null until the first switch, so there is nothing to hide
     * on that first call.
     */
    private var lastIndex: Location? = null

    private enum class Location {
        STORE,
        INTRODUCTION
    }


    override fun initView() {
        super.initView()
        val title = findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)
        bottomNavView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        title.text = "免税店详情"
        title.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
            //神策埋点
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Returning true marks the tapped item as selected; any other item id returns false and
        // leaves the selection unchanged.
        bottomNavView.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.menu_store -> {
                    switchFragment(Location.STORE)
                    //神策埋点
                    SensorsDataAutoTrackHelper.trackMenuItem(item)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.menu_introduction -> {
                    switchFragment(Location.INTRODUCTION)
                    //神策埋点
                    SensorsDataAutoTrackHelper.trackMenuItem(item)
                    return@setOnNavigationItemSelectedListener true
                }
            }
            //神策埋点
            SensorsDataAutoTrackHelper.trackMenuItem(item)
            false
        }
    }

    var data: String? = null

    var merchant: Merchant? = null

    override fun initData() {
        super.initData()
        data = intent?.extras?.getString("merchantJson")
        // A malformed string makes Gson throw, which prints the stack trace and leaves merchant
        // null; a null data string also yields null.
        merchant = try {
            GsonBuildUtils.buildGson().fromJson(data, Merchant::class.java)
        }catch (e:Exception){
            e.printStackTrace()
            null
        }
        //默认选中介绍页
        bottomNavView.selectedItemId = R.id.menu_introduction
        bottomNavView.visibility = View.GONE
    }



    //切换选中的Fragment
    private fun switchFragment(index: Location) {
        val transaction = supportFragmentManager.beginTransaction()
        // Looking up the tag first reuses a fragment already added, so each Location is added to
        // layout_content only once.
        var fragment = supportFragmentManager.findFragmentByTag(index.name)
        if (fragment == null) {
            fragment = getFragment(index)
            transaction.add(R.id.layout_content, fragment, index.name)
        }
        // If the same tab is selected again, hide and show target the same fragment, and the later
        // show leaves it visible.
        if (lastIndex != null) {
            val lastFragment = supportFragmentManager.findFragmentByTag(lastIndex?.name)
            transaction.hide(lastFragment!!)
        }
        transaction.show(fragment).commit()
        lastIndex = index
    }


    //获取Fragment实例
    private fun getFragment(index: Location): BaseFragment {
        return when (index) {
            // else covers INTRODUCTION, the only other Location.
            Location.STORE -> merchantStoreFragment

            else -> merchantIntroductionFragment
        }
    }

    //获取底部导航栏条目的文字
    private fun getTabName(index: Location): String {
        return when (index) {
            Location.STORE -> bottomNavView.menu.findItem(R.id.menu_store).title.toString()

            Location.INTRODUCTION -> bottomNavView.menu.findItem(R.id.menu_introduction).title.toString()
        }
    }

    //创建介绍页的Fragment
    private val merchantIntroductionFragment: MerchantIntroductionFragment by lazy {
        // The lazy block reads data on first access, so data must already be set; the default
        // selection made at the end of initData meets that.
        MerchantIntroductionFragment.newInstance(data)
    }

    private val merchantStoreFragment: MerchantStoreFragment by lazy {
        MerchantStoreFragment.newInstance(data)
    }


    override fun initDataObserver() {
        super.initDataObserver()

    }


    override fun getTrackProperties(): JSONObject {
        val obj = super.getTrackProperties()
        // The merchant name is read with a safe call, so a failed parse still sends a value
        // through emptyToNA.
        obj.put("duty_free_store_name", merchant?.name.emptyToNA())
        return obj
    }

    override fun getPageName(): String {
        return "store_detail"
    }

}

/*
 * Builds and drives an in-app debug panel: the constructor pulls app configuration and a cached
 * goods-info JSON string from an IDebugToolService resolved by route path, and initView inflates
 * the panel and binds both sets of key/value rows to RecyclerViews. Tab clicks then toggle which
 * section is visible. Button clicks open dialogs that save a new API host, Java host or protocol
 * through the same service, wipe local data, or open a typed link. The host, clear-data and
 * protocol dialogs finish the hosting AppCompatActivity and call System.exit(0), so saved values
 * apply only at the next launch. initView must run before any tab or button callback, because it
 * stores the Context that the dialogs and activity launches need.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.debugtool.DebugWindowManager
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService
import com.obmetia.cdflehu.debugtool.base.LogTabBaseView
import com.obmetia.cdflehu.debugtool.entity.AppConfigItem
import com.obmetia.cdflehu.debugtool.entity.LogKeyEntity
import com.obmetia.cdflehu.debugtool.entity.LogValueEntity
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import java.util.Collections
import java.util.LinkedHashMap

import org.json.JSONObject

/**
 * Serves as both the tab listener and the click listener for the view it inflates; the optional
 * TabHideListener is stored in mTabHideListener and is the only path from the hide button to the
 * host.
 */
class LogController(tabHideListener: TabHideListener?) : LogTabBaseView.OnTabClickListener,
    View.OnClickListener {
    /**
     * Holds the most recently shown host, clear-data or protocol dialog; each show call replaces
     * it, while the link dialog is never stored here.
     */
    private var mAlertDialog: ControlDismissDialog? = null
    var logTabChildView: LogTabChildView? = null
    var mTabHideListener: TabHideListener? = null
    private var tvHostValue: TextView? = null
    private var tvHostJavaValue: TextView? = null
    private var bottomTabBar: LinearLayout? = null
    private var ll_debug_info_parent: LinearLayout? = null
    private var debug_app_info_list: RecyclerView? = null
    private var goodsInfoRecyclerView: RecyclerView? = null
    private var appInfoAdapter: AppInfoAdapter? = null
    private var goodsInfoAdapter: AppInfoAdapter? = null

    /**
     * appConfigMap comes straight from the service and may be null; goodsInfoMap is never null
     * after init because json2Map always returns a map, possibly empty.
     */
    private var appConfigMap: HashMap<String, String>? = null
    private var goodsInfoMap: HashMap<String, String>? = null
    var mContext: Context? = null

    /**
     * Seeded from the "ApiHost" config entry and used to prefill the host editor and the host
     * label; stays null when that key is absent.
     */
    internal var hostValue: String? = null

    /**
     * Row lists handed to the two adapters; appConfigList stays null when the service gave no
     * config map, so its adapter then receives null.
     */
    private var appConfigList: MutableList<AppConfigItem>? = null
    private var goodsInfoList: MutableList<AppConfigItem>? = null

    private var goodsInfoLayout: RelativeLayout? = null
    private var switchLayout: LinearLayout? = null

    var service: IDebugToolService? = null

    companion object {
        /**
         * Service storage key for the goods-info JSON string that init parses and tabClear
         * empties.
         */
        const val DEBUG_GOODS_MAP_CACHE = "debugGoodsMap"

        /**
         * Kept in the companion, so one map instance is shared by every LogController in the
         * process; LinkedHashMap keeps insertion order and the synchronized wrapper guards single
         * calls, not iteration.
         */
        var map: MutableMap<LogKeyEntity, List<LogValueEntity>> =
            Collections.synchronizedMap(LinkedHashMap())
        var lastMapPosition = 0;

        /**
         * Storage keys passed to the service's saveData and getData for the host, Java host and
         * protocol overrides.
         */
        const val CHANGED_HOST = "changed_host"
        const val CHANGED_JAVA_HOST = "changed_java_host"
        const val CHANGED_PROTOCOL = "changed_protocol"
    }

    init {
        mTabHideListener = tabHideListener
        // The service is looked up by route path; if the lookup yields null, every service?. call
        // below does nothing and appConfigMap stays null.
        service = DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
        appConfigMap = service?.appConfigInfo()

        // With no service, the safe call yields null and toString() turns it into the text "null",
        // which JSONObject rejects, so json2Map returns an empty map instead of failing.
        goodsInfoMap = json2Map(service?.getData(DEBUG_GOODS_MAP_CACHE, "").toString())
        // The containsKey check guarantees the key is present before the !! lookup below runs.
        if (appConfigMap?.containsKey("ApiHost") == true) {
            hostValue = appConfigMap!!["ApiHost"]
        }

        // Copies each config entry into an AppConfigItem, so rows appear in whatever order the map
        // iterates.
        appConfigMap?.let {
            appConfigList = arrayListOf()
            for (mutableEntry in it) {
                val appConfigItem = AppConfigItem(mutableEntry.key, mutableEntry.value.toString())
                appConfigList?.add(appConfigItem)
            }
        }

        // Same conversion for the goods data; since goodsInfoMap is never null here, goodsInfoList
        // is always created, even when empty.
        goodsInfoMap?.let {
            goodsInfoList = arrayListOf()
            for (mutableEntry in it) {
                val appConfigItem = AppConfigItem(mutableEntry.key, mutableEntry.value.toString())
                goodsInfoList?.add(appConfigItem)
            }
        }
    }

    /**
     * Parses a flat JSON object into string pairs: each value goes through optString, so numbers
     * and booleans become their text and nested arrays become their JSON text, e.g.
     * {"id":5,"tags":["a"]} gives id to "5" and tags to ["a"].
     */
    fun json2Map(jsonString: String): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap<String, String>()
        try {
            val jsonObject = JSONObject(jsonString)
            val keyIter: Iterator<String> = jsonObject.keys()
            var key: String
            var value: String?
            while (keyIter.hasNext()) {
                key = keyIter.next()
                value = jsonObject.optString(key)
                map.put(key, value ?: "")
            }
        } catch (e: Exception) {
        }
        // Any parse failure, including blank or non-object input, lands in the empty catch and
        // yields an empty map.
        return map
    }

    //返回view
    fun initView(context: Context): View {
        // Stored for the dialogs and the network-info launch; each of them is skipped while
        // mContext is still null.
        this.mContext = context
        val inflater = LayoutInflater.from(context)
        //加载主视图
        val rootView: LinearLayout = inflater.inflate(R.layout.vapilog_main, null) as LinearLayout
        //主视图内部组件
        val rootTabView: LogTabView = rootView.findViewById<LogTabView>(R.id.logTabView)
        bottomTabBar = rootView.findViewById(R.id.ll_tab_bottom)
        goodsInfoLayout = rootView.findViewById(R.id.goodsInfoLayout)
        switchLayout = rootView.findViewById(R.id.switchLayout)
        goodInfoSwitch = rootView.findViewById(R.id.goodInfoSwitch)
        // The switch starts from DebugWindowManager's current state, and each toggle writes the
        // new value under "is_open_goods_info_switch" through the service.
        goodInfoSwitch?.isChecked = DebugWindowManager.isGoodsInfoOpen()
        goodInfoSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            service?.saveData("is_open_goods_info_switch", isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
        ll_debug_info_parent = rootView.findViewById(R.id.ll_debug_info_parent)
        logTabChildView = rootView.findViewById(R.id.logTabChildView)
        debug_app_info_list = rootView.findViewById(R.id.debug_app_info_list)
        goodsInfoRecyclerView = rootView.findViewById(R.id.goodsInfoRecyclerView)
        tvHostValue = rootView.findViewById(R.id.tv_host_value)
        tvHostJavaValue = rootView.findViewById(R.id.tv_host_java_value)


        // The !! calls require the inflated layout to contain both lists; a missing id throws
        // here.
        debug_app_info_list!!.layoutManager = LinearLayoutManager(context)
        goodsInfoRecyclerView!!.layoutManager = LinearLayoutManager(context)
        // The lists built in init are passed in as they are; tabClear later clears goodsInfoList
        // in place and then only notifies the adapter.
        appInfoAdapter = AppInfoAdapter(context, appConfigList)
        goodsInfoAdapter = AppInfoAdapter(context, goodsInfoList)
        debug_app_info_list!!.adapter = appInfoAdapter
        goodsInfoRecyclerView!!.adapter = goodsInfoAdapter
        // Adds an "App开关" child tab, which onTabClick maps to the switch section; both tab views
        // get this controller as listener before tabInit runs.
        rootTabView.addChildTab(LogKeyEntity("App开关"))
        rootTabView.setOnTabClickListener(this)
        logTabChildView!!.setOnTabClickListener(this)
        rootTabView.tabInit()

        // The main host label shows ApiHost from the config, while the Java host label reads the
        // saved CHANGED_JAVA_HOST override, with an empty default.
        tvHostValue?.text = hostValue
        tvHostJavaValue?.text = service?.getData(CHANGED_JAVA_HOST, "")

        //各按钮点击监听
        rootView.findViewById<View>(R.id.tabHideLayout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.tabClearLayout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.rl_change_host).setOnClickListener(this)
        rootView.findViewById<View>(R.id.rl_clear_data).setOnClickListener(this)
        rootView.findViewById<View>(R.id.rl_link_click).setOnClickListener(this)
        rootView.findViewById<View>(R.id.rl_change_protocol).setOnClickListener(this)
        rootView.findViewById<View>(R.id.rl_network_info).setOnClickListener(this)
        rootView.findViewById<View>(R.id.rl_change_java_host).setOnClickListener(this)
        return rootView
    }

    /**
     * Name of the last top-level tab clicked; onTabClick uses it to choose the section even when a
     * child tab was clicked, and tabClear checks it before refreshing.
     */
    var tempTabName: String? = ""

    //tab切换监听
    override fun onTabClick(keyName: LogKeyEntity, type: Int) {
        // Only tabs without a parent update the remembered name, so clicking a child under "商品"
        // keeps the goods section shown and just refreshes its adapter; a name matching no branch
        // leaves visibility unchanged.
        if (keyName.parent == null) {
            tempTabName = keyName.name
        }
        // Each branch shows one of the info list, goods layout and switch layout and hides the
        // other two; bottomTabBar is visible only in the "商品" branch.
        when (tempTabName) {
            "参数" -> {
                ll_debug_info_parent?.visibility = View.VISIBLE
                goodsInfoLayout?.visibility = View.GONE
                bottomTabBar?.visibility = View.GONE
                appInfoAdapter?.notifyDataSetChanged()
                switchLayout?.visibility = View.GONE
            }

            "商品" -> {
                goodsInfoLayout?.visibility = View.VISIBLE
                bottomTabBar?.visibility = View.VISIBLE
                ll_debug_info_parent?.visibility = View.GONE
                switchLayout?.visibility = View.GONE
                goodsInfoAdapter?.notifyDataSetChanged()
            }

            "App开关" -> {
                switchLayout?.visibility = View.VISIBLE
                ll_debug_info_parent?.visibility = View.GONE
                goodsInfoLayout?.visibility = View.GONE
                bottomTabBar?.visibility = View.GONE
            }
        }
    }

    //清除按钮
    private fun tabClear() {
        val service = DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
        service?.saveData(DEBUG_GOODS_MAP_CACHE, "")
        goodsInfoList?.clear()
        // The adapter is refreshed only when the goods tab is active; otherwise the change shows
        // on the next switch to "商品", whose branch calls notifyDataSetChanged.
        if ("商品" == tempTabName) {
            goodsInfoAdapter?.notifyDataSetChanged()
        }
    }

    //隐藏按钮
    private fun tabHide() {
        // Does nothing when no listener was passed to the constructor.
        if (null != mTabHideListener)
            mTabHideListener!!.onTabHide()
    }

    /**
     * Routes each registered click by view id; the Java host row reuses the host dialog with
     * isJavaHost set, and tracking runs after every click, including unmatched ids.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tabClearLayout -> {
                tabClear()
            }

            R.id.tabHideLayout -> {
                tabHide()
            }

            R.id.rl_change_host -> {
                showChangeHostDialog()
            }

            R.id.rl_change_java_host -> {
                showChangeHostDialog(true)
            }

            R.id.rl_clear_data -> {
                showClearDataDialog()
            }

            R.id.rl_link_click -> {
                showLinkInputDialog()
            }

            R.id.rl_change_protocol -> {
                showChangeProtocolDialog()
            }

            R.id.rl_network_info -> {
                mContext?.let {
                    it.startActivity(Intent(it, NetworkInfoActivity::class.java))
                }
            }

            else -> {

            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Shows an editor prefilled with hostValue, even in Java-host mode; confirming saves the
     * value, clears service data and database, and ends the process.
     */
    private fun showChangeHostDialog(isJavaHost: Boolean = false) {
        val service = DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
        mContext?.let {
            mAlertDialog =
                object : ControlDismissDialog(it) {
                    override fun initDialog() {
                        val inflater: LayoutInflater =
                            it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val view = inflater.inflate(R.layout.layout_edit_host, null)
                        var etInputHost = view.findViewById<AppCompatEditText>(R.id.et_input_host)
                        var rbDebugHost: RadioButton? = view.findViewById<RadioButton>(R.id.rbDebugHost)
                        var rbQaHost: RadioButton? = view.findViewById<RadioButton>(R.id.rbQaHost)
                        var rbDemoHost: RadioButton? = view.findViewById<RadioButton>(R.id.rbDemoHost)
                        var rbPreHost: RadioButton? = view.findViewById<RadioButton>(R.id.rbPreHost)
                        var rbReleaseHost: RadioButton? = view.findViewById<RadioButton>(R.id.rbReleaseHost)
                        etInputHost.setText(hostValue)
                        etInputHost.setSelection(etInputHost.text.toString().length)
                        setTitle("修改ApiHost")
                        setView(view)
                        setButton(AlertDialog.BUTTON_POSITIVE,
                            "修改并重启"
                        ) { dialog, which ->
                            setDismissable(false)
                            // Dismissability is switched off just before this validation and
                            // switched back on only once a non-blank value passes, so the
                            // blank-input path leaves it off.
                            var newHost = etInputHost.text.toString()
                            if (TextUtils.isEmpty(newHost.trim())) {
                                Toast.makeText(mContext, "修改值不能为空！", Toast.LENGTH_LONG).show()
                            } else {
                                newHost = etInputHost.text.toString().trim()
                                // The preset radio checks run in a fixed order, and each checked
                                // one replaces newHost with its label, so a checked preset
                                // overrides typed text; if several were checked, rbReleaseHost,
                                // checked last, would win.
                                if (rbDebugHost?.isChecked == true) {
                                    newHost = rbDebugHost?.text as String
                                }

                                if (rbQaHost?.isChecked == true) {
                                    newHost = rbQaHost?.text as String
                                }

                                if (rbPreHost?.isChecked == true) {
                                    newHost = rbPreHost?.text as String
                                }

                                if (rbDemoHost?.isChecked == true) {
                                    newHost = rbDemoHost?.text as String
                                }

                                if (rbReleaseHost?.isChecked == true) {
                                    newHost = rbReleaseHost?.text as String
                                }
                                setDismissable(true)
                                etInputHost.setText(newHost)
                                // The plain host mode also writes the Java host key, so changing
                                // the API host sets the Java host to the same value; Java-host
                                // mode writes only its own key.
                                if (isJavaHost) {
                                    service?.saveData(CHANGED_JAVA_HOST, newHost)
                                } else {
                                    service?.saveData(CHANGED_HOST, newHost)
                                    service?.saveData(CHANGED_JAVA_HOST, newHost)
                                }
                                Toast.makeText(mContext, "修改成功！", Toast.LENGTH_LONG).show()
                                // Before exiting, a visible "lmDialog" DialogFragment is dismissed
                                // and the activity finished; when the context is not an
                                // AppCompatActivity these steps are skipped and the exit still
                                // happens.
                                if (it is AppCompatActivity) {
                                    var activity = it as AppCompatActivity
                                    var dialogFragment: Fragment? =
                                        activity.supportFragmentManager.findFragmentByTag("lmDialog")
                                    if (dialogFragment != null && !dialogFragment.isHidden) {
                                        if (dialogFragment is DialogFragment) {
                                            dialogFragment.dismiss()
                                        }
                                    }
                                    activity.finish()
                                }
                                service?.clearData()
                                service?.clearDB()
                                // Ends the process, so the saved keys are read again only when the
                                // app next starts.
                                System.exit(0)
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                        setButton(AlertDialog.BUTTON_NEGATIVE,
                            "取消"
                        ) { dialog, which ->
                            setDismissable(true)
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                    }
                }
            mAlertDialog?.setCancelable(true)
            mAlertDialog?.setCanceledOnTouchOutside(true)
            mAlertDialog?.show()
        }
    }

    /**
     * Asks for confirmation, then clears service data and database and ends the process the same
     * way as the host dialog, without saving any override.
     */
    private fun showClearDataDialog() {
        mContext?.let {
            mAlertDialog =
                object : ControlDismissDialog(it) {
                    override fun initDialog() {
                        setTitle("清除数据")
                        setMessage("确定清除本地缓存数据吗？")
                        setButton(AlertDialog.BUTTON_POSITIVE,
                            "清除并重启"
                        ) { dialog, which ->
                            val service =
                                DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
                            service?.clearData()
                            service?.clearDB()
                            setDismissable(true)
                            Toast.makeText(mContext, "清除成功！", Toast.LENGTH_LONG).show()
                            if (it is AppCompatActivity) {
                                var activity = it as AppCompatActivity
                                var dialogFragment: Fragment? =
                                    activity.supportFragmentManager.findFragmentByTag("lmDialog")
                                if (dialogFragment != null && !dialogFragment.isHidden) {
                                    if (dialogFragment is DialogFragment) {
                                        dialogFragment.dismiss()
                                    }
                                }
                                activity.finish()
                            }
                            System.exit(0)
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                        setButton(AlertDialog.BUTTON_NEGATIVE,
                            "取消"
                        ) { dialog, which ->
                            setDismissable(true)
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                    }
                }
            mAlertDialog?.setCancelable(true)
            mAlertDialog?.setCanceledOnTouchOutside(true)
            mAlertDialog?.show()
        }
    }

    /**
     * Opens a plain AlertDialog with a single-line field prefilled with a sample link; this dialog
     * is not kept in mAlertDialog.
     */
    private fun showLinkInputDialog() {
        mContext?.let {
            val linkUrlEt = AppCompatEditText(it).apply {
                setTextColor(Color.parseColor("#1c1c1c"))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                // Padding values here are raw pixels, while the text size above is in dip.
                setPadding(20, 32, 12, 24)
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                hint = "请输入LinkUrl跳转链接"
                isSingleLine = true
                setText("obmetia://lehu/list")
            }
            AlertDialog.Builder(it).setTitle("LinkUrl任意门")
                .setPositiveButton("执行跳转") { dialog, which ->
                    val linkUrl = linkUrlEt.text?.toString()
                    // Blank input only shows a toast; the standard AlertDialog button still closes
                    // the dialog after the click.
                    if (linkUrl.isNullOrBlank()) {
                        Toast.makeText(mContext, "LinkUrl不能为空", Toast.LENGTH_LONG).show()
                    } else {
                        // Text starting with "com." is used as an Intent action and started only
                        // if DebugToolUtil.resolveActivity reports a match; anything else, such as
                        // the prefilled link, goes to the service's goNavigation.
                        if (linkUrl.startsWith("com.")) {
                            mContext?.let {
                                val intent = Intent(linkUrl)
                                if (DebugToolUtil.resolveActivity(it, intent)) {
                                    it.startActivity(intent)
                                }
                            }
                        } else {
                            (DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?)
                                ?.goNavigation(mContext!!, linkUrl)
                        }
                        // The link is copied to the clipboard whichever way it was opened, and the
                        // toast appears only when the copy reports success.
                        val result = DebugToolUtil.copyTextToBoard(
                            linkUrl,
                            (DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?)?.app()
                        )
                        if (result) {
                            Toast.makeText(mContext, "link已顺带复制到剪切板", Toast.LENGTH_LONG).show()
                        }
                        dialog.dismiss()
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }.setNegativeButton("取消") { dialog, which ->
                    dialog.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }.setView(linkUrlEt).show()
        }
    }

    /**
     * Lets the user pick the request protocol, then saves it and ends the process like the host
     * dialog, but without clearing data.
     */
    private fun showChangeProtocolDialog() {
        mContext?.let {
            mAlertDialog =
                object : ControlDismissDialog(it) {
                    override fun initDialog() {
                        val inflater: LayoutInflater =
                            it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val view = inflater.inflate(R.layout.layout_edit_protocol, null)
                        var rbHttp = view.findViewById<RadioButton>(R.id.rb_http)
                        setTitle("修改protocol")
                        setView(view)
                        setButton(AlertDialog.BUTTON_POSITIVE,
                            "修改并重启"
                        ) { dialog, which ->
                            setDismissable(true)
                            var newProtocol = if (rbHttp.isChecked) {
                                "http://"
                            } else {
                                "https://"
                            }
                            val service =
                                DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
                            service?.saveData(CHANGED_PROTOCOL, newProtocol)
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_LONG).show()
                            if (it is AppCompatActivity) {
                                var activity = it as AppCompatActivity
                                var dialogFragment: Fragment? =
                                    activity.supportFragmentManager.findFragmentByTag("lmDialog")
                                if (dialogFragment != null && !dialogFragment.isHidden) {
                                    if (dialogFragment is DialogFragment) {
                                        dialogFragment.dismiss()
                                    }
                                }
                                activity.finish()
                            }
                            System.exit(0)
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                        setButton(AlertDialog.BUTTON_NEGATIVE,
                            "取消"
                        ) { dialog, which ->
                            setDismissable(true)
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                    }
                }
            mAlertDialog?.setCancelable(true)
            mAlertDialog?.setCanceledOnTouchOutside(true)
            mAlertDialog?.show()
        }
    }


    //隐藏回调
    interface TabHideListener {
        /**
         * Called by tabHide when the hide button is clicked.
         */
        fun onTabHide()
    }

    /**
     * Assigned and wired in initView, the only place that uses it.
     */
    private var goodInfoSwitch: SwitchCompat? = null

}

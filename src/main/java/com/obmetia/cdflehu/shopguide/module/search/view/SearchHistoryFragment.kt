/*
 * Shows the user's stored search keywords as chips and offers voice and camera search as other
 * ways in. Arguments read in onCreateView set the source, brand, merchant and scene fields. Those
 * fields then shape what initView shows and what every result-page jump carries. initData asks
 * SearchViewModel for the stored keywords. The observer set up in initDataObserver receives them
 * and rebuilds the chips. A chip tap or a finished voice search goes through toSearchResultPage,
 * which opens either a matching hint's linkUrl or the result page, and stores the keyword only in
 * the result-page case.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.home.SearchHintManager
import com.obmetia.cdflehu.shopguide.module.search.vm.SearchViewModel
import com.google.android.material.chip.ChipGroup
import com.permissionx.guolindev.PermissionX
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SearchHistoryFragment : BaseVMFragment<SearchViewModel>() {
    /**
     * Compared with SourceFromConstants in three places: to hide the voice and camera icons, to
     * start voice search at once, and to choose the searchField sent to the result page.
     */
    var sourceFrom: Int = 0

    /**
     * 品牌id
     */
    var brandID: String? = ""

    /**
     * 商户id
     */
    var merchantID: String? = ""

    var sceneId: Int? = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Bundle.getInt returns 0 for a missing key, so an absent sourceFrom or sceneId becomes 0.
        // A missing brandID or merchantID string becomes "".
        sourceFrom = arguments?.getInt("sourceFrom") ?: 0
        brandID = arguments?.getString("brandID") ?: ""
        merchantID = arguments?.getString("merchantID") ?: ""
        sceneId = arguments?.getInt("sceneId") ?: 0
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getPageName(): String {
        return "search_input"
    }

    private val layoutId: Int = R.layout.search_history_fragment
    override fun getLayoutId(): Int = layoutId

    override fun initView() {
        super.initView()
        // On the brand-shop source both icons stay hidden, but their click and keyboard listeners
        // below are still attached.
        if (sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_BRAND_SHOP) {//品牌页面搜索隐藏语音扫码
            requireView().findViewById<View>(R.id.iconVoiceSearch)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.iconCamaraSearch)?.visibility = View.GONE
        }
        // The trash icon deletes every stored keyword through the view model.
        requireView().findViewById<AppCompatImageView>(R.id.imgAshbin)?.setOnClickListener {
            mViewModel.deleteAllFromDb()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // When the keyboard opens, both icons slide up by the keyboard height minus the value of
        // 108.getDp(). For example, with a keyboard height of 800 and 108.getDp() returning 324,
        // translationY becomes -476. They slide over 150 ms and are forced fully opaque.
        SoftInputUtil.addOnSoftKeyBoardVisibleListener(
            context as BaseActivity,
            object : SoftInputUtil.OnSoftKeyBoardVisibleListener {
                override fun onSoftKeyBoardVisible(visible: Boolean, softKeyboardHeight: Int) {
                    // The listener uses view? rather than requireView() because it can fire when
                    // the fragment has no view, and then it does nothing.
                    if (visible) {
                        view?.findViewById<View>(R.id.iconVoiceSearch)?.animate()
                            ?.translationY((-softKeyboardHeight + 108.getDp()).toFloat())
                            ?.alpha(1f)
                            ?.setDuration(150)
                            ?.start()
                        view?.findViewById<View>(R.id.iconCamaraSearch)?.animate()
                            ?.translationY((-softKeyboardHeight + 108.getDp()).toFloat())
                            ?.alpha(1f)
                            ?.setDuration(150)
                            ?.start()
                    } else {
                        // When the keyboard closes, the icons snap back to 0 with no animation.
                        view?.findViewById<View>(R.id.iconVoiceSearch)?.animate()
                            ?.translationY(0F)
                            ?.setDuration(0)
                            ?.start()
                        view?.findViewById<View>(R.id.iconCamaraSearch)?.animate()
                            ?.translationY(0F)
                            ?.setDuration(0)
                            ?.start()
                    }
                }
            })
        // Acts only if more than 1500 ms have passed since the last accepted click stored on this
        // view, or if the view is Checkable. The stored time updates only on an accepted click.
        // For example, clicks at 10000 and 11000 run only the first, while a third click at 11600
        // runs. Auto-tracking still records every click.
        requireView().findViewById<View>(R.id.iconVoiceSearch)?.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.getLastClickTime() > 1500 || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                voiceSearch()
                SensorsManager.track(
                    "SearchVoiceClick",
                    this.getCommonTrackProperties()
                )
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Same 1500 ms gate as the voice icon, but it starts camera search.
        requireView().findViewById<View>(R.id.iconCamaraSearch)?.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.getLastClickTime() > 1500 || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                camaraSearch()
                SensorsManager.track(
                    "SearchPictureClick",
                    this.getCommonTrackProperties()
                )
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // This source opens the voice dialog right after the view is set up, with no tap needed.
        if (sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_VOICE) {//指定来源进入时需要马上唤醒语音搜索
            voiceSearch()
        }
    }

    override fun initData() {
        super.initData()
        // Only starts the load; the keywords arrive later through searchHistoryList.
        mViewModel.getSearchKeyFromDb()
    }

    /**
     * 语音搜索
     */
    var voiceDialog: VoiceSearchDialog? = null

    /**
     * Asks for RECORD_AUDIO first. If it is refused, only a toast is shown and no token is
     * requested.
     */
    private fun voiceSearch() {
        PermissionX.init(this).permissions(Manifest.permission.RECORD_AUDIO)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // Observes the token LiveData with the fragment as owner. Each emission with a
                    // non-null token replaces the dialog, and a null token or null data leaves it
                    // as it was.
                    mViewModel.getVoiceSearchToken().observe(this@SearchHistoryFragment) {
                        it?.data?.token?.let { token ->
                            voiceDialog?.dismiss()
                            // Any earlier dialog is dismissed and cleared first, so only one voice
                            // dialog is held at a time.
                            voiceDialog = null
                            activity?.supportFragmentManager?.let {
                                // The recognized text is sent into the shared search path with the
                                // type name "搜索词", exactly as a typed keyword would be.
                                voiceDialog = VoiceSearchDialog(token).setVoiceSearchCallBack(
                                    callback = { content ->
                                        toSearchResultPage(content, "搜索词")
                                    }
                                )
                                // Shown on the activity's fragment manager. If the fragment has no
                                // activity, no dialog is created.
                                voiceDialog?.show(it)
                            }
                        }
                    }
                } else {
                    "请先至设置打开麦克风权限".showToast(context = context)
                }
            }
    }

    /**
     * 镜头搜索
     */
    private fun camaraSearch() {
        // Asks for CAMERA. If granted, it opens the "/common/camerax" route; if refused, it shows
        // a toast.
        PermissionX.init(this).permissions(Manifest.permission.CAMERA)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    ARouter.getInstance().build("/common/camerax").navigation()
                } else {
                    "请先至设置打开相机权限".showToast(activity, 1)
                }
            }
    }

    /**
     * 统一的跳转至搜索结果页函数
     */
    private fun toSearchResultPage(key: String, searchTypeName: String) {
        // Starts as the keyword. It is cleared when the keyword matches hintTextList and kept when
        // the match falls through to eggHintTextList. Only the tracking call reads it.
        var eggSearchKey = key
        // When both hint lists are null or empty, no link can match, so the keyword goes straight
        // to the result page.
        if ((SearchHintManager.searchHintBean?.hintTextList?.size ?: 0) <= 0
            && (SearchHintManager.searchHintBean?.eggHintTextList?.size ?: 0) <= 0
        ) {
            // searchField is "品牌场景" only for the brand-shop source and null otherwise. The brand,
            // merchant and scene fields pass through unchanged.
            Navigation.toSearchResultPage(
                key,
                SourceFromConstants.SOURCE_FROM_PAGE_SEARCH,
                "3",
                "0",
                key,
                searchTypeName = searchTypeName,
                brandID = brandID,
                merchantId = merchantID,
                searchField = if (sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_BRAND_SHOP) "品牌场景" else null,
                sceneId = sceneId
            )
            // The keyword is stored only after navigating, and only on the result-page path.
            addHistory(key)
            return
        }
        val searchKey: String
        //先判断是否为空然后跳转到指定页面
        var hintText = SearchHintManager.searchHintBean?.hintTextList?.firstOrNull { it.text == key }
        if (hintText == null) {
            hintText =
                SearchHintManager.searchHintBean?.eggHintTextList?.firstOrNull { it.text == key }
            searchKey = ""
        } else {
            searchKey = eggSearchKey
            eggSearchKey = ""
        }
        // A match without a usable linkUrl is treated like no match: result page plus a stored
        // keyword.
        if (hintText == null || hintText.linkUrl.isNullOrBlank()) {
            Navigation.toSearchResultPage(
                key,
                SourceFromConstants.SOURCE_FROM_PAGE_SEARCH,
                "3",
                "0",
                key,
                searchTypeName = searchTypeName,
                brandID = brandID,
                merchantId = merchantID,
                searchField = if (sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_BRAND_SHOP) "品牌场景" else null,
                sceneId = sceneId
            )
            addHistory(key)
            return
        } else {
            // When a link opens, the keyword is not added to history. With a null context nothing
            // opens, but the search is still tracked.
            context?.let {
                Navigation.to(
                    it,
                    hintText.linkUrl!!
                )
            }
            ShopGuideTrackUtil.trackSearch(
                this,
                "SearchClick",
                "搜索词",
                hintText.text ?: "",
                searchKey,
                eggSearchKey
            )
        }
    }

    /**
     * 点击搜索时缓存关键词到本地数据库
     */
    fun addHistory(key: String) {
        // Writes the keyword through the view model. Whether the list re-emits afterwards depends
        // on SearchViewModel.
        mViewModel.insertSearchKeyToDb(key)
    }

    /**
     * 设置搜索历史数据
     */
    private fun bindSearchTagView(list: List<String>) {
        // Returns early without a context, so no inflation runs against a detached fragment.
        if (context == null) {
            return
        }
        // Existing chips are removed first, so each emission fully replaces the group.
        requireView().findViewById<ChipGroup>(R.id.historyChip)?.removeAllViews()
        // Iterates in reverse, so the last list element is shown first. For example, ["a","b","c"]
        // becomes chips c, b, a.
        for (history in list.reversed()) {
            val chipLayout = LayoutInflater.from(activity).inflate(R.layout.item_history, null, false)
            val tvHistory = chipLayout.findViewById<TextView>(R.id.tvHistory)
            tvHistory.text = history
            requireView().findViewById<ChipGroup>(R.id.historyChip)?.addView(chipLayout)
            // A chip sends its displayed text with the type name "历史搜索" through the same path as
            // voice input.
            chipLayout.setOnClickListener {
                toSearchResultPage(tvHistory.text.toString(), "历史搜索")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // A null list is ignored. An empty list hides the chip group, both headers and the trash
        // icon. A non-empty list shows them all and rebuilds the chips.
        mViewModel.searchHistoryList.observe(this) {
            it?.run {
                if (isEmpty()) {
                    requireView().findViewById<ChipGroup>(R.id.historyChip)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvHistory)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvHistoryEn)?.visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.imgAshbin)?.visibility = View.GONE
                } else {
                    requireView().findViewById<ChipGroup>(R.id.historyChip)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvHistory)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvHistoryEn)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.imgAshbin)?.visibility = View.VISIBLE
                    bindSearchTagView(this)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only a visible dialog is dismissed on pause. The voiceDialog reference is kept, and the
        // next voice search dismisses and replaces it.
        if (voiceDialog?.isVisible == true) {
            voiceDialog?.dismiss()
        }
    }
}

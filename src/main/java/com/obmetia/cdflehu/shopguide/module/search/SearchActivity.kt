/*
 * Runs a search screen that swaps one content container between a history fragment and a result
 * fragment. Each fragment is created on first use and afterwards only hidden or shown. The
 * launching intent, and any later one from onNewIntent, goes through switchFragment, which picks
 * history or results from its extras. Text submitted in the title view is first matched against
 * SearchHintManager's hint lists: a hint with a link URL opens that link, and anything else goes
 * to toSearchResultPage. currentPage and isToHistory together decide whether back returns to
 * history or closes the screen, and the result fragment drives the title view through a callback.
 */
package com.obmetia.cdflehu.shopguide.module.search

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window

import androidx.appcompat.widget.AppCompatImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.BitmapUtils
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.home.SearchHintManager
import com.obmetia.cdflehu.shopguide.module.search.view.SearchHistoryFragment
import com.obmetia.cdflehu.shopguide.module.search.view.SearchResultFragment
import com.obmetia.cdflehu.shopguide.module.search.view.SearchTitleView
import kotlinx.android.synthetic.main.search_activity.*
import kotlinx.android.synthetic.main.search_activity.view.*
import java.io.File
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 搜索页
 */
@Route(path = "/lehu/search")
class SearchActivity : BaseActivity() {

    /**
     * 0: 历史页  1:结果页
     */
    var currentPage = 0

    /**
     * Created by the first toResultFragment call and reused after that; later intents are handed
     * to it and initData runs again.
     */
    var searchResultFragment: SearchResultFragment? = null

    /**
     * 来源页面
     */
    var sourceFrom: Int = SourceFromConstants.SOURCE_FROM_PAGE_HOME

    /**
     * 搜搜结果页是否是从 "搜索历史" 页面跳转过来的
     */
    var isToHistory = false

    /**
     * 是否是从图片识别跳转的
     */
    var isPhotoSearch = false

    /**
     * Created by the first toHistoryFragment call; until then every addHistory call goes through
     * ?. and records nothing.
     */
    var searchHistoryFragment: SearchHistoryFragment? = null

    /**
     * Comes from the intent's "type" extra. A non-blank value is enough on its own to open
     * results, and "camera" makes processImageSearch load the preview from a file path.
     */
    var mSearchType: String = ""

    var sceneId:Int? = 0

    var brandID:String? = ""
    var merchantID:String? = ""

    /**
     * 当前热词真正点击的索引下标
     */
    var hintIndex = 0

    /**
     * 当前查看的热词
     */
    var hintText: String? = null

    private val layoutId: Int = R.layout.search_activity
    override fun getLayoutId(): Int = layoutId

    /**
     * The no-title feature is requested before the content is set. initTitleView and the listeners
     * below touch synthetic views, which exist only after setContentView.
     */
    override fun setContentView() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        initTitleView()
        searchView.onSearchListener = object : SearchTitleView.SearchListener {
            override fun onSearch(s: String) {
                // Blank input searches the hint currently shown, picked from the hint list by
                // hintIndex. If the list is missing or empty there is no hint, the URL is empty
                // and the empty-key toast appears, so blank input never runs a keyword search.
                if (s.isBlank()) {
                    val mHint = SearchHintManager.searchHintBean?.hintTextList?.run {
                        if (size > 0) get(hintIndex) else null
                    }
                    val url = mHint?.linkUrl ?: ""
                    if (url.isNotBlank()) {
                        Navigation.to(baseContext, url)
                        mHint?.text?.run { searchHistoryFragment?.addHistory(this) }
                        ShopGuideTrackUtil.trackSearch(
                            this@SearchActivity, "SearchClick", "搜索词",
                            mHint?.text ?: "", mHint?.text ?: "", "",
                        )
                    } else {
                        resources.getString(R.string.search_key_not_empty_tips).showToast(
                            this@SearchActivity,
                            0,
                        )
                    }
                } else {
                    // The exact text is looked up first in the regular hints, then in the egg
                    // hints. tempText keeps the text only for a regular match, and tempType keeps
                    // it otherwise; these become the last two tracking arguments. For example,
                    // "abc" matching neither list leaves mHint null and the URL empty, so
                    // toSearchResultPage("abc") runs.
                    var mHint =
                        SearchHintManager.searchHintBean?.hintTextList?.find { it.text == s }
                    var tempText = ""
                    var tempType = ""
                    if (mHint == null) {
                        mHint =
                            SearchHintManager.searchHintBean?.eggHintTextList?.find { it.text == s }
                        tempType = s
                    } else {
                        tempText = s
                    }
                    val url = mHint?.linkUrl ?: ""
                    if (url.isNotBlank()) {
                        Navigation.to(baseContext, url)
                        mHint?.text?.run { searchHistoryFragment?.addHistory(this) }
                        ShopGuideTrackUtil.trackSearch(
                            this@SearchActivity, "SearchClick", "搜索词",
                            mHint?.text ?: "", tempText, tempType,
                        )
                    } else {
                        toSearchResultPage(s)
                    }
                }
            }

            // Clearing the text leaves the result page for history; on the history page it does
            // nothing.
            override fun onClear() {
                if (currentPage != 0) {
                    toHistoryFragment()
                }
            }
        }
        // Same rule as onKeyDown's back handling.
        imgBack.setOnClickListener {
            if (currentPage == 1 && isToHistory) {
                toHistoryFragment()
            } else {
                finish()
            }
        }
    }

    override fun initView() {
        super.initView()
        // These extras are read before switchFragment because toResultFragment tracks exposure
        // with hintText. toHistoryFragment also copies sceneId, brandID and merchantID into the
        // new history fragment's arguments.
        hintIndex = intent.extras?.getInt("hintIndex") ?: 0
        hintText = intent.extras?.getString("hintText") ?: ""
        merchantID = intent.extras?.getString("merchantID") ?: ""
        brandID = intent.extras?.getString("brandID") ?: ""
        sceneId = intent.extras?.getInt("sceneId") ?: 0
        switchFragment(intent)
        // This reads sourceFrom after switchFragment assigns it from the intent.
        isPhotoSearch = sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_CAMERA
    }

    /**
     * A null intent changes nothing. Bundle.getInt returns 0 for a missing key, so the home
     * default applies only when extras itself is null.
     */
    private fun switchFragment(intent: Intent?) {
        intent?.run {
            sourceFrom = extras?.getInt("SourceFrom")
                ?: SourceFromConstants.SOURCE_FROM_PAGE_HOME
            mSearchType = extras?.getString("type") ?: ""
            val searchKey = extras?.getString("searchKey")
            val imagePath = extras?.getString("searchPhotoUriString")
            // Only when all four extras are blank is history shown; any one of them being present
            // opens results.
            if (searchKey.isNullOrBlank() && mSearchType.isNullOrBlank() && imagePath.isNullOrBlank() && extras?.getString(
                    "searchPhotoFileDir"
                ).isNullOrBlank()
            ) {
                toHistoryFragment()
            } else {
                toResultFragment(this)
            }
        }
    }

    /**
     * Returns the commit id, which callers ignore. The title view becomes read-only here, and a
     * tap on it acts as navigation instead of editing.
     */
    private fun toResultFragment(intent: Intent): Int {
        searchView.imgClear.visibility = View.GONE
        ShopGuideTrackUtil.trackSearchBoxExposure(this, hintText)
        val f = supportFragmentManager.beginTransaction()
        searchView.isEditAble = false
        SoftInputUtil.hideSoftInput(this, searchView.edtSearchKeys)
        // The title view and its edit text share this handler: with retry visible the camera route
        // opens, otherwise history returns, and each tap is tracked.
        searchView.setOnClickListener {
            if (searchView.tvRetry.visibility == View.VISIBLE) {
                //重新拍照按钮可见时，跳转拍照页
                ARouter.getInstance()
                    .build("/common/camerax")
                    .navigation();
            } else {
                toHistoryFragment()
            }
            SensorsManager.track("SearchBoxClick", getCommonTrackProperties())
        }
        searchView.edtSearchKeys.setOnClickListener {
            if (searchView.tvRetry.visibility == View.VISIBLE) {
                //重新拍照按钮可见时，跳转拍照页
                ARouter.getInstance()
                    .build("/common/camerax")
                    .navigation();
            } else {
                toHistoryFragment()
            }
            SensorsManager.track("SearchBoxClick", getCommonTrackProperties())
        }
        // History is hidden in the same transaction that shows results, so both change together.
        searchHistoryFragment?.run {
            f.hide(this)
        }
        if (searchResultFragment == null) {
            searchResultFragment = SearchResultFragment()
            searchResultFragment?.view?.findViewById<AppCompatImageView>(R.id.imgBack)?.visibility = View.VISIBLE
            searchResultFragment?.run {
                // The intent is set before the fragment is added, so it is in place when the
                // fragment starts.
                this.intent = intent
                f.add(R.id.content, this)
                searchCallBack = object : SearchResultFragment.SearchCallBack {
                    override fun setTitle(title: String) {
                        this@SearchActivity.searchView.isNeedAnim = true
                        this@SearchActivity.searchView.searchText = title
                    }

                    override fun setTitleHint(hint: String) {
                        // In photo search the title stays blank and non-editable, whatever hint
                        // the fragment sends.
                        if (isPhotoSearch == true) {
                            this@SearchActivity.searchView.isEditAble = false
                            this@SearchActivity.searchView.isNeedAnim = false
                            this@SearchActivity.searchView.hintText = ""
                        } else {
                            this@SearchActivity.searchView.isNeedAnim = true
                            this@SearchActivity.searchView.hintText = hint
                        }
                    }

                    override fun imageSearch(imageUrl: String, imagePath: String) {
                        processImageSearch(imageUrl, imagePath)
                    }
                }
            }
        } else {
            // On reuse, the new intent is set and initData reloads before the fragment is shown
            // again.
            searchResultFragment?.intent = intent
            searchResultFragment?.initData()
            searchResultFragment?.run {
                f.show(this)
            }
        }
        // currentPage changes at once, while commit only schedules the transaction.
        currentPage = 1
       return f.commit()
    }

    /**
     * Undoes photo-search mode by hiding the preview and retry and re-enabling editing. It also
     * restores the hint text. isToHistory stays true from here on, so back from results returns
     * here instead of finishing.
     */
    private fun toHistoryFragment() {
        imgPhoto.visibility = View.GONE
        setHint()
        tvRetry.visibility = View.GONE
        searchView.isEditAble = true
        val f = supportFragmentManager.beginTransaction()
        searchResultFragment?.run {
            f.hide(this)
        }
        if (searchHistoryFragment == null) {
            searchHistoryFragment = SearchHistoryFragment()
            searchHistoryFragment?.run {
                //添加的时候，需要传递参数的话，fragment可以改变
                arguments = Bundle().apply {
                    putInt("sourceFrom", this@SearchActivity.sourceFrom)
                    putInt("sceneId", this@SearchActivity.sceneId?:0)//增加一项场景id的参数传递
                    putString("brandID", this@SearchActivity.brandID)
                    putString("merchantID", this@SearchActivity.merchantID)
                }
                this.view?.findViewById<AppCompatImageView>(R.id.imgBack)?.visibility = View.VISIBLE
                f.add(R.id.content, this)
            }
        } else {
            searchHistoryFragment?.run {
                f.show(this)
            }
        }
        currentPage = 0
        f.commit()
        isToHistory = true
        SoftInputUtil.showInput(searchView.edtSearchKeys, this)
        // A null search text counts as length 0, so the clear button stays hidden.
        if (searchView.searchText?.length ?: 0 > 0) {
            searchView.imgClear.visibility = View.VISIBLE
        } else {
            searchView.imgClear.visibility = View.GONE
        }
    }

    /**
     * Cancel is hidden, but it finishes the screen if some other code shows it.
     */
    private fun initTitleView() {
        imgBack.visibility = View.VISIBLE
        tvCancel.visibility = View.GONE
        tvCancel.setOnClickListener {
            finish()
        }
    }

    /**
     * Does not switch fragments. It navigates through Navigation with the key passed as both the
     * keyword and the title, and marks the source as the search page. searchField is "品牌场景" only
     * when the screen was opened from a brand shop. The key is then added to history if that
     * fragment exists.
     */
    fun toSearchResultPage(key: String) {
        ShopGuideTrackUtil.trackSearchBoxExposure(this, hintText)
        SoftInputUtil.hideSoftInput(this, searchView.edtSearchKeys)
        Navigation.toSearchResultPage(
            key,
            SourceFromConstants.SOURCE_FROM_PAGE_SEARCH,
            "3",
            "0",
            key,
            searchTypeName = "搜索词",
            brandID = brandID,
            merchantId = merchantID,
            searchField = if(sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_BRAND_SHOP) "品牌场景" else null,
            sceneId =  sceneId
        )
        searchHistoryFragment?.addHistory(key)
    }

    /**
     * Only switchFragment runs here, so hintText, brandID, merchantID, sceneId and isPhotoSearch
     * keep the values set in initView.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        switchFragment(intent)
    }

    /**
     * Puts the title into photo mode: preview visible, hint empty, clear hidden, and retry opening
     * the camera route.
     */
    private fun processImageSearch(imageUrl: String, imagePath: String?) {
        imgPhoto.visibility = View.VISIBLE
        searchView.isNeedAnim = false
        searchView.hintText = ""
        imgClear.visibility = View.GONE
        tvRetry.visibility = View.VISIBLE
        tvRetry.setOnClickListener {
            //重新拍照 指引拍照按钮
            ARouter.getInstance()
                .build("/common/camerax")
                .navigation();
        }
        // The "camera" type loads the preview directly from imagePath. Any other type resolves
        // imageUrl as a Uri to an absolute path through BitmapUtils.
        if (mSearchType == "camera") {
            Glide.with(this).load(imagePath?.let { File(it) }).into(imgPhoto)
        } else {
            val path = BitmapUtils.getAbsolutePath(this, Uri.parse(imageUrl))
            Glide.with(this).load(File(path)).into(imgPhoto)
        }
    }

    /**
     * Back is handled here without calling super; every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage == 1 && isToHistory) {
                toHistoryFragment()
            } else {
                finish()
            }
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun getPageName(): String ="search_result"
    
    /**
     * Animation is turned off, and the hint passed in the intent is used when present, else the
     * default hint string.
     */
    private fun setHint() {
        searchView.isNeedAnim = false
        if (!hintText.isNullOrBlank()) {
            searchView.hintText = hintText
        } else {
            searchView.hintText = getString(R.string.search_hint_1)
        }
    }
}

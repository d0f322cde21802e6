/*
 * Binds goods rows in a list that shows one of three layouts per item: an auto-looping ad banner,
 * a swipeable pager of the item plus its same-style items, or a single goods view. The fields
 * pageSource, searchType and searchWord must be set before binding, since they pick the layout and
 * the tracking calls for clicks and exposures. Banner data is turned into HomeConfigItem lists by
 * the extension at the end. The pager path relies on a Lottie animation listener and
 * searchViewModel's scope to swipe to the second page after a delay, while startTimer can
 * auto-advance any given pager.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import android.animation.Animator
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.Viewpager2Helper
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.common.widget.GoodsItemView
import com.obmetia.cdflehu.shopguide.common.widget.ImageIndicator
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import com.obmetia.cdflehu.shopguide.module.search.bean.ListBanner
import com.obmetia.cdflehu.shopguide.module.search.vm.SearchViewModel
import com.obmetia.cdflehu.xlog.CLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The layout passed as resID must contain every view id that convert looks up, because all of them
 * are fetched for each row, whatever its type.
 */
class HomeGoodsAdapter(data: MutableList<Goods>? = null, resID: Int = R.layout.item_goods_common_layout) :
    BaseQuickAdapter<Goods, BaseViewHolder>(resID, data) {

    var lottiePosition: Int = -1

    val trackRecord = mutableMapOf<String, Boolean>()

    /**
     * Kept so a new startTimer call can cancel the running timer before making another one.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Selects behaviour in convert: 105 switches to the search banner tracking calls and grid
     * divider lines, and 100 forces the single-item view even when same-style items exist.
     */
    var pageSource: Int = 100

    var searchType: String = "N/A"

    var searchWord: String = "N/A"

    /**
     * Passed on to GoodsItemView.bindData for single-item rows.
     */
    var isShowLine: Boolean? = null

    /**
     * Its viewModelScope runs the delayed page switch for pager rows. If it is null, the switch
     * never happens.
     */
    var searchViewModel: SearchViewModel? = null

    /**
     * The timer is cancelled first so repeated calls do not leave several timers advancing pages.
     */
    fun startTimer(viewpager2: ViewPager2) {
        // Advances the pager every 5 seconds, wrapping back to the first page
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(10000000000000L, 5 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                CLog.e("skip", "skip")
                val currentItem = viewpager2.currentItem
                var index = currentItem + 1
                // Wraps around: with 3 pages and currentItem 2, index 3 is not below 3, so it
                // resets to 0. With no adapter the count falls back to 0, so index becomes 0.
                if (index >= (viewpager2.adapter?.itemCount ?: 0)) {
                    index = 0
                }
                viewpager2.setCurrentItem(index, true)
            }

            override fun onFinish() {

            }

        }
        countDownTimer?.start()
    }

    override fun convert(helper: BaseViewHolder, item: Goods?) {
        // Adapter position of this row, used as the pager's currIndex and for the odd/even divider
        // choice.
        val position: Int = helper.adapterPosition

        item?.let { goods ->
            val vpTwo = helper.getView<ViewPager2>(R.id.viewpager2)
            val indicator = helper.getView<ImageIndicator>(R.id.indicator)
            val singleItemView = helper.getView<GoodsItemView>(R.id.singleGoodItemView)
            val guidLottieView = helper.getView<LottieAnimationView>(R.id.guidLottieView)
            val adBanner = helper.getView<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.adBanner)
            // A null sameItem counts as 0, which sends the row to the single-item branch.
            val listSize = goods.sameItem?.size ?: 0

            // Rows with itemType "2" are ad banners. The other views are hidden, and the single
            // view is made INVISIBLE rather than GONE.
            if (goods.itemType == "2") {
                singleItemView.setVisibility(View.INVISIBLE)
                vpTwo.visibility = View.GONE
                indicator.visibility = View.GONE
                adBanner.visibility = View.VISIBLE
                // The banner adapter is only replaced when listBanner is non-null. The click
                // listener below is set on whatever adapter the banner currently holds, if any.
                goods.listBanner?.toHomeConfigItem()
                    ?.let {
                        adBanner
                            .setAdapter(
                                HomeBannerAdapter(it, mContext)
                            )
                    }
                adBanner.setIndicator(CircleIndicator(mContext))
                // Opens the banner's link when there is one, then sends a click event whose kind
                // depends on pageSource.
                adBanner.adapter?.setOnBannerListener { data, position ->
                    data as HomeConfigItem
                    data.linkUrl?.let {
                        Navigation.to(mContext, it)
                    }
                    if (pageSource == 105) {
                        ShopGuideTrackUtil.trackSearchListBannerClick(
                            mContext as BaseActivity,
                            data.resourceName,
                            searchWord,
                            searchType,
                            data.linkUrl
                        )
                    } else {
                        ShopGuideTrackUtil.trackRcmdListBannerClick(
                            mContext as BaseActivity, data.resourceName, data.linkUrl
                        )
                    }
                }
                adBanner.isAutoLoop(true)
                adBanner.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int, positionOffset: Float, positionOffsetPixels: Int
                    ) {
                    }

                    // position indexes goods.listBanner directly. This works because
                    // toHomeConfigItem keeps the list order.
                    override fun onPageSelected(position: Int) {
                        if (pageSource == 105) {
                            // The isExposured flag is stored on the ListBanner object, so each
                            // banner is reported at most once for as long as that goods object is
                            // reused. A null flag is never reported.
                            if (goods.listBanner?.get(position)?.isExposured == false) {
                                ShopGuideTrackUtil.trackSearchListBannerExposure(
                                    mContext,
                                    goods.listBanner?.get(position)?.resourceName,
                                    searchWord,
                                    searchType
                                )
                                goods.listBanner?.get(position)?.isExposured = true
                            }
                        } else {
                            if (goods.listBanner?.get(position)?.isExposured == false) {
                                ShopGuideTrackUtil.trackRcmdListBannerExposure(
                                    mContext, goods.listBanner?.get(position)?.resourceName
                                )
                                goods.listBanner?.get(position)?.isExposured = true
                            }
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                singleItemView.post {
                    CLog.e("width:" + adBanner.width, "height:" + adBanner.height)
                }
            } else {
                adBanner.visibility = View.GONE
                // The pager path needs pageSource other than 100 and at least one same-style item.
                // Because listSize is above 0, sameItem!! below cannot be null.
                if (pageSource != 100 && listSize > 0) {
                    singleItemView.visibility = View.INVISIBLE
                    vpTwo.visibility = View.VISIBLE

                    // The item itself followed by its same-style items
                    val list = mutableListOf<Goods>()
                    // For example, an item with 2 sameItem entries gives 3 pages, and the
                    // indicator count becomes 3.
                    list.add(goods)
                    list.addAll(goods.sameItem!!)

                    // An empty CompositePageTransformer is set, so no transforms are applied to
                    // the pages.
                    val composite = CompositePageTransformer()
                    vpTwo.setPageTransformer(composite)

                    vpTwo.setAdapter(
                        GoodsVPAdapter(
                            list, pageSource,
                            currIndex = position
                        ).apply {
                            this.searchType = this@HomeGoodsAdapter.searchType
                            this.searchWord = this@HomeGoodsAdapter.searchWord
                        })
                    // Old indicator children are cleared before the count is set, since recycled
                    // holders keep views from earlier binds.
                    indicator.removeAllViews()
                    indicator.visibility = View.VISIBLE
                    indicator.rightMargin = 4.dp
                    indicator.drawableSelector = R.drawable.img_indicator_selector
                    indicator.mCount = list.size
                    indicator.setViewPager2(vpTwo)
                    // Listeners are cleared so a recycled Lottie view does not run the page switch
                    // once for each time it was bound.
                    guidLottieView.removeAllAnimatorListeners()
                    guidLottieView.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            CLog.e("onAnimationStart")
                            // Runs on the main thread 1300 ms after the animation starts and moves
                            // to page 1 over 500 ms. Page 1 always exists here because the list
                            // has at least 2 entries. The indicator is updated by hand to match.
                            searchViewModel?.viewModelScope?.launch(Dispatchers.Main) {
                                delay(1300)
                                CLog.e("onAnimationStart", "切换")
                                Viewpager2Helper.setCurrentItem(vpTwo, 1, 500)
                                indicator.curPosition = 1
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            CLog.e("onAnimationEnd")
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            CLog.e("onAnimationCancel")
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                            CLog.e("onAnimationRepeat")
                        }

                    })
                } else {
                    // pageSource is set before bindData, which gets the data next.
                    singleItemView.pageSource = pageSource
                    singleItemView.bindData(goods, isShowLine)
                    singleItemView.visibility = View.VISIBLE
                    vpTwo.visibility = View.GONE
                    indicator.visibility = View.GONE
                    guidLottieView.visibility = View.GONE
                }
            }
            if (pageSource == 105) {
                // In search layout, even positions hide the right divider and odd positions show
                // it. For example, position 0 has no right line and position 1 has one.
                if (position % 2 == 0) {
                    helper.getView<View>(R.id.rightLine)
                        .setVisibility(View.GONE)
                } else {
                    helper.getView<View>(R.id.rightLine)
                        .setVisibility(View.VISIBLE)
                }
                helper.getView<View>(R.id.bottomLine)
                    .setVisibility(View.VISIBLE)
            } else {
                helper.getView<View>(R.id.rightLine)
                    .visibility = View.GONE
                helper.getView<View>(R.id.bottomLine)
                    .visibility = View.GONE
            }
        }
    }

    /**
     * Maps each ListBanner to a HomeConfigItem in the same order, keeping imageUrl, linkUrl and
     * resourceName. The other fields get empty strings and false.
     */
    fun List<ListBanner>.toHomeConfigItem(): List<HomeConfigItem> {

        val homeConfigItems = mutableListOf<HomeConfigItem>()
        this.forEach {
            homeConfigItems.add(
                HomeConfigItem(
                    it.imageUrl,
                    it.linkUrl,
                    "",
                    "",
                    "",
                    "",
                    false,
                    it.resourceName
                )
            )
        }

        return homeConfigItems
    }
}

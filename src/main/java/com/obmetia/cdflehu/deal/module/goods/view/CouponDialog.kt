/*
 * Builds a bottom sheet that lists coupons and a stepped price breakdown for a goods item, with an
 * optional switch between the current price and the presale price. onCreate wires up the embedded
 * CouponView, shows a loading animation and asks GoodsViewModel for coupons. When the observed
 * response succeeds, setData stores the four lists and picks a tab state. updatePriceView then
 * calls initTabView to style the tabs and give CouponView the matching coupons, and
 * createPriceDetailsView to draw the price rows. The shared field list holds the price items of
 * the shown tab; setData and both tab clicks clear and refill it.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.widget.view.PriceView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.PriceItem
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * @description 优惠券弹层对话框<br>
 */
class CouponDialog(
  context: Context,
  mViewModel: GoodsViewModel,
) : BottomPopupView(context) {

  var mViewModel: GoodsViewModel = mViewModel
  /**
   * Coupons for the current price; onCreate hands them to CouponView before any response arrives.
   */
  private var mCouponList: List<Coupon>? = null
  /**
   * Coupons for the presale price; CouponView shows them only in tab states 1 and -2.
   */
  private var mCouponListInAdvance: List<Coupon>? = null
  /**
   * The setter forwards the listener to CouponView when the layout already exists, and onCreate
   * copies it again, so it may be set before or after the dialog is created.
   */
  var couponUseListener: CouponUseListener? = null
    set(value) {
      field = value
      findViewById<CouponView?>(R.id.viewCoupon)?.couponUseListener = value
    }
  /**
   * Filled by the caller or by setData; the coupon response reuses whatever these two price lists
   * hold when it calls setData.
   */
  var mPriceList: List<PriceItem>? = null
  var mPriceInAdvanceList: List<PriceItem>? = null
  // 0：现价，1：预售价，-1：不显示切换（只有现价或都没有），-2：只有预售价
  private var currentTab: Int = 0
  /**
   * Tab the user last picked (0 or 1); setData restores it only when both sides have content, so a
   * later coupon response keeps the user's choice.
   */
  var defaultTab: Int = 0
  /**
   * Price items of the tab being shown, cleared and refilled in place and then passed to
   * updatePriceView.
   */
  private val list: MutableList<PriceItem> = ArrayList()

  override fun getImplLayoutId(): Int {
    return R.layout.coupon_dialog_view
  }

  override fun onCreate() {
    super.onCreate()
    findViewById<CouponView?>(R.id.viewCoupon)?.mViewModel = mViewModel
    findViewById<CouponView?>(R.id.viewCoupon)?.mCouponList = mCouponList
    findViewById<CouponView?>(R.id.viewCoupon)?.couponUseListener = couponUseListener
    findViewById<AppCompatImageView?>(R.id.iconClose)?.setOnClickListener {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
    // Stays visible until the observer below receives any response, successful or not.
    findViewById<LottieAnimationView>(R.id.loadingView).visibility = View.VISIBLE
    // Registered before getCouponList is called so its result reaches this dialog; on failure the
    // lists and price views are left as they were.
    mViewModel.mCouponListResp.observe(this) {
      if (context is GoodsDetailActivity) {
        (context as GoodsDetailActivity).hideDefaultLoading()
      }
      findViewById<LottieAnimationView>(R.id.loadingView).visibility = View.GONE
      if (it?.responseHead?.isSuccess == true) {
        mCouponList = it.couponList
        mCouponListInAdvance = it.couponListInAdvance
        setData(mPriceList, mPriceInAdvanceList, mCouponList, mCouponListInAdvance)
      }
    }
    mViewModel.getCouponList()

    //购买现价
    val currentPriceView = findViewById<TextView>(R.id.currentPriceTv)
    currentPriceView.setOnClickListener { v ->
        val currentTimeMillis = System.currentTimeMillis()
        // 800ms 内的重复点击不处理
        if (currentTimeMillis - currentPriceView.getLastClickTime() > 800L || currentPriceView is Checkable) {
            // Handled only when more than 800 ms have passed since the last handled click, or when
            // the view is Checkable. Setting defaultTab as well makes later setData calls keep
            // this tab.
            currentPriceView.setLastClickTime(currentTimeMillis)
            currentTab = 0
            defaultTab = 0
            list.clear()
            // A null mPriceList leaves list empty, so createPriceDetailsView hides the price block
            // if any coupons exist.
            mPriceList?.let { list.addAll(it) }
            updatePriceView(list, currentTab)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    //预售价
    val prePriceView = findViewById<TextView>(R.id.prePriceTv)
    prePriceView.setOnClickListener { v ->
        val currentTimeMillis = System.currentTimeMillis()
        // 800ms 内的重复点击不处理
        if (currentTimeMillis - prePriceView.getLastClickTime() > 800L || prePriceView is Checkable) {
            // Same debounce as the current-price tab; a null presale list leaves list empty.
            prePriceView.setLastClickTime(currentTimeMillis)
            currentTab = 1
            defaultTab = 1
            list.clear()
            mPriceInAdvanceList?.let { list.addAll(it) }
            updatePriceView(list, currentTab)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    // Covers setData being called before the layout was built: updatePriceView may have returned
    // early at its view lookup, so the prepared list is drawn now with the chosen tab.
    if (list.isNotEmpty()) {
        updatePriceView(list, currentTab)
    }
  }

  /**
   * 底部弹窗的最大高度，为屏幕高度的 70%
   */
  override fun getMaxHeight(): Int {
    // Example: a screen 2400 px tall gives a limit of 1680 px; toInt truncates the float product.
    return (XPopupUtils.getScreenHeight(context) * 0.7f).toInt()
  }

    /**
     * Stores all four lists and derives the tab state. A side counts as present when either its
     * price list or its coupon list is non-empty. Example: an empty current price list, two
     * presale prices and no coupons give state -2, with those two items in list.
     */
    fun setData(priceList: List<PriceItem>?,
                priceInAdvanceList: List<PriceItem>?,
                couponList: List<Coupon>?,
                couponListInAdvance: List<Coupon>?) {
        mPriceList = priceList
        mPriceInAdvanceList = priceInAdvanceList
        mCouponList = couponList
        mCouponListInAdvance = couponListInAdvance
        list.clear()
        val hasCurrent = (mCouponList?.size ?: 0) > 0 || (mPriceList?.size ?: 0) > 0
        val hasAdvance = (mPriceInAdvanceList?.size ?: 0) > 0 || (mCouponListInAdvance?.size ?: 0) > 0
        when {
            hasCurrent && hasAdvance -> {
                // Both sides are present, so the last user choice decides: defaultTab 1 loads
                // presale prices and any other value loads current prices.
                currentTab = defaultTab
                if (currentTab == 1) {
                    mPriceInAdvanceList?.let { if (it.isNotEmpty()) list.addAll(it) }
                } else {
                    mPriceList?.let { if (it.isNotEmpty()) list.addAll(it) }
                }
            }
            hasCurrent -> {
                currentTab = -1
                mPriceList?.let { if (it.isNotEmpty()) list.addAll(it) }
            }
            hasAdvance -> {
                currentTab = -2
                mPriceInAdvanceList?.let { if (it.isNotEmpty()) list.addAll(it) }
            }
            else -> {
                currentTab = -1
                val priceList = mPriceList
                if (priceList != null && priceList.isNotEmpty()) {
                    list.addAll(priceList)
                } else {
                    mPriceInAdvanceList?.let { if (it.isNotEmpty()) list.addAll(it) }
                }
            }
        }
        updatePriceView(list, currentTab)
    }

    /**
     * Does nothing when currentPriceTv is not found, which covers calls made before the layout is
     * in place. The tabs are always restyled, but price rows are redrawn only when at least one
     * coupon list is non-empty; otherwise the price views keep their previous state.
     */
    private fun updatePriceView(list: MutableList<PriceItem>, tab: Int) {
        val hasCurrentCoupon = (mCouponList?.size ?: 0) > 0
        val hasPreCoupon = (mCouponListInAdvance?.size ?: 0) > 0
        findViewById<TextView?>(R.id.currentPriceTv) ?: return
        initTabView(tab, hasCurrentCoupon, hasPreCoupon)
        if (hasCurrentCoupon || hasPreCoupon) {
            // 渲染阶梯价格
            createPriceDetailsView(list)
        }
    }

    /**
     * The first item fills the large tvBuyPrice headline. When there are several items, the last
     * one becomes a row with tvFlag hidden and a price unit icon, and every item in between
     * becomes a row with tvFlag shown. Example: three items give the headline, one flagged row and
     * one unflagged last row; a single item gives only the headline.
     */
    private fun createPriceDetailsView(list: MutableList<PriceItem>) {
        // An empty list, or a layout without priceListLin, hides the whole price block.
        if (list.isEmpty() || findViewById<LinearLayout?>(R.id.priceListLin) == null) {
            findViewById<LinearLayout?>(R.id.priceListLin)?.visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.tvBuyPriceLine).visibility = View.GONE
            findViewById<PriceView>(R.id.tvBuyPrice).visibility = View.GONE
            findViewById<TextView>(R.id.tvBuyPriceDetails).visibility = View.GONE
            findViewById<View>(R.id.priceBg).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.tvBuyPriceLine).visibility = View.VISIBLE
            findViewById<PriceView>(R.id.tvBuyPrice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBuyPriceDetails).visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.priceListLin)?.visibility = View.VISIBLE
            findViewById<View>(R.id.priceBg).visibility = View.VISIBLE
            // Old rows are removed first so that repeated calls, such as tab switches, do not
            // stack rows.
            findViewById<LinearLayout?>(R.id.priceListLin)?.removeAllViews()
            list.forEachIndexed { index, item ->
                if (index == 0) {
                    findViewById<PriceView>(R.id.tvBuyPrice).price = item.activityAmount ?: ""
                    findViewById<PriceView>(R.id.tvBuyPrice).textSize = 28f
                    findViewById<PriceView>(R.id.tvBuyPrice).textColor = R.color.color_c89922
                    findViewById<PriceView>(R.id.tvBuyPrice).textStyle = FontUtils.getRobotoRegularTypeface(context)
                    findViewById<PriceView>(R.id.tvBuyPrice).isShowLine = false
                    findViewById<TextView>(R.id.tvBuyPriceDetails).text = item.activityName ?: ""
                } else if (index == list.size - 1) {
                    // Rows are inflated without a parent and only then added to priceListLin.
                    val view = LayoutInflater.from(context).inflate(R.layout.coupon_dialog_price_view, null, false)
                    view.findViewById<TextView>(R.id.tvPrice).text = item.activityAmount ?: ""
                    view.findViewById<TextView>(R.id.tvTips).text = item.activityName ?: ""
                    view.findViewById<AppCompatImageView>(R.id.tvFlag).visibility = View.GONE
                    val icon = view.findViewById<AppCompatImageView>(R.id.icon)
                    icon.setSvgImageResource(R.drawable.svg_icon_price_unit, R.color.text_03_333333)
                    findViewById<LinearLayout>(R.id.priceListLin).addView(view)
                } else {
                    val view = LayoutInflater.from(context).inflate(R.layout.coupon_dialog_price_view, null, false)
                    view.findViewById<TextView>(R.id.tvPrice).text = item.activityAmount ?: ""
                    view.findViewById<TextView>(R.id.tvTips).text = item.activityName ?: ""
                    view.findViewById<AppCompatImageView>(R.id.tvFlag).visibility = View.VISIBLE

                    findViewById<LinearLayout>(R.id.priceListLin).addView(view)
                }

            }
        }
    }

    /**
     * Maps the tab state to tab visibility, colours and the coupon list shown by CouponView.
     * States 1 and -2 get presale styling with the presale coupons, -1 hides both tabs, and 0 or
     * any other value gets current-price styling with the current coupons.
     */
    private fun initTabView(
        tab: Int,
        hasCurrentCoupon: Boolean,
        hasPreCoupon: Boolean
    ) {
        when (tab) {
            1, -2 -> {
                // -2 means only presale content exists, so the current-price tab is hidden and the
                // presale tab gets a flat colour instead of the tab drawable.
                if (tab == -2) {
                    findViewById<TextView>(R.id.currentPriceTv).visibility = View.GONE
                    findViewById<TextView>(R.id.prePriceTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.prePriceTv)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.color_99fff6f6))
                } else {
                    findViewById<TextView>(R.id.currentPriceTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.prePriceTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.prePriceTv)
                        .setBackgroundResource(R.drawable.svg_ic_price_tab_inadvance)
                }
                // Colour 0 is transparent, which clears any background a previous tab state gave
                // the unselected tab.
                findViewById<TextView>(R.id.currentPriceTv).setBackgroundColor(0)
                findViewById<View>(R.id.priceBg)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_99fff6f6))
                findViewById<CouponView>(R.id.viewCoupon)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_99fff6f6))
                findViewById<TextView>(R.id.currentPriceTv).setTextColor(
                    ContextCompat.getColor(context, R.color.color_777777)
                )
                findViewById<TextView>(R.id.prePriceTv).setTextColor(
                    ContextCompat.getColor(context, R.color.color_db322e)
                )
                findViewById<CouponView>(R.id.viewCoupon).mCouponList = mCouponListInAdvance
            }
            -1 -> {
                // 只有现价或两者都没有时，不显示价格切换
                findViewById<TextView>(R.id.currentPriceTv).visibility = View.GONE
                findViewById<TextView>(R.id.prePriceTv).visibility = View.GONE
                findViewById<View>(R.id.priceBg).setBackgroundColor(0)
                // CouponView gets the current coupons when either side has coupons; otherwise it
                // keeps the list it already holds.
                if (hasCurrentCoupon) {
                    findViewById<CouponView>(R.id.viewCoupon).mCouponList = mCouponList
                } else if (hasPreCoupon) {
                    findViewById<CouponView>(R.id.viewCoupon).mCouponList = mCouponList
                }
            }
            else -> {
                // Current-price styling: the current tab takes the tab drawable and dark text,
                // while the presale tab is cleared and greyed.
                findViewById<TextView>(R.id.currentPriceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.prePriceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.currentPriceTv)
                    .setBackgroundResource(R.drawable.svg_ic_price_tab_normal)
                findViewById<TextView>(R.id.prePriceTv).setBackgroundColor(0)
                findViewById<View>(R.id.priceBg)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9f9f9))
                findViewById<CouponView>(R.id.viewCoupon)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9f9f9))
                findViewById<TextView>(R.id.currentPriceTv).setTextColor(
                    ContextCompat.getColor(context, R.color.text_03_333333)
                )
                findViewById<TextView>(R.id.prePriceTv).setTextColor(
                    ContextCompat.getColor(context, R.color.color_777777)
                )
                findViewById<CouponView>(R.id.viewCoupon).mCouponList = mCouponList
            }
        }
    }
}

package com.obmetia.cdflehu.deal.module.goods

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsTogVPAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.view.CouponDialog
import com.obmetia.cdflehu.deal.module.goods.view.CouponUseListener
import com.obmetia.cdflehu.deal.module.goods.view.OnBackListener
import com.obmetia.cdflehu.deal.module.goods.view.PromotionGoodsDialog
import com.obmetia.cdflehu.deal.module.goods.view.RulesDialog
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.obmetia.cdflehu.deal.module.view.CouponGiftDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.lxj.xpopup.util.XPopupUtils

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {

    private var mCurrViewPagerIndex: Int = 0
    private var mViewPagerAdapter: GoodsTogVPAdapter? = null
    private var imgUrl: String? = null
    private var topLooperData: List<String>? = null
    var giftSaleType: String? = null
    var promotionDialog: PromotionGoodsDialog? = null
    var couponDialog: CouponDialog? = null
    private var isFromCouponGoods = true
    var couponTitle: String = ""
    fun showCouponDialog(defaultTab: Int) {
        // If the coupon dialog is already on screen, switch its tab and refresh its lists in place
        // rather than stacking a second dialog.
        if (couponDialog?.isShow == true) {
            couponDialog!!.setDefaultTab(defaultTab)
            couponDialog!!.setData(
                mViewModel.getPriceList(this), mViewModel.getPriceInAdvanceList(this),
                mViewModel.mCouponListResp.value?.couponList, mViewModel.mCouponListResp.value?.couponListInAdvance
            )
            return
        }
        couponDialog = CouponDialog(this, mViewModel)
        couponDialog!!.setDefaultTab(defaultTab)
        couponDialog!!.setCouponUseListener(object : CouponUseListener {
            override fun onUserClick(couponID: String) {
                if (UserManager.isLogin()) {
                    mViewModel.useCoupon(couponID)
                } else {
                    YJDLManager.login(this@GoodsDetailActivity, "coupon_login_from")
                }
            }

            override fun onUseGuidClick(detail: String) {
                couponDialog?.dismiss()
                showUseGuidDialog(detail)
            }

            override fun onShowGift(gifts: MutableList<GiftItem>) {
                couponDialog?.dismiss()
                showGiftDialog(gifts)
            }

            override fun onShowPromotionGoods(title: String, activityId: String) {
                // Marks the coupon dialog as the origin, so backing out of the promotion goods
                // returns to it instead of the goods gift dialog. A stale gift sale type is
                // cleared.
                isFromCouponGoods = true
                giftSaleType = null
                // When the switch is on, promotion goods open as a separate page; otherwise they
                // are requested and shown in a dialog. Purchase mode "1" is used when none is
                // selected.
                if (mViewModel.isSwitch()) {
                    var goodsAct = mViewModel.mCurrGoodsItemInfo.value?.goodsID ?: ""
                    var goodsActID = activityId
                    var defaultPurchaseType = mViewModel.mPurchaseTypeSelected.value?.purchaseModeType ?: "1"
                    Navigation.toGoodsPromotionPage(goodsAct, goodsActID, defaultPurchaseType, title)
                } else {
                    requestPromotionGoods(mViewModel.mCurrGoodsItemInfo.value?.goodsID ?: "",
                        title, activityId, mViewModel.mPurchaseTypeSelected.value?.purchaseModeType ?: "1")
                }
            }

        })
        couponDialog!!.setData(
            mViewModel.getPriceList(this), mViewModel.getPriceInAdvanceList(this),
            mViewModel.mCouponListResp.value?.couponList, mViewModel.mCouponListResp.value?.couponListInAdvance
        )
        DialogHelper.showBottomDialog(dialog = couponDialog!!)
    }

    private fun showPromotionGoodsDialog() {
        val goodsPromotion = mViewModel.mPromotionGoods.value
        // Does nothing until promotion goods have been loaded.
        if (goodsPromotion != null) {
            // The coupon dialog is dismissed but kept, so onBack can show the same instance again.
            couponDialog?.dismiss()
            // Built once and reused while open. Goods ID and gift sale type are read only here, at
            // construction.
            if (promotionDialog == null) {
                promotionDialog = PromotionGoodsDialog(this,
                    mViewModel.mCurrGoodsItemInfo.value?.goodsID ?: "",  giftSaleType)
                promotionDialog!!.setMViewModel(mViewModel)
                promotionDialog!!.setListener(object : OnBackListener {
                    override fun onBack() {
                        if (isFromCouponGoods) {
                            couponDialog?.let {
                                DialogHelper.showBottomDialog(dialog = it)
                            }
                        } else {
                            showGoodsGiftDialog()
                        }
                        // Cleared after back, so the next opening builds a fresh dialog with the
                        // current goods ID and gift sale type.
                        promotionDialog = null
                    }
                })
            }
            // Shown only if not already visible. The data below is refreshed on every call either
            // way.
            if (!promotionDialog!!.isShow) {
                // Height is the screen height minus 170dp.
                DialogHelper.showBottomDialog(dialog = promotionDialog!!,
                    height = XPopupUtils.getScreenHeight(this) - 170.dp)
            }
            promotionDialog!!.setData(goodsPromotion)
        }
    }

    fun showUseGuidDialog(detail: String, isXClose: Boolean? = false) {
        val dialog = RulesDialog(this, isXClose)
        dialog.setContent(detail)
        dialog.setOnBackListener(object : OnBackListener {
            override fun onBack() {
                // Going back to the coupon dialog needs couponDialog to have been created already.
                if (isFromCouponGoods) {
                    DialogHelper.showBottomDialog(dialog = couponDialog!!)
                } else {
                    showGoodsGiftDialog()
                }
            }
        })
        DialogHelper.showBottomDialog(
            dialog = dialog,
            height = (XPopupUtils.getScreenHeight(this) * .5f).toInt()
        )
    }

    private fun showGiftDialog(gift: MutableList<GiftItem>) {
        val dialog = CouponGiftDialog(this)
        dialog.setGifts(gift)
        dialog.setListener(object : OnBackListener {
            override fun onBack() {
                // This dialog is opened only from the coupon dialog, so couponDialog exists by the
                // time back is pressed.
                DialogHelper.showBottomDialog(dialog = couponDialog!!)
            }
        })
        DialogHelper.showBottomDialog(
            dialog = dialog,
            height = (XPopupUtils.getScreenHeight(this) * .5f).toInt()
        )
    }

    private fun initViewPager() {
        val mTopViewPager = findViewById<ViewPager2>(R.id.mTopViewPager)
        mTopViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                mCurrViewPagerIndex = position
                // Gift container visibility is changed only for goods with a gift entry; otherwise
                // it stays as it was.
                if (mViewModel.mCurrGoodsItemInfo.value?.isShowGiftEntry == true) {
                    // The gift entry is only shown on the first page
                    val llGiftContainer = findViewById<ConstraintLayout>(R.id.giftContainer)
                    if (position == 0) {
                        llGiftContainer?.visibility = View.VISIBLE
                    } else {
                        llGiftContainer?.visibility = View.GONE
                    }
                }

                val loopData = topLooperData
                // The loop index is updated only when there is loop data, and is passed the list
                // size.
                if (loopData.isNullOrEmpty().not()) {
                    updateLoopIndex(loopData!!.size)
                }
            }
        })
        val imgList = arrayListOf<String>()
        // A null or blank imgUrl leaves the pager with no images.
        imgUrl?.takeIf { it.isNotBlank() }?.let { imgList.add(it) }

        mViewPagerAdapter = GoodsTogVPAdapter(imgList, mViewModel)
        mViewPagerAdapter!!.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data
            // Opens the full-screen viewer only when there are images. The adapter data is taken
            // as a list of URL strings.
            if (data.isNullOrEmpty().not()) {
                XPopup.Builder(this).asImageViewer(
                    view as ImageView,
                    position,
                    mViewModel.toImageBean(adapter.data as MutableList<String>),
                    { popupView: ImageViewerPopupView, i: Int ->

                    },
                    SmartGlideImageLoader()
                )
                    .setBgColor(Color.BLACK)
                    .isShowSaveButton(false)
                    .isShowPlaceholder(false)
                    .show()
            }
        }
        // The adapter is attached after the page callback and click listener are set up.
        findViewById<ViewPager2>(R.id.mTopViewPager)?.adapter = mViewPagerAdapter
    }


}

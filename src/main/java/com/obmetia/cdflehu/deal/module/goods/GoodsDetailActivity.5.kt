package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.CountDownFlow
import com.obmetia.cdflehu.base.util.toTime2
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.CountDownTime
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.view.GoodsGiftDialog
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import kotlinx.coroutines.Job

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {
    var goodsId: String = ""

    private var flashSaleCountDown: Job? = null
    var goodsGiftDialog: GoodsGiftDialog? = null


    var isFromCouponGoods = true


    private fun showGoodsGiftDialog() {
        // The dialog and its listeners are built once and reused. requestData runs on every show,
        // so the merchant, goods and purchase type are re-sent each time.
        if (null == goodsGiftDialog) {
            goodsGiftDialog = GoodsGiftDialog(this, mViewModel.mCurrGoodsItemInfo?.value?.goodsID.orEmpty(), mViewModel).apply {
                setPromotionGoodsClickListener { goodsId,code,activityId,discountType ->
                    goodsGiftDialog?.dismiss()
                    isFromCouponGoods = false
                    // isSwitch decides between opening the promotion page and requesting promotion
                    // goods on this screen.
                    if (mViewModel.isSwitch) {
                        Navigation.toGoodsPromotionPage(goodsId, activityId, discountType, code)
                    } else {
                        requestPromotionGoods(goodsId, code, activityId, discountType)
                    }
                }
            }
            goodsGiftDialog?.setUserGuideClickListener { bean ->
                goodsGiftDialog?.dismiss()
                isFromCouponGoods = false
                showUseGuidDialog(bean)
            }
        }
        goodsGiftDialog?.requestData(
            mViewModel.mCurrGoodsItemInfo?.value?.merchantID.orEmpty(),
            mViewModel.mCurrGoodsItemInfo?.value?.goodsID.orEmpty(),
            mViewModel.mPurchaseTypeSelected?.value?.purchaseModeType ?: "1"
        )
        goodsGiftDialog?.show(supportFragmentManager)
    }

    private fun getActivityStatus(item: GoodsItemInfo?, initLocalTime: Long): CountDownTime {
        //服务器时间
        val serverTime = mViewModel.mGoodsDetailInfo?.value?.serverTimeSeconds ?: 0L
        val startTime = item?.flashSaleStartTimeSeconds ?: 0L
        val endTime = item?.flashSaleEndTimeSeconds ?: 0L
        //本地当前时间
        val localCurrTime = System.currentTimeMillis() / 1000
        //减去初始化时间
        val fixServerTime = if (initLocalTime <= 0) serverTime else (serverTime + localCurrTime - initLocalTime)
        // fixServerTime is serverTime advanced by the local seconds elapsed since initLocalTime,
        // e.g. server 1000, init 5000, now 5030 gives 1030. A zero or missing time for any of the
        // three returns a default CountDownTime.
        if (fixServerTime <= 0 || startTime <= 0 || endTime <= 0) return CountDownTime()

        // Status 0 counts to startTime, 1 counts to endTime, 2 means ended. Both bounds are
        // inclusive, so exactly startTime already counts as status 1.
        return if (fixServerTime < startTime) {
            CountDownTime(0, fixServerTime, startTime)
        } else if (fixServerTime in startTime..endTime) {
            CountDownTime(1, fixServerTime, endTime)
        } else {
            CountDownTime(2, endTime, endTime)
        }
    }

    private fun setCountDownView(countDownTime: CountDownTime) {
        when (countDownTime.status) {
            0 -> {
                flashSaleCountDown = CountDownFlow.goodsDetailCountDownCoroutines(countDownTime.startTime, countDownTime.endTime, { time ->
                    if (time == 0L) {
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = "00:00:00"
                        // When the pre-start countdown reaches zero, refreshData is called instead
                        // of switching the label locally.
                        refreshData()
                    } else {
                        val format = time.toTime2()
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = format.toString()
                        findViewById<TextView>(R.id.tvFinish)?.text = "后开始"
                    }
                }, {}, lifecycleScope)
                flashSaleCountDown?.start()
            }
            1 -> {
                flashSaleCountDown = CountDownFlow.goodsDetailCountDownCoroutines(countDownTime.startTime, countDownTime.endTime, { time ->
                    if (time == 0L) {
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = "00:00:00"
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvFinish)?.text = "已结束"
                    } else {
                        val format = time.toTime2()
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = format.toString()
                        findViewById<TextView>(R.id.tvFinish)?.text = "后结束"
                    }
                }, {}, lifecycleScope)
                flashSaleCountDown?.start()
            }
            2 -> {
                findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = "00:00:00"
                findViewById<TextView>(R.id.tvFlashSaleCountDown)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvFinish)?.text = "已结束"
            }
        }
    }

    private fun getGoodsTitle(item: GoodsItemInfo?): String {
        val enBrand = item?.englishBrandName
        val cnBrand = item?.chineseBrandName
        // The Chinese brand name is preferred, then the English one. The parts are joined with
        // single spaces, so empty parts leave extra spaces.
        val brandName = if (cnBrand.isNullOrEmpty().not()) cnBrand else if (enBrand.isNullOrEmpty().not()) enBrand else ""

        return "$brandName ${item?.goodsName.orEmpty()} ${item?.goodsSubName.orEmpty()}"
    }

}

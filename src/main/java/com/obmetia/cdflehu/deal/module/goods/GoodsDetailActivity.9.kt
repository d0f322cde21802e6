package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.extension.singleClick
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.BrandInfo
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.bean.Volume
import com.obmetia.cdflehu.deal.module.goods.bean.Weight
import com.obmetia.cdflehu.deal.module.goods.view.GoodsSpecsView
import com.obmetia.cdflehu.deal.module.goods.view.SpecsPageSourceFrom
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer
import kotlinx.coroutines.Job
import org.json.JSONObject

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {

    private var flashSaleCountDown: Job? = null

    private var goodsPlayer: NormalGSYVideoPlayer? = null

    private var goodsSkusView: GoodsSpecsView? = null

    private var reportStartTime = 0L
    private var hasReport  = false
    private fun onBrandStoryClick(mBrandInfo: BrandInfo?,view: View){
        // The source is added with "&", so brandStoreUrl is expected to carry a query string
        // already.
        Navigation.toH5("${mBrandInfo?.brandStoreUrl}&source=${mViewModel?.mCurrGoodsItemInfo?.value?.chineseBrandName}",false,"品牌馆")
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }



    /**
     * 显示包装尺寸信息
     */
    private fun setPackageView(it: GoodsItemInfo?) {
        val volume: Volume? = it?.volume
        val weight: Weight? = it?.weight
        // The section is shown if either the volume length or the weight is present. Both must be
        // blank to hide it.
        if (!volume?.long.isNullOrBlank() || !weight?.weight.isNullOrBlank()) {
            findViewById<ConstraintLayout>(R.id.packageLayout)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.volumeTitle)?.text ="体积(${volume?.unit})"
            findViewById<AppCompatTextView>(R.id.volumeSubTitle)?.text = "长${volume?.long}宽${volume?.width}高${volume?.height}"

            findViewById<AppCompatTextView>(R.id.weightTitle)?.text = "重量(${weight?.unit})"
            findViewById<AppCompatTextView>(R.id.weightSubTitle)?.text = weight?.weight.toString()

            findViewById<AppCompatTextView>(R.id.packageTip)?.text = volume?.tip
        }else{
            findViewById<ConstraintLayout>(R.id.packageLayout)?.visibility = View.GONE
        }
    }


    /**
     * 商品存在提示文案和购买须知时显示
     */
    private fun setNoticeView(it: GoodsItemInfo?) {
        var noticeToBuyForSunrise = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForSunrise
        val noticeToBuyForDirect = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForDirect
        val noticeToBuyForHainan = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForHainan
        val noticeToBuyForBeijing = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForBeijing
        val noticeToBuyUrl = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyUrl

        if (!it?.notice.isNullOrBlank()){
            findViewById<ConstraintLayout>(R.id.noticeLayout)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvNotice)?.text = it?.notice
        }
        // Defaults to the Sunrise notice. Each check below replaces it only for its merchant and
        // purchase mode. Direct and Hainan need mode "1", Beijing needs mode "4".
        var noticeToBuy = noticeToBuyForSunrise
        // mViewModel!! is reached only after merchantID matches, since && stops at a false left
        // side.
        if ( it?.merchantID == "cdfdirect" && mViewModel!!.mPurchaseTypeSelected.value?.purchaseModeType == "1"){
            noticeToBuy = noticeToBuyForDirect
        }
        if ( it?.merchantID == "cdfhainan" && mViewModel!!.mPurchaseTypeSelected.value?.purchaseModeType == "1"){
            noticeToBuy = noticeToBuyForHainan
        }
        if ( it?.merchantID == "cdfbeijing" && mViewModel!!.mPurchaseTypeSelected.value?.purchaseModeType == "4"){
            noticeToBuy = noticeToBuyForBeijing
        }
        // With no notice for the chosen merchant, this block leaves the layout untouched.
        if (!noticeToBuy.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.noticeToBuyLayout)?.visibility =
                View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvBuyNotice)?.text = noticeToBuy
            findViewById<AppCompatTextView>(R.id.tvTotalBuyNotice)?.singleClick {
                Navigation.toH5(noticeToBuyUrl)
            }
        }
    }
    internal fun gotoSpecsView(mTypeChoose: SpecsPageSourceFrom?) {
        goodsSkusView = GoodsSpecsView(this).apply {
            setViewModule(mTypeChoose, mViewModel)
        }
        // The sheet is 80% of screen height, for example 2000 px gives 1600 px.
        val popupView = (XPopupUtils.getScreenHeight(this) * 0.8f).toInt()
        DialogHelper.showBottomDialog(goodsSkusView as BottomPopupView,
            popupHeight = popupView)

    }
    override fun onPause() {
        super.onPause()
        goodsPlayer?.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        goodsPlayer?.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        // Cancels the flash-sale countdown and drops the reference so it does not outlive the
        // activity.
        flashSaleCountDown?.let {
            it.cancel()
            flashSaleCountDown = null
        }

    }

    override fun onBackPressed() {
        // Clears the player callbacks before the activity finishes, so none fire during teardown.
        goodsPlayer?.setVideoAllCallBack(null)
        super.onBackPressed()
    }
    override fun getPageName(): String = "product_detail"
    private fun noSaleTipsDialog(message: String?) {
        // A null message shows no dialog. Closing it with the button also finishes the page.
        message?.also {
            val dialog = CommonDialog(this, it, getString(R.string.known))
            dialog.setNegativeClick {
                dialog.dismiss()
                finish()
            }
            dialog.show()
        }
    }
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        if (event.eventType == EventType.LOGIN_SUCCESS) {
            if (event.from == "/deal/detail") {
                ARouter.getInstance().build("/deal/orderConfirm")
                    .withBoolean("isFromCart", false)
                    .withString("orderConfirmStr", mViewModel?.orderConfirmStr)
                    .withObject("reqMerchantList", mViewModel?.goodsMerchantList)
                    .navigation()
            } else if (event.from == "coupon_login_from") {
                showDefaultLoading(autoCloseMillis = true)
            }
            // Runs after every LOGIN_SUCCESS, whatever the source, so coupons reflect the
            // logged-in user.
            mViewModel!!.getCouponList()
        }
    }

    private var mStock: Int = 0
    private var mActivityId: Array<String> = Array(0){""}
    private var mBrandId: String = ""
    private var mIsOnnSale :Boolean? = true
    private var mRelateSkuIdList: List<String> = mutableListOf()
    private var leFoxID: Long? =null
    private var brandNew: Boolean? =false
    private fun reportTtiCheckLog(traceId: String?, scanText: String?) {
        // Reports once per activity instance; later calls do nothing, even with a different
        // traceId.
        if (hasReport) return
        hasReport = true
        val now = System.currentTimeMillis()
        // The trace log is sent only when the page took at least two seconds. For example, a start
        // of 1000 ms and now at 3500 ms gives 2.5 s, so the trace goes out with duration 2500.
        if ((now - reportStartTime) / 1000.0 >= 2.0) {
            val res = JSONObject()
            res.put("getPageName", getPageName())
            res.put("duration",  now - reportStartTime)
            res.put("traceId", traceId)
            res.put("scanText", scanText)
            ClientReportManger.reportTraceLog("trace_page_tti_check", 2, res.toString())
        }
        // The metric is sent on the first call whatever the duration; only the trace log above
        // depends on the two-second threshold.
        ClientReportManger.reportMetricLog(1, "metric_page_tti_product_detail", "{'longValue':${(now - reportStartTime)}}")
    }

    override fun getTrackProperties(): JSONObject {
        val json = super.getTrackProperties()
        // A null sale state counts as not on sale (0).
        val state = if (mIsOnnSale == true ) 1 else 0
        // Zero or negative stock is reported as stocked out (1).
        val outStock = if (mStock < 1) 1 else 0
        json.put("activity_id", mActivityId.toList().emptyToNA())
        json.put("brand_id", mBrandId.emptyToNA())
        json.put("sku_id", leFoxID.emptyToNA())
        json.put("is_putaway", state.emptyToNA())
        json.put("is_stockout", outStock.emptyToNA())
        json.put("relate_sku_id", mRelateSkuIdList.emptyToNA())
        if(brandNew==true){
            json.put("new_product","新品")
        }
        return json
    }
}

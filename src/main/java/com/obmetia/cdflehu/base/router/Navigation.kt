/*
 * Builds navigation requests for the app's screens and dispatches them through CRouter. Most toXxx
 * methods put a fixed route path and a Bundle of extras into a CRouterParam and hand it to
 * to(CRouterParam), which drops the request when another one passed less than 800 ms earlier. The
 * string entry point to(context, schemeUrl) sends H5 URLs to toH5 and all other URLs to toNative,
 * which parses the URL into a path and a bundle, can remap the path through NativeRouteCovert, and
 * toasts when no route path is found. Every throttled call reads and writes the one shared
 * lastClickTime, so navigations started from different screens also throttle one another.
 * toGoodsDetailPageWithoutAnim goes straight to ARouter and skips both the throttle and the
 * exception handling.
 */
package com.obmetia.cdflehu.base.router

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.util.isH5Url
import com.obmetia.cdflehu.base.util.isSchemeUrl
import com.obmetia.cdflehu.base.util.parsSchemeUrl
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.component.route.CRouter
import com.obmetia.component.route.bean.CRouterParam
import com.google.gson.Gson
import java.net.URLDecoder

object Navigation {

    //上次点击时间
    var lastClickTime: Long = 0L

    /**
     * 路由跳转
     */
    fun to(context: Context, schemeUrl: String) {
        // Any exception from decoding, parsing or the casts in toNative ends here, so a malformed
        // URL only prints a stack trace and navigates nowhere.
        try {
            // The H5 check runs first, so a URL it accepts goes to toH5 even if it also starts
            // with the brand-shop prefix.
            if (schemeUrl.isH5Url()) {
                toH5(schemeUrl)
            } else if (schemeUrl.startsWith("obmetia://lehu/brandShop")) {//品牌店铺
                // Brand-shop URLs skip URL decoding; every other native URL is decoded before it
                // is parsed.
                toNative(context, schemeUrl, false)
            } else {
                toNative(context, schemeUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 路由跳转
     */
    fun to(routeParam: CRouterParam) {
        try {
            // A rejected call gets no feedback, so the caller cannot tell that the navigation was
            // skipped.
            if (!isFastClick())
                CRouter.navigation(routeParam)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 搜索页
     * @param source:来源页
     * @param hintText:提示文案
     * @param hintIndex:提示文案index
     */
    fun toSearchPage(
        source: Int,
        hintText: String?,
        hintIndex: Int,
        brandID: String? = null,
        merchantId: String? = null,
        sceneId: Int? = 0
    ) {
        val routeParam = CRouterParam()
        routeParam.path = "/lehu/search"
        val bundle = Bundle()
        bundle.putInt("SourceFrom", source)
        bundle.putInt("hintIndex", hintIndex)
        bundle.putString("brandID", brandID)
        bundle.putString("merchantID", merchantId)
        // hintText and sceneId are added only when they are non-null. brandID and merchantID are
        // stored even as null. Because sceneId defaults to 0, the key is present unless a caller
        // passes null explicitly.
        if (hintText != null) {
            bundle.putString("hintText", hintText)
        }
        if (sceneId != null) {
            bundle.putInt("sceneId", sceneId)
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 搜索筛选页
     */
    fun toSearchScreenPage(filterJson: String, referPageName: String?, from: String? = "") {
        val routeParam = CRouterParam()
        routeParam.path = "/lehu/screen"
        val bundle = Bundle()
        bundle.putString("filterJson", filterJson)
        bundle.putString("ReferPageName", referPageName)
        bundle.putString("from", from)
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 搜索结果页
     * @param searchPhotoFilePath:拍照搜索传文件路径
     */
    fun toSearchResultPage(
        key: String,
        sourceFrom: Int,
        type: String,
        order: String,
        title: String = "",
        searchPhotoFilePath: String = "",
        searchPhotoUriString: String = "",
        searchPhotoFileDir: String = "",
        searchPhotoFileName: String = "",
        searchTypeName: String?,
        source: String = "0",
        brandID: String? = null,
        merchantId: String? = null,
        searchField: String? = null,
        sceneId: Int? = 0
    ) {
        val routeParam = CRouterParam()
        // This is the same path as toSearchPage, so the target page can only tell a result request
        // from a search request by the extras, such as searchKey.
        routeParam.path = "/lehu/search"
        val bundle = Bundle()
        bundle.putInt("SourceFrom", sourceFrom)
        bundle.putString("SourceFromPageName", searchTypeName)
        bundle.putString("searchKey", key)
        bundle.putString("type", type)
        bundle.putString("order", order)
        bundle.putString("searchName", title)
        bundle.putString("searchPhotoFilePath", searchPhotoFilePath)
        bundle.putString("searchPhotoUriString", searchPhotoUriString)
        bundle.putString("searchPhotoFileDir", searchPhotoFileDir)
        bundle.putString("searchPhotoFileName", searchPhotoFileName)
        bundle.putString("source", source)
        bundle.putString("brandID", brandID)
        bundle.putString("merchantID", merchantId)
        bundle.putString("searchField", searchField)
        // A null sceneId becomes 0 here, whereas toSearchPage leaves the key out.
        bundle.putInt("sceneId", sceneId ?: 0)
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 品类页
     */
    fun toCategoryPage(isBrand: String) {
        val routeParam = CRouterParam()
        routeParam.path = "/lehu/category"
        val bundle = Bundle()
        bundle.putString("isBrand", isBrand)
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 商品详情页
     */
    fun toGoodsDetailPage(
        goodsId: String,
        activityId: Array<String> = arrayOf(),
        brandId: String = "",
        onSale: Boolean = true,
        stock: Int = 0,
        purchaseType: String? = "",
        imgUrl: String? = "",
        leFoxId: Long? = 0L,
        brandNew: Boolean? = false,
        price: String? = "",
        traceId: String? = ""
    ) {
        val routeParam = CRouterParam()
        routeParam.path = "/deal/detail"
        val bundle = Bundle()
        // Nullable inputs get fallbacks only where the Bundle type needs a primitive: a null
        // leFoxId is stored as 0L and a null brandNew as false. The string keys keep null.
        bundle.apply {
            putString("goodsID", goodsId)
            putString("purchaseType", purchaseType)
            putStringArray("activityId", activityId)
            putString("brandId", brandId)
            putBoolean("onSale", onSale)
            putInt("stock", stock)
            putString("imgUrl", imgUrl)
            putLong("leFoxID", leFoxId ?: 0L)
            putBoolean("brandNew", brandNew ?: false)
            putString("goodsPrice", price)
            putString("preTraceId", traceId)
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 商品详情页,不带跳转动画
     */
    fun toGoodsDetailPageWithoutAnim(goodsId: String, imgUrl: String? = "") {
        // This call bypasses isFastClick and has no try/catch. withTransition(0, 0) turns off the
        // enter and exit animations.
        ARouter.getInstance().build("/deal/detail")
            .withString("goodsID", goodsId)
            .withString("imgUrl", imgUrl)
            .withTransition(0, 0)
            .navigation()
    }

    /**
     * 跳转到原生页面
     */
    private fun toNative(context: Context, schemeUrl: String, isDecoder: Boolean = true) {
        // HTML-escaped ampersands are restored before decoding, so "&amp;" becomes a parameter
        // separator.
        var nativeUrl = schemeUrl.replace("&amp;", "&")
        // Decoding turns escapes into characters, for example "%2F" into "/", before the
        // parameters are split out.
        if (isDecoder) {
            nativeUrl = URLDecoder.decode(nativeUrl, "UTF-8")
        }
        var paramMap = nativeUrl.parsSchemeUrl()
        // An empty parse result returns silently, without the not-found toast.
        if (paramMap.isEmpty()) return
        val routePath = paramMap["routePath"]
        if (routePath is String) {
            var chcPath: String? = routePath.replace(getScheme(), "/")
            if (NativeRouteCovert.containsKey(chcPath)) {
                var chcNativeUrl = NativeRouteCovert.getPathByKey(chcPath?.replace(getScheme(), "/"))
                var chcParamMap = (chcNativeUrl ?: "").parsSchemeUrl()
                // If the converted URL carries anything besides routePath (size > 1), its whole
                // map replaces the incoming one and drops the caller's routeParams. Otherwise only
                // routePath is swapped and the original parameters are kept.
                if (chcParamMap.size > 1) {
                    paramMap = chcParamMap
                } else {
                    // If the converted map has no routePath, the cast throws, and the catch in
                    // to(context, schemeUrl) swallows the exception.
                    paramMap["routePath"] = chcParamMap["routePath"] as Any
                }
                chcPath = paramMap["routePath"] as String?
            }
            val routeParam = CRouterParam()
            routeParam.path = chcPath
            // Extras are attached only when the parser stored a Bundle under routeParams, so the
            // route can be opened with no bundle.
            if (paramMap["routeParams"] is Bundle) {
                routeParam.bundle = paramMap["routeParams"] as Bundle
            }
            to(routeParam)
        } else {
            routeNotMatch(context)
        }
    }

    /**
     * 跳转H5的webview
     * @param webUrl:既可以是解码后的H5Url
     *               也可以是以scheme://h5?url=（编码后的H5Url）的字符串
     */
    fun toH5(
        webUrl: String, isTrans: Boolean = false,
        title: String = ""
    ) {
        var index_source_from: String? = null
        var index_share_id: String? = null
        var mWebUrl = webUrl
        // Comparing with true makes a null result count as false, so the URL is then used as is.
        if (webUrl.isSchemeUrl() == true) {
            val uri = Uri.parse(webUrl)
            // 获取到URL
            val encode = uri.getQueryParameter("url")
            val mUrl: String = URLDecoder.decode(encode, "UTF-8")
            //接收h5传过来的来源和分享id
            index_source_from = uri.getQueryParameter("index_source_from")
            index_share_id = uri.getQueryParameter("shareId")
            mWebUrl = if (mUrl.isNotEmpty() && !mUrl.startsWith("http")) "https://$mUrl" else mUrl
        }

        val routeParam = CRouterParam()
        routeParam.path = "/common/H5/"
        val bundle = Bundle()
        bundle.apply {
            putString("url", mWebUrl)
            putBoolean("isTransTitle", isTrans)
            putString("title", title)
            // These two extras exist only when the scheme form carried them, so a plain web URL
            // never sets them.
            index_source_from?.let { putString("index_source_from", it) }
            index_share_id?.let { putString("index_share_id", it) }
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * The caller's bundle is forwarded unchanged, including null, so it must already hold the keys
     * the H5 page reads, such as url.
     */
    fun toH5(bundle: Bundle?) {
        val routeParam = CRouterParam()
        routeParam.path = "/common/H5/"
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 调起登录页面
     * @param from 调起登录的页面
     * @param pageName 调起登录的页面名称
     */
    fun toLogin(from: String? = null, pageName: String? = null) {
        val routeParam = CRouterParam()
        routeParam.path = "/user/login"
        val bundle = Bundle()
        if (from != null) {
            bundle.putString("from", from)
        }
        if (pageName != null) {
            bundle.putString("refer_page_name", pageName)
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 订单列表
     */
    fun toOrderList(status: String? = null) {
        val routeParam = CRouterParam()
        routeParam.path = "/deal/orderList"
        val bundle = Bundle()
        bundle.apply {
            // A null status opens the list with orderType "all".
            putString("orderType", status ?: "all")
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 订单详情
     */
    fun toOrderDetail(orderId: String, ancestor_order_id: String?) {
        val routeParam = CRouterParam()
        routeParam.path = "/deal/orderDetail"
        val bundle = Bundle()
        bundle.apply {
            putString("orderId", orderId)
            putString("ancestorOrderId", ancestor_order_id)
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 调起验证页面
     * @param type 进入验证页面的方式
     * @param customsInfo 海关信息
     * @param from 来源
     */
    fun toVerify(type: Int = 0, customsInfo: CustomsInfo? = null, from: String? = null) {
        val routeParam = CRouterParam()
        routeParam.path = "/user/verify"
        val bundle = Bundle()
        bundle.putInt("verifyTYPE", type)
        customsInfo?.let {
            // CustomsInfo is passed as a Gson JSON string rather than as an object. When it is
            // absent, the key is left out.
            bundle.putString("verifyTYPEData", Gson().toJson(customsInfo))
        }
        if (from != null) {
            bundle.putString("from", from)
        }
        routeParam.bundle = bundle
        to(routeParam)
    }


    /**
     * 路由没有匹配到页面
     */
    private fun routeNotMatch(context: Context) {
        // toNative reaches this only when the parsed routePath is not a String.
        context.getString(R.string.route_not_found).showToast(
            context,
            Toast.LENGTH_SHORT
        )
    }

    //默认打开首页，跳到第一个fragment
    fun toHomePage() {
        val routeParam = CRouterParam()
        routeParam.path = "/app/home"
        val bundle = Bundle()
        bundle.apply {
            // toHomePage, toTaxfreePage and toUserPage all target "/app/home" and differ only in
            // this string value ("0", "1", "3").
            putString("mainFragmentPage", "0")
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    //默认打开购物车页面
    fun toCartPage() {
        val routeParam = CRouterParam()
        routeParam.path = "/deal/cart"
        val bundle = Bundle()
        // An empty Bundle is set even though it has no extras, unlike toMerchantListPage, which
        // sets none.
        routeParam.bundle = bundle
        to(routeParam)
    }

    //默认打开跨境免税页面
    fun toTaxfreePage() {
        val routeParam = CRouterParam()
        routeParam.path = "/app/home"
        val bundle = Bundle()
        bundle.apply {
            putString("mainFragmentPage", "1")
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    //默认打开我的页面
    fun toUserPage() {
        val routeParam = CRouterParam()
        routeParam.path = "/app/home"
        val bundle = Bundle()
        bundle.apply {
            putString("mainFragmentPage", "3")
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    //商家详情
    fun toMerchantDetailPage(json: String) {
        val routeParam = CRouterParam()
        routeParam.path = "/lehu/merchant/detail"
        val bundle = Bundle().apply {
            putString("merchantJson", json)
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    //商家列表
    fun toMerchantListPage() {
        val routeParam = CRouterParam()
        routeParam.path = "/lehu/merchant/list"
        // No bundle is assigned, so the page is opened without extras.
        to(routeParam)
    }

    //品牌列表
    fun toBrandStore() {
        val routeParam = CRouterParam()
        routeParam.path = "/lehu/brandstore"
        to(routeParam)
    }

    //我的优惠券
    fun toMyCouponPage() {
        val routeParam = CRouterParam()
        routeParam.path = "/deal/myCoupon"
        to(routeParam)
    }

    //优惠券历史
    fun toMyCouponHistoryPage() {
        val routeParam = CRouterParam()
        routeParam.path = "/deal/myCouponHistory"
        to(routeParam)
    }

    //银联支付
    fun toUnionPayPage(payParam: String, backUrl: String?, frontUrl: String?) {
        val routeParam = CRouterParam()
        routeParam.path = "/common/unionpay"
        val bundle = Bundle()
        bundle.putString("payParam", payParam)
        bundle.putString("backUrl", backUrl)
        bundle.putString("frontUrl", frontUrl)
        routeParam.bundle = bundle
        to(routeParam)
    }

    //闪购页
    fun toFlashSalePage(flashId: String = "0", goodsId: String = "") {
        val routeParam = CRouterParam()
        routeParam.path = "/lehu/flashSale"
        val bundle = Bundle()
        try {
            bundle.putString("flashId", flashId)
            bundle.putString("goodsID", goodsId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 商品促销页
     * @param goodsId 商品id
     * @param activityId 商品所有活动IDs
     * @param saleType 销售类型
     * @param couponTitle 活动标
     */
    fun toGoodsPromotionPage(
        goodsId: String, activityId: String,
        saleType: String? = "", couponTitle: String = ""
    ) {
        val routeParam = CRouterParam()
        routeParam.path = "/deal/promotion"
        val bundle = Bundle()
        bundle.apply {
            putString("goodsID", goodsId)
            putString("title", couponTitle)
            putString("activityId", activityId)
            // saleType defaults to "", so it is stored as an empty string unless the caller passes
            // null.
            saleType?.let {
                putString("saleType", it)
            }
        }
        routeParam.bundle = bundle
        to(routeParam)
    }

    /**
     * 推送通知设置页
     */
    fun toPushSettingPage() {
        val routeParam = CRouterParam()
        routeParam.path = "/user/pushSetting"
        to(routeParam)
    }

    // 间隔超过time时记录本次点击并放行，否则视为快速点击
    private fun isFastClick(time: Long = 800): Boolean {
        // Example: if the last accepted click was at 1000 ms, a call at 1500 gives 500 ≤ 800 and
        // is rejected, leaving lastClickTime at 1000. A call at 1900 gives 900 > 800, so it is
        // accepted and 1900 is recorded.
        val currentClickTime = System.currentTimeMillis()
        // The first call always passes because lastClickTime starts at 0. Rejected calls never
        // move the timestamp, so steady tapping every 500 ms is still accepted about every other
        // tap.
        if (currentClickTime - lastClickTime > time) {
            lastClickTime = currentClickTime
            return false
        }
        return true
    }

    /**
     * toNative strips this prefix from route paths before it looks them up.
     */
    private fun getScheme(): String {
        return "obmetia://"
    }
}

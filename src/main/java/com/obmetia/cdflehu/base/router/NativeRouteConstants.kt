/*
 * Collects the route path strings for native pages and fragments, each written as a leading-slash
 * group followed by a page name. NativeRouteCovert maps several incoming "/lehu/..." paths onto
 * these values, so a few constants share their text with its keys.
 */
package com.obmetia.cdflehu.base.router

object NativeRouteConstants {

    //Activity

    const val ROUTE_PAGE_H5 = "/common/H5/"

    /**
     * Same text as the "/lehu/web" key in NativeRouteCovert, which converts it to ROUTE_PAGE_H5, a
     * path that ends in a slash.
     */
    const val ROUTE_PAGE_H5_SCHEME = "/lehu/web"


    const val ROUTE_PAGE_TAKE_PHOTO = "/common/takePhoto"

    /**
     * Also the target of the "/lehu/cart" conversion, which appends the query mainFragmentPage=2.
     */
    const val ROUTE_PAGE_LEHU_HOME = "/app/home"

    const val ROUTE_PAGE_SPLASH = "/app/splash"

    const val ROUTE_PAGE_LOGIN = "/user/login"

    const val ROUTE_PAGE_VERIFY = "/user/verify"

    const val ROUTE_PAGE_SEARCH = "/lehu/search"

    /**
     * Shares its text with a NativeRouteCovert key, but that key converts to ROUTE_PAGE_SEARCH
     * rather than to this constant.
     */
    const val ROUTE_PAGE_SEARCH_RESULT = "/lehu/list"

    const val ROUTE_PAGE_SEARCH_SCREEN = "/lehu/screen"

    const val ROUTE_PAGE_GOODS_DETAIL = "/deal/detail"

    /**
     * The "/lehu/brand" conversion reuses this path with isBrand=1 appended as a query parameter.
     */
    const val ROUTE_PAGE_CATEGORY = "/lehu/category"

    const val ROUTE_PAGE_BRAND_STORE = "/lehu/brandstore"

    const val ROUTE_PAGE_ORDER_LIST = "/deal/orderList"

    const val ROUTE_PAGE_ORDER_GIFT_CARD_CHECK = "/deal/giftCardCheck"

    const val ROUTE_PAGE_ORDER_CONFIRM = "/deal/orderConfirm"

    const val ROUTE_PAGE_ORDER_INVOICE = "/deal/invoice"

    /**
     * This constant and ROUTE_PAGE_ORDER_DETAIL_SCHEME match NativeRouteCovert keys, which convert
     * to ROUTE_PAGE_ORDER_LIST and ROUTE_PAGE_ORDER_DETAIL.
     */
    const val ROUTE_PAGE_ORDER_LIST_SCHEME = "/lehu/orderList"

    const val ROUTE_PAGE_ORDER_DETAIL = "/deal/orderDetail"

    const val ROUTE_PAGE_ORDER_DETAIL_SCHEME = "/lehu/orderDetail"

    const val ROUTE_PAGE_ORDER_PAY = "/deal/orderPay"

    const val ROUTE_PAGE_ORDER_PAY_SUCCESS = "/deal/paySuccess"


    const val ROUTE_PAGE_CART = "/deal/cart"

    const val ROUTE_PAGE_UNIONPAY = "/common/unionpay"

    const val ROUTE_PAGE_PUSH_SETTING = "/user/pushSetting"

    const val ROUTE_PAGE_CAMERAX = "/common/camerax"

    const val ROUTE_FRAGMENT_MAIN_USER = "/user/fragment/user"

    const val ROUTE_PAGE_PROMOTION = "/deal/promotion"

    const val ROUTE_PAGE_MY_COUPON = "/deal/myCoupon"

    const val ROUTE_PAGE_MY_COUPON_HISTORY = "/deal/myCouponHistory"

    const val ROUTE_PAGE_CUSTOMS_ACTIVITY = "/user/customs"

    const val ROUTE_PAGE_ADDRESS_LIST = "/user/addressList"

    const val ROUTE_PAGE_ADDRESS_EDIT = "/user/addressEdit"

    const val ROUTE_PAGE_BRAND_SHOP = "/lehu/brandShop"

    const val ROUTE_PAGE_FLASH_SALE = "/lehu/flashSale"

    //中奖历史记录
    const val ROUTE_PAGE_PRIZE = "/user/prize"

    // 商家列表
    const val ROUTE_PAGE_MERCHANT_LIST = "/lehu/merchant/list"

    // 商家详情
    const val ROUTE_PAGE_MERCHANT_DETAIL = "/lehu/merchant/detail"


    //Fragment
    const val ROUTE_FRAGMENT_MAIN_HOME = "/shoppingguide/fragment/home"


    const val ROUTE_FRAGMENT_MAIN_TAXFREE = "/shoppingguide/fragment/taxfree"

    const val ROUTE_FRAGMENT_MAIN_SHOPCARD = "/deal/fragment/shopcard"

    const val ROUTE_PAGE_TEST = "/lehu/test"
}

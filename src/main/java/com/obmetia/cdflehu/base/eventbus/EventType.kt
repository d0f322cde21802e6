package com.obmetia.cdflehu.base.eventbus

/**
 * These values travel in MessageEvent.eventType. Events built from eventTypeString leave that
 * field null, so a subscriber checking only this enum must also handle null.
 */
enum class EventType {
    NET_CHANGE_RECEIVER, //网络变化
    ON_APP_BACKGROUND, //应用切到后台
    ON_APP_FOREGROUND, //应用回到前台
    /**
     * Subscribers handle this by refreshing data in place, not by navigating.
     */
    BACK_TO_HOME, //取消登录操作（应跳转到首页，但目前跳转主页在其他页面处理，目前通过发此通知刷新数据）
    CART_REFRESH, //刷新购物车
    ORDERED_SUCCESS, // 下单成功，刷新购物车
    PAY_SUCCESS, // 支付成功，刷新订单列表
    INVOICE_FINISHED, //开票信息更新完毕

    UPDATE_PROFILE, // 用户信息更新
    ADD_ADDRESS_SUCCESS, // 地址管理 - 添加收货地址结果返回
    ADD_ADDRESS_LIST_CHANGED, //添加收货地址列表发生改变
    SELECTED_ADDRESS_SUCCESS, // 地址管理 - 选择收货地址,

    REFRESH_COUPONS, //刷新优惠券数据
    ORDER_LIST_REFRESH, // 订单列表刷新
    ORDER_LIST_HAVE_RECEIVED_REFRESH, //订单列表已收货刷新
    ORDER_LIST_REQUEST_REFUND_REFRESH, //订单列表申请退款刷新
    REFRESH_ORDER_HAVE_RECEIVED, // 对应订单的数据刷新

    LOGIN_SUCCESS,           // 登录成功，后续页面更新操作
    LOGIN_FAIL,               // 登录失败，后续页面更新操作，清除响应cookie
    RESET_PASSWORD_SUCCESS,    // 重置密码成功，跳转登录页面

    ORDER_DELETE,                // 订单删除
    CONFIRM_RECEIVE_SUCCESS,          // 确认收货成功
    EXTENDED_SUCCESS,              // 订单延长收货成功
    ORDER_CANCEL,                   // 订单取消

    REFUND_SEND_SUCCESS,               //申请退款

    MEMBER_BIND_SUCCESS,              // 会员电话绑定
    MOBILE_BIND_SUCCESS,              // 电话绑定
    CREATE_ORDER_SUCCESS,             // 创建订单成功，跳转支付
    CONFIRM_ORDER_FAILED,             // 订单确认页面失败

    PREPAID_MOBILE_BIND_SUCCESS,     // 提交订单时电话验证成功
    CDF_MOBILE_VERIFY_SUCCESS,      // 客户部认证成功
    GIFT_CART_SEND,
    GIFT_CART_CANCEL,

    COMPANY_CERTIFICATION_SUCCESS,              // 企业认证成功
    COMPANY_CERTIFICATION_RESET,              // 重置企业认证流程

    CUSTOMS_INFO_CONFIRM, // 确认下单个人信息
    CDF_BEIJING_BIND_SUCCESS, //北京
    DEEP_LINK_HANDLER, //深度链接处理
    FILTER_COMPLETE,
    MAIN_BOTTOM_NAV_UPDATE,  // 主页底部导航更新
    MAIN_TIME_UPDATE        // 主页时间更新

}

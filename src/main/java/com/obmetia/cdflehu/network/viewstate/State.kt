package com.obmetia.cdflehu.network.viewstate

/** 请求状态改变的包装类  View状态相关的函数
 *
 */

data class State(
    //状态枚举
    var code: StateType,
    /*下面是各种状态携带的信息*/
    // 网络请求url
    var urlKey: String = "",
    //返回失败 信息
    var message: String = "",
    // 提示内容
    var tip: Int = 0,
    /**
     * 错误码
     */
    var responseHeadCode: Int? = 0,
    /** 如果是restful风格   restFulCode*/
    var restFulCode: Int? = 0,
    //android地址
    var androidUrl: String? = null
)

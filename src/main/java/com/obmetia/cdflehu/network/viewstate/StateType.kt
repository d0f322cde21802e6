package com.obmetia.cdflehu.network.viewstate

/**
 * Each State carries exactly one of these values as its code.
 */
enum class StateType {
    //成功
    SUCCESS,

    //请求失败
    ERROR,

    //数据为空
    EMPTY,

    NETWORK_ERROR,

    //提示信息
    TIP,

    //401错误
    ERROR_401,

    //2000错误
    ERROR_2000
}

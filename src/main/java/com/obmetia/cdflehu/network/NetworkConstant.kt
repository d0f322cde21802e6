package com.obmetia.cdflehu.network

// 公共网络配置类
object NetworkConstant {

    const val IS_SUCCESS = false

    // 回调成功
    const val SUCCESS = 0

    // 接口url改变标志位  再次请求接口路由
    const val CHANGED_HOST = "changed_host"
    // 声明为 java 服务端接口 走 java URL
    const val CHANGED_JAVA_HOST = "changed_java_host"

    const val COMMON_KEY = "url_common_key"

    // arouter 回调
    const val AROUTER_NETWORK_FUNCTION_CALLBACK = "/network/functionCallBack"

    /**
     * Route paths are keys for CommonUtils.provide, so each value must match its provider's
     * registered path.
     */
    const val AROUTER_BASE_USER_CALLBACK = "/base/userCallBack"

    //debug 参数对应的配置名字
    const val SP_NAME_DEBUG = "lehu_sharedpreferences_debug"
}

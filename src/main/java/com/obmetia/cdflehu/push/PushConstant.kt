package com.obmetia.cdflehu.push

/**
 * push module 常量
 */
class PushConstant {

    /**
     * 外部访问push 方法的路由地址
     */
    object Path{
        /**
         * PushManager repeats this string literally when fetching the service; both must stay
         * equal.
         */
        const val AROUTER_PUSH_FUNCTION_CALLBACK =  "/push/functionCallBack"
    }

}

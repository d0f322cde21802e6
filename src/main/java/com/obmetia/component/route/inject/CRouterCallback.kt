package com.obmetia.component.route.inject

import com.obmetia.component.route.bean.CRouterResult
import com.obmetia.component.route.exception.CRouterException

/**
 * @describe: 任何执行跳转失败，或者跳转转发后的回调
 */
interface CRouterCallback {
    /**
     * 跳转失败，fail回调。异常异常原因
     */
    fun onFail(exception:CRouterException)

    /**
     * 路由跳转成功后，回调。结果
     */
    fun onSuccess(result: CRouterResult)
}

package com.obmetia.component.route

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.component.route.bean.CRouterParam
import com.obmetia.component.route.bean.CRouterResult
import com.obmetia.component.route.exception.CRouterException

/**
 * The app's router: opens the screen registered with ARouter under CRouterParam.path, passes
 * CRouterParam.bundle as its extras, and reports the outcome to CRouterParam.callback.
 */
object CRouter {

    /** No path was given. */
    const val ERR_NO_PATH = 400

    /** ARouter has no screen registered for the path. */
    const val ERR_NOT_FOUND = 404

    /** An interceptor stopped the jump. */
    const val ERR_INTERRUPTED = 409

    fun navigation(param: CRouterParam) {
        val path = param.path
        val callback = param.callback
        if (path.isNullOrEmpty()) {
            callback?.onFail(CRouterException(ERR_NO_PATH, "route path is empty"))
            return
        }
        val postcard = ARouter.getInstance().build(path)
        param.bundle?.let { postcard.with(it) }
        // Without a context ARouter starts the screen from the application context.
        postcard.navigation(param.context, object : NavigationCallback {
            override fun onFound(postcard: Postcard?) {}

            override fun onLost(postcard: Postcard?) {
                callback?.onFail(CRouterException(ERR_NOT_FOUND, "no route for $path"))
            }

            override fun onArrival(postcard: Postcard?) {
                callback?.onSuccess(CRouterResult(path, param.bundle))
            }

            override fun onInterrupt(postcard: Postcard?) {
                callback?.onFail(CRouterException(ERR_INTERRUPTED, "route $path interrupted"))
            }
        })
    }
}

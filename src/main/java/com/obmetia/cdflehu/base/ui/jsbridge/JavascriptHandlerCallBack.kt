/*
 * The host side of the bridge: JavascriptHandler calls these for UI actions and receives share
 * results back through the lambda.
 */
package com.obmetia.cdflehu.base.ui.jsbridge

import com.obmetia.cdflehu.base.bean.ShareEntity

interface JavascriptHandlerCallBack {
    fun setTitle(title: String)
    fun setPageName(name: String)
    fun login()
    fun closePage()
    fun navigationTo(route: String)
    fun share(shareEntity: ShareEntity, shareCallBack: (result: Boolean) -> Unit)
    fun addButton(type: String)
    fun postMessage(js: String)
}

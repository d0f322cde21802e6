package com.obmetia.component.route.bean

import android.content.Context
import android.os.Bundle
import com.obmetia.component.route.inject.CRouterCallback

/**
 * One navigation request for CRouter: the ARouter path of the screen, the extras handed to it,
 * and optionally the context to start it from and a callback told how the jump ended.
 */
class CRouterParam {
    var path: String? = null
    var bundle: Bundle? = null
    var context: Context? = null
    var callback: CRouterCallback? = null
}

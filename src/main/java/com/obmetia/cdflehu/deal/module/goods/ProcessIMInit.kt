/*
 * A suspend lambda with a CoroutineScope receiver that starts the IM SDK when launched.
 */
package com.obmetia.cdflehu.deal.module.goods

import com.obmetia.cdflehu.im.IMManager
import kotlinx.coroutines.CoroutineScope

val processIMInit:suspend CoroutineScope.()->Unit =  {
    IMManager.initSdk()
}

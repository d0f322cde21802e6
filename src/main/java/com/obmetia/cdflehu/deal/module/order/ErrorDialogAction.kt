/*
 * Error dialog action that, only when isNeedBack is set, posts a confirm-order-failed event and
 * then finishes the activity; otherwise it does nothing.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType

private class ErrorDialogAction(val isNeedBack: Boolean, val activity: OrderConfirmActivity) : () -> Unit{
    override fun invoke() {
        if (isNeedBack) {
            EventBusUtils.notifyEvent(EventType.CONFIRM_ORDER_FAILED, "", "")
            activity.finish()
        }
    }
}

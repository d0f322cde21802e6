/*
 * Deletes the activity's current order, but only after the user confirms in a CommonDialog. A
 * non-null delete result shows a toast, finishes the activity and posts ORDER_DELETE.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq

// 删除订单
internal class DeleteOrderAction(
    private val activity: OrderDetailActivity
) : () -> Unit {

    override fun invoke() {
        // When the activity's orderId is null, nothing happens and no dialog is shown.
        activity.orderId?.let {
            CommonDialog(
                activity,
                "确认删除订单？",
                "取消",
                "确定"
            ).setPositiveClick {
                // The request starts only from the positive button. It uses the orderId captured
                // by the outer let; the inner it shadows that id with the delete result.
                activity.mViewModel.deleteOrder(OrderDetailReq(it)).observe(activity) {
                    it?.let {
                        "订单删除成功".showToast(activity, 0)
                        // finish() only schedules the activity to close, so the event below is
                        // still posted.
                        activity.finish()
                        EventBusUtils.notifyEvent(EventType.ORDER_DELETE, "", "")
                    }
                }
            }.show()
        }
    }
}

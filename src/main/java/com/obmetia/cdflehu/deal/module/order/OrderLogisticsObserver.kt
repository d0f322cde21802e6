/*
 * Reacts to the order's logistics list. Null or empty lists are ignored. A single entry opens
 * OrderLogisticsActivity directly. Several entries open an OrderLogisticsListDialog, which is
 * stored on the activity as mOrderLogisticsListDialog.
 */
package com.obmetia.cdflehu.deal.module.order

import android.content.Intent
import androidx.lifecycle.Observer
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsListItem
import com.obmetia.cdflehu.deal.module.order.view.OrderLogisticsListDialog

// 观察物流
internal class OrderLogisticsObserver(
    private val activity: OrderDetailActivity
) : Observer<List<OrderLogisticsListItem>?> {

    override fun onChanged(t: List<OrderLogisticsListItem>?) {
        if (t == null) {
            return
        }
        val listIt = t
        if (listIt.isEmpty()) {
            return
        }
        val listSize = listIt.size
        if (listSize == 1) {
            val intent = Intent(activity, OrderLogisticsActivity::class.java)
            // The entry travels as an Intent extra, so its type must be Parcelable or
            // Serializable. ancestorOrderId and orderId go along with it.
            intent.putExtra("orderLogistics", listIt[0])
            intent.putExtra("ancestorOrderId", activity.ancestorOrderId)
            intent.putExtra("orderId", activity.orderId)
            activity.startActivity(intent)
        } else {
            // orderId is asserted non-null here, while the single-entry branch passes it as it is.
            activity.mOrderLogisticsListDialog =
                OrderLogisticsListDialog(activity, listIt, activity.orderId!!, activity.ancestorOrderId)
            activity.mOrderLogisticsListDialog?.show(activity.getSupportFragmentManager())
        }
    }
}

/*
 * Confirm action for the anti-fraud dialog: it always dismisses the dialog, then requests order
 * creation with the rid only when that rid is non-empty.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.base.widget.dialog.AntiFraudDialog

internal class DialogConfirmHandler(val activity: OrderConfirmActivity) : (String, AntiFraudDialog) -> Unit{
    override fun invoke(rid: String, dialog: AntiFraudDialog) {
        dialog.dismiss()
        if (rid.isNotEmpty()) {
            activity.requestCreateOrder(rid)
        }
    }
}

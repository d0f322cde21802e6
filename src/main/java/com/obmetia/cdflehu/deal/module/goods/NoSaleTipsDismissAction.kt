/*
 * Closes the no-sale tips dialog and then finishes the goods detail activity.
 */
package com.obmetia.cdflehu.deal.module.goods

import com.obmetia.cdflehu.base.widget.dialog.CommonDialog

internal class NoSaleTipsDismissAction(private val dialog: CommonDialog, private val activity: GoodsDetailActivity) : Function0<Unit> {

    override fun invoke() {
        dialog.dismiss()
        activity.finish()
    }
}

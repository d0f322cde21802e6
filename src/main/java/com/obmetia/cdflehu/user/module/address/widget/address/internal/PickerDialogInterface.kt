/*
 * Declares showing and hiding, which the bottom sheet picker dialog implements.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.internal

interface PickerDialogInterface {
    fun show()
    fun hide()
}

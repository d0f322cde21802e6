/*
 * Declares the title and confirm-button settings for picker implementations.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.internal

interface PickerConfigInterface {
    fun setTitle(title: CharSequence?)
    fun showConfirmButton(shown: Boolean)
}

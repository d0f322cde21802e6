/*
 * Callback contract with a single no-argument back action.
 */
package com.obmetia.cdflehu.deal.module.goods.view

interface OnBackListener {
    fun onBack()

}

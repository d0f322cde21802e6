/*
 * Fixed integer ids 0 to 3 for four navigation destinations.
 */
package com.obmetia.cdflehu.base.common

object AppConstant {
    const val NAV_HOME = 0
    const val NAV_TAX_FREE_SHOP = 1
    const val NAV_CART = 2
    const val NAV_ME = 3
}

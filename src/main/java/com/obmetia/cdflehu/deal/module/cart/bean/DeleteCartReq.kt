/*
 * Request holding one non-null cart ID for a cart deletion.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class DeleteCartReq(
    val cartID: String
)

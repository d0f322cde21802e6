/*
 * Wraps exactly one AddCartItem, so each request carries a single line.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class AddCartReq(val item: AddCartItem)

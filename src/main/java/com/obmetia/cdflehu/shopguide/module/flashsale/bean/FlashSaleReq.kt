/*
 * Request body carrying the group id whose flash-sale goods are wanted.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.bean

data class FlashSaleReq(var gid : Long)

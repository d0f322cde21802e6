/*
 * Pairs a nullable goods ID with a nullable key as an immutable value.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class LinkedGoodEntity(val goodsId: String?, val key: String?)

/*
 * Pairs a string key with a success flag; both fields stay mutable after construction.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class ResultBean(var key: String, var isSuccess: Boolean)

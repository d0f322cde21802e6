/*
 * Request body carrying an optional list of merchant ID strings.
 */
package com.obmetia.cdflehu.base.bean

data class AddressListReq(val merchantIds: List<String>?)

/*
 * Request pairing an address aid with an operateType string, both nullable.
 */
package com.obmetia.cdflehu.base.bean

data class AddressOperationReq(val aid:String?, val operateType:String?)

/*
 * Request payload carrying the shop ID for a merchant detail query.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.bean

class MerchantDetailReq(var shopID:String?)

/*
 * Request payload carrying a nullable merchant type for a merchant list query.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.bean

class MerchantListReq(var merchantType:String?)

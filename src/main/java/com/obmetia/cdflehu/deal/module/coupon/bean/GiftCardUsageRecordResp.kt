/*
 * Gives a list of usage record items its own type name and adds no members.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

class GiftCardUsageRecordResp : ArrayList<GiftCardUsageRecordRespItem>()

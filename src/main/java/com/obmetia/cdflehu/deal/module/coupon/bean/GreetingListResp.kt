/*
 * The greeting list response is itself an ArrayList of GreetingListRespItem.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

class GreetingListResp : ArrayList<GreetingListRespItem>()

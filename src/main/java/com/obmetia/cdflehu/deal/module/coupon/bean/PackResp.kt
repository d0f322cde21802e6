/*
 * Declares a class with no properties or behavior of its own.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

class PackResp {
}

/*
 * Response type that adds no fields of its own beyond what CommonBody provides.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

import com.obmetia.cdflehu.network.base.CommonBody

class PaySuccessForUserRiskResp : CommonBody()

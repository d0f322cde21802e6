/*
 * Response body with the remaining amount, rule URL, title and subtitle.
 */
package com.obmetia.cdflehu.user.module.memberpoints.bean

import com.obmetia.cdflehu.network.base.CommonBody

class CdfMemberResp(
    val remainAmount: String,
    val ruleUrl: String,
    val subTitle: String,
    val title: String,
) : CommonBody()

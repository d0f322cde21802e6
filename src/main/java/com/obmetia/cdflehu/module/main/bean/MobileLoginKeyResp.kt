/*
 * Response body carrying a nullable app key and secret on top of CommonBody.
 */
package com.obmetia.cdflehu.module.main.bean

import com.obmetia.cdflehu.network.base.CommonBody

data class MobileLoginKeyResp(
    val appKey: String?,
    val appSecret: String?,
) : CommonBody()

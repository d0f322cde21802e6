/*
 * Response model that extends CommonBody and adds a nullable uuid.
 */
package com.obmetia.cdflehu.base.bean

import com.obmetia.cdflehu.network.base.CommonBody

data class ServerUUIDResp(
    val uuid: String?
) : CommonBody()

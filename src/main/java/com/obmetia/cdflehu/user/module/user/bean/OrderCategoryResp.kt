/*
 * Five integer order counts returned by getCategory, extending CommonBody.
 */
package com.obmetia.cdflehu.user.module.user.bean

import com.obmetia.cdflehu.network.base.CommonBody

data class OrderCategoryResp(
    val all: Int,
    val paying: Int,
    val receiving: Int,
    val refund: Int,
    val shipping: Int
):CommonBody()

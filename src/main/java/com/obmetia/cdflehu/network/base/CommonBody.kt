/*
 * Open base body carrying an optional ResponseHead, null until assigned.
 */
package com.obmetia.cdflehu.network.base

open class CommonBody {
    var responseHead: ResponseHead? = null
}

/*
 * Holds one shared page size of 10 for paged lists.
 */
package com.obmetia.cdflehu.base.constants

object PageSizeConstants {
    const val PageSize = 10
}

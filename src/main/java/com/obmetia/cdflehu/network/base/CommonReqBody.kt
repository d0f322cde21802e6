/*
 * Empty open base class for request bodies; it adds no fields.
 */
package com.obmetia.cdflehu.network.base

open class CommonReqBody() {
}

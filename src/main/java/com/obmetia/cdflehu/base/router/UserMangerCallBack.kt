/*
 * Callback through which an implementer receives a client token string.
 */
package com.obmetia.cdflehu.base.router

interface UserMangerCallBack {

    fun getClientToken(token: String)

}

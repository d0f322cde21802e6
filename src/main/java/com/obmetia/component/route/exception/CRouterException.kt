/*
 * Exception carrying its own mutable errCode and errMsg fields.
 */
package com.obmetia.component.route.exception

class CRouterException(var errCode:Int,var errMsg:String):Exception() {

}

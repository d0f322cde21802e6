/*
 * Declares a user service that ARouter can supply; the client token and yjdl results come back
 * through callbacks.
 */
package com.obmetia.cdflehu.base.router

import com.alibaba.android.arouter.facade.template.IProvider

interface IUserManagerService : IProvider {

    fun getClientToken(userMangerCallBack: UserMangerCallBack?)
    fun getJenkinsBuildCode():String
    fun yjdl(opToken:String,zwToken:String,operator:String,rid:String?,callBack: YJDLCallBack)

}

/*
 * Request body for member sync, naming the member and its type, both nullable.
 */
package com.obmetia.cdflehu.user.module.member.bean

data class MemberSyncReq(val memberName: String?, val memberType: String?)

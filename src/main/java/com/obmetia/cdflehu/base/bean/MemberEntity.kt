/*
 * Data holder for a membership: bound flag, code, name, type, icon URL.
 */
package com.obmetia.cdflehu.base.bean

data class MemberEntity(
    val isBound: Boolean?,
    val memberCode: String?,
    val memberName: String?,
    val memberType: String?,
    val iconUrl: String?
)

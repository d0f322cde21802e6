/*
 * Tree node for log key names whose identity is the name alone, so sets and maps deduplicate
 * entries by name.
 */
package com.obmetia.cdflehu.debugtool.entity

/**
 * 为了区分 搜索 数据.去重
 */
data class LogKeyEntity(var name:String?,var childs:ArrayList<LogKeyEntity>?,var parent:LogKeyEntity?){
    constructor(name:String) : this(name,null,null)

    var position = 0

    override fun equals(other: Any?): Boolean {
        if (other==null || other !is LogKeyEntity ) return false
        val other1:LogKeyEntity = other
        // An entry with a null name equals nothing, not even itself, yet hashes to 0.
        if(other1.name == null ) return  false
        return  other1.name == name
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

    override fun toString(): String {
        return name ?:""
    }
}

/*
 * Tag record with eleven fields, each a non-null String, including both a large and a tiny icon
 * value.
 */
package com.obmetia.cdflehu.base.bean

data class CompanyTagEntity(
    val description: String,
    val id: String,
    val internalDescription: String,
    val largeIcon: String,
    val name: String,
    val simplyName: String,
    val stockChannelId: String,
    val sunriseEmployee: String,
    val tinyIcon: String,
    val type: String,
    val typeName: String
)

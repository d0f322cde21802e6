/*
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity, written for this project's callers;
 * not the library's code.
 *
 * Kotlin, not Java: the app implements it with `override val itemType: Int`, and a Kotlin property
 * cannot override a Java getter.
 */
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    /** The row's view type. */
    val itemType: Int
}

/*
 * A typed ArrayList of RefundSelectGoodsRespItem; each override just forwards to the ArrayList
 * version.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

class RefundSelectGoodsResp : ArrayList<RefundSelectGoodsRespItem>() {
    override val size: Int
        get() = super.size

    override fun contains(element: RefundSelectGoodsRespItem) = super.contains(element)

    override fun indexOf(element: RefundSelectGoodsRespItem) = super.indexOf(element)

    override fun lastIndexOf(element: RefundSelectGoodsRespItem) = super.lastIndexOf(element)

    /**
     * Removes by position and returns the removed item, a separately named entry for index removal
     * beside remove(element).
     */
    fun remove_2(element: Int) = removeAt(element)

    override fun remove(element: RefundSelectGoodsRespItem) = super.remove(element)

    override fun removeAt(index: Int) = super.removeAt(index)
}

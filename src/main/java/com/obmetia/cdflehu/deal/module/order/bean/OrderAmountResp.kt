/*
 * Carries an order's amount summary and its order items across an Android Parcel. writeToParcel
 * and createFromParcel must keep the same field order: nullable Boolean and Int fields go as a
 * presence int then the value, the list goes as a count then each item's own form, and strings go
 * directly. Any change must touch both methods, or every later field shifts.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import android.os.Parcel
import android.os.Parcelable

data class OrderAmountResp(
    val multipleOrder: Boolean?,//					是否多商品订单
    var orderList: List<OrderListItem>,
    val supportMixPay: Boolean?,//					支持混合支付
    val title: String?,//					标题
    val totalAmount: String?,//					总的金额
    val prePaidCardAmount: String?,//					预付卡总的金额
    val prePaidCardStatus: Int?,
    val logisticsControl: String?
):Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Null writes only 0, true writes 1,1 and false writes 1,0, so the reader can tell
            // null from false.
            multipleOrder.let {
                writeInt(if (it != null) 1 else 0)
                if (it != null) writeInt(
                    if (it) {
                        1
                    } else {
                        0
                    }
                )
            }
            // The count comes first so the reader knows how many items follow; an empty list
            // writes just 0.
            writeInt(orderList.size)
            orderList.forEach {
                it.writeToParcel(this, flags)
            }
            supportMixPay.let {
                writeInt(if (it != null) 1 else 0)
                if (it != null) writeInt(
                    if (it) {
                        1
                    } else {
                        0
                    }
                )
            }
            writeString(title)
            writeString(totalAmount)
            writeString(prePaidCardAmount)
            // Same flag scheme as the Booleans: status 3 writes 1,3 and null writes 0.
            prePaidCardStatus.let {
                writeInt(if (it != null) 1 else 0)
                it?.let {
                    writeInt(it)
                }
            }
            writeString(logisticsControl)
        }
    }

    /**
     * Android looks up this creator by the name CREATOR to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<OrderAmountResp> {
        override fun createFromParcel(parcel: Parcel): OrderAmountResp {
            parcel.apply {
                val multipleOrder = if (readInt() == 0) {
                    null
                } else {
                    readInt()!=0
                }
                val list = arrayListOf<OrderListItem>()
                repeat(readInt()) {
                    list.add(OrderListItem.CREATOR.createFromParcel(parcel))
                }
                val supportMixPay = if (readInt() == 0) {
                    null
                } else {
                    readInt()!=0
                }
                // Kotlin evaluates arguments left to right, so these reads take title,
                // totalAmount, prePaidCardAmount, status and logisticsControl in their write
                // order.
                return OrderAmountResp(
                    multipleOrder,
                    list,
                    supportMixPay,
                    readString(),
                    readString(),
                    readString(),
                    if (readInt() == 0) {
                        null
                    } else {
                        readInt()
                    },
                    readString()
                )
            }
        }

        override fun newArray(size: Int): Array<OrderAmountResp?> {
            return arrayOfNulls(size)
        }
    }
}

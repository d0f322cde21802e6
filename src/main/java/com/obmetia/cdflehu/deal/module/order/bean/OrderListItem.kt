/*
 * Parcelable order summary for a list row. The five nullable fields are written in declaration
 * order and read back in that same order by CREATOR, so both sides must change together.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import android.os.Parcel
import android.os.Parcelable

data class OrderListItem(
    val orderAmount: String?,
    val orderId: String?,
    val pictures: List<String>?,
    val status: String?,
    val userOrderId: String?
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderAmount)
        parcel.writeString(orderId)
        // A null pictures list is written as a null marker, and createStringArrayList returns null
        // for it, so null survives the round trip.
        parcel.writeStringList(pictures)
        parcel.writeString(status)
        parcel.writeString(userOrderId)
    }

    override fun describeContents(): Int {
        // Zero means the contents hold no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderListItem> {
        override fun createFromParcel(parcel: Parcel): OrderListItem {
            return OrderListItem(
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderListItem?> {
            return arrayOfNulls(size)
        }
    }
}

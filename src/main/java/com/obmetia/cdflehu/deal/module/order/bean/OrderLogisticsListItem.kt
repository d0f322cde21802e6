/*
 * Parcelable shipment entry for an order: carrier, tracking number, photos, item count and package
 * id. writeToParcel and CREATOR must keep the same field order. The nullable Int quantity needs
 * its own encoding because Parcel has no nullable int write.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import android.os.Parcel
import android.os.Parcelable

data class OrderLogisticsListItem(
    val logisticsCompany: String?,
    val logisticsNo: String?,
    val pictures: List<String>?,
    val quantity: Int?,
    val packageId: String?
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logisticsCompany)
        parcel.writeString(logisticsNo)
        parcel.writeStringList(pictures)
        // presence flag, followed by the value when present
        if (quantity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(quantity)
        }
        parcel.writeString(packageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderLogisticsListItem> {
        override fun createFromParcel(parcel: Parcel): OrderLogisticsListItem {
            return OrderLogisticsListItem(
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderLogisticsListItem?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Describes a gift card that can pass between Android components by packing its fields into a
 * Parcel by hand. writeToParcel and createFromParcel must handle the nine fields in the same
 * order, or values shift into the wrong fields. Strings rely on Parcel's own null support, while
 * the nullable Boolean and Int are each written with a leading presence flag.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 礼品卡
 */
data class GiftCartEntity(
    //	卡号
    val cardCode: String,
//	卡类型名称
    val cardTypeName: String?,
    //	有效期止
    val expireDate: String?,
    //	是否已到期
    val isExpired: Boolean?,
    //	剩余金额
    val remainAmount: String?,
    //	使用须知H5链接
    val useNoteUrl: String?,

    var isSelect: Boolean,
    val status: String?,
    val faceValue: Int?

) : Parcelable {

    /**
     * The companion is named CREATOR so Android can find the Parcelable factory as a static field.
     */
    companion object CREATOR : Parcelable.Creator<GiftCartEntity> {

        override fun createFromParcel(parcel: Parcel): GiftCartEntity {
            // Reads in the order writeToParcel wrote; for isExpired, ints 1 then 0 give false, and
            // a single 0 gives null with no second read.
            return GiftCartEntity(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<GiftCartEntity?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardCode)
        parcel.writeString(cardTypeName)
        parcel.writeString(expireDate)
        // A present Boolean writes flag 1 and then its value, while null writes only 0, which
        // tells the reader whether a second int follows.
        isExpired?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(remainAmount)
        parcel.writeString(useNoteUrl)
        parcel.writeInt(if (isSelect) 1 else 0)
        parcel.writeString(status)
        // Uses the same flag scheme, so 50 is written as the ints 1, 50 and null as a single 0.
        faceValue?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

}

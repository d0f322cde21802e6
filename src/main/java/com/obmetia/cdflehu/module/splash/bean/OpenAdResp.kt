/*
 * Splash ad response that can be passed between Android components as a Parcelable. writeToParcel
 * and createFromParcel must handle fields in exactly the same order. Each nullable Int or Boolean
 * takes an int presence flag, and the value follows only when the flag is 1. The five strings
 * follow in the order link, linkText, url, name, endTime.
 */
package com.obmetia.cdflehu.module.splash.bean

import android.os.Parcel
import android.os.Parcelable

import com.obmetia.cdflehu.network.base.CommonBody

class OpenAdResp(val countDown: Int?, var isVideo: Boolean?, val link: String?,val linkText:String?, var url: String?,val name:String?,val endTime:String?) :
    CommonBody(), Parcelable {
    companion object CREATOR : Parcelable.Creator<OpenAdResp> {
        override fun createFromParcel(parcel: Parcel): OpenAdResp {
            // Kotlin evaluates arguments left to right, so each readInt and readString consumes
            // the parcel in the same order writeToParcel wrote it.
            return OpenAdResp(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<OpenAdResp?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Example: countDown = 5 writes 1 then 5. If it is null, only 0 is written, and the reader
        // then skips the value read.
        if (countDown == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(countDown)
        }
        if (isVideo == null) out.writeInt(0) else {
            out.writeInt(1)
            // true is stored as 1 and false as 0. The reader turns it back with != 0, so true
            // becomes flag 1 and then 1.
            out.writeInt(
                if (isVideo ?: false) {
                    1
                } else {
                    0
                }
            )
        }
        out.writeString(link)
        out.writeString(linkText)
        out.writeString(url)
        out.writeString(name)
        out.writeString(endTime)
    }
}

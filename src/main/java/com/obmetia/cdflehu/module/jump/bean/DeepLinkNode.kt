/*
 * Holds the parts of a deep-link URI (full string, scheme, host, path, query) and makes them
 * Parcelable so they can travel as an intent extra or ARouter argument.
 */
package com.obmetia.cdflehu.module.jump.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * deeplink 跳转的bean
 */
data class DeepLinkNode(
    var uriString: String? = null,          //-- 完整的URI
    var schema: String? = null,             //-- 协议部分
    var host: String? = null,               //-- 域名部分，不包含参数
    var path: String? = null,               //-- 路径部分
    var query: String? = null,              //-- 参数
    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the five strings in a fixed order; createFromParcel reads them back in that same
     * order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uriString)
        parcel.writeString(schema)
        parcel.writeString(host)
        parcel.writeString(path)
        parcel.writeString(query)
    }

    /**
     * Named CREATOR so the Android Parcelable machinery finds it as the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<DeepLinkNode> {
        override fun createFromParcel(parcel: Parcel): DeepLinkNode {
            return DeepLinkNode(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DeepLinkNode?> {
            return arrayOfNulls(size)
        }
    }
}

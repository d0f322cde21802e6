/*
 * Holds one option row and caches its optionText TextView, looked up once when the holder is
 * created.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.internal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.user.R

internal class OptionVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.optionText)
}

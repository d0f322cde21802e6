/*
 * Shows header key/value pairs in a RecyclerView, one row per `NetworkInfoAdapter.Header`, with
 * each row inflated from `item_header_info` and bound by position from `dataList`. Binding strips
 * square brackets from the value's string form and shows it next to the key. It also puts
 * long-press listeners on both text views that copy that stripped value to the clipboard, using an
 * `IDebugToolService` looked up by route, and shows a toast when the copy reports success.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil

class HeadersAdapter(val mContext: Context?, var dataList: List<NetworkInfoAdapter.Header>?) :
    RecyclerView.Adapter<HeadersAdapter.HeaderViewHolder>() {
    /**
     * Built once from `mContext`; `onCreateViewHolder` dereferences it with `!!`.
     */
    private var mInflater: LayoutInflater? = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val itemView = mInflater!!.inflate(R.layout.item_header_info, parent, false)
        return HeaderViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so no binding is attempted.
        return if (dataList == null) 0 else dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        dataList?.let { it ->
            val headerItem = it[position]
            headerItem?.let {
                // Every bracket is removed, not just the outer pair; for example, a value printing
                // as "[a, b]" shows as "a, b".
                val headerValue = it.value.toString().replace("[", "").replace("]", "")
                // A long press on the key copies the value text, not the key.
                holder.tvKey?.setOnLongClickListener {
                    //长按复制功能
                    if (DebugToolUtil.copyTextToBoard(headerValue, (DebugToolUtil.provide<IDebugToolService>(
                            "/debugTool/functionCallBack"
                        ))?.app()
                    )
                    ) {
                        Toast.makeText(mContext, "复制成功~", Toast.LENGTH_LONG).show()
                    }
                    // Returning true marks the long press as consumed.
                    return@setOnLongClickListener true
                }

                holder.tvValue?.setOnLongClickListener {
                    // Copies the stripped value text, the same as the key does.
                    if (DebugToolUtil.copyTextToBoard(headerValue, (DebugToolUtil.provide<IDebugToolService>(
                            "/debugTool/functionCallBack"
                        ))?.app()
                    )
                    ) {
                        Toast.makeText(mContext, "复制成功~", Toast.LENGTH_LONG).show()
                    }
                    return@setOnLongClickListener true
                }

                // The trailing ": " lets the key read as a label before the value.
                holder.tvKey?.text = "${it.key}: "
                holder.tvValue?.text = headerValue
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvKey: TextView? = itemView.findViewById(R.id.tvKey)
        var tvValue: TextView? = itemView.findViewById(R.id.tvValue)
    }

}

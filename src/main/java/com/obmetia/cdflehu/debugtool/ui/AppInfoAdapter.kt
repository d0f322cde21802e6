/*
 * RecyclerView adapter that shows AppConfigItem key and value pairs in rows. Each bound row gets a
 * tap listener that shows a hint toast and a long-press listener that copies the item's value to
 * the clipboard through DebugToolUtil. The copy uses the application from the routed service.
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
import com.obmetia.cdflehu.debugtool.entity.AppConfigItem
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class AppInfoAdapter(val mContext: Context?, data: MutableList<AppConfigItem>?) :
    RecyclerView.Adapter<AppInfoAdapter.DebugViewHolder>() {
    /**
     * The inflater comes from mContext, which is given at construction.
     */
    private var mInflater = LayoutInflater.from(mContext)
    private var dataList: MutableList<AppConfigItem>? = data

    class DebugViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDesc: TextView? = null
        var tvValue: TextView? = null

        init {
            tvDesc = itemView.findViewById(R.id.tv_debug_key)
            tvValue = itemView.findViewById(R.id.tv_debug_value)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
        return DebugViewHolder(mInflater.inflate(R.layout.item_debug_app_info, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound.
        dataList?.let {
            return it.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: DebugViewHolder, position: Int) {
        // Listeners are set again on every bind, replacing those left from the row's previous
        // item.
        dataList?.let { list ->
            val item: AppConfigItem? = list[position]
            item?.run {
                holder.tvDesc?.text = key
                holder.tvValue?.text = value

                // A tap only shows a hint about long-pressing and then reports the click to
                // analytics.
                holder.itemView.setOnClickListener {
                    Toast.makeText(mContext, "长按复制value", Toast.LENGTH_LONG).show()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                //长按监听
                holder.itemView.setOnLongClickListener {
                    // The service is looked up on each long press; if it gives no application, the
                    // copy reports false and no toast appears, except for a null value, which
                    // copies an empty string and always reports success.
                    val service =
                        DebugToolUtil.provide<IDebugToolService>("/debugTool/functionCallBack")
                    //把数据复制到剪贴板
                    if (DebugToolUtil.copyTextToBoard(
                            item.value,
                            service?.app()
                        )
                    ) {
                        Toast.makeText(mContext, "复制成功~", Toast.LENGTH_LONG).show()
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    true
                }
            }
        }
    }
}

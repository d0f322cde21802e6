/*
 * Shows recorded HTTP calls as expandable cards, one per NetworkInfoBean in dataList. Each bind
 * fills the summary (URL with method, status code, duration, start time) and a hidden detail
 * panel. The panel holds JSON trees of the request parameters and response body. It also holds
 * nested lists of request and response headers, fed to HeadersAdapter from the Header pairs built
 * by the Headers.toList extension. Tapping the card toggles the panel, tapping the panel or its
 * inner views hides it, and the copy buttons put the raw parameters or body on the clipboard
 * through DebugToolUtil.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil
import com.obmetia.cdflehu.network.NetworkInfoBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.yuyh.jsonviewer.library.JsonRecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.Headers

class NetworkInfoAdapter(val mContext: Context) :
    RecyclerView.Adapter<NetworkInfoAdapter.DebugViewHolder>() {
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * The adapter never calls notify methods when this is assigned, so the caller must refresh the
     * list afterwards; null shows no rows.
     */
    var dataList: List<NetworkInfoBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
        return DebugViewHolder(mInflater.inflate(R.layout.item_debug_network_info, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is not reached.
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: DebugViewHolder, position: Int) {
        // Every listener below is set again on each bind, replacing the one from the row this
        // holder showed before, so clicks always act on the current bean.
        dataList?.get(position)?.let {
            // Toggles the panel between VISIBLE and GONE; bind never resets this visibility, so a
            // recycled holder starts with whatever state its previous row left.
            holder.itemView.setOnClickListener { v ->
                holder.detailView?.run {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                    }
                }
                // Each click listener reports the tap to the Sensors Data analytics SDK after
                // doing its own work.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            holder.detailView?.setOnClickListener { v ->
                holder.detailView?.visibility = View.GONE
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            holder.tvUrl?.text = "${it.requestUrl} (${it.method})"
            holder.tvState?.text = "状态码:  ${it.responseCode}"
            mContext?.let { c ->
                if (it.responseCode != "200") {
                    holder.tvState?.setTextColor(ContextCompat.getColor(c, R.color.brand_color_e43a15))
                } else {
                    holder.tvState?.setTextColor(ContextCompat.getColor(c, R.color.color_777777))
                }
            }

            // Duration is end minus start in the bean's own units, labelled ms; for example, start
            // 1000 and end 1250 shows 250ms.
            holder.tvCostTime?.text = "耗时:  ${it.endTime - it.startTime}ms"
            holder.tvTime?.text = "请求时间:  ${formatTime(it.startTime, "yyyy-MM-dd HH:mm:ss")}"

            // If bindJson throws, for example on parameters that are not valid JSON, the tree
            // shows an empty object instead and the rest of the bind still runs.
            try {
                holder.rcyRequestJson?.bindJson(it.parameters)
            } catch (e: Exception) {
                holder.rcyRequestJson?.bindJson("{}")
            }
            try {
                holder.rcyResponseJson?.bindJson(it.responseBody)
            } catch (e: Exception) {
                holder.rcyResponseJson?.bindJson("{}")
            }

            // A new vertical layout manager and a new HeadersAdapter are created on every bind; a
            // null Headers passes a null list to HeadersAdapter.
            holder.rcyReqHeaders?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            holder.rcyRespHeaders?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

            holder.rcyReqHeaders?.adapter =
                HeadersAdapter(mContext, it.requestHeaders?.toList())
            holder.rcyRespHeaders?.adapter =
                HeadersAdapter(mContext, it.responseHeaders?.toList())

            // The debug-tool service is looked up by route path at click time; if none is found,
            // null goes in as the app argument, and the toast appears only when copyTextToBoard
            // returns true.
            holder.tvRequestTipsCopy?.setOnClickListener { v ->
                val service: IDebugToolService? =
                    DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
                if (DebugToolUtil.copyTextToBoard(
                        it.parameters,
                        service?.app()
                    )
                ) {
                    Toast.makeText(mContext, "复制成功~", Toast.LENGTH_LONG).show()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            holder.tvResponseTipsCopy?.setOnClickListener { v ->
                val service: IDebugToolService? =
                    DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
                if (DebugToolUtil.copyTextToBoard(
                        it.responseBody,
                        service?.app()
                    )
                ) {
                    Toast.makeText(mContext, "复制成功~", Toast.LENGTH_LONG).show()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        // These four listeners are set outside the data block and make a tap on the JSON trees or
        // header lists close the panel, just like a tap on the panel itself.
        holder.rcyRequestJson?.setOnClickListener { v ->
            holder.detailView?.visibility = View.GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        holder.rcyResponseJson?.setOnClickListener { v ->
            holder.detailView?.visibility = View.GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        holder.rcyReqHeaders?.setOnClickListener { v ->
            holder.detailView?.visibility = View.GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        holder.rcyRespHeaders?.setOnClickListener { v ->
            holder.detailView?.visibility = View.GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /**
     * A new SimpleDateFormat is built on each call with the default locale and time zone; for
     * example, 0 with "yyyy-MM-dd HH:mm:ss" gives "1970-01-01 00:00:00" on a UTC device.
     */
    fun formatTime(time: Long, timeFormat: String): String {
        val date = Date(time)
        val sdf = SimpleDateFormat(timeFormat)
        return sdf.format(date)
    }

    /**
     * Makes one Header per distinct name, with all values for that name joined by List.toString; a
     * header sent twice as "a" and "b" becomes "[a, b]", and a single "gzip" becomes "[gzip]".
     */
    fun Headers.toList(): List<Header> = buildList {
        names().forEach {
            add(Header(it, values(it).toString()))
        }
    }

    data class Header(val key: String?, val value: String?)

    /**
     * Finds each child view once when the holder is created; a field stays null if the layout
     * lacks that id, and the adapter's safe calls then skip it.
     */
    class DebugViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvUrl: TextView? = null
        var tvState: TextView? = null
        var tvCostTime: TextView? = null
        var tvTime: TextView? = null
        var rcyRequestJson: JsonRecyclerView? = null
        var rcyResponseJson: JsonRecyclerView? = null
        var rcyReqHeaders: RecyclerView? = null
        var rcyRespHeaders: RecyclerView? = null
        var scrRequest: HorizontalScrollView? = null
        var scrResponse: HorizontalScrollView? = null
        var tvRequestTipsCopy: TextView? = null
        var tvResponseTipsCopy: TextView? = null
        var detailView: View? = null

        init {
            rcyRequestJson = itemView.findViewById(R.id.rcyRequestJson)
            rcyResponseJson = itemView.findViewById(R.id.rcyResponseJson)
            rcyReqHeaders = itemView.findViewById(R.id.rcyReqHeaders)
            rcyRespHeaders = itemView.findViewById(R.id.rcyRespHeaders)
            tvUrl = itemView.findViewById(R.id.tvUrl)
            tvState = itemView.findViewById(R.id.tvState)
            tvCostTime = itemView.findViewById(R.id.tvCostTime)
            tvTime = itemView.findViewById(R.id.tvTime)
            scrRequest = itemView.findViewById(R.id.scrRequest)
            scrResponse = itemView.findViewById(R.id.scrResponse)
            tvRequestTipsCopy = itemView.findViewById(R.id.tvRequestTipsCopy)
            tvResponseTipsCopy = itemView.findViewById(R.id.tvResponseTipsCopy)
            detailView = itemView.findViewById(R.id.detailView)
        }
    }
}

/*
 * Popup attached to an anchor view that lists email strings in a vertical RecyclerView. Tapping a
 * row passes that string to the registered listener and closes the popup. The adapter is built
 * once from the constructor list, while the click looks the item up in list by position.
 */
package com.obmetia.cdflehu.user.common.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.adapter.CompanySelectEmailAdapter
import com.lxj.xpopup.core.AttachPopupView

class CompanySelectEmailPopup(context: Context,var list: List<String>) : AttachPopupView(context) {

    override fun getImplLayoutId(): Int {
       return R.layout.company_select_email_popup
    }

    private val adapter = CompanySelectEmailAdapter(list)

    override fun onCreate() {
        super.onCreate()

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        recyclerView.layoutManager = linearLayoutManager

        recyclerView.adapter = adapter

        // If no listener was set, the tap only dismisses. When one is set, it runs before dismiss.
        adapter.setOnItemClickListener {_, _, i ->
            this.onClickListener?.invoke(list[i])
            this.dismiss()
        }
    }

    private var onClickListener : ((email :String) -> Unit)? = null

    /**
     * Returns this so it can be chained while building the popup. It must be set before the user
     * taps, or that tap is not reported.
     */
    fun setOnClickListener(onClickListener : (email :String) -> Unit) : CompanySelectEmailPopup{
        this.onClickListener = onClickListener

        return this
    }
}

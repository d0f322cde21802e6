/*
 * Feeds a banner carousel with company tag entries. onCreateHolder inflates one item layout per
 * page, and CompanyViewHolder looks up its title, content and icon views once. onBindView then
 * fills those cached views from the CompanyTagEntity for that page, and Glide loads largeIcon into
 * the icon in the background.
 */
package com.obmetia.cdflehu.user.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.bean.CompanyTagEntity
import com.obmetia.cdflehu.user.R
import com.youth.banner.adapter.BannerAdapter

class CompanyBannerAdapter(data: List<CompanyTagEntity>) :
    BannerAdapter<CompanyTagEntity, CompanyBannerAdapter.CompanyViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): CompanyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_company_info_item_layout, parent, false)
        return CompanyViewHolder(v)
    }

    override fun onBindView(
        holder: CompanyViewHolder,
        data: CompanyTagEntity,
        position: Int,
        size: Int
    ) {
        Glide
            .with(holder.itemView.context)
            .load(data.largeIcon)
            .into(holder.imgIcon)
        holder.tvTitle.text = data.name
        holder.tvContent.text = data.description
    }

    class CompanyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView = view.findViewById(R.id.tvTitle)
        var tvContent: TextView = view.findViewById(R.id.tvContent)
        var imgIcon: ImageView = view.findViewById(R.id.imgIcon)
    }
}

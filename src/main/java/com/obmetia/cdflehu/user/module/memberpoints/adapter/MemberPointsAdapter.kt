/*
 * Binds each point card to a list row: Glide loads the card image into the row's background, text
 * views show the card's name, scope, available points and expiring text, and two click listeners
 * open a rules web dialog or the points-record screen. The Glide target is stored as a view tag,
 * so when a recycled row is bound again the earlier load is cleared before a new one starts. Both
 * listeners use the same 800 ms debounce, each keyed on its own view's lastClickTime.
 */
package com.obmetia.cdflehu.user.module.memberpoints.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.memberpoints.PointsRecordActivity
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointCardItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MemberPointsAdapter(data: MutableList<PointCardItem>) : BaseQuickAdapter<PointCardItem, BaseViewHolder>(R.layout.item_member_points_item, data) {

    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, item: PointCardItem?) {
        val content = helper.getView<ConstraintLayout>(R.id.content)
        val tvTitle = helper.getView<AppCompatTextView>(R.id.tvTitle)
        val tvSubTitle = helper.getView<AppCompatTextView>(R.id.tvSubTitle)
        val tvPoints = helper.getView<AppCompatTextView>(R.id.tvPoints)
        val tvExpiring = helper.getView<AppCompatTextView>(R.id.tvExpiring)
        val tvPointsDetail = helper.getView<AppCompatTextView>(R.id.tvPointsDetail)
        val tvNotes = helper.getView<AppCompatTextView>(R.id.tvNotes)



        // A null item leaves every view with whatever an earlier bind set on this recycled row.
        item?.apply {

            // The loaded drawable replaces the background of the content layout. onLoadCleared
            // sets the background to the placeholder.
            (content.getTag(R.id.content) as? CustomTarget<*>)?.let { Glide.with(mContext).clear(it) }
            val target = object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    content.background = resource
                }
                override fun onLoadCleared(placeholder: Drawable?) {
                    content.background = placeholder
                }
            }
            // The tag key is the view's own id, R.id.content, and the clear on the next bind reads
            // the same key, so both must stay in step.
            content.setTag(R.id.content, target)
            Glide.with(mContext)
                .load(image)
                .into(target)

            tvTitle.text = name
            tvSubTitle.text = scope
            tvPoints.text = available

            // The details link shows only when isHas is exactly true; both null and false hide it.
            tvPointsDetail.visibility = if (isHas == true) View.VISIBLE else View.GONE

            // A null expiring becomes empty text, so a recycled row does not keep the previous
            // card's value.
            tvExpiring.text = expiring ?: ""

            tvNotes.setOnClickListener {
                // Ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // A Checkable view skips the debounce. Otherwise, with clicks at 1000 ms and 1500
                // ms, the second is ignored because 500 is not over 800.
                if (currentTimeMillis - tvNotes.lastClickTime > 800L || tvNotes is Checkable) {
                    tvNotes.lastClickTime = currentTimeMillis
                    // The dialog needs supportFragmentManager, so a click does nothing when the
                    // adapter's context is not a BaseActivity.
                    if (mContext is BaseActivity) {
                        (mContext as BaseActivity).let {
                            // A null rule is passed as an empty string, and the second argument is
                            // a fixed dialog title.
                            val dialog = WebDialog(rule ?: "", "使用细则")
                            dialog.show(it.supportFragmentManager)
                        }
                    }
                }
            }
            tvPointsDetail.setOnClickListener {
                // Ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - tvPointsDetail.lastClickTime > 800L || tvPointsDetail is Checkable) {
                    tvPointsDetail.lastClickTime = currentTimeMillis
                    // The record screen gets cardCode under the key "cardCode", and that value may
                    // be null.
                    mContext.startActivity(
                        Intent(mContext, PointsRecordActivity::class.java)
                            .putExtra("cardCode", cardCode)
                    )
                }
            }
        }

    }
}

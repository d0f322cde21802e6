/*
 * Shows a bottom-sheet dialog that shares a ShareEntity link to a WeChat chat or to Moments, or
 * copies it to the clipboard, and sends each choice to tracking. Every action first asks the
 * backend for a share id through getShareId inside the view lifecycle scope, and any failure there
 * counts as having no id. appendQuery then adds the shareId and userId query parameters to the
 * entity path. The WeChat path loads a thumbnail with Glide, compresses it and passes everything
 * to WechatManager, then reports the result through shareCallBack. defaultLoadingDialog is created
 * in initView and is shown and dismissed across getShareId, sendWechat and copy2Clipboard.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.WechatManager
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.bean.ShareEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.BitmapUtils
import com.obmetia.cdflehu.base.util.copy2Clipboard
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.api.NetBaseApiService
import com.obmetia.cdflehu.network.api.ShareIdInfoReq
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The hosting BaseActivity serves Glide, toasts, the clipboard and tracking. from is compared with
 * the companion constants to choose the title and description in sendWechat.
 */
class ShareDialog(
    val mContext: BaseActivity,
    val shareEntity: ShareEntity,
    val from: String
) : BaseDialogFragment() {
    /**
     * Created only in initView while the fragment is added, so every show and dismiss call on it
     * is null-safe.
     */
    var defaultLoadingDialog: DefaultLoadingDialog? = null
    /**
     * Receives the boolean returned by WechatManager.wechatShare. It is not invoked for copy-link
     * or on any failure path.
     */
    var shareCallBack: ((Boolean) -> Unit)? = null
    override fun getLayoutId(): Int = R.layout.share_dialog_layout

    override fun setDialogStyle(): Int = R.style.BaseBottomDialogStyle

    // Ignores repeated clicks that come within [time] milliseconds of the last one
    private inline fun doOnClickEvent(view: View, time: Long = 800, crossinline block: () -> Unit) {
        view.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views skip the throttle. lastClickTime moves only on accepted clicks, so
            // with the default 800, a click 500 ms after an accepted one is ignored and a click
            // 900 ms after it runs.
            if (currentTimeMillis - view.lastClickTime > time || view is Checkable) {
                view.lastClickTime = currentTimeMillis
                block()
            }
        }
    }

    override fun initView() {
        super.initView()
        mRootView?.findViewById<ImageView>(R.id.imgClose)?.let {
            doOnClickEvent(it) { dismiss() }
        }
        // Fires once per initView, before any share method is picked.
        CommonTrackUtil.trackShareStartClick(mContext, from, shareEntity)
        val shareView = mRootView?.findViewById<TextView>(R.id.tvShare)
        val webShareView = mRootView?.findViewById<LinearLayoutCompat>(R.id.webShare)
        val webWechat = mRootView?.findViewById<AppCompatTextView>(R.id.web_wechat)
        val shareMoments = mRootView?.findViewById<AppCompatTextView>(R.id.share_moments)
        val shareCopy = mRootView?.findViewById<AppCompatTextView>(R.id.share_copy)
        webWechat?.let {
            doOnClickEvent(it) { sendWechat(0) }
        }
        shareMoments?.let {
            doOnClickEvent(it) { sendWechat(1) }
        }
        shareCopy?.let {
            doOnClickEvent(it) {
                // Runs in the view lifecycle scope, so the request is cancelled if the dialog view
                // is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    // Any exception from the request becomes a null id, so the link is still
                    // copied, just without the shareId parameter.
                    val shareId = try {
                        getShareId("复制链接")
                    } catch (e: Throwable) {
                        null
                    }
                    val newUrl = appendQuery(shareEntity.path.orEmpty(), shareId)
                    copy2Clipboard(newUrl)
                    CommonTrackUtil.trackShareMethodClick(
                        mContext,
                        from,
                        shareEntity,
                        "复制链接",
                        shareId
                    )
                }
            }
        }
        // Mini-program shares show only the single share button. Every other type shows the row
        // with chat, Moments and copy.
        if (shareEntity.shareType == "WXMiniProgram") {
            shareView?.visibility = View.VISIBLE
            webShareView?.visibility = View.GONE
        } else {
            shareView?.visibility = View.GONE
            webShareView?.visibility = View.VISIBLE
        }
        shareView?.let {
            // Uses a longer 1500 ms throttle and always shares to chat, scene 0.
            doOnClickEvent(it,1500) { sendWechat(0) }
        }
        if (isAdded) {
            defaultLoadingDialog = DefaultLoadingDialog(mContext)
        }
    }

    private fun copy2Clipboard(content: String) {
        // The toast appears only when the extension reports success, but the loading dialog and
        // this dialog are dismissed either way.
        if (mContext.copy2Clipboard(content)) {
            "已复制到剪切板".showToast(mContext, 0)
        }
        defaultLoadingDialog?.dismiss()
        dismiss()
    }

    /**
     * Returns this so the callback can be chained onto construction.
     */
    fun setCallBack(shareCallBack: (Boolean) -> Unit): ShareDialog {
        this.shareCallBack = shareCallBack
        return this
    }

    /**
     * The action type string becomes the request's shareType, and the user id is read from
     * UserManager at call time.
     */
    private fun getShareIdReq(shareActionType: String) = ShareIdInfoReq(
        eventLotteryId = shareEntity.activityLotteryID, eventPageId = shareEntity.activityID,
        goodsLeFoxId = shareEntity.skuId, pageName = shareEntity.pageName,
        shareType = shareActionType,
        userLehuId = UserManager.leHuId
    )

    /**
     * For example, path "p?a=1" with id "abc" and user id "42" gives
     * "p?a=1&shareId=abc&userId=42". A null or empty id or user id is left out.
     */
    private fun appendQuery(shareUrl: String, shareId: String?): String {
        val userId = UserManager.userId
        val builder = Uri.parse(shareUrl).buildUpon()
        if (!shareId.isNullOrEmpty()) {
            builder.appendQueryParameter("shareId", shareId)
        }
        if (!userId.isNullOrEmpty()) {
            builder.appendQueryParameter("userId", UserManager.userId.toString())
        }
        return builder.toString()
    }

    suspend fun getShareId(sharActionType: String): String? {
        // The copy action dismisses the loading dialog here. WeChat shares keep it visible until
        // sendWechat has finished the image work.
        defaultLoadingDialog?.show()
        val shareIdReq = getShareIdReq(sharActionType)
        val resp = RetrofitFactory.instance.create(NetBaseApiService::class.java)
            .getShareId(shareIdReq)
        if (sharActionType == "复制链接") {
            defaultLoadingDialog?.dismiss()
        }
        // Returns null when the response head is missing or not successful. Exceptions from the
        // call propagate, and both callers catch them.
        return if (resp.responseHead?.isSuccess == true) resp.shareId else null
    }

    private fun sendWechat(scene: Int) {
        // The guard is needed because viewLifecycleOwner is read on the next line.
        if (!isAdded) return
        viewLifecycleOwner.lifecycleScope.launch {
            val shareingUrl = shareEntity.path
            // Scene 0 is chat and any other value is Moments.
            val shareActionType =
                if (scene == 0) "微信会话" else "微信朋友圈"
            val shareId = try {
                getShareId(shareActionType)
            } catch (e: Throwable) {
                null
            }
            // Tracking is skipped if the dialog was detached while the id request ran.
            if (isAdded)
                CommonTrackUtil.trackShareMethodClick(
                    mContext,
                    from,
                    shareEntity,
                    shareActionType,
                    shareId
                )
            val newUrl = appendQuery(shareingUrl.orEmpty(), shareId)

            val desc = shareEntity.description
            try {
                val imageByteArray = try {
                    // submit().get() blocks until the bitmap is ready, so it runs on the IO
                    // dispatcher.
                    withContext(Dispatchers.IO) {
                        Glide.with(mContext).asBitmap().load(shareEntity.imgUrl).submit().get()
                    }
                } catch (e: Throwable) {
                    // Any load failure falls back to the bundled error drawable, which is cast to
                    // BitmapDrawable.
                    withContext(Dispatchers.IO) {
                        (ContextCompat.getDrawable(
                            mContext,
                            R.drawable.icon_share_error
                        ) as BitmapDrawable).bitmap
                    }
                }

                imageByteArray?.let { it1 ->
                    val shareType: String = shareEntity.shareType.toString()

                    // Mini-program thumbnails keep quality 100. Web pages and any other type use
                    // 30.
                    val quality = when (shareType) {
                        "WXWebPage" -> {
                            30
                        }

                        "WXMiniProgram" -> {
                            100
                        }

                        else -> {
                            30
                        }
                    }

                    val imageData = BitmapUtils.compressBitmapToByte(
                        it1, quality
                    )

                    defaultLoadingDialog?.dismiss()
                    // Tab or web sources, or the chat scene, use the entity title. Otherwise, as
                    // for a goods-detail share to Moments, the description becomes the title, with
                    // the fixed prefix added unless it already contains it.
                    val title = if (
                        (from == SHARE_FROM_TAB || from == SHARE_FROM_WEB) || scene == 0
                    ) shareEntity.title else {
                        if (desc.contains("中免日上")) desc else "中免日上 ".plus(desc)
                    }
                    // The description is left empty in the Moments case above, because the title
                    // already carries it.
                    val shareContentTxt =
                        if ((from == SHARE_FROM_TAB || from == SHARE_FROM_WEB) || scene == 0) shareEntity.description else ""
                    val result = WechatManager.wechatShare(
                        mContext = mContext,
                        shareUrl = newUrl,
                        title = title,
                        description = shareContentTxt,
                        thumbData = imageData,
                        shareType = shareType,
                        scene = scene
                    )
                    shareCallBack?.invoke(result)
                    // Dismisses after a share attempt whether WechatManager returned true or
                    // false.
                    dismiss()
                } ?: run {
                    defaultLoadingDialog?.dismiss()
                    "分享失败".showToast(mContext)
                }
            } catch (e: Throwable) {
                // Failures in compressing or sharing are only printed and close the loading
                // dialog. The share dialog stays open and no callback fires.
                e.printStackTrace()
                defaultLoadingDialog?.dismiss()
            }
        }
    }


    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return -1f
    }

    companion object {
        const val SHARE_FROM_TAB = "user_tab"
        /**
         * No code in this class compares against this value, so goods-detail shares to Moments
         * take the description-as-title branch.
         */
        const val SHARE_FROM_GOODS_DETAIL = "goodsDetail"
        const val SHARE_FROM_WEB = "web"
    }
}

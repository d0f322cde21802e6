/*
 * Gates update downloads across the app: downLoad opens an UpDataDialog only when no download is
 * flagged, title and url are non-empty and the last dialog is not showing, while cancel forwards
 * to that dialog's downloadCancel.
 */
package com.obmetia.cdflehu.base.common

import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.UpDataDialog

object AppUpDataManager {

    /**
     * Nullable, so isDownLoading compares with true and treats null as idle;
     * ApplicationDownloadCallback sets and clears it.
     */
    var isDownLoad: Boolean? = false

    private var upDataDialog: UpDataDialog? = null

    val isDownLoading get() = isDownLoad == true

    fun downLoad(
        activity: BaseActivity,
        title: String?,
        url: String?,
        isHint: Boolean = false,
        isForce: Boolean = false
    ) {
        if (isDownLoad == true) {
            return
        }
        if (title.isNullOrEmpty()) {
            return
        }
        if (url.isNullOrEmpty()) {
            return
        }
        if (upDataDialog?.isShowing == true) {
            return
        }
        upDataDialog = UpDataDialog(activity, title, url, isHint, isForce)
        upDataDialog?.run {
            show()
        }
    }

    fun cancel() {
        upDataDialog?.downloadCancel()
    }

}

/*
 * Declares exposure callbacks. onItemExpose must be implemented and may throw JSONException;
 * onTargetViewExpose defaults to returning an empty lambda.
 */
package com.obmetia.cdflehu.base.util

import android.view.View

import org.json.JSONException

interface OnExposeListener {
    /**
     * item的曝光回调
     */
    @Throws(JSONException::class)
    fun onItemExpose(view: View, position: Int, logicVisible: Boolean, needExposePoint: Boolean)
    /**
     * 目标控件的曝光回调，默认返回空操作
     */
    fun onTargetViewExpose(targetView: View, position: Int, logicVisible: Boolean, needExposePoint: Boolean): () -> Unit = {}
}

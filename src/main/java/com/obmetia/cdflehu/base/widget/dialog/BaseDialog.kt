/*
 * Full-width AppCompatDialog bound to a BaseActivity's lifecycle: show registers the dialog as a
 * lifecycle observer and does not show if the activity is already destroyed. ON_DESTROY dismisses
 * it, and each dismiss listener is wrapped so that dismissal unregisters the observer. Side
 * padding comes from setPadding, which subclasses may override.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.view.BaseActivity

open class BaseDialog @JvmOverloads constructor(
    context: BaseActivity,
    themeResId: Int = R.style.BaseFragmentDialog
) : AppCompatDialog(context, themeResId), LifecycleObserver {

    var activity: BaseActivity = context

    init {
        // An empty listener is installed so the overriding setOnDismissListener always has
        // something to wrap, and the observer is removed on dismiss even when no caller sets a
        // listener.
        setOnDismissListener {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.apply {
            // setPadding() is in dp and is converted by the dp extension; the default 52 insets
            // both the left and right sides.
            decorView.setPadding(setPadding().dp, 0, setPadding().dp, 0)
            val attrs = attributes
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = attrs
        }
    }

    open fun setPadding(): Int = 52

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onContextDestroy() {
        //生命周期结束的时候要检查dialog是否还在展示。关闭dialog。移除监听
        dismiss()
        onDestroy()
    }

    private fun onDestroy() {
    }

    private fun onDialogDismiss(dialog: DialogInterface?) {}

    override fun show() {
        //开始监听activity的生命周期
        activity.lifecycle.addObserver(this)

        if (!isDestroy()) {
            super.show()
        }
    }

    /**
     * activity 是否销毁
     */
    private fun isDestroy(): Boolean {
        return activity.lifecycle.currentState == Lifecycle.State.DESTROYED
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener {
            activity.lifecycle.removeObserver(this)
            onDialogDismiss(it)
            listener!!.onDismiss(it)
        }
    }
}

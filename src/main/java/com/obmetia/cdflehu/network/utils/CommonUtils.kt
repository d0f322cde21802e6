/*
 * Helpers for reading a generic type argument, showing short toasts and fetching ARouter providers
 * by path.
 */
package com.obmetia.cdflehu.network.utils

import android.content.Context
import android.widget.Toast
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter
import java.lang.reflect.ParameterizedType

/**
 *@desc: 工具类
 */
object CommonUtils {
    /**
     *  获取Class
     *
     * @param <T>
     * @param t
     * @return
    </T> */
    fun <T> getClass(t: Any): Class<T> {
        // For a subclass of Base<Foo> this yields Foo; it throws when the direct superclass is not
        // parameterized.
        val type = (t.javaClass.genericSuperclass as ParameterizedType?)!!.actualTypeArguments[0]
        return type as Class<T>
    }

    /**
     * 显示Toast
     */
    fun showToast(context: Context, string: String) {
        var toast = Toast.makeText(context, string, Toast.LENGTH_SHORT)
        toast.setText(string)
        toast.show()
    }

    fun <T : IProvider> provide(path: String?): T? {
        // A null path yields null; any exception while building or navigating is printed and also
        // yields null.
        return if (path == null) null else try {
            ARouter.getInstance().build(path).navigation() as T
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

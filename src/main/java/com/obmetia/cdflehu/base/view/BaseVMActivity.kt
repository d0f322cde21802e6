/*
 * Binds a ViewModel to the activity and maps its load-state LiveData onto a LoadSir status page.
 * setContentView inflates the layout and creates mViewModel, and initView then subscribes to
 * loadState, so the first must run before the second. Only state events whose key was registered,
 * or "url_common_key", switch the page. Error states may also toast and always call
 * hideDefaultLoading.
 */
package com.obmetia.cdflehu.base.view

import android.text.TextUtils
import android.view.View
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.network.callback.EmptyCallBack
import com.obmetia.cdflehu.network.callback.ErrorCallBack
import com.obmetia.cdflehu.network.callback.LoadingCallBack
import com.obmetia.cdflehu.network.callback.PlaceHolderCallBack
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.network.viewstate.StateType
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import androidx.lifecycle.Observer

/**
 *
 * @describe Activity基类
 *
 */
abstract class BaseVMActivity<VM : BaseViewModel<*>> : BaseActivity(), BaseView {

    /**
     * Holds one service only: each register call replaces the previous one, so state changes reach
     * the last registered view.
     */
    private var loadService: LoadService<*>? = null
    lateinit var mViewModel: VM
        protected set

    /**
     * Empty keys are skipped and duplicates are kept.
     */
    private val loadKeys: MutableList<String> = mutableListOf()

    /**
     * Once closeErrorToast sets this false, error toasts stay off, but the error page still shows.
     */
    private var isNeedToast = true

    /**
     * @describe 在setContent后初始化ViewModel
     */
    override fun setContentView() {
        setContentView(getLayoutId())
        // mViewModel is lateinit, so initView reading it before this line would throw
        // UninitializedPropertyAccessException.
        mViewModel = getActivityViewModelProvider(this).get(CommonUtils.getClass(this))
    }

    /**
     * @describe UI观察者，此时ViewModel已经初始化
     */
    override fun initView() {
        // Reading observer here creates the lazy instance on first access.
        mViewModel.loadState.observe(this, observer)
        initDataObserver()
    }

    open fun initDataObserver() {

    }

    /**
     * @describe 注册默认加载状态页，非空key会参与状态切换
     */
    override fun registerDefaultLoad(view: View, key: String) {
        // With an empty key the page is still registered, but only "url_common_key" events can
        // switch it.
        if (!TextUtils.isEmpty(key)) {
            loadKeys.add(key)
        }
        // Retrying from the status page calls reLoad.
        loadService = LoadSir.getDefault().register(view) {
            reLoad()
        }
    }

    fun registerPlaceHolderLoad(view: View, placeHolderLayoutID: Int) {
        // Adds no key, and PlaceHolderCallBack is set as the default, so the placeholder shows as
        // soon as the view is registered.
        loadService = LoadSir.Builder().addCallback(PlaceHolderCallBack(placeHolderLayoutID))
                .addCallback(EmptyCallBack()).addCallback(ErrorCallBack())
                .setDefaultCallback(PlaceHolderCallBack::class.java).build()
                .register(view) {
                    reLoad()
                }
    }

    override fun initData() {
        // Starts loading for the first registered key only: keys ["a", "b"] give showLoading("a").
        if (loadKeys.size > 0) {
            showLoading(loadKeys[0])
        }
    }

    fun showPlaceHolder() {
        loadService?.showCallback(PlaceHolderCallBack::class.java)
    }

    override fun showLoading(key: String) {
        if (loadKeys.contains(key) || "url_common_key" == key) {
            loadService?.showCallback(LoadingCallBack::class.java)
        }
    }

    fun closeErrorToast() {
        isNeedToast = false
    }

    override fun showSuccess(key: String) {
        if (loadKeys.contains(key) || "url_common_key" == key) {
            loadService?.showCallback(SuccessCallback::class.java)
        }
    }

    override fun showEmpty(key: String) {
        if (loadKeys.contains(key) || "url_common_key" == key) {
            loadService?.showCallback(EmptyCallBack::class.java)
        }
    }

    override fun showError(msg: String, key: String) {
        // The 401 and 2000 branches pass an empty message, so they switch the page without a
        // toast.
        if (!TextUtils.isEmpty(msg) && isNeedToast) {
            showToast(msg, this)
        }
        if (loadKeys.contains(key) || "url_common_key" == key) {
            loadService?.showCallback(ErrorCallBack::class.java)
        }
    }

    private val observer: Observer<State> by lazy {
        Observer<State> { t ->
            t?.let {
                when (t.code) {
                    StateType.SUCCESS -> showSuccess(t.urlKey)
                    StateType.ERROR -> {
                        showError(if (TextUtils.isEmpty(t.message)) "系统异常，请稍后再试" else t.message, t.urlKey)
                        hideDefaultLoading()
                    }
                    StateType.NETWORK_ERROR -> {
                        showError("网络异常,请稍后重试", t.urlKey)
                        hideDefaultLoading()
                    }
                    StateType.EMPTY -> showEmpty(t.urlKey)
                    StateType.ERROR_401 -> {
                        showError("", t.urlKey)
                        hideDefaultLoading()
                        // The login dialog shows only while the user is logged in, and the clear
                        // afterwards means a second 401 shows no dialog.
                        if (UserManager.isLogin) loginDialog()
                        UserManager.clear()
                    }
                    StateType.ERROR_2000 -> {
                        showError("", t.urlKey)
                        hideDefaultLoading()
                        // The update dialog appears only when androidUrl is non-null.
                        t.androidUrl?.let {
                            upDialog(t.message,it)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }


}

/*
 * Ties a view model's load-state stream to LoadSir status layouts for fragments. setContentView
 * inflates the layout and fetches the view model for the class that CommonUtils.getClass resolves.
 * initView then observes loadState and calls the initDataObserver hook, so it relies on mViewModel
 * being set first. A subclass registers one target view with registerDefaultLoad or
 * registerPlaceHolderLoad. The observer maps each State code to showSuccess, showError or
 * showEmpty, which switch that view's layout only for registered keys. Some error codes also hide
 * loading and open dialogs on a BaseActivity host.
 */
package com.obmetia.cdflehu.base.view

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer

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
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

/**
 * @description [BaseFragment]的所有功能逻辑最终都在此实现
 * @property LoadSir [https://github.com/KingJA/LoadSir]
 * @property registerDefaultLoad 注册全局默认的加载动画
 * @property registerPlaceHolderLoad 注册占画位置的加载动画
 */
abstract class BaseVMFragment<VM : BaseViewModel<*>> : BaseFragment(), BaseView {

    /**
     * Only one service is held, so each register call replaces the previous one and only the
     * latest registered view is switched.
     */
    private var loadService: LoadService<*>? = null
    lateinit var mViewModel: VM
        protected set
    /**
     * Keys the show methods accept; "url_common_key" is accepted as well even when not listed.
     */
    private val loadKeys = mutableListOf<String>()
    /**
     * Gates only the toast in showError; closeErrorToast clears it and nothing here sets it back.
     */
    private var isNeedToast = true

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        // The view model is assigned here, before initView observes its loadState.
        mViewModel = getFragmentViewModelProvider(this)[CommonUtils.getClass(this)]
        return view
    }

    override fun initView() {
        super.initView()
        mViewModel.loadState.observe(this, observer)
        initDataObserver()
    }

    /**
     * 使用此方法，注意：界面错误、加载、成功等状态来自[registerDefaultLoad]，区别在于它在原有界面上增加一个占位View
     * view [View] 添加覆盖的View
     */
    fun registerPlaceHolderLoad(view: View, placeHolderLayoutID: Int) {
        // The placeholder layout shows right after registering; only these three callbacks are
        // added to this service.
        loadService = LoadSir.Builder()
            .addCallback(PlaceHolderCallBack(placeHolderLayoutID))
            .addCallback(EmptyCallBack())
            .addCallback(ErrorCallBack())
            .setDefaultCallback(PlaceHolderCallBack::class.java)
            .build()
            .register(view) {
                // Retry taps on a status layout call reLoad.
                reLoad()
            }
    }

    /**
     * 注册全局加载动画，界面的状态请通过[showError]等方法进行展示
     * @param view [View] 加载View
     * @param key [String]界面加载多个view时，可能会1个界面多个请求，需要传递key标明
     */
    override fun registerDefaultLoad(view: View, key: String) {
        // An empty key is not recorded, but the view is still registered below.
        key.takeIf { !TextUtils.isEmpty(it) }?.let {
            loadKeys.add(it)
        }

        loadService =
            LoadSir.getDefault().register(view) {
                reLoad()
            }

    }


    override fun initData() {
        // Only the first key is shown as loading, e.g. keys ["a", "b"] give showLoading("a").
        if (loadKeys.size > 0) {
            showLoading(loadKeys[0])
        }
    }

    fun closeErrorToast() {
        this.isNeedToast = false
    }

    fun showPlaceHolder() {
        loadService?.showCallback(PlaceHolderCallBack::class.java)
    }


    /**
     * @param key [String]
     * 布局相应拥有此 [key]值，则对于的view显示
     */
    override fun showSuccess(key: String) {
        if (loadKeys.contains(key) || key == "url_common_key") {
            loadService?.showCallback(SuccessCallback::class.java)
        }
    }


    /**
     * @param key [String]
     * 对于的key显示对于的布局
     */
    override fun showLoading(key: String) {
        if (loadKeys.contains(key) || key == "url_common_key") {
            loadService?.showCallback(LoadingCallBack::class.java)
        }
    }

    /**
     * @param key [String]
     * 对于的key显示对于的布局
     */
    override fun showEmpty(key: String) {
        if ((loadKeys.contains(key) || key == "url_common_key")) {
            loadService?.showCallback(EmptyCallBack::class.java)
        }
    }

    /**
     * @param msg [String]
     * @param key [String]
     * 对于的key显示对于的布局
     */
    override fun showError(msg: String, key: String) {
        // The toast does not depend on the key check, and an empty msg skips the toast but can
        // still switch to the error layout.
        if (!TextUtils.isEmpty(msg) && isNeedToast) {
            msg.showToast(mContext, Toast.LENGTH_SHORT)
        }
        if ((loadKeys.contains(key) || key == "url_common_key")) {
            loadService?.showCallback(ErrorCallBack::class.java)
        }
    }

    open fun initDataObserver() {

    }

    /**
     * Lazy, so initView registers one observer instance created on first use.
     */
    private val observer by lazy {
        Observer<State> {
            it?.let { state ->
                when (state.code) {
                    StateType.SUCCESS -> showSuccess(state.urlKey)
                    StateType.ERROR -> {
                        // A null or empty message is replaced by a default text, so the toast
                        // still appears.
                        showError(
                            if (TextUtils.isEmpty(state.message)) "系统异常，请稍后再试" else state.message!!,
                            state.urlKey
                        )
                        hideDefaultLoading()
                    }

                    StateType.NETWORK_ERROR -> {
                        // The key is the enum's string form, so the layout switches only if that
                        // string was registered.
                        showError("网络异常,请稍后重试", StateType.NETWORK_ERROR.toString())
                        hideDefaultLoading()
                    }

                    StateType.EMPTY -> showEmpty(state.urlKey)
                    // With an empty message there is no toast. The login dialog opens only when
                    // logged in and hosted by a BaseActivity, while user data is cleared in every
                    // case.
                    StateType.ERROR_401 -> {
                        showError("", state.urlKey)
                        hideDefaultLoading()
                        if (UserManager.isLogin && activity is BaseActivity) {
                            (activity as BaseActivity).loginDialog()
                        }
                        UserManager.clear()
                    }

                    StateType.ERROR_2000 -> {
                        showError("", state.urlKey)
                        hideDefaultLoading()
                        if (activity is BaseActivity) {
                            // The update dialog opens only when the state carries a non-null
                            // androidUrl.
                            state.androidUrl?.let { url ->
                                (activity as BaseActivity).upDialog(state.message, url)
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}

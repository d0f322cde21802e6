/*
 * Holds the host context and activity from onAttach, is subscribed to EventBus from onCreate until
 * onDestroy, and hands each event to onMessageEventReceived on the main thread. For Sensors
 * tracking, getPageName serves as the screen URL and getCommonTrackProperties supplies the
 * properties. Loading dialogs are passed to the host only when it is a BaseActivity; other hosts
 * show nothing.
 */
package com.obmetia.cdflehu.base.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/** Fragment base: inflates getLayoutId(), then runs initView and initData once the view exists. */
abstract class BaseFragment : Fragment(), ScreenAutoTracker {

    /**
     * lateinit, so reading it before onAttach throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
        private set

    lateinit var mActivity: Activity
        private set

    var mReferPageName: String? = null

    private var mFragmentProvider: ViewModelProvider? = null

    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // requireActivity throws IllegalStateException when getActivity() is null.
        mActivity = requireActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while the
        // fragment has no view, for example on the back stack.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /** Delivered on the main thread; subclasses override onMessageEventReceived, as in BaseActivity. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        onMessageEventReceived(event)
    }

    protected open fun onMessageEventReceived(event: MessageEvent) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return setContentView(inflater, container)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    open fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so that initData can rely on the views it set up.
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    /** Reruns only initData; the views stay. */
    open fun reLoad() {
        initData()
    }

    /**
     * Empty unless overridden, so the tracked screen URL is empty by default.
     */
    open fun getPageName(): String {
        return ""
    }

    /** The host activity's loading dialog; its panel (R.style.Panel) is already transparent, whatever [isTransparentBg] says. */
    open fun showDefaultLoading(isTransparentBg: Boolean = false) {
        (activity as? BaseActivity)?.showDefaultLoading()
    }

    open fun hideDefaultLoading() {
        (activity as? BaseActivity)?.hideDefaultLoading()
    }

    //Fragment 范围的ViewModelProvider
    protected fun getFragmentViewModelProvider(fragment: Fragment): ViewModelProvider {
        // Built on the first call and reused by later calls.
        if (mFragmentProvider == null) {
            mFragmentProvider = ViewModelProvider(fragment)
        }
        return mFragmentProvider!!
    }

    //Activity 范围的ViewModelProvider: shared by the fragments of one activity
    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider {
        // A new provider each call, but it reads the activity's ViewModel store, so every fragment
        // of that activity gets the same instances.
        return ViewModelProvider(activity)
    }

    override fun getScreenUrl(): String {
        return getPageName()
    }

    override fun getTrackProperties(): JSONObject {
        return getCommonTrackProperties()
    }
}

/*
 * Makes the application itself a ViewModelStoreOwner, so view models created through
 * getAppViewModelProvider live in one store for the whole process and are shared across
 * activities. It publishes itself in INSTANCE during onCreate. It also turns process-wide start
 * and stop into ON_APP_FOREGROUND and ON_APP_BACKGROUND EventBus events.
 */
package com.obmetia.cdflehu.base.view

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType

open class BaseApplication : Application(), ViewModelStoreOwner {
    private lateinit var mAppViewModelStore: ViewModelStore
    private var mFactory: ViewModelProvider.Factory? = null
    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: BaseApplication
    }


    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        mAppViewModelStore = ViewModelStore()
        //监听
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            private fun onAppBackground() {
                EventBusUtils.notifyEvent(EventType.ON_APP_BACKGROUND, "")
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private fun onAppForeground() {
                EventBusUtils.notifyEvent(EventType.ON_APP_FOREGROUND, "")
            }

        })
    }

    override val viewModelStore: ViewModelStore
        get() = mAppViewModelStore

    fun getAppViewModelProvider(activity: Activity): ViewModelProvider {
        // Uses the application's store rather than the activity's, so these view models survive
        // activity recreation and destruction.
        return ViewModelProvider(
            activity.applicationContext as BaseApplication,
            (activity.applicationContext as BaseApplication).getAppFactory(activity)
        )
    }

    private fun getAppFactory(activity: Activity): ViewModelProvider.Factory {
        val application: Application = checkApplication(activity)
        // The AndroidViewModelFactory is created once and reused for later activities.
        if (mFactory == null) {
            mFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        }
        return mFactory!!
    }

    private fun checkApplication(activity: Activity): Application {
        val application = activity.application
            ?: throw IllegalStateException(
                "Your activity/fragment is not yet attached to "
                        + "Application. You can't request ViewModel before onCreate call."
            )
        return application
    }
}

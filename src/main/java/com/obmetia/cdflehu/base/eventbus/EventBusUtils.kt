/*
 * Wraps the default EventBus so that callers register, unregister and post MessageEvent objects in
 * one place. Each post builds a new MessageEvent. It carries either an EventType or a string type,
 * plus data and a source, a Parcelable, or any object.
 */
package com.obmetia.cdflehu.base.eventbus

import android.os.Parcelable
import org.greenrobot.eventbus.EventBus

object EventBusUtils {

    //注册
    fun register(any: Any) {
        val eventBus = EventBus.getDefault()
        // Checking first lets a subscriber call register more than once without EventBus rejecting
        // the repeat registration.
        if (!eventBus.isRegistered(any)) {
            eventBus.register(any)
        }
    }

    //解除注册
    fun unregister(any: Any) {
        EventBus.getDefault().unregister(any)
    }

    //发送消息
    fun notifyEvent(type: EventType, data: String, from: String) {
        EventBus.getDefault().post(MessageEvent(type, data, from))
    }

    //发送消息
    fun notifyEvent(eventTypeString: String, data: String, parcel: Parcelable) {
        val me = MessageEvent(eventTypeString)
        me.data = data
        me.parcele = parcel
        EventBus.getDefault().post(me)
    }

    //发送消息
    fun notifyEvent(eventTypeString: String, obj: Any) {
        val me = MessageEvent(eventTypeString)
        me.obj = obj
        EventBus.getDefault().post(me)
    }

    fun notifyEvent(type: EventType, obj: Any?) {
        EventBus.getDefault().post(MessageEvent(type, obj))
    }
}

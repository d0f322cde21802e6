/*
 * Carries one event posted through EventBus, with its type given as an EventType or as a string,
 * plus optional payload fields. Each constructor fills only its own fields and leaves the rest at
 * their defaults.
 */
package com.obmetia.cdflehu.base.eventbus

import android.os.Parcelable

class MessageEvent {

    /**
     * Stays empty whenever an EventType constructor is used. Subscribers tell the two forms apart
     * by checking eventType for null.
     */
    var eventTypeString: String = ""
    var eventType: EventType? = null //消息标志
    var parcele: Parcelable? = null
    var from: String? = null  //事件来源
    var obj: Any? = null //事件相关数据
    /**
     * Only the three-argument constructor with obj sets this flag, so every other path leaves it
     * false.
     */
    var sticky: Boolean = false //是否是粘性事件

    var data: String? = null
    var listParcelable: List<Parcelable>? = null

    constructor()
    constructor(eventTypeString: String) {
        this.eventTypeString = eventTypeString
    }
    constructor(eventType: EventType) {
        this.eventType = eventType
    }
    constructor(eventType: EventType, obj: Any?) {
        this.eventType = eventType
        this.obj = obj
    }
    constructor(eventType: EventType, obj: Any?, sticky: Boolean) {
        this.eventType = eventType
        this.obj = obj
        this.sticky = sticky
    }
    constructor(eventType: EventType, data: String? = "", from: String? = "") {
        this.eventType = eventType
        this.data = data
        this.from = from
    }
    constructor(eventType: EventType, parcel: Parcelable?, from: String?) {
        this.eventType = eventType
        this.parcele = parcel
        this.from = from
    }
    constructor(eventType: EventType, listParcelable: List<Parcelable>?, from: String?) {
        this.eventType = eventType
        this.from = from
        this.listParcelable = listParcelable
    }

}

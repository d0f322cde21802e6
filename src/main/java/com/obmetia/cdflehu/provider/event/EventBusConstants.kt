/*
 * Holds the test module event code, 10000, read through an instance.
 */
package com.obmetia.cdflehu.provider.event

class EventBusConstants {
    /**
     * 测试模块
     */
    val EVENT_CODE_MODULE_TEST = 10000
}

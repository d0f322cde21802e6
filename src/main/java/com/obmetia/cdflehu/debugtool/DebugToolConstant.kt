/*
 * Keys for stored debug-tool switches and the route path used to look up the debug-tool service.
 */
package com.obmetia.cdflehu.debugtool

class DebugToolConstant {

    object Path {
        /** 是否显示小球的开关  */
        const val IS_SHOW_DEBUG_TOOL_BALL = "is_show_debug_tool_ball"

        const val IS_OPEN_GOODS_INFO_SWITCH = "is_open_goods_info_switch"

        const val AROUTER_DEBUG_TOOL_FUNCTION_CALLBACK = "/debugTool/functionCallBack"

    }

}

/*
 * Holds process-wide debug-tool state: the activity recorded by init and a dialog-open flag.
 */
package com.obmetia.cdflehu.debugtool.helper

import androidx.appcompat.app.AppCompatActivity

class DebugToolHelper {
    companion object {
        var lastActivity: AppCompatActivity? = null

        var isAspectDialogOpen = false

        fun init(activity: AppCompatActivity) {
            lastActivity = activity
        }
    }

}

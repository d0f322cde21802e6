package com.obmetia.cdflehu.base.util

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * Helpers for input fields.
 */
object EditTextUtils {

    /**
     * Stops copy, cut and paste on a field (used for passwords): no long-press menu, and neither
     * the selection nor the insertion action mode opens. Typing is unaffected. Null is ignored.
     */
    fun disableCopyAndPaste(editText: EditText?) {
        editText ?: return
        editText.isLongClickable = false
        val noActions = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

            override fun onDestroyActionMode(mode: ActionMode?) {
            }
        }
        editText.customSelectionActionModeCallback = noActions
        editText.customInsertionActionModeCallback = noActions
    }
}

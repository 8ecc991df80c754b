/*
 * Routes a dialog button click to one of two confirm handlers, chosen by which constructor built
 * the listener: the IntRef constructor sets mode 1 for ColorToolsClick.confirmColor, and the
 * menu-list constructor sets mode 0 for MultSelectionClick.confirmSelection.
 */
package cn.obsavan.toolutils

import android.app.Dialog
import android.view.View
import cn.obsavan.utils.UDialog
import kotlin.jvm.internal.Ref

class DialogClickListener : View.OnClickListener {
    private val target: Any
    private val data: Any
    private val callback: Function1<*, *>
    private val mode: Int

    constructor(dialog: Dialog, call: Function1<*, *>, nums: Ref.IntRef) {
        mode = 1
        target = dialog
        callback = call
        data = nums
    }

    constructor(dialog: UDialog.TouchDismissDialog, menus: List<*>, call: Function1<*, *>) {
        mode = 0
        target = dialog
        data = menus
        callback = call
    }

    override fun onClick(click: View) {
        // The casts hold because each constructor stores the target and data types its mode
        // expects.
        when (this.mode) {
            0 -> {
                MultSelectionClick.confirmSelection(target as UDialog.TouchDismissDialog, data as List<*>, callback, click)
            }
            1 -> {
                ColorToolsClick.confirmColor(target as Dialog, callback, data as Ref.IntRef, click)
            }
        }
    }
}

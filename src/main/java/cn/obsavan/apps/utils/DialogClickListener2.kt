/*
 * One click listener class serves three confirm handlers: kind selects DiaUtilsMult,
 * ColorToolsItemClick or Widget6, while target, callback and data are kept untyped and cast in
 * onClick to what that handler takes. The first constructor fixes kind at 0 and stores a list as
 * data; the second takes kind and data from the caller.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import cn.obsavan.utils.UDialog
import cn.nr19.u.view.list.list_ed.EdListView
import kotlin.jvm.internal.Ref

internal class DialogClickListener2 : View.OnClickListener {
    private val target: Any?
    private val callback: Function1<*, *>?
    private val data: Any?
    // selects which handler onClick dispatches to
    private val kind: Int

    constructor (
        dialog: UDialog.TouchDismissDialog,
        items: List<*>,
        callback: Function1<*, *>?
    ) {
        kind = 0
        target = dialog
        data = items
        this.callback = callback
    }

    constructor (dialog: Dialog, callback: Function1<*, *>?, data: Any?, kind: Int) {
        this.kind = kind
        target = dialog
        this.callback = callback
        this.data = data
    }

    override fun onClick(v: View) {
        // The casts are not checked against kind, so a second-constructor listener with kind 0
        // needs a TouchDismissDialog and a non-null List, or the click fails with a cast error.
        when (kind) {
            0 -> DiaUtilsMult.confirm(
                target as UDialog.TouchDismissDialog?,
                data as List<*>,
                callback,
                v
            )
            // Kind 1 expects an IntRef as data; every other value besides 0 reaches Widget6 with
            // an EdListView.
            1 -> ColorToolsItemClick.confirm(
                target as Dialog?,
                callback,
                data as Ref.IntRef?,
                v
            )
            else -> Widget6.confirm(
                target as Dialog?,
                callback,
                data as EdListView?,
                v
            )
        }
    }
}

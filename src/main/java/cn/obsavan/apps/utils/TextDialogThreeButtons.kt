/*
 * Shows a plain-text AlertDialog with three buttons and reports the one pressed to listener: 0 for
 * bt0 (positive), 1 for bt1 (negative) and 2 for bt2 (neutral).
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog

import app.tasks.HostContext

internal class TextDialogThreeButtons(
    private val name:String,
    private val text:String?,
    private val bt0:String?,
    private val bt1:String?,
    private val bt2:String?,
    private val listener:(Int)->Unit
) :(HostContext) -> Unit {

    override fun invoke(it: HostContext) {
        AlertDialog.Builder(it)
            .also {
                // The title is skipped only for an empty name; name is non-nullable here, unlike
                // in the two-button variants.
                if (name.isNotEmpty()) {
                    it.setTitle(name)
                }
                it.setMessage(text)
                    .setPositiveButton(bt0) { _, _ ->
                        listener.invoke(0)
                    }
                    .setNegativeButton(bt1) { _, _ ->
                        listener.invoke(1)
                    }
                    .setNeutralButton(bt2) { _, _ ->
                        listener.invoke(2)
                    }
                it.show()
            }
    }

}

/*
 * Shows a plain-text AlertDialog with a positive button that reports 0 to listener. When bt1 is
 * given, a negative button reports 1.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog

import app.tasks.HostContext

internal class TextDialogTwoButtons(
private val name:String?,
private val text:String?,
private val bt0:String?,
private val bt1:String?,
private val listener:(Int)->Unit
) : (HostContext) -> Unit {

    override fun invoke(aty: HostContext) {
        AlertDialog.Builder(aty)
            .also {
                // Only a null name omits the title; an empty string still sets one.
                if (name != null) {
                    it.setTitle(name)
                }
                it.setMessage(text)
                    .setPositiveButton(bt0) { _, _ ->
                        listener.invoke(0)
                    }

                // With bt1 null no negative button is added, so listener only ever receives 0.
                if(bt1!=null)
                    it.setNegativeButton(bt1) { _, _ ->
                        listener.invoke(1)
                    }
                it.show()
            }
    }

}

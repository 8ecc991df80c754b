/*
 * Dispatches a click by kind: kind 0 opens NetItemEditorAction for an FvE2Debug owner, and any
 * other kind calls the FvE2DebugCoder.Vue callback with null.
 */
package cn.obsavan.page.fv

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App

class PageClickListener(val owner: ViewGroup,val kind:Int):
    View.OnClickListener {
    override fun onClick(v: View?) {
        when(kind){
            0-> { (owner as FvE2Debug).apply {
                App.runWithActivity(NetItemEditorAction(this))
            } }

            else-> { (owner as FvE2DebugCoder.Vue).apply {
                callback?.invoke(null)
            } }
        }
    }
}

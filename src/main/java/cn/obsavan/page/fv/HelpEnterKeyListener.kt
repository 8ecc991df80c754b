/*
 * Handles Enter for FvE3Help the same way as for FvExtend: it ends search mode and lets the key
 * event pass on.
 */
package cn.obsavan.page.fv

import android.view.KeyEvent
import android.view.View

class HelpEnterKeyListener(private val help:FvE3Help) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            help.setSearchMode(false)
        }
        return false
    }
}

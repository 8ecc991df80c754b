/*
 * Leaves FvExtend search mode when Enter is pressed, and returns false so the view still gets the
 * key event.
 */
package cn.obsavan.page.fv

import android.view.KeyEvent
import android.view.View

class ExtendEnterKeyListener(private val extend: FvExtend): View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            extend.setSearchMode(false)
        }
        return false
    }
}

/*
 * Calls owner.onSend on each Enter key event, down and up alike, and returns false so the event is
 * not consumed.
 */
package cn.obsavan.theme.def.search2

import android.view.KeyEvent
import android.view.View
import cn.obsavan.theme.def.so2.FpSoB

class EnterKeyListener(val owner: FpSoB) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            owner.onSend()
        }
        return false
    }
}

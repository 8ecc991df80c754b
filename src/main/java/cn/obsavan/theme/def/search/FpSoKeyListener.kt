/*
 * Calls onSend on the given FpSoA whenever the Enter key code arrives, returning false so the
 * event stays unconsumed.
 */
package cn.obsavan.theme.def.search

import android.view.KeyEvent
import android.view.View

class FpSoKeyListener(private val fpSoA: FpSoA) :View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

        if(keyCode == KeyEvent.KEYCODE_ENTER){
            fpSoA.onSend()
        }
        return false
    }

}

/*
 * Handles the Enter key in FvChildPageSearch's text field by hiding the keyboard, dropping focus
 * and clearing the text.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.KeyEvent
import android.view.View
import cn.obsavan.utils.DimenUtils

class SearchKeyListener(
    val context: Context,
    val searchPage: FvChildPageSearch
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            try{
                DimenUtils.toggleKeyboard(context, searchPage.td,true)
                searchPage.td.clearFocus()
            }finally {
                searchPage.td.setText("")
            }
        }
        // Returning false passes the key on; because the key action is not checked, both the down
        // and the up event of one Enter press run this branch.
        return false
    }
}

/*
 * On long press, passes the stored view to callback unless the tag group is in move mode.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

class TagLongClickListener(private val tagGroup: JianTagViewGroup, private val callback: (View) -> Unit, private val view: View) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (!tagGroup.moveView) {
            callback(view)
        }
        // Returning false leaves the long press unconsumed.
        return false
    }
}

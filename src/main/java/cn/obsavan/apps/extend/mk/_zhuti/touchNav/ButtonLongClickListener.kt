/*
 * Long-pressing a nav button opens a 上移/下移 choice anchored on that button, handled by
 * TouchNavDataMoveCallback with the view, the nav data and the full button list.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.view.View
import cn.obsavan.apps.utils.DiaUtils

class ButtonLongClickListener(val navData: TouchNavData,val buttons: List<View>): View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val view = v!!
        for (i in 1 until 6) {
            val found = view.findViewById<View>(
                navData.context.resources.getIdentifier("v$i","id", navData.context.packageName)
            )
            if (found != null) break
        }
        DiaUtils.showRadioForView(view,TouchNavDataMoveCallback(view, navData,buttons),"上移","下移")

        // Returning true consumes the long press so no click follows it.
        return true
    }
}

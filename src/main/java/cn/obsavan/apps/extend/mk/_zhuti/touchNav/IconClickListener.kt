/*
 * Tapping the icon row opens the host editor's menu at that row's screen position with the current
 * icon value, and TouchNavDataTextCallback takes the result for 图标 of button index.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.view.View
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.toolutils.ViewUtils

class IconClickListener(val navData: TouchNavData, val value: String, val eon: EONObj, field: String, val view: View, val index: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        navData.listener.showMenu(
            ViewUtils.getScreenX(v!!),
            ViewUtils.getScreenY(v!!),false,
            value,TouchNavDataTextCallback(eon, "图标", view, navData,index))
    }
}

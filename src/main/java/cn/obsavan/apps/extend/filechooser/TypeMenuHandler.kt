/*
 * Handles the module-type category menu. Index 0 switches straight to the custom type; any other
 * index picks a widget-name group, with unknown indexes falling back to the list group, and shows
 * it as a radio list near the touch point, passing the chosen name to KrMk.setType.
 */
package cn.obsavan.apps.extend.filechooser

import android.view.View
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

internal class TypeMenuHandler(private val mk: KrMk, private val view: View) : (Int) -> Unit {
    override fun invoke(pi: Int) {
        if (pi == 0) {
            mk.setType(App.getStringRes(R.string.自定义))
            return
        }
        var ls = when(pi) {
            1 -> ExtUtils.panelWidgets
            2 -> ExtUtils.listWidgets
            3 -> ExtUtils.mediaWidgets
            4 -> ExtUtils.navWidgets
            else -> ExtUtils.listWidgets
        }
        DiaUtils.showRadioStringList(mk.mXinxi.listView.downX, ViewUtils.getScreenY(view), ls) { c ->
            val md = ls[c]
            mk.setType(md)
        }
    }
}

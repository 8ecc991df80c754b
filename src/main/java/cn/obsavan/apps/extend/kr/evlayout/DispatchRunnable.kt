package cn.obsavan.apps.extend.kr.evlayout

import cn.obsavan.apps.extend.e3v.E3V

/**
 * Posted by EvAttrPanelView (handler 0) to title the panel with the control's name and type.
 */
class DispatchRunnable(val o: Any, val v: Any, val handler: Int) : Runnable {
    override fun run() {
        when(handler) {
            0 -> {
                val view = o as EvAttrPanelView
                val ev = v as E3V
                val sb = StringBuilder()
                val bs = view.getAttrValue(ev, "标识")
                // Falls back to 未命名 when the 标识 attribute is missing, empty or not a String.
                sb.append(if(bs is String && bs.isNotEmpty()) bs else "未命名")
                sb.append('(')
                sb.append(ev.typeName)
                sb.append(')')
                view.ttEvName.text = sb.toString()
            }
        }
    }
}

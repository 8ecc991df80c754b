/*
 * Runnable that defers one of two UI updates chosen by action. Action 0 sets the panel title to
 * the name, or 未命名 when it is empty, followed by the control's type name. Action 1 calls a
 * callback with an IntRef's value, read when run, and a TextView. Any other action does nothing.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.widget.TextView
import cn.obsavan.apps.extend.e3v.E3V
import kotlin.jvm.internal.Ref

/** 按 action 选择要执行的任务。 */
class DeferredAction(
    private val target: Any,
    private val value: Any,
    private val extra: Any,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val panel = target as EvAttrPanelView
                val name = value as String
                val ev = extra as E3V
                panel.ttEvName.text = "${if (name.isEmpty()) "未命名" else name}(${ev.typeName})"
            }
            1 -> {
                val init = target as (Int, TextView) -> Unit
                val sc = value as Ref.IntRef
                val ft = extra as TextView
                init.invoke(sc.element, ft)
            }
        }
    }
}

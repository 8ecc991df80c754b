package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView

/**
 * Kind 1 expects EvLayoutView with E3V: a click selects that control for editing.
 */
class ViewClickListener(private val owner: Any, private val other: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> with (owner as EvLayoutView) {
                attrView.showEvAttributes(other as E3V)
                // The clicked view must itself be an E3V, otherwise the cast throws.
                curEditObj = v as E3V
            }
        }
    }
}

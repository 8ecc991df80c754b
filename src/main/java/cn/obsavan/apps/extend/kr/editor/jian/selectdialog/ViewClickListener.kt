/*
 * Handles a click in one of two ways, picked by kind, casting its stored objects when the click
 * happens. Any other kind does nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import android.widget.TextView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.BlockNode
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView

/**
 * Kind 1 expects EvLayoutView with E3V: a click selects that control for editing. Kind 0 expects
 * TextView with JianIfBlockView.
 */
class ViewClickListener(private val owner: Any, private val other: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // The attribute panel is filled from other, while curEditObj becomes the clicked view.
            // A null v, or one that is not an E3V, throws.
            1 -> with (owner as EvLayoutView) {
                attrView.showEvAttributes(other as E3V)
                curEditObj = v as E3V
            }
            // Kind 0 mirrors DialogClickListener's kind 0 and differs only in handing a
            // WhenStatusCallback to insertStatement.
            0 -> {
                val ttStat = owner as TextView
                with(other as JianIfBlockView) {
                    val stat = ttStat.getTag(R.id.eobj) as BlockNode
                    listenern.insertStatement(ViewUtils.getScreenX(ttStat), ViewUtils.getScreenY(ttStat), jianData, stat, WhenStatusCallback(ttStat))
                }
            }
        }
    }
}

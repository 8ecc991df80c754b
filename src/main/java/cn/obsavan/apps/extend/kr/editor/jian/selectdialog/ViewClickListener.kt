package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.jusou.R
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.BlockNode

/**
 * Kind 1 expects EvLayoutView with E3V. Kind 0 expects TextView with JianIfBlockView. Any other
 * kind expects Context with FpSoB.
 */
class ViewClickListener(private val owner: Any, private val other: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> with (owner as EvLayoutView) {
                editListener.select(other as E3V)
                // The clicked view must itself be an E3V, otherwise the cast throws.
                curEditObj = v as E3V
            }
            0 -> {
                val ttStat = owner as TextView
                with(other as JianIfBlockView) {
                    // The TextView's R.id.eobj tag must hold a BlockNode.
                    val stat = ttStat.getTag(R.id.eobj) as BlockNode
                    editContext.showStatSelector(ViewUtils.getScreenX(ttStat).toFloat(), ViewUtils.getScreenY(ttStat).toFloat(), jianData, stat, JianObjSelContnetViewAddWhen21(ttStat))
                }
            }
            else -> FpSoB.onCopyClick(owner as Context, other as FpSoB, v)
        }
    }
}

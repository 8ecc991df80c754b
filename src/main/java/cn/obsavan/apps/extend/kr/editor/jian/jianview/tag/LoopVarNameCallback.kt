/*
 * Renames a range loop's variable, then clears the card's cData lists and adds the new variable to
 * raws as a ParamDef typed 数值.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.ParamDef
import jian.syntax.RangeLoop
import jian.syntax.TypeNode

class LoopVarNameCallback(
    private val jianItem: RangeLoop,
    private val cardView: JianCardDataView
):(String) -> Unit {
    override fun invoke(p1: String) {
        jianItem.loopVar=p1
        cardView.cData.clearLists()
        cardView.cData.raws.add(ParamDef(jianItem.loopVar,TypeNode("数值"),""));
    }
}

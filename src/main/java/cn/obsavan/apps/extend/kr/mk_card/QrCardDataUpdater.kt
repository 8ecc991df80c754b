/*
 * Receives the chosen variables, replaces the QrCardData list with them, has it rebuild, then
 * closes the full-screen page.
 */
package cn.obsavan.apps.extend.kr.mk_card

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.page.ivue.e2ElementEqTools.MkVarElementToolsView

class QrCardDataUpdater(private val data:QrCardData):MkVarElementToolsView.VarsCallback {

    override fun onVarsChosen(ls: MutableList<MkVarListItem>) {

        data.dataList.clear()
        data.dataList.addAll(ls)
        data.rebuildList()

        PageMg.closeFullScreen()
    }
}

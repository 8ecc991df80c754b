/*
 * Checked-state listener for the UA list that keeps one entry selected: only a true check acts,
 * marking the given index and clearing the first other selected entry.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView

internal class UaSetupSelectCallback(private val lv: ListView) : (Boolean, Int) -> Unit {

    override fun invoke(td0: Boolean, td1: Int) {
        if (td0) {
            val nitem = lv.getItem(td1)
            if (nitem != null) {
                nitem.isSelected = true
                // Single selection: clear the previously selected item and refresh it
                var lastSel = 0
                for (i in 0 until lv.list.size) {
                    if (i != td1 && lv.list[i].isSelected) {
                        lv.list[i].isSelected = false
                        lastSel = i
                        break
                    }
                }
                lv.post { lv.re(lastSel) }
            }
        }
    }
}

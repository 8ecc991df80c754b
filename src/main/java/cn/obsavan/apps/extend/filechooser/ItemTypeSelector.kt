/*
 * Handles a choice from the value-type menu for one row of the module info card. Index 0 asks for
 * plain text, index 1 opens the data-code editor, and later indexes set a fixed or listed marker.
 * Each path ends in KrMk.setItemValue, which always writes row 1 of the card, followed by a redraw
 * of the row at position.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

internal class ItemTypeSelector(private val mk: KrMk, private val position: Int, private val ls: List<String>) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val item = mk.mXinxi.listView.getItem(position)
        if(i == 0) {
            // When the value contains "读源码(", the prompt is not prefilled; after the user confirms
            // with 0, the input starts empty.
            if (!item.value.contains("读源码(")) {
                DiaUtils.showInputText(
                    App.getStringRes(R.string.文本), "",
                    item.value
                ) { t ->
                    mk.setItemValue(0, t)
                }
            } else {
                DiaUtils.showConfirmText(
                    App.getStringRes(R.string.切换类型将清除已配置值)
                ) {
                    if (it == 0) {
                        DiaUtils.showInputDialog(App.getStringRes(R.string.文本))
                        { t -> mk.setItemValue(0, t) }
                    }
                }
            }
        } else if(i == 1) {
            // A non-empty value of another type is discarded on confirmation and the editor opens
            // from ""; an empty value or one already of type 5 is edited in place.
            if (item.value.length > 0 && item.valueType != 5) {
                DiaUtils.showConfirmText(App.getStringRes(R.string.切换类型将清除已配置值)) {
                    if(it == 0) {
                        mk.editDataCode("") { t->
                            mk.setItemValue(5,t)
                        }
                    }
                }
            } else {
                mk.editDataCode(item.value) {
                    mk.setItemValue(5,it)
                }
            }
        } else {
            val type = ls[i]
            if (type == App.getStringRes(R.string.无)) {
                mk.setItemValue(0, "")
            } else {
                // Indexes 2 and 3 map to fixed markers; any other index stores the menu label from
                // ls itself.
                val c = when(i) {
                    2 -> "#取上级源码"
                    3 -> "#读上级地址"
                    else -> ls[i]
                }
                // Only values longer than five characters without "#" ask before being
                // overwritten; "abc" or "#读上级地址" is replaced at once.
                if(item.value.length > 5 && !item.value.contains("#")) {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.切换类型将清除已配置值)) {
                        if(it == 0){
                            mk.setItemValue(0, c)
                        }
                    }
                } else {
                    mk.setItemValue(0, c)
                }
            }
        }
        mk.mXinxi.listView.re(position)
    }
}

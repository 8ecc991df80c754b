/*
 * Reacts to the choice made in the user agent menu for one settings row. Index 0 clears the value,
 * index 1 lists every saved UaSql entry for picking, and index 2 opens a text input; any other
 * index does nothing. The value on the row is updated and then lv.re(position) redraws it, and
 * sql, when present, is saved.
 */
package cn.obsavan.page.fv

import cn.obsavan.toolutils.ViewUtils
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import org.litepal.LitePal

/**
 * Handles the user agent menu: 0 clears it, 1 picks one from the saved list, 2 asks for one.
 */
internal class UaItemClickCallback(
    private val UA: EdListItem,
    private val `this`: FvWebsiteSetup,
    private val position: Int,
    private val view: View,
) : Function1<Int, Unit> {
    override fun invoke(i: Int) {
when {
            (i == 0) -> {
UA.value = ""
                `this`.lv.re(position)
                `this`.sql?.ua = ""
                `this`.sql?.save()
            }
            (i == 1) -> {
val LI = ArrayList<ListItem>()
                // Reads every stored user agent record; the picker's callback later takes the
                // chosen entry by its position in LI.
                val all = LitePal.findAll(UaSql::class.java)
                for (it in all) { LI.add(ListItem(it.id.toInt(), it.name, it.value, "")) }
                // The picker opens at the last touch x of the list and the screen y of the clicked
                // view.
                Widget.showList(`this`.lv.downX, ViewUtils.getScreenY(view),
                        LI, "选择标识",
                        UaIdSelectedCallback(UA, LI, `this`, position))
            }
            (i == 2) -> {
// Prefilled with the current value; the entered text is applied by UaTextEnteredCallback.
DiaUtils.showInputText(App.getStringRes(R.string.限定标识), "ua", UA.value,
                        UaTextEnteredCallback(UA, `this`, position))
            }
        }
    }
}

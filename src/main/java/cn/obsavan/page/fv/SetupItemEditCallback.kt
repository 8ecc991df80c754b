/*
 * When invoked with an activity, opens the FvDiaMg dialog named after the list item at the stored
 * position. Its open-page events are routed to the setup page.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.page.dia.FvDiaMg
import cn.nr19.u.view.list.list_ed.EdListView

class SetupItemEditCallback(
    private val listView: EdListView,
    private val position: Int,
    private val setupPage: SetupPage
) : (AppCompatActivity) -> Unit {

    override fun invoke(p1: AppCompatActivity) {
        val mg = FvDiaMg.create(listView.getItem(position).name, null)
        mg.onOpenPageCallback = SetupOpenPageCallback(setupPage)
        mg.show(p1.supportFragmentManager, null)
    }
}

/*
 * Activity callback that ignores the activity it receives and calls re() on the captured
 * EdListView.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity
import cn.nr19.u.view.list.list_ed.EdListView

class SetupRefreshCallback(private val listView: EdListView) : (AppCompatActivity) -> Unit {

    override fun invoke(p1: AppCompatActivity) {
        refresh()
    }

    private fun refresh() {
        listView.re()
    }

}

/*
 * Stores t as the value of list entry i and shows the same text in ttImg; i must be a valid index.
 */
package cn.obsavan.apps.utils

import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListView

class EdItemValueSetter(
    val listView: EdListView,
    val ttImg:TextView):((String, Int) -> Unit){
    override fun invoke(t: String, i: Int) {
        listView.list[i].value = t
        ttImg.setText(t)
    }

}

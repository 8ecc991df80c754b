/*
 * Opens an FvDiaMg titled with the name of the row at position. It attaches OpenPageCallback so
 * the page's open listener fires, then shows the dialog through the activity's
 * supportFragmentManager.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.page.dia.FvDiaMg

class OpenPageDialogAction(
    val page: FvSetUI,
    val position: Int
): (AppCompatActivity) -> Unit {
    override fun invoke(t: AppCompatActivity) {
        FvDiaMg.create(page.listView.getItem(position).name, null).also {
            it.onOpenPageCallback =OpenPageCallback(page)
        }.showIn(t.supportFragmentManager, null)
    }
}

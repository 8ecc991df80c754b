/*
 * Calls re with no arguments on the page's list view, and ignores the activity it receives.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity

class RefreshListAction(
    val page: FvSetUI
): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        page.listView.re()
    }
}

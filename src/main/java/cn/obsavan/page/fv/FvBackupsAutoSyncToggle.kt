/*
 * Applies a switch change to the backups list row at the given index and stores the new state in
 * that row as text.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R

internal class FvBackupsAutoSyncToggle(
    private val page: BackupsPage,
) : (Boolean, Int) -> Unit {
    override fun invoke(p1: Boolean, p2: Int) {
        val item = page.listView.list[p2]
        // Only the auto-sync bookmarks row is also saved to preferences under its own key.
        if (App.getStringRes(R.string.自动同步书签) == item.name) {
            SetupPrefs.putBoolean("zidongtongbushuqian", p1)
            item.value = p1.toString()
        }
        item.value = p1.toString()
    }
}

/*
 * Saves an edited WebDAV setting. The row at the given index takes the new text. The row's name
 * then picks which WebDAVUtils field and preference key are updated.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
import cn.obsavan.utils.WebDAVUtils
import cn.nr19.u.view.list.list_ed.EdListItem

internal class FvBackupsWebdavEdit(
    private val page: BackupsPage,
) : (String, Int) -> Unit {
    override fun invoke(p1: String, p2: Int) {
        val item = (page.listView.list[p2] as EdListItem).apply {
            this.value = p1
        }
        // Rows whose name matches none of the three labels only get their displayed value changed.
        when (item.name) {
            App.getStringRes(R.string.服务器) -> {
                WebDAVUtils.webdavUrl = p1
                SetupPrefs.putString("webdav_url", p1)
            }
            App.getStringRes(R.string.用户名) -> {
                WebDAVUtils.webdavUserName = p1
                SetupPrefs.putString("webdav_user_name", p1)
            }
            App.getStringRes(R.string.密码) -> {
                WebDAVUtils.webdavUserPass = p1
                SetupPrefs.putString("webdav_user_pass", p1)
            }
        }
    }
}

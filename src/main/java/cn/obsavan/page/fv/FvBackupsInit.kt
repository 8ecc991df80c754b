/*
 * Fills the backups page list with local backup actions and a WebDAV cloud section. It then shows
 * the header frame with a help icon on btn1 and hides btn2. Finally it registers a refresh
 * listener that reloads the list.
 */
package cn.obsavan.page.fv

import android.view.View
import android.widget.ImageView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.utils.WebDAVUtils
import cn.nr19.u.view.list.list_ed.EdListItem

internal class FvBackupsInit(
    private val page: BackupsPage,
) : () -> Unit {
    override fun invoke() {
        page.listView.apply {
            // 备份
            addItem(EdListItem(5, App.getStringRes(R.string.创建备份)))
            addItem(EdListItem(5, App.getStringRes(R.string.导入备份数据)))

            // 云端备份
            addItem(EdListItem(8, App.getStringRes(R.string.云端)))
            addItem(EdListItem(6, App.getStringRes(R.string.协议), "WebDAV"))
            // The server, user name and password rows start from the current WebDAVUtils values.
            // FvBackupsWebdavEdit later updates them by matching these row names.
            val info12 = EdListItem(12, App.getStringRes(R.string.服务器), WebDAVUtils.webdavUrl)
            addItem(info12)
            val info13 = EdListItem(12, App.getStringRes(R.string.用户名), WebDAVUtils.webdavUserName)
            addItem(info13)
            val info14 = EdListItem(12, App.getStringRes(R.string.密码), WebDAVUtils.webdavUserPass)
            addItem(info14)
            addItem(EdListItem(5, App.getStringRes(R.string.备份到云端)))
            addItem(EdListItem(5, App.getStringRes(R.string.从云端恢复)))
        }
        (page.btn1 as ImageView).apply {
            page.setBtnFrameVisible(true)
            page.btn2?.visibility=View.GONE
            page.btn1?.visibility=View.VISIBLE
            setImageResource(R.mipmap.bangzhu)
            setOnClickListener { }
        }
        // Each call registers another listener, which reloads the list whenever the app refreshes.
        App.addRefreshListener(FvBackupsRefreshAction(page))
    }
}

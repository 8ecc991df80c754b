/*
 * Builds the backup settings page. Init creates an EdListView, wires its click, checked and
 * text-changed callbacks, and sets the title and content view. Only then does FvBackupsInit fill
 * the rows. Clicks go through the static handleItemClick, which matches the tapped row's name
 * against string resources read at click time. Local backup creation and import act at once, while
 * cloud push and pull first go through checkWebDavConfig, so they run only when server details are
 * stored.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.BackupsUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.WebDAVUtils
import cn.nr19.u.view.list.list_ed.EdListView

class BackupsPage(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ExtendHeadView(context,null) {

    var curFangshi = 0
    lateinit var listView: EdListView
    var fangShis: List<String> = listOf("WebDAV")

    // Runs the listener only when server, user name and password are all filled in
    fun checkWebDavConfig(listener:()->Unit){
        if(WebDAVUtils.webdavUrl.contains("http") && WebDAVUtils.webdavUserName.isNotEmpty() && WebDAVUtils.webdavUserPass.isNotEmpty()){
            listener.invoke()
        }else{
            DiaUtils.showText("请先输入同步服务器信息")
        }
    }

    init {
        listView = EdListView(context)
        listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { adapter, view, position ->
            handleItemClick(this, adapter, view, position)
        }
        // Toggles and edits are written to settings by row label.
        listView.nAdapter?.onCheckedCallback = FvBackupsAutoSyncToggle(this)
        listView.nAdapter?.onTextChangedCallback = FvBackupsWebdavEdit(this)

        setName(App.getStringRes(R.string.数据备份));
        setView(listView);

        // Runs last because listView is lateinit and must be assigned before anything reads it.
        FvBackupsInit(this).invoke()
    }

    companion object{
        @JvmStatic
        fun handleItemClick(page: BackupsPage, adapter: ListAdapter?, view: View, position: Int){
            var yStart = page.listView.downX
            ViewUtils.getScreenY(view)
            // A missing row, or a row with no name, ends the click silently.
            val itemMenu = page.listView.list[position] ?: return;
            val item = itemMenu.name ?: return;
            when(item){
                App.getStringRes(R.string.创建备份) -> {
                    BackupsUtils.createBackups()
                }
                App.getStringRes(R.string.导入备份数据) -> {
                    // Confirmed, the file picker opens for an mbak or mzip backup.
                    DiaUtils.showConfirmText(App.getStringRes(R.string.备份恢复提示), FvBackupsZipChoice(page, view))
                }
                App.getStringRes(R.string.服务器),
                App.getStringRes(R.string.用户名),
                App.getStringRes(R.string.密码) -> {
                    // For the three credential rows the click only readies the row's value view
                    // for typing; a value view of another type is left as is.
                    val txv = page.listView.nAdapter?.getViewByPosition(page.listView, position, R.id.value);
                    if(txv is EditText){
                        txv.isCursorVisible = true
                        txv.isLongClickable = false
                    }
                }
                App.getStringRes(R.string.协议) -> {
                    App.echoResource(R.string.暂仅支持WebDAV哦)
                }
                App.getStringRes(R.string.备份到云端) -> {
                    page.checkWebDavConfig(FvBackupsPushConfirm)
                }
                App.getStringRes(R.string.从云端恢复) -> {
                    page.checkWebDavConfig(FvBackupsPullConfirm)
                }
            }
        }
    }

}

package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.PageMg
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Backup settings page. The list is filled in the background and handed to the adapter on the UI
 * thread, and clicks are matched by the row's display name.
 */
class BackupsPage(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ExtendHeadView(context,null) {

    var curFangshi = 0
    lateinit var listView: EdListView
    var fangShis: List<String> = listOf("WebDAV")

    // Runs the listener only when server, user name and password are all filled in
    fun checkWebDavConfig(listener:()->Unit){
        // The server only has to contain "http" somewhere, so "https" addresses pass too; user
        // name and password just need to be non-empty.
        if(WebDAVUtils.URL.contains("http") && WebDAVUtils.userName.isNotEmpty() && WebDAVUtils.userPass.isNotEmpty()){
            listener.invoke()
        }else{
            DiaUtils.showText("请先输入同步服务器信息")
        }
    }

    init {
        listView = EdListView(context)
        // Clicks go through the companion's handleItemClick, which matches rows by localized name,
        // so row names must stay equal to these string resources.
        listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { adapter, view, position ->
            handleItemClick(this, adapter, view, position)
        }
        listView.nAdapter?.onCheckedCallback =
            CheckedCallback { buttonView, name, isChecked ->
                when (name) {
                    App.getStringRes(R.string.自动备份) -> WebDAVUtils.autoBackup = isChecked;
                }
            }
        // Every edit is written straight to WebDAVUtils. The view tag must hold the row position;
        // rows with no tag or no item are ignored. The callback always returns true.
        listView.nAdapter?.onTextChangedCallback =
            TextChangedCallback { view, text, int, aInt, editable ->
                val p = view.tag ?: return@TextChangedCallback true;
                val p2 = p as Int;
                val item = listView.list[p2] ?: return@TextChangedCallback true;
                val name = item.name;
                when (name){
                    App.getStringRes(R.string.服务器) -> WebDAVUtils.URL = editable.toString();
                    App.getStringRes(R.string.用户名) -> WebDAVUtils.userName = editable.toString();
                    App.getStringRes(R.string.密码) -> WebDAVUtils.userPass = editable.toString();
                    App.getStringRes(R.string.协议) -> {
                        App.echoResource(R.string.暂仅支持WebDAV哦)
                    }
                }
                true;
            }

        setName(App.getStringRes(R.string.数据备份));
        setView(listView);

        // If the adapter is null, nothing is built. Otherwise old rows are cleared and rebuilt,
        // and the adapter only sees them in the runOnUiThread block below.
        App.runOnFixedThread {
            val nAdapter = listView.nAdapter ?: return@runInBackground;
            listView.removeAll()

            listView.addItem(
                EdListViewEntry(
                    EdListItemType.TYPE_TEXT_LINE,
                    App.getStringRes(R.string.创建备份))
                    .setListen {
                        BackupsUtils.showCreateBackupDialog()
                        false
                    }
                    .setChild(
                        listOf(
                            BackupsUtils.getBackupsEntry("自定义",null)
                                .hideDel(),
                            BackupsUtils.getBackupsEntry("数据备份-${Util.formatFullDate()}.zip", ClientDB.getFile())
                        ))
            )

            // Importing is offered only to logged-in users, followed by an empty spacer line.
            if(App.login){
                listView.addItem(
                    EdListViewEntry(
                        EdListItemType.TYPE_TEXT_LINE,
                        App.getStringRes(R.string.导入备份数据))
                        .setListen {
                            DiaUtils.showConfirmText(App.getStringRes(R.string.备份恢复提示)){
                                // Order matters: current data is wiped first, then on IO
                                // create(false) runs and the saved data is restored. The result of
                                // create is ignored here.
                                ViewUtils.dataClean()
                                PageMg.showLoadingDialog()
                                CoroutineScope(Dispatchers.IO).launch {
                                    BackupsUtils.create(false)
                                    BackupsUtils.restoreDataFromSave()

                                    // The loading dialog is hidden and lists refreshed back on the
                                    // UI thread.
                                    App.runOnUi {
                                        PageMg.closeLoadingDialog()
                                        App.updataLv()
                                    }
                                }
                            }
                            false
                        }
                        .setNoExpIcon()
                )
                addEmptyLine()
            }

            App.runOnUi {
                nAdapter.setList(listView.list)
                nAdapter.notifyDataSetChanged();
            }
        }
    }

    companion object{
        @JvmStatic
        fun handleItemClick(page: BackupsPage, adapter: ListAdapter?, view: View?, position: Int){
            var yStart = page.listView.downX
            ViewUtils.getScreenY(view)
            val itemMenu = page.listView.list[position] ?: return;
            val item = itemMenu.name ?: return;
            when(item){
                App.getStringRes(R.string.创建备份) -> {
                    BackupsUtils.showCreateBackupDialog();
                }
                App.getStringRes(R.string.导入备份数据) -> {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.备份恢复提示)){
                        // Only logged-out users have data wiped here. Logged-in users get
                        // create(true) first; if it fails a tip is shown, but the restore still
                        // runs.
                        if(!App.login){
                            ViewUtils.dataClean()
                        }
                        PageMg.showLoadingDialog()
                        CoroutineScope(Dispatchers.IO).launch {
                            if(App.login){
                                if(!BackupsUtils.create(true)){
                                    Util.run { DiaUtils.showText("备份失败") }
                                }
                            }
                            BackupsUtils.restoreDataFromSave()
                            App.runOnUi {
                                PageMg.closeLoadingDialog()
                                App.updataLv()
                            }
                        }
                    }

                }
                // Text rows get a visible cursor and no long-press.
                App.getStringRes(R.string.服务器),
                App.getStringRes(R.string.用户名),
                App.getStringRes(R.string.密码) -> {
                    val txv = page.listView.nAdapter?.getViewByPosition(position,R.id.value);
                    if(txv is EditText){
                        txv.isCursorVisible = true
                        txv.isLongClickable = false
                    }
                }
                App.getStringRes(R.string.协议) -> {
                    App.echoResource(R.string.暂仅支持WebDAV哦)
                }
                App.getStringRes(R.string.备份到云端) -> {
                    // Cloud upload and restore run only after checkWebDavConfig passes.
                    page.checkWebDavConfig(BackupsUploadCallback)
                }
                App.getStringRes(R.string.从云端恢复) -> {
                    page.checkWebDavConfig(BackupsRestoreCallback)
                }
            }
        }
    }

}

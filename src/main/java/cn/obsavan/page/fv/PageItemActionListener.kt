/*
 * Serves as both a pull-to-refresh listener and an item click listener, and its three constructor
 * values change meaning with the call. onRefresh reads them as page entry, FvExtend and container
 * layout, then refreshes off the main thread. onItemClick with kind 0 reads them as edit list,
 * WebScriptPage and dialog, and defers to FvScriptListMenu. Any other kind reads them as list,
 * AboutView and Context, and handles the about menu by row name. A value of the wrong type for the
 * path taken throws ClassCastException.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.VersionUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UDialog
import cn.nr19.u.view.list.list_ed.EdListView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import cn.obsavan.page.ivue.viewpager.PageEntry
import refresh.ContainerLayout

class PageItemActionListener(
    val first: Any,
    val frame: LocalVueFrame,
    val third: Any,
    val kind: Int
) : ListAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val data = first as PageEntry
        val n = frame as FvExtend
        val cl = third as ContainerLayout
        // GlobalScope without a dispatcher runs PageRefreshTask on Dispatchers.Default, not bound
        // to any lifecycle, so the refresh keeps going after the page is gone.
        GlobalScope.launch {
            PageRefreshTask(data,n,cl).refresh()
        }
    }

    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        when(kind){
            0 -> {
                val e3View  = first as EdListView
                val helpFragment = frame as WebScriptPage
                val dg = third as UDialog
                FvScriptListMenu.handleItemClick(
                    e3View,helpFragment,dg,adapter,view,position)
            }
            else -> {
                val listView  = first as ListView
                val helpFragment = frame as AboutView
                val context = third as Context
                // Rows missing from the list, or rows without a name, are ignored.
                val it = listView.getItem(position) ?: return;
                val n = it.name ?: return;
                when(n){
                    App.getStringRes(R.string.功能简介) -> helpFragment.openUrl(App.getStringRes(R.string.url_help))
                    App.getStringRes(R.string.服务协议) -> {
                        // The !! makes a null asset read throw NullPointerException instead of
                        // showing an empty dialog.
                        val s = FileUtils.readAsset(App.getContext(),"text/fuwu")!!
                        DiaUtils.showTextDialog("服务条款",s,"确定",null) {}
                    }
                    App.getStringRes(R.string.反馈问题) -> helpFragment.openUrl(App.getStringRes(R.string.url_feedback))
                    App.getStringRes(R.string.检测新版) -> {
                        // Both happen: the update page opens and VersionUtils.update is also
                        // called with true.
                        helpFragment.openUrl(App.getStringRes(R.string.url_check_updata))
                        VersionUtils.update(true)
                    }
                    App.getStringRes(R.string.隐私政策) -> {
                        val s = FileUtils.readAsset(App.getContext(),"text/yinsi")!!
                        DiaUtils.showTextDialog("隐私政策",s,"确定",null) {}
                    }
                    App.getStringRes(R.string.分享软件) -> {
                        DimenUtils.copyText(context,App.getStringRes(R.string.提示_下载地址))
                        App.echo("已复制下载地址")
                        DimenUtils.share(context,null,App.getStringRes(R.string.app_share))
                    }
                    "加入QQ群" -> {
                        val intent = Intent()
                        intent.data =
                            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DYOUR_QQ_GROUP_KEY")
                        // Any failure to start the activity, such as no app handling this URI, is
                        // swallowed, so the tap does nothing visible.
                        try {
                            context.startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            // 未安装手Q或安装的版本不支持
                        }
                    }
                }
            }
        }
    }
}

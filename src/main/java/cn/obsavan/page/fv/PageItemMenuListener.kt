/*
 * Handles list gestures whose meaning depends on kind and on how owner and extra are cast. A long
 * click on a bookmark builds a popup menu list and hands it, with the bookmark row from LitePal,
 * to BookmarkMenuAction through App.runWithActivity. A settings click turns a row name into a
 * child page route, or for unmatched rows into an edit or the open-page listener. A code editor
 * click inserts the tapped name at the editor's selection.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.content.Context
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.e2ElementEqTools.ElementToolCodeEditerDialog
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListItemFactory
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

/**
 * kind picks the roles. On long click, 0 expects FvBookmark with a Context. On click, 2 expects
 * EdListView with SetupPage, and anything else expects the code editor dialog with a ListView.
 */
class PageItemMenuListener(
    val owner: Any,
    val extra: Any,
    val kind: Int
) :
    ListAdapter.OnItemLongClickListener,
    ListAdapter.OnItemClickListener {
    override fun onItemLongClick(
        adapter: ListAdapter?,
        view: View?,
        position: Int
    ): Boolean {
        when (kind) {
            0 -> {
                (owner as FvBookmark).apply {
                    val context = extra as Context
                    // A missing list item returns false, leaving the long click unconsumed.
                    val item = listView.getItem(position) ?: return false
                    // The integer id is widened to Long because LitePal.find looks rows up by Long
                    // id.
                    val curBook = LitePal.find(Bookmark::class.java,item.id.toLong())
                    val edListView = EdListView(context)
                    edListView.setBackgroundResource(R.drawable.bg_r3)
                    val factory = EdListItemFactory
                    edListView.addItem(factory.createItem("img:qm", App.getStringRes(R.string.后台打开),16))
                    edListView.addItem(factory.createItem("","新标签打开",16))
                    // EdListItem(15, "") rows sit between groups of entries, and each entry is
                    // built by the factory with 16.
                    edListView.addItem(EdListItem(15, ""))
                    edListView.addItem(factory.createItem("img:zhuye","添加到主页", 16))

                    edListView.addItem(EdListItem(15, ""))
                    edListView.addItem(factory.createItem("img:bianji", App.getStringRes(R.string.编辑), 16))
                    edListView.addItem(factory.createItem("img:shezhi","排序/批量编辑", 16))
                    edListView.addItem(EdListItem(15, ""))
                    edListView.addItem(factory.createItem("img:lianjie", App.getStringRes(R.string.复制链接), 16))
                    edListView.addItem(factory.createItem("img:fenxiang", App.getStringRes(R.string.分享), 16))
                    edListView.addItem(EdListItem(15, ""))
                    edListView.addItem(factory.createItem("img:shanchu", App.getStringRes(R.string.删除),16))

                    // The tapped view is required here, so a null view throws
                    // NullPointerException.
                    App.runWithActivity(BookmarkMenuAction(edListView,this@apply,view!!,
                        item,curBook,position))
                }
                // Every path returns false, so the long click is never reported as consumed, even
                // after the menu is built.
                return false
            }
        }
        return false
    }

    override fun onItemClick(adapter: ListAdapter?, view: View?, position: Int) {
        when(kind){
            2 -> {
                val e3View  = owner as EdListView
                val h = extra as SetupPage
                val type = e3View.list[position].type
                // Rows of types 8, 13 and 19 do nothing on click.
                if(type != 8
                    && type != 13
                    && type != 19){
                    val itemTxt = e3View.list[position].name

                    // Matched names become a route for newChildPage; for example, the row named by
                    // R.string.数据备份, the same resource BackupsPage uses as its title, yields
                    // "set-backups".
                    val uri = when(itemTxt){
                        App.getStringRes(R.string.个性化设置) -> "set-ui"
                        App.getStringRes(R.string.网页设置) -> "set-web"
                        App.getStringRes(R.string.隐私设置) -> "set-privacy"
                        App.getStringRes(R.string.下载设置) -> "set-download"
                        App.getStringRes(R.string.搜索设置) -> "set-search"
                        App.getStringRes(R.string.广告过滤) -> "set-ad"
                        App.getStringRes(R.string.扩展管理) -> "extend-list"
                        App.getStringRes(R.string.数据备份) -> "set-backups"
                        App.getStringRes(R.string.扩展设置) -> "set-extend"
                        // The cache row opens no child page; it runs the cache-clear callback and
                        // returns.
                        App.getStringRes(R.string.清理缓存) -> {
                            App.runWithActivity(ShowCacheClearCallback(h))
                            return
                        }
                        App.getStringRes(R.string.关于软件) -> "about"
                        else -> {
                            // Unknown rows never call openPage. Inside a dialog they run
                            // SetupItemEditCallback, then onOpenPageListener is always invoked.
                            if(h.isDialog){
                                App.runWithActivity(SetupItemEditCallback(e3View,position,h))
                            }
                            h.onOpenPageListener?.invoke()
                            return
                        }
                    }
                    h.newChildPage(uri)
                }
            }
            else -> {
                val e2bq  = owner as ElementToolCodeEditerDialog
                // The !! makes a tap on a position with no item throw NullPointerException.
                val item = (extra as ListView).getItem(position)!!
                val s = item.name
                if(s != null){
                    // With no editor input, the tap does nothing.
                    val e2ed = e2bq.input?:return
                    // The selection start is saved before setText replaces the text, and the
                    // cursor is then put at start plus the inserted length: a selection starting
                    // at 4 with name "abc" leaves the cursor at 7.
                    val ss = e2ed.selectionStart
                    e2ed.setText(StringUtils.replaceRange(e2ed.text.toString(),s,e2ed.selectionStart,e2ed.selectionEnd))
                    e2ed.setSelection(s.length + ss)
                }
            }
        }
    }

}

/*
 * Builds the long-press menu for one bookmark row. Invoking it with a host context shows a UDialog
 * anchored near the touch point, then installs a click listener on lv's adapter that dispatches on
 * the chosen entry's label. The entries open the bookmark in the background or a new tab, pin it
 * to the home page as a HomeItemSql row, edit or delete it, open the batch editor for the owner's
 * current folder, or copy or share its URL. Edits and deletions write back into owner.listView at
 * the captured position, so that index must still point at the same row when an entry is picked.
 */
package cn.obsavan.page.fv

import android.content.Intent
import android.view.View
import app.tasks.HostContext
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

class BookmarkMenuAction(
    private val lv: EdListView,
    private val owner: FvBookmark,
    private val view: View,
    private val item: ListItem,
    private val ql: Bookmark,
    private val position: Int
) : (HostContext) -> Unit {

    override fun invoke(p1: HostContext) {
        val dlg = UDialog(p1)
        dlg.showAtPosition(
            lv,
            ViewUtils.dpToPx(150),
            ViewUtils.dpToPx(360) + 5,
            owner.listView.downX,
            ViewUtils.getScreenY(view).toFloat()
        )
        // The lambda's p1 is the clicked menu index and shadows the HostContext parameter. The
        // label at that index in lv.list picks the branch, compared either with a string resource
        // or with literal text.
        lv.nAdapter?.setOnItemClickListener { v1, v2, p1 ->
            val it = lv.list
            when (it[p1].name) {
                App.getStringRes(R.string.后台打开) -> {
                    DataUtils.openBookmarkById(item.id, true, true)
                }

                "新标签打开" -> {
                    DataUtils.openBookmarkById(item.id, true, false)
                }

                "添加到主页" -> {
                    // Types 15 and 2 are pinned under their own type, and any other bookmark is
                    // pinned as type 3 with its id kept in value. In both cases an existing home
                    // item with the same name, url and type prevents a second copy.
                    if(item.datatype != 15 && item.datatype != 2) {
                        val listV = LitePal.where("name=? and url=? and type=3",item.name,item.url).find(
                            HomeItemSql::class.java)
                        if(listV.size == 0) {
                            val sql = HomeItemSql(item.name, item.url, item.img)
                            sql.type = 3
                            sql.value = item.id.toString()
                            if(sql.name.isEmpty()) {
                                sql.name = "未命名"
                            }
                            if(item.img.isEmpty()) {
                                // The empty-name default runs first, so substring(0,1) always has
                                // a character to take. For example, a bookmark named Docs with no
                                // image gets "t:D" followed by a random color.
                                sql.img = "t:" + sql.name.substring(0,1) + DimenUtils.randomColor()
                            }
                            sql.save()
                        }
                    } else {
                        val list = LitePal.where(
                            "name=? and url=? and type=" + item.datatype,
                            item.name,
                            item.url
                        ).find(HomeItemSql::class.java)
                        if (list.isEmpty()) {
                            // A folder without an image is given the folder icon here, which also
                            // makes the check below skip the letter placeholder.
                            if(item.img.isEmpty() && item.datatype == 15) {
                                item.img = "img:wenjianjia"
                            }
                            val sql = HomeItemSql(item.name, item.url, item.img)
                            sql.type = item.datatype
                            if(sql.name.isEmpty()) {
                                sql.name = "未命名"
                            }
                            if(item.img.isEmpty()) {
                                sql.img = "t:" + sql.name.substring(0,1) + DimenUtils.randomColor()
                            }
                            sql.save()
                        }
                    }
                    App.echo("已添加到主页")
                }

                App.getStringRes(R.string.编辑) -> {
                    // After the editor closes, the row is rebuilt from a fresh database read of
                    // the same id, and only that position is redrawn.
                    DataUtils.showBookmarkEdit(ql.id.toInt()) {
                        owner.listView.list[position] = owner.toListItem(
                            LitePal.find(
                                Bookmark::class.java, ql.id
                            )
                        )
                        owner.listView.re(position)
                    }
                }

                "排序/批量编辑" -> {
                    App.runWithActivity {
                        val intent = Intent(it, BookmarkEditorActivity::class.java)
                        intent.putExtra("folder", owner.curFolderId)
                        it.startActivity(intent)
                    }
                }

                App.getStringRes(R.string.复制链接) -> {
                    DimenUtils.copyText(App.getContext(), item.url)
                    App.echoResource(R.string.已复制文本)
                }

                App.getStringRes(R.string.分享) -> {
                    DimenUtils.share(App.getContext(), null, item.url)
                }

                App.getStringRes(R.string.删除) -> {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) { i ->
                        if (0 == i) {
                            ql.delete()
                            owner.lock.lock()
                            owner.listView.removeAt(position)
                            owner.lock.unlock()
                        }
                    }
                }
            }
            // Any pick closes the menu, even a label that no branch matches.
            dlg.dismissDialog()
        }
    }
}

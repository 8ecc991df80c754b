/*
 * Shows a small popup menu for a long-pressed extension item and runs the action for the chosen
 * entry. The chosen entry is matched by its label text against string resources, and the popup is
 * dismissed before any branch runs. Each branch opens a page through the extend's URL opener,
 * shows a confirm or input dialog with a callback object, or changes the extension row in the
 * database and refreshes the row at the given position. Built-in items are guarded from editing
 * and deleting; they are marked either by fixed type strings or by a t2 of 2 together with an id
 * below 1.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.pw.Pw
import cn.nr19.u.view.list.list_ed.EdListView
import app.tasks.HostContext
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import cn.obsavan.toolutils.ViewUtils

internal class LongClickMenuAction(
    private val lv: EdListView,
    private val x: Float,
    private val y: Float,
    private val item: ListItem,
    private val extend: FvExtend,
    private val listView: ListView,
    private val position: Int,
) : (HostContext) -> Unit {

    override fun invoke(ctx: HostContext) {
        val dia = UDialog(ctx)
        dia.showAtPosition(lv, ViewUtils.dpToPx(150), -2, x, y)

        lv.nAdapter?.setOnItemClickListener menuClick@{ adapter, view, i ->
            val li = lv.list[i]
            dia.dismissDialog()

            // Branches compare the label with resource strings at runtime, so menu labels must
            // come from these same resources to match.
            when (li.name) {
                App.getStringRes(R.string.分组) -> {
                    val list = arrayListOf<ListItem>()
                    LitePal.order("position asc").find(ExtendGroupSql::class.java).forEach {
                        list.add(ListItem(it.id.toInt(), it.name))
                    }
                    // The group picker gets a leading entry for removing the group, but only when
                    // at least one group exists; with none, the user is told to create one first.
                    if (list.size != 0) {
                        list.add(0, ListItem("取消分组"))
                        Widget.showList(x, y, list, App.getStringRes(R.string.分组), MoveToGroupCallback(list, item, extend))
                    }
                    else {
                        DiaUtils.showText("请先创建分组")
                    }
                }
                App.getStringRes(R.string.设置) -> {
                    if (item.t == "ADBLOCKZZIIOOADBLOCK") {
                        extend.openUrl("m:set-ad")
                    }
                }
                App.getStringRes(R.string.管理) -> {
                    if (item.t == "WEBJAVASCRIPTSCRIPT") {
                        extend.openUrl("dia:脚本")
                    }
                }
                App.getStringRes(R.string.运行) -> {
                    // The open-page listener is invoked, if set, before navigating to the page for
                    // the item's id.
                    extend.onOpenPageListener?.invoke()
                    extend.openUrl("qm:${item.id}")
                }
                App.getStringRes(R.string.设为默认主题) -> {
                    DiaUtils.showConfirmText(li.name, ThemeSelectCallback(item))
                }
                App.getStringRes(R.string.编辑) -> {
                    // t2 == 2 且 id < 1 的是内置备用主题，不允许修改
                    if (item.t2 == 2) {
                        if (item.id < 1) {
                            DiaUtils.showText("该主题为软件备用主题，无法被删除及修改(主要防止因使用不可用的主题后避免软件整体崩溃作备用)。如需编辑其内容，请克隆出新的主题进行修改。")
                            return@menuClick
                        }
                    }
                    extend.onOpenPageListener?.invoke()
                    extend.openUrl("qr:${item.id}")
                }
                App.getStringRes(R.string.启用) -> {
                    // The stored flag is toggled, saved and applied, then copied into t3, and the
                    // item is refilled so the refreshed row shows the new state.
                    val sql = LitePal.find(KuoZhanSql::class.java, item.id.toLong())
                    sql.enable = !sql.enable
                    sql.save()
                    ExtendUtils.applyPluginEnableState(sql)
                    item.t3 = sql.enable
                    extend.fillItem(item,sql)
                    listView.re(position)
                }
                App.getStringRes(R.string.删除) -> {
                    // Items of this type are refused deletion outright; other items go on to the
                    // same built-in theme check as editing.
                    if (item.t == "WEBJAVASCRIPTSCRIPT") {
                        DiaUtils.showText("该插件属于系统内置，不可删除。因该插件自身不内置脚本内容，如不需要可将其禁用或者不为其安装脚本内容即可，不影响正常使用。")
                        return@menuClick
                    }
                    else {
                        if (item.t2 == 2) {
                            if (item.id < 1) {
                                DiaUtils.showText("该主题为软件备用主题，无法被删除及修改(主要防止因使用不可用的主题后避免软件整体崩溃作备用)。如需编辑其内容，请克隆出新的主题进行修改。")
                                return@menuClick
                            }
                        }
                    }
                    // Deletion happens only through the callback, after the user confirms in this
                    // dialog.
                    DiaUtils.showConfirmText( App.getStringRes(R.string.删除确认), RemoveExtendCallback(item, extend))
                }
                App.getStringRes(R.string.克隆) -> {
                    if (item.t2 == 2) {
                        if (item.id < 1) {
                            // Among built-in themes only id -1 can be cloned, under a fresh name;
                            // any other id below 1 ends the action without a message.
                            if (item.id == -1) {
                                // 找一个未被占用的名称
                                var i = 1
                                val ref = Ref.ObjectRef<String>()
                                ref.element = "单栏1"
                                // Names are tried with the suffix 1, 2 and so on until one is not
                                // stored; if 1 and 2 are taken, the prompt suggests 3. The name is
                                // kept in a box so the rename callback can read it.
                                while (LitePal.where("name=?",ref.element).count(KuoZhanSql::class.java) != 0){
                                    i++
                                    ref.element = "单栏$i"
                                }
                                DiaUtils.showInputText(App.getStringRes(R.string.名称), "", ref.element, ExtendRenameCallback(ref, extend))
                            }
                            return@menuClick
                        }
                    }

                    // Other items are cloned under an editable title that defaults to the item's
                    // name with a suffix appended.
                    DiaUtils.showInputText(App.getStringRes(R.string.标题), "", item.name + "(新)", ExtendCopyCallback(extend, item))
                }
                App.getStringRes(R.string.启用)->{
                    val sql = LitePal.find(KuoZhanSql::class.java, item.id.toLong())
                    sql.enable = !li.value.toBoolean()
                    sql.save()
                    extend.fillItem(item,sql)
                    listView.re(position)
                    ExtendUtils.applyPluginEnableState(sql)
                }
                App.getStringRes(R.string.分享) -> {
                    // The share callback receives the user's answer on whether to share the data
                    // directory too.
                    DiaUtils.showTextWithButtons("需要同时分享 data (数据) 目录吗？","需要","不需要",ExtendShareCallback(item))
                }
                App.getStringRes(R.string.导出文件) -> {
                    // Export is passed as the action of the file read/write permission request.
                    Pw.requestFileReadWrite(ExtendExportAction(item))
                }
                App.getStringRes(R.string.生成口令) -> {
                    ExtendUtils.copyShortCode(item.id.toLong())
                }
                App.getStringRes(R.string.生成EON) -> {
                    ExtendUtils.copyEonCode(item.id.toLong())
                }
            }
        }

        // Check-state changes in the menu go to a separate callback that holds the same item, list
        // and position.
        lv.nAdapter?.onCheckedCallback = ExtendEnableCallback(lv,item,extend,listView,position)
    }
}

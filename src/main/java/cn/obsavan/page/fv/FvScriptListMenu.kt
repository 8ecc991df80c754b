/*
 * Opens the script page's popup menu and handles what is picked in it. invoke shows the EdListView
 * inside a UDialog of 190 by 225 dp, plus 4 px, placed at the anchor's screen position. It then
 * attaches two handlers to the list adapter. One is a click listener built from this page and
 * dialog. The other is a check callback that saves the switch to WebScriptConfig, passes it to
 * PluginUtils and writes it back into the row's value. handleItemClick dispatches on the clicked
 * row's name and dismisses the dialog after every branch, including unknown names. Network install
 * and local install keep running in callbacks after that dismissal.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.UrlHelper
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileIOUtils
import app.tasks.HostContext
import eon.value.BoolValue

// Shows the script page menu next to the anchor view and handles its entries.
class FvScriptListMenu(
    private val lv: EdListView,
    private val anchor: View,
    private val page: WebScriptPage
) : (HostContext) -> Unit {

    override fun invoke(ctx: HostContext) {
        val dia = UDialog(ctx)
        val view = lv
        val w = ViewUtils.dpToPx(190)
        val h = ViewUtils.dpToPx(225) + 4

        // The dialog is shown before the handlers below are attached.
        dia.showAtPosition(view, w, h, ViewUtils.getScreenX(anchor), ViewUtils.getScreenY(anchor))

        // If nAdapter is null, neither handler is attached, although the dialog is still shown.
        lv.nAdapter?.onItemClickListener = PageItemActionListener(view, page, dia, 0)
        lv.nAdapter?.onCheckedCallback = { b, position ->
            val cfg = WebScriptConfig()
            cfg.prefs().putBoolean("\u542f\u7528", b)
            PluginUtils.setWebScriptEnabled(b)
            lv.list[position].value = b.toString()
        }
    }

    companion object {
        fun handleItemClick(lv: EdListView, page: WebScriptPage, dia: UDialog, adp: ListAdapter, view: View, position: Int) {
            val item = lv.list[position]
            when (item.name) {
                "\u4ece\u7f51\u7edc\u5b89\u88c5" -> {
                    DiaUtils.showInputSimple(App.getStringRes(R.string.网络文件), "\u8f93\u5165\u811a\u672c\u5730\u5740") { text ->
                        val inputUrl = text
                        // The input is resolved with a null base. Anything that is still not a URL
                        // stops here with a message, before any loading dialog appears.
                        val q = UrlHelper.resolveUrl(inputUrl, null)
                        if (!UrlHelper.isUrl(q)) {
                            App.echo("\u5730\u5740\u65e0\u6548")
                            return@showInputSimple
                        }
                        PageMg.showLoadingDialog("\u6b63\u5728\u8bfb\u53d6")
                        // The fetch runs off the caller's thread. The loading dialog is closed
                        // before the null check, so it closes on both success and failure.
                        App.runOnFixedThread {
                            val data = NetUtils.fetchHtml(q)
                            PageMg.closeLoadingDialog()
                            if (data == null) {
                                App.echo("\u8bfb\u53d6\u5185\u5bb9\u5931\u8d25\uFF0C\u8bf7\u68C0\u67E5\u5730\u5740\u662F\u5426\u6709\u6548\u3002")
                            } else {
                                // The fetched text is not put in the route directly. Mg.newTmpSign
                                // gives the value that is passed as the script parameter.
                                page.openUrl("m:webscript-create?script=${Mg.newTmpSign(data)}")
                            }
                        }
                    }
                }
                "\u4f7f\u7528\u5e2e\u52a9" -> {
                    val url = App.getStringRes(R.string.url_help_script)
                    page.openUrl(url)
                }
                "\u521b\u5efa\u811a\u672c" -> {
                    page.openUrl("m:webscript-create")
                }
                "\u5b89\u88c5\u672c\u5730\u811a\u672c" -> {
                    val widget = Widget
                    // The file picker opens at the clicked row's screen position, starts in
                    // sdcardPath and is given "js" as its last argument. The chosen file's text is
                    // passed to installScript.
                    widget.showFileSel(ViewUtils.getScreenX(view), ViewUtils.getScreenY(view), AppData.sdcardPath, { absPath ->
                        val content = FileIOUtils.readFile2String(absPath)
                        // On true the page's open listener runs. On false the app's lists are
                        // refreshed and the script list is reloaded.
                        route.installScript(content) {
                            if (it) {
                                page.onOpenPageListener?.invoke()
                            } else {
                                App.updataLv()
                                page.loadScripts()
                            }
                        }
                    }, "js")
                }
                "\u68c0\u6d4b\u66f4\u65b0" -> {
                    App.echo("\u68C0\u6D4B\u66F4\u65B0\u5728\u540E\u53F0\u542F\u52A8\u4E86\u3002\u5982\u6709\u66F4\u65B0\u4F1A\u5F39\u51FA\u7A97\u53E3\u63D0\u793A\uFF0C\u5426\u5219\u6CA1\u6709\u66F4\u65B0\u3002")
                    // The message is shown before the check is started.
                    ExtendUtils.checkWebScriptUpdates()
                }
                "\u542f\u7528\u811a\u672c\u529f\u80fd" -> {
                    val cfg = WebScriptConfig()
                    // toBoolean is true only for "true" in any letter case, so any other value
                    // flips to true. For example, "true" sets enabled to false and the row value
                    // becomes "false".
                    cfg.enabled = item.value.toBoolean().not()
                    lv.list[position].value = cfg.enabled.toString()
                }
                else -> {}
            }
            // This dismissal runs synchronously for every branch. The input, fetch and file-picker
            // callbacks fire after the menu is already gone.
            dia.dismissDialog()
        }
    }
}

/*
 * Shows a popup menu at the tapped view's screen position and sends each picked entry to its
 * action by comparing the entry's label with localized strings. The actions are group management,
 * creating an extension, installing one from three sources, batch operations, settings, the shop
 * and a help link. The click listener is attached after the popup is shown, and every pick closes
 * the popup, even when no label matches.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import app.tasks.HostContext

class ExtendMenuCallback(private val lv: EdListView, private val view: View, private val extend: FvExtend, private val y: Float?): (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        val dialog = UDialog(it)
        // Popup is 150 dp wide and 315 dp plus 4 pixels tall, anchored at the view's on-screen
        // coordinates.
        dialog.showAtPosition(lv, ViewUtils.dpToPx(150), ViewUtils.dpToPx(315) + 4, ViewUtils.getScreenX(view), ViewUtils.getScreenY(view))
        lv.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener{_, view, i ->
            val data = lv.list[i]
            // Matching is on the displayed text, so changing one of these resource strings changes
            // which branch runs.
            when(data.name) {
                App.getStringRes(R.string.分组管理)-> {
                    App.runWithActivity(GroupManagerAction(lv.downX, ViewUtils.getScreenY(view),extend))
                }
                App.getStringRes(R.string.创建扩展)-> {
                    DiaUtils.showInputText(App.getStringRes(R.string.创建扩展),App.getStringRes(R.string.标题),"",
                        CreateExtendCallback(extend))
                }
                App.getStringRes(R.string.安装扩展)-> {
                    // y must be non-null whenever this entry can be picked; a null y makes the
                    // assertion throw.
                    DiaUtils.showRadioStrings(lv.downX, y!!,InstallChoiceCallback(lv.downX,y!!,extend),App.getStringRes(R.string.本地文件),App.getStringRes(R.string.网络文件),App.getStringRes(R.string.专属口令))
                }
                App.getStringRes(R.string.批量操作)-> {
                    extend.newChildPage("m:set-extend-batch")
                }
                App.getStringRes(R.string.扩展设置)-> {
                    extend.newChildPage("m:set-extend")
                }
                App.getStringRes(R.string.扩展市场)-> {
                    extend.newChildPage("m:extend-shop")
                }
                App.getStringRes(R.string.享用说明)-> {
                    extend.openUrl(App.getStringRes(R.string.url_help))
                }
            }
            // The menu closes after any item is picked
            dialog.dismissDialog()
        }
    }
}

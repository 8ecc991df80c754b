/*
 * Routes a click to one action, chosen by the kind number and applied to target. Each case casts
 * target to the type it expects, so a mismatched target throws ClassCastException. Kinds with no
 * case, such as 5 or 11, do nothing. Several cases work on the target's own state: kind 3 toggles
 * a mask, kind 9 steps a playlist forward, kind 14 resets a search, and kind 19 picks between a
 * page event and a function.
 */
package app.list

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianCardIfxView
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.dkplayer.DkController
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.CodeDebugPage
import cn.obsavan.page.fv.FvScriptEdit
import cn.obsavan.page.fv.FvUserDataView
import cn.obsavan.theme.mfp.nav.MfpNavBtn
import cn.obsavan.toolutils.ImageLoader
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.ToastUtils

// 按 kind 分派各处的点击处理
class ClickDispatcher(private val target: Any?, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val textView = target as TextView
                textView.clearFocus()
                textView.setTextIsSelectable(false)
            }
            1 -> {
                val editView = target as ECodeEditView
                editView.visibility = View.GONE
                DimenUtils.toggleKeyboard(editView.context, editView.codeEdit, true)
            }
            2 -> (target as JianCardIfxView).showReloadMenu(v)
            3 -> {
                val layout = target as EvLayoutView
                // Flips the mask flag. When the mask is shown, it tints the clicked view with the
                // select colour and marks the current edit object; when hidden, it uses the text
                // colour and unmarks it. A null curEditObj is skipped.
                layout.showMask = !layout.showMask
                if (layout.showMask) {
                    layout.curEditObj?.setEditer2Sel(true)
                    ImageLoader.setTintColor(v, App.getColor(R.color.select))
                } else {
                    ImageLoader.setTintColor(v, App.getColor(R.color.text))
                    layout.curEditObj?.setEditer2Sel(false)
                }
            }
            4 -> {
                val card = target as KrDataCard
                ViewUtils.toggleView(v, card.listView)
            }
            8 -> (target as ScanActivity).finish()
            9 -> {
                val controller = target as DkController
                // Example: with 5 items, position 4 is the last one, so the toast shows; at
                // position 2 the item listener gets 3.
                if (controller.listPlayList.cutPlayItemPositoin == controller.listPlayList.list.size - 1) {
                    ToastUtils.showShort("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6\u5566")
                } else {
                    // A null onItemClickListener makes this step do nothing.
                    controller.listPlayList.onItemClickListener?.invoke(controller.listPlayList.cutPlayItemPositoin + 1)
                }
            }
            10 -> CodeDebugPage.openDebugDialog(target as CodeDebugPage, v)
            13 -> (target as FvScriptEdit).openUrl("https://www.docs.example/62.html")
            14 -> {
                val dataView = target as FvUserDataView
                // The text is emptied before onPageChanged runs, so the reload of curPageIndex
                // happens after the field is cleared.
                dataView.tdSearch.setText("")
                dataView.onPageChanged(dataView.curPageIndex)
                DimenUtils.toggleKeyboard(dataView.tdSearch.context, dataView.tdSearch, false)
            }
            19 -> {
                val navBtn = target as MfpNavBtn
                val pageEvent = navBtn.eventItem
                // A page event takes precedence over the button's function.
                if (pageEvent != null) {
                    PageMg.runEvent(pageEvent)
                } else {
                    FunUtils.open(navBtn.type)
                }
            }
        }
    }
}

package app.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.widget.ClickListenerHolder
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianCardIfxView
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan
import cn.obsavan.apps.extend.mk._zhuti.menu.QrMenuData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.dkplayer.DkController
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.CodeDebugPage
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvExtendBatchManager
import cn.obsavan.page.fv.FvScriptEdit
import cn.obsavan.page.fv.FvUserDataView
import cn.obsavan.page.fv.Fv图片管理
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.theme.def.search.FpSoA
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.theme.mfp.nav.MfpNavBtn
import cn.obsavan.utils.InputHelper
import cn.obsavan.utils.ViewHelper
import com.blankj.utilcode.util.ToastUtils

// 按 kind 分派各处的点击处理
class ClickDispatcher(private val target: Any?, private val kind: Int) : View.OnClickListener {

    /**
     * target must be the type that kind expects, or the cast throws ClassCastException. Any kind
     * other than 0 to 19 needs a ClickListenerHolder.
     */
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
                InputHelper.hide(editView.codeEdit, true)
            }
            2 -> JianCardIfxView.showReloadMenu(target as JianCardIfxView, v)
            3 -> {
                val layout = target as EvLayoutView
                layout.editer2Selected = !layout.editer2Selected
                // The flag flips first, so this branch reflects the new state and tints v to
                // match.
                if (layout.editer2Selected) {
                    layout.e3v?.setEditer2Sel(true)
                    ViewHelper.setTintColor(v, App.getPlayServicesStatus(R.color.select))
                } else {
                    ViewHelper.setTintColor(v, App.getPlayServicesStatus(R.color.text))
                    layout.e3v?.setEditer2Sel(false)
                }
            }
            4 -> {
                val card = target as KrDataCard
                ViewHelper.attachListView(v, card.listView)
            }
            5 -> MKView.onCancelSearchClick(target as MKView, v)
            6 -> QrSouSuoMianBan.onInputAdd(target as QrSouSuoMianBan, v)
            7 -> {
                val menu = target as QrMenuData
                val listView = menu.listView
                val index = menu.selectedIndex
                // An index of -1 or out of range removes nothing. The selection is still cleared
                // and the action frame hidden, and actionFrame must be non-null.
                if (index >= 0 && index < listView.list.size) {
                    listView.list.removeAt(index)
                    listView.re()
                }
                menu.selectedIndex = -1
                menu.actionFrame!!.visibility = View.GONE
            }
            8 -> (target as ScanActivity).finish()
            9 -> {
                val controller = target as DkController
                // On the last item a toast shows instead of advancing. Otherwise the item callback
                // gets index + 1, and nothing happens if no callback is set.
                if (controller.listPlayList.cutPlayItemPositoin == controller.listPlayList.list.size - 1) {
                    ToastUtils.showShort("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6\u5566")
                } else {
                    controller.listPlayList.onItemClickListener?.invoke(controller.listPlayList.cutPlayItemPositoin + 1)
                }
            }
            10 -> CodeDebugPage.openDebugDialog(target as CodeDebugPage, v)
            11 -> (target as FvExtend).outAll(true)
            12 -> FvExtendBatchManager.onDeleteClick(target as FvExtendBatchManager, v)
            13 -> (target as FvScriptEdit).openUrl("https://www.docs.example/62.html")
            14 -> {
                val dataView = target as FvUserDataView
                // Clears the search text, reloads the current page, then shows the keyboard on the
                // field.
                dataView.searchText.setText("")
                dataView.loadPage(dataView.curPageIndex)
                InputHelper.show(dataView.searchText.context, dataView.searchText, true)
            }
            15 -> {
                val page = target as Fv图片管理
                // columnMode 0 switches to 1 and any other value to 0. v must be an ImageView.
                if (page.columnMode == 0) {
                    page.switchColumns(1)
                    (v as ImageView).setImageResource(R.mipmap.duolie)
                } else {
                    page.switchColumns(0)
                    (v as ImageView).setImageResource(R.mipmap.danlie)
                }
                page.adapter?.notifyDataSetChanged()
            }
            16 -> ElementHideView.showEditDialog(target as ElementHideView, v)
            17 -> {
                val page = target as FpSoA
                // Toggles between pages 0 and 1 and leaves any other page as is.
                when (page.viewPager.currentItem) {
                    0 -> page.viewPager.currentItem = 1
                    1 -> page.viewPager.currentItem = 0
                }
            }
            18 -> (target as FpSoB).startVoiceInput()
            19 -> {
                val navBtn = target as MfpNavBtn
                val pageEvent = navBtn.pageEvent
                // A page event takes precedence over the link.
                if (pageEvent != null) {
                    PageMg.open(pageEvent)
                } else {
                    FunUtils.open(navBtn.link)
                }
            }
            else -> (target as ClickListenerHolder).listener?.invoke(v)
        }
    }
}

package cn.obsavan.apps.extend.kr.editor

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk._zhuti.menu.QrMenuData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.ativitity.QrEvLayoutActivity
import cn.obsavan.dkplayer.DkController
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvE2Debug
import cn.obsavan.page.fv.FvE2DebugCoder
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.fv.FvExtendBatchManager
import cn.obsavan.page.fv.FvScriptEdit
import cn.obsavan.page.fv.FvSetADFile
import cn.obsavan.page.fv.FvUserDataView
import cn.obsavan.page.ivue.FileSelecter
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.theme.def.search.FpSoA
import cn.obsavan.theme.def.search.FpSoEngineListView
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
/**
 * Codes above 19 cast target to o2.a_2 and pass the clicked view to its a, if set.
 */
class EditorClickDispatcherC(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            0 -> {
                val v = target as ECodeEditView
                // The view is hidden before the result is built, so coderListener runs with the
                // editor already gone.
                v.visibility = View.GONE
                val rt = CodeEditResult()
                rt.kind = v.curCodeType
                // The text comes from whichever editor is showing: the jian tree when its scroll
                // view is visible, else the raw text.
                rt.text = if(v.jianViewScroll.visibility == View.VISIBLE){
                    v.jianView.collectData().toStr(0)
                }else{
                    v.codeEdit.text.toString()
                }
                v.coderListener?.invoke(rt)
                // The listener is cleared after one call, so the result is delivered at most once
                // per registered listener.
                v.coderListener = null
                DimenUtils.toggleKeyboard(v.codeEdit.context, v.codeEdit, true)
            }
            1 -> {
                val v = target as EvLayoutView
                v.panelFrame.visibility = if (v.panelFrame.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            2 -> {
                val v = target as KrCardAttr
                ViewUtils.toggleView(it, v.frameAttr)
            }
            3 -> MKView.onLogButtonClick(target as MKView, it)
            4 -> QrMenuData.showAddMenu(target as QrMenuData, it)
            5 -> (target as BookmarkEditorActivity).finish()
            6 -> (target as QrEvLayoutActivity).finish()
            7 -> {
                val v = target as DkController
                // play states 5 and -1 take the first branch
                val isPlaying: Boolean = v.dkplayer.getCurrentPlayState().let { playState -> playState == 5 || playState == -1 }
                if (isPlaying) {(v.playerHelper.b as rc.f).j(true) } else {v.playerHelper.E() }
            }
            8 -> FvE2Debug.refreshResults(target as FvE2Debug, it)
            9 -> {
                val v = target as FvE2DebugCoder.Vue
                // Clicks on views that are not TextViews do nothing. The label is compared with
                // the localized help string, and any other label sends the code text to callback.
                if(it is TextView) {
                    if(it.text.equals(App.getStringRes(R.string.帮助))) {
                        DiaUtils.showText(App.getStringRes(R.string.提示_源码查看器帮助))
                    }else {
                        v.callback?.invoke(v.ttCode.text.toString())
                    }
                }
            }
            10 -> (target as FvE3Help).setSearchMode(false)
            11 -> FvExtendBatchManager.onShareClick(target as FvExtendBatchManager, it)
            12 -> FvScriptEdit.saveScript(target as FvScriptEdit, it)
            13 -> FvSetADFile.showMenu(target as FvSetADFile, it)
            14 -> FvUserDataView.showBookmarkMenu(target as FvUserDataView, it)
            15 -> {
                val v = target as FileSelecter
                v.dialog.dismiss()
            }
            16 -> {
                val v = target as ElementHideView
                v.listener.cancel()
            }
            17 -> (target as FpSoA).onButtonClick()
            18 -> (target as FpSoEngineListView).showAllEngineView()
            // Setting null empties the keyword field.
            19 -> (target as FpSoB).tdKeyword.text = null
            else -> (target as o2.a_2).apply { a?.invoke(it) }
        }
    }
}

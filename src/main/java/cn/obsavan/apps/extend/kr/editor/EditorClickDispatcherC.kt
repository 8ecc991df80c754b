/*
 * Handles a click by branching on the action code and acting on target. The branches toggle
 * attribute views, finish an activity, replay or toggle DkController playback, or run the
 * help-or-callback logic of an FvE2DebugCoder.Vue. Others forward to static handlers on
 * QrMenuData, FvE2Debug, FvScriptEdit and FvUserDataView. Codes with no branch, such as 3, 10, 11
 * and 13, do nothing.
 */
package cn.obsavan.apps.extend.kr.editor

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr
import cn.obsavan.apps.extend.mk._zhuti.menu.QrMenuData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.ativitity.QrEvLayoutActivity
import cn.obsavan.dkplayer.DkController
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvE2Debug
import cn.obsavan.page.fv.FvE2DebugCoder
import cn.obsavan.page.fv.FvScriptEdit
import cn.obsavan.page.fv.FvUserDataView
import cn.obsavan.toolutils.ViewUtils
/**
 * The action code fixes the type of target, as in EditorClickDispatcherA.
 */
class EditorClickDispatcherC(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            1 -> {
                val v = target as EvLayoutView
                // Only VISIBLE counts as shown; GONE and INVISIBLE both become VISIBLE.
                v.attrView.visibility = if (v.attrView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            2 -> {
                val v = target as KrCardAttr
                ViewUtils.toggleView(it, v.frameAttr)
            }
            4 -> QrMenuData.showAddMenu(target as QrMenuData, it)
            5 -> (target as BookmarkEditorActivity).finish()
            6 -> (target as QrEvLayoutActivity).finish()
            7 -> {
                val v = target as DkController
                // play states 5 and -1 take the first branch
                val isPlaying: Boolean = v.dkplayer.getCurrentPlayState().let { playState -> playState == 5 || playState == -1 }
                // Any other play state goes to togglePlay instead.
                if (isPlaying) { v.controlWrapper.replay(true) } else { v.controlWrapper.togglePlay() }
            }
            8 -> FvE2Debug.refreshResults(target as FvE2Debug, it)
            9 -> {
                val v = target as FvE2DebugCoder.Vue
                // Clicks from views that are not TextViews are ignored.
                if(it is TextView) {
                    // The label is compared with the localized help string; any other label sends
                    // the current code text to callback.
                    if(it.text.equals(App.getStringRes(R.string.帮助))) {
                        DiaUtils.showText(App.getStringRes(R.string.提示_源码查看器帮助))
                    }else {
                        // When callback is null, nothing happens.
                        v.callback?.invoke(v.ttCode.text.toString())
                    }
                }
            }
            12 -> FvScriptEdit.saveScript(target as FvScriptEdit, it)
            14 -> FvUserDataView.showBookmarkMenu(target as FvUserDataView, it)
        }
    }
}

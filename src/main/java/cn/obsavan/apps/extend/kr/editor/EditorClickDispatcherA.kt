package cn.obsavan.apps.extend.kr.editor

import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectView
import cn.obsavan.apps.extend.kr.evlayout.EvAttrPanelView
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.dkplayer.view.ErrorView
import cn.obsavan.jusou.R
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.l_2

/**
 * The action code fixes the type of target, and a mismatched target throws ClassCastException.
 * Codes other than 0 to 6 treat target as an EditText.
 */
class EditorClickDispatcherA(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            0 -> {
                val v = target as ECodeEditView
                // This only acts in write mode. The flag is cleared before the text is parsed back
                // into the jian view.
                if(v.e3EditMode2Write){
                    v.e3EditMode2Write = false
                    v.setJianData(v.codeEdit.getTextStr())
                }
            }
            1 -> {
                val v = target as JianObjSelectView
                DimenUtils.toggleKeyboard(v.context, v, true)
                v.listener?.complete()
            }
            2 -> {
                val v = target as View
                ViewUtils.toggleView(v.findViewById(R.id.btnHide), v.findViewById(R.id.attrView))
            }
            3 -> {
                val v = target as EvAttrPanelView
                v.visibility = View.GONE
            }
            4 -> QrGunDongMianBan.onAddClick(target as QrGunDongMianBan, it)
            5 -> {
                val v = target as ErrorView
                // The view is hidden before the listener runs; a null listener just hides it.
                v.visibility = View.GONE
                val l = v.clickListener
                l?.invoke(it)
            }
            6 -> HomeLayoutSetupView.resetToDefault(target as HomeLayoutSetupView, it)
            else -> {
                val et = (target as EditText)
                (Utils.getApp().getSystemService("input_method") as InputMethodManager?)?.apply {
                    // Focusability is set first because requestFocus returns false on a
                    // non-focusable view.
                    et.isFocusable = true
                    et.isFocusableInTouchMode = true
                    et.requestFocus()
                    showSoftInput(et,0,l_2(Handler()))
                    toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY)
                }
            }
        }
    }
}

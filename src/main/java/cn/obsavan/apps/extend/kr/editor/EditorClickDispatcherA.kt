/*
 * Handles a click by picking a branch from the action code fixed at construction and applying it
 * to target. The branches toggle two child views, hide an attribute panel, forward to
 * QrGunDongMianBan.onAddClick, or focus an EditText and bring up the soft keyboard.
 */
package cn.obsavan.apps.extend.kr.editor

import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import cn.obsavan.apps.extend.kr.evlayout.EvAttrPanelView
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.Utils

/**
 * The action code fixes the type of target, and a mismatched target throws ClassCastException.
 * Codes other than 2 to 4 treat target as an EditText.
 */
class EditorClickDispatcherA(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            2 -> {
                val v = target as View
                // Both views are looked up inside target again on each click.
                ViewUtils.toggleView(v.findViewById(R.id.btnHide), v.findViewById(R.id.attrView))
            }
            3 -> {
                val v = target as EvAttrPanelView
                v.visibility = View.GONE
            }
            4 -> QrGunDongMianBan.onAddClick(target as QrGunDongMianBan, it)
            else -> {
                val et = (target as EditText)
                (Utils.getApp().getSystemService("input_method") as InputMethodManager?)?.apply {
                    // The field is made focusable first, since requestFocus fails on a view that
                    // cannot take focus.
                    et.isFocusable = true
                    et.isFocusableInTouchMode = true
                    et.requestFocus()
                    showSoftInput(et,0,android.os.ResultReceiver(Handler()))
                    toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY)
                }
            }
        }
    }
}

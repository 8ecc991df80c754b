/*
 * Shows a menu for a tag view on long click, chosen by the owning JianTagView's MODE: five actions
 * in mode 2 and three in mode 1.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
class TagLongClickListener(val tagView: JianTagView,val view: View,val label: TextView) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        val mode = tagView.MODE
        if (mode == 2) {
            // The menus open at the tag view's screen position, not at v.
            DiaUtils.showRadioStrings(ViewUtils.getScreenX(view).toFloat(), ViewUtils.getScreenY(view).toFloat(), TagMenuCallback(tagView,view,label),
                App.getStringRes(R.string.编辑), App.getStringRes(R.string.插入), App.getStringRes(R.string.前移),
                App.getStringRes(R.string.后移), App.getStringRes(R.string.删除))
        }else if(mode == 1){
            view.getTag(tagView.eobjTAG)
            DiaUtils.showRadioStrings(ViewUtils.getScreenX(view).toFloat(), ViewUtils.getScreenY(view).toFloat(), BlankTagMenuCallback(tagView,view), "向前插入","向后加入","删除")
        }
        // The long click is consumed for any non-zero mode, even one that shows no menu; mode 0
        // returns false, so the ordinary click handling can follow.
        return if(tagView.MODE != 0) true
        else false
    }
}

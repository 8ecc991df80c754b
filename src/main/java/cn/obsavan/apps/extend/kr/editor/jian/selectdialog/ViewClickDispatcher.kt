package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import app.sheet.BottomSheetPage
import cn.obsavan.apps.extend.mk._zhuti.touchNav.TouchNavData
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.dkplayer.view.ErrorView
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.AdFilterPage
import cn.obsavan.page.fv.FvE2DebugCoder.Vue
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.fv.FvExtendBatchManager
import cn.obsavan.page.fv.FvWebCode
import cn.obsavan.theme.def.BottomFrameFragment
import cn.obsavan.toolutils.listview.ListItem2

/**
 * The kind chooses the expected target type. A target of any other type throws ClassCastException,
 * and every kind above 10 is handled as a BottomFrameFragment.
 */
class ViewClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when(kind) {
            0 ->  (target as ObjectListView).run {
                list.add(ListItem2())
                re()
            }
            // The target must be a (View) -> Unit and is called with the clicked view's R.id.value
            // child.
            1 -> (target as (View) -> Unit).invoke(view.findViewById(R.id.value))
            2 -> (target as TouchNavData).onPositionClick(view)
            3 -> (target as MkCardFun).onAddClick(view)
            // The error view is hidden first, and then its listener runs if one is set.
            4 -> (target as ErrorView).run {
                visibility = View.GONE
                clickListener?.invoke(view)
            }
            5 -> (target as Vue).showFormatMenu(view)
            // Kinds 6 and 7 differ in the flag passed to openSearch: true for 6, false for 7.
            6 -> (target as FvE3Help).openSearch(true)
            7 -> (target as FvExtendBatchManager).openSearch(false)
            8 -> (target as AdFilterPage).showRuleMenu(view)
            9 -> (target as FvWebCode).showFormatMenu(view)
            10 -> (target as BottomSheetPage).g()
            else -> (target as BottomFrameFragment).g()
        }
    }
}

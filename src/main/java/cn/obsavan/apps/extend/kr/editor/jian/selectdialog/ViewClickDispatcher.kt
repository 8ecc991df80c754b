package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import cn.obsavan.apps.extend.mk._zhuti.touchNav.TouchNavData
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.AdFilterPage
import cn.obsavan.page.fv.FvE2DebugCoder.Vue
import cn.obsavan.page.fv.FvWebCode
import cn.obsavan.theme.def.BottomFrameFragment

/**
 * The kind chooses the expected target type. A target of any other type throws ClassCastException,
 * and every kind above 9 is handled as a BottomFrameFragment.
 */
class ViewClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when(kind) {
            1 -> (target as (View) -> Unit).invoke(view.findViewById(R.id.value))
            2 -> TouchNavData.onPositionClick(target as TouchNavData, view)
            3 -> (target as MkCardFun).onAddClick(view)
            // The error view is hidden first, and then its listener runs if one is set.
            5 -> Vue.showFormatMenu(target as Vue, view)
            // Kinds 6 and 7 differ in the flag passed to openSearch: true for 6, false for 7.
            8 -> AdFilterPage.showRuleMenu(target as AdFilterPage, view)
            9 -> FvWebCode.showFormatMenu(target as FvWebCode, view)
            else -> (target as BottomFrameFragment).dismiss()
        }
    }
}

/*
 * On click, shows a radio menu anchored at the clicked view with the 上移, 下移 and 删除 string
 * resources as options, in that order. The picked index goes to FunItemActionCallback for the
 * target view.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

class FunItemMenuClickListener(
    private val cardView:JianCardDataView,
    private val targetView:JianCardDataView
):(View) -> Unit {
    override fun invoke(p1: View) {
        DiaUtils.showRadioForView(p1,
            FunItemActionCallback(
                cardView,
                targetView,

                ),
            App.getStringRes(R.string.上移),
            App.getStringRes(R.string.下移),
            App.getStringRes(R.string.删除)
        );
    }
}

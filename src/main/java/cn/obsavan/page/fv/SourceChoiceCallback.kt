/*
 * Opens the picker for the source the user chose: index 0 opens a file picker limited to txt files
 * at the same screen point, index 1 asks for a URL, and any other index does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R

class SourceChoiceCallback(val x: Float, val y: Float,val page:AdFilterPage): (Int) -> Unit {
    override fun invoke(pos: Int) {
        when(pos){
            0-> {
                Widget.showFileSel(
                    x, y, "",
                    FileNameCallback(page), "txt"
                )
            }
            1->{
                DiaUtils.showInputSimple(
                    App.getStringRes(R.string.安装规则),
                    App.getStringRes(R.string.地址),
                    UrlInputCallback(page)
                )
            }
        }
    }
}

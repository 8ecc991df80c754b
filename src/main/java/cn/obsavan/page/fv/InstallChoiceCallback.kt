/*
 * Maps the index picked in the install dialog to a source: 0 opens a file picker at the given
 * position, 1 asks for a network address and 2 asks for a token. Any other value does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R

class InstallChoiceCallback(private val x: Float, private val y: Float, private val extend: FvExtend): (Int) -> Unit {
    override fun invoke(it: Int) {
        when(it) {
            0 -> {
                Widget.showFileSel(x, y, "", InstallFromFileCallback(extend))
            }
            1 -> {
                DiaUtils.showInputSimple(App.getStringRes(R.string.网络文件),App.getStringRes(R.string.地址),InstallNetworkCallback(extend))
            }
            2 -> {
                DiaUtils.showInputSimple(App.getStringRes(R.string.口令),App.getStringRes(R.string.值),InstallTokenCallback(extend))
            }
        }
    }

}

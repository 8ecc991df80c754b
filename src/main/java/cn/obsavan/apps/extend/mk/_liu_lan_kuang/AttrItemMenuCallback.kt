/*
 * Handles a choice from a row's option menu: 0 opens an input dialog prefilled with the row's
 * value, and 1 calls the host source's showText at the list's downX and the view's screen Y.
 */
package cn.obsavan.apps.extend.mk._liu_lan_kuang

import cn.obsavan.toolutils.ViewUtils

import android.view.View

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

/// 属性 选项点击事件
internal class AttrItemMenuCallback(
    val r: EdListItem,
    val host: QrLiuLanKuang,
    val v: View,
    val i: Int
): (Int) -> Unit {

    override fun invoke(ix: Int) {
        // Any index other than 0 or 1 does nothing.
        when(ix){
            0-> DiaUtils.showInputText(App.getStringRes(R.string.自定义),"", r.value, AttrItemValueCallback(r, host,i))
            1-> host.source.showText(host.mAttr.listView.downX, ViewUtils.getScreenY(v),"",AttrItemInputCallback(r, host, i))
        }
    }
}

/*
 * Takes the text from option 0's dialog, stores it in the row, then calls the list's re with its
 * index.
 */
package cn.obsavan.apps.extend.mk._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem

/// 属性值 事件
internal class AttrItemValueCallback(
    val r: EdListItem,
    val host: QrLiuLanKuang,
    val i:Int
): (String) -> Unit {

    override fun invoke(it: String) {
        r.value = it
        host.mAttr.listView.re(i)
    }
}

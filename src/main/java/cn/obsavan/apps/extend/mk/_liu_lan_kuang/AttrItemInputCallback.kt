/*
 * Writes the entered text into the given row, then passes its index to the list's re.
 */
package cn.obsavan.apps.extend.mk._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrItemInputCallback(
    val r: EdListItem,
    val host: QrLiuLanKuang,
    val i: Int
): (String) -> Unit {

    override fun invoke(it: String) {
        r.value = it
        host.mAttr.listView.re(i)
    }
}

/*
 * Puts edited text into the attribute row at index i, without calling re.
 */
package cn.obsavan.apps.extend.mk._liu_lan_kuang

/// 属性编辑器动作
internal class AttrItemTextCallback(
    val host: QrLiuLanKuang
): (String, Int) -> Unit {

    override fun invoke(t: String, i: Int) {
        val r = host.mAttr.listView.list[i]
        r.value = t
    }
}

/*
 * Stores a toggled boolean, as text ("true" or "false"), in the attribute row at index i.
 */
package cn.obsavan.apps.extend.mk._liu_lan_kuang

// 属性 布尔值
internal class AttrItemBoolCallback(
    val host: QrLiuLanKuang
):(Boolean, Int) -> Unit {

    override fun invoke(z: Boolean, i: Int) {
        host.mAttr.listView.list[i].value = z.toString()
    }
}

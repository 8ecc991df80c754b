/*
 * Stores a toggled boolean as its string form, "true" or "false", in the attribute entry at that
 * position.
 */
package cn.obsavan.apps.extend.mk._manban.biaoqianji

internal class AttrBoolCallback(private val owner: BiaoQianKuaiMianBan) : (Boolean, Int) -> Unit {
    override fun invoke(t1: Boolean, t2: Int) {
        val entry = owner.mAttr.listView.list.get(t2)
        entry.value = t1.toString()
    }
}

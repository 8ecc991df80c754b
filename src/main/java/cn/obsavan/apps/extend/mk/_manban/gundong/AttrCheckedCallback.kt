/*
 * Writes a toggled checkbox into the attribute row at that position as "true" or "false".
 */
package cn.obsavan.apps.extend.mk._manban.gundong

class AttrCheckedCallback(private val owner: QrGunDongMianBan):(Boolean, Int) -> Unit {
    override fun invoke(t: Boolean,position: Int) {
        val item = owner.mAttr.listView.list.get(position)
        item.value = t.toString()
    }
}

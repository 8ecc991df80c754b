/*
 * Stores a checkbox state as true or false text in the host attribute row at position.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

class ListAttrBoolSetter(
    private val host: ListAttrPanel,
): (Boolean, Int) -> Unit {
    override fun invoke(isChecked: Boolean, position: Int) {
        host.mAttr.listView.list[position].value = isChecked.toString()
    }
}

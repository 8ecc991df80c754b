/*
 * Passes the host style found at the picked position to updateStyle.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

class ListAttrRemoveCallback(
    private val host: ListAttrPanel
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        host.updateStyle(host.styles[position])
    }
}

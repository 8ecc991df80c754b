package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

/**
 * The debounced change report of a tag group: its listener gets the group's current data.
 */
internal class TagViewGroupHandlerAction(private val group: JianTagViewGroup) : () -> Unit {
    override fun invoke() {
        group.upDataListenr?.invoke(group.collectData())
    }
}

/*
 * Forwards the group's collected node to upDataListenr, but only while isInit is true.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

class UpdateCallback(private val group: JianTagViewGroup) : () -> Unit {
    override fun invoke() {
        if (!group.isInit) return
        group.upDataListenr?.invoke(group.collectData())
    }

}

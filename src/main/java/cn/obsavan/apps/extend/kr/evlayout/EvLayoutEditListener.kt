package cn.obsavan.apps.extend.kr.evlayout

import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.mk.MkListener as MkEditor
import eon.node.ContainerNode

/**
 * Every member does nothing. Both properties are always null, and no callback is ever invoked, so
 * callers never get a result.
 */
class EvLayoutEditListener : MkEditor {

    override val source: InputEditor?
        get() = null

    override fun getDefaultData(): ContainerNode?
        = null

    override fun inputText(x: Float, y: Float, def: String, callback: (String) -> Unit) {}

    override fun editText(x: Float, y: Float, text: String, callback: (String) -> Unit) {}

    override fun selectText(x: Float, y: Float, callback: (String) -> Unit) {}

}

/*
 * Implements MkListener with no effect: the source and default data are null, the selection and
 * editing prompts never call their callbacks, and the Jian context returns an empty ContainerNode
 * and empty code.
 */
package cn.obsavan.apps.extend.kr.evlayout

import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.mk.MkListener as MkEditor
import eon.node.ContainerNode
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext

class EvLayoutEditListener : MkEditor {

    override fun getSource(): InputEditor?
        = null

    override fun getDefaultData(): ContainerNode?
        = null

    override fun showFunSelect(x: Float, y: Float, def: String, callback: (String) -> Unit) {}

    override fun showStringEditView(x: Float, y: Float, text: String, callback: (String) -> Unit) {}

    override fun showVarSelect(x: Float, y: Float, callback: (String) -> Unit) {}

    /**
     * Each call creates a new anonymous context, and each getCurrentData call on it returns a new
     * ContainerNode.
     */
    override fun createJianContext(): JianEditViewContext = object : JianEditViewContext {
        override fun showInputDialog(x: Float, y: Float, name: String, nullEnabled: Boolean, valueCb: (String) -> Unit) {}
        override fun askText(s: String, callback: (String) -> Unit) {}
        override fun getCurrentData(): ContainerNode = ContainerNode()
        override fun getCode(): String = ""
    }

}

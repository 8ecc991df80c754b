/*
 * Implements MkListener on top of an MkEditorHost. Pickers and text input go through the host's
 * InputEditor, and variable lists come from the host's card data. Editor calls that pass no
 * ContainerNode fall back to the host's default data.
 */
package cn.obsavan.apps.extend.mk

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.apps.utils.DiaUtils
import eon.node.ContainerNode

/**
 * MK脚本编辑界面的监听实现，编辑源与数据由宿主提供
 */
class MkListenerImpl(val host: MkEditorHost): MkListener {

    override fun getSource(): InputEditor? {
        return host.source
    }

    override fun showFunSelect(
        x: Float,
        y: Float,
        def: String,
        callback: (String) -> Unit
    ) {
        val list = mutableListOf<String>()
        list.addAll(arrayOf("读源码", "打开", "其它"))
        DiaUtils.showRadioStrings(x, y, { which ->
            val f = list[which]
            E3FunEditUtils.createFun(x, y, host.source, f, def, callback)
        }, *list.toTypedArray())
    }

    override fun showStringEditView(x: Float, y: Float, def: String, callback: (String) -> Unit) {
        host.source.showText(x, y, def, callback)
    }

    override fun showVarSelect(x: Float, y: Float, callback: (String) -> Unit) {
        val data = host.getCardData()
        // The map keys act as a set, so a repeated name appears once, and the list follows HashMap
        // order, not card order. Only named entries without children count; for example, entries
        // a, a and a b with children give just [a].
        val list2 = HashMap<String, Int>()
        data?.dataList?.forEach {
            if (it.name.isNotEmpty() && !it.hasChild()) {
                list2[it.name] = 1
            }
        }
        val varArray = mutableListOf<String>()
        varArray.addAll(list2.keys)
        // With no variables a message is shown and the callback is never called.
        if (varArray.size == 0) {
            App.echo("未定义变量")
        } else DiaUtils.showRadioStrings(x, y, { which ->
            callback(varArray[which])
        }, *varArray.toTypedArray())
    }

    override fun createJianContext(): JianEditViewContext {
        // Adapter for the Jian editor. Input dialogs go to showStringEditView with multiLines
        // ignored, and askText opens a kind-0 editor and returns only the text. getCurrentData
        // falls back to an empty ContainerNode.
        return object : JianEditViewContext {
            override fun showInputDialog(x: Float, y: Float, str: String, multiLines: Boolean, callback: (String) -> Unit) {
                showStringEditView(x, y, str, callback)
            }

            override fun askText(str: String, callback: (String) -> Unit) {
                showEditor(CodeEditResult(0, str), null) {
                    callback.invoke(it.text)
                }
            }

            override fun getCurrentData(): ContainerNode {
                return getDefaultData() ?: ContainerNode()
            }

            override fun getCode(): String {
                // host.source is declared non-null, so getSource does not return null here.
                return getSource()!!.title
            }
        }
    }

    override fun getDefaultData() = host.getDefaultData()

    override fun showTextEditor(
        def: String,
        d: ContainerNode?,
        callback: (CodeEditResult) -> Unit
    ) {
        // A null node is replaced by the host's default data before the classification in the
        // default method runs.
        super.showTextEditor(def, d ?: getDefaultData(), callback)
    }

    override fun showEditor(
        def: CodeEditResult,
        d: ContainerNode?,
        callback: (CodeEditResult) -> Unit
    ) {
        super.showEditor(def, d ?: getDefaultData(), callback)
    }
}

/*
 * Supplies the MkListener side for a KrJian: most overrides pass straight to the interface
 * defaults, while the Jian context, the input source and the selection lists come from the owner.
 * createJianContext and getSource read owner.listener and owner.krListener, so they expect the
 * owner's init to have finished, and createJianContext throws if listener is null.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.extend.mk.MkListener as MkEditor
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.apps.utils.DiaUtils

import eon.node.ContainerNode

import jian.syntax.VarDecl

class KrJianMkListener(val owner:KrJian): MkEditor {

    override fun showTextEditor(def: String, d: ContainerNode?, callback: (CodeEditResult) -> Unit) {
        super.showTextEditor(def, d, callback)
    }

    override fun showEditor(data: CodeEditResult, d: ContainerNode?, callback: (CodeEditResult) -> Unit) {
        super.showEditor(data, d, callback)
    }

    /**
     * Returns null, so no default container is supplied.
     */
    override fun getDefaultData(): ContainerNode?
        = null

    override fun createObjectSelectDialog(): JianObjectSelectDialog {
        return super.createObjectSelectDialog()
    }

    override fun showInput(x: Float, y: Float, callback: (String) -> Unit) {
        super.showInput(x, y, callback)
    }


    override fun createJianContext(): JianEditViewContext {
        return owner.listener!!
    }

    override fun getSource(): InputEditor {
        return owner.krListener
    }

    override fun showFunSelect(
        x: Float,
        y: Float,
        def: String,
        callback: (String) -> Unit
    ) {
        // The three fixed names are shown as a radio list; the chosen index picks the name passed
        // to E3FunEditUtils.createFun, along with def and the callback.
        var funs = arrayListOf<String>()
        funs.addAll(listOf("读源码","打开","其它"))
        DiaUtils.showRadioStrings(x,y,{
        E3FunEditUtils.createFun(x,y,getSource(),funs[it],def,callback)
        }, *funs.toTypedArray())
    }

    override fun showVarSelect(x: Float, y: Float, callback: (String) -> Unit) {
        val ls2 = ArrayList<String>()
        // Only top-level VarDecl lines count; variables inside nested blocks are not listed.
        val ds = owner.jianView.collectData()
        ds.lines.forEach {
            if (it is VarDecl) {
                ls2.add(it.varName)
            }
        }

        // With no variables, a message is echoed and the callback is never called.
        if(ls2.size == 0) {
            App.echo("未定义变量")
            return
        } else {
            DiaUtils.showRadioStrings(x, y,{
                callback.invoke(ls2[it])
            }, *ls2.toTypedArray()) // 传递数组
        }
    }


    override fun showStringEditView(x: Float, y: Float, text: String, callback: (String) -> Unit) {
        // Text editing is routed to the owner's krListener through showText.
        getSource().showText(x,y,text,callback)
    }

}

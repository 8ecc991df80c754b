/*
 * Shows a JianObjSelectView in a popup near a screen point and hands each pick back to the
 * caller's callback. show builds the view and opens it through Widget.showUDialog. Inside the
 * dialog block, it wires a SelectDialogCallback that gives the view the edit context and forwards
 * onSelected. complete dismisses the dialog and unhooks the listener. The view then loads cData
 * for the given type and is pointed at the current node, if there is one.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.content.Context
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import eon.node.ContainerNode
import jian.syntax.NameNode
import jian.syntax.NamedCall
import jian.syntax.ScriptNode
import cn.obsavan.toolutils.ViewUtils

class JianObjectSelectDialog(val context: Context,
                             val dialogType:Int,
                             val editContext: JianEditViewContext) {
    /**
     * py lifts the popup by 50dp only when the touch is more than 60dp from the top. At 3x
     * density, y=400px gives py=250px, while y=100px stays at 100 because 100 is not above 180.
     */
    fun show(x:Float,y:Float,curObj:ScriptNode?,cData: ContainerNode, type:Int, callback: (ScriptNode,ScriptNode?)->Unit) {
        // move the popup up a little when there is room above the touch point
        val py = if(y > ViewUtils.dpToPx(60)) y - ViewUtils.dpToPx(50) else y
        val view= JianObjSelectView(context)
        // The width comes from Widget.resolveSize applied to dialogType. The one shown caller
        // passes AppData.screenWidth as dialogType.
        Widget.showUDialog(view,x,py,Widget.resolveSize(dialogType,-7),-2){ dialog ->
            view.setListener(object: SelectDialogCallback {
                override fun getEditContext(): JianEditViewContext = this@JianObjectSelectDialog.editContext
                override fun onSelected(scope: ScriptNode,value: ScriptNode?) {
                    callback.invoke(scope,value)
                }
                override fun complete() {
                    dialog.dismiss()
                    view.setListener(null)
                }
            })
            // The container data is loaded before the current node is applied, so any preselection
            // acts on data already in the view.
            view.showData(cData,type)
            // A NamedCall or NameNode whose name starts with "." (such as ".a.b") goes to
            // parseAndShow as raw text. Every other non-null node goes to handleObj, and a null
            // curObj leaves the view without a preselection.
            when(curObj){
                is NamedCall ->{
                    if(curObj.name.startsWith(".")) {
                        view.parseAndShow(curObj.name)
                    } else {
                        view.handleObj(curObj)
                    }
                }
                is NameNode ->{
                    if(curObj.name.startsWith(".")) {
                        view.parseAndShow(curObj.name)
                    } else {
                        view.handleObj(curObj)
                    }
                }
                else -> {
                    if(curObj !=null) view.handleObj(curObj)
                }
            }
        }
    }
}

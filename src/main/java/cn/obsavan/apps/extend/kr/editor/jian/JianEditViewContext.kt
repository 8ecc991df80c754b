/*
 * Defines the hooks an editor view offers to script nodes: input dialogs, the current container
 * and code, and insert and remove callbacks with default bodies. insertNode forwards only
 * BlockNode data to insertStatement, whose default passes the block straight to the callback.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import cn.obsavan.apps.App
import eon.node.ContainerNode
import jian.syntax.BlockNode
import jian.syntax.ScriptNode

interface JianEditViewContext {
    fun showInputDialog(x: Float, y: Float, name: String, nullEnabled: Boolean, valueCb: (String) -> Unit)
    fun askText(s: String, callback: (String) -> Unit)
    
    fun getCurrentData(): ContainerNode  // 当前包含对象
    fun getCode(): String
    
    // 插入指令, 语句类型的数据交给 insertStatement 处理
    fun insertNode(
        x: Float, y: Float, 
        superData: ContainerNode, data: ScriptNode,
        callback: (ScriptNode) -> Unit
    ) {
        App.runWithActivity { 
            // Non-block nodes match no branch here, so their callback is never invoked.
            if (data is BlockNode)
                insertStatement(x, y, superData, data) { callback(it) }
        }
    }
    
    // 插入语句
    fun insertStatement(
        x: Float, y: Float, 
        superData: ContainerNode, data: BlockNode,
        callback: (BlockNode) -> Unit
    ) {
        callback(data)
    }
    
    // 删除指令
    fun onRemoved(superData: ContainerNode, obj: BlockNode, callback: (BlockNode?) -> BlockNode) {
        App.echo("删了什么鬼东西了bbb")
    }
}

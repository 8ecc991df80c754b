/*
 * Holds a script container's declarations sorted by kind and merges them up a chain of parent
 * containers. addChildren fills funcs, props and refs from a block's lines, and each collect
 * method returns this node's own entries followed by those of every ancestor. Nearer declarations
 * come first, and duplicates across levels are kept. Nothing in this class fills inits or raws;
 * the collect methods only read them.
 */
package eon.node

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import jian.syntax.BlockNode
import jian.syntax.EventNode
import jian.syntax.FunctionNode
import jian.syntax.ImportNode
import jian.syntax.ParamDef
import jian.syntax.ScriptNode
import jian.syntax.VarDecl

open class ContainerNode : ScriptNode() {
    var parent : ContainerNode? = null
    var props = ArrayList<VarDecl>()
    var funcs = ArrayList<FunctionNode>()
    var inits = ArrayList<EventNode>()
    var refs = ArrayList<ImportNode>()
    var raws = ArrayList<ParamDef>()

    fun addChildren(block: BlockNode): ContainerNode {
        // Clears funcs, props and refs first, so a repeat call replaces rather than appends. inits
        // and raws are left as they are, and lines of any other kind are skipped.
        clearLists()
        for(d in block.lines) {
            when(d) {
                is FunctionNode -> {
                    funcs.add(d)
                }
                is VarDecl -> {
                    props.add(d)
                }
                is ImportNode -> {
                    refs.add(d)
                }
            }
        }
        return this
    }

    fun addFunc(enFun: FunctionNode) {
        funcs.add(enFun)
    }

    fun addProp(obj: VarDecl) {
        props.add(obj)
    }

    fun collectInits(): List<EventNode> {
        val list = ArrayList<EventNode>()
        list.addAll(inits)
        // Ancestor entries are appended after this node's own, so a node with parent and
        // grandparent yields own, then parent, then grandparent entries.
        parent?.collectInits()?.let {
            list.addAll(it)
        }
        return list
    }

    open fun collectFuncs(): List<FunctionNode> {
        val list = ArrayList<FunctionNode>()
        list.addAll(funcs)
        parent?.collectFuncs()?.let {
            list.addAll(it)
        }
        return list
    }

    fun collectRefs(): List<ImportNode> {
        val list = ArrayList<ImportNode>()
        list.addAll(refs)
        parent?.collectRefs()?.let {
            list.addAll(it)
        }
        return list
    }

    open fun collectProps(): List<VarDecl> {
        val list = ArrayList<VarDecl>()
        // Each raw parameter becomes a new VarDecl with only name and type set, built again on
        // every call and placed before the declared props.
        for(p in raws) {
            list.add(VarDecl().also {
                it.varName=p.paramName
                it.varType=p.paramType
            })
        }
        list.addAll(props)
        parent?.collectProps()?.let {
            list.addAll(it)
        }
        return list
    }

    override fun toStr(lev: Int, tabStr: String): String {
        return ""
    }

    fun clearLists(): ContainerNode {
        funcs.clear()
        props.clear()
        refs.clear()
        return this
    }

    override fun pEex(obj: EONObj) {

    }

    override fun toEex(obj: EONObj) {

    }
}

/*
 * Holds one node of a variable tree, with name, value, tips and type fields, and child nodes whose
 * level and end flags are set as they are added.
 */
package cn.obsavan.apps.extend.kr.mk_card

import java.io.Serializable

class MkVarListItem: Serializable {
    constructor(){

    }
    constructor(name:String, valueType:Int=5, tips:String=""){
        this.name = name
        this.valueType = valueType
        this.tips = tips
    }
    constructor(type:Int,name:String,valueType:Int=5){
        this.type = type
        this.name = name
        this.valueType = valueType
    }
    var isEOF = false
    var level = 0
    var name = ""
    var value = ""
    var tips = ""
    var type=0

    var parentIsEof = true
    var valueType = 0

    var child:MutableList<MkVarListItem>? = null

    /**
     * Only the newest child keeps isEOF true. For example, adding A then B under a level-0 item
     * gives both level 1, with B.isEOF true and A.isEOF false. parentIsEof copies this item's
     * isEOF at that moment.
     */
    fun addChild(c: MkVarListItem) {
        if(child == null){
            child = mutableListOf()
        }
        c.isEOF = true
        c.parentIsEof = isEOF
        c.level = level + 1
        child!!.add(c)
        if(child!!.size > 1){
            child!![child!!.size - 2].isEOF = false
            child!![child!!.size - 2].parentIsEof = isEOF
        }
    }

    val childList: MutableList<MkVarListItem> get() {
        if(child == null)child = mutableListOf()
        return child!!
    }

    fun hasChild():Boolean{
        return child != null
    }
}

/*
 * A serializable row model for the editable list, where type is reported as the item type that
 * picks the row layout. The constructors fill the same fields in different orders and turn null
 * strings into empty ones, while hint stays nullable. Boolean values are stored as the text "true"
 * or "false".
 */
package cn.nr19.u.view.list.list_ed

import adapter.MultiItemEntity
import java.io.Serializable

class EdListItem (): MultiItemEntity,Serializable {

    override fun getItemType(): Int {
        return type
    }

    var name=""
    var sign=""
    var value=""
    var type=0

    var img=""
    var hint:String?=null

    var valueType=0

    /**
     * Here sign copies name, as in the (type, name) form below.
     */
    constructor(type:Int,name:String?,value: String?,hint: String?=null):this(){
        this.type=type
        this.name=name ?:""
        this.sign=name ?:""
        this.value=value ?:""
        this.hint=hint
    }

    constructor(type:Int,name: String):this(){
        this.type=type
        this.name=name
        this.sign=name
    }

    /**
     * A call with three strings lands here rather than on the defaulted overloads, because Kotlin
     * prefers a match that uses no default arguments.
     */
    constructor(sign: String?, name: String?, value: String?):this(){
        this.type=0
        this.sign=sign ?: ""
        this.name=name ?: ""
        this.value=value ?: ""
    }

    constructor(sign: String?, name: String?, value: String?, type: Int,valuetype:Int=0):this(){
        this.sign=sign ?: ""
        this.name=name ?: ""
        this.value=value ?: ""
        this.type=type
        this.valueType=valuetype
    }

    constructor(sign: String?, name: String?, value: String?,hint:String?,type: Int=0):this(){
        this.type=type
        this.sign=sign ?: ""
        this.name=name ?: ""
        this.value=value ?: ""
        this.hint=hint
    }

    constructor(sign: String?, name: String?,type: Int):this(){
        this.sign=sign ?: ""
        this.name=name ?: ""
        this.type=type
    }
    constructor(sign: String?, name: String?):this(){
        this.sign=sign ?: ""
        this.name=name ?: ""
    }

    constructor(sign: String?, name: String?, value: Boolean,type: Int):this(){
        this.sign=sign ?: ""
        this.name=name ?: ""
        this.value=value.toString()
        this.type=type
    }

    /**
     * Here sign stays empty.
     */
    constructor(name :String):this(){
        this.name=name
        type=0
    }

    /**
     * This form is fixed to type 14 with an empty sign.
     */
    constructor(name :String, value : Boolean):this(){
        sign=""
        type=14
        this.name=name
        this.value=value.toString()
    }

    companion object

}

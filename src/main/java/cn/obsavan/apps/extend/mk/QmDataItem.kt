/*
 * List entry for the multi-type adapter that holds an EONObj's values as strings in insertion
 * order. Values longer than 50000 characters are stored as the result of Mg.newTmpSign, and gStr
 * passes each value through Mg.resolveSign on read.
 */
package cn.obsavan.apps.extend.mk

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.luyou.Mg
import adapter.MultiItemEntity as MultiTypeItem
import java.io.Serializable

class QmDataItem() : MultiTypeItem, Serializable {
    /**
     * 内部数据存储
     */
    var datas = LinkedHashMap<String, String>()

    var type = 0

    var sel = false

    constructor(qmEon: EONObj) : this(){
        for ((k, v0) in qmEon.datas) {
            var v = v0.toString()
            if (v.length > 50000) {
                v = Mg.newTmpSign(v)
            }

            datas[k] = v
        }
    }

    fun gStr(key: String): String? {
        val a = datas[key]
        return if (a != null) Mg.resolveSign(a) else null
    }

    var itemHeight = 0

    /**
     * 列表项类型
     */
    override fun getItemType(): Int {
        return type
    }

    val stringMap: LinkedHashMap<String, String>
        get() = datas

    /**
     * The stored strings are copied as they are, without going through resolveSign.
     */
    fun toEon(): EONObj {
        val qmEon = EONObj()
        qmEon.datas.putAll(datas)
        return qmEon
    }
}

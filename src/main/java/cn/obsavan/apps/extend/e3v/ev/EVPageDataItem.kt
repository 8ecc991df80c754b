/*
 * Keeps a numbered record with an EONObj payload. It is built either from an id plus payload text
 * or from whole record text. toString writes it in the id/data shape that the single-string
 * constructor reads. Parse failures are printed and leave the defaults in place.
 */
package cn.obsavan.apps.extend.e3v.ev

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj

import java.io.Serializable

class EVPageDataItem : Serializable {
    /**
     * 数据ID
     */
    var id: Int = 0

    var data = EONObj()

    constructor()
    constructor(qlid: Int, data: String) {
        id = qlid
        try {
            this.data = EONObj(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    constructor(str: String) {
        try {
            val json = EONObj(str)

            // A missing id falls back to 0.
            this.id = json.getInt("id") ?: 0
            val data = json.getEONObj("data")
            if (data != null){
                // Entries are copied into the existing payload object rather than replacing it.
                this.data.datas.putAll(data.datas)
            }
        }catch (e: Exception){
            e.printStackTrace()
            App.echo("解析失败")
        }
    }

    operator fun get(k: String): Any? {
        return data.get(k)
    }

    fun getUrlPar(): String = data.toStr(0)

    override fun toString(): String {
        val ret = EONObj()
        ret.put("id",id)
        ret.put("data", data)

        return ret.toString()
    }
}

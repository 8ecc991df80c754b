/*
 * Stores key-value data in an insertion-ordered map and normalises script value keys before use.
 * put and get pass keys through gJavaTypeData, so a StringValue, NumberValue or BoolValue key
 * matches its plain Java value. getBoolear and getFloat look up a String key directly and convert
 * the stored value.
 */
package cn.obsavan.apps.extend.e3.eobj.dataobj

import cn.obsavan.toolutils.StringUtils
import eon.value.BoolValue
import eon.value.NullValue
import eon.value.NumberValue
import eon.value.StringValue
import java.io.Serializable

class EKey2Value: Serializable {
    /**
     * The LinkedHashMap iterates in insertion order, and replacing the value of an existing key
     * keeps that key's position.
     */
    val datas = LinkedHashMap<Any,Any>()

    // Unwraps script value objects into the plain Java values used as map keys
    fun gJavaTypeData(key: Any): Any {
        when (key) {
            is StringValue -> {
                return key.value
            }
            is NumberValue -> {
                // A String number becomes a Double if it contains a dot and an Int otherwise. The
                // result is written back into the key, so later calls take the Int or Double
                // branch. "3" gives Int 3 and "3.0" gives Double 3.0, and these are different map
                // keys.
                when (val v = key.value) {
                    is String -> {
                        val n = if (v.contains("."))
                            StringUtils.toDouble(v)
                        else
                            StringUtils.toInt(v)
                        key.value = n
                        return n
                    }
                    is Int -> {
                        return v
                    }
                    is Double -> {
                        return v
                    }
                    is Float -> {
                        return v
                    }
                }
                return 0
            }
            is BoolValue -> {
                return key.value
            }
        }
        return key
    }
    fun boolear(key: String, def: Boolean): Boolean {
        return getBoolear(key, false)?:def
    }

    operator fun get(key: Any): Any {
        return datas[gJavaTypeData(key)]?:NullValue()
    }

    fun getBoolear(key: String, qiangzhi: Boolean = false): Boolean? {
        // A stored Int counts as true only when it equals 1.
        val d = datas[key] ?: return null
        if(d is Boolean) return d
        if(d is Int) return d == 1
        if(qiangzhi == true){
            return d.toString() == "true"
        }
        return null
    }

    fun getFloat(key: String, qiangzhi: Boolean = false): Float? {
        val d = datas[key] ?: return null
        if(d is Float) return d
        if(d is Int) return d.toFloat()
        if(qiangzhi == true){
            return d.toString().toFloat()
        }
        return null
    }

    fun put(key: Any, v: Any?): EKey2Value {
        // A null value removes the entry instead of storing null, and returning this lets calls
        // chain.
        if(v == null){
            datas.remove(gJavaTypeData(key))
        }else{
            datas[gJavaTypeData(key)] = v
        }
        return this
    }

}

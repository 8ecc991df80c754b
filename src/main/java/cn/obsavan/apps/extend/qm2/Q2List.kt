package cn.obsavan.apps.extend.qm2

import com.google.gson.Gson

import java.io.Serializable

class Q2List : Serializable{
    var type  = 0
    var target = ""

    var max = 0

    var flow = false

    var headMou: String? = null

    var rd  = 0

    var row = 1
    var desc = false

    var imgWidth = 0
    var imgHeight = 0
    var imgHeader:String? = null

    var btNext = false
    /**
     * Gson serializes every field by reflection and, by default, leaves null headMou or imgHeader
     * out of the JSON.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }
    companion object {
        /** The list settings stored as JSON in an item's attr; empty or broken text gives defaults. */
        @JvmStatic
        fun fromJson(json: String?): Q2List = try {
            com.google.gson.Gson().fromJson(json, Q2List::class.java) ?: Q2List()
        } catch (e: Exception) {
            Q2List()
        }
    }
}

package jsonutil

import org.json.JSONObject

/**
 * JSON reads that blankj's JsonUtils keeps private or lacks; its public ones are used directly.
 */
object JsonUtils {

    /** obj's value for key as type 1 (Int) or 2 (Long), other types as text; defaultValue when unreadable. */
    @JvmStatic
    fun getValue(obj: JSONObject?, key: String, defaultValue: Any, type: Int): Any = try {
        when (type) {
            1 -> obj!!.getInt(key)
            2 -> obj!!.getLong(key)
            else -> obj!!.getString(key)
        }
    } catch (e: Exception) {
        defaultValue
    }

    /** An item's attribute text as JSON; empty or broken text gives an empty object. */
    @JvmStatic
    fun parseAttr(attr: String?): JSONObject = try {
        if (attr.isNullOrEmpty()) JSONObject() else JSONObject(attr)
    } catch (e: Exception) {
        JSONObject()
    }
}

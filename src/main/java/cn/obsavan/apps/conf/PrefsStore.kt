/*
 * Reads and writes single values in the private SharedPreferences file named by tag, fetching that
 * file from the app context on every call.
 */
package cn.obsavan.apps.conf

import android.annotation.SuppressLint
import android.content.Context

import cn.obsavan.apps.App

class PrefsStore(val tag: String) {
    /**
     * Returns the stored int or the given default; if reading throws, such as when the key holds
     * another type, the key is removed and the default returned, so later reads return the
     * default.
     */
    @SuppressLint("CommitPrefEdits")
    fun getInt3(s: String?, i: Int): Int {
        var i = i
        try {
            i = App.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).getInt(s, i)
        } catch (e: Exception) {
            App.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).edit().remove(s).apply()
        }
        return i
    }

    /**
     * Same recovery as getInt3, applied to booleans.
     */
    @SuppressLint("CommitPrefEdits")
    fun getBoolean3(s: String?, b: Boolean): Boolean {
        var b = b
        try {
            b = App.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).getBoolean(s, b)
        } catch (e: Exception) {
            App.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).edit().remove(s).apply()
        }
        return b
    }

    /**
     * Writes asynchronously through apply().
     */
    @SuppressLint("CommitPrefEdits")
    fun putBoolean(key: String?, value: Boolean) {
        try {
            App.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).edit().run {
                putBoolean(key, value)
                apply()
            }
        } catch (e: Exception) {
            App.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).edit().remove(key)
        }
    }


}

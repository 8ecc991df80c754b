/*
 * Holds navigation settings as integer fields plus a list of page events. saveConfig writes the
 * whole object as Gson JSON to the prefs under the key "mfpNavConfig".
 */
package cn.obsavan.theme.mfp.nav

import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.PageEvent
import com.google.gson.Gson
import java.io.Serializable

class MfpNavConfig : Serializable { //将配置存一个对象里面，保存在prefs
    var f1 = 0
    var f2 = 0
    var f3 = 0
    var f4 = 0

    var u1 = 0
    var u2 = 0
    var u3 = 0
    var u4 = 0

    var v1 = 0
    var v2 = 0
    var v3 = 0
    var v4 = 0
    var v5 = 0

    /**
     * The list starts empty and is written to the JSON together with the integer fields.
     */
    var event = mutableListOf<PageEvent>()

    var f0 = 32

    fun saveConfig()
    {
        SetupPrefs.putString("mfpNavConfig",Gson().toJson(this))
    }

    companion object {
    }

}

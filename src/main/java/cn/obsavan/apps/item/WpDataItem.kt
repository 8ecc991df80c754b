package cn.obsavan.apps.item

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import com.blankj.utilcode.util.GsonUtils
import java.io.Serializable

class WpDataItem: Serializable {
    var data : MutableList<List<OItem>> = ArrayList()
    var cur : Int = 0
    var curp: Int = 0

    /**
     * The JSON of this item is written under "curLoadData" inside App.runOnFixedThread.
     */
    fun save() {
        App.runOnFixedThread {
            SetupPrefs.putString("curLoadData", GsonUtils.toJson(this))
        }
    }

    companion object {
    }
}

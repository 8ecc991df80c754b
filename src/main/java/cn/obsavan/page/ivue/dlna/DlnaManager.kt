package cn.obsavan.page.ivue.dlna

import android.content.Context
import cn.obsavan.apps.App
import org.fourthline.cling.model.meta.Device

/**
 * The media renderers found on the network. Discovery goes through the Cling stand-in, which finds
 * none, so a search ends at once with no device.
 */
class DlnaManager private constructor() {
    val devices = ArrayList<Device<*, *, *>>()

    /** Called with true when a device comes online, with false when one goes away or a search ends. */
    var callback: ((Boolean, Device<*, *, *>?) -> Unit)? = null

    fun getCount(): Int = devices.size

    fun search() {
        App.post { callback?.invoke(false, null) }
    }

    companion object {
        private val instance by lazy { DlnaManager() }

        @JvmStatic
        fun getInstance(context: Context?): DlnaManager = instance
    }
}

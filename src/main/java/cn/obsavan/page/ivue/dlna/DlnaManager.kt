package cn.obsavan.page.ivue.dlna

import android.content.Context
import cn.obsavan.apps.App
import org.fourthline.cling.Main
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device

/** The media renderers found on the network (through the Cling stand-in) and the control point that drives them. */
class DlnaManager private constructor() {
    val devices = ArrayList<Device<*, *, *>>()
    val controlPoint: ControlPoint = Main.CONTROL_POINT

    /** Called with true when a device comes online, with false when one goes away or a search ends. */
    var callback: ((Boolean, Device<*, *, *>?) -> Unit)? = null

    fun getCount(): Int = devices.size

    fun search() {
        App.post {
            Main.search().filter { it !in devices }.forEach {
                devices.add(it)
                callback?.invoke(true, it)
            }
            callback?.invoke(false, null)
        }
    }

    companion object {
        private val instance by lazy { DlnaManager() }

        @JvmStatic
        fun getInstance(context: Context?): DlnaManager = instance
    }
}

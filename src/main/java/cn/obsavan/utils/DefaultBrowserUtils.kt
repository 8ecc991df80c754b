package cn.obsavan.utils

import android.content.Intent
import android.provider.Settings
import app.tasks.HostContext

/** How the default-browser choice is reached on a phone brand. */
object DefaultBrowserUtils {
    private val vendorScreens = setOf("xiaomi", "huawei", "vivo", "oppo", "samsung", "meizu")

    /** "openSettinggType" where the brand has its own default-apps screen, else "browsable". */
    fun getSettingType(brand: String): String = if (brand in vendorScreens) "openSettinggType" else "browsable"

    fun openDefaultAppSettings(host: HostContext) {
        host.startActivityForResult(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), 100)
    }
}

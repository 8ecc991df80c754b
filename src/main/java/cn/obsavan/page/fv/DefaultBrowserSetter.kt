/*
 * Sends the user to a screen where the default browser can be chosen, picking the route from the
 * device brand and the Android SDK level. The brand is first folded into one of a few family
 * names. DefaultBrowserUtils.getSettingType then decides between opening a system settings screen
 * directly and starting a VIEW intent on the mbrowser:home URI. Any Exception thrown inside is
 * caught, logged and shown to the user as a formatted error text naming the app.
 */
package cn.obsavan.page.fv

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.tasks.HostContext
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DefaultBrowserUtils
import cn.obsavan.jusou.R
import java.util.Locale

// ── 默认浏览器设置回调 ────────────────────────────────
/**
 * 设置默认浏览器回调
 * 根据不同品牌打开不同设置界面
 */
object DefaultBrowserSetter : (HostContext) -> Unit {
    override fun invoke(host: HostContext) {
        try {
            // Lowercased so that, for example, "Xiaomi" or "HONOR" match the branch labels below;
            // a brand that is not listed leaves s as "other".
            val type = Build.BRAND.lowercase(Locale.getDefault())
            var s = "other"
            when (type) {
                "redmi", "xiaomi" -> s = "xiaomi"
                "huawei", "honor" -> s = "huawei"
                "vivo" -> s = "vivo"
                "oppo", "realme" -> s = "oppo"
                "samsung" -> s = "samsung"
                "meizu" -> s = "meizu"
                "google" -> s = "google"
            }
            val type2 = DefaultBrowserUtils.getSettingType(s)
            // Only the exact string "openSettinggType" selects the direct settings route; any
            // other result takes the VIEW intent in the else branch.
            if ("openSettinggType" == type2) {
                val i: Intent
                // Brands without a branch here, such as "google" or "other", start nothing on this
                // route.
                when (s) {
                    "samsung" -> {
                        i = Intent("/")
                        // On SDK 29 and above the permission controller's default app list is the
                        // target; below that it is the settings app's advanced apps screen.
                        val ab: ComponentName?
                        if (Build.VERSION.SDK_INT >= 29) {
                            ab = ComponentName("com.samsung.android.permissioncontroller", "com.android.packageinstaller.role.ui.DefaultAppListActivity")
                        } else {
                            ab = ComponentName("com.android.settings", "com.android.settings.Settings\$AdvancedAppsActivity")
                        }
                        i.component = ab
                        // Launched for a result with request code 100, the same code the Huawei
                        // and Meizu routes use.
                        host.startActivityForResult(i, 100)
                    }
                    "vivo", "oppo", "xiaomi" -> {
                        DefaultBrowserUtils.openDefaultAppSettings(host)
                    }
                    "huawei" -> {
                        // Huawei opens the role list only on SDK 29 and the shared default-app
                        // settings only on SDK 27 or 24; on any other level nothing is started.
                        if (Build.VERSION.SDK_INT == 29) {
                            i = Intent("/")
                            i.component = ComponentName("com.android.permissioncontroller", "com.android.packageinstaller.role.ui.DefaultAppListActivity")
                            host.startActivityForResult(i, 100)
                        } else if (Build.VERSION.SDK_INT == 27 || Build.VERSION.SDK_INT == 24) {
                            DefaultBrowserUtils.openDefaultAppSettings(host)
                        }
                    }
                    "meizu" -> {
                        i = Intent("/")
                        var ab: ComponentName? = null
                        when {
                            // Meizu targets the role list on SDK 29 and the advanced apps screen
                            // on SDK 28.
                            Build.VERSION.SDK_INT == 29 -> ab = ComponentName("com.android.permissioncontroller", "com.android.packageinstaller.role.ui.DefaultAppListActivity")
                            Build.VERSION.SDK_INT == 28 -> ab = ComponentName("com.android.settings", "com.android.settings.Settings\$AdvancedAppsActivity")
                        }
                        i.component = ab
                        host.startActivityForResult(i, 100)
                    }
                }
            } else {
                // This fallback route starts a browsable, default-category VIEW intent on the
                // mbrowser:home URI instead of a settings screen.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mbrowser:home"))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("test", "test")
                host.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The string resource is a format pattern that is filled with the app name.
            DiaUtils.showText(String.format(host.getString(R.string.设置默认浏览器失败), host.getString(R.string.app_name)))
        }
    }
}

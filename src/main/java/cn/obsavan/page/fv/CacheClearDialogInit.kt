/*
 * Wires the confirm and cancel buttons of the cache dialog. Confirm runs clearBrowsingData, which
 * reads four checkboxes in the inflated view and clears the matching data from both the
 * android.webkit engine and the com.tencent.smtt engine. Each checkbox picks one group of steps on
 * its own. Temporary WebView instances are created only to reach per-instance clear methods.
 */
package cn.obsavan.page.fv

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.CheckBox
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.utils.FileUtils
import com.bumptech.glide.Glide
import com.tencent.smtt.sdk.QbSdk

class CacheClearDialogInit(
    val contentView: View,
    val page: FvSetUI
): (Dialog, Activity) -> Unit {
    /**
     * Both listeners are set before the dialog is shown, so the buttons already work when it first
     * appears.
     */
    override fun invoke(t1: Dialog, t2: Activity) {
        contentView.findViewById<View>(R.id.enter).setOnClickListener {
            clearBrowsingData(t1, t2, contentView, page, it)
        }
        contentView.findViewById<View>(R.id.cancel).setOnClickListener { dismissDialog(t1, it) }
        t1.show()
    }

    companion object {

        fun dismissDialog(dia: Dialog, view: View) {
            dia.dismiss()
        }

        fun clearBrowsingData(
            dia: Dialog,
            activity: Activity,
            view: View,
            page: FvSetUI,
            view1: View
        ) {
            // The dialog is dismissed first, before any clearing starts.
            dia.dismiss()
            // Some clear methods exist only on WebView instances, so one WebView of each engine is
            // built here. Both are destroyed at the end whichever boxes were checked.
            val lutilswebView = WebView(activity)
            val tbsWebView = com.tencent.smtt.sdk.WebView(activity)
            if (view.findViewById<CheckBox>(R.id.cache).isChecked) {
                lutilswebView.clearCache(true)
                lutilswebView.clearMatches()
                lutilswebView.clearHistory()
                QbSdk.clearAllWebViewCache(activity, true)
                // Glide's clearDiskCache must not run on the main thread, so it runs in the block
                // given to App.runOnFixedThread, together with deleting the external cache
                // directory.
                App.runOnFixedThread {
                    val externalCacheDir = activity.externalCacheDir
                    // externalCacheDir is null when external storage is unavailable, and then only
                    // the Glide disk cache is cleared.
                    if (externalCacheDir != null) {
                        com.blankj.utilcode.util.FileUtils.delete(externalCacheDir)
                    }
                    Glide.get(activity).clearDiskCache()
                }
            }
            if (view.findViewById<CheckBox>(R.id.form).isChecked) {
                lutilswebView.clearFormData()
                tbsWebView.clearFormData()
                WebStorage.getInstance().deleteAllData()
                WebViewDatabase.getInstance(page.context).apply {
                    clearFormData()
                    clearHttpAuthUsernamePassword()
                }
                WebViewDatabase.getInstance(page.context).apply {
                    clearFormData()
                    clearHttpAuthUsernamePassword()
                }
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                GeolocationPermissions.getInstance().clearAll()
            }
            // A null callback means nothing waits for the cookie removal to finish. Web storage is
            // cleared here as well, so checking only the cookie box also empties WebStorage.
            if (view.findViewById<CheckBox>(R.id.ccookie).isChecked) {
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookies(null)
                WebStorage.getInstance().deleteAllData()
                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
            }
            if (view.findViewById<CheckBox>(R.id.ssl).isChecked) {
                lutilswebView.clearSslPreferences()
                tbsWebView.clearSslPreferences()
            }
            lutilswebView.destroy()
            tbsWebView.destroy()
            // The confirmation message follows the steps that run directly on this call.
            App.echo("清理完毕")
        }
    }
}

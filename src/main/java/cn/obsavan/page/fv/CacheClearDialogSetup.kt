/*
 * Wires the confirm and cancel buttons of a browsing-data clearing dialog, then shows it. On
 * confirm the dialog is dismissed, and each checked box in the content view picks one kind of data
 * to wipe: caches, form data, cookies, SSL preferences or on-disk kernel files, for both the
 * platform WebView and the com.tencent.smtt.sdk one. Two throwaway WebView instances serve the
 * per-instance clear calls and are destroyed before kernel files are removed. Cancel only
 * dismisses.
 */
package cn.obsavan.page.fv

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.CheckBox
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.CacheSql
import cn.obsavan.jusou.R
import cn.obsavan.utils.FileUtils
import com.bumptech.glide.Glide
import com.tencent.smtt.sdk.QbSdk
import java.io.File
import org.litepal.LitePal

class CacheClearDialogSetup(
    private val contentView: View,
    private val setupPage: SetupPage
) : (Dialog, Activity) -> Unit {

    /**
     * p1 is the dialog built around contentView; listeners are attached before show() so both
     * buttons work as soon as it appears.
     */
    override fun invoke(p1: Dialog, p2: Activity) {
        contentView.findViewById<View>(R.id.enter)
            .setOnClickListener(CacheClearListener(p1, p2, contentView, setupPage))
        contentView.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener(p1))

        p1.show()
    }

    /**
     * Keeps the dialog, activity and checkbox-bearing view so clickEnter reads the checkbox states
     * at click time, not at build time.
     */
    class CacheClearListener(
        private val dialog: Dialog,
        private val activity: Activity,
        private val contentView: View,
        private val setupPage: SetupPage
    ) : View.OnClickListener {

        override fun onClick(p0: View?) {
            clickEnter(
                dialog,
                activity,
                contentView,
                setupPage,
                p0
            )
        }
    }

    class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(p0: View?) {
            clickCancel(dialog, p0)
        }
    }

    companion object {

        /**
         * Boxes are read one by one when confirm is clicked and unchecked ones skip their block.
         * With none checked, the dialog is dismissed, the temporary views are created and
         * destroyed, and the completion message still shows.
         */
        fun clickEnter(
            dialog: Dialog,
            activity: Activity,
            contentView: View,
            setupPage: SetupPage,
            clickedView: View?
        ) {
            dialog.dismiss()
            // Neither view is ever shown; both exist only to reach methods that need an instance,
            // such as clearCache and clearSslPreferences.
            val webView = WebView(activity)
            val x5web = com.tencent.smtt.sdk.WebView(activity)
            //清除网页访问留下的缓存
            if (contentView.findViewById<CheckBox>(R.id.cache).isChecked) {
                webView.clearCache(true)
                webView.clearMatches()
                webView.clearHistory()
                QbSdk.clearAllWebViewCache(activity, true)
                // File deletion, the database wipe and Glide's disk cache removal are handed to
                // App.runOnFixedThread; Glide requires clearDiskCache to run off the main thread.
                App.runOnFixedThread {
                    // externalCacheDir is null when external storage is unavailable, and the safe
                    // call then skips that deletion.
                    activity.externalCacheDir?.run {
                        com.blankj.utilcode.util.FileUtils.delete(this)
                    }
                    com.blankj.utilcode.util.FileUtils.delete(AppData.cacheDir)
                    // With no conditions, deleteAll removes every CacheSql row.
                    LitePal.deleteAll(CacheSql::class.java)
                    Glide.get(activity).clearDiskCache()
                }
            }
            //清理表单数据
            if (contentView.findViewById<CheckBox>(R.id.form).isChecked) {
                webView.clearFormData()
                x5web.clearFormData()
                WebStorage.getInstance().deleteAllData()

                WebViewDatabase.getInstance(setupPage.context).run {
                    clearFormData()
                    clearHttpAuthUsernamePassword()
                }

                WebViewDatabase.getInstance(setupPage.context).run {
                    clearFormData()
                    clearHttpAuthUsernamePassword()
                }
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
            }
            //清除cookie
            if (contentView.findViewById<CheckBox>(R.id.ccookie).isChecked) {
                // A null callback means no notice is given when removal finishes.
                CookieManager.getInstance().removeAllCookies(null)
                WebStorage.getInstance().deleteAllData()
                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
            }
            //清除SSL
            if (contentView.findViewById<CheckBox>(R.id.ssl).isChecked) {
                webView.clearSslPreferences()

                x5web.clearSslPreferences()
            }
            webView.destroy()

            x5web.destroy()

            //清除x5内核文件
            if (contentView.findViewById<CheckBox>(R.id.x5).isChecked) {
                for (x5 in listOf(
                    "app_tbs",
                    "app_tbs_64",
                    "app_tbs_common_share"
                )) {
                    // filesDir.parent is the app data directory: if filesDir is
                    // /data/data/pkg/files, the path becomes /data/data/pkg/app_tbs. If parent is
                    // null, the bare name is used.
                    val path =
                        "${activity.filesDir.parent?.plus('/') ?: ""}$x5"
                    if (File(path).exists()) {
                        com.blankj.utilcode.util.FileUtils.delete(path)
                    }
                }
            }

            // Runs after the synchronous steps only, not after the work handed to
            // runOnFixedThread.
            App.echo("清理完毕")
        }

        fun clickCancel(dialog: Dialog, clickedView: View?) {
            dialog.dismiss()
        }
    }

}

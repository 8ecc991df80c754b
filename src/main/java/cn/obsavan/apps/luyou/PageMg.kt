/*
 * Singleton that handles page navigation, refreshes, one shared loading dialog, a fullscreen view
 * and page events through App helpers. Navigation and refresh calls hand off to App.post or
 * App.withBrowserTab with this package's callback objects. The dialog and the fullscreen view are
 * kept in fields, so showLoadingDialog pairs with closeLoadingDialog and setFullScreen pairs with
 * closeFullScreen. Each close clears the fields so the next open can run.
 */
package cn.obsavan.apps.luyou

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageEvent
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Page

@SuppressLint("StaticFieldLeak")
object PageMg {

    /**
     * Back handling is deferred through App.post and skipped while App.themeConf2 is null.
     */
    fun goBack() {
        App.post {
            App.themeConf2?.handleBackPress()
        }
    }

    fun refreshAll() {
        App.withBrowserTab(RefreshAllCallback)
    }

    fun refreshPage() {
        App.withBrowserTab(RefreshPageCallback)
    }

    fun refreshGivenPage(p: Page) {
        App.withBrowserTab {
            it.updatePage(p)
        }
    }

    fun goForward() {
        App.post(GoForwardCallback)
    }


    /**
     * Holds at most one dialog: showLoadingDialog sets it and closeLoadingDialog clears it.
     */
    private var loadingDialog: AlertDialog? = null

    fun closeLoadingDialog() {
        App.runWithActivity {
            if (loadingDialog?.isShowing == true) {
                loadingDialog!!.dismiss()
            }
            // Cleared even when the dialog was not showing, so a later showLoadingDialog builds a
            // new one.
            loadingDialog = null
        }
    }

    fun showLoadingDialog(vararg str: String) {
        App.runWithActivity {
            // A second call while a dialog exists does nothing, so its text is not replaced.
            if (loadingDialog != null) {
                return@runWithActivity
            }

            val builders = AlertDialog.Builder(it, R.style.Translucent_NoTitle)
            val view = View.inflate(it, R.layout.dialog_loading, null)
            builders.setView(view).setCancelable(false)
            loadingDialog = builders.create()
            loadingDialog!!.show()

            // Only the first string is used, as the dialog message.
            if (str.isNotEmpty()) {
                (view.findViewById<View>(R.id.text) as TextView).text = str[0]
            }
            loadingDialog?.window?.setBackgroundDrawableResource(R.color.touming)
            val layoutParams = loadingDialog!!.window!!.attributes
            layoutParams.alpha = 0.8f
            loadingDialog!!.window!!.attributes = layoutParams
        }
    }

    var fullScreenView: View? = null
    private var fullScreenListener: ((Boolean) -> Unit)? = null
    /**
     * Captured only on the first fullscreen entry while it is null and never cleared, so later
     * entries keep the first saved background.
     */
    private var decorBackground: Drawable? = null

    fun setFullScreen(v: View, landscape: Boolean, listener: (Boolean) -> Unit) {
        try {
            App.runWithActivity {
                fullScreenListener = listener
                if (landscape)
                    it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                // A view whose parent is not a ViewGroup is not moved; the call stops after the
                // listener and system UI flags are already set.
                if (v.parent != null) {
                    if (v.parent is ViewGroup) {
                        (v.parent as ViewGroup).removeView(v)
                    } else return@runWithActivity
                }

                fullScreenView = v
                v.setBackgroundColor(Color.BLACK)
                val decorView = (it.window.decorView as FrameLayout)
                if (decorBackground == null) decorBackground = decorView.background
                decorView.setBackgroundColor(Color.BLACK)
                decorView.addView(v)
                fullScreenListener?.invoke(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showText(e.toString())
        }
    }

    /**
     * Does nothing unless setFullScreen stored a view; otherwise the orientation is set to
     * portrait whatever it was before.
     */
    fun closeFullScreen() {
        try {
            App.runWithActivity {
                fullScreenView ?: return@runWithActivity
                val activity = App.getAc() ?: return@runWithActivity
                activity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                (App.getAc()!!.window.decorView as FrameLayout).let {
                    if (fullScreenView != null) {
                        it.removeView(fullScreenView!!)
                    }
                    it.background = decorBackground
                    it.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                }
                fullScreenListener?.invoke(false)
                // The current page is refreshed after the listener runs, then both fields are
                // cleared so a new setFullScreen can start.
                App.withBrowserTab(RefreshPageCallback)
                fullScreenListener = null
                fullScreenView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only when the current page's PAGE_SIGN equals pageEvent.page. For example, funt
     * "page:reload" sends "reload" through sendSign, while any other funt goes whole to
     * Mg.loadAsync.
     */
    fun runEvent(pageEvent: PageEvent) {
        App.withBrowserTab {
            val page = it.getCurrentPage() ?: return@withBrowserTab
            if (page.PAGE_SIGN == pageEvent.page) {
                if (pageEvent.funt.startsWith("page:")) {
                    page.sendSign(pageEvent.funt.substring(5))
                } else {
                    Mg.loadAsync(pageEvent.funt)
                }
            }
        }
    }
}

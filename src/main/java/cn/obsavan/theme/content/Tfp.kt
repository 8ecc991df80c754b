/*
 * Hosts a theme page in a FrameLayout holding two child fragments: a TFpContent and a search
 * fragment chosen from the theme's main.eon. createView must run first because it fills the fields
 * the other methods read. A page change hides the content and shows the search fragment, and back
 * press or setupView swaps them back. Touch start and end open menu and window dialogs in
 * contentFragment's child fragment manager.
 */
package cn.obsavan.theme.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.commit
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk._zhuti.menu.QvMenu
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.BasePagerFragment
import cn.obsavan.theme.app.fp.FpContentFragment
import cn.obsavan.theme.def.BottomCaiDan
import cn.obsavan.theme.def.BottomChuangKou
import cn.obsavan.theme.def.BottomFrameFragment
import cn.obsavan.theme.def.search.FpSoA
import cn.obsavan.theme.def.so2.FpSoB
import com.blankj.utilcode.util.FileIOUtils

class Tfp : Fp() {

    var rootLayout: FrameLayout? = null
    @get:JvmName("tfpContent")
    var contentFragment: TFpContent? = null
    var innerFragment: BasePagerFragment? = null

    override fun createView(ctx: Context): View {
        rootLayout = FrameLayout(ctx).apply {
            id = R.id.frame
        }
        try {
            val mkid = requireArguments().getLong("id")
            val tabId = requireArguments().getLong("id")

            contentFragment = TFpContent().apply {
                arguments = Bundle().apply {
                    putLong("id", tabId)
                }
            }

            // Read theme EON file
            val eonText = FileIOUtils.readFile2String(AppData.getExtensionDir(mkid) + "main.eon")
            // A missing main.eon is parsed as an empty string.
            val eon = EONObj(eonText ?: "")
            val ztEon = eon.getEONObj("主题")

            // Without a 主题 section, no child fragments are added and innerFragment stays null, so
            // setupView and onPageChanged return early. The theme setting is reset and
            // MainActivity starts again.
            if (ztEon == null) {
                // No theme section: reset the theme setting and restart the main activity
                AppConfigUtils.setTheme(-100)
                App.runWithActivity { host ->
                    val intent = Intent().apply { setClass(host, MainActivity::class.java) }
                    finish()
                    startActivity(intent)
                }
            } else {
                // Only the exact value 搜索框靠上 selects FpSoB. A missing or different value gives
                // FpSoA.
                innerFragment = when (ztEon.getStr("搜索页")) {
                    "搜索框靠上" -> FpSoB()
                    else -> FpSoA()
                }

                // Add child fragments
                childFragmentManager.commit {
                    add(R.id.frame, contentFragment!!)
                    add(R.id.frame, innerFragment!!)
                    // Both fragments share R.id.frame, so the search fragment starts hidden behind
                    // the visible content.
                    hide(innerFragment!!)
                    show(contentFragment!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            // Because this is in finally, the callback is set on the loaded, restart and rethrow
            // paths alike.
            contentFragment!!.pendingCallback = { runPendingCallback() }
        }
        return rootLayout!!
    }

    override fun setupView() {
        if (innerFragment == null || !isAdded) return
        childFragmentManager.commit {
            hide(innerFragment!!)
            show(contentFragment!!)
        }
        innerFragment!!.onInit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTouchStart(x: Float, y: Float) {
        val c = contentFragment?.takeIf { it.isAdded } ?: return
        // An empty config or 通用底栏 opens the built-in BottomCaiDan. Any other value is loaded as a
        // Qv module from the runtime's data.
        if (c.menuBarConfig.isNotEmpty() && c.menuBarConfig != "通用底栏") {
            try {
                val qvModule = QvUtils.loadModuleSafely(c.ctx, c.menuBarConfig, c.mkRuntime!!.data)
                // A module that is not a QvMenu is turned into an exception, so it falls back to
                // the default menu.
                if (qvModule !is QvMenu) {
                    throw Exception("。。。")
                }
                qvModule.onInit()

                // Bottom-dialog modules open in a BottomFrameFragment sized from ev and dismissed
                // by the module's close listener. Others open at the touch point, with a width of
                // -1 replaced by the screen width.
                if (qvModule.isBottomDia) {
                    val dialog = BottomFrameFragment(qvModule as View, qvModule.ev.width, qvModule.ev.height)
                    dialog.showIn(c.childFragmentManager, "menu")
                    qvModule.addCloseListener { dialog.dismiss() }
                    qvModule.onLoad(null)
                } else {
                    if (qvModule.ev.width == -1) {
                        qvModule.ev.width = AppData.screenWidth
                    }
                    Widget.showUDialog(qvModule as View, x, y, qvModule.ev.width, qvModule.ev.height) { qvModule.onPause() }
                }
                qvModule.onResume()
                return
            } catch (e: Exception) {
                e.printStackTrace()
                App.echo("加载主题模块 ${c.menuBarConfig} 失败，已为你展示默认菜单")
                // Show default menu as fallback
                val m = BottomCaiDan()
                m.showIn(c.childFragmentManager, "menu")
                return
            }
        } else {
            val m = BottomCaiDan()
            m.showIn(c.childFragmentManager, "menu")
        }
    }

    override fun onTouchEnd(x: Float, y: Float) {
        // BottomChuangKou opens only for an empty config or 通用底栏. Any other value shows nothing.
        contentFragment?.takeIf { it.isAdded }?.let { c ->
            if (c.multiWindowConfig.isEmpty() || c.multiWindowConfig == "通用底栏") {
                val dialog = BottomChuangKou()
                dialog.showIn(c.childFragmentManager, "win")
                return
            }
        }
    }

    override fun onPageChanged(page: Page?) {
        if (contentFragment == null || innerFragment == null || !isAdded) return
        childFragmentManager.commit {
            hide(contentFragment!!)
            show(innerFragment!!)
        }
        innerFragment!!.onPageChanged(page)
    }

    override fun initWindows() {
        val page = getCurrentPage() ?: return
        updatePage(page)
    }

    override fun shouldRunPending(): Boolean = false

    override fun createContentFragment(): FpContentFragment? = contentFragment

    override fun handleBackPress(): Boolean {
        // While the search fragment is visible, back returns to the content and the press is
        // consumed.
        if (innerFragment?.isVisible == true) {
            setupView()
            return true
        }
        return super.handleBackPress()
    }

    override fun updatePage(lp: Page) {
        // Updates for any page other than the current one are ignored.
        if (lp == getCurrentPage()) {
            getCurrentWp()?.updateSlideState()
            contentFragment?.updateBarColors(lp)
        }
    }
}

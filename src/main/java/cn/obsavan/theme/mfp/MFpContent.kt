/*
 * Builds the mfp content view from a layout, keeps its navigation bar, second navigation view,
 * page frame, progress bar and floating-button row, and hands them to the base fragment through
 * overridden properties. createContentView must run first, because it sets every lateinit field
 * and then calls applyNavConfig, which writes into mNav and mNav2. The stored navigation settings
 * are parsed into one MfpNavConfig and pushed to both navigation views. Page callbacks slide the
 * navigation bar out or back in. updateBarColors recolors the bars and rebinds the nav on the main
 * thread, and only for the active page.
 */
package cn.obsavan.theme.mfp

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.FpContentFragment
import cn.obsavan.theme.mfp.nav.MfpNav2View
import cn.obsavan.theme.mfp.nav.MfpNavConfig
import cn.obsavan.theme.mfp.nav.MfpNavView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.HideAnimationListener
import cn.obsavan.utils.ShowAnimationListener
import com.google.gson.Gson

class MFpContent : FpContentFragment() {

    private lateinit var mRoot: View
    private lateinit var mNav: MfpNavView
    private lateinit var mNav2: MfpNav2View
    private lateinit var mFrame: FrameLayout
    private lateinit var mProgress: WebProgress
    private lateinit var mFloatBtnFrame: LinearLayout

    fun getNav(): MfpNavView {
        return mNav
    }

    @SuppressLint("ClickableViewAccessibility")
    fun applyNavConfig(call: Int) {
        var navConfig = MfpNavConfig()

        // An empty setting or any exception while reading or parsing leaves the default instance
        // created above.
        try {
            val sp = SetupPrefs.getString2("mfpNavConfig", "")
            // If the stored string is empty, Gson returns null, so the elvis keeps the default
            // config instead of a null one.
            navConfig = Gson().fromJson(sp, MfpNavConfig::class.java) ?: navConfig
        } catch (e: Exception) {
        }

        // 没有有效的已存配置时使用默认值
        if(navConfig.u1 == 0 || navConfig.u3 == 0){
            navConfig.u1 = 1
            navConfig.u2 = 2
            navConfig.u3 = 3
            navConfig.u4 = 4
            navConfig.v1 = 2
            navConfig.v2 = 7
            navConfig.v3 = 3
            navConfig.v4 = 8
            navConfig.v5 = 10
            navConfig.f1 = 32
            navConfig.f0 = 0
            navConfig.f2 = 0
            navConfig.f3 = 0
            navConfig.f4 = 0
        }

        // Both views get the same config object, and this line needs createContentView to have set
        // mNav2 already.
        getNav().set(navConfig)
        mNav2.set(navConfig)
    }

    fun getProgress(): WebProgress {
        return mProgress
    }

    fun getRoot(): View {
        return mRoot
    }

    /**
     * Returns the frame found under R.id.mfpContent; reading it before createContentView throws
     * UninitializedPropertyAccessException.
     */
    override val wpContainer: View
        get() = mFrame

    override val floatLayout: LinearLayout
        get() = this.mFloatBtnFrame

    @SuppressLint("ClickableViewAccessibility")
    override fun createContentView(ctx: Context): View {
        // Inflated with a null parent, so the root's layout_ attributes are not applied here.
        mRoot = View.inflate(ctx, R.layout.mfp_layout, null)

        mNav = getRoot().findViewById(R.id.mfpNav)
        mNav2 = getRoot().findViewById(R.id.mfpNav2)
        // Must follow both findViewById calls, since it passes the second nav view to the first.
        getNav().bindTouchListener(mNav2)
        mFrame = getRoot().findViewById(R.id.mfpContent)
        mProgress = getRoot().findViewById(R.id.mfpProgress)
        mFloatBtnFrame = getRoot().findViewById(R.id.floatBtnFrame)

        // Placed after every lookup, because applyNavConfig reads mNav and mNav2.
        applyNavConfig(0)

        getProgress().setColor("#4188d2")
        getProgress().setColors("#F03C9DD0", "#FF4188d2")
        getProgress().webProgress = 100

        return getRoot()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onWpChanged(position: Int) {
        // Any position other than 1 hides a visible nav bar. It slides down by its own height over
        // 300 ms and is set GONE at once, so its layout space is freed while the parent keeps
        // drawing the animating view.
        if (position != 1 && getNav().visibility == View.VISIBLE) {
            val navView = getNav()
            if (navView.visibility != View.GONE) {
                val animationd = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    1f
                )
                animationd.setAnimationListener(HideAnimationListener(null))
                animationd.duration = 300
                navView.startAnimation(animationd)
                navView.visibility = View.GONE
            }
        }
    }

    override fun onWpSelected(position: Int) {

        // The reverse of onWpChanged. For positions other than 1, a gone nav bar is made visible
        // and slides up from one own height below. fillAfter keeps it at its end position.
        if (position != 1 && getNav().visibility == View.GONE) {
            val navView = getNav()
            if (navView.visibility != View.VISIBLE) {
                val animationd = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0f
                )
                animationd.duration = 300
                animationd.fillAfter = true
                animationd.setAnimationListener(ShowAnimationListener(null))
                // The animation is assigned rather than started, so it begins on the view's next
                // drawn frame.
                navView.animation = animationd
                navView.visibility = View.VISIBLE
            }
        }
    }

    override fun updateBarColors(page: Page) {
        val d = currentPage
        // When a current page is set, calls for any other page are ignored; with no current page,
        // every page is accepted.
        if (d != null) {
            // 本页面页签不激活不着色
            if (page != d) {
                return
            }
        }
        // Off the main thread, the call reposts itself through App.post and returns, so the view
        // work below runs only on the main thread.
        if(!DimenUtils.isMainThread()) {
            App.post {
                updateBarColors(page)
            }
            return
        }
        App.runWithActivity p@ {
            // A blank page with an empty name changes nothing.
            if(page.PAGE_URL == "about:blank" && page.PAGE_NAME == "")
                return@p
            super.updateBarColors(page)
            this.getNav().bindPage(page)
            if(getNav().visibility == View.GONE){
                // A hidden nav bar is shown again on the home page, or on any page when
                // AppConfigUtils.hdyinchangdaohanglan is false.
                if(page.PAGE_URL == "m:home" || !AppConfigUtils.hdyinchangdaohanglan){
                    getNav().visibility = View.VISIBLE
                }
            }
        }
    }

    override val webProgressBar: WebProgress
        get() = getProgress()
}

/*
 * Hosts a web page in a FrameLayout whose content is built only when loadPage runs. onStart calls
 * loadPage when the "isFirst" argument is true; otherwise the host has to call it. loadPage
 * chooses MWebKt or XWebKt, wraps it in a container and, if enabled, in a pull-to-refresh layout.
 * It then loads the "url" argument once, as GET or as POST with the "post" body. A listener passes
 * page scroll and progress on to the refresh layout and the callbacks, and onDestroyView kills the
 * page and clears state so a new view loads it again.
 */
package cn.obsavan.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.XWebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.utils.DimenUtils as Fun
import listener.NEventListener
class WebFragment:Fragment() {
    /**
     * Null until loadPage builds it, and set back to null in onDestroyView.
     */
    var web: WebKt? = null
    /**
     * Invoked every time progress reaches 100.
     */
    var onFinishCallback: (() -> Unit)?=null
    /** Told after each finished load; false lets the host pager slide again. */
    var onLoad: ((Boolean) -> Unit)? = null

    lateinit var mRoot: FrameLayout

    /**
     * Receives page progress plus 10, so 0..100 arrives as 10..110; a finished load reports 110.
     */
    var progressListener: ((Int) -> Unit)? = null
    var webContainer:FrameLayout? = null
    /**
     * Exists only when pull-to-refresh is enabled; the listener's ?. calls do nothing otherwise.
     */
    var swipeLayout: MySwipeRefreshLayout? =null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A fresh root for each view; loadPage fills it later.
        mRoot = FrameLayout(inflater.context)

        val filePath = requireArguments().getString("url")!!

        return mRoot
    }

    /**
     * Makes the URL load happen once per web instance; onDestroyView clears it.
     */
    private var loadStarted = false
    /**
     * Marks that onPause paused an existing web, which resumeWeb then resumes.
     */
    private var resumePending = false

    override fun onPause() {
        web?.let {
            resumePending = true
            it.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Pages without this flag wait for the host to call loadPage.
        if(requireArguments().getBoolean("isFirst")) {
            loadPage()
        }
    }

    /**
     * The page resumes here, not in onResume, and only if onPause paused it, so the host chooses
     * when.
     */
    fun resumeWeb() {
        super.onResume()
        if(resumePending){
            if(web != null){
                web?.onResume()
                resumePending = false
            }
        }
    }

    // 延迟加载方法
    fun loadPage() {
        // The URL step below needs web to be assigned by then; if this block has not yet run, a
        // later loadPage call does the loading.
        if (web == null) {
            App.runWithActivity { ctx ->
                if (!::mRoot.isInitialized) return@runWithActivity
                // Clears any earlier content so only one container is ever attached.
                mRoot.removeAllViews() // 确保清空之前的视图

                // 创建事件监听器
                val listener = object : NEventListener() {
                    // Page scrolling turns pull-to-refresh off, and scrollToTop turns it back on.
                    override fun scroll(v: Float, h: Float) {
                        swipeLayout?.isEnabled=false
                    }

                    override fun scrollToTop() {
                        swipeLayout?.isEnabled=true
                    }

                    override fun colorChanged(c: Int, textColor: Int) {
                    }

                    override fun onInterceptAdSizeChange(size: Int) {
                    }

                    // Each new URL is handed to Mg.openUrl with its referer and reported as
                    // handled.
                    override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                        Mg.openUrl(url,referer)
                        return true
                    }

                    override fun onProgressChanged(view: View?, newProgress: Int) {
                        // Progress is applied through runWithActivity before it touches views or
                        // callbacks.
                        App.runWithActivity {
                            swipeLayout?.setRefreshing(newProgress < 100)
                            // At 100 the refresh spinner stops, onFinishCallback runs and onLoad
                            // gets false.
                            if (newProgress == 100) { onFinishCallback?.invoke(); onLoad?.invoke(false) }
                            progressListener?.invoke(newProgress + 10)
                        }
                    }
                    override fun onReceivedTitle(title: String, icon: String?) {
                    }

                    override fun openAdblockMode(openMode: Boolean) {
                        // The user is told this mode is not supported here.
                        App.echo("聚搜模式下不支持标记")
                    }

                    override fun openElementDebugMode(openMode: Boolean) {
                        App.echo("聚搜模式下不支持")
                    }
                }

                // 创建 Web 实例
                web = if(arguments!=null && (arguments?.getInt("core") ?: 0) == 0 && AppConfigUtils.webviewCore == 0){
                    // An MD5 of "dfs", a random color and nanoTime, giving each instance its own
                    // string.
                    var f = Fun.getMD5("dfs" + Fun.randomColor() + System.nanoTime())
                    MWebKt(ctx, listener,f)
                }else{
                    XWebKt(ctx, listener)
                }
                webContainer = FrameLayout(ctx)
                webContainer?.addView(web as View)
                (web as View).layoutParams= FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                // The container gets id R.id.frame and fills its parent.
                webContainer?.id=R.id.frame

                // 根据配置添加刷新布局或直接添加 Web 视图
                if (AppConfigUtils.enableDownRefresh) {
                     swipeLayout = MySwipeRefreshLayout(ctx)
                    swipeLayout?.setOnRefreshListener {
                        // Pulling down reloads the current page.
                        web?.reload()
                    }
                    swipeLayout?.id = R.id.swipe
                    swipeLayout?.addView(webContainer)
                    swipeLayout?.isEnabled=true
                    mRoot.addView(swipeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    mRoot.addView(webContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }

        }

        // 加载 URL
        if (!loadStarted && web != null) {
            loadStarted = true
            // Throws if the "url" argument is missing.
            val urla = requireArguments().getString("url")!!
            val post = arguments?.getString("post") ?: ""
            // 初始化网页配置并加载 URL
            web!!.ininConfig(web!!.config.reloadConfig(urla))
            // A missing or empty "post" means GET; otherwise the body is the UTF-8 bytes of the
            // string.
            if (post.isEmpty()) {
                web!!.loadUrl(urla)
            } else {
                (web as? XWebKt)?.postUrl(urla, post.toByteArray())
                (web as? MWebKt)?.postUrl(urla, post.toByteArray())
            }
            // The page is resumed right after its load starts.
            web?.onResume()
        }
    }

    override fun onDestroyView() {
        // Views are detached before the web is killed, and loadStarted is cleared so the next view
        // loads the URL again.
        mRoot.removeAllViews()
        webContainer?.removeAllViews()

        web?.onKill()
        web = null
        loadStarted = false
        super.onDestroyView()
    }

    fun canGoBack(): Boolean {
        // With no web built yet, the answer is false.
        web?.let {
            return it.canGoBack()
        }
        return false
    }
}

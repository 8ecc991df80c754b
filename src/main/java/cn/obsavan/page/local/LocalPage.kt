/*
 * Builds the fragment for app-internal pages addressed by a URL argument. The mode after "m:"
 * picks a frame: log, source code and page-image modes get dedicated frames filled from the query
 * or from the current browser tab, and every other mode is built by PageRouter.createFrame and
 * titled from a fixed alias table. Router-built frames then get the parsed query and, if they lack
 * a state bar, are wrapped under one. The frameView field is shared with the lifecycle and back
 * overrides, which forward to it until onDestroyView clears it.
 */
package cn.obsavan.page.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.PageRouter
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvLogcat
import cn.obsavan.page.fv.FvStateBar
import cn.obsavan.page.fv.FvWebCode
import cn.obsavan.page.fv.Fv图片管理
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.substringAfterFirst
import cn.obsavan.toolutils.substringBeforeFirst
import cn.obsavan.toolutils.substringBetween

class LocalPage: Page() {
    /**
     * Holds the frame built in onCreateView; it is null before that, after onDestroyView, and
     * whenever no frame could be built, so every later use goes through a null check.
     */
    var frameView: LocalVueFrame?=null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val arguments = requireArguments()
        val c=inflater.context
        // Without a "url" argument the error layout is returned as-is, with no text set.
        val url=arguments.getString("url") ?:return (View.inflate(inflater.context, R.layout.f_error, null) as TextView)
        PAGE_URL = url
        // The mode is kept here, with a null result turned into "", because the fallback title
        // table below needs it; the when below matches the raw result, so a null mode takes none
        // of its branches.
        var mode = parseMode(url) ?:""
        when (parseMode(url)) {
            // Each branch accepts the localized string resource as well as fixed ASCII and Chinese
            // aliases, so a URL matches whichever form of the name it uses.
            App.getStringRes(R.string.加载日记),"logcat","加载日记"-> {
                PAGE_NAME = getString(R.string.加载日记)
                val query = PageRouter.parseQuery(url)
                // An empty query leaves frameView null and shows PageRouter's error view instead.
                if (query.size == 0) {
                    return PageRouter.createErrorView(inflater.context, url)
                }
                frameView = FvLogcat(inflater.context).also {
                    it.onItemsChanged(query)
                }
            }
            App.getStringRes(R.string.源码),"code","源码"-> {
                PAGE_NAME = getString(R.string.源码)
                PAGE_URL = url
                val query = PageRouter.parseQuery(url)
                if (query.isEmpty()) {
                    return PageRouter.createErrorView(inflater.context, url)
                }
                frameView = FvWebCode(inflater.context).also { page ->
                    if (query[0].a == "" || query[0].a == "lp") {
                        App.withBrowserTab {
                            it.getCurrentWp()?.getPageContentBySign(query[0].v,"code") { str->
                                page.setTmp(str)
                            }
                        }
                    } else if (query[0].a == "tmp") {
                        page.setTmp(query[0].v)
                    }
                }
            }
            "images",App.getStringRes(R.string.页面图片),"页面图片管理"-> {
                PAGE_NAME = "页面图片管理"
                PAGE_URL = url
                // Starts as an empty list; null marks a URL with no usable part. For example,
                // "m:images?k=v" gives ["k","v"], "m:images/abc" gives ["abc"], and a URL with
                // neither "=" after "?" nor any "/" gives null.
                var dat: ArrayList<String>? = ArrayList()
                val params = url.substringAfterFirst("?")
                if (params != null) {
                    if (!params.contains("=")) {
                        dat = null
                    } else {
                        val key = params.substringBeforeFirst("=") ?: ""
                        dat!!.add(key)
                        val v = params.substringAfterFirst("=") ?: ""
                        dat!!.add(v)
                    }
                } else if (!url.contains("/")) {
                    dat = null
                } else {
                    val key = url.substringAfterFirst("/") ?: ""
                    dat!!.add(key)
                }
                if (dat == null) return (View.inflate(inflater.context, R.layout.f_error, null) as TextView).also {
                    it.text = url
                }
                frameView = Fv图片管理(inflater.context).also { page ->
                    if (dat.size == 1) {
                        val pageSign = dat[0]
                        App.withBrowserTab {
                            val wp = it.getCurrentWp()
                            wp?.getPageContentBySign(pageSign,"images") { str->
                                page.setTmpSign(str)
                            }
                        }
                    }
                }
            }
        }
        // Dedicated frames return here directly, so they skip the onItemsChanged call and the
        // state-bar wrapping below.
        if (frameView != null) {
            frameView?.setIsDialog(false)
            return frameView
        } else {
            // Any other mode is built by the router. The title falls back to the raw mode when no
            // alias matches, so "m:foo" is titled "foo".
            frameView = PageRouter.createFrame(c, url)
            PAGE_NAME = when (mode) {
                App.getStringRes(R.string.简调试),"e3debug","e3","E3调试","简" -> App.getStringRes(R.string.简调试)
                App.getStringRes(R.string.E3函数大全),"e3help","E3手册" -> App.getStringRes(R.string.简手册)
                App.getStringRes(R.string.扩展市场),"extend-shop","扩展市场" -> App.getStringRes(R.string.扩展市场)
                App.getStringRes(R.string.书签),"bookmark","书签"
                , App.getStringRes(R.string.书签历史),"userdata"
                -> App.getStringRes(R.string.书签历史)
                App.getStringRes(R.string.关于),App.getStringRes(R.string.关于软件),"about" -> App.getStringRes(R.string.关于软件)

                App.getStringRes(R.string.数据备份),"set-backups","数据备份" -> App.getStringRes(R.string.数据备份)
                App.getStringRes(R.string.历史),"history" -> App.getStringRes(R.string.历史)
                App.getStringRes(R.string.设置),"setup" -> App.getStringRes(R.string.设置)
                App.getStringRes(R.string.扩展),"ex" -> App.getStringRes(R.string.扩展)
                App.getStringRes(R.string.E2调试),"E2调试","e2" -> App.getStringRes(R.string.E2调试)
                App.getStringRes(R.string.网页脚本),"script","脚本" -> App.getStringRes(R.string.网页脚本)
                "搜索引擎管理","eng-list" -> App.getStringRes(R.string.搜索引擎管理)
                "编辑引擎","eng-edit" -> App.getStringRes(R.string.编辑)
                App.getStringRes(R.string.网站设置),"网站选项","website" -> App.getStringRes(R.string.网站设置)
                App.getStringRes(R.string.页面信息),"页面信息","pageinfo" -> App.getStringRes(R.string.页面信息)
                App.getStringRes(R.string.隐私设置),"set-privacy" -> App.getStringRes(R.string.隐私设置)
                App.getStringRes(R.string.个性化设置),"set-ui" -> App.getStringRes(R.string.个性化设置)
                App.getStringRes(R.string.网页设置),"set-web" -> App.getStringRes(R.string.网页设置)
                App.getStringRes(R.string.广告过滤),"set-ad" -> App.getStringRes(R.string.广告过滤)
                App.getStringRes(R.string.编辑规则文件),"set-ad-file" -> App.getStringRes(R.string.编辑规则)
                App.getStringRes(R.string.下载设置),"set-download","下载设置" -> App.getStringRes(R.string.下载设置)
                "下载管理","download", App.getStringRes(R.string.下载管理)
                ,"下载" -> App.getStringRes(R.string.下载管理)
                App.getStringRes(R.string.扩展),"extend-list" -> App.getStringRes(R.string.扩展管理)
                App.getStringRes(R.string.搜索设置),"set-search","搜索设置" -> App.getStringRes(R.string.搜索设置)
                App.getStringRes(R.string.扩展设置),"set-extend","扩展设置" -> App.getStringRes(R.string.扩展设置)
                App.getStringRes(R.string.批量操作),"set-extend-batch","批量操作" -> App.getStringRes(R.string.批量扩展操作)
                else -> mode
            }
        }
        frameView?.setIsDialog(false)
        if (frameView != null) {
            // Router-built frames get the parsed query once here.
            frameView?.onItemsChanged(PageRouter.parseQuery(url))
            // Wrap the frame under a state bar when it has none of its own
            if (frameView!!.findViewById<View?>(R.id.statebar) == null) {
                // The container holds the state bar first, with the statebar id, so the BELOW rule
                // can refer to it. The frame is then stretched from start to end beneath the bar.
                // Making the container clickable keeps touches from reaching views behind it.
                val rela = RelativeLayout(context)
                rela.setBackgroundColor(App.getColor(R.color.back))
                val state = FvStateBar(context)
                state.id = R.id.statebar
                rela.addView(state)
                rela.addView(frameView)
                rela.isClickable=true
                (frameView!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                (frameView!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START,RelativeLayout.TRUE)
                (frameView!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE)
                return rela

            }
            return frameView
        }
        // Reached only when createFrame returned null: progress is marked complete and the UI
        // refreshed before the error view is shown.
        PAGE_PROGRESS = 100
        upUi()
        return PageRouter.createErrorView(inflater.context, url)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the frame and drops the reference, so the fragment holds no views after its own
        // view is destroyed.
        frameView?.removeAllViews()
        frameView =null
    }

    /**
     * The delimiter is "?" when present, otherwise "/". So "m:code?lp=x" gives "code",
     * "m:images/abc" gives "images", "m:about" gives "about", and "m:images/a?x" gives "images/a".
     */
    fun parseMode(url: String): String? {
        return if (url.contains("?") || url.contains("/")) {
            url.substringBetween("m:", if (url.contains("?")) "?" else "/")
        }else{
            url.substringAfterFirst("m:")
        }
    }

    override fun addBookmark() {
        // Uses the PAGE_NAME and PAGE_URL that onCreateView set, so the bookmark reflects the
        // resolved title.
        DataUtils.addWebBookmark(App.getStringRes(R.string.添加书签),PAGE_NAME,PAGE_URL,{})
    }
    override fun goBack(): Boolean {
        // True tells the host the frame handled back itself; false, including when there is no
        // frame, lets normal navigation proceed.
        if (frameView?.isBackIntercepted == true) {
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        frameView?.onResume()
    }

    override fun onReload() {
        frameView?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        frameView?.onStart()
    }
}

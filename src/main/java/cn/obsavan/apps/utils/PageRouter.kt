/*
 * Turns page URLs into page views and sets up dialog windows around them. stripScheme reduces a
 * URL to a bare page name. createFrame matches that name against English keys, literal names and
 * localized string resources to build the page, and parseQuery turns the URL's arguments into
 * items for the pages that take them. setupSoftInputAdjust makes chosen views follow the soft
 * keyboard, using a layout listener or an insets animation callback depending on whether the
 * keyboard is visible at setup. createErrorView builds a plain text view for failures.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.AboutView
import cn.obsavan.page.fv.AdFilterPage
import cn.obsavan.page.fv.BackupsPage
import cn.obsavan.page.fv.CodeDebugPage
import cn.obsavan.page.fv.DownloadSetPage
import cn.obsavan.page.fv.FvSetExtend
import cn.obsavan.page.fv.FvDownload
import cn.obsavan.page.fv.FvE2Debug
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvExtendBatchManager
import cn.obsavan.page.fv.FvExtendShop
import cn.obsavan.page.fv.FvPageInfo
import cn.obsavan.page.fv.FvScriptEdit
import cn.obsavan.page.fv.FvSetADFile
import cn.obsavan.page.fv.FvSetPrivacy
import cn.obsavan.page.fv.FvSetUI
import cn.obsavan.page.fv.FvUserDataView
import cn.obsavan.page.fv.PagerLayoutListener
import cn.obsavan.page.fv.FvSetSearch
import cn.obsavan.page.fv.SetupPage
import cn.obsavan.page.fv.TestPage
import cn.obsavan.page.fv.WebScriptPage
import cn.obsavan.page.fv.WebSettingsPage
import cn.obsavan.page.fv.FvSetWebsiteAll
import cn.obsavan.page.fv.FvWebsiteSetup
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.StringUtils
import kotlin.jvm.internal.Ref
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object PageRouter {

    @JvmStatic
    fun isImeVisible(decorView: View): Boolean {
        // Gives false when no root insets are available, for example while the view is not
        // attached, since getRootWindowInsets then returns null.
        val rootWindowInsets = ViewCompat.getRootWindowInsets(decorView)
        return rootWindowInsets != null && rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime())
    }

    /**
     * Moves the given views with the soft keyboard, either through a layout listener
     * or through a window insets animation callback.
     */
    @JvmStatic
    fun setupSoftInputAdjust(
        dialog: Dialog,
        translationTarget1: View?,
        translationTarget2: View?,
        extraView: View?,
        offset: Int,
        animate: Boolean,
        callback: ((Float) -> Unit)?
    ): Unit? {
        // A dialog without a window returns null instead of Unit, so callers can tell that nothing
        // was installed.
        val window = dialog.window ?: return null
        val sdkVersion = Build.VERSION.SDK_INT
        val decorView = window.decorView
        // The strategy is fixed by keyboard visibility at this moment, and later keyboard changes
        // never switch it.
        val isDecorViewShown = isImeVisible(decorView)

        if (!isDecorViewShown) {
            // With the keyboard hidden, the window resizes and a global layout listener reacts to
            // each relayout. The Ref holders give that listener mutable state that persists across
            // its calls.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val mShowSoftInput = Ref.BooleanRef()
            val isInit = Ref.BooleanRef()
            window.decorView.viewTreeObserver.addOnGlobalLayoutListener(
                SoftInputLayoutListener(translationTarget1, translationTarget2, window, offset, isInit, null, mShowSoftInput, callback)
            )
        } else {
            // With the keyboard already showing, the window is told not to resize, so only the
            // insets animation callback moves the views. The refs carry the running animation, the
            // elapsed time and the last translation between its calls.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            val mShowKeyboard = Ref.BooleanRef()
            val isInit = Ref.BooleanRef()
            val mElapsedTime = Ref.IntRef()
            val mAnimator = Ref.ObjectRef<WindowInsetsAnimationCompat?>()
            val mLastTranslationY = Ref.FloatRef()
            val mTouchIntercepted = SoftInputAnimationCallback(
                translationTarget1,
                translationTarget2,
                isInit,
                window,
                mAnimator,
                mShowKeyboard,
                null,
                mElapsedTime,
                callback,
                offset,
                animate,
                mLastTranslationY
            )
            // ViewCompat installs the platform callback from API 30 and an insets listener proxy
            // before it.
            ViewCompat.setWindowInsetsAnimationCallback(window.decorView, mTouchIntercepted)
        }
        return Unit
    }

    /**
     * Branches are tried top to bottom and the first match wins, so a name listed in two branches
     * only reaches the earlier one, and an unknown name gives null. Example: "dia:set-ui?x=1"
     * strips to "set-ui" and yields FvSetUI.
     */
    fun createFrame(context: Context, url: String): LocalVueFrame? {
        val path = stripScheme(url)
        return when {
            path == "about" || path == App.getStringRes(R.string.关于软件) || path == "关于软件" ->
                AboutView(context)

            // Bookmark and user-data names both open FvUserDataView with the parsed arguments on
            // its first page.
            path == App.getStringRes(R.string.书签) || path == "bookmark" || path == "书签"
                    || path == App.getStringRes(R.string.书签历史) || path == "userdata" -> {
                val pm = FvUserDataView(context)
                pm.onItemsChanged(parseQuery(url))
                pm
            }

            path == App.getStringRes(R.string.历史) || path == "history" || path == "历史" -> {
                val pm = FvUserDataView(context)
                pm.onItemsChanged(parseQuery(url))
                // History is the second pager page. If both pages already exist it is selected at
                // once; otherwise a PagerLayoutListener holding the page is registered on the
                // pager's layout.
                if (pm.mViewPager.childCount == 2) {
                    pm.setCurPage(1)
                } else {
                    pm.mViewPager.viewTreeObserver.addOnGlobalLayoutListener(PagerLayoutListener(pm))
                }
                pm
            }

            path == App.getStringRes(R.string.设置) || path == "setup" || path == "设置" ->
                SetupPage(context)

            path == App.getStringRes(R.string.个性化设置) || path == "set-ui" || path == "个性化" ->
                FvSetUI(context)

            path == App.getStringRes(R.string.网页设置) || path == "set-web" || path == "网页设置" ->
                WebSettingsPage(context)

            path == App.getStringRes(R.string.数据备份) || path == "set-backups" || path == "数据备份" ->
                BackupsPage(context)

            path == App.getStringRes(R.string.网站设置管理) || path == "set-website-all" ->
                FvSetWebsiteAll(context)

            path == "脚本" || path == "script" || path == "webscript" ->
                WebScriptPage(context)

            path == "webscript-create" || path == "脚本编辑" || path == "webscript-edit" ->
                FvScriptEdit(context)

            path == App.getStringRes(R.string.广告过滤) || path == "set-ad" || path == "拦截设置" ->
                AdFilterPage(context)

            // The rule file editor, like the website and page info pages below, receives the
            // parsed URL arguments through onItemsChanged.
            path == App.getStringRes(R.string.编辑规则文件) || path == "set-ad-file" ->
                FvSetADFile(context).apply { onItemsChanged(parseQuery(url)) }

            path == App.getStringRes(R.string.隐私设置) || path == "set-privacy" || path == "隐私设置" ->
                FvSetPrivacy(context)

            path == App.getStringRes(R.string.搜索设置) || path == "set-search" || path == "搜索设置" ->
                FvSetSearch(context)

            path == App.getStringRes(R.string.扩展设置) || path == "set-extend" || path == "扩展设置" ->
                FvSetExtend(context)

            path == App.getStringRes(R.string.批量操作) || path == "set-extend-batch" || path == "批量操作" ->
                FvExtendBatchManager(context)

            path == App.getStringRes(R.string.下载设置) || path == "set-download" || path == "下载设置" ->
                DownloadSetPage(context)

            path == App.getStringRes(R.string.扩展) || path == "extend-list" ->
                FvExtend(context)

            path == App.getStringRes(R.string.简调试) || path == "e3debug" || path == "e3" ->
                CodeDebugPage(context)

            path == App.getStringRes(R.string.E3函数大全) || path == "e3help" ->
                FvE3Help(context)

            path == "test" ->
                TestPage(context)

            path == App.getStringRes(R.string.扩展市场) || path == "extend-shop" || path == "扩展市场" ->
                FvExtendShop(context)

            path == App.getStringRes(R.string.E2调试) || path == "e2" ->
                FvE2Debug(context).also {
                    // Only the first argument's value is used, after Mg.resolveSign, so "e2?c=abc"
                    // sets code from "abc". With no arguments the debugger opens without code set.
                    val extractedArgs = parseQuery(url)
                    if (extractedArgs.size > 0) {
                        it.setCode(Mg.resolveSign(extractedArgs[0].v))
                    }
                }

            // Several aliases map to FvDownload, including the resource name and two literal
            // names.
            path == "下载管理" || path == "download"
                    || path == App.getStringRes(R.string.下载管理) || path == "下载" ->
                FvDownload(context)

            path == App.getStringRes(R.string.网站设置) || path == "网站选项" || path == "website" ->
                FvWebsiteSetup(context).apply { onItemsChanged(parseQuery(url)) }

            path == App.getStringRes(R.string.页面信息) || path == "页面信息" || path == "pageinfo" ->
                FvPageInfo(context).apply { onItemsChanged(parseQuery(url)) }

            else -> null
        }
    }

    /** Parses "?k=v&k2=v2" arguments, or the part after the first "/", into items. */
    fun parseQuery(url: String): ArrayList<OItem> {
        // A URL containing '?' always takes this branch, even when a '/' comes earlier. Example:
        // "page?k=v%20x&f=1" gives items ("k", "v x") and ("f", "1").
        val list = ArrayList<OItem>()
        val argument = StringUtils.substringAfterFirst(url, "?")
        if (argument != null) {
            // Consecutive '&' characters produce empty segments, and each segment is still added
            // as an item.
            val lines = argument.split("&")
            for (line in lines) {
                val substring = StringUtils.substringBeforeFirst(line, "=")
                val param1 = substring ?: ""
                val substring1 = StringUtils.substringAfterFirst(line, "=")
                // A segment with no '=' falls back to the whole segment as its value when
                // substringAfterFirst yields null, and to an empty key when substringBeforeFirst
                // yields null.
                var param2 = substring1 ?: line
                if (!StringUtils.isEmpty(param2)) {
                    try {
                        // Decoding turns '+' into a space and '%xx' escapes into UTF-8 characters.
                        // Only UnsupportedEncodingException is caught, and the raw value is kept
                        // in that case.
                        param2 = URLDecoder.decode(param2, "utf-8")
                    } catch (ex: UnsupportedEncodingException) {
                        ex.printStackTrace()
                    }
                }
                list.add(OItem(param1, param2))
            }
        } else if (url.contains("/")) {
            val substring = StringUtils.substringAfterFirst(url, "/")
            var p2 = substring ?: ""
            if (!StringUtils.isEmpty(p2)) {
                try {
                    p2 = URLDecoder.decode(p2, "utf-8")
                } catch (ex: UnsupportedEncodingException) {
                    ex.printStackTrace()
                }
            }
            list.add(OItem("", p2))
        }
        return list
    }

    fun createErrorView(context: Context, message: String?): View {
        // The cast requires the f_error layout's root to be a TextView. A null message keeps the
        // layout's own text.
        val errorView = View.inflate(context, R.layout.f_error, null) as TextView
        if (message != null) {
            errorView.text = message
        }
        return errorView
    }

    /** Strips "dia:", ":" and "m:" prefixes and any arguments, leaving the page name. */
    fun stripScheme(url: String): String {
        val key = url
        // Prefixes are removed recursively, in any order and any number of times. For example,
        // "dia:m:about/x" becomes "m:about/x", then "about/x", then "about".
        if (key.startsWith("dia:")) {
            val substring = key.substring(4)
            return stripScheme(substring)
        }
        if (key.startsWith(":")) {
            val substring = key.substring(1)
            return stripScheme(substring)
        }
        if (key.startsWith("m:")) {
            val substring = key.substring(2)
            return stripScheme(substring)
        }
        // '?' is checked before '/', so for "a/b?c" the name is "a/b" and keeps its slash.
        if (key.contains("?")) {
            val substring = StringUtils.substringBeforeFirst(key, "?")
            return substring ?: key
        }
        if (key.contains("/")) {
            val substring = StringUtils.substringBeforeFirst(key, "/")
            return substring ?: key
        }
        return key
    }
}

/*
 * Exposes methods through Android's @JavascriptInterface so page scripts can call into the WebKt
 * passed in as kt. Script events are turned into calls on kt: ready-state strings drive its load
 * callbacks and state in kt.webData, and element-tool callbacks go to kt.elementToolsListener.
 * Logged resource URLs in kt.webData.resList can be searched by rule, and video info and progress
 * are passed to videoInfoListener. The remaining methods cover clipboard access, script installs,
 * logging and opening URLs.
 */
package cn.wellalix.page.web.c

import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import org.json.JSONObject

open class WebMx(val kt: WebKt){

    /**
     * Called as (info, 0) for video info and (null, progress) for progress, so a null String marks
     * a progress update.
     */
    var videoInfoListener: ((String?, Int?) -> Unit)? = null

    /**
     * 复制代码块代码
     */
    @JavascriptInterface
    fun copyCode(code:String?){
        // A null code is ignored.
        DimenUtils.copyText(App.getContext(), code ?: return)
    }

    @JavascriptInterface
    fun install(type:Int,code: String?){
        // A null code is ignored.
        ExtendUtils.install(code ?: return, null)
    }

    /**
     * 插件商店安装
     */
    @JavascriptInterface
    fun addon(value: String) {
        // The value is Base64 of a JSON object whose "code" field is itself Base64 script text.
        // Any decode or parse failure is caught and shows a message.
        try {
            val json = String(Base64.decode(value, Base64.DEFAULT))
            val ob = JSONObject(json)
            val c = String(Base64.decode(ob.getString("code"),Base64.DEFAULT))
            route.installScript(c, null)
        } catch (e: Exception) {
            e.printStackTrace()
            App.echo("解析数据失败")
        }
    }

    /**
     * 长文本显示结果
     */
    @JavascriptInterface
    fun longTextCallBack(type:Int, value: String?){
        // The copy action is closed before the long text is shown.
        App.runWithActivity {
            kt.closeCopyAction()
            WebUtils.showLongText(type,value)
        }
    }

    @JavascriptInterface
    fun m_changeHideElementRule(rule:String?){
        // A null rule is passed on as an empty string.
        kt.elementToolsListener?.onHideRuleChange(rule ?: "")
    }

    @JavascriptInterface
    fun m_elemenTools_SelContentChange(i: Int, value: String?) {
        kt.elementToolsListener?.selChange(i,value ?: "")
    }

    @JavascriptInterface
    fun m_elementhide_upstartitem(i: Int) {
        kt.elementToolsListener?.onStartItemUpdate(i)
    }

    @JavascriptInterface
    fun m_hide_rule_callback(v: String?) {
        // Stores v in webData.title and calls upAdSize only when v is non-null and differs from
        // the stored value, so repeated values are skipped.
        if (kt.webData.title == v || v == null) return
        kt.webData.title = v
        kt.upAdSize()
    }

    @JavascriptInterface
    fun readyState(v: String) {
        // "complete" and "interactive" match ignoring case, while "scriptEnd" must match exactly.
        when {
            v.equals("complete", true) -> {
                // Already complete, so onLoadComplete is not run a second time.
                if (kt.webData.state == PageState.complete) return
                // With progress below 20 (for example 10), the page is marked ready rather than
                // complete: loading stops and firstLoad is cleared.
                if (kt.webData.progress < 20){
                    kt.webData.setLoading(false)
                    kt.webData.firstLoad = false
                    kt.webData.setState(PageState.ready)
                    return
                }
                kt.onLoadComplete()
            }
            v.equals("interactive", true) -> {
                // onLoadBodyEnd runs only if the state is not already body.
                if (kt.webData.state == PageState.body) return
                kt.onLoadBodyEnd()
            }
            v == "scriptEnd" -> {
                kt.webData.setLoading(true)
            }
        }
    }

    @JavascriptInterface
    fun getAdblockElement():String{
        // Returns empty when ad blocking is off or the page is complete. This return happens
        // before the try, so the stored element is not cleared in that case.
        if (!kt.config.enableAdblock || kt.webData.state == PageState.complete) return ""
        return try {
            kt.webData.adblockElement
        }catch (e:Exception){
            ""
        }finally {
            // Clears the stored element even after returning it, so each value is handed out once.
            // postInvalidate can be called from a thread other than the UI thread.
            kt.webData.setAdblockElement("")
            (kt as? View)?.postInvalidate()
        }
    }

    @JavascriptInterface
    fun getweblog(key: String): String? {
        // Returns the first matching URL in resList order, or null if none matches.
        for (item in kt.webData.resList){
            if (UrlHelper.primary.matchRule(item.url,key,false)){
                return item.url
            }
        }
        return null
    }

    @JavascriptInterface
    fun getweblogs(key: String): String? {
        // Collects every matching URL, one per line, each passed through trimIndent. Returns an
        // empty string, not null, when nothing matches.
        var retv = ""
        for (item in kt.webData.resList) {
            if (UrlHelper.primary.matchRule(item.url,key,false)){
                retv += "${item.url.trimIndent()}\n"
            }
        }
        return retv
    }

    @JavascriptInterface
    fun getCopyContent():String{
        // Returns an empty string when the clipboard has no text.
        return DimenUtils.getClipboardText() ?: ""
    }

    @JavascriptInterface
    fun htmlCallback(v: String?){
        kt.getHtmlListener?.invoke(v ?: "")
    }

    @JavascriptInterface
    fun log(v: String){
        App.log("mlog",v)
    }

    @JavascriptInterface
    fun log(it: String, v: String) {
        App.log("mlog",it,v)
    }

    @JavascriptInterface
    fun openUrl(http: String?){
        // A null URL is ignored.
        http ?: return
        Mg.loadAsync(http)
    }

    @JavascriptInterface
    fun videoInfo(info:String){
        videoInfoListener?.invoke(info,0)
    }

    @JavascriptInterface
    fun videoProgress(progress:Int){
        videoInfoListener?.invoke(null,progress)
    }

    @JavascriptInterface
    fun videoPlayStart(i:String?){
    }

    //---------------------------------------------------------------------------

    @JavascriptInterface
    fun xmlhttprequest(timeout:Long,method:String?,url:String?,data:String?,headers:String?, responseType:String?):String{
        return "404"
    }
}

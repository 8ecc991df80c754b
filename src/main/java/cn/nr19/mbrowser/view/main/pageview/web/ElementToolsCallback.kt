/*
 * Answers the element debugging toolbar for one web view and its page. It switches selection mode,
 * shows or hides the web view, and walks to a parent element through page script. Hide updates and
 * exit go to WebUtils. The web view's enableElementTools flag decides whether selection is active.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.view.View
import android.widget.RelativeLayout
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import elemdebug.ElemListener

//容器回调
class ElementToolsCallback (val web: WebKt, val page: WebPage): ElemListener {
    /**
     * The select button's state is set to match the mode just entered, so each call flips both
     * together.
     */
    override fun toggleSelect() { //注入
        if (!web.enableElementTools) { //当没打开元素调试模式，点击的时候打开
            web.openElementDebug()
            page.mElementDebugView?.setSelectButtonState(true)
        } else {
            web.closeElementHide()
            page.mElementDebugView?.setSelectButtonState(false)
        }
    }

    override fun currentWeb():WebKt{
        return web
    }

    override fun toggleWebVisible() { //显示/隐藏
        val params = page.mElementDebugView?.layoutParams as RelativeLayout.LayoutParams
        // While the web view is hidden, the debug view is anchored below the status bar; showing
        // the web view again drops that rule.
        if ((web as View).visibility == View.GONE) {
            //取消掉web控件隐藏
            (web as View).visibility = View.VISIBLE
            //取消调试工具栏位于状态栏下方的规则
            params.removeRule(RelativeLayout.BELOW)
        } else {
            //设置web检查工具所在ToolsBar控件与状态栏对齐
            params.addRule(RelativeLayout.BELOW, R.id.statebar)
            //隐藏web控件
            (web as View).visibility = View.GONE
        }
    }

    override fun onHideElement(hideElem: String) {
        WebUtils.updateElementHide(page)
    }

    override fun selectParent() { //选择父元素
        if (!web.enableElementTools) {
            App.echo("请先选中元素！")
        } else {
            web.evaluateJavascript("javascript:m_to_parent()")
        }
    }

    override fun getUrl(): String {
        return page.url
    }

    override fun exit(adRules: String) {
        WebUtils.closeElementDebug(page)
    }
}

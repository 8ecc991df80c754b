/*
 * Relays element-tool events to the page's ad-block view, putting rule text into its text field
 * and passing the start index to setParentSize; selection changes are ignored.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebPage
import elementtools.ElementToolsListener

class ElementHideCallback(val page: WebPage): ElementToolsListener() {
    override fun onHideRuleChange(text: String) {
        page.viewAdblock!!.ttElement.setText(text)
    }

    override fun onStartItemUpdate(index: Int) {
        page.viewAdblock?.setParentSize(index)
    }

    override fun selChange(code: Int, msg: String) {

    }
}

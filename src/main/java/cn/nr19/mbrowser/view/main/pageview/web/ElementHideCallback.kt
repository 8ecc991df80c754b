package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebPage
import elementhide.ElementHideListener

class ElementHideCallback(val page: WebPage): ElementHideListener() {
    override fun onElementChanged(text: String) {
        // viewAdblock must be set before text changes arrive; here it is not null-checked.
        page.viewAdblock!!.ttElement.setText(text)
    }

    override fun onParentSizeChanged(index: Int) {
        page.viewAdblock?.setParentSize(index)
    }

    /**
     * Results are ignored.
     */
    override fun onResult(code: Int, msg: String) {

    }
}

package elemdebug

import cn.wellalix.page.web.WebKt

/**
 * What the element inspector asks of the page it inspects.
 */
interface ElemListener {
    fun toggleSelect()
    fun currentWeb(): WebKt
    fun toggleWebVisible()
    fun onHideElement(hideElem: String)
    fun selectParent()
    fun getUrl(): String
}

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
    /** Closes the inspector; adRules are the block rules made in it, already stored. */
    fun exit(adRules: String)
}
